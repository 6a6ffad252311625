package com.mathworks.instutil;

import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface Downloader {
        
    /**
     * @param configuration
     * @param sUrl
     * @param destinationFile
     * @param checksum
     * @param observer
     * @throws BadChecksumException
     * @throws InterruptedException
     */
    long download(ProxyConfiguration configuration, URL sUrl, File destinationFile,
        String checksum, IOObserver observer) throws InterruptedException, IOException;
}
