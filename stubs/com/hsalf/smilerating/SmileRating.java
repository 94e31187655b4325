// A stand-in for the SmileRating view of the com.hsalf.smilerating library (no registry serves
// it): a row of five choices the user taps; getSelectedSmile() gives the chosen index.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    private static final String[] LABELS = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private int selected = -1;

    public SmileRating(Context context) {
        this(context, null);
    }

    /**
     * Builds five tappable text labels, whereas the library draws smiley faces.
     */
    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            TextView choice = new TextView(context);
            choice.setText(LABELS[i]);
            choice.setGravity(Gravity.CENTER);
            choice.setTextColor(Color.BLACK);
            choice.setPadding(4, 24, 4, 24);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == index ? Color.parseColor("#FFD54F") : Color.TRANSPARENT);
        }
    }

    /** The chosen index 0 to 4, or -1 before any choice. */
    public int getSelectedSmile() {
        return selected;
    }
}
