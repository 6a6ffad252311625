package com.mathworks.instutil;

import java.io.File;

public interface FolderUtils {
    public String scrub(final String path);

    public boolean isAbsolute(final String path);

    public boolean exists(final String path);

    public boolean canWriteToFolder(final String basePath);

    public boolean mkdirs(final String basePath);

    public void createParentIfNecessary(final File file);

    public boolean mkdirAsRoot(final String basePath);

    public File getParentFile(final File destinationFolder);

    public boolean hasParent(final File file);

    public boolean canWriteToParent(final File file);

    /**
     * Runs the operation on the file, then on each folder above it, stopping before stopRecursionAtDir.
     */
    public void recursivelyOperateOnFileAndParents(final File fileToProcess, final File stopRecursionAtDir, final ParentFolderOperation parentFolderOperation);

    public boolean firstExistingDirectoryExists(final File dir);

    /**
     * @return dir, or the nearest folder above it, that exists as a folder; null when there is none.
     */
    public File getFirstExistingDirectory(final File dir);

    public File getSearchPathForFileBrowser(final File dir, final File firstExistingSuitableParent);

    public String getPathRelativeToParentIfNecessary(final File destinationFile, final File destinationFolder);

    public String getParent(final File file);
}
