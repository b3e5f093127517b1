/*
 * Hosts the main screen: a toolbar, a tabbed pager of fragments and a bottom banner ad, plus menu
 * actions for help, sharing, rating, language and clearing saved files. onCreate wires the views,
 * logs the screen to analytics, decides whether to load the banner, fetches the messaging token
 * and builds the rating prompt. The pager itself is built only from onResume or the permission
 * callback, and only once storage write access is granted. bottomAdView is shared by the lifecycle
 * methods and the ad listener, which nulls it after an open or click so that later pause, resume
 * and destroy calls skip it.
 */
package com.dorraro.saver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorraro.saver.adapters.MyFragmentPagerAdapter;
import com.dorraro.saver.listeners.FragmentVisibleListener;
import com.dorraro.saver.util.AppConstant;
import com.dorraro.saver.util.CommonFunctionsKt;
import com.dorraro.saver.util.PrefManager;

import java.io.File;
import java.util.Locale;

public class MainActivity extends ActivityBase {

  /**
   * Serves both as the log tag and as the screen name reported to analytics in onCreate.
   */
  private static final String TAG = "MainActivity";

  /**
   * Title shared by the prompt built in showRatingDialog and the one opened from the rate menu
   * item.
   */
  private static final String RATING_MESSAGE = "⭐ Like our App? ⭐\n\n"
          + "Share the love by rating us in the PlayStore! \uD83D\uDE18";
  /**
   * Stays null until initData runs with permission granted; its non-null value is what stops
   * initData from building the pager a second time.
   */
  MyFragmentPagerAdapter adapter;

  ViewPager viewPager;
  /**
   * Set to null by the ad listener after an open or click, so each later use checks for null
   * first.
   */
  AdView bottomAdView;
  TabLayout tabLayout;

