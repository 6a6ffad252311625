package com.mathworks.instutil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Allows for finding localized help files based on the context.
 */
final class LocalizedHelpPathFinderImpl implements LocalizedHelpPathFinder {

    private final String resourceKey;
    private final String matlabRoot;
    private File acceptedPath = null;

    /** Create LocalizedHelpPathFinder object
     * @param resourceKey The pattern naming the help file that should be shown. Because the help file may or may not be
     *                     localized, this is parameterized such that a localized or non-localized help file can be chosen
     * @param matlabRoot The root directory of a MATLAB installation.
     */
    LocalizedHelpPathFinderImpl(final String resourceKey, final String matlabRoot) {
        this.resourceKey = resourceKey;
        this.matlabRoot = matlabRoot;
    }

    /**
     * This method will look for a localized help file in the following order:
     * Step 1: Look for a help file with the language and country. If found, report success.
     * Step 2: Look for a help file with just the language. If found, report success.
     * If neither step found a file, report failure.
     *
     * @return A boolean indicating if a locale-specific help file exists.
     */
    public boolean localizedFileExists() {
        if (helpFileExistsForLanguageAndCountry()) {
            return true;
        }
        return helpFileExistsForLanguage();
    }

    private boolean helpFileExistsForLanguageAndCountry() {
        return findHelpFile(Locale.getDefault().toString());
    }

    private boolean helpFileExistsForLanguage() {
        return findHelpFile(Locale.getDefault().getLanguage());
    }

    private boolean findHelpFile(final String localeName) {
        final String helpFileName = new MessageFormat(resourceKey).format(new Object[] { localeName + File.separator });
        final File helpFile = new File(matlabRoot, helpFileName);
        if (helpFile.isFile()) {
            acceptedPath = helpFile;
            return true;
        }

        return false;
    }

    /**
     * Get the accepted file path based on the appropriate file to show.
     * NOTE: This function should only be called after the localizedFileExists method has been called in order for the
     * acceptedPath to be set.
     * @return The localized help file path for the current make-up of the folder tree and current locale.
     * @throws RuntimeException if no accepted path has been set
     */
    public String getAcceptedFilePath() {
        if(acceptedPath == null) {
            throw new RuntimeException("The localizedFileExists method should be called prior to " +
                "the getAcceptedFilePath method.");
        }
        return acceptedPath.getAbsolutePath();
    }
}
