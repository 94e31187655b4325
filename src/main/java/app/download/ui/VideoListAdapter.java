/*
 * Shows a list of video link strings as cards, each titled with a shortened name plus an
 * extension. A row's remove button deletes that link from the list the adapter was given, and
 * tapping a card unescapes the link and opens a DownloadDialogFragment for it. The list is shared
 * with the caller, so removals here change the caller's list too.
 */
package app.download.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.util.UrlUtils;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list.
     */
    ArrayList<String> urls = new ArrayList<>();
    Activity activity;
    /**
     * The name is cut to this many characters before the extension is appended.
     */
    int maxTitleLength = 17;

    public VideoListAdapter(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(final VideoListAdapter.VideoViewHolder videoViewHolder, int i) {
        String url;
        // The Java literal is .mp4\/, a slash escaped as in JSON, so "a.mp4\/" displays as
        // "a.mp4"; other escaped slashes stay as they are.
        if (urls.get(i).contains(".mp4\\/")) {
            url = urls.get(i).replace(".mp4\\/", ".mp4");
        } else {
            url = urls.get(i);
        }
        // A name such as "my_long_video_file_name" (23 characters) becomes "my_long_video_fil",
        // and the next line appends whatever extensionOf returns.
        videoViewHolder.titleView.setText(UrlUtils.getName(url).length() > maxTitleLength ?
                UrlUtils.getName(url).substring(0, maxTitleLength) : UrlUtils.getName(url));
        videoViewHolder.titleView.setText(videoViewHolder.titleView.getText() + UrlUtils.extensionOf(url));
    }

    @Override
    public VideoListAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_videodownloader, viewGroup, false));
    }

    public void openDownloader(String url, String fromWeb, Long size, String extension, FragmentActivity hostActivity) {
        // An empty url opens the dialog only when fromWeb is "addnewdownload"; the card tap passes
        // an empty fromWeb, so it needs a non-empty link.
        if (!url.isEmpty() || fromWeb.equals("addnewdownload")) {
            FragmentManager mgr = hostActivity.getSupportFragmentManager();
            DownloadDialogFragment downloaderDialog = new DownloadDialogFragment();
            Bundle bundle = new Bundle();
            // The download dialog gets its inputs from these argument keys, spelled as they stand;
            // the card tap supplies an empty id and extension and a size of 1.
            bundle.putString("webadress", url);
            bundle.putString("id", "");
            bundle.putString("fromWeb", fromWeb);
            bundle.putLong("size", size);
            bundle.putString("extension", extension);

            downloaderDialog.setArguments(bundle);
            downloaderDialog.show(mgr, "fragment_downloader");
            mgr.beginTransaction().commit();

        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        CardView cardView;
        LinearLayout removeButton;
        int clickedId;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            removeButton = itemView.findViewById(R.id.remove);
            cardView = itemView.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            this.clickedId = id;
            if (id == R.id.remove) {
                // The entry is removed from the shared list at this holder's position. A tap on
                // an entry already removed, before the list settles, has no position.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    urls.remove(position);
                    VideoListAdapter.this.notifyItemRemoved(position);
                }
            } else if (id == R.id.card_view) {
                try {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    String video = urls.get(getAdapterPosition());
                    // parsing as JSON unescapes the link
                    JSONObject json = new JSONObject("{\"video\" : \"" + video + "\"}");
                    String out = json.getString("video").contains(".mp4/") ?
                            json.getString("video").replace(".mp4/", ".mp4") : json.getString("video");
                    openDownloader(out, "", 1l, "", fragmentActivity);
                } catch (Exception ex) {
                }
            }
        }
    }
}
