/*
 * Opens a yes/no confirmation before deleting one row of a VideoStatusAdapter. It keeps the
 * adapter and row position so VideoDeleteConfirmListener can act on them when yes is pressed; no
 * just dismisses the dialog and changes nothing.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class VideoDeleteClickListener implements View.OnClickListener {

    /**
     * Row index from bind time, used to look up and remove the entry in adapter.filePaths.
     */
    final int position;

    final VideoStatusAdapter adapter;

    VideoDeleteClickListener(VideoStatusAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.context);
        alertDialog.setMessage("Are you sure want to Delete?");
        alertDialog.setPositiveButton("yes", new VideoDeleteConfirmListener(this));
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
