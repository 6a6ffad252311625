/*
 * Resolves the bundle on every call with the locale ResourceLocaleFactory picks, so a changed
 * default locale affects later lookups.
 */
package com.mathworks.instutil;

/**
 * The library's string bundle, read by key.
 */
public class InstUtilResourceBundle {
    private static final String BUNDLE_NAME = "com.mathworks.instutil.resources.RES_instutil";

    public String getString(final String key) {
        return ResourceLocaleFactory.createResourceLocale(new PlatformImpl()).getBundle(BUNDLE_NAME).getString(key);
    }
}
