/*
 * Shows onboarding steps one at a time in a fixed layout: each step sets the root background
 * colour, the image, the title and the text. A subclass adds steps with addStep after onCreate has
 * bound the views. The first added step is shown at once. Previous and next move by one position
 * through showStep, which also sets the buttons and calls onStepSelected. The field current is the
 * only state the handlers share. The finish button appears only on the last step and calls
 * finishOnboarding, which closes the activity unless a subclass overrides it.
 */
package modules.downloader.app.core.common.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.util.ArrayList;

/**
 * Shows the steps added with addStep one at a time, with previous and next buttons, and a finish
 * button on the last step that calls finishOnboarding().
 */
public abstract class OnboardingBaseActivity extends AppCompatActivity {
    private final ArrayList<OnboardingStep> steps = new ArrayList<>();
    /**
     * Stays -1 until the first step is shown; addStep relies on this to tell the first call from
     * later ones.
     */
    private int current = -1;

    private View root;
    private ImageView image;
    private TextView title;
    private TextView content;
    private Button prevButton;
    private Button nextButton;
    private Button finishButton;

    /** Called each time a step is shown, with its position. */
    public abstract void onStepSelected(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);
        root = findViewById(R.id.onboarding_root);
        image = findViewById(R.id.onboarding_image);
        title = findViewById(R.id.onboarding_title);
        content = findViewById(R.id.onboarding_content);
        prevButton = findViewById(R.id.onboarding_prev);
        nextButton = findViewById(R.id.onboarding_next);
        finishButton = findViewById(R.id.onboarding_finish);
        // The handlers hand out-of-range positions to showStep, which ignores them, so pressing
        // previous on step 0 asks for -1 and nothing changes.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(current - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(current + 1);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
    }

    /**
     * Needs onCreate to have run, because both branches touch the buttons. Later additions only
     * refresh the buttons, since a new step can make the shown step no longer the last one. For
     * example, with one step shown, adding a second hides finish and shows next.
     */
    public void addStep(OnboardingStep step) {
        steps.add(step);
        if (current == -1) {
            showStep(0);
        } else {
            updateButtons();
        }
    }

    public void finishOnboarding() {
        finish();
    }

    private void showStep(int position) {
        if (position < 0 || position >= steps.size()) {
            return;
        }
        current = position;
        OnboardingStep step = steps.get(position);
        root.setBackgroundColor(step.getBackgroundColor());
        image.setImageResource(step.getDrawable());
        title.setText(step.getTitle());
        content.setText(step.getContent());
        updateButtons();
        // Called after the views and buttons are updated, so the subclass sees the new step
        // already on screen.
        onStepSelected(position);
    }

    private void updateButtons() {
        // Example: with 3 steps, only current == 2 counts as last.
        boolean last = current == steps.size() - 1;
        // INVISIBLE keeps the button's space in the layout, while next and finish switch with GONE
        // and give up their space.
        prevButton.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
