/*
 * Downloads a URL into a file through the proxy chosen for that URL, feeds every chunk to an MD5
 * digest as it is written, and then compares the hex digest with an expected checksum. download
 * opens the output channel and the digest. downloadFile pulls the stream in 1 MiB reads and hands
 * each one to writeAndUpdateDigest. validateChecksum must run only after the stream is exhausted,
 * because digest() finalizes the hash. An observer can ask for a reconnect; the new connection
 * then gets the byte count copied so far.
 */
package com.mathworks.instutil;

import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public final class DownloaderImpl implements Downloader {
    private final URLConnectionFactory urlConnectionFactory;
    private final FolderUtils folderUtils;
    
    public DownloaderImpl(final URLConnectionFactory urlConnectionFactory, final FolderUtils folderUtils) {
        this.urlConnectionFactory = urlConnectionFactory;
        this.folderUtils = folderUtils;
    }
    
    /**
     * Returns the number of bytes downloaded. If MD5 is unavailable, the exception is swallowed
     * and 0 is returned; the destination has by then been truncated to an empty file. A checksum
     * mismatch propagates as BadChecksumException after the finally block closes the file, and the
     * written file stays on disk.
     */
    @Override
    public long download(final ProxyConfiguration configuration, final URL sUrl, final File destinationFile,
        final String checksum, final IOObserver observer)
        throws InterruptedException, IOException {

        // NB: as a side effect, creates the parent directory if needed.
        folderUtils.createParentIfNecessary(destinationFile);

        long bytesRead = 0;
        FileOutputStream fileOutputStream = null;
        FileChannel fileOutputChannel = null;

        try {
            // append=false truncates any earlier content, so a repeated download starts the file
            // and the digest from byte zero together.
            fileOutputStream = new FileOutputStream(destinationFile, false);
            fileOutputChannel = fileOutputStream.getChannel();
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final Proxy proxy = configuration.findProxyForURL(sUrl);

            bytesRead += downloadFile(fileOutputChannel, messageDigest, sUrl, proxy, observer);

            // Must follow downloadFile, since the digest only reflects bytes that have already
            // been written.
            validateChecksum(sUrl, destinationFile, checksum, messageDigest);
            
        } catch (NoSuchAlgorithmException e) {
            // Only happens if "MD5" is not a valid algorithm.
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            IOUtil.closeQuietly(fileOutputChannel);
        }
        return bytesRead;
    }

    /**
     * Hex.encodeHex yields lower-case digits, and the comparison ignores case, so an expected
     * "ABC1…" matches a calculated "abc1…". A null checksum never matches, so it always throws.
     * The mismatch is appended to the download error log before the exception leaves.
     */
    private static void validateChecksum(final URL sUrl, final File destinationFile, final String checksum,
        final MessageDigest messageDigest) throws BadChecksumException {
        // digest() resets the MessageDigest, so a second call here would hash nothing rather than
        // the file.
        final byte[] bytes = messageDigest.digest();
        final String calculatedChecksum = new String(Hex.encodeHex(bytes));
        if (!calculatedChecksum.equalsIgnoreCase(checksum)) {
            final BadChecksumException exception =
                new BadChecksumException(destinationFile.getAbsolutePath(), checksum, calculatedChecksum);
            new FileIO(new FilePermissionsUtil()).logDownloadError(sUrl, exception.getMessage());
            throw exception;
        }
    }

    private long downloadFile(final FileChannel writableChannel, final MessageDigest messageDigest,
        final URL sUrl, final Proxy proxy, final IOObserver... ioObservers)
        throws IOException, InterruptedException {
        // The same counter is used for the return value and as the offset handed to the factory on
        // each reconnect.
        long bytesCopied = 0L;

        final URLConnection connection = urlConnectionFactory.createURLConnection(sUrl, proxy, bytesCopied);
        
        InputStream inputStream = null;
        ReadableByteChannel inChannel = null;
        try {
            inputStream = connection.getInputStream();
            inChannel = Channels.newChannel(inputStream);
        
            // One 1 MiB heap buffer is reused for every read; writeAndUpdateDigest leaves it
            // cleared for the next read.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 1024);
            int bytesRead;
            while ((bytesRead = inChannel.read(byteBuffer)) != -1) {
                bytesCopied += bytesRead;
            
                writeAndUpdateDigest(writableChannel, messageDigest, byteBuffer);
        
                // A true result from the observers means drop this stream and open a new one. The
                // file position and the digest both carry on, so the final checksum only matches
                // if the new stream continues with the next unread byte.
                final boolean reconnect = IOUtil.updateObservers(bytesRead, ioObservers);
                if (reconnect) {
                    IOUtils.closeQuietly(inputStream);
                    IOUtil.closeQuietly(inChannel);
                
                    // If, for example, 3,145,728 bytes have been copied, that count is passed to
                    // createURLConnection for the replacement stream.
                    inputStream = urlConnectionFactory.createURLConnection(sUrl, proxy, bytesCopied).getInputStream();
                    inChannel = Channels.newChannel(inputStream);
                }
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtil.closeQuietly(inChannel);
        }
        
        return bytesCopied;
    }

    /**
     * The first flip limits the buffer to the bytes just read. The write advances the position to
     * the number of bytes written, and the second flip makes that number the new limit, so the
     * digest covers exactly the bytes that reached the file.
     */
    private static void writeAndUpdateDigest(final FileChannel writableChannel,
        final MessageDigest messageDigest, final ByteBuffer byteBuffer) throws IOException {
        // set the byteBuffer into read mode
        byteBuffer.flip();
        // write the byteBuffer
        writableChannel.write(byteBuffer);
        // rewind the byteBuffer to re-read the written data
        byteBuffer.flip();
        // update the checksum with the written data.
        messageDigest.update(byteBuffer);
        // clear the byteBuffer and set it into write mode
        byteBuffer.clear();
    }
}
