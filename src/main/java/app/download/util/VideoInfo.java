/*
 * Immutable record of a detected video: the media URL, the title of the page showing it and that
 * page's URL. All three are set once in the constructor and only read afterwards.
 */
package app.download.util;

/**
 * A video link found in the browser: the link itself, the page title and the page it was found on.
 */
public class VideoInfo {
    private final String url;
    private final String title;
    private final String pageUrl;

    public VideoInfo(String url, String title, String pageUrl) {
        this.url = url;
        this.title = title;
        this.pageUrl = pageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
