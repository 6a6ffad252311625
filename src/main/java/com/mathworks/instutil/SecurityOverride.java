/*
 * Copies a file and makes folders, each returning true on success.
 */
package com.mathworks.instutil;

public interface SecurityOverride {
    public boolean cpFileAsRoot(final String source, final String destination);

    public boolean mkdirAsRoot(final String path);
}
