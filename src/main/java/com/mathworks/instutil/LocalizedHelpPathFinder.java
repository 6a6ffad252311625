/*
 * PlatformImpl checks that a localized file exists before asking for its path.
 */
package com.mathworks.instutil;

public interface LocalizedHelpPathFinder {
    public boolean localizedFileExists();

    public String getAcceptedFilePath();
}
