/*
 * Gives each grid cell its offsets from its adapter position alone. The column is the position
 * modulo spanCount, and the first spanCount positions form the top row.
 */
package app.download.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the cells of a grid of spanCount columns and at its outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacingPx) {
        this.spanCount = spanCount;
        this.spacing = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each column gives up the same share of the spacing, so the cells stay equally wide.
        outRect.left = spacing - column * spacing / spanCount;
        // With spanCount 3 and spacing 30, column 0 gets left 30 and right 10, column 1 gets left
        // 20 and right 20, and column 2 gets left 10 and right 30. Every gap between cells is then
        // 30 and every cell gives up 40. When spacing does not divide evenly, integer division may
        // move a pixel.
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
