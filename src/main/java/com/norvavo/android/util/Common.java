package com.norvavo.android.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class Common {

    private Common() {
    }

    /**
     * Unix timestamp in seconds, with milliseconds as the fraction.
     */
    public static double getCurrentTimestamp() {
        return java.lang.System.currentTimeMillis() / 1000.0;
    }

    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first element that is not null, or null.
     */
    public static <T> T pick(T[] candidates) {
        if (candidates != null) {
            for (T t : candidates) {
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Removes the references to item and prunes cleared ones. Returns whether item was found.
     */
    public static <T> boolean removeFromReferencesList(List<WeakReference<T>> list, T item) {
        boolean removed = false;
        Iterator<WeakReference<T>> it = list.iterator();
        while (it.hasNext()) {
            T t = it.next().get();
            if (t == null || t == item) {
                removed |= t != null;
                it.remove();
            }
        }
        return removed;
    }

    public static void waitOnLatch(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
