/*
 * Builds the lists of status media the app shows and handles what is done with a chosen file. Each
 * of the three public Rx methods wraps a private scanner, so the directory listing and metadata
 * reads run on the io scheduler and the results arrive on the main thread. Each scanner turns
 * matching files into FileModel entries and sorts them oldest first by last-modified time.
 * isFileSaved links the lists: the status scan drops any file whose name already exists in the
 * saved folder. Helpers format sizes and relative times, copy a file and ask the media scanner to
 * index it, delete files, and share a file through an Intent after logging an analytics event.
 */
package com.dorraro.saver.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorraro.saver.R;
import com.dorraro.saver.models.FileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds only static members; the path constants are appended to the external storage root when a
 * folder is read.
 */
public class AppConstant {
    private static final String TAG = "AppConst";
    /**
     * getSavedAudio reads SAVED_PATH_MP3 and getSavedStatus reads SAVED_PATH, while isFileSaved
     * spells the same saved folder out as a literal, so renaming the folder means changing both
     * places.
     */
    public static final String SAVED_PATH_MP3 = "/Saved Status MP3/";
    public static final String SAVED_PATH = "/Saved Status/";
    public static final String SAVED_DIRECTORY_PATH = "/Saved Status";
    public static final String SAVED_DIRECTORY_PATH_MP3 = "/Saved Status MP3";

    public static final String WHAT_STATUS_PATH = "/WhatsApp/Media/.Statuses";
    /**
     * Millisecond spans: 14,400,000 for four hours and 86,400,000 for a day. The products fit in
     * int before they are widened to long. ONE_DAY is the age limit in getStatus.
     */
    public static final long FOUR_HOURS_DAY = 1000 * 60 * 60 * 4;
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;

    public static String position = "position";

