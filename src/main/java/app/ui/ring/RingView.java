/*
 * Draws a rounded background box holding a ring of line segments whose colors rotate by an offset,
 * with an optional text label under the ring. The constructor passes all styling to setup(), which
 * builds the paints, measures the label, sizes the box and gets segment geometry and a color list
 * from DotFactory. setOffset() stores a new rotation and posts a message to an inner handler that
 * invalidates the view. onDraw() then repaints each segment with the color at (i + offset) %
 * segments. onMeasure() reports the same dimensions that setup() gives the background box.
 */
package app.ui.ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import widget.loading.indicator.shape.Dot;
import widget.loading.indicator.shape.DotFactory;

import java.lang.ref.WeakReference;
import java.util.List;

public final class RingView extends View {

    /**
     * Segment geometry, one entry per segment; onDraw() reads indices 0 to segments - 1.
     */
    private List<Dot> dots;
    /**
     * Segment colors indexed by the rotated index; onDraw() needs at least segments entries.
     */
    private int[] colors;
    private RectF bounds;
    /**
     * Horizontal extent of the view; used to centre the label and passed to DotFactory.
     */
    private int width;
    private int size;
    private Paint bgPaint;
    private Paint arcPaint;
    private int labelHeight;
    private int labelWidth;
    private int labelGap;
    private Paint textPaint;

    /**
     * Rotation applied to the colors; it wraps modulo segments, so offset 7 with 5 segments starts
     * the first segment at color 2.
     */
    private int offset;
    private int segments;
    /**
     * Chooses the square layout; true only for a non-empty label combined with squareWithLabel.
     */
    private boolean hasLabel;

    private String label;
    private float cornerRadius;

    /**
     * Created on the thread that builds the view, so invalidation runs on that thread's looper.
     */
    private Handler handler = new InvalidateHandler(this);

    public RingView(Context context, int size, int colorBackground, float alphaBackground, float radiusBackground, int thickness, int segments, float alphaBar, float sizeDot, float sizeSelectedDot, int colorStart, int colorEnd, String label, float sizeText, int colorText, float alphaText, int labelGap, boolean squareWithLabel) {
        super(context);
        // Set before setup() because setup() resets it to 0 when there is no label.
        this.labelGap = labelGap;
        setup(size, colorBackground, alphaBackground, radiusBackground, thickness, segments, alphaBar, sizeDot, sizeSelectedDot, colorStart, colorEnd, label, sizeText, colorText, alphaText, squareWithLabel);
    }

    private void setup(int ringSize, int colorBackground, float alphaBackground, float radiusBackground, int thickness, int dotsCount, float alphaBar, float sizeDot, float sizeDotSelected, int colorStart, int colorEnd, String label, float sizeLabel, int colorText, float alphaText, boolean squareWithLabel) {
        hasLabel = label != null && label.length() != 0 && squareWithLabel;
        this.size = ringSize;
        this.segments = dotsCount;
        this.cornerRadius = radiusBackground;

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(colorBackground);
        // Alpha arrives as a 0..1 fraction and is scaled to 0..255, so 0.5 gives 127.
        bgPaint.setAlpha((int) (alphaBackground * 255));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(thickness);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        // Only a non-empty label is measured; otherwise labelHeight and labelWidth stay 0.
        if (label != null && label.length() != 0) {
            this.label = label;
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(colorText);
            textPaint.setAlpha((int) (alphaText * 255));
            textPaint.setTextSize(sizeLabel);
            Rect boundsLabel = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), boundsLabel);
            labelHeight = boundsLabel.bottom - boundsLabel.top;
            labelWidth = boundsLabel.right - boundsLabel.left;
        } else {
            // With no label the extra height is 0, so the view is exactly size by size.
            this.labelGap = 0;
        }

        // Square layout grows both sides by the label space: size 100, labelHeight 20, gap 10
        // gives 130 by 130, while the other branch gives 100 by 130.
        if (hasLabel) {
            bounds = new RectF(0, 0, size + labelHeight + labelGap, size + labelHeight + labelGap);
            width = size + labelHeight + labelGap;
        } else {
            bounds = new RectF(0, 0, size, size + labelHeight + labelGap);
            width = size;
        }

        DotFactory dotFactory = new DotFactory(dotsCount);
        // Dot sizes are fractions of the ring size, truncated: 0.1 of 200 gives 20.
        dots = dotFactory.createDots(ringSize, (int) (ringSize * sizeDot), (int) (ringSize * sizeDotSelected), dotsCount, width);
        colors = dotFactory.createColors(colorStart, colorEnd, dotsCount, (int) (alphaBar * 255));
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // Invalidation is routed through the handler rather than called directly, so it runs on
        // the handler's thread whichever thread calls this.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes first so the segments and label paint over it.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
        for (int i = 0; i < segments; i++) {
            Dot dot = dots.get(i);
            int index = (i + offset) % segments;
            arcPaint.setColor(colors[index]);
            canvas.drawLine(dot.getStartX(), dot.getStartY(), dot.getEndX(), dot.getEndY(), arcPaint);
        }
        // The label is drawn whenever one was set, in the square layout and the tall layout alike.
        if (label != null) {
            // The text fills the label space below the ring, its descent kept inside the view,
            // centred on the width using integer division.
            canvas.drawText(label, width / 2 - labelWidth / 2, size + labelGap + labelHeight - textPaint.descent(), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasLabel) {
            // Must match the bounds set in setup(), or the background would be clipped or leave
            // empty space.
            setMeasuredDimension(size + labelHeight + labelGap, size + labelHeight + labelGap);
        } else {
            setMeasuredDimension(size, size + labelHeight + labelGap);
        }
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; a message arriving after the
     * view is collected does nothing.
     */
    private static class InvalidateHandler extends Handler {

        WeakReference<RingView> ref;

        public InvalidateHandler(RingView view) {
            super();
            ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RingView view = ref.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

}
