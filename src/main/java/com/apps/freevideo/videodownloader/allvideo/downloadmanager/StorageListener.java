/*
 * Callback that takes the same three values as an activity's permission result, used for storage
 * requests.
 */
package com.apps.freevideo.videodownloader.allvideo.downloadmanager;

/**
 * Receives the answer to a storage permission request.
 */
public interface StorageListener {

    void onStoragePermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
