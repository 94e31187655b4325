/*
 * Returns a new list with the URIs in reverse order, leaving the input unchanged; an empty input
 * gives an empty list.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UriListUtils {
    public static List<Uri> reverseUris(List<Uri> uris) {
        List<Uri> reversed = new ArrayList<>();
        for (int i = uris.size() - 1; i >= 0;i--){
            reversed.add(uris.get(i));
        }
        return reversed;
    }
}
