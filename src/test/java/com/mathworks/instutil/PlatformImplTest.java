/*
 * Checks PlatformImpl and the resource keys against the host machine, so the platform-facts test
 * expects a 64-bit Linux machine with English strings. Tests that change the default locale rely
 * on restoreLocale to put it back afterwards.
 */
package com.mathworks.instutil;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformImplTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private final Locale defaultLocale = Locale.getDefault();
    private final Platform platform = new PlatformImpl();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void readsLocalizedStrings() {
        assertEquals("exception.checksum", InstutilResourceKeys.CHECKSUM.getKey());
        assertEquals("Select All", InstutilResourceKeys.CONTEXT_SELECT_ALL.getBundleString());
        // The CHECKSUM pattern takes the file, the expected value and the calculated value, in
        // that order.
        assertEquals("The checksum of f is wrong: expected a, calculated b.", InstutilResourceKeys.CHECKSUM.getString("f", "a", "b"));
    }

    @Test
    public void answersPlatformFacts() {
        Locale.setDefault(Locale.ENGLISH);
        assertTrue(platform.isLinux());
        assertFalse(platform.isWindows() || platform.isMac());
        assertTrue(platform.is64Bit());
        assertEquals("x64", platform.getArchString());
        assertEquals(4096, platform.getMaxPathLength());
        assertFalse(platform.isCJK());
        Locale.setDefault(Locale.JAPAN);
        // Only the language is checked, so Japanese turns isCJK on.
        assertTrue(platform.isCJK());
    }

    @Test
    public void findsTheLocalizedHelpPath() throws Exception {
        final File localized = new File(temp.newFolder("help", "ja"), "x.html");
        final File plain = new File(temp.getRoot(), "help/x.html");
        assertTrue(localized.createNewFile() && plain.createNewFile());
        Locale.setDefault(Locale.JAPAN);
        // With a Japanese locale, the copy in the ja subfolder is found.
        assertEquals(localized.getAbsolutePath(), platform.getLocalizedHelpPath("help/{0}x.html", temp.getRoot().getPath()));
        Locale.setDefault(Locale.ENGLISH);
        // An English locale gives the plain help/x.html.
        assertEquals(plain.getAbsolutePath(), platform.getLocalizedHelpPath("help/{0}x.html", temp.getRoot().getPath()));
    }
}
