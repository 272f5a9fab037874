/*
 * Drives MainActivity under Robolectric through its five tabs: it checks which fragment class sits
 * at each pager position and that the opera page rebuilds its inner pager after a detach and
 * attach. assertTab is the shared check: the pager's current item must equal the shown index, and
 * each tab icon must come from its down drawable only at that index and its up drawable everywhere
 * else. After the exit dialog finishes the activity, a fresh instance must open on the page last
 * shown, and an instance destroyed straight after create must not throw.
 */
package com.solmetec.apps.qqxbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetec.apps.qqxbook.ui.main.BookFragment;
import com.solmetec.apps.qqxbook.ui.main.OperaFragment;
import com.solmetec.apps.qqxbook.ui.main.TalkFragment;
import com.solmetec.apps.qqxbook.ui.main.VideoFragment;
import com.solmetec.apps.qqxbook.ui.mine.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {
    /**
     * TABS, ICONS, UP and DOWN are parallel arrays indexed by tab position 0 to 4; assertTab and
     * the click loop rely on entry i of each describing the same tab.
     */
    private static final int[] TABS = {R.id.tabLayout0, R.id.tabLayout1, R.id.tabLayout2, R.id.tabLayout3, R.id.tabLayout4};
    private static final int[] ICONS = {R.id.tabIcon0, R.id.tabIcon1, R.id.tabIcon2, R.id.tabIcon3, R.id.tabIcon4};
    private static final int[] UP = {R.drawable.icontab_0, R.drawable.icontab_1, R.drawable.icontab_2, R.drawable.icontab_3, R.drawable.icontab_4};
    private static final int[] DOWN = {R.drawable.icontab_0_down, R.drawable.icontab_1_down, R.drawable.icontab_2_down,
            R.drawable.icontab_3_down, R.drawable.icontab_4_down};

    private void assertTab(MainActivity activity, int shown) {
        assertEquals(shown, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        for (int i = 0; i < 5; i++) {
            ImageView icon = activity.findViewById(ICONS[i]);
            // getCreatedFromResId is the Robolectric shadow's record of the resource a drawable
            // was loaded from, so resource ids are compared, not pixels; with shown = 3, icon 3
            // must be icontab_3_down and icon 1 icontab_1.
            assertEquals("icon " + i, i == shown ? DOWN[i] : UP[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void fivePagesInTabOrderAndTheExitDialogKeepsThePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> true);
        Class<?>[] pages = {BookFragment.class, TalkFragment.class, OperaFragment.class, VideoFragment.class, MineFragment.class};
        for (int i = 0; i < 5; i++) {
            // This tag format is the one the support FragmentPagerAdapter gives each page it adds,
            // so pages can be looked up by position without holding the adapter.
            Object page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(pages[i], page.getClass());
        }
        assertTab(activity, 0);
        // A page shown again shows its own pages again.
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment opera = manager.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        // Detach and then attach makes the fragment drop and rebuild its view, and commitNow runs
        // each step at once, so the check below sees a freshly built opera view.
        manager.beginTransaction().detach(opera).commitNow();
        manager.beginTransaction().attach(opera).commitNow();
        assertTrue(((ViewGroup) opera.getView().findViewById(R.id.opera_view_pager)).getChildCount() > 0);
        // The clicks jump between tabs that are not neighbours and end on tab 2, the page the
        // restarted activity must open on.
        for (int i : new int[]{3, 1, 4, 2}) {
            activity.findViewById(TABS[i]).performClick();
            assertTab(activity, i);
        }

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects the negative button to be the one that confirms leaving, since
        // isFinishing must hold afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new instance must open on page 2, the last one shown before exit.
        assertTab(next, 2);
        // Closed before its service has connected.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }
}
