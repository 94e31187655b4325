/*
 * Hosts the story pages in a ViewPager with linked tabs, using StoryPagerAdapter on the support
 * fragment manager. The reload menu item resets the same adapter and rebinds the tabs, then
 * returns to the page the user was on and shows a toast.
 */
package com.apps.freevideo.videodownloader.allvideo.stories;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.apps.freevideo.videodownloader.allvideo.R;
import com.google.android.material.tabs.TabLayout;

public class MainStsActivity extends AppCompatActivity {
    ViewPager viewPager;
    StoryPagerAdapter pagerAdapter;

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stsactivity_main);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Story Downloader");
        }

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sts_reload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        } else if (id == R.id.menu_item_reload) {
            // Read before setAdapter, because resetting the adapter sends the pager back to page
            // 0; setCurrentItem then restores it, so a user on the second tab stays at index 1.
            int currentPos = viewPager.getCurrentItem();
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabLayout = findViewById(R.id.sliding_tabs);
            // Rebinding makes the tabs rebuild their titles from the reset adapter.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(currentPos);
            Toast.makeText(getApplicationContext(), "Refreshed successfully", Toast.LENGTH_SHORT).show();
        }
        // Returns true for any item, including ones not handled above.
        return true;
    }
}
