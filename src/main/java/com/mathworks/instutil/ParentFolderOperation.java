/*
 * Callback that recursivelyOperateOnFileAndParents runs on the file and on each folder above it.
 */
package com.mathworks.instutil;

import java.io.File;

public interface ParentFolderOperation {
    public void execute(final File folder);
}
