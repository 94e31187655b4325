/*
 * Lists the download queue in a vertical RecyclerView backed by the shared
 * MainSearchActivity.downloadIds collection, or shows a message text instead when that collection
 * is empty. Pressing the action bar's up/home button closes the screen.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import modules.downloader.app.core.common.adapter.DownloaderQueueAdapter;

/**
 * The Queue Activity to show download queue.
 */

public class DownloaderQueueActivity extends AppCompatActivity {

    RecyclerView queueList;
    RecyclerView.Adapter adapter;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaderqueue);

        // All three action bar calls are skipped when getSupportActionBar() returns null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        queueList = findViewById(R.id.my_recycler_queue);
        emptyView = findViewById(R.id.message_tv);
        queueList.setHasFixedSize(true);
        queueList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the shared collection itself, not a snapshot taken in this
        // activity.
        adapter = new DownloaderQueueAdapter(this, MainSearchActivity.downloadIds);
        queueList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Which view is shown, the list or the empty message, is decided once here; later changes
        // to the collection do not switch it.
        if (MainSearchActivity.downloadIds.size() > 0) {
            queueList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            queueList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity to go back to the previous screen.
        if(item.getItemId() == android.R.id.home ) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