    /**
     * fromCallable is lazy, so nothing is scanned until subscription, and every subscription scans
     * the folder again. An exception that escapes the scan reaches the subscriber's onError.
     */
    public static Observable<ArrayList<FileModel>> getRxStatus(Context context, boolean isVideo) {
        return Observable.fromCallable(() -> getStatus(context, isVideo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ArrayList<FileModel>> getRxSavedStatus(Context context) {
        return Observable.fromCallable(() -> getSavedStatus(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ArrayList<FileModel>> getRxSavedAudio(Context context) {
        return Observable.fromCallable(() -> getSavedAudio(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The listing filter keeps names ending in .mp4 when isVideo is true and .jpg otherwise,
     * compared case-insensitively. A missing folder or a null listing gives an empty list instead
     * of an error.
     */
    private static ArrayList<FileModel> getStatus(Context context, boolean isVideo) throws IOException {
        ArrayList<FileModel> statuses = new ArrayList<>();
        File targetDirectory = new File(Environment.getExternalStorageDirectory().toString() + WHAT_STATUS_PATH);
        if (!targetDirectory.exists())
            return statuses;
        File[] allFiles = targetDirectory.listFiles((dir, name) -> isVideo ? name.toLowerCase().endsWith(".mp4") : name.toLowerCase().endsWith(".jpg"));
        if (allFiles == null) {
            return statuses;
        }
        // One retriever serves every video in the loop and is released once after it, so a return
        // added inside the loop would skip the release.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        for (File file : allFiles) {
            boolean isVideoFile = file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".3gp");
            boolean isPhotoFile = file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg") ||
                    file.getName().toLowerCase().endsWith(".png");
            // Files already copied to the saved folder, matched by name alone, are left out of
            // this list.
            if (!isFileSaved(file.getName())) {
                if (isVideo && isVideoFile) {
                    Date lastModDate = new Date(file.lastModified());
                    Log.d("Files", "FileName:" + file.getName() + " == " + lastModDate.toString());
                    // Only files modified within the last 86,400,000 ms are kept, so one modified
                    // 25 hours ago is skipped before any metadata is read.
                    if((System.currentTimeMillis() - lastModDate.getTime())<= ONE_DAY){
                        try {
                            mmr.setDataSource(context, Uri.fromFile(file));
                            // If the duration key is missing, extractMetadata returns null,
                            // Long.parseLong throws, and the catch drops only this file.
                            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // Date.toString() produces the fixed pattern that timeAgo parses back,
                            // so this round trip yields the relative label.
                            String timeAgo = timeAgo(context, lastModDate.toString());

                            //check duration
                            long timeInMillisec = Long.parseLong(durationStr);

                            // Worked example: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds,
                            // shown as 02:05. Minutes are not wrapped at 60, so 3,900,000 ms shows
                            // as 65:00.
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillisec);

                            long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) % 60;

                            // The flag argument is true for videos here and false for photos
                            // below. The last argument is the modification time that the final
                            // sort uses.
                            FileModel fileModel = new FileModel(file.getAbsolutePath(), file.getName(), timeAgo,
                                    getFileSize(file.length()), true, lastModDate.getTime());
                            fileModel.setDuration(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
                            statuses.add(fileModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (!isVideo && isPhotoFile) {
                    try {
                        Date lastModDate = new Date(file.lastModified());
                        Log.d("Files", "FileName:" + file.getName() + " == " + lastModDate.toString());
                        // This is the same one-day cutoff as for videos; photos need no retriever
                        // call, so only their age and name are checked.
                        if(!file.getName().equalsIgnoreCase(".nomedia") && (System.currentTimeMillis() - lastModDate.getTime())<= ONE_DAY){
                            String timeAgo = timeAgo(context, lastModDate.toString());
                            statuses.add(new FileModel(file.getAbsolutePath(), file.getName(), timeAgo, getFileSize(file.length()),
                                    false, lastModDate.getTime()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        mmr.release();
        Log.d(TAG, "getStatus() called with: " + isVideo + " = [" + statuses.size() + "]");
        // The order is ascending by last-modified millis, so the oldest file comes first. Entries
        // with equal times keep their listing order because Collections.sort is stable.
        Collections.sort(statuses, new Comparator<FileModel>() {
            @Override
            public int compare(FileModel model, FileModel model2) {
                if (model.getMillis() < model2.getMillis()) {
                    return -1;
                } else if (model.getMillis() == model2.getMillis()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return statuses;
    }

    /**
     * Lists saved .mp4 and .jpg files with no age limit, so the timeAgo labels here can run to
     * days. Video entries get the same mm:ss duration as in getStatus.
     */
    private static ArrayList<FileModel> getSavedStatus(Context context) throws IOException {
        ArrayList<FileModel> savedStatuses = new ArrayList<>();
        File targetDirectory = new File(Environment.getExternalStorageDirectory().toString() + SAVED_PATH);
        if (!targetDirectory.exists()) {
            return savedStatuses;
        }
        File[] allFiles = targetDirectory.listFiles((dir, name) -> (name.toLowerCase().endsWith(".mp4")) || name.toLowerCase().endsWith(".jpg"));
        if (allFiles == null) {
            return savedStatuses;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        for (int i = 0; i < allFiles.length; i++) {
            if (isFileSaved(allFiles[i].getName())) {
                boolean isVideoFile = allFiles[i].getName().toLowerCase().endsWith(".mp4") || allFiles[i].getName().toLowerCase().endsWith(".3gp");
                boolean isPhotoFile = allFiles[i].getName().toLowerCase().endsWith(".jpg") || allFiles[i].getName().toLowerCase().endsWith(".jpeg") ||
                        allFiles[i].getName().toLowerCase().endsWith(".png");
                if (isVideoFile) {
                    try {
                        mmr.setDataSource(context, Uri.fromFile(allFiles[i]));
                        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Date lastModDate = new Date(allFiles[i].lastModified());
                        String timeAgo = timeAgo(context, lastModDate.toString());

                        //check duration
                        long timeInMillisec = Long.parseLong(durationStr);

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillisec);

                        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) % 60;

                        FileModel fileModel = new FileModel(allFiles[i].getAbsolutePath(), allFiles[i].getName(), timeAgo,
                                getFileSize(allFiles[i].length()), true, lastModDate.getTime());
                        fileModel.setDuration(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
                        savedStatuses.add(fileModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isPhotoFile) {
                    try {
                        Date lastModDate = new Date(allFiles[i].lastModified());
                        String timeAgo = timeAgo(context, lastModDate.toString());
                        savedStatuses.add(new FileModel(allFiles[i].getAbsolutePath(), allFiles[i].getName(), timeAgo, getFileSize(allFiles[i].length()),
                                false, lastModDate.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mmr.release();
        Collections.sort(savedStatuses, new Comparator<FileModel>() {
            @Override
            public int compare(FileModel model, FileModel model2) {
                if (model.getMillis() < model2.getMillis()) {
                    return -1;
                } else if (model.getMillis() == model2.getMillis()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        Log.d(TAG, "getSavedStatus() called with: context = [" + savedStatuses.size() + "]");
        return savedStatuses;
    }

    /**
     * Lists .mp3 files from the audio folder. The name match is case-sensitive, so a file ending
     * in .MP3 is not listed. Each listed item gets the true flag and the mm:ss duration, as videos
     * do.
     */
    private static ArrayList<FileModel> getSavedAudio(Context context) throws IOException {
        ArrayList<FileModel> statuses = new ArrayList<>();
        File targetDirectory = new File(Environment.getExternalStorageDirectory().toString() + SAVED_PATH_MP3);
        if (!targetDirectory.exists()) {
            return statuses;
        }
        File[] allFiles = targetDirectory.listFiles((dir, name) -> name.endsWith(".mp3"));
        if (allFiles == null) {
            return statuses;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        for (int i = 0; i < allFiles.length; i++) {
            Log.d("Files", "FileName:" + allFiles[i].getName());
            if (allFiles[i].getName().endsWith(".mp3")) {
                try {
                    mmr.setDataSource(context, Uri.fromFile(allFiles[i]));
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Date lastModDate = new Date(allFiles[i].lastModified());
                    String timeAgo = timeAgo(context, lastModDate.toString());

                    //check duration
                    long timeInMillisec = Long.parseLong(durationStr);

                    long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillisec);

                    long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) % 60;

                    FileModel fileModel = new FileModel(allFiles[i].getAbsolutePath(), allFiles[i].getName(), timeAgo,
                            getFileSize(allFiles[i].length()), true, lastModDate.getTime());
                    fileModel.setDuration(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
                    statuses.add(fileModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mmr.release();
        Collections.sort(statuses, new Comparator<FileModel>() {
            @Override
            public int compare(FileModel model, FileModel model2) {
                if (model.getMillis() < model2.getMillis()) {
                    return -1;
                } else if (model.getMillis() == model2.getMillis()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        Log.d(TAG, "getSavedAudio() called with: context = [" + statuses.size() + "]");
        return statuses;
    }

    /**
     * The check is by name only, so a different file with the same name counts as saved.
     */
    public static boolean isFileSaved(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Saved Status/" + fileName);
        return file.exists();
    }

    /**
     * Uses the change of base, ln N / ln 2. Zero gives negative infinity and negative input gives
     * NaN.
     */
    public static double log2(long N) {
        // calculate log2 N indirectly
        // using log() method
        return Math.log(N) / Math.log(2);
    }

    /**
     * floor(log2 length) / 10 picks the unit, and the length is divided by 1024 to that power.
     * Example: 1536 gives log2 ≈ 10.58, power 10, index 1, and 1.5, so "1.5 KB". 5,000,000 gives
     * log2 ≈ 22.25, index 2, and 4.77 MB. "#.##" drops trailing zeros, so 2048 shows as "2 KB".
     */
    public static String getFileSize(long length) {
        try {
            String[] units = new String[]{" B", " KB", " MB", " GB", " TB", " PB", " EB", " ZB", " YB"};
            long power = (long) log2(length);
            int unitIndex = (int) (power / 10);
            double fileSize = length / Math.pow(2, unitIndex * 10);
            return new DecimalFormat("#.##").format(fileSize) + units[unitIndex];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Tries three deletions in order: the path as given, then the canonical path, then an
     * app-private file with the same name. Each later attempt runs only if the file still exists.
     * It returns true once the file is gone.
     */
    public static boolean deleteFile(Context context, File file) throws IOException {
        file.delete();
        if (file.exists()) {
            file.getCanonicalFile().delete();
            if (file.exists()) {
                return context.deleteFile(file.getName());
            }
        }
        return !file.exists();
    }

    /**
     * Creates any missing parent folders and the target, then copies src.size() bytes through
     * channels. FileOutputStream truncates an existing target first, so the copy overwrites it
     * rather than appending.
     */
    public static boolean copyFile(Context context, File source, File target) throws IOException {
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }

        if (!target.exists()) {
            target.createNewFile();
        }

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(target).getChannel();
            dst.transferFrom(src, 0, src.size());
        } finally {
            // Both channels close in finally. A failed copy throws before the media scan, so no
            // scan is requested for a partial file.
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
        //After copy file , search media to gallery
        MediaScannerConnection.scanFile(
                context,
                new String[]{target.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        // scanFile runs asynchronously, so true is returned without waiting for the callback; it
        // only means no exception was thrown.
        return true;
    }

    /**
     * Parses the Date.toString form, measures the time elapsed until now, and picks the first
     * bucket that fits: under 60 s is just now, then minutes under 60, hours under 24, and
     * otherwise days. Example: 5,400,000 ms gives 5400 s and 90 min, so the result is 1 hour with
     * the singular string. Counts truncate, so 119 minutes also shows as 1 hour. A future date
     * gives negative spans and lands in just now. A parse failure returns the empty string.
     */
    public static String timeAgo(Context context, String date) {
        String toTime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            Date d1 = format.parse(date);
            Date now = new Date();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - d1.getTime());

            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - d1.getTime());

            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - d1.getTime());

            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - d1.getTime());
            if (seconds < 60) {
                toTime = context.getString(R.string.just_now);
            } else if (minutes < 60) {
                toTime = minutes + " " + (minutes > 1 ? context.getString(R.string.minutes_ago) : context.getString(R.string.minute_ago));
            } else if (hours < 24) {
                toTime = hours + " " + (hours > 1 ? context.getString(R.string.hours_ago) : context.getString(R.string.hour_ago));
            } else {
                toTime = days + " " + (days > 1 ? context.getString(R.string.days_ago) : context.getString(R.string.day_ago));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toTime;
    }

    /**
     * Decides from the name's extension alone, using the JDK's MIME table. An unknown extension
     * gives null and therefore false, and the file contents are never read.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * shareFile compares against these with equals. Any other value, SHARE_TO_ALL included, opens
     * the system chooser.
     */
    public static String SHARE_TO_WHATSAPP = "WhatsApp";
    public static String SHARE_TO_INSTAGRAM = "Instagram";
    public static String SHARE_TO_ALL = "All";

    public static void shareFile(Context context, String url, boolean isVideo, String shareTo) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("share_to", shareTo);
        bundle.putString("share_type", isVideo ? "Video" : "Image");
        firebaseAnalytics.logEvent("share_media", bundle);
        final File imageFileToShare = new File(url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile requires this authority to match a provider declared in the manifest,
            // and the file must lie under that provider's configured paths; otherwise it throws
            // IllegalArgumentException.
            Uri uriForShare = FileProvider.getUriForFile(context, "com.codegestures.status.saver.fileprovider",
                    imageFileToShare);
            intent.putExtra(Intent.EXTRA_STREAM, uriForShare);
            if (isVideo) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(imageFileToShare);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (isVideo) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
            }
        }

        // Setting the package sends the file straight to that app. If the app is absent,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        if (shareTo.equals(SHARE_TO_WHATSAPP)) {
            intent.setPackage("com.whatsapp");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Install WhatsApp First", Toast.LENGTH_SHORT).show();
            }
        } else if (shareTo.equals(SHARE_TO_INSTAGRAM)) {
            intent.setPackage("com.instagram.android");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Install Instagram First", Toast.LENGTH_SHORT).show();
            }
        } else {
            // No package is set here, so the chooser lists every app that accepts the type.
            context.startActivity(Intent.createChooser(intent, "Share with.."));
        }
    }

}
