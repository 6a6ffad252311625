/*
 * Checked exception with a message and cause, thrown by NativeUtility when loading fails.
 */
package com.mathworks.instutil;

public class JNIException extends Exception {

    public JNIException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
