/*
 * Checks AppConstant's helpers with the app context under Robolectric: size text, relative-age
 * text parsed from a date string, and copying into a folder that doesn't exist yet under Saved
 * Status, followed by deletion.
 */
package com.dorraro.saver;

import static com.dorraro.saver.TestSupport.HOUR;
import static com.dorraro.saver.TestSupport.app;
import static com.dorraro.saver.TestSupport.storage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorraro.saver.util.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

/**
 * The rules under the lists: sizes, ages, copying and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConstantTest {

    @Test
    public void fileSizeStepsBy1024() {
        // Zero gives an empty string; 1536 is 1.5 × 1024 and 9 × 256 MiB is 2.25 × 1024³, so each
        // unit is 1024 of the one below, and whole values show no decimals.
        assertEquals("", AppConstant.getFileSize(0));
        assertEquals("1023 B", AppConstant.getFileSize(1023));
        assertEquals("1.5 KB", AppConstant.getFileSize(1536));
        assertEquals("1 MB", AppConstant.getFileSize(1024 * 1024));
        assertEquals("2.25 GB", AppConstant.getFileSize(9L * 256 * 1024 * 1024));
    }

    private static String ago(long millis) {
        // Date.toString gives whole seconds with English day and month names, which is the text
        // timeAgo parses.
        return AppConstant.timeAgo(app(), new Date(System.currentTimeMillis() - millis).toString());
    }

    @Test
    public void timeAgoTakesTheFirstUnitUnderItsLimit() {
        // Each pair straddles a limit, and counts round down: 90 minutes is 1 hour, and a second
        // short of a day is still 23 hours.
        assertEquals("Just now", ago(59_000));
        assertEquals("1 minute ago", ago(61_000));
        assertEquals("59 minutes ago", ago(HOUR - 1000));
        assertEquals("1 hour ago", ago(90 * 60_000));
        assertEquals("23 hours ago", ago(24 * HOUR - 1000));
        assertEquals("1 day ago", ago(24 * HOUR));
        assertEquals("3 days ago", ago(72 * HOUR));
        assertEquals("", AppConstant.timeAgo(app(), "yesterday"));
        // Date.toString ignores the default locale, so parsing must still work under a French
        // default; the finally block restores US for later tests.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("1 hour ago", ago(HOUR));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void copyMakesTheFoldersAndDeleteRemoves() throws Exception {
        File source = TestSupport.status("a.jpg", 0, 0);
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        File target = storage("Saved Status/new/a.jpg");
        assertTrue(AppConstant.copyFile(app(), source, target));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(target.toPath()));
        // isFileSaved takes the name below Saved Status, and copyFile had to create the missing
        // "new" folder.
        assertTrue(AppConstant.isFileSaved("new/a.jpg"));

        assertTrue(AppConstant.deleteFile(app(), target));
        assertFalse(target.exists());
    }
}
