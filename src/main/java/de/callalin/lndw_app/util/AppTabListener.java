/*
 * Forwards every tab callback to a wrapped TabListener built with the same activity, tag and
 * fragment class, and adds two steps. Selecting a tab first empties the fragment back stack, and
 * selecting or reselecting the map or catalog tab sets the action bar subtitle.
 */
package de.callalin.lndw_app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import de.callalin.lndw.R;
import de.callalin.lndw_app.TabListener;
import de.callalin.lndw_app.fragments.CatalogFragment;
import de.callalin.lndw_app.fragments.MapFragment;

public class AppTabListener extends TabListener<Fragment> {
    private TabListener<Fragment> delegate;
    private ActionBarActivity activity;
    private Class clz;


    public AppTabListener(ActionBarActivity activity, String tag, Class<? extends Fragment> clz) {
        // Unchecked cast so the wildcard class fits the superclass constructor.
        super(activity, tag, (Class<Fragment>) clz);
        this.activity = activity;
        this.clz = clz;
        delegate = new TabListener<>(activity, tag, clz);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        delegate.onTabUnselected(tab, ft);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Pops synchronously until the count is zero, so fragments pushed on top of the previous
        // tab are gone before the new tab's fragment is attached.
        while (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        delegate.onTabSelected(tab, ft);


        // Only these two classes set a subtitle; any other tab leaves the previous subtitle in
        // place.
        if (clz == MapFragment.class) {
            activity.getSupportActionBar().setSubtitle(activity.getString(R.string.map));
        }

        if (clz == CatalogFragment.class) {
            activity.getSupportActionBar().setSubtitle(activity.getString(R.string.categories));
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Unlike onTabSelected, reselecting leaves the back stack as it is.
        delegate.onTabReselected(tab, ft);

        if (clz == MapFragment.class) {
            activity.getSupportActionBar().setSubtitle(activity.getString(R.string.map));
        }

        if (clz == CatalogFragment.class) {
            activity.getSupportActionBar().setSubtitle(activity.getString(R.string.categories));
        }
    }
}
