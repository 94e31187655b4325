/*
 * Shows one row per DownloadManager id by querying the system download table for that id each time
 * the row is bound. Progress therefore moves only when the caller rebinds the row or notifies the
 * adapter. The id list is held by reference and is never changed here. Each cursor is closed in
 * the finally block, also on the early return for a download that is gone.
 */
package modules.downloader.app.core.common.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import app.download.util.MediaUtils;

import java.util.ArrayList;

/**
 * A row per DownloadManager id: the download's title, its status and its progress.
 */
public class DownloaderQueueAdapter extends RecyclerView.Adapter<DownloaderQueueAdapter.QueueHolder> {

    private Context context;
    private ArrayList<Long> ids;
    private DownloadManager downloadManager;

    public DownloaderQueueAdapter(Context context, ArrayList<Long> ids) {
        this.context = context;
        this.ids = ids;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueHolder(LayoutInflater.from(context).inflate(R.layout.row_downloader_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueHolder holder, int position) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(ids.get(position)));
        try {
            // No row means the download was removed from DownloadManager. Every field is reset, so
            // a recycled row never keeps another download's text or progress.
            if (!cursor.moveToFirst()) {
                holder.title.setText("");
                holder.status.setText(R.string.queue_status_removed);
                holder.size.setText("");
                holder.progress.setProgress(0);
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // DownloadManager reports -1 while the total size is unknown, and the bar then shows
            // 0. Otherwise 25 MB of 100 MB gives 25. soFar is a long, so multiplying it by 100
            // cannot overflow.
            int percent = total > 0 ? (int) (soFar * 100 / total) : 0;

            holder.title.setText(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            holder.status.setText(statusText(status));
            holder.progress.setProgress(percent);
            // A finished download shows its full size, an unfinished one with a known size shows
            // its percent and total, and an unknown size leaves the text empty.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                holder.size.setText(MediaUtils.formatFileSize(total));
            } else if (total > 0) {
                holder.size.setText(MediaUtils.formatProgress(percent, total));
            } else {
                holder.size.setText("");
            }
        } finally {
            cursor.close();
        }
    }

    private int statusText(int status) {
        switch (status) {
            case DownloadManager.STATUS_RUNNING:
                return R.string.queue_status_running;
            case DownloadManager.STATUS_PAUSED:
                return R.string.queue_status_paused;
            case DownloadManager.STATUS_SUCCESSFUL:
                return R.string.queue_status_successful;
            case DownloadManager.STATUS_FAILED:
                return R.string.queue_status_failed;
            default:
                // STATUS_PENDING and any status not listed above are shown as pending.
                return R.string.queue_status_pending;
        }
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    static class QueueHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        TextView size;
        ProgressBar progress;

        QueueHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.queue_title);
            status = itemView.findViewById(R.id.queue_status);
            size = itemView.findViewById(R.id.queue_size);
            progress = itemView.findViewById(R.id.queue_progress);
        }
    }
}
