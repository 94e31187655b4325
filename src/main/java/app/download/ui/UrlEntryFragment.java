/*
 * Takes a page address from the user, downloads that page in the background, pulls every quoted
 * link containing ".mp4" out of its HTML and lists the links in the same dialog. The editor action
 * and the search button both extract a URL, show the progress dialog and call startFetch, which
 * runs PageFetchTask; the task posts the page body to handler as message 0. The handler either
 * retries once with a desktop user agent, shows the results (or defers them through pendingResults
 * until onResume), or shows a toast. Arguments holding a "try" list skip the fetch and show that
 * list directly.
 */
package app.download.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.util.MediaUtils;
import app.download.util.UrlUtils;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UrlEntryFragment extends DialogFragment {

    /**
     * The handler and the "try" argument replace this reference, and showResults hands the current
     * list to the adapter, so rows removed there are removed from this same list.
     */
    ArrayList<String> videoLinks = new ArrayList<>();
    EditText urlField;
    Button pasteButton, searchButton;
    ImageView cancelButton;
    /**
     * url holds the last address taken from the input field; pageHtml holds the last page body the
     * handler received.
     */
    String url, pageHtml;
    ProgressDialog progressDialog;
    LinearLayout inputGroup;
    LinearLayout resultGroup;
    TextView headerText;
    /**
     * This is static so the handler can read it. onStart sets it and onStop clears it, and it decides
     * whether results are shown at once or deferred through pendingResults.
     */
    static boolean isReady = false;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Full width and a height fitted to the content. Any failure is ignored so
                // isReady is still set below.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {
            }
        }
        isReady = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // requestFeature throws once content has been added, hence the catch.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
        }
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
        layoutparams.copyFrom(dialog.getWindow().getAttributes());
        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutparams);
        // FLAG_DIM_BEHIND is what lets the 0.7 dim amount take effect.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.7f);
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();
        isReady = false;
    }

    RecyclerView recyclerView;
    /**
     * The handler sets this when links arrive while isReady is false; onResume consumes it and shows
     * them.
     */
    boolean pendingResults = false;
    /**
     * Holds the address as given, before the Vimeo rewrite, so the desktop retry runs the rewrite
     * again from the same input.
     */
    String lastUrl;

    /**
     * Builds a new adapter over the current videoLinks on each call and swaps the input controls
     * for the list; the views must already exist, so this runs only after onCreateView.
     */
    public void showResults() {
        headerText.setText("Below Videos Found");
        pasteButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        inputGroup.setVisibility(View.GONE);
        resultGroup.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new VideoListAdapter(getActivity(), videoLinks));
    }

    public void startFetch(String url, String method, String userAgent) {
        lastUrl = url;
        if (url.contains("vimeo.com")) {
            // Vimeo pages are fetched through the embeddable player page
            String newUrl = MediaUtils.findFirstMatch(url, "(((?!/).)+)$");
            if (newUrl.contains("?")) {
                newUrl = newUrl.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/" + newUrl + "?title=0&byline=0&portrait=0";
        }
        // The three parameters arrive in doInBackground as params[0], params[1] and params[2], in
        // this order.
        new PageFetchTask().execute(url, method, userAgent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.download_urlentry, container, false);
        urlField = rootView.findViewById(R.id.editurltagret);

        pasteButton = rootView.findViewById(R.id.btnpast);
        cancelButton = rootView.findViewById(R.id.btncancel);
        searchButton = rootView.findViewById(R.id.btnsearch);
        inputGroup = rootView.findViewById(R.id.groupurltarget);
        resultGroup = rootView.findViewById(R.id.grouprecyler);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        headerText = rootView.findViewById(R.id.header);
        recyclerView = rootView.findViewById(R.id.my_recycler_Searcher);
        urlField.setOnEditorActionListener(new editListener());
        pasteButton.setOnClickListener(new pastListener());
        cancelButton.setOnClickListener(new cancelListener());
        searchButton.setOnClickListener(new searchListener());
        Bundle b = getArguments();
        // A list passed under "try" is shown at once, with no page fetch.
        if (b != null && b.containsKey("try")) {
            videoLinks = b.getStringArrayList("try");
            showResults();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isReady && pendingResults) {
            pendingResults = false;
            showResults();
        }
    }

    /**
     * Zero means the first attempt for the current search. The handler sets it to 1 before the
     * desktop retry, so a second empty result falls to the toast branch, and it resets to 0 after
     * either final outcome.
     */
    int retryCount = 0;

    class PageFetchTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {

            // Lifts StrictMode checks for the worker thread running this fetch.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder result = new StringBuilder("");
            String myurl = params[0];
            String method = params[1];
            String useragent = params[2];
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(myurl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Callers pass "get", which becomes "GET" here.
                urlConnection.setRequestMethod(method.toUpperCase());
                // Connecting and each read may each wait up to 15 seconds before an IOException
                // ends the fetch.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("User-Agent", useragent);
                urlConnection.setUseCaches(false);

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));


                String inputLine;
                // readLine drops line terminators, so each line is rejoined with a single "\n".
                while ((inputLine = br.readLine()) != null) {
                    result.append(inputLine + "\n");
                }
                br.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                // The exception is not passed on: whatever was read, often nothing, is still
                // posted below, so a failed fetch is handled like a page with no links and leads
                // to the retry or the toast.
                e.printStackTrace();
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Throwable t) {
                urlConnection.disconnect();
                throw t;
            }

            // Message 0 carries the body to handler, whose handleMessage runs on the thread that
            // created the fragment, where the views may be touched.
            handler.obtainMessage(0, result.toString()).sendToTarget();
            // The return value is not used; results travel only through the handler message.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    pageHtml = (String) message.obj;
                    // Clears the old list object, which an adapter already shown may still hold,
                    // before the reference is replaced.
                    videoLinks.clear();
                    videoLinks = MediaUtils.findAllMatches(MediaUtils.unescapeHtml(pageHtml), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");

                    if (retryCount == 0 && videoLinks.size() == 0) {
                        // nothing found with the mobile page, try once more as a desktop browser
                        retryCount = 1;
                        // The progress dialog stays showing during the retry and is dismissed only
                        // in the two branches below.
                        startFetch(lastUrl, "get", UrlUtils.getUserAgent("Desktop"));
                    } else if (videoLinks.size() > 0) {

                        retryCount = 0;

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // When not ready, the links stay in videoLinks until onResume shows them.
                        if (isReady) {
                            showResults();
                        } else {
                            pendingResults = true;
                        }

                    } else {
                        retryCount = 0;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // a dialog closed during the search has no activity to show the message
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Sorry to tell you that we " +
                                    "are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };

    //region Listeners

    class editListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int setOn, KeyEvent event) {
            // Returning false below lets the editor's own handling of the action still run after
            // the search starts.
            url = UrlUtils.extractUrl(v.getText().toString());
            if (!url.isEmpty()) {
                try {
                    progressDialog.setMessage("Loading");
                    progressDialog.show();
                    startFetch(url, "get", UrlUtils.getUserAgent("mobile"));
                } catch (Exception ex) {
                }
            } else
                Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();

            return false;
        }
    }

    class pastListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            // Fills the field only; the search starts from the search button or the editor action.
            urlField.setText(MediaUtils.pasteFromClipboard(getActivity()));
        }
    }


    class cancelListener implements ImageView.OnClickListener {

        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    }

    class searchListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {

            // Same path as the editor action: extract, show progress, fetch with the mobile user
            // agent first.
            url = UrlUtils.extractUrl(urlField.getText().toString());
            if (!url.isEmpty()) {
                try {
                    progressDialog.setMessage("Loading");
                    progressDialog.show();
                    startFetch(url, "get", UrlUtils.getUserAgent("mobile"));
                } catch (Exception ex) {
                }
            } else
                Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();

        }
    }

    //endregion
}
