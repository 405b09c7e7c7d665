/*
 * Round-trips a file-system search reply through the app's own Gson, then reads its file list. The
 * first pass checks that keys containing spaces survive serialization. The second parse uses the
 * re-serialized text rather than the original, which proves the written form can be read again.
 * getFileList then turns the data into ILEntry objects with the help of a credential.
 */
package com.belvelix.http.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelix.entry.ILEntry;
import com.belvelix.ijson.Gson;
import com.belvelix.util.ILCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The search reply through the app's Gson (ijson): names with spaces, inner classes, numbers as strings. */
@RunWith(RobolectricTestRunner.class)
public class ILSPSearchRespV2Test {

    @Test
    public void roundTripKeepsSpacedNamesAndFileList() {
        // Numbers appear both bare and quoted, for example size 123 against "0" and last_page 3
        // against "25", so both forms must parse.
        String json = "{\"response\":{\"api version\":\"1\",\"action\":\"get\",\"resource\":\"file_system\","
                + "\"status code\":0,\"status message\":\"OK\",\"data\":[{\"file_list\":["
                + "{\"fq_path\":\"/home/user/Music/a b.mp3\",\"is_dir\":\"false\",\"modified\":\"January 05 2015 13:04:00\",\"size\":123},"
                + "{\"fq_path\":\"/home/user/Music/Live\",\"is_dir\":\"true\",\"modified\":\"January 05 2015 13:04:00\",\"size\":\"0\"}],"
                + "\"current_page\":\"1\",\"total_files\":\"25\",\"last_page\":3,\"per_page\":\"10\"}]}}";
        Gson gson = new Gson();
        String again = gson.toJson(gson.fromJson(json, ILSPSearchRespV2.class));
        assertTrue(again, again.contains("\"api version\":\"1\"") && again.contains("\"status code\":0")
                && again.contains("\"status message\":\"OK\""));

        ILSPSearchRespV2 resp = gson.fromJson(again, ILSPSearchRespV2.class);
        assertEquals(25, resp.response.data.get(0).total_files);
        List<ILEntry> files = resp.getFileList(new ILCredential("localhost", 8080, "user", "user"));
        // The expected path is fq_path without its /home/user prefix, which matches the
        // credential's user name.
        assertEquals("/Music/a b.mp3", files.get(0).getPath());
        assertEquals(123L, files.get(0).getSize());
        assertEquals(1420463040000L, files.get(0).getModified().getTime());
        assertTrue(files.get(1).isFolder());
    }
}
