package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the My creations screen: one fragment per tab, titled from the matching entry of the
 * titles list. Both lists are kept by reference, not copied.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments;
    public final List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // Only the visible page's fragment is resumed; the other pages stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched by index, so the titles list needs at least as many entries as the
        // fragments list.
        return titles.get(position);
    }
}
