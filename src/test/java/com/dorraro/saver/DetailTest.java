/*
 * Drives the full-screen status pages under Robolectric with native graphics, so the JPEGs written
 * here decode into real bitmaps and image matrices hold real values. A detail page is opened
 * either by tapping a row of the image list or from a hand-built "list" extra. The tests then
 * check paging from the tapped item, pinch zoom and its reset on leaving a page, video progress
 * and buttons, and the ad times kept in PrefManager.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.HOUR;
import static com.dorraro.saver.TestSupport.app;
import static com.dorraro.saver.TestSupport.click;
import static com.dorraro.saver.TestSupport.page;
import static com.dorraro.saver.TestSupport.rows;
import static com.dorraro.saver.TestSupport.status;
import static com.dorraro.saver.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dorraro.saver.fragments.ImageFragment;
import com.dorraro.saver.fragments.ImageViewFragment;
import com.dorraro.saver.fragments.VideoViewFragment;
import com.dorraro.saver.models.FileModel;
import com.dorraro.saver.util.PrefManager;
import com.dorraro.saver.views.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The full-screen status pages: StatusDetailActivity (J7) and ImageActivity (J8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.grantStorage();
    }

    @After
    public void tearDown() {
        // Test fill is switched back off after each test, so a fill turned on by one test doesn't
        // reach the next.
        MobileAds.setTestFill(false);
    }

    private static File picture(String name, long age) throws Exception {
        File file = status(name, 0, age);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×20 JPEG gives the image page a real drawable to fit and zoom.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Writing the file set its modification time to now, so the age is applied again
        // afterwards; the lists order by this time.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * Taps the picture of the list's second row, newest first, and opens what that starts.
     */
    private static StatusDetailActivity openSecondRow() throws Exception {
        new PrefManager(app()).setDialogHowToIsShown();
        // Two rows are expected, and newest first puts the older file at adapter position 1.
        RecyclerView list = rows(page(TestSupport.launch().get(), ImageFragment.class), 2);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image));
        // Under Robolectric the tap only records the started intent, so the activity is built from
        // that intent by hand.
        Intent detail = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(StatusDetailActivity.class, detail).setup().get();
    }

    private static void pinch(TouchImageView view) {
        long t = SystemClock.uptimeMillis();
        // Pointer 1 gets its own id so the detector sees two distinct fingers.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        for (int step = 0; step <= 5; step++) {
            // Step 0 puts the first finger down, step 1 adds the second with its index shifted
            // into the action, and later steps move both.
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The fingers sit symmetric about x = 100 and move apart: 20 px each side at step 0,
            // then 40, 60, up to 120 at step 5, so the span grows from 40 to 240 and the gesture
            // reads as zooming in.
            float spread = 20 + 20 * step;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 100 - spread;
            coords[1].x = 100 + spread;
            coords[0].y = coords[1].y = 100;
            // Events are 20 ms apart, and the pointer count is 1 only for the first down.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, step == 0 ? 1 : 2,
                    pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void detailPagesFromTheTappedItemAndImagePagesZoomAndReset() throws Exception {
        File older = picture("older.jpg", HOUR);
        picture("newer.jpg", 0);
        StatusDetailActivity detail = openSecondRow();

        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager opens on the tapped row, position 1.
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem hands back the fragment the adapter already holds for that page.
        ImageViewFragment shown = (ImageViewFragment) detail.mAdapter.instantiateItem(pager, 1);
        assertEquals(older.getPath(), detail.fileModelList.get(1).getPath());
        TouchImageView image = shown.getView().findViewById(R.id.mTouchImageView);
        // The fitted scale is read before any gesture, as the baseline.
        float fitted = scale(image);

        pinch(image);
        // The first scale gesture takes over the FIT_CENTER matrix and switches to MATRIX.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue(scale(image) > fitted);

        // Leaving the page resets its zoom: FIT_CENTER again, with the fitted scale within 0.001.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        assertEquals(fitted, scale(image), 0.001f);

        click(detail.findViewById(R.id.mBack));
        assertTrue(detail.isFinishing());
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // values[0] is the matrix's horizontal scale, which without rotation is the whole zoom.
        return values[0];
    }

    @Test
    public void videoPagePlaysWithProgressAndOffersItsButtons() throws Exception {
        File clip = status("clip.mp4", 10, 0);
        ArrayList<FileModel> list = new ArrayList<>();
        // isVideo true makes the page a video page.
        list.add(new FileModel(clip.getPath(), "clip.mp4", "", "10 B", true, 0));
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class,
                new Intent(app(), StatusDetailActivity.class).putExtra("list", list)).setup().get();
        // Lets delayed main-thread work run for 300 ms so the player is set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        VideoViewFragment page = (VideoViewFragment) detail.mAdapter.instantiateItem(detail.mPager, 0);
        VideoView video = page.getView().findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals(clip.getPath(), player.getVideoURIString());
        // With a 1000 ms duration, preparing starts playback.
        player.setDuration(1000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        video.seekTo(500);
        ProgressBar progress = page.getView().findViewById(R.id.progressBar);
        // 500 of 1000 ms is 50 percent; the bar updates on its own schedule, so the test waits for
        // it.
        waitUntil(() -> progress.getProgress() == 50);
        player.getOnCompletionListener().onCompletion(null);
        // Completion fills the bar to 100.
        assertEquals(100, progress.getProgress());

        click(page.getView().findViewById(R.id.mRingtone));
        // The ringtone button passes the raw file path, not a content URI.
        assertEquals(clip.getPath(), shadowOf(app()).getNextStartedActivity().getStringExtra("filePath"));
        click(page.getView().findViewById(R.id.mShare));
        // Sharing goes through a chooser whose inner intent carries the video type.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
    }

    @Test
    public void interstitialShowsOnBackAtMostOnceAnHour() throws Exception {
        picture("a.jpg", 0);
        picture("b.jpg", HOUR);
        MobileAds.setTestFill(true);
        // Test fill is on, so the interstitial has an ad ready.
        StatusDetailActivity first = openSecondRow();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        long shown = new PrefManager(app()).getStatusInterLoadTime();
        // The first back press records the show time as now.
        assertTrue(System.currentTimeMillis() - shown < 5000);

        // A second page opened from the same intent seconds later finishes on back without showing
        // again, so the stored time stays the same.
        StatusDetailActivity second = Robolectric.buildActivity(StatusDetailActivity.class,
                first.getIntent()).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(shown, new PrefManager(app()).getStatusInterLoadTime());
    }

    @Test
    public void bannerTapClosesItForADay() throws Exception {
        picture("a.jpg", 0);
        picture("b.jpg", HOUR);
        StatusDetailActivity detail = openSecondRow();
        AdView banner = detail.findViewById(R.id.adView);
        AdListener listener = banner.getAdListener();
        // A tap opens the ad and counts as a click.
        listener.onAdOpened();
        listener.onAdClicked();
        // The click hides the banner and stores now as its close time.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(System.currentTimeMillis() - new PrefManager(app()).getStatusDetailBannerLoadTime() < 5000);
    }

    @Test
    public void imageActivityPagesTheListFromThePosition() throws Exception {
        ArrayList<FileModel> list = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            list.add(new FileModel(picture(name, 0).getPath(), name, "", "", false, 0));
        }
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class,
                new Intent(app(), ImageActivity.class).putExtra("list", list).putExtra("position", 1)).setup().get();
        ViewPager pager = images.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The pager's first child is a TouchImageView page whose picture has loaded.
        TouchImageView page = (TouchImageView) pager.getChildAt(0);
        assertNotNull(page.getDrawable());
        pinch(page);
        assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
    }
}
