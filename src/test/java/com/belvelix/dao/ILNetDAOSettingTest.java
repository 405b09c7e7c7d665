package com.belvelix.dao;

import static com.belvelix.manager.ILLocalFileServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILSettingResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** A settings request posted as JSON and its reply read into an ILSettingResult. */
@RunWith(RobolectricTestRunner.class)
public class ILNetDAOSettingTest {

    @Test
    public void firmwareReplyParsedIntoSettingResult() throws Exception {
        final AtomicReference<String> request = new AtomicReference<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/firmware", ex -> {
            request.set(ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("{\"response\":{\"action\":\"get\",\"resource\":\"firmware\",\"api version\":\"1\","
                    + "\"status code\":0,\"status message\":\"OK\",\"data\":[{\"version\":\"1.2.3\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            final AtomicReference<Object> done = new AtomicReference<Object>();
            ILNetDAO.getFirmwareVersion(new ILCredential("127.0.0.1", server.getAddress().getPort(), "user", "user"),
                    new ILServiceDAO.OnCompleteHandler() {
                        public void onComplete(ILIResult result) { done.set(result); }
                        public void onFail(ILIError error) { done.set(error); }
                    });
            ILSettingResult result = (ILSettingResult) await(done);
            assertEquals(0, result.getCode());
            assertEquals("1.2.3", result.getData().get("firmwareVersion"));
            assertTrue(request.get(), request.get().startsWith("application/json")
                    && request.get().endsWith("{\"request\":{\"action\":\"get\"}}"));
        } finally {
            server.stop(0);
        }
    }
}
