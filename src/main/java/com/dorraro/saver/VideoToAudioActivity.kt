/*
 * Takes a file path from its launching intent and either previews a video for conversion or treats
 * the path as ready-made audio. Conversion extracts the audio track to an MP3 in a fixed
 * external-storage folder, then switches the screen to a panel that can play that file or make it
 * the default ringtone. The lateinit audioPath must be assigned in onCreate or convertToMP3 before
 * the play and ringtone handlers read it. Setting the ringtone first looks for an existing
 * MediaStore row for the path across several volumes and falls back to inserting a new row. A
 * banner and a rewarded ad are each suppressed for a day after use through timestamps kept in
 * prefManager, and analytics events record conversions and ringtone results.
 */
package com.dorraro.saver

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaScannerConnection
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.dorraro.saver.util.AppConstant
import com.dorraro.saver.util.getModel
import com.dorraro.saver.util.printLog

import java.io.File

class VideoToAudioActivity : ActivityBase() {
    /**
     * Read from the "filePath" intent extra in onCreate; it becomes an empty string when the extra
     * is absent.
     */
    lateinit var receivedFilePath: String
    /**
     * Set by the load callback and cleared once the ad has shown, so each loaded ad is shown at
     * most once; while it is null, showRewardedAd does nothing.
     */
    private var rewardedAd: RewardedAd? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Assigned either in onCreate, when audio already exists, or by a successful convertToMP3. The
     * play and ringtone buttons that read it sit in audioLayout, which is made visible only in
     * those same places.
     */
    lateinit var audioPath: String
    /**
     * getUriFromPath queries these volumes in this order and returns the first match, so a row on
     * the primary external volume wins over the others.
     */
    private val volumeList = arrayListOf(
        MediaStore.VOLUME_EXTERNAL_PRIMARY,
        MediaStore.VOLUME_EXTERNAL,
        MediaStore.VOLUME_INTERNAL
    )

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private val TAG: String = VideoToAudioActivity::class.java.simpleName

