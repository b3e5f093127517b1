/*
 * Tests the activity that turns a video's audio track into an MP3 and can set that MP3 as
 * ringtone. Each test starts fresh with storage granted and a 100-byte clip in the WhatsApp
 * statuses folder. ShadowMediaExtractor is told which tracks that path holds, so conversion reads
 * those samples rather than real media. The activity is opened with the intent from its companion
 * getIntent. Results are read from layout visibility, the message TextView, toasts and started
 * intents. The ringtone test switches the write-settings app op to reach both the permission
 * prompt and the success path.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.app;
import static com.dorraro.saver.TestSupport.click;
import static com.dorraro.saver.TestSupport.status;
import static com.dorraro.saver.TestSupport.storage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Video to MP3 (J9) and the ringtone (J10).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {

    /**
     * Samples of the audio track. A successful conversion writes exactly these bytes to the MP3.
     */
    private static final byte[] SOUND = {1, 2, 3, 4, 5, 6, 7, 8};

    private File video;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.grantStorage();
        video = status("clip.mp4", 100, 0);
    }

    private static VideoToAudioActivity open(String path) {
        return Robolectric.buildActivity(VideoToAudioActivity.class,
                VideoToAudioActivity.Companion.getIntent(app(), path)).setup().get();
    }

    /**
     * Every call registers a video track, and an audio track is added only when withSound is true.
     */
    private static void tracks(File video, boolean withSound) {
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[]{9, 9, 9});
        if (withSound) {
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), SOUND);
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtSavedMessage)).getText().toString();
    }

    @Test
    public void convertsTheSoundToMp3ThenSaysItIsSaved() throws Exception {
        tracks(video, true);
        VideoToAudioActivity activity = open(video.getPath());
        // The video view receives the file path itself as its URI.
        assertEquals(video.getPath(), shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString());

        // The MP3 takes the video's name with .mp3 and lands in Saved Status MP3. Its content is
        // the audio samples unchanged, for example clip.mp4 yields clip.mp3 holding SOUND.
        click(activity.findViewById(R.id.btnToMP3));
        File mp3 = storage("Saved Status MP3/clip.mp3");
        assertArrayEquals(SOUND, Files.readAllBytes(mp3.toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioLayout).getVisibility());
        assertEquals("MP3(Audio) Converted Successfully.", ShadowToast.getTextOfLatestToast());

        // Play starts a chooser whose inner intent reaches the MP3 through the FileProvider. The
        // external root maps to external, and the space in the folder name is encoded as %20.
        click(activity.findViewById(R.id.btnPlayMP3));
        Intent play = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.codegestures.status.saver.fileprovider/external/Saved%20Status%20MP3/clip.mp3",
                play.getDataString());

        // Opening a video whose MP3 already exists goes straight to the audio layout with an
        // already-saved message.
        VideoToAudioActivity again = open(video.getPath());
        assertEquals("MP3(Audio) already saved.", message(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.audioLayout).getVisibility());
    }

    @Test
    public void aVideoWithoutSoundGivesNoMp3() {
        // With only a video track, conversion fails: no file is written, the video layout stays, a
        // failure toast appears and no convert_to_mp3 analytics event is logged.
        tracks(video, false);
        VideoToAudioActivity activity = open(video.getPath());
        click(activity.findViewById(R.id.btnToMP3));
        assertFalse(storage("Saved Status MP3/clip.mp3").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoLayout).getVisibility());
        assertEquals("MP3(Audio) Conversion Failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("convert_to_mp3")));
    }

    /**
     * The user's switch "Allow modifying system settings".
     */
    private static void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app op for this uid and package.
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void ringtoneNeedsTheWriteSettingsPermission() throws Exception {
        // The media scanner's row for the MP3, which the app looks up by its path.
        ContentValues scanned = new ContentValues();
        // Inserting an audio row lets the provider assign its DATA path. The MP3 is then written
        // at that path, so the app's lookup by path finds this row.
        scanned.put(MediaStore.MediaColumns.DISPLAY_NAME, "song.mp3");
        scanned.put(MediaStore.MediaColumns.RELATIVE_PATH, "Saved Status MP3/");
        Uri row = app().getContentResolver().insert(
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), scanned);
        Cursor cursor = app().getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        File mp3 = new File(cursor.getString(0));
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), SOUND);
        VideoToAudioActivity activity = open(mp3.getPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioLayout).getVisibility());

        // With the op errored, tapping ringtone shows a dialog. Its positive button starts
        // ACTION_MANAGE_WRITE_SETTINGS for this package and expects a result.
        writeSettings(AppOpsManager.MODE_ERRORED);
        click(activity.findViewById(R.id.btnSetRingtone));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.codegestures.status.saver", settings.getDataString());

        // With the op allowed, the stored ringtone is the row's URI with audio/media replaced by
        // file.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        click(activity.findViewById(R.id.btnSetRingtone));
        assertEquals("Ringtone Set Successfully.", message(activity));
        assertEquals(row.toString().replace("audio/media", "file"),
                Settings.System.getString(app().getContentResolver(), Settings.System.RINGTONE));

        // Without a MediaStore row the app inserts one itself; when that fails, it says so.
        File unscanned = storage("Saved Status MP3/new.mp3");
        // Write settings are still allowed here, so the failure message comes from the missing
        // row, not from the permission.
        Files.write(unscanned.toPath(), SOUND);
        VideoToAudioActivity other = open(unscanned.getPath());
        click(other.findViewById(R.id.btnSetRingtone));
        assertEquals("Ringtone set failed.", message(other));
    }
}
