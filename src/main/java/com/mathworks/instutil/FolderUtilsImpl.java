/*
 * Answers folder questions and makes folders through java.io.File, turning relative paths into
 * absolute ones before walking up through parents. getParentFile is the shared first step for
 * createParentIfNecessary, hasParent and canWriteToParent. canWriteToParent and
 * firstExistingDirectoryExists climb through getFirstExistingDirectory. Only mkdirAsRoot goes
 * through the held SecurityOverride.
 */
package com.mathworks.instutil;

import java.io.File;

public final class FolderUtilsImpl implements FolderUtils {
    /** Trailing separators that follow a name, so that a bare root such as / or C:\ stays whole. */
    private static final String TRAILING_SEPARATORS = "(?<=[^:/\\\\])[/\\\\]+$";

    private final SecurityOverride securityOverride;

    public FolderUtilsImpl(final FilePermissions filePermissions, final SecurityOverride securityOverride) {
        this.securityOverride = securityOverride;
    }

    public String scrub(final String path) {
        // Trims first so that trailing blanks don't hide the separators: "  /a/b// " becomes
        // "/a/b", while "/" stays "/".
        return path.trim().replaceAll(TRAILING_SEPARATORS, "");
    }

    public boolean isAbsolute(final String path) {
        return new File(path).isAbsolute();
    }

    public boolean exists(final String path) {
        return new File(path).exists();
    }

    public boolean canWriteToFolder(final String basePath) {
        final File folder = new File(basePath);
        return folder.isDirectory() && folder.canWrite();
    }

    public boolean mkdirs(final String basePath) {
        final File folder = new File(basePath);
        // mkdirs returns false when the folder already exists, so the isDirectory check makes an
        // existing folder count as success; a plain file at the path still gives false.
        return folder.mkdirs() || folder.isDirectory();
    }

    public void createParentIfNecessary(final File file) {
        final File parent = getParentFile(file);
        // Skips a root, which has no parent, and any parent that is already present; the result of
        // mkdirs is not checked.
        if (parent != null && !parent.exists()) {
            mkdirs(parent.getPath());
        }
    }

    public boolean mkdirAsRoot(final String basePath) {
        return securityOverride.mkdirAsRoot(basePath);
    }

    public File getParentFile(final File destinationFolder) {
        return destinationFolder.getAbsoluteFile().getParentFile();
    }

    public boolean hasParent(final File file) {
        return getParentFile(file) != null;
    }

    public boolean canWriteToParent(final File file) {
        // The parent may not exist yet, so the nearest existing folder above it decides: for
        // root/m/n with m missing, the write access of root is used.
        final File parent = getFirstExistingDirectory(getParentFile(file));
        return parent != null && parent.canWrite();
    }

    public void recursivelyOperateOnFileAndParents(final File fileToProcess, final File stopRecursionAtDir, final ParentFolderOperation parentFolderOperation) {
        final File stop = stopRecursionAtDir.getAbsoluteFile();
        // The file itself is visited first and the stop folder never is; a stop that is not an
        // ancestor lets the walk run on to the file-system root, where getParentFile gives null.
        for (File current = fileToProcess.getAbsoluteFile(); current != null && !current.equals(stop); current = current.getParentFile()) {
            parentFolderOperation.execute(current);
        }
    }

    public boolean firstExistingDirectoryExists(final File dir) {
        return getFirstExistingDirectory(dir) != null;
    }

    public File getFirstExistingDirectory(final File dir) {
        // A null dir gives null; an existing regular file is passed over like a missing path.
        File current = dir == null ? null : dir.getAbsoluteFile();
        while (current != null && !current.isDirectory()) {
            current = current.getParentFile();
        }
        return current;
    }

    public File getSearchPathForFileBrowser(final File dir, final File firstExistingSuitableParent) {
        return dir.isDirectory() ? dir : firstExistingSuitableParent;
    }

    public String getPathRelativeToParentIfNecessary(final File destinationFile, final File destinationFolder) {
        // A relative destination is joined onto destinationFolder; an absolute one is returned
        // unchanged.
        return destinationFile.isAbsolute() ? destinationFile.getPath() : new File(destinationFolder, destinationFile.getPath()).getPath();
    }

    public String getParent(final File file) {
        return file.getAbsoluteFile().getParent();
    }
}
