package de.callalin.lndw_app;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.callalin.lndw.R;
import de.callalin.lndw_app.fragments.CatalogFragment;
import de.callalin.lndw_app.fragments.MapFragment;
import de.callalin.lndw_app.map.BusRoutesService;
import de.callalin.lndw_app.map.MapCreationService;
import de.callalin.lndw_app.search.Search;
import de.callalin.lndw_app.search.SearchDialog;
import de.callalin.lndw_app.services.PreferencesService;
import de.callalin.lndw_app.util.AppTabListener;
import de.callalin.lndw_app.util.DataInitilizerTask;
import de.callalin.lndw_app.util.MergeConfirmationSender;

import java.sql.SQLException;

import org.mapsforge.map.android.view.MapView;

/**
 * The start of the app: loads the event data, then shows the map and the categories as tabs, with
 * the search and the favourites filter in the menu.
 */
public class Map extends ActionBarActivity {

    /**
     * The merge question is asked right away, while the data may still be loading, so it can
     * appear before the tabs do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesService.initialize(this);
        register();

        // task.get() blocks until the loading ends, so the waiting runs on its own thread and the
        // UI thread stays free.
        final DataInitilizerTask task = new DataInitilizerTask(this);
        task.execute();
        // The map and the search read the tables, so they are built once the data is loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The action bar and the views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMapAndCatalog();
                    }
                });
            }
        }).start();

        confirmMerge(getIntent());
    }

    private void showMapAndCatalog() {
        // The detail map gets its bus routes before MapOverlayService knows a context, so the
        // service keeps this one.
        BusRoutesService.getInstance(getApplicationContext());
        MapCreationService.createInstance(this, new MapView(this));
        // Search.update redraws the markers of the map, so the search comes after the map.
        Search.initialize(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The first tab added becomes the selected one, so the app opens on the map.
        actionBar.addTab(actionBar.newTab().setText(R.string.map)
                .setTabListener(new AppTabListener(this, "map", MapFragment.class)));
        actionBar.addTab(actionBar.newTab().setText(R.string.categories)
                .setTabListener(new AppTabListener(this, "categories", CatalogFragment.class)));
    }

    /**
     * Asks the push service for a registration id, as c2dm apps do; the answer arrives as a
     * REGISTRATION broadcast.
     */
    private void register() {
        // The broadcast PendingIntent under "app" tells the push service which package is asking.
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", getString(R.string.gcm_sender_id));
        startService(registrationIntent);
    }

    /**
     * Opened from the merge notification, the user confirms joining this device to the account of
     * the given email.
     */
    private void confirmMerge(Intent intent) {
        final String email = intent.getStringExtra("email");
        // A normal launch has no "merge" key, so no question is asked. Calling equals on the
        // literal also copes with a missing key.
        if (!"merge".equals(intent.getStringExtra("key")) || email == null) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.mergeTitle)
                .setMessage(getString(R.string.mergeQuestion, email))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If the sender throws SQLException, only the trace is printed and the
                            // dialog just closes.
                            new MergeConfirmationSender(Map.this, email).execute();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        // The check mark comes from Search rather than from the menu file's default, so it shows
        // the filter's current state.
        menu.findItem(R.id.action_favorites).setChecked(Search.isOnlyFavorites());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                SearchDialog.showSearchDialog(this);
                return true;
            case R.id.action_favorites:
                // The value that toggleFavorites returns becomes the check mark. Then update
                // redraws with the changed filter.
                item.setChecked(Search.toggleFavorites());
                Search.update();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
