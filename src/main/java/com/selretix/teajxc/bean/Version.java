package com.selretix.teajxc.bean;

import java.io.Serializable;

/**
 * Serializable, read-only file size and description. NotificationsFragment passes it to
 * UpgradeActivity in a Bundle, which putSerializable requires.
 */
public class Version implements Serializable {
    private int fileSize;
    private String description;

    public int getFileSize() {
        return fileSize;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Version{" +
                "fileSize=" + fileSize +
                ", description='" + description + '\'' +
                '}';
    }
}
