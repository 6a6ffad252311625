/*
 * Performs file-system work for the installer utilities. It copies streams and files onto disk
 * through NIO channels, deletes files and directories with one delayed retry, writes strings,
 * creates symlinks (a copy on Windows, a native call elsewhere) and appends download failures to a
 * log in the temp directory. Most folder and path queries are forwarded to a FolderUtilsImpl built
 * from the same FilePermissions and SecurityOverride. Every stream write goes createFileFromStream
 * → copyToFileFromStream, and the file's modification time and permissions are set after the bytes
 * land. nativeCreateSymLink only works once a native library providing it has been loaded, which
 * the constructors taking a library name do.
 */
package com.mathworks.instutil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileIO implements IO {
    /**
     * Chunk size for transferFrom; a transfer returning fewer bytes than this ends the copy loop.
     */
    private static final long DEFAULT_BUFFER_SIZE = 1L * 1024L * 1024L;
    /**
     * Shared zero-length result that listFiles returns instead of null.
     */
    private static final File[] EMPTY_FILE_ARRAY = new File[0];

    private final FilePermissions filePermissions;
    private final FolderUtils folderUtils;
    private final SecurityOverride securityOverride;
    
    public FileIO(final String nativeLibraryName, final FilePermissions filePermissions) throws JNIException {
        this(nativeLibraryName, filePermissions, new DefaultSecurityOverrideImpl());
    }
    
    /**
     * The fields are initialised through the two-argument constructor before the native library is
     * loaded.
     */
    public FileIO(final String nativeLibraryName, final FilePermissions filePermissions, final SecurityOverride securityOverride) throws JNIException {
        this(filePermissions, securityOverride);
        NativeUtility.loadNativeLibrary(nativeLibraryName);
    }
    
    public FileIO(final FilePermissions filePermissions) {
        this(filePermissions, new DefaultSecurityOverrideImpl());
    }
    
    /**
     * folderUtils is built from the same permissions and override, so the forwarded queries use
     * the same settings as this object.
     */
    public FileIO(final FilePermissions filePermissions, final SecurityOverride securityOverride) {
        this.filePermissions = filePermissions;
        this.securityOverride = securityOverride;
        this.folderUtils = new FolderUtilsImpl(filePermissions, securityOverride);
    }

    /**
     * On Windows the target is resolved against the link's parent folder and copied: target
     * "lib.dll" with link "dir\link.dll" copies "dir\lib.dll" to "dir\link.dll". Elsewhere any
     * existing non-directory at the link path is deleted first and the native call makes the link.
     */
    public void createSymLink(final String symLinkTarget, final String symLinkName) throws IOException {
        final File linkFile = new File(symLinkName);
        createParentIfNecessary(linkFile);

        final PlatformImpl platform = new PlatformImpl();
        if (platform.isWindows()) {
            final String parent = getParent(linkFile);
            final File originalFile =  new File(parent, symLinkTarget);
            
            // copySingleFile gives -1 both on IOException and when copyFile skips the copy (the
            // source is not a regular file, or the source equals the destination), so each of
            // these cases raises here.
            final long fileLength = copySingleFile(originalFile, linkFile);
            if (fileLength < 0) {
                throw new IOException("Error copying file " + originalFile.getAbsolutePath() + " to " + symLinkName);
            }
        } else {
            // An existing directory at the link path is not removed; it is passed to the native
            // call as is.
            if (!linkFile.isDirectory()) {
                deleteFile(linkFile);
            }
            nativeCreateSymLink(symLinkTarget, symLinkName);
        }
    }

    /**
     * This routine has been optimized for large files. Using a {@link FileChannel} to transfer bytes from the
     * {@link ReadableByteChannel} to the {@link FileChannel} is much more conservative with memory than just
     * reading the source stream byte by byte into Java memory.
     */
    public long createFileFromStream(final InputStream stream, final File destinationFile, final long lastModificationTime, final int permissions, final IOObserver... ioObservers) throws IOException, InterruptedException {
        // Public entry point, always in overwrite mode (append=false).
        return createFileFromStream(stream, destinationFile, lastModificationTime, permissions, false, ioObservers);
    }


    /**
     * The order matters: the parent folder must exist before the stream opens, and the
     * modification time and permissions are applied after copying so that the write itself cannot
     * overwrite them.
     */
    private long createFileFromStream(final InputStream stream, final File destinationFile, final long lastModificationTime, final int unixSpecificationPermissions, final boolean append, final IOObserver... ioObservers) throws IOException, InterruptedException {
        enforceMaxPathLength();
        
        // NB: Creates the parent directory if needed
        folderUtils.createParentIfNecessary(destinationFile);
        // need to remove the ro so we throw permission write exceptions
        destinationFile.setWritable(true);
        
        final long bytesCopied = copyToFileFromStream(stream, destinationFile, append, ioObservers);
        
        // A lastModificationTime of 0 leaves the timestamp set by the write.
        setModificationTime(destinationFile, lastModificationTime);
        // set the permissions
        filePermissions.setFilePermissions(destinationFile.getAbsolutePath(), unixSpecificationPermissions);

        return bytesCopied;
    }

    /**
     * Adds lines to the caller's collection and returns that same collection, so a Set drops
     * duplicate lines. FileReader decodes with the platform default charset.
     */
    public <T extends Collection<String>> T readLinesFromFile(final File file, final T lines) throws IOException {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);

            for (final String currentLine : IOUtils.readLines(fileReader)) {
                lines.add(currentLine);
            }
        } finally {
            IOUtils.closeQuietly(fileReader);
        }

        return lines;
    }

    /**
     * Returns -1 without touching the destination when the source equals the destination or is not
     * a regular file. Otherwise it copies with permissions 511 (octal 0777) and keeps the source's
     * modification time.
     */
    public long copyFile(final File sourceFile, final File destinationFile, final IOObserver... ioObservers) throws IOException {
    	long bytesCopied = -1L;
    	
        if (!sourceFile.equals(destinationFile) && sourceFile.isFile()) {
        	FileInputStream fileInputStream = null;
	        try {
	            fileInputStream = new FileInputStream(sourceFile);
	        	bytesCopied = createFileFromStream(fileInputStream, destinationFile, sourceFile.lastModified(), 511, ioObservers);
	        } catch (InterruptedException e) {
	        	bytesCopied = -1L;
	        	Thread.currentThread().interrupt();
			} finally {
	            IOUtils.closeQuietly(fileInputStream);
	        }
        }
        
        return bytesCopied;
    }

    /**
     * Never throws; a file that cannot be deleted after one retry is left in place.
     */
    public void deleteFile(final File whatToDelete) {
        tryToDeleteFile(whatToDelete, true);
    }

    /**
     * Directories go through File.delete, which only removes empty ones. Files go through
     * forceDelete, and a missing file counts as deleted. On failure with forceDelete=true it
     * sleeps 100 ms and tries once more with false, so there are at most two attempts.
     */
    private void tryToDeleteFile(final File whatToDelete, final boolean forceDelete) {
        boolean deleted = true;
        if (whatToDelete.isDirectory()) {
            deleted = whatToDelete.delete();
        } else {
            try {
                forceDelete(whatToDelete);
            } catch (FileNotFoundException e) {
                //ignore
                deleted = true;
            } catch (IOException e) {
                deleted = false;
            }
        }

        final boolean retryDelete = !deleted;
        if (forceDelete && retryDelete) {
            // It's possible for file deletion to fail for strange reasons. Calculating a
            // checksum of a file for example causes the file to not be deleted. Waiting a
            // small amount of time seems to be sufficient to allow the OS to free up the
            // file so it can be deleted.
            waitFor100ms();
            tryToDeleteFile(whatToDelete, false);
        }
    }
    
    private static void waitFor100ms() {
        try {
            final int waitTime = 100;
            Thread.sleep(waitTime);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * @param whatToDelete
     *            The file or directory to be deleted
     * @throws IOException
     *             if the file or directory can't be deleted
     */
    private void forceDelete(final File whatToDelete) throws IOException {
        // exists() is read before delete() so that a missing file (FileNotFoundException) can be
        // told apart from one that could not be removed (IOException).
        if (whatToDelete.isDirectory()) {
            deleteDirectory(whatToDelete);
        } else {
            final boolean filePresent = whatToDelete.exists();
            if (!whatToDelete.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + whatToDelete);
                }
                final String message = "Unable to delete file: " + whatToDelete;
                throw new IOException(message);
            }
        }
    }

    /**
     * The destination is cleared first so that files absent from the source do not survive. The
     * true argument keeps the source file dates.
     */
    public void copyDirectory(final File sourceDirectory, final File destinationDirectory) throws IOException {
        deleteDirectory(destinationDirectory);

        FileUtils.copyDirectory(sourceDirectory, destinationDirectory, true);
    }

    /**
     * cleanDirectory removes the contents recursively, which leaves the folder empty so that
     * deleteFile's plain File.delete can remove it.
     */
    public void deleteDirectory(final File folder) throws IOException {
        try {
            FileUtils.cleanDirectory(folder);
            deleteFile(folder);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is thrown if the file is not a directory.
            // If the folder isn't a directory for some reason, we will ignore it until told otherwise.
        }
    }

    public String readFileToString(final File file) throws IOException {
        // Decodes with the platform default charset.
        return FileUtils.readFileToString(file);
    }

    public void writeStringToFile(final String data, final File destinationFile, final long lastModificationTime, final int unixSpecificationPermissions, final IOObserver... ioObservers) throws IOException, InterruptedException {
        writeStringToFile(data, destinationFile, lastModificationTime, unixSpecificationPermissions, false, ioObservers);
    }

    public void writeStringToFile(final String data, final File destinationFile,
                                  final long lastModificationTime, final int unixSpecificationPermissions,
                                  final boolean append,
                                  final IOObserver... ioObservers) throws IOException, InterruptedException {
        // getBytes() uses the platform default charset. In append mode, copyToFileFromStream
        // starts writing at the file's current length.
        createFileFromStream(new ByteArrayInputStream(data.getBytes()),
                             destinationFile, lastModificationTime, unixSpecificationPermissions,
                             append,
                             ioObservers);
    }

    public boolean isDirectory(final File file) {
        return file.isDirectory();
    }

    public boolean isFile(final File file) {
        return file.isFile();
    }

    /**
     * Like the path queries that follow, this delegates unchanged to folderUtils.
     */
    public String scrub(final String path) {
        return folderUtils.scrub(path);
    }

    public boolean isAbsolute(final String path) {
        return folderUtils.isAbsolute(path);
    }

    public boolean exists(final String path) {
        return folderUtils.exists(path);
    }

    public boolean canWriteToFolder(final String basePath) {
        return folderUtils.canWriteToFolder(basePath);
    }

    public boolean mkdirs(final String basePath) {
        return folderUtils.mkdirs(basePath);
    }
    
    public void createParentIfNecessary(final File file) {
        folderUtils.createParentIfNecessary(file);
    }
    
    public boolean mkdirAsRoot(final String basePath) {
        return folderUtils.mkdirAsRoot(basePath);
    }

    public File getParentFile(final File destinationFolder) {
        return folderUtils.getParentFile(destinationFolder);
    }

    public boolean hasParent(final File file) {
        return folderUtils.hasParent(file);
    }

    public boolean canWriteToParent(final File file) {
        return folderUtils.canWriteToParent(file);
    }

    /**
     * Each folder visited by folderUtils goes through deleteFile, whose directory branch uses
     * File.delete, so a parent that still has other entries is left in place.
     */
    public void recursivelyDeleteFileAndParents(final File fileToDelete, final File stopRecursionAtDir) {
        recursivelyOperateOnFileAndParents(fileToDelete, stopRecursionAtDir, new ParentFolderOperation() {
            public void execute(File folder) {
                    deleteFile(folder);

            }
        });
    }

    @Override
    public File[] listFiles(final File path, final FilenameFilter filenameFilter) {
        // File.listFiles returns null for a non-directory or on an I/O error; callers get the
        // empty array instead.
        final File[] files = path.listFiles(filenameFilter);
        return files != null ? files : EMPTY_FILE_ARRAY;
    }

    public void recursivelyOperateOnFileAndParents(final File fileToProcess, final File stopRecursionAtDir, final ParentFolderOperation parentFolderOperation) {
        folderUtils.recursivelyOperateOnFileAndParents(fileToProcess, stopRecursionAtDir, parentFolderOperation);
    }

    public boolean firstExistingDirectoryExists(final File dir) {
        return folderUtils.firstExistingDirectoryExists(dir);
    }

    public File getFirstExistingDirectory(final File dir) {
        return folderUtils.getFirstExistingDirectory(dir);
    }

    public File getSearchPathForFileBrowser(final File dir, final File firstExistingSuitableParent) {
        return folderUtils.getSearchPathForFileBrowser(dir, firstExistingSuitableParent);
    }

    public String getPathRelativeToParentIfNecessary(final File destinationFile, final File destinationFolder) {
        return folderUtils.getPathRelativeToParentIfNecessary(destinationFile, destinationFolder);
    }

    public String getParent(final File file) {
        return folderUtils.getParent(file);
    }

    /**
     * Builds a fresh FileIO with FilePermissionsUtil on each call. The IOException is mapped to
     * -1, so callers test for a negative result.
     */
    public static long copySingleFile (final File src, final File dst) {
        try {
            final IO fileIO = new FileIO(new FilePermissionsUtil());
            return fileIO.copyFile(src, dst);
        } catch (IOException e) {
            return -1;
        }
    }
    
    /**
     * Returns true when the file is already absent. Otherwise it logs a SEVERE message, waits 100
     * ms and retries once; a second failure is logged and gives false. An interrupt during the
     * wait propagates.
     */
    public static boolean deleteSingleFile (final File file, final Logger logger, final InstUtilResourceBundle bundle) throws InterruptedException {
        if (file.exists() && !file.delete()) {
            final Object[] args = new Object[] { file.getAbsolutePath() };
            
            logger.log(Level.SEVERE, new MessageFormat(bundle.getString("log.delete.first")).format(args));
            Thread.sleep(100);
            
            if (!file.delete()) {
                logger.log(Level.SEVERE, new MessageFormat(bundle.getString("log.delete.second")).format(args));
                return false;
            }
        }
        
        return true;
    }
    
    public boolean cpFileAsRoot (String source, String destination) {
        return securityOverride.cpFileAsRoot(source, destination);
    }
    
    /**
     * The cast assumes url.getContent() yields an InputStream; any other content object fails with
     * ClassCastException. The text is decoded with the platform default charset.
     */
    public String getResourceFromFile(URL url) throws IOException {
        final InputStream contentStream = (InputStream) url.getContent();
        try {
            return IOUtils.toString(contentStream);
        } finally {
            IOUtils.closeQuietly(contentStream);
        }
    }

    private void enforceMaxPathLength() {
    }

    /**
     * Loops while each transfer returns exactly 1 MiB. A 2.5 MiB stream gives 1 MiB, 1 MiB and 0.5
     * MiB, so three observer updates. A stream of exactly 2 MiB needs a third call that returns 0.
     * In append mode the count starts at the existing length, so 100 existing bytes plus 50
     * appended bytes returns 150.
     */
    private static long copyToFileFromStream(final InputStream inputStream, final File destinationFile, final boolean append, final IOObserver... ioObservers) throws IOException, InterruptedException {
    	FileOutputStream fileOutputStream = null;
        FileChannel writableChannel = null;
        
        long bytesCopied = 0;

        try {
            fileOutputStream = new FileOutputStream(destinationFile, append);
            writableChannel = fileOutputStream.getChannel();
            final ReadableByteChannel inChannel = Channels.newChannel(inputStream);
            
            long bytesRead = DEFAULT_BUFFER_SIZE;
            
            if (append) {
                bytesCopied = destinationFile.length();
            }
            
            // keep reading DEFAULT_BUFFER_SIZE bytes at a time until all bytes are read.
            // (once we hit the last packet it won't match to kill the loop.
            while (bytesRead == DEFAULT_BUFFER_SIZE) {
                // bytesCopied doubles as the file position, so each chunk is placed right after
                // the previous one.
                bytesRead = writableChannel.transferFrom(inChannel, bytesCopied, DEFAULT_BUFFER_SIZE);
                bytesCopied += bytesRead;
                
                IOUtil.updateObservers(bytesRead, ioObservers);
            }
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            IOUtil.closeQuietly(writableChannel);
        }
        return bytesCopied;
    }

    private static void setModificationTime(final File file, final long lastModificationTime) {
        if (lastModificationTime != 0) {
            file.setLastModified(lastModificationTime);
        }
    }
    
    private static native void nativeCreateSymLink(final String symLinkTarget, final String symLinkName) throws IOException;

    /**
     * Appends one line to mw_download_error.log in java.io.tmpdir. The line holds a timestamp
     * (MM/dd/yyyy-HH:mm:ss), the message, the URL and the resolved host address. The host is
     * resolved before the file is opened, so a failed lookup, like any other IOException, silently
     * skips the log entry.
     */
    public void logDownloadError (final URL sUrl, String logMessage) {
        final File logFile = new File(new File(System.getProperty("java.io.tmpdir")), "mw_download_error.log");

        ByteArrayInputStream inputStream = null;
        ReadableByteChannel inChannel = null;
        FileOutputStream fileOutputStream = null;
        FileChannel outChannel = null;
        
        try {
            final String urlHostAddress = InetAddress.getByName(sUrl.getHost()).getHostAddress();
            final String outMessage = new SimpleDateFormat("[MM/dd/yyyy-HH:mm:ss]: ").format(new Date())
                                    + logMessage + " (" + sUrl.toString() + ")(" + urlHostAddress + ")"
                                    + System.getProperty("line.separator");
            final byte[] outBytes = outMessage.getBytes();
            inputStream =  new ByteArrayInputStream(outBytes);
            inChannel = Channels.newChannel(inputStream);
            fileOutputStream = new FileOutputStream(logFile, true);
            outChannel = fileOutputStream.getChannel();
            // Writes at the current file length, which places the new line after the existing
            // entries.
            outChannel.transferFrom(inChannel, logFile.length(), outBytes.length);
        } catch (IOException e) {
            // Ignore any error logging, we should just continue processing input
            return;
        } finally {
            IOUtil.closeQuietly(inputStream);
            IOUtil.closeQuietly(inChannel);
            IOUtil.closeQuietly(fileOutputStream);
            IOUtil.closeQuietly(outChannel);
        }
    }
}
