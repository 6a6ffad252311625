package com.mathworks.instutil;

import java.io.IOException;

public interface FilePermissions {
    /**
     * @param unixSpecificationPermissions the Unix mode bits, such as 0644
     */
    public void setFilePermissions(final String path, final int unixSpecificationPermissions) throws IOException;
}
