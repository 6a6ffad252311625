package com.mathworks.instutil;

import java.util.Locale;

public final class ResourceLocaleFactory {
    private ResourceLocaleFactory() {
    }

    /**
     * @return the default locale when the platform is CJK, else English
     */
    public static ResourceLocale createResourceLocale(final Platform platform) {
        return new ResourceLocale(platform.isCJK() ? Locale.getDefault() : Locale.ENGLISH);
    }
}
