/*
 * Holds the fixed start and end coordinates of one ring segment, in pixels. DotFactory.createDots
 * sets the start at the inner radius and the end at the outer radius.
 */
package widget.loading.indicator.shape;

/**
 * One segment of the loading ring: a line from its start point to its end point.
 */
public class Dot {

    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;

    public Dot(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
