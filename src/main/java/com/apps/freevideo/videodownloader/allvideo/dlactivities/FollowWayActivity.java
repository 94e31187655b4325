/*
 * Shows a four-step onboarding walkthrough on downloading videos, built in onCreate by adding
 * steps through the base class in display order. When onboarding finishes and the launching
 * intent's "whereisfrom" extra is not "frominside", it records that onboarding was shown and
 * starts AfterSplashActivity in a fresh task. In both cases it then lets the base class finish.
 */
package com.apps.freevideo.videodownloader.allvideo.dlactivities;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.apps.freevideo.videodownloader.allvideo.R;

import modules.downloader.app.core.common.onboarding.OnboardingBaseActivity;
import modules.downloader.app.core.common.onboarding.OnboardingStep;
import modules.downloader.app.core.common.util.OnboardingPrefs;

/**
 * This Activity shows how to Download Videos.
 */
public class FollowWayActivity extends OnboardingBaseActivity {

    @Override
    public void onStepSelected(int position) {
    }

    @Override
    public void finishOnboarding() {
        // Only the first-run path, not a launch marked "frominside", saves the shown flag and
        // moves on to the next screen.
        if(!getIntent().getStringExtra("whereisfrom").equals("frominside")){
            OnboardingPrefs onboardingPrefs = new OnboardingPrefs(FollowWayActivity.this);
            onboardingPrefs.setOnboardingShown(true);
                  Intent intent = new Intent(FollowWayActivity.this, AfterSplashActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the
                    // next screen does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
               }
      super.finishOnboarding();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Create simple step:
        OnboardingStep.Builder mStep;
        // Each step gets a fresh builder, and the order of the addStep() calls is the order the
        // steps appear.
        mStep = new OnboardingStep.Builder();
        mStep.setTitle("Step - 1");
        mStep.setContent("Go to Any Website");
        mStep.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        mStep.setDrawable(R.drawable.fw_list_1);
        addStep(mStep.build());

        mStep = new OnboardingStep.Builder();
        mStep.setTitle("Step - 2");
        mStep.setContent("Play the Video");
        mStep.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        mStep.setDrawable(R.drawable.fw_list_2);
        addStep(mStep.build());

        mStep = new OnboardingStep.Builder();
        mStep.setTitle("Step - 3");
        mStep.setContent("Click on 'Download' button on dialog");
        mStep.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        mStep.setDrawable(R.drawable.fw_list_3);
        addStep(mStep.build());

        mStep = new OnboardingStep.Builder();
        // The last step shows the notice text from resources instead of a fixed string.
        mStep.setTitle("YouTube Videos Downloading Prohibited");
        mStep.setContent(getResources().getString(R.string.notice));
        mStep.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        mStep.setDrawable(R.drawable.sts_images);
        addStep(mStep.build());
    }
}
