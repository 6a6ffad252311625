/*
 * Exercises FileIO end to end in a temporary folder. It covers writing with timestamps and Unix
 * modes, reading, copying, deleting and the folder helpers. It also covers cancellation through an
 * observer and symbolic links made through the instutil native library. The observer field records
 * each byte count it gets and never asks to reconnect, so tests can compare progress with the
 * bytes written. The write helper makes fixture files with modification time 0 and mode 0644. The
 * permission checks read POSIX attributes, so they need a POSIX file system.
 */
package com.mathworks.instutil;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * Built without a native library name, unlike nativeIO further down.
     */
    private final FileIO fileIO = new FileIO(new FilePermissionsUtil());
    private final List<Long> progress = new ArrayList<Long>();
    private final IOObserver observer = new IOObserver() {
        public boolean update(final long bytes) {
            progress.add(bytes);
            return false;
        }
    };

    private File write(final String path, final String data) throws Exception {
        final File file = new File(temp.getRoot(), path);
        fileIO.writeStringToFile(data, file, 0, 0644);
        return file;
    }

    @Test
    public void writesFilesWithTimeAndPermissions() throws Exception {
        final File file = new File(temp.getRoot(), "a/b/c.txt");
        // The folders a/b don't exist yet; the stream is written with a modification time in
        // milliseconds and mode 0640.
        final long bytes = fileIO.createFileFromStream(new ByteArrayInputStream("hello".getBytes()), file,
            1000000000000L, 0640, observer);
        assertEquals(5, bytes);
        // The five bytes arrive as a single update of 5.
        assertEquals(Arrays.asList(5L), progress);
        assertEquals(1000000000000L, file.lastModified());
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));

        fileIO.writeStringToFile("one", file, 0, 0600);
        // The true flag appends instead of replacing, and only this call passes the observer, so
        // progress gains a single 3.
        fileIO.writeStringToFile("two", file, 0, 0600, true, observer);
        assertEquals("onetwo", fileIO.readFileToString(file));
        assertEquals(Arrays.asList(5L, 3L), progress);
        // Mode 0600 from the later writes replaces the earlier rw-r-----.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
    }

    @Test
    public void readsFiles() throws Exception {
        final File file = write("r.txt", "first\nsecond\n");
        assertEquals("first\nsecond\n", fileIO.readFileToString(file));
        // Lines come back without their terminators and are added to the list passed in.
        assertEquals(Arrays.asList("first", "second"), fileIO.readLinesFromFile(file, new ArrayList<String>()));
        // Reading through a file URL must give the same text.
        assertEquals("first\nsecond\n", fileIO.getResourceFromFile(file.toURI().toURL()));
    }

    @Test
    public void copiesFilesAndFolders() throws Exception {
        final File source = write("src/x.txt", "data");
        write("src/sub/y.txt", "more");
        // Each copy form creates the missing destination folder; the two counting forms return the
        // 4 bytes copied.
        assertEquals(4, fileIO.copyFile(source, new File(temp.getRoot(), "c/x.txt")));
        assertEquals(4, FileIO.copySingleFile(source, new File(temp.getRoot(), "d/x.txt")));
        assertTrue(fileIO.cpFileAsRoot(source.getPath(), new File(temp.getRoot(), "e/x.txt").getPath()));
        assertEquals("data", fileIO.readFileToString(new File(temp.getRoot(), "e/x.txt")));

        final File destination = new File(temp.getRoot(), "dst");
        fileIO.copyDirectory(source.getParentFile(), destination);
        write("dst/stale.txt", "old");
        // A second copy over an existing destination must drop stale.txt, leaving an exact mirror
        // of src.
        fileIO.copyDirectory(source.getParentFile(), destination);
        assertEquals("more", fileIO.readFileToString(new File(destination, "sub/y.txt")));
        assertFalse(new File(destination, "stale.txt").exists());
    }

    @Test
    public void deletesFilesAndFolders() throws Exception {
        final File file = write("x.txt", "x");
        fileIO.deleteFile(file);
        assertFalse(file.exists());

        final File tree = write("tree/sub/t.txt", "t").getParentFile().getParentFile();
        fileIO.deleteDirectory(tree);
        assertFalse(tree.exists());
        // Deleting a folder that is already gone must not throw.
        fileIO.deleteDirectory(tree);

        final File deep = write("keep/gone/deeper/f.txt", "f");
        write("keep/other.txt", "o");
        // Removes deeper/f.txt and the folders up to and including gone, but keep stays because it
        // still holds other.txt.
        fileIO.recursivelyDeleteFileAndParents(deep, temp.getRoot());
        assertFalse(new File(temp.getRoot(), "keep/gone").exists());
        assertTrue(new File(temp.getRoot(), "keep/other.txt").exists());

        final Logger logger = Logger.getAnonymousLogger();
        // With no parent handlers, messages reach only the list below and not the console.
        logger.setUseParentHandlers(false);
        final List<String> messages = new ArrayList<String>();
        logger.addHandler(new Handler() {
            public void publish(final LogRecord record) {
                messages.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        final File full = new File(temp.getRoot(), "keep");
        // A non-empty folder can't be deleted: one retry message is logged, then a final failure
        // message.
        assertFalse(FileIO.deleteSingleFile(full, logger, new InstUtilResourceBundle()));
        assertEquals(Arrays.asList("Unable to delete " + full.getAbsolutePath() + ", trying again.",
            "Unable to delete " + full.getAbsolutePath() + "."), messages);
        assertTrue(FileIO.deleteSingleFile(new File(full, "other.txt"), logger, new InstUtilResourceBundle()));
        // A successful delete logs nothing, leaving the count at 2.
        assertEquals(2, messages.size());
    }

    @Test
    public void folderUtilities() throws Exception {
        final File root = temp.getRoot();
        final File missing = new File(root, "m/n");
        assertEquals("/a/b", fileIO.scrub("  /a/b// "));
        // A bare root keeps its separator.
        assertEquals("/", fileIO.scrub("/"));
        assertTrue(fileIO.isAbsolute(root.getPath()));
        assertTrue(fileIO.exists(root.getPath()));
        assertTrue(fileIO.canWriteToFolder(root.getPath()));
        assertFalse(fileIO.canWriteToFolder(missing.getPath()));
        // Both m/n and m are missing, so the writable root decides.
        assertTrue(fileIO.canWriteToParent(missing));
        assertEquals(root, fileIO.getFirstExistingDirectory(missing));
        assertTrue(fileIO.firstExistingDirectoryExists(missing));
        assertEquals(root, fileIO.getSearchPathForFileBrowser(missing, root));
        // An existing folder is returned as it is and the fallback, here null, is ignored.
        assertEquals(root, fileIO.getSearchPathForFileBrowser(root, null));
        assertEquals(new File(root, "rel/x").getPath(), fileIO.getPathRelativeToParentIfNecessary(new File("rel/x"), root));
        // An absolute path ignores the folder argument.
        assertEquals(root.getPath(), fileIO.getPathRelativeToParentIfNecessary(root, missing));
        assertEquals(new File(root, "m"), fileIO.getParentFile(missing));
        assertEquals(root.getPath(), fileIO.getParent(new File(root, "m")));
        assertTrue(fileIO.hasParent(missing));
        // The file-system root has no parent.
        assertFalse(fileIO.hasParent(new File("/")));

        assertTrue(fileIO.mkdirs(missing.getPath()));
        assertTrue(fileIO.isDirectory(missing));
        assertTrue(fileIO.mkdirAsRoot(new File(root, "r").getPath()));
        fileIO.createParentIfNecessary(new File(root, "p/q.txt"));
        assertTrue(new File(root, "p").isDirectory());
        final File file = write("m/f.txt", "f");
        assertTrue(fileIO.isFile(file));
        // The folder n is filtered out, so f.txt is the only match in m.
        assertArrayEquals(new File[] {file}, fileIO.listFiles(missing.getParentFile(), (dir, name) -> name.endsWith(".txt")));
        // A plain file gives an empty array rather than null.
        assertEquals(0, fileIO.listFiles(file, null).length);

        final List<File> visited = new ArrayList<File>();
        fileIO.recursivelyOperateOnFileAndParents(file, root, visited::add);
        // The walk visits the file, then m, and stops before reaching root.
        assertEquals(Arrays.asList(file, file.getParentFile()), visited);
    }

    @Test
    public void cancelsAndFailsQuietly() throws Exception {
        final IOObserver canceller = bytes -> {
            // Throwing from update is how an observer cancels.
            throw new InterruptedException();
        };
        try {
            // Cancellation propagates out of writeStringToFile as an InterruptedException.
            fileIO.writeStringToFile("x", new File(temp.getRoot(), "w.txt"), 0, 0644, canceller);
            fail();
        } catch (InterruptedException expected) {
            // cancelled
        }
        final File source = write("s.txt", "s");
        // copyFile instead reports cancellation as -1, the same value it returns below for a
        // missing source.
        assertEquals(-1, fileIO.copyFile(source, new File(temp.getRoot(), "t.txt"), canceller));
        assertEquals(-1, fileIO.copyFile(new File(temp.getRoot(), "none"), new File(temp.getRoot(), "u.txt")));
        // A missing source makes cpFileAsRoot return false.
        assertFalse(fileIO.cpFileAsRoot(new File(temp.getRoot(), "none").getPath(), new File(temp.getRoot(), "v").getPath()));
    }

    @Test
    public void createsSymbolicLinksThroughTheNativeLibrary() throws Exception {
        // Names the instutil native library, which must be loadable for this test.
        final FileIO nativeIO = new FileIO("instutil", new FilePermissionsUtil());
        final String link = new File(temp.getRoot(), "links/l").getPath();
        // The links folder is created on the way, and the relative target is stored as given even
        // though it doesn't exist.
        nativeIO.createSymLink("target.txt", link);
        assertTrue(Files.isSymbolicLink(Paths.get(link)));
        assertEquals("target.txt", Files.readSymbolicLink(Paths.get(link)).toString());

        final String replaced = write("plain.txt", "p").getPath();
        // An existing regular file at the link path is replaced by the link.
        nativeIO.createSymLink("other.txt", replaced);
        assertEquals("other.txt", Files.readSymbolicLink(Paths.get(replaced)).toString());

        try {
            new FileIO("nosuchlibrary", new FilePermissionsUtil());
            fail();
        } catch (JNIException expected) {
            // A library that can't be found surfaces as a JNIException wrapping the
            // UnsatisfiedLinkError.
            assertTrue(expected.getCause() instanceof UnsatisfiedLinkError);
        }
    }
}
