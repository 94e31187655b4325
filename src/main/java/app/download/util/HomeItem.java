/*
 * Holds a tile's drawable resource id and its title, both fixed at construction; HomeAdapter reads
 * them when it binds a card.
 */
package app.download.util;

/**
 * One tile of a home grid: an image resource and the title shown under it.
 */
public class HomeItem {
    private final int imageRes;
    private final String title;

    public HomeItem(int imageRes, String title) {
        this.imageRes = imageRes;
        this.title = title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }
}
