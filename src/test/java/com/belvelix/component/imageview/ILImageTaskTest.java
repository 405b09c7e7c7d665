package com.belvelix.component.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image pool: queued loads run newest first, and a cancelled load delivers nothing. */
@RunWith(RobolectricTestRunner.class)
public class ILImageTaskTest {
    private final List<String> loaded = Collections.synchronizedList(new ArrayList<String>());
    private final List<Bitmap> delivered = new ArrayList<>();

    private ILImageTask task(String name, CountDownLatch gate, CountDownLatch done) {
        Context ctx = RuntimeEnvironment.getApplication();
        return ILImageTask.newILImageTask(ctx, c -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return null;
            }
            loaded.add(name);
            done.countDown();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }, new ILImageTask.OnCompleteHandler() {
            @Override
            public void onComplete(Bitmap bitmap) {
                delivered.add(bitmap);
            }
        });
    }

    @Test
    public void queuedTasksRunNewestFirstAndCancelledOnesDeliverNothing() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(6);
        for (int i = 0; i < 3; i++) {
            ILThreadPool.submitTask(task("busy", gate, done)); // the pool's three threads
        }
        Thread.sleep(200);
        ILImageTask first = task("a", new CountDownLatch(0), done);
        ILThreadPool.submitTask(first);
        ILThreadPool.submitTask(task("b", new CountDownLatch(0), done));
        ILThreadPool.submitTask(task("c", new CountDownLatch(0), done));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        first.cancel(true); // loaded, its result not yet handled on the main thread
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("c", "b", "a"), loaded.subList(3, 6));
        assertEquals(5, delivered.size());
    }
}
