/*
 * Lets the user view, reset or choose the download folder, stored in private shared preferences
 * under the R.string.pref_dir key. The screen shows the stored path, or a default folder under
 * external storage when the key is missing or holds "DEFAULT". Reset writes that default path
 * explicitly. Change opens a FolderChooserDialog and saves the folder picked there.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.freevideo.videodownloader.allvideo.R;

import modules.filechooser.android.ui.dialog.FolderChooserDialog;

import java.io.File;

/**
 * This Activity shows user to change path where to download file.
 */

public class PreferencesActivity extends AppCompatActivity {

    private Button changePathButton;
    private Button resetPathButton;
    private TextView pathView;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_activity);

        pathView = findViewById(R.id.currentpath);
        changePathButton = findViewById(R.id.changepath);
        resetPathButton = findViewById(R.id.settodefault);

        // The preferences file name comes from a resource; both button handlers write the same key
        // in this file.
        prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // A missing key and the literal "DEFAULT" are treated the same, and both show the computed
        // default folder.
        if (prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            pathView.setText(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername));
        } else {
            pathView.setText(prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT"));
        }

        resetPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder path = new StringBuilder();
                // Reset stores the real default path instead of "DEFAULT", so later launches take
                // the stored-value branch.
                path.append(Environment.getExternalStorageDirectory()).append(File.separator).append(getResources().getString(R.string.foldername));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getResources().getString(R.string.pref_dir), path.toString());
                // apply() writes in the background, so the label is updated at once without
                // waiting for the write.
                editor.apply();
                pathView.setText(path.toString());
                Toast.makeText(getApplicationContext(), "Restored to Default Path", Toast.LENGTH_SHORT).show();
            }
        });

        changePathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderChooserDialog dialog = new FolderChooserDialog(PreferencesActivity.this);
                dialog.setFilter(true, false);
                dialog.setOnChosenListener(new FolderChooserDialog.OnChosenListener() {
                    @Override
                    public void onChosen(String path, File pathFile) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(getResources().getString(R.string.pref_dir), path);
                        editor.apply();
                        pathView.setText(path);
                    }
                });
                // The dialog is built before it is shown.
                dialog.build();
                dialog.show();
            }
        });
    }
}
