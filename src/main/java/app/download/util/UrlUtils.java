/*
 * String helpers for links the app finds: pulling URLs out of free text, splitting a URL's last
 * path segment into a name and an extension, mapping MIME types to extensions, choosing a user
 * agent and reading the URI lines of an m3u8 playlist. getName, extensionOf and getFileName all go
 * through lastSegment, so they agree on what the last segment is.
 */
package app.download.util;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    private static final String MOBILE_AGENT = "Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36";
    private static final String DESKTOP_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    private static final Pattern URL = Pattern.compile("(https?://[^\\s\"'<>]+)", Pattern.CASE_INSENSITIVE);

    /**
     * The first http or https URL in the text, e.g. "see https://a.com/v now" gives
     * "https://a.com/v". Returns "" when the text holds none.
     */
    public static String extractUrl(String text) {
        Matcher m = URL.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * "Desktop" (any case) gives a desktop browser's user agent, anything else a mobile one.
     */
    public static String getUserAgent(String kind) {
        return "desktop".equalsIgnoreCase(kind) ? DESKTOP_AGENT : MOBILE_AGENT;
    }

    /**
     * The last path segment of a URL without its query, fragment or extension, e.g.
     * "https://a.com/v/clip.mp4?x=1" gives "clip". Returns "" when the URL has no path.
     */
    public static String getName(String url) {
        String name = lastSegment(url);
        // lastIndexOf takes only the final extension. "clip.tar.gz" gives "clip.tar" here and
        // ".gz" from extensionOf, and a name such as ".hidden" gives "" here.
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the URL's last path segment with its dot, e.g. ".mp4"; "" when none.
     */
    public static String extensionOf(String url) {
        String name = lastSegment(url);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * The name with its extension of a path, a file: URI or a URL, e.g. "/sdcard/dl/clip.mp4"
     * gives "clip.mp4".
     */
    public static String getFileName(String path) {
        return lastSegment(path);
    }

    /**
     * The extension for a MIME type with its dot, e.g. "video/mp4" gives ".mp4"; null when the
     * type is unknown.
     */
    public static String extensionFromMimeType(String mime) {
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        // MimeTypeMap returns the extension without a dot, so the dot is added here. An empty
        // answer is treated like an unknown type.
        return ext == null || ext.isEmpty() ? null : "." + ext;
    }

    /**
     * The first URL in the text that links to a video file (see MediaUtils.isStreamingVideoUrl);
     * "" when there is none.
     */
    public static String findVideoLink(String text) {
        Matcher m = URL.matcher(text);
        // Unlike extractUrl, this keeps scanning, so a page link that comes before the video link
        // is skipped.
        while (m.find()) {
            if (MediaUtils.isStreamingVideoUrl(m.group(1))) {
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * The URI lines of an m3u8 playlist as written (lines that are neither empty nor tags or
     * comments starting with '#'), in playlist order.
     */
    public static ArrayList<String> findM3u8Links(String playlist) {
        ArrayList<String> links = new ArrayList<>();
        if (playlist == null) {
            return links;
        }
        // Splits on LF or CRLF line ends. URIs written relative to the playlist come back
        // unresolved.
        for (String line : playlist.split("\\r?\\n")) {
            String uri = line.trim();
            if (!uri.isEmpty() && !uri.startsWith("#")) {
                links.add(uri);
            }
        }
        return links;
    }

    /**
     * e.g. "https" and "a.com" give "https://a.com".
     */
    public static String buildBaseUrl(String protocol, String host) {
        return protocol + "://" + host;
    }

    // The part after the last '/' of the path, with query and fragment cut off; a URL's host is
    // not part of its path.
    private static String lastSegment(String url) {
        String path = url;
        // The query and fragment are cut off first, so a '/' inside them never counts as a path
        // separator.
        Matcher cut = Pattern.compile("[?#]").matcher(path);
        if (cut.find()) {
            path = path.substring(0, cut.start());
        }
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
