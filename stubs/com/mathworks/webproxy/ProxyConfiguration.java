/*
 * Stand-in for the outside class com.mathworks.webproxy.ProxyConfiguration, which no registry serves.
 * It picks the proxy through the JVM's ProxySelector, so the proxy properties and direct connections work.
 */
package com.mathworks.webproxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;

public class ProxyConfiguration {

    public Proxy findProxyForURL(final URL url) {
        if (url.getHost() == null || url.getHost().isEmpty()) {
            return Proxy.NO_PROXY;
        }
        try {
            return ProxySelector.getDefault().select(url.toURI()).get(0);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
