/*
 * Checks UrlUtils on fixed strings: URL extraction, name and extension parsing, finding video
 * links, parsing m3u8 playlists, user agents and MIME-type extensions. It runs under Robolectric.
 */
package app.download.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void extractUrlTakesFirstWebLinkOrNothing() {
        // ftp is skipped, and of the two http(s) links the first is taken, query included.
        assertEquals("https://a.com/v?id=1", UrlUtils.extractUrl("watch ftp://x.org https://a.com/v?id=1 and http://b.com"));
        // A host without a scheme gives the empty string, not null.
        assertEquals("", UrlUtils.extractUrl("no link here, just a.com"));
    }

    @Test
    public void nameAndExtensionComeFromLastPathSegment() {
        // The name comes from the last path segment, minus its extension; query and fragment are
        // ignored even when they look like file names.
        assertEquals("clip", UrlUtils.getName("https://a.com/v/clip.mp4?name=x.avi#t"));
        assertEquals(".mp4", UrlUtils.extensionOf("https://a.com/v/clip.mp4?name=x.avi#t"));
        // A bare host gives an empty extension and name, and a segment without a dot is its own
        // name.
        assertEquals("", UrlUtils.extensionOf("https://www.a.com"));
        assertEquals("", UrlUtils.getName("https://www.a.com/"));
        assertEquals("stream", UrlUtils.getName("https://a.com/stream"));
        // getFileName keeps the extension.
        assertEquals("clip.mp4", UrlUtils.getFileName("file:///sdcard/dl/clip.mp4"));
    }

    @Test
    public void findVideoLinkNeedsVideoFileLink() {
        // The first link has no video extension, so the second one, with its query, is returned.
        assertEquals("https://a.com/v.webm?x=1", UrlUtils.findVideoLink("see https://a.com/page then https://a.com/v.webm?x=1"));
        assertEquals("", UrlUtils.findVideoLink("https://a.com/page.html"));
    }

    @Test
    public void m3u8LinksAreUriLinesAsWritten() {
        String playlist = "#EXTM3U\r\n#EXT-X-STREAM-INF:BANDWIDTH=1\r\n/hls/low.m3u8\r\n\r\n#EXT-X-STREAM-INF:BANDWIDTH=2\r\nhttps://c.com/high.m3u8\r\n";
        // Tag lines, blank lines and CRLF endings are dropped, and a relative URI line stays as
        // written.
        assertEquals(Arrays.asList("/hls/low.m3u8", "https://c.com/high.m3u8"), UrlUtils.findM3u8Links(playlist));
        assertEquals("https://c.com", UrlUtils.buildBaseUrl("https", "c.com"));
    }

    @Test
    public void userAgentAndMimeExtension() {
        assertEquals(true, UrlUtils.getUserAgent("mobile").contains("Mobile"));
        assertEquals(false, UrlUtils.getUserAgent("Desktop").contains("Mobile"));
        assertEquals(".mp4", UrlUtils.extensionFromMimeType("video/mp4"));
        // An unknown type gives null, not an empty string.
        assertNull(UrlUtils.extensionFromMimeType("application/x-unknown-thing"));
    }
}
