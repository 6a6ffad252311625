package com.mathworks.instutil;

public interface IOObserver {
    /**
     * @param bytes the number of bytes just moved
     * @return true when a download should reconnect and go on from the bytes already copied
     * @throws InterruptedException to cancel the transfer
     */
    public boolean update(final long bytes) throws InterruptedException;
}
