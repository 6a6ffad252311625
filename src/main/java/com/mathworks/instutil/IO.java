/*
 * Contract for the installer's file operations: copying streams and files, deleting, writing
 * strings, symlinks, listing and reading URL resources. It extends FolderUtils so one object also
 * answers folder and path queries, and FileIO implements both sets.
 */
package com.mathworks.instutil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

public interface IO extends FolderUtils {
    public void createSymLink(final String symLinkTarget, final String symLinkName) throws IOException ;

    /**
     * This routine has been optimized for large files. Using a {@link java.nio.channels.FileChannel} to transfer bytes from the
     * {@link java.nio.channels.ReadableByteChannel} to the {@link java.nio.channels.FileChannel} is much more conservative with memory than just
     * reading the source stream byte by byte into Java memory.
     */
    public long createFileFromStream(final InputStream stream, final File destinationFile, long lastModificationTime, final int unixSpecificationPermissions, final IOObserver... ioObservers) throws IOException, InterruptedException;

    public <T extends Collection<String>> T readLinesFromFile(final File file, final T lines)
            throws IOException;

    /**
     * In FileIO the result is the byte count, or -1 when the copy is skipped or interrupted.
     */
    public long copyFile(final File sourceFile, final File destinationFile, final IOObserver... ioObservers) throws IOException;

    /**
     * In FileIO this never throws, and a failed deletion is retried once after 100 ms.
     */
    public void deleteFile(final File whatToDelete);

    public void copyDirectory(final File sourceDirectory, final File destinationDirectory) throws IOException ;

    public void deleteDirectory(final File folder) throws IOException ;

    public String readFileToString(final File file) throws IOException ;

    public void writeStringToFile(final String data, final File destinationFile, long lastModificationTime, final int unixSpecificationPermissions, final IOObserver... ioObservers) throws IOException, InterruptedException;

    /**
     * With append=true, FileIO writes after the existing content, and the byte count it reports
     * includes that content.
     */
    public void writeStringToFile(final String data, final File destinationFile,
                                  final long lastModificationTime, final int unixSpecificationPermissions,
                                  final boolean append,
                                  final IOObserver... ioObservers) throws IOException, InterruptedException;

    public boolean isDirectory(final File file);

    public boolean isFile(final File file);

    public boolean cpFileAsRoot (String source, String destination);
    
    public void recursivelyDeleteFileAndParents(final File fileToDelete, final File stopRecursionAtDir);

    /**
     * In FileIO a null listing becomes an empty array, so callers can iterate without a null
     * check.
     */
    public File[] listFiles(final File path, FilenameFilter filenameFilter);
    
    public String getResourceFromFile(URL url) throws IOException;
}
