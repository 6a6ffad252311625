package com.mathworks.instutil;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionFactory {

    /**
     * Opens the URL through the proxy; when offset > 0, asks for the rest from that byte on.
     */
    public URLConnection createURLConnection(final URL url, final Proxy proxy, final long offset) throws IOException {
        final URLConnection connection = url.openConnection(proxy);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }
}
