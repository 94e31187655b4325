/*
 * Collects a media URL and a save-as name in a dialog, then lets the user pick a target folder,
 * stream the URL, or hand it to the system DownloadManager. onCreateView reads the launch
 * arguments and wires one of several sets of button listeners. Which set it uses depends on the
 * "fromWeb" source, the ads resource and the shared hit counter on MainSearchActivity. Every
 * storage action is wrapped in a PermissionRequest whose result comes back through
 * onRequestPermissionsResult. A granted download runs startDownload, which builds the path from
 * preferences, enqueues the download and may then show an interstitial ad. The target folder lives
 * in SharedPreferences under pref_dir, and startDownload, getDirectoryPath and onActivityResult
 * all read or write that one key.
 */
package app.download.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.MainSearchActivity;
import com.apps.freevideo.videodownloader.allvideo.dlactivities.MainVideoPlayer;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import app.download.util.AdConfig;
import app.download.util.MediaUtils;
import app.download.util.PermissionRequest;
import app.download.util.UrlUtils;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class DownloadDialogFragment extends DialogFragment {
    /**
     * Folder the download goes to. startDownload or getDirectoryPath sets it from the pref_dir
     * entry, falling back to a folder under external storage.
     */
    String dirPath;
    /**
     * Base name without extension, set on each startDownload call. It comes from the save-as field
     * with dots turned into underscores, else from the URL, else a timestamp.
     */
    String fileName;
    /**
     * Folder name under external storage that getDirectoryPath uses when no directory is stored.
     * Each branch of onCreateView sets it from R.string.foldername before any permission runnable
     * can call getDirectoryPath.
     */
    String folderName;
    EditText urlEdit;
    Button dirButton;
    Button copyButton;
    Button pasteButton;
    ImageView cancelButton;
    Button downloadButton;
    Button streamButton;
    /**
     * Starts empty and is replaced by the "webadress" argument in onCreateView. It is replaced
     * again by the URL field's text when download is tapped with that field non-empty.
     */
    String url="";
    /**
     * Holds only the latest permission request. Each click that needs storage access replaces it,
     * and onRequestPermissionsResult reports to whatever object it holds at that moment.
     */
    PermissionRequest permissionRequest;
    /**
     * Value of the "fromWeb" argument. "webview" and "addnewdownload" select different layouts and
     * listener sets in onCreateView.
     */
    String source;
    EditText saveAsEdit;
    TextView formatText;
    /**
     * Size from the "size" argument; Bundle.getLong gives 0 when the key is absent.
     */
    Long fileSize;
    TextView headerText;
    String videoId;
    TextView dirDownloadText;
    /**
     * Full target path: dirPath, a separator, fileName and the URL's extension. startDownload sets
     * it, and the stream button plays it when useFilePath is true.
     */
    String filePath;
    /**
     * Chooses the stream button's target: false plays url, true plays filePath.
     */
    boolean useFilePath = false;
    /**
     * Preferences file named by R.string.pref_appname. getDirectoryPath needs it assigned first,
     * which every branch of onCreateView does before its first permission request.
     */
    SharedPreferences prefs;

    @Override
    public void onStart() {
        // Runs once the dialog is shown, so its window exists here. The window is set to full
        // width and content height.
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Any exception here, such as from a null window, is ignored and the dialog keeps its
            // default size.
            try {
                dialog.getWindow().setLayout(width, height);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the base dialog and styles its window: no title bar, no dismissal by touching
        // outside, full width, height that fits the content, and a dim over the screen behind.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does after this method returns. A failure is ignored and the dialog keeps its title
        // area.
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }

        // Only outside touches are blocked; the back key can still cancel, since setCancelable is
        // left as it is.
        dialog.setCanceledOnTouchOutside(false);
        // Copying the current attributes first means only width and height change and every other
        // window setting is kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 0.7 darkens the content behind the dialog to 70 percent.
        dialog.getWindow().setDimAmount(0.7f);
        return dialog;
    }

    /**
     * Names the file, picks the folder, enqueues url with DownloadManager and may show an ad. It
     * reads url and saveAsEdit as they are at call time. The download listeners set url from the
     * URL field in their click handler, before the permission runnable calls this.
     */
    public void startDownload() {
        // The save-as field starts with a timestamp name from onCreateView, so the URL-based name
        // below is used only when the user has cleared it. Dots are replaced so the typed text
        // can't carry its own extension: "clip.v2" becomes "clip_v2", and the URL's extension is
        // appended later.
        if (!saveAsEdit.getText().toString().isEmpty()) {
            fileName = saveAsEdit.getText().toString().replace(".", "_");
        } else {
            fileName = UrlUtils.getName(url);

            // A URL that yields no name falls back to a timestamp name, so the path never ends in
            // the extension alone.
            if (fileName.isEmpty()) {
                fileName = MediaUtils.createTimestampFileName();
            }
        }

        // Read again on each call, so a folder picked through openDirectoryChooser after the
        // dialog opened is used.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        // "DEFAULT" marks that no folder is stored. The first download then stores the
        // external-storage folder so later calls and getDirectoryPath find it.
        if (!prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            dirPath = prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
        } else {
            dirPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir), dirPath);
            editor.apply();
        }

        // File.mkdir creates only the last path element, and its result is not checked. The
        // download is enqueued whether or not the folder now exists.
        if (!new File(dirPath).exists()) {
            new File(dirPath).mkdir();
        }

        // The extension is appended right after the name with no separator added here, so filePath
        // and the notification title end the same way.
        filePath = dirPath + File.separator + fileName + UrlUtils.extensionOf(url);

        String title = fileName + UrlUtils.extensionOf(url);
        // DownloadManager.Request throws IllegalArgumentException for a URI that is not http or
        // https, so a typed URL with another scheme stops here with a message before anything is
        // enqueued.
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (IllegalArgumentException e) {
            Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The destination is a file URI in the chosen folder rather than the DownloadManager
        // default location.
        request.setDestinationUri(Uri.fromFile(new File(filePath)));
        Log.d("PATH2", filePath);
        // Asks for the finished file to be scanned by the media scanner so other media apps can
        // list it.
        request.allowScanningByMediaScanner();
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(title);
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the download id, which goes into the shared static downloadIds list on
        // MainSearchActivity.
        MainSearchActivity.downloadIds.add(downloadManager.enqueue(request));

        // Shown as soon as the request is queued; it does not wait for the transfer to start.
        Toast.makeText(getActivity(),"Video is Downloading.",Toast.LENGTH_LONG).show();

        //ad for start download
        if (AdConfig.getInstance(getActivity()).useFacebookAds()) {
            // When AdConfig selects Facebook ads, a loaded fbInterstitial comes first and a loaded
            // adMobInterstitial is the fallback. If neither is loaded, no ad is shown.
            if(MainSearchActivity.fbInterstitial != null && MainSearchActivity.fbInterstitial.isAdLoaded()) {
                // The loading dialog appears first and the ad follows after the delay below. The
                // post goes to a Handler built with no arguments, which is bound to the looper of
                // the thread calling startDownload.
                MainSearchActivity.loadingDialog.show();
                // The handler and runnable are stored in static fields of MainSearchActivity
                // rather than in locals.
                MainSearchActivity.adHandler=new Handler();
                MainSearchActivity.adRunnable= new Runnable() {
                    @Override
                    public void run() {
                        // The null check guards only the dismiss. show() below runs on the static
                        // fbInterstitial whatever loadingDialog holds at that point.
                        if (MainSearchActivity.loadingDialog != null)
                            MainSearchActivity.loadingDialog.dismiss();
                        MainSearchActivity.fbInterstitial.show();
                        // The listener is attached after show(). On dismissal it reloads
                        // fbInterstitial for the next download, and on an error it starts loading
                        // adMobInterstitial instead.
                        MainSearchActivity.fbInterstitial.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                MainSearchActivity.fbInterstitial.loadAd();

                            }
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                MainSearchActivity.adMobInterstitial.loadAd(new AdRequest.Builder().build());
                            }
                            @Override
                            public void onAdLoaded(Ad ad) {
                            }
                            @Override
                            public void onAdClicked(Ad ad) {
                            }
                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    }
                };
                // postDelayed takes milliseconds, so the ad appears about 2.25 seconds after the
                // loading dialog.
                MainSearchActivity.adHandler.postDelayed(MainSearchActivity.adRunnable, 2_250);
            } else if (MainSearchActivity.adMobInterstitial != null && MainSearchActivity.adMobInterstitial.isLoaded()) {
                // This fallback shows at once, with no loading dialog or delay.
                MainSearchActivity.adMobInterstitial.show();
            }
        }else{
            // Without Facebook ads, only an already loaded adMobInterstitial is shown, and nothing
            // is loaded here if it is not ready.
            if(MainSearchActivity.adMobInterstitial != null && MainSearchActivity.adMobInterstitial.isLoaded()) {
                MainSearchActivity.adMobInterstitial.show();
            }
        }
    }

    /**
     * Returns the stored folder, or creates and stores one under external storage named by
     * folderName. Callers must have set prefs and folderName first. The permission runnables in
     * onCreateView call it to put the folder on dirButton.
     */
    public String getDirectoryPath (){

        // Uses the same "DEFAULT" marker as startDownload, so a folder saved by either method or
        // by the chooser result comes back unchanged.
        if(!prefs.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")){
            dirPath = prefs.getString(getResources().getString((R.string.pref_dir)),"DEFAULT");
        }
        else{
            // Unlike in startDownload, the folder is created here before it is saved, and again
            // mkdir makes only the last element.
            dirPath=Environment.getExternalStorageDirectory()+ File.separator+folderName;
            if (!new File(dirPath).exists()) {
                new File(dirPath).mkdir();
            }
            // A failure while saving is ignored. The computed path is still returned, and the next
            // call computes it again.
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getResources().getString(R.string.pref_dir),dirPath);
                editor.apply();
            }catch (Exception e){}
        }
        return dirPath;
    }


    public void openDirectoryChooser() {
        // Opens the directory chooser activity. It offers R.string.foldername as a new folder name
        // that the user may edit, and read-only folders may be picked.
        Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);

        DirectoryChooserConfig.Builder configBuilder = DirectoryChooserConfig.builder();
        configBuilder.newDirectoryName(getResources().getString(R.string.foldername));
        configBuilder.allowReadOnlyDirectory(true);
        configBuilder.allowNewDirectoryNameModification(true);

        // The chooser reads its settings from the "config" extra.
        chooserIntent.putExtra("config", configBuilder.build());

        // 8729 is the request code onActivityResult matches. Starting from the fragment routes the
        // result back to this fragment.
        startActivityForResult(chooserIntent, 8729);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from openDirectoryChooser are handled here; other request codes get only
        // the super call.
        if (requestCode == 8729) {
            // Only a chosen directory is taken. Any other result leaves the stored directory and
            // the button text unchanged.
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                // The chosen path replaces pref_dir, so the next startDownload and
                // getDirectoryPath use it. commit writes synchronously, unlike the apply calls
                // elsewhere in this class.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE).edit();
                editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra("selected_dir"));
                editor.commit();
                // The button shows the chosen path, just as the startup permission runnable shows
                // the stored folder.
                dirButton.setText(data.getStringExtra("selected_dir"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the dialog, reads its arguments and fills the fields, then sets listeners by
        // source. For "webview", the ads resource and MainSearchActivity.urlHitCount compared with
        // hitLimit choose the listener set; any other source gets one fixed set. Each set starts a
        // storage permission request at once so the folder can be shown on dirButton.
        View view = inflater.inflate(R.layout.autovideo_dialog, container, false);

        try {
            // Keeps the soft keyboard hidden on the host activity's window; a failure is only
            // logged.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
            Log.i("keyboards", e.getMessage());
        }

        copyButton = view.findViewById(R.id.btncopy);
        pasteButton = view.findViewById(R.id.btnpast);
        dirButton = view.findViewById(R.id.btndir);
        cancelButton = view.findViewById(R.id.btncancel);
        streamButton = view.findViewById(R.id.btnstream);
        downloadButton = view.findViewById(R.id.btndownload);
        urlEdit = view.findViewById(R.id.editwebadress);
        saveAsEdit = view.findViewById(R.id.editsaveas);
        formatText = view.findViewById(R.id.format);
        dirDownloadText = view.findViewById(R.id.btndirdownload);
        headerText = view.findViewById(R.id.header);

        // All four values come from the arguments Bundle. "size" reads as 0 when missing.
        url = getArguments().getString("webadress");
        source = getArguments().getString("fromWeb");
        videoId = getArguments().getString("id");
        fileSize = getArguments().getLong("size");
        urlEdit.setText(url);

        // Pre-fills save-as with a timestamp name, so startDownload uses it unless the user edits
        // or clears it.
        saveAsEdit.setText(MediaUtils.createTimestampFileName());

        if ((urlEdit.getText() != null) && url.isEmpty()) {
            if (!urlEdit.getText().toString().isEmpty()) {
                url = urlEdit.getText().toString();
            }
        }

        // The format label shows the extension of the URL passed in and is not updated when the
        // URL field is edited.
        formatText.setText(UrlUtils.extensionOf(url));


        // "webview" hides the folder and stream buttons and shows the public Downloads path as
        // text. Listeners for the hidden buttons are still set below.
        if (source.equals("webview")) {
            headerText.setText(getResources().getString(R.string.dialog_title));
            dirButton.setVisibility(View.GONE);
            streamButton.setVisibility(View.GONE);
            // If the path can't be read, the text stays as laid out.
            try {
                dirDownloadText.setText(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            } catch (Exception e) {
            }
            dirDownloadText.setVisibility(View.VISIBLE);
            String saveSize = "";
            if (fileSize > 10L) {
                saveSize = MediaUtils.formatFileSize(fileSize);
            }

            // the ads setting and the hit counter decide whether the URL must contain a video link
            if(!getResources().getString(R.string.ads).toLowerCase().equals("1")) {
                // When the count equals the limit, download requires UrlUtils.findVideoLink to
                // find something in the URL, and the counter is not advanced.
                if (MainSearchActivity.urlHitCount == MainSearchActivity.hitLimit) {
                    folderName = getResources().getString(R.string.foldername);
                    // prefs and folderName are set before the request below because its runnable
                    // calls getDirectoryPath, which reads both.
                    prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                    // Placeholder text that stays until the permission runnable replaces it with
                    // the folder path.
                    dirButton.setText(getResources().getString(R.string.dialog_subtitle2));

                    // Requested as soon as the view is built. 6282 is the request code matched in
                    // onRequestPermissionsResult, and on grant the runnable puts the folder path
                    // on dirButton.
                    permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                        @Override
                        public void run() {
                            dirButton.setText(getDirectoryPath());
                        }
                    }, 6282);

                    permissionRequest.request(getActivity());
                    copyButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the URL field as it is now, not the stored url.
                            MediaUtils.copyToClipboard(getActivity(),urlEdit.getText().toString());
                        }
                    });

                    pasteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pasting changes only the field; url is taken from the field when
                            // download is tapped.
                            urlEdit.setText(MediaUtils.pasteFromClipboard(getActivity()));
                        }
                    });

                    // Asks for storage permission again before opening the chooser. The new
                    // PermissionRequest replaces the one held in the field, so a grant now opens
                    // the chooser.
                    dirButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    openDirectoryChooser();
                                }
                            };

                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                            permissionRequest.request(getActivity());
                        }
                    });

                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing drops the dialog without starting anything.
                            getDialog().dismiss();
                        }
                    });

                    // With useFilePath false, opens MainVideoPlayer with url in the "vid" extra,
                    // falling back to MediaUtils.playMedia if starting it throws. With it true,
                    // plays filePath. url changes only on download clicks, so text typed in the
                    // URL field is not streamed before then.
                    streamButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (!useFilePath) {
                                        try {
                                            Intent intent = new Intent(getActivity(), MainVideoPlayer.class);
                                            intent.putExtra("vid",url);
                                            getActivity().startActivity(intent);
                                        }catch (Exception e){
                                            MediaUtils.playMedia(url, getActivity());
                                        }
                                    } else {
                                        MediaUtils.playMedia(filePath, getActivity());
                                    }
                                }
                            };

                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                            permissionRequest.request(getActivity());
                        }
                    });

                    downloadButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-empty URL field wins; an empty field keeps the url from the
                            // arguments.
                            if (!(urlEdit.getText() == null) && !urlEdit.getText().toString().isEmpty()) {
                                url = urlEdit.getText().toString();
                            }
                            // An empty url and one where findVideoLink finds nothing get the same
                            // toast, and no permission is requested.
                            if (url.isEmpty() || UrlUtils.findVideoLink(url).isEmpty()) {
                                Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                            } else {

                                // startDownload runs first and the dialog is then dismissed. The
                                // dismiss also happens when startDownload returned early after
                                // DownloadManager rejected the URL.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        startDownload();
                                        getDialog().dismiss();
                                    }
                                };

                                // Replacing permissionRequest here means the result of this
                                // request triggers the download.
                                permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                                permissionRequest.request(getActivity());
                            }
                        }
                    });
                } else {
                    // Below the limit, the counter goes up by one on each dialog creation, and
                    // download needs only a non-empty URL. The other listeners match the branch
                    // above.
                    MainSearchActivity.urlHitCount += 1;
                    folderName = getResources().getString(R.string.foldername);
                    prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                    dirButton.setText(getResources().getString(R.string.dialog_subtitle2));

                    // Same startup request as above: on grant, dirButton shows the stored or newly
                    // created folder.
                    permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                        @Override
                        public void run() {
                            dirButton.setText(getDirectoryPath());
                        }
                    }, 6282);

                    permissionRequest.request(getActivity());
                    copyButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MediaUtils.copyToClipboard(getActivity(),urlEdit.getText().toString());
                        }
                    });

                    pasteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            urlEdit.setText(MediaUtils.pasteFromClipboard(getActivity()));
                        }
                    });

                    dirButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    openDirectoryChooser();
                                }
                            };
                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                            permissionRequest.request(getActivity());
                        }
                    });

                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                        }
                    });

                    streamButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Same stream choice as in the branch above.
                                    if (!useFilePath) {
                                        try {
                                            Intent intent = new Intent(getActivity(), MainVideoPlayer.class);
                                            intent.putExtra("vid",url);
                                            getActivity().startActivity(intent);
                                        }catch (Exception e){
                                            MediaUtils.playMedia(url, getActivity());
                                        }
                                    } else {
                                        MediaUtils.playMedia(filePath, getActivity());
                                    }
                                }
                            };

                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                            permissionRequest.request(getActivity());
                        }
                    });

                    downloadButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!(urlEdit.getText() == null) && !urlEdit.getText().toString().isEmpty()) {
                                url = urlEdit.getText().toString();
                            }
                            // Only emptiness is checked here, with no findVideoLink test. A URL
                            // that DownloadManager rejects is still caught in startDownload.
                            if (url.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                            } else {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same order as above: enqueue, then dismiss.
                                        startDownload();
                                        getDialog().dismiss();
                                    }
                                };
                                permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                                permissionRequest.request(getActivity());
                            }
                        }
                    });
                }
            } else if (!getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                folderName = getResources().getString(R.string.foldername);
                prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                dirButton.setText(getResources().getString(R.string.dialog_subtitle2));

                // The permission runnable again fills dirButton from getDirectoryPath, which is
                // why prefs and folderName are assigned just above.
                permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        dirButton.setText(getDirectoryPath());
                    }
                }, 6282);

                permissionRequest.request(getActivity());
                copyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaUtils.copyToClipboard(getActivity(),urlEdit.getText().toString());
                    }
                });

                pasteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlEdit.setText(MediaUtils.pasteFromClipboard(getActivity()));
                    }
                });

                dirButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is asked before the chooser opens, and each tap makes a new
                        // request object.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                openDirectoryChooser();
                            }
                        };

                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                        permissionRequest.request(getActivity());
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });

                streamButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The player activity gets the current url; filePath is played
                                // only when useFilePath is true.
                                if (!useFilePath) {
                                    try {
                                        Intent intent = new Intent(getActivity(), MainVideoPlayer.class);
                                        intent.putExtra("vid",url);
                                        getActivity().startActivity(intent);
                                    }catch (Exception e){
                                        MediaUtils.playMedia(url, getActivity());
                                    }
                                } else {
                                    MediaUtils.playMedia(filePath, getActivity());
                                }
                            }
                        };

                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                        permissionRequest.request(getActivity());
                    }
                });

                downloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(urlEdit.getText() == null) && !urlEdit.getText().toString().isEmpty()) {
                            url = urlEdit.getText().toString();
                        }
                        // Same video-link requirement as the equal-count branch.
                        if (url.isEmpty() || UrlUtils.findVideoLink(url).isEmpty()) {
                            Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                        } else {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The download starts and the dialog closes only after
                                    // permission is granted through the request below.
                                    startDownload();
                                    getDialog().dismiss();
                                }
                            };

                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                            permissionRequest.request(getActivity());
                        }
                    }
                });
            } else if (MainSearchActivity.urlHitCount == MainSearchActivity.hitLimit) {
                folderName = getResources().getString(R.string.foldername);
                prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                dirButton.setText(getResources().getString(R.string.dialog_subtitle2));

                permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        dirButton.setText(getDirectoryPath());
                    }
                }, 6282);

                permissionRequest.request(getActivity());
                copyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaUtils.copyToClipboard(getActivity(),urlEdit.getText().toString());
                    }
                });

                pasteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlEdit.setText(MediaUtils.pasteFromClipboard(getActivity()));
                    }
                });

                dirButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                openDirectoryChooser();
                            }
                        };
                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                        permissionRequest.request(getActivity());
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });

                streamButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!useFilePath) {
                                    try {
                                        Intent intent = new Intent(getActivity(), MainVideoPlayer.class);
                                        intent.putExtra("vid",url);
                                        getActivity().startActivity(intent);
                                    }catch (Exception e){
                                        MediaUtils.playMedia(url, getActivity());
                                    }
                                } else {
                                    MediaUtils.playMedia(filePath, getActivity());
                                }
                            }
                        };

                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                        permissionRequest.request(getActivity());
                    }
                });

                downloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(urlEdit.getText() == null) && !urlEdit.getText().toString().isEmpty()) {
                            url = urlEdit.getText().toString();
                        }
                        if (url.isEmpty()) {
                            Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                        } else {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    startDownload();
                                    getDialog().dismiss();
                                }
                            };
                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                            permissionRequest.request(getActivity());
                        }
                    }
                });
            } else {
                MainSearchActivity.urlHitCount += 1;
                folderName = getResources().getString(R.string.foldername);
                prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                dirButton.setText(getResources().getString(R.string.dialog_subtitle2));

                permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                    @Override
                    public void run() {
                        dirButton.setText(getDirectoryPath());
                    }
                }, 6282);

                permissionRequest.request(getActivity());
                copyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaUtils.copyToClipboard(getActivity(),urlEdit.getText().toString());
                    }
                });

                pasteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urlEdit.setText(MediaUtils.pasteFromClipboard(getActivity()));
                    }
                });

                dirButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                openDirectoryChooser();
                            }
                        };
                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                        permissionRequest.request(getActivity());
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });

                streamButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!useFilePath) {
                                    try {
                                        Intent intent = new Intent(getActivity(), MainVideoPlayer.class);
                                        intent.putExtra("vid",url);
                                        getActivity().startActivity(intent);
                                    }catch (Exception e){
                                        MediaUtils.playMedia(url, getActivity());
                                    }
                                } else {
                                    MediaUtils.playMedia(filePath, getActivity());
                                }
                            }
                        };

                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                        permissionRequest.request(getActivity());
                    }
                });

                downloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(urlEdit.getText() == null) && !urlEdit.getText().toString().isEmpty()) {
                            url = urlEdit.getText().toString();
                        }
                        if (url.isEmpty()) {
                            Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                        } else {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    startDownload();
                                    getDialog().dismiss();
                                }
                            };
                            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                            permissionRequest.request(getActivity());
                        }
                    }
                });
            }
        } else {
            // For any source other than "webview": "addnewdownload" shows paste and hides copy and
            // stream, and any other source shows copy and stream and hides paste.
            if (source.equals("addnewdownload")) {
                headerText.setText(getResources().getString(R.string.dialog_title3));
                copyButton.setVisibility(View.GONE);
                pasteButton.setVisibility(View.VISIBLE);
                streamButton.setVisibility(View.GONE);
            } else {
                headerText.setText(getResources().getString(R.string.dialog_title));
                copyButton.setVisibility(View.VISIBLE);
                pasteButton.setVisibility(View.GONE);
                streamButton.setVisibility(View.VISIBLE);
            }

            // The folder button is shown for both of these sources, unlike in the webview layout.
            dirButton.setVisibility(View.VISIBLE);
            // The "id" argument is appended to the chosen title. A missing one appends the text
            // null, by Java string concatenation.
            headerText.setText(headerText.getText().toString() + videoId);

            // Every non-webview dialog advances the shared counter. The webview branch tests for
            // equality, so an increment here when the count already equals hitLimit moves it past
            // the limit. Later webview dialogs, when the ads resource is not "1", then take the
            // incrementing branch without the video-link check.
            MainSearchActivity.urlHitCount += 1;
            folderName = getResources().getString(R.string.foldername);
            prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
            dirButton.setText(getResources().getString(R.string.dialog_subtitle2));

            // Same startup request as the webview branches: on grant, dirButton shows the stored
            // or newly created folder.
            permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                @Override
                public void run() {
                    dirButton.setText(getDirectoryPath());
                }
            }, 6282);

            permissionRequest.request(getActivity());
            copyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copy reads the field's live text; in the "addnewdownload" layout this button
                    // is hidden.
                    MediaUtils.copyToClipboard(getActivity(),urlEdit.getText().toString());
                }
            });

            pasteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Paste fills the field only. The pasted URL is taken into url when download
                    // is tapped.
                    urlEdit.setText(MediaUtils.pasteFromClipboard(getActivity()));
                }
            });

            dirButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            openDirectoryChooser();
                        }
                    };
                    // A grant for this request opens the chooser, whose result onActivityResult
                    // saves under pref_dir.
                    permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                    permissionRequest.request(getActivity());
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            streamButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Streaming follows the same useFilePath choice as the webview
                            // branches, using url as last set.
                            if (!useFilePath) {
                                try {
                                    Intent intent = new Intent(getActivity(), MainVideoPlayer.class);
                                    intent.putExtra("vid",url);
                                    getActivity().startActivity(intent);
                                }catch (Exception e){
                                    MediaUtils.playMedia(url, getActivity());
                                }
                            } else {
                                MediaUtils.playMedia(filePath, getActivity());
                            }
                        }
                    };

                    permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);

                    permissionRequest.request(getActivity());
                }
            });

            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(urlEdit.getText() == null) && !urlEdit.getText().toString().isEmpty()) {
                        // The typed URL replaces the argument URL only when the field is
                        // non-empty.
                        url = urlEdit.getText().toString();
                    }
                    // Only emptiness is checked for these sources. The scheme check in
                    // startDownload is the remaining guard before enqueueing.
                    if (url.isEmpty()) {
                        Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                    } else {

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Enqueue first, then close the dialog, whether or not
                                // startDownload accepted the URL.
                                startDownload();
                                getDialog().dismiss();
                            }
                        };
                        permissionRequest = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, 6282);
                        permissionRequest.request(getActivity());
                    }
                }
            });
        }
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests made with code 6282 are handled. The result goes to the PermissionRequest
        // in the field, which is the most recent one created.
        if (requestCode == 6282) {
            // An empty grantResults, as when the request is interrupted, counts as denied. Only
            // the first entry is checked, since each request here asks for WRITE_EXTERNAL_STORAGE
            // alone.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionRequest.onGranted(getActivity());
            } else {
                permissionRequest.onDenied(getActivity());
            }
        }
    }
}
