package com.mathworks.instutil;

import java.io.File;

/**
 * Has no way to raise its rights: copies and makes folders with the current user's rights.
 */
public final class DefaultSecurityOverrideImpl implements SecurityOverride {

    public boolean cpFileAsRoot(final String source, final String destination) {
        return FileIO.copySingleFile(new File(source), new File(destination)) >= 0;
    }

    public boolean mkdirAsRoot(final String path) {
        final File folder = new File(path);
        return folder.mkdirs() || folder.isDirectory();
    }
}