        /**
         * The extra key here must match the one read in onCreate, or receivedFilePath ends up
         * empty.
         */
        fun getIntent(context: Context, filePath: String): Intent {
            val intent = Intent(context, VideoToAudioActivity::class.java)
            intent.putExtra("filePath", filePath)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_to_audio)
        findViewById<Toolbar>(R.id.toolbar).title = "Video To MP3 | Set Ringtone"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "VideoToAudioActivity", "VideoToAudioActivity")

        val videoToAudioRewardLoadTime = prefManager.videoToAudioRewardLoadTime
        // The rewarded ad is loaded only if none has ever been shown or the last one was shown
        // more than 24 hours ago. showRewardedAd stores that time.
        if (videoToAudioRewardLoadTime == 0L ||
            System.currentTimeMillis() > videoToAudioRewardLoadTime + AppConstant.ONE_DAY
        ) {
            // load reward ad
            createAndLoadRewardedAd()
        }

        // The banner has its own 24-hour gate, checked inside loadAd and separate from the
        // rewarded-ad gate above.
        loadAd()
        receivedFilePath = intent.getStringExtra("filePath").orEmpty()

        // There are three cases. An .mp4 whose MP3 already exists goes straight to the audio
        // panel. An .mp4 without one shows the video preview and the convert button. Any other
        // path is itself used as the audio file.
        if (receivedFilePath.endsWith(".mp4")) {
            // getAudioFilePath maps the video name to its MP3 location, so a conversion from an
            // earlier session is found here and not redone.
            if (File(getAudioFilePath(receivedFilePath)).exists()) {
                audioPath = getAudioFilePath(receivedFilePath)
                findViewById<LinearLayout>(R.id.videoLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.audioLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSavedMessage).text = "MP3(Audio) already saved."

            } else {
                findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(receivedFilePath))
                findViewById<LinearLayout>(R.id.videoLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.audioLayout).visibility = View.GONE

            }
        } else {
            audioPath = receivedFilePath
            findViewById<LinearLayout>(R.id.videoLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.audioLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSavedMessage).text = "MP3(Audio) already saved."

        }
        // A show is requested first, but showRewardedAd returns without doing anything when no ad
        // has loaded, so conversion runs either way.
        findViewById<Button>(R.id.btnToMP3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showRewardedAd()
                convertToMP3()
            }
        })
        findViewById<Button>(R.id.btnPlayMP3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val file = File(audioPath)
                Log.e(TAG, "onItemClicked:=> ${file.absolutePath}")

                val target = Intent(Intent.ACTION_VIEW)

                // From Android N onwards a content URI from FileProvider is used, with a read
                // grant for the chosen player. Older versions pass a file URI together with an
                // audio MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    target.data = FileProvider.getUriForFile(
                        this@VideoToAudioActivity,
                        "com.codegestures.status.saver.fileprovider",
                        file
                    )
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    target.setDataAndType(Uri.fromFile(file), "audio/*")
                }
                startActivity(Intent.createChooser(target, "Play using.."))
            }
        })

        // From Android M, writing the default ringtone needs the write-settings grant, which
        // Settings.System.canWrite reports. Without it the user is sent to the system screen first
        // and has to tap this button again afterwards.
        findViewById<Button>(R.id.btnSetRingtone).setOnClickListener {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this@VideoToAudioActivity)) {
                    showPermissionDialog()
                } else {
                    setAudioToRingtone()
                }

            } else {
                setAudioToRingtone()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its buttons. Settings opens the
     * write-settings page for this package, and Cancel only dismisses the dialog.
     */
    private fun showPermissionDialog() {

        val builder = AlertDialog.Builder(this@VideoToAudioActivity)
        builder.setTitle("Permission Required")
        builder.setMessage(
            "'Allow modifying system settings'\n" +
                    "Permission required to set ringtone.\n\n Goto Settings -> Enable Permission\n\n" +
                    "Note : This Permission is only used for set ringtone only."

        ).setPositiveButton("Settings", DialogInterface.OnClickListener { di, i ->
            val intent = Intent(
                Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + this@VideoToAudioActivity.packageName)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this@VideoToAudioActivity.startActivityForResult(intent, 902)

        }).setNegativeButton(
            "Cancel", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Uses the MediaStore row that already exists for audioPath when one is found, for example
     * after the media scan in convertToMP3. Otherwise it hands off to setAudioToRingtoneOldWay,
     * which inserts a new row.
     */
    private fun setAudioToRingtone() {
        printLog("setAudioToRingtone", "Path => $audioPath")
        val resolver: ContentResolver = contentResolver
        val uri: Uri? = getUriFromPath(resolver, audioPath)

        if (uri != null) {
            printLog("setAudioToRingtone", "URI => $uri")
            RingtoneManager.setActualDefaultRingtoneUri(
                this,
                RingtoneManager.TYPE_RINGTONE,
                uri
            )
            Toast.makeText(this, "Ringtone Set Successfully", Toast.LENGTH_SHORT)
                .show()
            findViewById<TextView>(R.id.txtSavedMessage).text = "Ringtone Set Successfully."
            setRingToneLog(true)


            // The rewarded ad is requested half a second after the success message, so the toast
            // and status text appear first.
            Handler().postDelayed({
                showRewardedAd()
            }, 500)
        } else {
            setAudioToRingtoneOldWay()
        }
    }

    /**
     * Builds a MediaStore audio row that points at the file through the DATA column. The row is
     * flagged as a ringtone, a notification and an alarm sound, and not as music.
     */
    private fun setAudioToRingtoneOldWay() {
        val file = File(audioPath)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        values.put(MediaStore.MediaColumns.TITLE, "Ring")
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
        values.put(MediaStore.MediaColumns.SIZE, file.length())
        values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name))
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
        values.put(MediaStore.Audio.Media.IS_ALARM, true)
        values.put(MediaStore.Audio.Media.IS_MUSIC, false)

        // getContentUriForPath picks the internal or external audio table from the file's
        // location, and the insert goes to that table.
        val uri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)

        printLog(TAG, "URI ===> $uri")

        // A failure here, including an insert that fails or gives no row, is reported through a
        // toast, the status text and a "failed" analytics event.
        try {
            val newUri = this.contentResolver.insert(
                uri!!,
                values
            )
            printLog(TAG, "URI ===> $newUri")

            RingtoneManager.setActualDefaultRingtoneUri(
                this,
                RingtoneManager.TYPE_RINGTONE,
                newUri!!
            )
            Toast.makeText(this, "Ringtone Set Successfully", Toast.LENGTH_SHORT)
                .show()
            findViewById<TextView>(R.id.txtSavedMessage).text = "Ringtone Set Successfully."
            setRingToneLog(true)


            Handler().postDelayed({
                showRewardedAd()
            }, 500)
        } catch (t: Throwable) {
            t.fillInStackTrace()

            Toast.makeText(this, "Ringtone Set Failed!", Toast.LENGTH_SHORT).show()
            findViewById<TextView>(R.id.txtSavedMessage).text = "Ringtone set failed."
            setRingToneLog(false)
        }
    }

    /**
     * Sends one set_as_ringtone event with the file type, the outcome as "success" or "failed",
     * and the device model from getModel.
     */
    private fun setRingToneLog(status: Boolean) {
        val bundle = Bundle()
        bundle.putString("file_type", "Audio")
        bundle.putString("status", if (status) "success" else "failed")
        bundle.putString("device_info", getModel())
        firebaseAnalytics.logEvent("set_as_ringtone", bundle)
    }

    /**
     * For each volume in volumeList, queries the Files table for rows whose DATA column equals
     * path exactly, and returns a content URI built from that volume and the first row's _ID. For
     * example, no match on the primary volume but _ID 42 on the external volume gives
     * MediaStore.Files.getContentUri(VOLUME_EXTERNAL, 42). It returns null when every query is
     * empty or returns no cursor.
     */
    private fun getUriFromPath(resolver: ContentResolver, path: String): Uri? {
        for (volumeName in volumeList) {
            printLog("VOLUME_NAME", volumeName)
            val audioUrisCursor = resolver.query(
                MediaStore.Files.getContentUri(volumeName),
                arrayOf(MediaStore.Files.FileColumns._ID),
                MediaStore.Files.FileColumns.DATA + "=?",
                arrayOf(path),
                null
            )

            if (audioUrisCursor != null) {
                if (audioUrisCursor.moveToFirst()) {
                    // The Cursor is not empty so you get the Audio URI
                    val uriIndex: Int =
                        audioUrisCursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                    val audioId: Long = audioUrisCursor.getLong(uriIndex)

                    // The cursor is closed before the early return, and at the end of each loop
                    // pass otherwise, so no query leaves one open.
                    audioUrisCursor.close()
                    return MediaStore.Files.getContentUri(volumeName, audioId)
                }
                audioUrisCursor.close()
            }
        }

        return null
    }

    /**
     * Creates the output folder when needed and extracts audio only if the MP3 is not there yet.
     * The convert_to_mp3 event is logged after either branch, but the return in the catch block
     * skips it when an exception occurs.
     */
    private fun convertToMP3() {
        try {
            val mp4 = File(receivedFilePath)
            val mp3 = File(getAudioFilePath(receivedFilePath))
            if (!mp3.parentFile.exists()) {
                mp3.parentFile.mkdirs()
            }
            if (!mp3.exists()) {
                // Reads the source video and writes the extracted audio directly to the MP3 path
                // computed by getAudioFilePath.
                AudioExtractor().genVideoUsingMuxer(
                    mp4.absolutePath, mp3.absolutePath, -1, -1, true, false
                )
                // Switching audioPath and the panels only after extraction returns means the play
                // and ringtone buttons appear only once the file has been written.
                audioPath = mp3.absolutePath
                findViewById<LinearLayout>(R.id.videoLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.audioLayout).visibility = View.VISIBLE
                Toast.makeText(
                    this,
                    "MP3(Audio) Converted Successfully.",
                    Toast.LENGTH_SHORT
                ).show()
                // Scanning registers the new file with MediaStore, which lets getUriFromPath find
                // a row for it later instead of falling back to an insert.
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(mp3.toString()),
                    null,
                    MediaScannerConnection.OnScanCompletedListener { _, _ -> }
                )
            } else {
                Toast.makeText(this, "MP3(Audio) already saved.", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "MP3(Audio) Conversion Failed!", Toast.LENGTH_SHORT).show()
            return
        }

        val bundle = Bundle()
        bundle.putString("file_type", "Video")
        firebaseAnalytics.logEvent("convert_to_mp3", bundle)
    }

    /**
     * Keeps the video's file name up to its last dot and swaps the extension. For example,
     * /x/clip.mp4 becomes <external storage>/Saved Status MP3/clip.mp3. Callers pass .mp4 paths,
     * so a dot is always present.
     */
    private fun getAudioFilePath(videoPath: String): String {
        val filename = File(videoPath).name
        return Environment.getExternalStorageDirectory()
            .toString() + "/Saved Status MP3/" + filename.substring(0, filename.lastIndexOf('.')) + ".mp3"
    }

    /**
     * The banner is paused, and the preview is paused only when it is both shown and playing; the
     * audio-only layout leaves it hidden.
     */
    override fun onPause() {
        findViewById<AdView>(
            R.id.mAdView
        )?.pause()
        if (findViewById<VideoView>(R.id.video_view).visibility == View.VISIBLE &&
            findViewById<VideoView>(R.id.video_view).isPlaying
        ) {
            findViewById<VideoView>(R.id.video_view).pause()
        }
        super.onPause()
    }

    /**
     * Resumes the banner paused in onPause. The safe call tolerates a missing view.
     */
    override fun onResume() {
        super.onResume()
        findViewById<AdView>(
            R.id.mAdView
        )?.resume()
    }

    /**
     * Releases the banner before the activity is torn down.
     */
    override fun onDestroy() {
        findViewById<AdView>(
            R.id.mAdView
        )?.destroy()
        super.onDestroy()
    }


    /**
     * If the banner was opened or clicked within the last day, it is hidden without a request.
     * Otherwise an ad is loaded, and opening or clicking it stores the current time, then
     * disables, destroys and hides the view. For example, after a click at time T, a launch at
     * T+10h hides the banner and a launch at T+25h loads one again.
     */
    private fun loadAd() {
        val videoToAudioBannerLoadTime = prefManager.videoToAudioBannerLoadTime
        if (videoToAudioBannerLoadTime != 0L && System.currentTimeMillis()
            <= videoToAudioBannerLoadTime + AppConstant.ONE_DAY
        ) {
            findViewById<AdView>(R.id.mAdView).visibility = View.GONE
        } else {
            // adRequest is a field declared outside this class and is reassigned on every load.
            adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.mAdView).loadAd(adRequest)
            findViewById<AdView>(R.id.mAdView).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(TAG, "onAdLoaded() called 3")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.d(TAG, "onAdOpened() called 3")
                    prefManager.videoToAudioBannerLoadTime = System.currentTimeMillis()
                    findViewById<AdView>(R.id.mAdView).isEnabled = false
                    findViewById<AdView>(R.id.mAdView).destroy()
                    findViewById<AdView>(R.id.mAdView).visibility = View.GONE
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.d(TAG, "onAdClicked() called 3")
                    prefManager.videoToAudioBannerLoadTime = System.currentTimeMillis()
                    findViewById<AdView>(R.id.mAdView).isEnabled = false
                    findViewById<AdView>(R.id.mAdView).destroy()
                    findViewById<AdView>(R.id.mAdView).visibility = View.GONE


                }
            }
        }
    }

    /**
     * Loads a rewarded ad for the unit id held in resources. On success it is stored in the field
     * for showRewardedAd; on failure the error is only logged, so later show calls do nothing.
     */
    private fun createAndLoadRewardedAd() {
        RewardedAd.load(this, getString(R.string.mp3_reward_ad),
            AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    super.onAdLoaded(rewardedAd)
                    this@VideoToAudioActivity.rewardedAd = rewardedAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    printLog(TAG, loadAdError.toString())
                }
            })
    }

    /**
     * The timestamp is stored before showing, and onCreate checks it, so no new rewarded ad is
     * loaded for 24 hours after one is shown. The reward listener is empty, so earning a reward
     * changes nothing here.
     */
    private fun showRewardedAd() {
        rewardedAd?.let { ad ->
            prefManager.videoToAudioRewardLoadTime = System.currentTimeMillis()
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    printLog(TAG, "Ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    printLog(TAG, "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is showed.
                    printLog(TAG, "Ad showed fullscreen content.")
                    // Clearing the field once the ad is on screen stops the delayed or
                    // button-triggered calls from showing the same ad again.
                    rewardedAd = null
                }
            }
            ad.show(this, OnUserEarnedRewardListener { })
        }
    }
}
