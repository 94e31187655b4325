/*
 * Shows a fixed five-step tutorial as a vertical list, where each row's title and description
 * strings are looked up by name in the app resources. onCreate sets up the action bar with an up
 * arrow and then attaches the inner adapter, which binds rows by position; pressing up goes back.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

public class FollowWayExActivity extends AppCompatActivity {

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followwayactivity);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Tutorial");
        }

        RecyclerView stepList = findViewById(R.id.recycfd);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        stepList.setLayoutManager(linearLayoutManager);
        stepList.setHasFixedSize(true);
        stepList.setItemAnimator(new DefaultItemAnimator());
        // StepAdapter is an inner class so that it can call the activity's getResources and
        // getPackageName when it binds rows.
        stepList.setAdapter(new StepAdapter());
    }

    public class StepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public int getItemCount() {
            // The count is fixed, so the string resources title0 to title4 and desc0 to desc4 must
            // all exist; for a missing name getIdentifier returns 0, and getString then throws
            // Resources.NotFoundException.
            return 5;
        }

        /**
         * Resource names are built from the position: position 2, for example, binds the strings
         * named "title2" and "desc2". The cast holds because onCreateViewHolder only creates
         * StepViewHolder.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((StepViewHolder)holder).titleView.setText(getResources().getString(getResources().getIdentifier(
           "title" + position, "string", getPackageName())));

            ((StepViewHolder)holder).descView.setText(getResources().getString(getResources().getIdentifier(
                    "desc" + position, "string", getPackageName()
            )));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StepViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_followway, parent, false));
        }

        public class StepViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView descView;

            StepViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.sddjf);
                descView = itemView.findViewById(R.id.calisttit3);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        // Returns true for every item, so no menu selection falls through to the superclass
        // handler.
        return true;
    }
}
