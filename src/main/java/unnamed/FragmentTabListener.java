package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.astroplayerdarfm.R;

/**
 * Tab listener that shows one fragment per tab. The fragment is looked up by the simple name of
 * its class, created on first selection if it does not exist yet, and put into
 * {@code R.id.fragment_content} whenever the tab is selected (except for the first selection when
 * {@code ignoreNextSelect} is set). On unselection an active action mode of the fragment is cleared
 * and the fragment is taken out of the container.
 */
public abstract class FragmentTabListener <T extends Fragment> implements ActionBar.TabListener
{
    private final String tag;
    private final ActionBarActivity activity;
    private final Class<T> fragmentClass;
    protected Fragment fragment;
    private boolean ignoreNextSelect;
    private boolean navigateToCurrent;

    public FragmentTabListener(ActionBarActivity activity, Class<T> fragmentClass, boolean ignoreNextSelect)
    {
        this.activity = activity;
        tag = fragmentClass.getSimpleName();
        this.fragmentClass = fragmentClass;
        this.ignoreNextSelect = ignoreNextSelect;
        // The lookup uses the same tag that is later passed to replace, so both must stay the
        // simple class name.
        fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public FragmentTabListener(ActionBarActivity activity, Class<T> fragmentClass, boolean ignoreNextSelect, boolean navigateToCurrent)
    {
        this(activity, fragmentClass, ignoreNextSelect);
        this.navigateToCurrent = navigateToCurrent;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        // The fragment is created at most once per listener. Later calls reuse the same instance.
        if (fragment == null)
        {
            Bundle args = null;
            // Arguments are attached only when navigateToCurrent is set. Otherwise the fragment is
            // created with null arguments.
            if (navigateToCurrent)
            {
                args = new Bundle();
                args.putBoolean("navigateToCurrentlyPlaying", navigateToCurrent);
            }
            fragment = Fragment.instantiate(activity, fragmentClass.getName(), args);
        }

        // The flag suppresses exactly one replace and then clears itself. The fragment is still
        // created on that call.
        if (ignoreNextSelect)
        {
            ignoreNextSelect = false;
        }
        else
        {
            transaction.replace(R.id.fragment_content, fragment, tag);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        // Do nothing
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        // There is nothing to remove if no fragment was ever found or created.
        if (fragment != null)
        {
            // The action mode is cleared before the fragment leaves the container.
            if (fragment instanceof ClearableActionFragment)
            {
                ((ClearableActionFragment) fragment).clearActionMode();
            }
            transaction.remove(fragment);
        }
    }
}
