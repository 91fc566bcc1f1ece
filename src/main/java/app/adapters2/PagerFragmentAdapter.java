/*
 * Supplies a ViewPager with fragments and tab titles added through addFragment, which appends to
 * both parallel lists so one position indexes both.
 */
package app.adapters2;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PagerFragmentAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagerFragmentAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // recreates all pages.
        return POSITION_NONE;
    }
}
