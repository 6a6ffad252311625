/*
 * Runs DownloaderImpl against a local HTTP server that serves fixed random bytes. The tests check
 * the saved file, the progress counts, reconnection with a Range header, and the checksum error
 * with its log line. startServer gives each test a new server on a free port. The server records
 * every Range header it receives and answers a range with the rest of the data. The download
 * helper passes the progress observer into each call.
 */
package com.mathworks.instutil;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.mathworks.webproxy.ProxyConfiguration;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloaderImplTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private final byte[] data = new byte[2 * 1024 * 1024 + 123];
    private final List<String> ranges = new ArrayList<String>();
    private final List<Long> progress = new ArrayList<Long>();
    private final Downloader downloader = new DownloaderImpl(new URLConnectionFactory(), new FileIO(new FilePermissionsUtil()));
    private HttpServer server;
    private URL url;

    @Before
    public void startServer() throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            final String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // A header "bytes=1024-" gives offset 1024 and a 206 reply with the remaining
            // data.length - 1024 bytes; a request with no header gets everything with 200.
            final int offset = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - offset);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(data, offset, data.length - offset);
            }
        });
        server.start();
        url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private long download(final File file, final String checksum, final boolean reconnectOnce) throws Exception {
        return downloader.download(new ProxyConfiguration(), url, file, checksum, bytes -> {
            progress.add(bytes);
            // Asks for a reconnect on the first update only, and only when reconnectOnce is set.
            return reconnectOnce && progress.size() == 1;
        });
    }

    private long progressTotal() {
        long total = 0;
        for (final long bytes : progress) {
            total += bytes;
        }
        return total;
    }

    @Test
    public void downloadsIntoANewFolder() throws Exception {
        final File file = new File(temp.getRoot(), "new/folder/file.bin");
        // The folders new/folder don't exist yet and the MD5 is upper case, so the download must
        // create the parents and accept either case.
        assertEquals(data.length, download(file, DigestUtils.md5Hex(data).toUpperCase(), false));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(data.length, progressTotal());
    }

    @Test
    public void reconnectsFromTheBytesCopied() throws Exception {
        final File file = new File(temp.getRoot(), "file.bin");
        assertEquals(data.length, download(file, DigestUtils.md5Hex(data), true));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(2, ranges.size());
        // The second request resumes exactly at the byte count that the first update reported.
        assertEquals("bytes=" + progress.get(0) + "-", ranges.get(1));
    }

    @Test
    public void reportsABadChecksum() throws Exception {
        final String tmpdir = System.getProperty("java.io.tmpdir");
        // The error log is read from java.io.tmpdir, so the property is pointed at the temp folder
        // here and restored in finally.
        System.setProperty("java.io.tmpdir", temp.getRoot().getPath());
        final File file = new File(temp.getRoot(), "file.bin");
        final String wrong = "0123456789abcdef0123456789abcdef";
        try {
            download(file, wrong, false);
            fail();
        } catch (BadChecksumException e) {
            final String expected = "The checksum of " + file.getAbsolutePath() + " is wrong: expected " + wrong
                + ", calculated " + DigestUtils.md5Hex(data) + ".";
            assertEquals(expected, e.getMessage());
            final String log = new String(Files.readAllBytes(new File(temp.getRoot(), "mw_download_error.log").toPath()));
            // The log line ends with the message, then the URL and the server address, each in
            // brackets.
            assertTrue(log, log.endsWith(expected + " (" + url + ")(127.0.0.1)" + System.lineSeparator()));
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
        }
    }
}
