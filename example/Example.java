import java.io.File;
import java.net.URL;

import com.mathworks.instutil.BadChecksumException;
import com.mathworks.instutil.DownloaderImpl;
import com.mathworks.instutil.FileIO;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.URLConnectionFactory;
import com.mathworks.webproxy.ProxyConfiguration;

/**
 * A caller of the library: downloads a URL to a file and checks its MD5 sum.
 * Arguments: URL, destination file, MD5 sum.
 */
public final class Example {
    public static void main(final String[] args) throws Exception {
        final DownloaderImpl downloader = new DownloaderImpl(new URLConnectionFactory(), new FileIO(new FilePermissionsUtil()));
        try {
            final long bytes = downloader.download(new ProxyConfiguration(), new URL(args[0]), new File(args[1]), args[2],
                bytesRead -> {
                    System.out.println("read " + bytesRead + " bytes");
                    return false;
                });
            System.out.println("downloaded " + bytes + " bytes to " + args[1]);
        } catch (BadChecksumException e) {
            System.out.println(e.getMessage());
        }
    }
}
