/*
 * Answers every request by listing a folder afresh: the WhatsApp story folder for recent items, or
 * the app's Status folder for saved ones. Each listing is filtered to images or to mp4 videos and
 * sorted newest first. Path and Uri lists are built by the same listing and sort, so index i names
 * the same file in both as long as the folder does not change between the two calls. The single
 * instance holds no state.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The story files on external storage: recent ones in the WhatsApp story folder, saved ones in
 * AllVideoDownload/Status, where Save copies them. Every call reads the folder again, newest first;
 * the Uri lists follow the same order as the path lists, so a position means the same file in both.
 */
public class StoryStore {
    /**
     * INSTANCE is created before NEWEST_FIRST is assigned, so nothing run during construction may
     * call list.
     */
    private static final StoryStore INSTANCE = new StoryStore();

    public static StoryStore getInstance() {
        return INSTANCE;
    }

    private static File recentDir() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    private static File savedDir() {
        return new File(Environment.getExternalStorageDirectory(), "AllVideoDownload/Status");
    }

    private static boolean isImage(String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    private static List<File> list(File dir, boolean images) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list instead of an error.
        if (files == null) {
            return found;
        }
        for (File f : files) {
            // Lower-cased in the default locale, so ".MP4" and ".JPG" count too.
            String name = f.getName().toLowerCase();
            if (f.isFile() && (images ? isImage(name) : name.endsWith(".mp4"))) {
                found.add(f);
            }
        }
        Collections.sort(found, NEWEST_FIRST);
        return found;
    }

    private static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            int byTime = Long.compare(b.lastModified(), a.lastModified());
            // Files with the same modification time fall back to name order, so two listings of an
            // unchanged folder always come out in the same order.
            return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
        }
    };

    private static List<String> paths(List<File> files) {
        List<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    private static List<Uri> uris(List<File> files) {
        List<Uri> uris = new ArrayList<>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        return uris;
    }

    public List<String> getRecentImages() {
        return paths(list(recentDir(), true));
    }

    public List<String> getRecentVideos() {
        return paths(list(recentDir(), false));
    }

    public List<String> getSavedImages() {
        return paths(list(savedDir(), true));
    }

    public List<String> getSavedVideos() {
        return paths(list(savedDir(), false));
    }

    public List<Uri> getImageUris() {
        return uris(list(recentDir(), true));
    }

    public List<Uri> getSavedImageUris() {
        return uris(list(savedDir(), true));
    }
}
