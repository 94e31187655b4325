/*
 * Works out the geometry and colours of a loading ring. createDots places segments evenly round a
 * circle, and createColors gives an evenly spaced colour blend.
 */
package widget.loading.indicator.shape;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the segments of a loading ring and blends their colours.
 */
public class DotFactory {

    private final int count;

    public DotFactory(int count) {
        this.count = count;
    }

    /**
     * Places {@code count} segments evenly round a ring of the given size, centred across
     * {@code width}, each {@code sizeDot} long; {@code sizeDotSelected} is kept free beyond the outer
     * end for the rounded line caps.
     */
    public List<Dot> createDots(int size, int sizeDot, int sizeDotSelected, int count, int width) {
        List<Dot> dots = new ArrayList<>(count);
        float centerX = width / 2f;
        float centerY = size / 2f;
        // Example: size 200 and sizeDotSelected 20 give outer = 70 - 10 = 60, and with sizeDot 15
        // the inner radius is 45.
        float outer = size * 0.35f - sizeDotSelected / 2f;
        float inner = outer - sizeDot;
        for (int i = 0; i < count; i++) {
            // With count 12 the angles step by 30 degrees. Segment 0 points along +x, and because
            // screen y grows downward, higher indexes go clockwise.
            double angle = 2 * Math.PI * i / count;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            dots.add(new Dot(centerX + inner * cos, centerY + inner * sin, centerX + outer * cos, centerY + outer * sin));
        }
        return dots;
    }

    /**
     * Blends {@code count} colours from {@code start} to {@code end}, all with the given alpha (0..255).
     */
    public int[] createColors(int start, int end, int count, int alpha) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            // t runs from 0 to 1 across the array, so the first colour is start and the last is
            // end. A count of 1 gives only start, and a count of 0 gives an empty array.
            float t = count > 1 ? (float) i / (count - 1) : 0f;
            colors[i] = Color.argb(alpha,
                    blend(Color.red(start), Color.red(end), t),
                    blend(Color.green(start), Color.green(end), t),
                    blend(Color.blue(start), Color.blue(end), t));
        }
        return colors;
    }

    private static int blend(int from, int to, float t) {
        // Example: blending 0 to 255 at t 0.5 gives round(127.5) = 128.
        return Math.round(from + (to - from) * t);
    }
}
