/*
 * An item is a header when built with the (section, date) constructor, which leaves name, file and
 * thumbnail null. Otherwise it is a file row, with section left false.
 */
package com.apps.freevideo.videodownloader.allvideo.downloadmanager;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

/**
 * One row of the downloaded files list: either a date header or a file.
 */
public class VideoItem implements Comparable<VideoItem> {

    private boolean section;
    private String name;
    private File file;
    private Bitmap thumbnail;
    private Date date;

    public VideoItem(boolean section, Date date) {
        this.section = section;
        this.date = date;
    }

    public VideoItem(String name, File file, Bitmap thumbnail, Date date) {
        this.name = name;
        this.file = file;
        this.thumbnail = thumbnail;
        this.date = date;
    }

    public boolean isSection() {
        return section;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(VideoItem other) {
        // Orders by date alone, oldest first, so a header and a file with the same instant compare
        // equal.
        return date.compareTo(other.date);
    }
}