  /**
   * Persists the banner time, the permission-asked flag, the how-to-use flag and the chosen
   * language; it must exist before loadBottomBannerAd reads from it.
   */
  PrefManager prefManager;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.app_name);
    setSupportActionBar(toolbar);
    prefManager = new PrefManager(this);

    bottomAdView = findViewById(R.id.adView);
    viewPager = findViewById(R.id.viewpager);
    tabLayout = findViewById(R.id.tabLayout);

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    mFirebaseAnalytics.setCurrentScreen(this, TAG, MainActivity.class.getName());
    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    // Must follow the findViewById calls and the PrefManager creation above, since
    // loadBottomBannerAd reads both bottomAdView and prefManager.
    loadBottomBannerAd();
    getFirebaseToken();
    // Built on every creation with session(8), unlike the menu version, which omits that setting.
    showRatingDialog();
  }


  /**
   * Clearing the 4-star threshold opens the store listing and logs the real star count with a
   * fixed positive note. The feedback form instead logs its text with a fixed 1f, so a 2-star
   * rating with typed feedback is recorded as stars "1.0".
   */
  private void showRatingDialog() {

    new RatingDialog.Builder(this)
            .title(RATING_MESSAGE)
            .threshold(4f)
            .session(8)
            .ratingBarColor(R.color.yellow)
            .onThresholdCleared((dialog, rating, done) -> {
              openPlayStore();
              setRatingEvent(rating, "Says something good");
              dialog.dismiss();
            })
            .onRatingBarFormSumbit(feedback ->
                    setRatingEvent(1f, feedback))
            .build()
            .show();
  }

  /**
   * A stored time of 0 means no open or click has been recorded, so the ad loads; otherwise it
   * loads only once ONE_DAY has passed. Example: after a click stored at time T, a call at T plus
   * half of ONE_DAY hides the view, while a call after T plus ONE_DAY loads it again.
   */
  private void loadBottomBannerAd() {

    long adLoadTime = prefManager.getHomeBannerLoadTime();
    // Show the banner at most once a day after it was opened or clicked
    if (adLoadTime == 0 || System.currentTimeMillis() > (adLoadTime + AppConstant.ONE_DAY)) {

      bottomAdView.loadAd(adRequest);
      bottomAdView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          Log.d(TAG, "onAdLoaded() called 2");

        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
          Log.d(TAG, "onAdOpened() called 2");

          // Storing the time starts the hold-off checked at the top of this method on later
          // creations; after the teardown the field is null, so onPause, onResume and onDestroy
          // skip the ad.
          prefManager.setHomeBannerLoadTime(System.currentTimeMillis());
          if (bottomAdView != null) {
            bottomAdView.setEnabled(false);
            bottomAdView.destroy();
            bottomAdView.setVisibility(View.GONE);
            bottomAdView = null;
          }
        }

        @Override
        public void onAdClicked() {
          super.onAdClicked();

          Log.d(TAG, "onAdClicked() called 2");
          // Same hold-off and teardown as onAdOpened; the null check stops the second of the two
          // callbacks from touching a view the first one already destroyed.
          prefManager.setHomeBannerLoadTime(System.currentTimeMillis());
          if (bottomAdView != null) {
            bottomAdView.setEnabled(false);
            bottomAdView.destroy();
            bottomAdView.setVisibility(View.GONE);
            bottomAdView = null;
          }
        }
      });
    } else {
      // During the hold-off the view is only hidden and the field stays non-null, so the lifecycle
      // methods still call resume, pause and destroy on it.
      bottomAdView.setVisibility(View.GONE);

    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (bottomAdView != null) {
      bottomAdView.resume();
    }

    // Runs on every resume, so coming back from the permission dialog or from the app settings
    // screen builds the pager once access is granted; checkPermission may itself show a dialog or
    // start a request.
    if (checkPermission()) {
      initData();
    }
  }

  @Override
  protected void onPause() {
    if (bottomAdView != null) {
      bottomAdView.pause();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Destroy an AdView before activity destruction.
    if (bottomAdView != null) {
      bottomAdView.destroy();
    }
    super.onDestroy();
  }

  private void initData() {

    // onResume and onRequestPermissionsResult can both call this; without the guard each resume
    // would set the adapter again and add another tab listener.
    if (adapter != null) {
      return;
    }

    adapter = new MyFragmentPagerAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(adapter);

    // Keeps up to three pages on each side of the current one alive, so switching tabs does not
    // rebuild their fragments.
    viewPager.setOffscreenPageLimit(3);
    tabLayout.setupWithViewPager(viewPager);

    // Must run after setupWithViewPager, which creates the tabs; it gives each tab the TextView
    // custom view that the listener below casts and restyles.
    tabBoldSelected();

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

        Log.d(TAG, "onTabSelected() called with: tab = [" + tab.getPosition() + "]");
        ((FragmentVisibleListener) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentVisible();
        try {
          // The custom view is null if tabBoldSelected failed for this tab; the catch then takes
          // the exception and the tab keeps its default look.
          TextView view = (TextView) tab.getCustomView();
          view.setTypeface(null, Typeface.BOLD);
          view.setTextColor(getColorValue(R.color.white));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        try {
          TextView view = (TextView) tab.getCustomView();
          view.setTypeface(null, Typeface.NORMAL);
          view.setTextColor(getColorValue(R.color.tab_unselected));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    initRateAndShare();

    // The help dialog opens on its own only the first time, because the flag is set right after
    // showing it.
    if (!prefManager.isDialogHowToShown()) {
      howToUseDialog();
      prefManager.setDialogHowToIsShown();
    }

    findViewById(R.id.text_how_to_use).setOnClickListener(v -> {
      howToUseDialog();

    });

  }

  private void initRateAndShare() {
  }


  /**
   * Gives each tab a TextView label in the unselected color, then makes index 0 bold and white
   * because the pager starts on the first page. A failure on one tab is printed and the loop goes
   * on to the next.
   */
  private void tabBoldSelected() {
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null) {
        try {
          TextView view = new TextView(this);
          tab.setCustomView(view);

          view.setTextColor(getColorValue(R.color.tab_unselected));
          view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
          view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          view.setText(tab.getText());

          if (i == 0) {
            view.setTypeface(null, Typeface.BOLD);
            view.setTextColor(getColorValue(R.color.white));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
  }

  protected int getColorValue(@ColorRes int id) {
    return ContextCompat.getColor(getApplicationContext(), id);
  }

  /**
   * Returns true when write access is granted, or at once below API 23. Every other path shows a
   * dialog or starts a request and returns false, leaving the callback or a later onResume to
   * build the pager.
   */
  private boolean checkPermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }

    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

      // The rationale flag is set after a plain denial, so the dialog explains the need first and
      // its grant button requests read and write access again.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.need_storage_permission);
        alertBuilder.setMessage(R.string.this_app_need_storage_permission);
        alertBuilder.setPositiveButton(R.string.grant, (dialog, which) -> {
          dialog.cancel();
          ActivityCompat.requestPermissions(MainActivity.this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                          Manifest.permission.READ_EXTERNAL_STORAGE},
                  100);
        });
        alertBuilder.setNegativeButton(R.string.text_cancel, (dialog, which) ->
                dialog.cancel());
        alertBuilder.show();
      } else {
        // Permission was asked before and denied permanently: send the user to the app settings
        if (prefManager.getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
          alertBuilder.setTitle(R.string.need_storage_permission);
          alertBuilder.setMessage(R.string.this_app_need_storage_permission);
          alertBuilder.setPositiveButton(R.string.grant,
                  (dialog, which) -> {
                    dialog.cancel();
                    Intent intent = new Intent();
                    intent.setAction(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                  });
          alertBuilder.setNegativeButton(R.string.text_cancel,
                  (dialog, which) -> dialog.cancel());
          alertBuilder.show();
        } else {
          // First request: the stored flag is still false, so the system prompt is shown directly.
          ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                          Manifest.permission.READ_EXTERNAL_STORAGE},
                  100);
        }
      }

      // Set on every path where access is not granted. Example: the first call requests access;
      // the user denies and blocks further prompts; on the next resume there is no rationale and
      // the flag is true, so the settings dialog is shown.
      prefManager.setPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

      return false;
    } else {
      return true;
    }
  }

  private void showToast(MainActivity mainActivity, String s) {
    Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Ignores requestCode and the result array and rechecks write access directly, so a result
    // that grants write but refuses read still builds the pager.
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      initData();
    }
  }

  // This method is used to select the language preference.
  private void selectLanguage() {
    final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.select_language);
    RadioGroup radioLanguage = dialog.findViewById(R.id.RadioLanguage);

    RadioButton radio_english = dialog.findViewById(R.id.radio_english);
    RadioButton radio_hindi = dialog.findViewById(R.id.radio_hindi);
    RadioButton radio_gujarati = dialog.findViewById(R.id.radio_gujarati);
    RadioButton radio_chinese = dialog.findViewById(R.id.radio_chinese);
    RadioButton radio_arb = dialog.findViewById(R.id.radio_arb);
    RadioButton radio_french = dialog.findViewById(R.id.radio_french);
    RadioButton radio_russian = dialog.findViewById(R.id.radio_russian);
    // Preselects the radio for the current locale's language; any code not among the seven cases
    // falls back to English.
    String langDefault = getResources().getConfiguration().locale.getLanguage();

    switch (langDefault) {

      case "en":
        radio_english.setChecked(true);
        break;
      case "hi":
        radio_hindi.setChecked(true);
        break;
      case "gu":
        radio_gujarati.setChecked(true);
        break;
      case "ru":
        radio_russian.setChecked(true);
        break;
      case "fr":
        radio_french.setChecked(true);
        break;
      case "zh":
        radio_chinese.setChecked(true);
        break;
      case "ar":
        radio_arb.setChecked(true);
        break;
      default:
        radio_english.setChecked(true);
        break;

    }

    dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> dialog.dismiss());
    dialog.findViewById(R.id.txtBtnCancelDialog).setOnClickListener(v -> dialog.dismiss());
    dialog.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(v -> {
      dialog.dismiss();
      // With nothing checked the id is -1, which matches no case, so the dialog closes and the
      // language stays as it was.
      int selectedId = radioLanguage.getCheckedRadioButtonId();
      switch (selectedId) {

        case R.id.radio_english:
          setLocale("en");
          break;
        case R.id.radio_hindi:
          setLocale("hi");
          break;
        case R.id.radio_gujarati:
          setLocale("gu");
          break;
        case R.id.radio_french:
          setLocale("fr");
          break;
        case R.id.radio_russian:
          setLocale("ru");
          break;
        case R.id.radio_chinese:
          setLocale("zh");
          break;
        case R.id.radio_arb:
          setLocale("ar");
          break;
      }

    });
    dialog.show();
  }

  /**
   * Saves and applies the given language, then recreates the activity.
   *
   * @param lang language code to apply
   */
  public void setLocale(String lang) {
    // Saved before recreate so the choice persists past this instance.
    prefManager.setLocaleLang(lang);
    Locale locale = new Locale(lang);
    Resources resources = getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    Configuration config = resources.getConfiguration();
    config.locale = locale;
    // Changes the configuration of this activity's resources in place; recreate then rebuilds the
    // activity so strings and layouts load in the new language.
    resources.updateConfiguration(config, dm);
    recreate();


  }

  /**
   * Tapping the background or cancel only closes the dialog; the action button closes it and then
   * launches the messaging app through openWhatsApp.
   */
  public void howToUseDialog() {
    final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.how_to_use_layout);
    dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> dialog.dismiss());
    dialog.findViewById(R.id.txtBtnCancelDialog).setOnClickListener(v -> dialog.dismiss());
    dialog.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(v -> {
      dialog.dismiss();
      openWhatsApp();
    });
    dialog.show();
  }

  public void openWhatsApp() {
    try {
      // A missing package gives a null launch intent, and startActivity then throws, so the catch
      // shows the install toast instead.
      startActivity(getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
    } catch (Exception e) {
      e.printStackTrace();
      showToast(MainActivity.this, "Please install WhatsApp!");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Each branch, including an unknown id, ends by returning true, which marks the item as
    // handled.
    switch (item.getItemId()) {
      case R.id.menu_info:
        howToUseDialog();

        break;

      case R.id.menu_check_update:
        openPlayStore();
        break;

      case R.id.menu_delete_saved:
        deleteSavedDirectory();
        break;

      case R.id.menu_share:
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "Want to download all your friends WhatsApp status?\n\n"
                        + "Download this app now.\n\n"
                        + "Status Saver\n"
                        + "https://play.google.com/store/apps/details?id=com.example.status.saver");
        startActivity(Intent.createChooser(intent, "Share with.."));

        // Logged after the chooser opens, whether or not the user actually picks a target.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("share_from", "Android");
        mFirebaseAnalytics.logEvent("share_app", bundle);

        break;
      case R.id.menu_rate:

        // Same callbacks and title as showRatingDialog, built without session(8).
        new RatingDialog.Builder(this)
                .title(RATING_MESSAGE)
                .threshold(4f)
                .ratingBarColor(R.color.yellow)
                .onThresholdCleared((dialog, rating, noANR) -> {
                  openPlayStore();
                  setRatingEvent(rating, "Says something good");
                  dialog.dismiss();
                })
                .onRatingBarFormSumbit(feedback ->
                        setRatingEvent(1f, feedback))
                .build()
                .show();

        break;

      case R.id.menu_more_app:


        try {
          // The market scheme targets the store app; if no activity handles it, the web address is
          // opened instead.
          startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("market://developer?id=" + "ExampleDeveloper")));

        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/developer?id="
                          + "ExampleDeveloper")));
        }

        break;

      case R.id.menu_language:
        selectLanguage();
        break;
    }

    return true;
  }

  /**
   * Stars are sent as text: 4.5f becomes "4.5" and the form path's 1f becomes "1.0". The device
   * model comes from the shared helper.
   */
  private void setRatingEvent(float stars, String feedback) {

    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    Bundle bundle = new Bundle();
    bundle.putString("stars", String.valueOf(stars));
    bundle.putString("review_note", feedback);
    bundle.putString("device", CommonFunctionsKt.getModel());
    mFirebaseAnalytics.logEvent("rating", bundle);
  }

  /**
   * Same fallback as the more-apps item: the store app first, then the web listing page for this
   * package.
   */
  private void openPlayStore() {

    String packageName = getPackageName();
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anfe) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  private void deleteSavedDirectory() {

    // After confirmation, deletes each entry directly inside the saved folder on external storage
    // and keeps the folder itself; non-empty subfolders stay, since File.delete only removes empty
    // directories.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.dialog_fire_missiles)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                File myDir = new File(Environment.getExternalStorageDirectory() + "/" + "Saved Status");
                if (myDir.exists() && myDir.isDirectory()) {
                  String[] children = myDir.list();
                  if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                      new File(myDir, children[i]).delete();
                    }
                  }

                  // Reached only when the folder existed, so that the current page can reload its
                  // list after the deletion.
                  FragmentVisibleListener listener =
                          (FragmentVisibleListener) adapter.instantiateItem(viewPager,
                                  viewPager.getCurrentItem());

                  listener.onFragmentVisible();
                }
              }
            })
            .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
              }
            });
    AlertDialog d = builder.create();
    d.show();
  }

  /**
   * Only logs that a token arrived; the token value is neither logged nor stored.
   */
  private void getFirebaseToken() {

    FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(s -> {
              Log.d(TAG, "TOKEN received");
            });
  }

}
