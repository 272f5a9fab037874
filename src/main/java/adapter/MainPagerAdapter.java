/*
 * Supplies the main screen's pager with its tab fragments, building each through its newInstance
 * factory when FragmentPagerAdapter asks for a position. getCount fixes the pages at positions 0
 * to 4, and the order of the switch cases in getItem is the tab order.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solmetec.apps.qqxbook.ui.main.BookFragment;
import com.solmetec.apps.qqxbook.ui.main.OperaFragment;
import com.solmetec.apps.qqxbook.ui.main.TalkFragment;
import com.solmetec.apps.qqxbook.ui.main.VideoFragment;
import com.solmetec.apps.qqxbook.ui.mine.MineFragment;

/**
 * The five pages of the main screen, in the order of its tabs.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position whose fragment the FragmentManager
        // does not already hold, so each call here builds a new page.
        switch (position) {
            case 0: return BookFragment.newInstance();
            case 1: return TalkFragment.newInstance();
            case 2: return OperaFragment.newInstance();
            case 3: return VideoFragment.newInstance();
            // Position 4 and any other number land here.
            default: return MineFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
