/*
 * Creates a tab's fragment lazily on its first selection and adds it under the tag to the
 * activity's content view. Later selections reattach the same instance and unselection detaches
 * it, so the fragment and its state survive tab switches. Reselecting a tab does nothing.
 */
package de.callalin.lndw_app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Plain tab listener: on first selection it creates its fragment and adds it to the content, later
 * it attaches and detaches it.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {
    /**
     * Null until the first selection, which is why unselection checks it.
     */
    private Fragment fragment;
    private final ActionBarActivity activity;
    private final String tag;
    private final Class<? extends T> clz;

    public TabListener(ActionBarActivity activity, String tag, Class<? extends T> clz) {
        this.activity = activity;
        this.tag = tag;
        this.clz = clz;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment == null) {
            // Fragment.instantiate needs a public no-argument constructor in the class.
            fragment = Fragment.instantiate(activity, clz.getName());
            ft.add(android.R.id.content, fragment, tag);
        } else {
            ft.attach(fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
