/*
 * Answers questions about the running JVM from system properties and the default locale: the OS
 * family, word size, maximum path length, whether the locale is CJK, and where native libraries
 * and localized help files are found.
 */
package com.mathworks.instutil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

public class PlatformImpl implements Platform {
    private static final int WINDOWS_MAX_PATH = 260;
    private static final int MAC_MAX_PATH = 1024;
    private static final int LINUX_MAX_PATH = 4096;

    public boolean isMac() {
        // osName lower-cases os.name, so a value such as "Mac OS X" matches "mac".
        return osName().startsWith("mac");
    }

    public boolean isWindows() {
        return osName().startsWith("windows");
    }

    public boolean isLinux() {
        return osName().startsWith("linux");
    }

    public String getArchString() {
        return (is64Bit() ? InstutilResourceKeys.X64_ARCH : InstutilResourceKeys.X86_ARCH).getBundleString();
    }

    public int getMaxPathLength() {
        if (isWindows()) {
            return WINDOWS_MAX_PATH;
        }
        // Any OS that is neither Windows nor Mac gets the Linux limit.
        return isMac() ? MAC_MAX_PATH : LINUX_MAX_PATH;
    }

    /**
     * @return the path of the library's file in the first folder of java.library.path that holds it,
     *         else in the current folder
     */
    public String getNativeLibraryPath(final String filename) {
        // mapLibraryName adds the platform prefix and suffix, turning instutil into libinstutil.so
        // on Linux.
        final String libraryFile = System.mapLibraryName(filename);
        for (final String folder : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            final File library = new File(folder, libraryFile);
            if (library.isFile()) {
                return library.getAbsolutePath();
            }
        }
        // This fallback file may not exist; System.load then fails and NativeUtility reports it.
        return new File(libraryFile).getAbsolutePath();
    }

    public boolean isCJK() {
        return Arrays.asList("zh", "ja", "ko").contains(Locale.getDefault().getLanguage());
    }

    public boolean is64Bit() {
        // Any architecture name containing 64, such as amd64, counts as 64-bit.
        return System.getProperty("os.arch").contains("64");
    }

    public SecurityOverride getSecurityOverride(final String filename) {
        return new DefaultSecurityOverrideImpl();
    }

    public String getLocalizedHelpPath(final String resourceKey, final String matlabroot) {
        final LocalizedHelpPathFinder finder = new LocalizedHelpPathFinderImpl(resourceKey, matlabroot);
        if (finder.localizedFileExists()) {
            return finder.getAcceptedFilePath();
        }
        // Without a localized file, {0} is filled with an empty string: help/{0}x.html under
        // matlabroot gives matlabroot/help/x.html.
        return new File(matlabroot, MessageFormat.format(resourceKey, "")).getAbsolutePath();
    }

    private static String osName() {
        // Locale.ENGLISH keeps lower-casing independent of the user's locale.
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
    }
}
