package com.dorraro.saver.models;

import java.io.Serializable;

/**
 * One listed file: a status, a saved status or a saved MP3. Serializable, because it travels in
 * the "list" Intent extra and in fragment arguments.
 */
public class FileModel implements Serializable {

    private final String path;
    private final String name;
    /**
     * The "time ago" text shown on the row.
     */
    private final String date;
    /**
     * The formatted size, such as "1.5 KB".
     */
    private final String fileSize;
    private final boolean isVideo;
    /**
     * The file's modification time, which the lists sort by.
     */
    private final long millis;
    private String duration;

    public FileModel(String path, String name, String date, String fileSize, boolean isVideo, long millis) {
        this.path = path;
        this.name = name;
        this.date = date;
        this.fileSize = fileSize;
        this.isVideo = isVideo;
        this.millis = millis;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getFileSize() {
        return fileSize;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public long getMillis() {
        return millis;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
