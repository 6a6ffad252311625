/*
 * IOException whose message is the CHECKSUM resource string filled in with the file, the expected
 * checksum and the calculated checksum.
 */
package com.mathworks.instutil;

import java.io.IOException;

public class BadChecksumException extends IOException {

    public BadChecksumException(final String file, final String expectedChecksum, final String calculatedChecksum) {
        super(InstutilResourceKeys.CHECKSUM.getString(file, expectedChecksum, calculatedChecksum));
    }
}
