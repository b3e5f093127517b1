/*
 * Drives MainActivity under Robolectric, starting each test from cleared static state and
 * launching the activity from the launcher intent after granting or withholding storage permission
 * through the shadow application. The tests check the first screen, the storage permission flow,
 * the rating dialog's session threshold and the banner's one-day pause after a click. Preferences
 * survive across launches within one test, so later launches see the flags and counters that
 * earlier ones stored. That persistence is what lets a test count sessions or check that a dialog
 * is shown only once.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.app;
import static com.dorraro.saver.TestSupport.click;
import static com.dorraro.saver.TestSupport.grantStorage;
import static com.dorraro.saver.TestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // PrefManager's preferences and FileProvider's root cache live in static fields. Without
        // clearing them, session counts and shown-dialog flags from an earlier test would leak
        // into this one.
        TestSupport.fresh();
    }

    @Test
    public void startShowsTitleBannerTabsAndHowToUseOnce() {
        // Granting before launch lets the activity build its pages at once instead of requesting
        // permission.
        grantStorage();
        MainActivity activity = launch().get();

        assertEquals("Status Saver", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getAdListener());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Each title is read from the tab's custom view, a TextView, so this checks both the
        // number of tabs and their order.
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
        }
        assertArrayEquals(new String[]{"Image", "Video", "Saved", "Audio"}, titles);
        // On a first run the latest dialog is the how-to guide, identified by its button that
        // opens WhatsApp.
        Dialog howTo = ShadowDialog.getLatestDialog();
        assertTrue(howTo.isShowing());
        assertNotNull(howTo.findViewById(R.id.txtBtnOpenWhatsApp));

        // After the dismiss, a second launch opens no new dialog, so the latest dialog is still
        // the same instance. This shows that the first launch recorded the guide as shown.
        howTo.dismiss();
        launch();
        assertTrue(ShadowDialog.getLatestDialog() == howTo);
    }

    @Test
    public void storagePermissionIsAskedThenExplainedThenLeadsToSettings() {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] both = {write, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With nothing granted, the first launch asks for both storage permissions under request
        // code 100. It leaves adapter null, so no pages exist yet.
        MainActivity first = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(both, request.requestedPermissions);
        assertNull(first.adapter);

        // When the platform says a rationale should be shown, the launch first shows an
        // explanation dialog. Its positive button requests the same two permissions again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        MainActivity second = launch().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission needed", shadowOf(rationale).getTitle());
        click(rationale.getButton(DialogInterface.BUTTON_POSITIVE));
        assertArrayEquals(both, shadowOf(second).getLastRequestedPermission().requestedPermissions);

        // With no rationale and no grant, the activity requests nothing. It offers a dialog whose
        // positive button opens this app's details page in system settings.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(write, false);
        MainActivity third = launch().get();
        assertNull(shadowOf(third).getLastRequestedPermission());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(third).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The URI carries the application id, which differs from the Java package
        // com.dorraro.saver.
        assertEquals("package:com.codegestures.status.saver", settings.getDataString());

        // Once granted, delivering the result for code 100 with both entries 0
        // (PERMISSION_GRANTED) builds the adapter with its four pages.
        grantStorage();
        third.onRequestPermissionsResult(100, both, new int[]{0, 0});
        assertEquals(4, third.adapter.getCount());
    }

    @Test
    public void ratingDialogShowsFromTheEighthSession() {
        grantStorage();
        // Marking the guide as shown keeps the how-to dialog away, so any dialog that appears must
        // be the rating one.
        new com.dorraro.saver.util.PrefManager(app()).setDialogHowToIsShown();
        // Sessions 1 through 7 show no dialog, and the eighth launch is the first to show the
        // rating dialog. The session count therefore accumulates in preferences across launches.
        for (int session = 1; session < 8; session++) {
            launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerIsLeftOutForADayAfterItWasClicked() {
        grantStorage();
        MainActivity activity = launch().get();
        AdView banner = activity.findViewById(R.id.adView);
        // Firing the listener's click callback hides the banner and clears the activity's
        // bottomAdView reference.
        banner.getAdListener().onAdClicked();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(activity.bottomAdView);

        // A relaunch inside the day keeps the banner gone and attaches no listener to it.
        AdView next = launch().get().findViewById(R.id.adView);
        assertEquals(View.GONE, next.getVisibility());
        assertNull(next.getAdListener());

        // 86,400,001 ms is one millisecond past 24 hours. Backdating the stored time by that much
        // puts it just outside the window, so the next launch shows the banner and wires it up
        // again.
        new com.dorraro.saver.util.PrefManager(app()).setHomeBannerLoadTime(System.currentTimeMillis() - 86_400_001L);
        AdView dayLater = launch().get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, dayLater.getVisibility());
        assertNotNull(dayLater.getAdListener());
    }
}
