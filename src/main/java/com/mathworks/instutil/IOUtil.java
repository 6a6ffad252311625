/*
 * Static helpers for closing quietly and for sending one byte count to every observer.
 */
package com.mathworks.instutil;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public final class IOUtil {
    private IOUtil() {
    }

    public static void closeQuietly(final Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    /**
     * @return true when any observer asked to reconnect
     */
    public static boolean updateObservers(final long bytes, final IOObserver... ioObservers) throws InterruptedException {
        boolean reconnect = false;
        for (final IOObserver observer : ioObservers) {
            // |= rather than || lets each observer see the count even after an earlier one asks to
            // reconnect.
            reconnect |= observer.update(bytes);
        }
        return reconnect;
    }
}
