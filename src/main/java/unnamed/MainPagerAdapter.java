/*
 * Serves a fixed two-page pager: the player at index 0 and the podcast list at index 1, both
 * created once in the constructor and returned again on every getItem call. The public static
 * currentPage chooses which fragment clearActiveActionMode casts to PodcastListFragment2, so it
 * must be 1 when that method runs.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    private static int pageCount = 2;
    public static int currentPage = 1;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public MainPagerAdapter(FragmentManager fm)
    {
        super(fm);
        fragments.add(new PlayerFragment());
        fragments.add(new PodcastListFragment2());
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position >= 0 && position < pageCount)
            return fragments.get(position);
        else
            throw new IllegalArgumentException("Illegal argument: expected from 0 to " + (pageCount - 1) + ", but actually " + position);
    }

    public void clearActiveActionMode()
    {
        PodcastListFragment2 podcasts = (PodcastListFragment2)fragments.get(MainPagerAdapter.currentPage);
        podcasts.clearActionMode();
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }
}
