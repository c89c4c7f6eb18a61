/*
 * Checks that settings survive a restart and that old data is dropped. It writes data in an old
 * format under blurInfo/saveData before the first launch and expects the history tab to show
 * empty. It then saves a backup, sets a wallpaper and finishes the activity. After a second launch
 * it expects exactly two history rows: the last applied settings first, then the backup.
 */
package com.renrivik.blurone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.renrivik.blurone.Launch.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The last applied settings and the backup survive a restart; old-version data is cleared once. */
    @Test
    public void savedSettingsSurviveARestartAndOldDataIsClearedOnce() throws Exception {
        // commit rather than apply, so the data is on disk before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("blurInfo", Context.MODE_PRIVATE).edit()
                .putString("saveData", "{\"blurData\":{\"blur\":7,\"dataTitle\":\"old\"}}").commit();
        MainActivity activity = Launch.launch();
        click(activity, R.id.tab_history);
        // The empty text shows because the old-format data was cleared, not listed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        click(activity, R.id.save_set_btn);
        OutputJobsTest.setWallpaper(activity, R.id.set_both_btn);
        activity.finish();

        MainActivity again = Launch.launch();
        click(again, R.id.tab_history);
        ViewGroup rows = again.findViewById(R.id.save_content_layout);
        // Exactly two rows, so the cleared data did not come back on the second launch.
        assertEquals(2, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith(again.getString(R.string.save_backup_last)));
        assertTrue(((TextView) rows.getChildAt(1)).getText().toString().endsWith(again.getString(R.string.save_backup_name)));
    }
}
