/*
 * Lets the user walk the folder tree in an AlertDialog and pick a folder, starting at external
 * storage. build inflates the view, creates the dialog and lists the start folder, so it must run
 * before show. Setters affect only listings made after they are called. Each listing fills two
 * parallel lists, entries and the adapter's labels. A tap looks up its File by position: a folder
 * is opened, and a file is handed to the listener. The Choose button hands over the folder
 * currently listed.
 */
package modules.filechooser.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A dialog that lists the folders of the current folder, starting at external storage. A tap on
 * ".." goes up, a tap on a folder enters it, and Choose hands the current folder to the listener.
 */
public class FolderChooserDialog {

    public interface OnChosenListener {
        void onChosen(String path, File pathFile);
    }

    private Activity activity;
    private boolean dirsOnly = true;
    private boolean showHidden;
    private OnChosenListener listener;
    private File current = Environment.getExternalStorageDirectory();
    /**
     * Kept in step with the adapter, so adapter row i shows entries.get(i), with the parent at row
     * 0 whenever there is one.
     */
    private ArrayList<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private AlertDialog dialog;

    public FolderChooserDialog(Activity activity) {
        this.activity = activity;
    }

    public void setFilter(boolean dirsOnly, boolean showHidden) {
        this.dirsOnly = dirsOnly;
        this.showHidden = showHidden;
    }

    public void setOnChosenListener(OnChosenListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog view is created here, so calling show before build fails because dialog is still
     * null.
     */
    public void build() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_folder_chooser, null);
        pathView = view.findViewById(R.id.folder_path);
        ListView listView = view.findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A non-folder row can only exist when setFilter turned dirsOnly off; tapping it
                // picks that file.
                File file = entries.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    choose(file);
                }
            }
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.folder_chooser_title)
                .setView(view)
                .setPositiveButton(R.string.folder_chooser_choose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Hands over the folder being shown, not a tapped row.
                        choose(current);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        open(current);
    }

    public void show() {
        dialog.show();
    }

    private void choose(File file) {
        // The dialog closes before the listener runs, so the listener can open another dialog
        // without this one still on screen.
        dialog.dismiss();
        if (listener != null) {
            listener.onChosen(file.getAbsolutePath(), file);
        }
    }

    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        // The filesystem root has no parent, so its listing has no ".." row.
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for a folder that cannot be read, and then only the ".." row
        // remains.
        File[] children = folder.listFiles();
        if (children != null) {
            // File sorts by path name, so folders and files are mixed in name order.
            Arrays.sort(children);
            for (File child : children) {
                // With the defaults (dirsOnly true, showHidden false), both "notes.txt" and a
                // ".cache" folder are skipped.
                if ((dirsOnly && !child.isDirectory()) || (!showHidden && child.getName().startsWith("."))) {
                    continue;
                }
                entries.add(child);
                // A trailing separator marks folders, for example "Music/".
                adapter.add(child.isDirectory() ? child.getName() + File.separator : child.getName());
            }
        }
    }
}
