/*
 * Maps Unix mode bits onto a set of POSIX permissions and applies that set to a path, doing
 * nothing where the file system has no POSIX permissions.
 */
package com.mathworks.instutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public final class FilePermissionsUtil implements FilePermissions {

    public void setFilePermissions(final String path, final int unixSpecificationPermissions) throws IOException {
        // PosixFilePermission lists OWNER_READ (0400) first and OTHERS_EXECUTE (0001) last.
        final PosixFilePermission[] all = PosixFilePermission.values();
        final Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < all.length; i++) {
            // Testing bit 8 - i pairs each of the nine constants with its mode bit: 0640 sets
            // 0400, 0200 and 0040, which gives rw-r-----. Bits above 0777 are never tested.
            if ((unixSpecificationPermissions & (1 << (all.length - 1 - i))) != 0) {
                permissions.add(all[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
        } catch (UnsupportedOperationException e) {
            // The file system has no POSIX permissions.
        }
    }
}
