/*
 * Static helpers for a downloader's media files. They sort a URL or path by its ending, open, play
 * or share it through ACTION_VIEW or ACTION_SEND intents, hand files to the media scanner, and
 * queue downloads with the system DownloadManager. The checks isVideoFile, isAudioFile,
 * isImageFile and isPdfFile choose the branch in playMedia, openMedia and shareMedia. Those checks
 * run in a fixed order, so a path goes to the first list that matches it. The class holds no
 * fields, so calls may come in any order. Other helpers format sizes and progress, use the
 * clipboard, pull regex groups out of text and build timestamped names.
 */
package app.download.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {

    /**
     * Uses decimal units. Below 1,000,000 bytes the size is divided by 1000 and tagged Kb;
     * otherwise it is divided by 1,000,000 and tagged MB. One decimal is kept, with an English
     * locale, so the separator is always a dot. For example, 1536 gives "1.5Kb" and 2,500,000
     * gives "2.5MB", while 999,999 rounds up to "1000.0Kb". The Long is unboxed for the
     * comparison, so a null argument throws NullPointerException.
     */
    public static String formatFileSize(Long size) {
        String hrSize;
        if (size < 1000000) {
            hrSize = String.format(Locale.ENGLISH, "%.1f", (float) size / 1000) + "Kb";
        } else {
            hrSize = String.format(Locale.ENGLISH, "%.1f", (float) size / 1000000) + "MB";
        }
        return hrSize;
    }


    /**
     * Replaces a fixed set of entities in order, with &amp; last, so "&amp;lt;" becomes "&lt;" and
     * not "<", because the &lt; pass has already run by then. Other entities are left as they are.
     * replaceAll reads its first argument as a regex, which works here because none of these
     * patterns contains a regex metacharacter.
     */
    public static String unescapeHtml(String html) {
        String output = html.replaceAll("&#123;", "{");
        output = output.replaceAll("&#125;", "}");
        output = output.replaceAll("&gt;", ">");
        output = output.replaceAll("&lt;", "<");
        output = output.replaceAll("&quot;", "\"");
        output = output.replaceAll("&apos;", "'");
        output = output.replaceAll("&amp;", "&");

        return output;
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Activity activity, String text) {
        // From HONEYCOMB on, the text is stored as plain-text ClipData under a fixed label through
        // the application context's clipboard. Below that, the older text-only clipboard on the
        // activity is used. Either path replaces whatever the clipboard held.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("text label", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        }
    }

    /**
     * Builds the same intent as broadcastMediaScan, but sets the URI through setData rather than
     * the constructor; the caller gets no result either way.
     */
    public static void scanMediaFile(File file, Activity context) {
        try {
            Uri uri;
            // Any failure is caught, and no broadcast is sent. The media scanner reads only
            // file: URIs, so the file goes as one on every API level.
            uri = Uri.fromFile(file);

            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            if (Build.VERSION.SDK_INT >= 24)
                scanFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            scanFileIntent.setData(uri);
            context.sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Returns the text of the first clip item, or "" when nothing usable is found. Below HONEYCOMB
     * it reads the old text clipboard and returns "" with no toast when that is empty. From
     * HONEYCOMB on, a first item with non-empty text is returned at once.
     */
    @SuppressLint("NewApi")
    public static String pasteFromClipboard(Activity context) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            return clipboard.getText() != null ? clipboard.getText().toString() : "";

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (!(clipboard.hasPrimaryClip())) {
                ClipData primaryClip = ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                if (primaryClip != null) {
                    return primaryClip.getItemAt(0).getText().toString();
                }
            } else if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                if (!clipboard.getPrimaryClip().getItemAt(0).getText().toString().isEmpty()) {
                    return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                }
                ClipData primaryClip = ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                if (primaryClip != null) {
                    return primaryClip.getItemAt(0).getText().toString();
                }
            }

            // Reached only when the first item's text is null or no primary clip can be read. An
            // item whose text is empty returns "" earlier, without this toast.
            final Toast toast = Toast.makeText(context, "Sorry, there is nothing to paste. please try to copy url first.", Toast.LENGTH_LONG);
            toast.show();
            return "";
        }

    }

    /**
     * Parses the URL as given, with no FileProvider wrapping as openMedia has, and starts
     * ACTION_VIEW with a video or audio MIME type. A URL that matches neither list does nothing.
     */
    public static void playMedia(String url, Activity activity) {
        if (isVideoFile(url)) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(url), "video/*");
            String pack;
            // Picks an explicit player. The first installed of two gallery packages gets its
            // MovieActivity class. If neither is installed, a third package gets its MovieView
            // class; if that is missing too, the intent has no class and the system picks a
            // viewer.
            if (isPackageInstalled("com.google.android.gallery3d", activity)) {
                pack = "com.google.android.gallery3d";
            } else if (isPackageInstalled("com.android.gallery3d", activity)) {
                pack = "com.android.gallery3d";
            } else {
                // Both fallbacks start the intent here and return, so the MovieActivity class set
                // below is applied only to the two gallery packages.
                if (isPackageInstalled("com.cooliris.media", activity)) {
                    pack = "com.cooliris.media";
                    intent.setClassName(pack, "com.cooliris.media.MovieView");
                } else
                    pack = "";
                activity.startActivity(intent);
                return;
            }

            intent.setClassName(pack, "com.android.gallery3d.app.MovieActivity");
            activity.startActivity(intent);

        } else if (isAudioFile(url)) {
            // Only the audio launch is wrapped in try. If it fails to start, for example with
            // ActivityNotFoundException, the exception is caught and dropped. The video branch
            // lets such an exception reach the caller.
            try {
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24)
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse(url), "audio/*");
                activity.startActivity(i);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Turns the URL's path into a File. From API 24 it wraps the File in a content URI from the
     * FileProvider whose authority is the package name plus ".provider", because a file: URI
     * passed to another app there throws FileUriExposedException. Below 24 a file: URI is used.
     * The type check runs video, audio, image, then a .pdf ending; anything else does nothing.
     */
    public static void openMedia(String url, Activity activity) {
        Uri uri;
        File file = new File(Uri.parse(url).getPath());
        if (Build.VERSION.SDK_INT >= 24)
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        else uri = Uri.fromFile(file);

        if (isVideoFile(url)) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");

            if (Build.VERSION.SDK_INT >= 24) {
                // Asks the package manager which activities match, using MATCH_DEFAULT_ONLY, the
                // same filter an implicit startActivity uses. It grants each of them read and
                // write access to the URI before the launch, so whichever app is chosen can
                // already open it.
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            String pack;
            if (isPackageInstalled("com.google.android.gallery3d", activity)) {
                pack = "com.google.android.gallery3d";
            } else if (isPackageInstalled("com.android.gallery3d", activity)) {
                pack = "com.android.gallery3d";
            } else {
                // Same fallback as playMedia: with neither gallery package installed, the intent
                // is started here with the third package's class or with no class.
                if (isPackageInstalled("com.cooliris.media", activity)) {
                    pack = "com.cooliris.media";
                    intent.setClassName(pack, "com.cooliris.media.MovieView");
                } else pack = "";
                activity.startActivity(intent);
                return;
            }
            intent.setClassName(pack, "com.android.gallery3d.app.MovieActivity");
            activity.startActivity(intent);

        } else if (isAudioFile(url)) {

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "audio/*");
            if (Build.VERSION.SDK_INT >= 24) {
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            // Like the video launch, this one has no try, so a missing audio viewer throws to the
            // caller. The image and PDF branches catch it and show a toast.
            activity.startActivity(intent);

        } else if (isImageFile(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                if (Build.VERSION.SDK_INT >= 24) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }

                activity.startActivity(intent);
            } catch (Exception ex) {
                final Toast toast = Toast.makeText(activity, "Sorry. We can't Display Image. please try again", Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (url.endsWith(".pdf")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
                if (Build.VERSION.SDK_INT >= 24) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }

                activity.startActivity(intent);
            } catch (Exception ex) {
                final Toast toast = Toast.makeText(activity, "Sorry. We can't Display PDF File. Please Install pdf reader.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Matches a video extension either at the very end or followed by '?'. So "a/b.mp4?token=1"
     * counts, while "a/b.MP4" does not, because every check is case-sensitive. Since contains() is
     * used for the '?' forms, the extension may sit anywhere, as in "x.rm?y/z".
     */
    public static boolean isStreamingVideoUrl(String requestedURL) {
        //some formats that can be streams
        return requestedURL.endsWith(".mp4") || requestedURL.contains(".mp4?") ||
                requestedURL.endsWith(".flv") || requestedURL.contains(".flv?") ||
                requestedURL.endsWith(".webm") || requestedURL.contains(".webm?") ||
                requestedURL.endsWith(".mkv") || requestedURL.contains(".mkv?") ||
                requestedURL.endsWith(".avi") || requestedURL.contains(".avi?") ||
                requestedURL.endsWith(".wmv") || requestedURL.contains(".wmv?") ||
                requestedURL.endsWith(".rmvb") || requestedURL.contains(".rmvb?") ||
                requestedURL.endsWith(".mov") || requestedURL.contains(".mov?") ||
                requestedURL.endsWith(".3gp") || requestedURL.contains(".3gp?") ||
                requestedURL.endsWith(".rm") || requestedURL.contains(".rm?") ||
                requestedURL.endsWith(".mpeg") || requestedURL.contains(".mpeg?");
    }


    /**
     * Case-sensitive endsWith checks, so "photo.JPG" or "photo.jpg?size=2" does not match.
     */
    public static boolean isImageFile(String requestedURL) {
        return (requestedURL.endsWith(".png") || requestedURL.endsWith(".jpg") ||
                requestedURL.endsWith(".gif") || requestedURL.endsWith(".tif") ||
                requestedURL.endsWith(".bmp") || requestedURL.endsWith(".jpeg") ||
                requestedURL.endsWith(".webp"));
    }

    /**
     * Same rule as isImageFile: only an exact lower-case ending at the end of the string counts,
     * with no query part.
     */
    public static boolean isAudioFile(String requestedURL) {
        return (requestedURL.endsWith(".wma") || requestedURL.endsWith(".mp3") ||
                requestedURL.endsWith(".ogg") || requestedURL.endsWith(".wma") ||
                requestedURL.endsWith(".wav") || requestedURL.endsWith(".aac") ||
                requestedURL.endsWith(".m4a") || requestedURL.endsWith(".flac"));
    }

    /**
     * This list differs from isStreamingVideoUrl's: it adds .qt and .swf and has no '?' form. So
     * "v.mp4?x=1" counts as a streaming URL but not as a video file, and openMedia ignores it.
     */
    public static boolean isVideoFile(String requestedURL) {
        return (requestedURL.endsWith(".mp4") || requestedURL.endsWith(".avi") ||
                requestedURL.endsWith(".mov") || requestedURL.endsWith(".flv") ||
                requestedURL.endsWith(".qt") || requestedURL.endsWith(".swf") ||
                requestedURL.endsWith(".wmv") || requestedURL.endsWith(".3gp") ||
                requestedURL.endsWith(".webm") || requestedURL.endsWith(".mkv") ||
                requestedURL.endsWith(".rmvb") || requestedURL.endsWith(".rm") ||
                requestedURL.endsWith(".mpeg"));
    }

    public static boolean isPdfFile(String requestedURL) {
        return requestedURL.endsWith(".pdf");
    }

    /**
     * Builds an ACTION_SEND intent whose data is then replaced by a FileProvider URI from API 24,
     * or a file: URI below. It puts the same URI in EXTRA_STREAM, sets a MIME type for the
     * category, and wraps the intent in a chooser titled for that type. The checks run PDF, video,
     * image, audio; a path in none of them returns without starting anything.
     */
    public static void shareMedia(String item, Activity mContext) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse(item));
        String strShareMessage;
        File file = new File(Uri.parse(item).getPath());
        Uri uri;
        // The authority must match a provider declared for this app, the same one openMedia uses,
        // or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= 24)
            uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
        else uri = Uri.fromFile(file);
        if (isPdfFile(item)) {
            intent.setDataAndType(uri, "application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant on the intent lets the chosen app read the content URI carried in the
            // data and in EXTRA_STREAM.
            if (Build.VERSION.SDK_INT >= 24)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            strShareMessage = "Share PDF using";

        } else if (isVideoFile(item)) {
            intent.setDataAndType(uri, "video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (Build.VERSION.SDK_INT >= 24)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            strShareMessage = "Share video using";

        } else if (isImageFile(item)) {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (Build.VERSION.SDK_INT >= 24)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            strShareMessage = "Share Image using";
        } else if (isAudioFile(item)) {
            intent.setDataAndType(uri, "audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (Build.VERSION.SDK_INT >= 24)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            strShareMessage = "Share Audio using";

        } else return;
        Intent shareIntent = Intent.createChooser(intent, strShareMessage);
        mContext.startActivity(shareIntent);
    }

    /**
     * Posts a notification on the "downloader" channel. Tapping it opens activityClass, with the
     * parent activities declared for it beneath it on the back stack. The request code and the
     * notification id are both fixed at 8, so each call replaces the last notification, and
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent instead of adding a new one.
     */
    public static void showNotification(String title, String text, int smallIcon, Activity activity, Class<?> activityClass) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, "downloader");
        mBuilder.setSmallIcon(smallIcon);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(activity, activityClass);
        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of the app to Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(activityClass);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // From API 31 a PendingIntent must state its mutability; FLAG_IMMUTABLE keeps the stack
        // intents from being changed by the sender's holder.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(8, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify, or from API 26 the notification is not shown. It
        // is created on each call with the title as its name; repeating this with an existing id
        // updates that name.
        if (Build.VERSION.SDK_INT >= 26)
            notificationManager.createNotificationChannel(new NotificationChannel("downloader", title, NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.notify(8, mBuilder.build());
    }

    /**
     * Treats getPackageInfo's NameNotFoundException as "not installed"; any other exception
     * reaches the caller.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * Compiles the pattern on each call and returns capture group 1 of the first match, or "" when
     * nothing matches. The pattern needs at least one group, or group(1) throws
     * IndexOutOfBoundsException. A group that took no part in the match gives null. For example,
     * "id=42;" with "id=(\\d+)" gives "42".
     */
    public static String findFirstMatch(String s, String pattern) {

        Pattern p1 = Pattern.compile(pattern);
        Matcher m = p1.matcher(s);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Applies the same group-1 rule to every non-overlapping match, in order, keeping duplicates;
     * no match gives an empty list. For example, "a1b2a1" with "(\\d)" gives ["1", "2", "1"].
     */
    public static ArrayList<String> findAllMatches(String s, String regex) {
        ArrayList<String> results = new ArrayList<>();

        Pattern qexp = Pattern.compile(regex);
        Matcher m = qexp.matcher(s);

        while (m.find()) {
            results.add(m.group(1));
        }
        return results;
    }

    /**
     * Unlike scanMediaFile, this has no try, so an exception from sendBroadcast reaches the
     * caller.
     */
    public static void broadcastMediaScan(File file, Activity context) {
        Uri uri;
        // The media scanner reads only file: URIs, so the file goes as one on every API level.
        uri = Uri.fromFile(file);

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        if (Build.VERSION.SDK_INT >= 24)
            mediaScanIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Copies source into destinationFolder under the same name; a file already there is truncated
     * by FileOutputStream and overwritten. isMove is unboxed, so null throws NullPointerException.
     */
    public static void copyFile(File source, File destinationFolder, Boolean isMove) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            File des = new File(destinationFolder, source.getName());
            outputChannel = new FileOutputStream(des).getChannel();
            FileInputStream fis = new FileInputStream(source);
            inputChannel = fis.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            // The input is closed before the delete, so the source has no open channel when it is
            // removed. The second close in finally has no effect on a channel that is already
            // closed.
            inputChannel.close();
            // The source is deleted only after the transfer has returned. A failure reaches the
            // caller and leaves the source in place.
            if (isMove)
                source.delete();
        } finally {
            // Close errors are ignored, so they can't replace an exception thrown by the copy
            // itself.
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public static Long enqueueDownload(Activity activity, String url, String filePath, Boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(Uri.parse(filePath).getPath())));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.allowScanningByMediaScanner();
        // showNotification is unboxed, so null throws NullPointerException. With false, only the
        // Downloads-app visibility is set, and the notification setting stays at DownloadManager's
        // default.
        if (showNotification) {
            //Set if this download is visible to System Downloads UI.
            request.setVisibleInDownloadsUi(true);
            //Set if this download is visible to notification with progress and on completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            //Set if downloads from this request appear in the Downloads App.
            request.setVisibleInDownloadsUi(false);
        }

        request.setTitle(UrlUtils.getFileName(filePath));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        return manager.enqueue(request);
    }

    /**
     * Returns the local time as yyyyMMdd_HHmmss, followed directly by a random number from 0 to
     * 199999 with no separator and no extension. The random part has one to six digits, so names
     * have no fixed length, and two calls in the same second differ only by that number.
     */
    public static String createTimestampFileName() {
        Random r = new Random();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        Date date = new Date();
        return s.format(date) + r.nextInt(200000);
    }

    /**
     * current is a percentage of total. The int is promoted to long for current * total / 100,
     * which truncates. For example, 45 of 2,000,000 gives 900,000 and "0.9/2.0MB", 50 of 5000
     * gives "2.5/5.0Kb", and 33 of 500 gives 165 and "165/500". Unlike formatFileSize, totals
     * below 1000 are shown as raw numbers.
     */
    public static String formatProgress(int current, long total) {
        long currentLoaded = current * total / 100;
        if (total >= 1000000) {
            return String.format(Locale.ENGLISH, "%.1f", (float) currentLoaded / 1000000) + "/" + String.format(Locale.ENGLISH, "%.1f", (float) total / 1000000) + "MB";
        } else if (total >= 1000) {
            return String.format(Locale.ENGLISH, "%.1f", (float) currentLoaded / 1000) + "/" + String.format(Locale.ENGLISH, "%.1f", (float) total / 1000) + "Kb";
        } else {
            return currentLoaded + "/" + total;
        }
    }
}
