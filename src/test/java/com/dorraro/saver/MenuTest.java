/*
 * Clicks each options-menu item of MainActivity by id and checks the dialog, toast or intent that
 * results, plus the language dialog's save and apply behaviour. setUp clears static state, grants
 * storage, marks the how-to guide as shown and launches, so no dialog is up before a test acts.
 * Started intents come from the application's shadow, which hands them out in order and removes
 * each one. Each started() call therefore returns the next intent. The language test keeps the
 * controller so it can reach the activity instance created after recreation.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.app;
import static com.dorraro.saver.TestSupport.click;
import static com.dorraro.saver.TestSupport.file;
import static com.dorraro.saver.TestSupport.filter;
import static com.dorraro.saver.TestSupport.install;
import static com.dorraro.saver.TestSupport.page;
import static com.dorraro.saver.TestSupport.rows;
import static com.dorraro.saver.TestSupport.storage;
import static com.dorraro.saver.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.dorraro.saver.fragments.SavedFragment;
import com.dorraro.saver.util.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The options menu (J12) and the language choice (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Kept because a language change recreates the activity, and only the controller gives access
     * to the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        TestSupport.grantStorage();
        // Without this flag the launch would open the how-to dialog, and getLatestDialog would not
        // reflect only what each test opens.
        new PrefManager(app()).setDialogHowToIsShown();
        controller = TestSupport.launch();
        activity = controller.get();
    }

    private Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void howToUseOpensTheGuideWhoseButtonOpensWhatsApp() {
        // With WhatsApp absent, the guide's button dismisses the guide and shows a toast instead
        // of starting anything.
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        Dialog guide = ShadowDialog.getLatestDialog();
        click(guide.findViewById(R.id.txtBtnOpenWhatsApp));
        assertFalse(guide.isShowing());
        assertEquals("Please install WhatsApp!", ShadowToast.getTextOfLatestToast());

        // Once a launcher activity exists for com.whatsapp, the same button starts an intent
        // addressed to that package.
        TestSupport.installWhatsApp();
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtBtnOpenWhatsApp));
        assertEquals("com.whatsapp", started().getComponent().getPackageName());
    }

    @Test
    public void storePagesFallBackToTheWeb() {
        // Robolectric does not check for handlers until checkActivities is turned on, so the
        // market: intent is recorded as started.
        shadowOf(activity).clickMenuItem(R.id.menu_check_update);
        assertEquals("market://details?id=com.codegestures.status.saver", started().getDataString());

        IntentFilter web = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        install("com.android.browser", web);
        // With handlers now checked, no activity accepts market:, so the app falls back to the
        // Play Store web address. The https browser filter installed above accepts that address.
        shadowOf(app()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_check_update);
        assertEquals("https://play.google.com/store/apps/details?id=com.codegestures.status.saver",
                started().getDataString());
        // The developer page takes the same fallback to its web address.
        shadowOf(activity).clickMenuItem(R.id.menu_more_app);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", started().getDataString());
    }

    @Test
    public void shareAppAndRate() {
        // Share wraps a text/plain intent that mentions the app name inside a chooser. The inner
        // intent is read from EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Status Saver"));

        // Rate opens the rating dialog directly, even on this first session.
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void deleteSavedEmptiesTheFolderAndReloadsThePage() throws Exception {
        // Two 10-byte files modified just now give the Saved page exactly two rows before the
        // delete.
        file("Saved Status/a.jpg", 10, 0);
        file("Saved Status/b.jpg", 10, 0);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Index 2 is the Saved tab. Selecting it makes sure the pager has created SavedFragment so
        // page() can find it.
        pager.setCurrentItem(2);
        SavedFragment saved = page(activity, SavedFragment.class);
        rows(saved, 2);

        shadowOf(activity).clickMenuItem(R.id.menu_delete_saved);
        // The negative button cancels, and both files remain.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, storage("Saved Status").list().length);

        shadowOf(activity).clickMenuItem(R.id.menu_delete_saved);
        // The positive button removes every file in the folder. The page reloads on a background
        // thread, so the test waits for its empty layout rather than checking at once.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, storage("Saved Status").list().length);
        View empty = saved.getView().findViewById(R.id.mEmptyLayout);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteSavedWithoutTheFolderDoesNothing() {
        // With no Saved Status folder, confirming neither throws nor creates the folder.
        shadowOf(activity).clickMenuItem(R.id.menu_delete_saved);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(storage("Saved Status").exists());
    }

    @Test
    public void languageChoiceIsSavedAppliedAndKept() {
        // With no saved choice, English is preselected, and cancelling stores no language.
        shadowOf(activity).clickMenuItem(R.id.menu_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_english)).isChecked());
        click(dialog.findViewById(R.id.txtBtnCancelDialog));
        assertEquals("", new PrefManager(app()).getLocaleLang());

        shadowOf(activity).clickMenuItem(R.id.menu_language);
        dialog = ShadowDialog.getLatestDialog();
        // The confirm button reuses the txtBtnOpenWhatsApp id. Choosing French and confirming
        // stores fr and recreates the activity, so the controller now holds a new instance whose
        // configuration is French.
        click(dialog.findViewById(R.id.radio_french));
        click(dialog.findViewById(R.id.txtBtnOpenWhatsApp));
        assertEquals("fr", new PrefManager(app()).getLocaleLang());
        MainActivity recreated = controller.get();
        assertTrue(recreated != activity);
        assertEquals("fr", recreated.getResources().getConfiguration().locale.getLanguage());

        // setLocaleLang changes the application's resources at once but does not change the saved
        // choice, so a fresh launch applies fr again.
        recreated.setLocaleLang("en");
        assertEquals("en", app().getResources().getConfiguration().locale.getLanguage());
        MainActivity later = TestSupport.launch().get();
        assertEquals("fr", later.getResources().getConfiguration().locale.getLanguage());
    }
}
