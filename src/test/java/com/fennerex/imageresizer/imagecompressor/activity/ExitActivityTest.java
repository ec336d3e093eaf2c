/*
 * Drives the exit screen the way a user reaches it. exitFromHome puts three promoted apps into
 * SplashActivity's static list, presses back on StartActivity, and builds ExitActivity from the
 * intent that back press started. One test checks the grid of promoted apps, that a tile tap
 * starts a VIEW intent for its link, and that back followed by the leave dialog's yes finishes the
 * screen. The other checks that the dialog's no starts StartActivity with CLEAR_TOP and keeps the
 * exit screen alive. The static list and the backend outlive a test, so clearStatics undoes both.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ids.model.AppData;
import standin.ConfigBackend;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    /**
     * Set in exitFromHome and stopped in clearStatics, so every test must call that helper before
     * it ends.
     */
    private ConfigBackend backend;

    @After
    public void clearStatics() {
        backend.stop();
        // appDataList is static; entries left here would carry into the next test and break its
        // count of three tiles.
        SplashActivity.appDataList.clear();
    }

    /** The promoted apps as SplashActivity's response handler adds them, then the exit screen home's back opens. */
    private ExitActivity exitFromHome() throws Exception {
        backend = Host.backend();
        // The logo URL comes from the config URL with its path swapped, so every tile image loads
        // from the same running backend.
        String logo = backend.url().replace(ConfigBackend.CONFIG_PATH, ConfigBackend.LOGO_PATH);
        for (int i = 1; i <= 3; i++) {
            AppData app = new AppData();
            // Ids 1 to 3, names "App 1" to "App 3", and links ending in the same number, which the
            // tap check later rebuilds from the tile's name.
            app.setId("" + i);
            app.setApiName("App " + i);
            app.setApiImg(logo);
            app.setApiLink("market://details?id=promoted." + i);
            SplashActivity.appDataList.add(app);
        }
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.onBackPressed();
        // The back press only records a started intent; that intent is replayed into buildActivity
        // so the exit screen gets exactly what home sent.
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        return Robolectric.buildActivity(ExitActivity.class, next).setup().get();
    }

    @Test
    public void gridOfPromotedAppsTapOpensLinkBackYesCloses() throws Exception {
        ExitActivity exit = exitFromHome();
        RecyclerView grid = exit.findViewById(R.id.rv_Service);
        // Waits until all three tiles are laid out and the last one's logo has a drawable, because
        // the images arrive after setup.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.imgLogo)).getDrawable() != null, 20000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        // Tile order is not asserted, only that all three names appear, so the link check below
        // works from whichever name is first.
        assertTrue(names.containsAll(List.of("App 1", "App 2", "App 3")));

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("market://details?id=promoted." + names.get(0).substring(4)), open.getData());

        exit.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        // The dialog's title must be one of the promoted names rather than a fixed text.
        assertTrue(names.contains(((TextView) leave.findViewById(R.id.txt_diaADTitle)).getText().toString()));
        leave.findViewById(R.id.ll_yes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void leaveDialogNoReturnsHome() throws Exception {
        ExitActivity exit = exitFromHome();
        // The on-screen back control also raises a leave dialog, taken here as the latest dialog.
        exit.findViewById(R.id.ll_backexit).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.ll_no).performClick();
        assertFalse(leave.isShowing());
        Intent home = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP is tested as a single bit, so other flags set alongside it do not matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // No leaves the exit screen running; only yes finishes it.
        assertFalse(exit.isFinishing());
    }
}
