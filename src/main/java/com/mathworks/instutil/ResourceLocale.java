/*
 * Holds one locale and loads named resource bundles for it; only classes in this package can
 * construct it.
 */
package com.mathworks.instutil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceLocale {
    private final Locale locale;

    ResourceLocale(final Locale locale) {
        this.locale = locale;
    }

    public ResourceBundle getBundle(final String name) {
        return ResourceBundle.getBundle(name, locale);
    }
}
