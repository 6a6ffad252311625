/*
 * Maps each constant to a resource-bundle key and resolves its text from three bundles.
 * getBundleString tries every bundle on PROP_SEARCH_PATH and does not stop at the first hit, so a
 * key found in a later bundle overrides an earlier one. A key found in no bundle gives an empty
 * string. getString then substitutes arguments with MessageFormat.
 */
package com.mathworks.instutil;

import java.text.MessageFormat;
import java.util.MissingResourceException;

public enum InstutilResourceKeys {
    TRADEMARK ("trademark.text"),
    RELEASE ("releasenum.text"),
    PASSCODE ("passcodeversion.text"),
    MATLABVERSION ("matlabversion.text"),
    CHECKSUM ("exception.checksum"),
    DIALOGTITLE ("dialog.title"),
    DIALOGSERVICE ("dialog.service"),
    DIALOGLICENSE ("dialog.license"),
    DIALOGACTIVATE ("dialog.activate"),
    DIALOGCANTACTIVATE ("dialog.canactivate"),
    DIALOGPROXY ("dialog.proxy"),
    DIALOGREQPROPS ("dialog.requiredProperties"),
    DIALOGGETLEU ("dialog.getLicensedEndUser"),
    SERVERLINEEXCEPTION ("exception.serverline"),
    SERVERLINEXCTITLE ("exception.serverline.title"),
    LICENSEERRORTITLE ("error.license.title"),
    LICENSEERRORTITLE2 ("error.license.title2"),
    LICENSEERROR ("error.license"),
    LICENSEDIRERROR ("error.license.dir"),
    LICENSEFILEERROR ("error.license.file"),
    PERMISSIONERRROR ("error.permissions.notset"),
    CLIENTTEMPLATE ("client_template"),
    OPTIONSFILECOMMENT ("optionsFile"),
    OPTIONSFILEINCLUDE ("optionsFile.includeline"),
    BROWSER_ERROR_TITLE("error.browser.title"),
    BROWSER_ERROR_MESSAGE("error.browser.message"),
    X86_ARCH("x86.arch"),
    X64_ARCH("x64.arch"),
    CONTEXT_CUT("text.Cut"),
    CONTEXT_COPY("text.Copy"),
    CONTEXT_PASTE("text.Paste"),
    CONTEXT_SELECT_ALL("text.SelectAll"),
    EMAIL_VERIFICATION_TITLE("email_verification.title"),
    EMAIL_VERIFICATION_MESSAGE("email_verification.label.boxed"),
    PRINT_ERROR_TITLE("print.error.title"),
    PRINT_ERROR_MESSAGE("print.error"),
    ICON_16("icon.16"),
    ICON_32("icon.32"),
    ICON_48("icon.48"),

    PROXY_AUTHENTICATION_TOP_LABEL("proxy.authentication.text"),
    PROXY_USER_LABEL("proxy.authentication.label.user"),
    PROXY_PASSWORD_LABEL("proxy.authentication.label.password"),
    PROXY_AUTHENTICATION_TITLE("proxy.authentication.title"),
    ERROR_LICENSEFILE_TITLE("licensefile.error.title"),
    ERROR_LICENSEFILE_EXCEPTION("licensefile.error.exception"),
    ERROR_LICENSEFILE_FOLDER("licensefile.error.folder")
    ;

    /**
     * The bundle key string, for example "exception.checksum" for CHECKSUM.
     */
    private String resourceKey;

    InstutilResourceKeys(String key) {
        resourceKey = key;
    }

    /**
     * The order matters: a value found in a later entry replaces one from an earlier entry.
     */
    private static final String[] PROP_SEARCH_PATH = {
        "com.mathworks.instutil.resources.RES_generated_props",
        "com.mathworks.instutil.resources.RES_instutil",
        "com.mathworks.instutil.resources.RES_instutil_notranslation"
    };

    /**
     * Retrieve bundle properties string based on object key
     */
    public String getString(Object ... composition) {
        final String bundleValue = getBundleString();
        // MessageFormat replaces {0}, {1} and so on with the arguments, so "Release {0}" with "R1"
        // gives "Release R1". Single quotes in the bundle text act as escapes.
        return MessageFormat.format(bundleValue, composition);
    }

    public String getBundleString() {
        String bundleValue = null;
        final Platform platform = new PlatformImpl();
        for (String location : PROP_SEARCH_PATH) {
            try {
                // A fresh resource locale is created for every location. A key missing from one
                // bundle raises MissingResourceException, which moves the search on to the next
                // location.
                bundleValue = ResourceLocaleFactory.createResourceLocale(platform)
                                    .getBundle(location)
                                    .getString(resourceKey);
            } catch (MissingResourceException ex) {
                // intentionally left blank, look further along search path
            }
        }

        // An empty string rather than null is returned, so callers and getString never see null.
        if (bundleValue == null) {
            bundleValue = "";
        }

        return bundleValue;
    }

    public String getKey() {
        return resourceKey;
    }
}
