/*
 * Loads a native library from the absolute path PlatformImpl finds and rethrows the link error as
 * a JNIException that keeps it as its cause.
 */
package com.mathworks.instutil;

public final class NativeUtility {
    private NativeUtility() {
    }

    public static void loadNativeLibrary(final String nativeLibraryName) throws JNIException {
        final String path = new PlatformImpl().getNativeLibraryPath(nativeLibraryName);
        try {
            System.load(path);
        } catch (UnsatisfiedLinkError e) {
            throw new JNIException("Unable to load native library " + path, e);
        }
    }
}
