/*
 * Checks the four list pages of the main screen under Robolectric with files placed by
 * TestSupport. The tests cover which files each tab shows and how its rows read, swipe reload, the
 * empty state, and what the row buttons start. Started activities are read from the shadow
 * application, and chooser intents are unwrapped to the send or view intent inside.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.HOUR;
import static com.dorraro.saver.TestSupport.app;
import static com.dorraro.saver.TestSupport.click;
import static com.dorraro.saver.TestSupport.file;
import static com.dorraro.saver.TestSupport.page;
import static com.dorraro.saver.TestSupport.rows;
import static com.dorraro.saver.TestSupport.status;
import static com.dorraro.saver.TestSupport.storage;
import static com.dorraro.saver.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorraro.saver.fragments.AudioFragment;
import com.dorraro.saver.fragments.ImageFragment;
import com.dorraro.saver.fragments.SavedFragment;
import com.dorraro.saver.fragments.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The four list pages of the main screen (J2, J3, J5, J11), saving a status (J4) and sharing from
 * a row (J6).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.grantStorage();
        // The how-to dialog is marked as shown before each launch.
        new com.dorraro.saver.util.PrefManager(app()).setDialogHowToIsShown();
    }

    /**
     * Registers a duration, as milliseconds in text, for the file's Uri with Robolectric's
     * metadata shadow, so a MediaMetadataRetriever reading that file gets it; files with no entry
     * have no duration.
     */
    static void duration(File media, String millis) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), Uri.fromFile(media)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Each call takes the next recorded start, so calls consume the intents in order.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT holds the intent that the chooser wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageTabListsFreshUnsavedJpgsNewestFirst() throws Exception {
        // status takes a name, a size in bytes and an age in milliseconds, as the size and time
        // texts below bear out.
        status("older.jpg", 100, 2 * HOUR);
        status("newer.jpg", 1536, 0);
        status("stale.jpg", 10, 25 * HOUR);
        status("clip.mp4", 10, 0);
        status("notes.txt", 10, 0);
        status("kept.jpg", 10, 0);
        file("Saved Status/kept.jpg", 10, 0);

        // Two rows are expected, newer and older: stale.jpg is 25 hours old, the mp4 and txt files
        // aren't images, and kept.jpg already has a copy in Saved Status.
        RecyclerView list = rows(page(TestSupport.launch().get(), ImageFragment.class), 2);

        View newest = row(list, 0);
        assertEquals("Image", text(newest, R.id.mType));
        // 1536 bytes is 1.5 × 1024.
        assertEquals("1.5 KB", text(newest, R.id.mSize));
        assertEquals("Just now", text(newest, R.id.mTime));
        // Image rows hide the play badge and the ringtone button.
        assertEquals(View.GONE, newest.findViewById(R.id.imgPlay).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.mRingtone).getVisibility());
        assertEquals("100 B", text(row(list, 1), R.id.mSize));
        assertEquals("2 hours ago", text(row(list, 1), R.id.mTime));
    }

    @Test
    public void swipeReloadsTheTab() throws Exception {
        status("first.jpg", 10, 0);
        ImageFragment images = page(TestSupport.launch().get(), ImageFragment.class);
        rows(images, 1);
        status("second.jpg", 10, 0);
        SwipeRefreshLayout swipe = images.getView().findViewById(R.id.mRefreshLayout);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, as a pull-down would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        rows(images, 2);
        // After the reload both files are listed and the spinner has stopped.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void emptyTabOffersWhatsApp() throws Exception {
        ImageFragment images = page(TestSupport.launch().get(), ImageFragment.class);
        View empty = images.getView().findViewById(R.id.mEmptyLayout);
        // With no statuses the empty layout shows and the list hides; the list loads off the main
        // thread, so the test waits.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, images.getView().findViewById(R.id.recyclerView).getVisibility());

        click(empty.findViewById(R.id.txtBtnOpenWhatsApp));
        // Without the app installed the button only shows a toast; once it is installed, the
        // button launches that package.
        assertEquals("Please install WhatsApp!", ShadowToast.getTextOfLatestToast());
        TestSupport.installWhatsApp();
        click(empty.findViewById(R.id.txtBtnOpenWhatsApp));
        assertEquals("com.whatsapp", started().getComponent().getPackageName());
    }

    @Test
    public void videoTabListsMp4WithDuration() throws Exception {
        // 125000 ms is 2 min 5 s, shown as "02:05"; 2048 bytes is 2 KB.
        duration(status("clip.mp4", 2048, 0), "125000");
        status("photo.jpg", 10, 0);
        // partial.mp4 has no duration registered, and the list is awaited with one row, the clip.
        status("partial.mp4", 10, 0);

        View clip = row(rows(page(TestSupport.launch().get(), VideoFragment.class), 1), 0);
        assertEquals("Video", text(clip, R.id.mType));
        assertEquals("2 KB", text(clip, R.id.mSize));
        assertEquals("•   02:05", text(clip, R.id.mDuration));
        assertEquals(View.VISIBLE, clip.findViewById(R.id.imgPlay).getVisibility());

        // On a video row the ringtone button opens VideoToAudioActivity with the status file's
        // path.
        click(clip.findViewById(R.id.mRingtone));
        Intent toAudio = started();
        assertEquals(VideoToAudioActivity.class.getName(), toAudio.getComponent().getClassName());
        assertEquals(storage("WhatsApp/Media/.Statuses/clip.mp4").getPath(), toAudio.getStringExtra("filePath"));
    }

    @Test
    public void downloadSavesTheStatusAndTheRowLeaves() throws Exception {
        File status = status("photo.jpg", 300, 0);
        status("other.jpg", 10, HOUR);
        RecyclerView list = rows(page(TestSupport.launch().get(), ImageFragment.class), 2);

        // On a status row mMove copies the file into Saved Status byte for byte.
        click(row(list, 0).findViewById(R.id.mMove));
        assertArrayEquals(Files.readAllBytes(status.toPath()),
                Files.readAllBytes(storage("Saved Status/photo.jpg").toPath()));
        assertEquals("File saved successfully.", ShadowToast.getTextOfLatestToast());
        // The saved status then drops out of the list, leaving one row.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void rowSharesToWhatsAppAndInstagram() throws Exception {
        status("photo.jpg", 10, 0);
        View photo = row(rows(page(TestSupport.launch().get(), ImageFragment.class), 1), 0);
        // checkActivities makes startActivity fail when nothing handles the intent, which is what
        // brings up the "install first" toasts.
        shadowOf(app()).checkActivities(true);

        click(photo.findViewById(R.id.mWhatsApp));
        assertEquals("Install WhatsApp First", ShadowToast.getTextOfLatestToast());
        click(photo.findViewById(R.id.mFacebook));
        assertEquals("Install Instagram First", ShadowToast.getTextOfLatestToast());

        // A send filter for any type, registered under that package, lets the share resolve.
        IntentFilter anyFile = TestSupport.filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT);
        anyFile.addDataType("*/*");
        TestSupport.install("com.instagram.android", anyFile);
        click(photo.findViewById(R.id.mFacebook));
        Intent share = started();
        assertEquals("com.instagram.android", share.getPackage());
        // The stream is a FileProvider content URI under the "external" root, keeping the path
        // below external storage.
        assertEquals("content://com.codegestures.status.saver.fileprovider/external/WhatsApp/Media/.Statuses/photo.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void savedTabSharesAndDeletes() throws Exception {
        File saved = file("Saved Status/photo.jpg", 10, 0);
        MainActivity activity = TestSupport.launch().get();
        SavedFragment savedPage = page(activity, SavedFragment.class);
        View photo = row(rows(savedPage, 1), 0);
        // Saved rows hide the second share button.
        assertEquals(View.GONE, photo.findViewById(R.id.mFacebook).getVisibility());

        // On the saved tab mMove shares instead of saving: a chooser around a send of any type.
        click(photo.findViewById(R.id.mMove));
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        // The space in the folder name is percent-encoded in the URI.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/external/Saved%20Status/photo.jpg"));

        click(photo.findViewById(R.id.mDelete));
        // Deleting the only saved file leaves the page empty.
        assertFalse(saved.exists());
        View empty = savedPage.getView().findViewById(R.id.mEmptyLayout);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void audioTabPlaysSharesOpensAndDeletes() throws Exception {
        File song = file("Saved Status MP3/song.mp3", 4096, 0);
        duration(song, "5000");
        MainActivity activity = TestSupport.launch().get();
        AudioFragment audio = page(activity, AudioFragment.class);
        View row = row(rows(audio, 1), 0);
        // Audio rows show the file name where status rows show the type.
        assertEquals("song.mp3", text(row, R.id.mType));
        assertEquals("•   00:05", text(row, R.id.mDuration));
        // Both play and share use this content URI.
        String uri = "content://com.codegestures.status.saver.fileprovider/external/Saved%20Status%20MP3/song.mp3";

        click(row.findViewById(R.id.mPlay));
        Intent play = chosen();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getDataString());

        click(row.findViewById(R.id.mMove));
        Intent share = chosen();
        assertEquals("audio/mp3", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        shadowOf(app()).checkActivities(true);
        click(row.findViewById(R.id.mWhatsApp));
        assertEquals("Install WhatsApp First", ShadowToast.getTextOfLatestToast());
        // Switched off again so the following starts are recorded without needing a handler.
        shadowOf(app()).checkActivities(false);

        click(row.findViewById(R.id.mRingtone));
        // The ringtone button gets the plain file path, not the URI.
        assertEquals(song.getPath(), started().getStringExtra("filePath"));

        click(row.findViewById(R.id.mDelete));
        assertFalse(song.exists());
        View empty = audio.getView().findViewById(R.id.mEmptyLayout);
        // Deleting the only MP3 empties the page.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
