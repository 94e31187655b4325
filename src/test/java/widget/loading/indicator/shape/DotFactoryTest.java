/*
 * Checks the ring geometry and colour blend that DotFactory produces for the loading indicator,
 * and where RingView places its label. Segment ends are compared with values worked out from the
 * ring's centre and radii. The label test captures the y passed to drawText by a Canvas subclass.
 */
package widget.loading.indicator.shape;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.ring.RingView;

@RunWith(RobolectricTestRunner.class)
public class DotFactoryTest {

    @Test
    public void segmentsSitEvenlyRoundTheRingAndColoursBlendFromStartToEnd() {
        List<Dot> dots = new DotFactory(4).createDots(100, 10, 4, 4, 120);
        assertEquals(4, dots.size());
        // centre (60, 50), outer radius 35 - 2 = 33, inner 23: first segment points right, second down
        assertEquals(83f, dots.get(0).getStartX(), 0.01f);
        assertEquals(93f, dots.get(0).getEndX(), 0.01f);
        assertEquals(50f, dots.get(0).getEndY(), 0.01f);
        // The second segment's outer end is 50 + 33 = 83 straight below the centre, so four
        // segments are a quarter turn apart and run clockwise, since y grows downward.
        assertEquals(83f, dots.get(1).getEndY(), 0.01f);

        // Three colours at alpha 128 sit at fractions 0, 0.5 and 1 of the way from black to white.
        int[] colors = new DotFactory(3).createColors(Color.BLACK, Color.WHITE, 3, 128);
        assertEquals(Color.argb(128, 0, 0, 0), colors[0]);
        // Half of 255 is 127.5, and the expected 128 shows that the blend rounds rather than
        // truncates.
        assertEquals(Color.argb(128, 128, 128, 128), colors[1]);
        assertEquals(Color.argb(128, 255, 255, 255), colors[2]);
    }

    @Test
    public void labelIsDrawnInTheSpaceBelowTheRing() {
        RingView ring = new RingView(RuntimeEnvironment.getApplication(), 100, Color.WHITE, 1f, 10f, 5, 12, 1f,
                0.15f, 0.05f, Color.RED, Color.WHITE, "Loading", 12f, Color.DKGRAY, 1f, 10, true);
        // UNSPECIFIED lets the view choose its own height, which then bounds the baseline below.
        ring.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float[] baseline = new float[1];
        // Only drawText is overridden, to record the baseline; the view's other draw calls run on
        // a Canvas with no bitmap.
        ring.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baseline[0] = y;
            }
        });
        // The label's baseline must be at least 100 + 10 down and inside the measured height, so
        // the view must measure tall enough to hold it.
        assertTrue(baseline[0] >= 100 + 10);
        assertTrue(baseline[0] <= ring.getMeasuredHeight());
    }
}
