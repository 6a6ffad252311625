/*
 * Contract for querying the host OS, architecture, CJK setting and path-length limit, and for
 * obtaining a native library path, a SecurityOverride and a localized help path.
 */
package com.mathworks.instutil;

/**
 * Methods for accessing classes to provide platform-specific behaviour.
 */
public interface Platform {
    public boolean isMac();
    public boolean isWindows();
    public boolean isLinux();
    public String getArchString();
    public int getMaxPathLength();
    public String getNativeLibraryPath(String filename);
    public boolean isCJK();
    public boolean is64Bit();
    public SecurityOverride getSecurityOverride(String filename);
    String getLocalizedHelpPath(String resourceKey, String matlabroot);
}
