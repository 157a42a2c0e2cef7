package de.callalin.lndw_app.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.callalin.lndw.R;
import de.callalin.lndw_app.services.PreferencesService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds one search dialog; it is built on first use with the Context passed in and reused while
 * the same Context asks for it, and built anew for another one.
 */
public class SearchDialog {

    private static AlertDialog searchDialog = null;
    private static Context searchDialogContext = null;
    
    public static AlertDialog getSearchDialog(final Context context){
        
        // Returns the cached dialog as is while the context is the one it was built with, so the
        // listeners below keep that context.
        if (searchDialog != null && searchDialogContext == context)
            return searchDialog;
        searchDialogContext = context;
        
        // Hole das passende Layout für den Suchdialog
        View searchView = LayoutInflater.from(context).inflate(R.layout.search, null);
        
        // Erstelle einen neuen Builder für den Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(searchView);
        
        // Erstelle die ExpandableListView, welche mit Items belegt werden muss
        final ExpandableListView list = (ExpandableListView) searchView.findViewById(R.id.search_list);
        
        // Setze den initialen Wert für den Title des Suchdialogs mittels eigenem Layout "search_title" 
        View searchTitle = LayoutInflater.from(context).inflate(R.layout.search_title, null);
        ToggleButton checkbox = (ToggleButton)searchTitle.findViewById(R.id.searchTitleToggle);
        
        checkbox.setChecked(PreferencesService.getSearchActive());
        checkbox.setTag("searchCheckbox");
        
        checkbox.setOnCheckedChangeListener(Listeners.getSearchCheckedListener());        
        
        // Setzen aller Views der Liste
        list.setAdapter(new SearchListAdapter(context, searchTitle));
        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Group 0 holds the search text field itself, so the keyboard stays up for it;
                // opening any other group hides the keyboard.
                if (groupPosition != 0) {
                    InputMethodManager inputManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(list.getWindowToken(), 0);
                }
            }
        });

        list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Same rule as on expand: collapsing group 0 leaves the keyboard alone, any other
                // group hides it.
                if (groupPosition != 0) {
                    InputMethodManager inputManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(list.getWindowToken(), 0);
                }
            }
        });
        
        TextView title = (TextView)searchTitle.findViewById(R.id.searchTitleText);
        title.setText(R.string.action_search);
        title.setTextAppearance(context, android.R.style.TextAppearance_DialogWindowTitle);
        title.setClickable(true);
        title.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Collapses every group before the dialog is shown again. This counts down from
                // the number of visible rows, which can be larger than the group count once groups
                // are open.
                for (int i = list.getCount() - 1; i >= 0; i--) {
                    list.collapseGroup(i);
                }
                // The dialog already exists at this point, so this only shows it again and turns
                // search on.
                showSearchDialog(context);
            }
        });
        
        builder.setCustomTitle(searchTitle);
        
        // Dialog Button bestimmen
        builder.setPositiveButton(R.string.closeSearch, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        // The dialog is built once per context and kept in the static field, so this listener is
        // attached only once to it.
        searchDialog = builder.create();
        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismiss runs the search again and then shows the result count.
                Search.update();
                
                final AlertDialog infoD = new InfoDialog(context);
                infoD.show();
                Runnable task = new Runnable() {
                    
                    @Override
                    public void run() {
                        infoD.dismiss();     
                    }
                };
                
                // Closes the info dialog after 2 seconds. A new single-thread executor is made on
                // each dismiss and shut down at once, so its thread ends after the task; dismiss
                // runs on that thread, not the UI thread.
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(task, 2, TimeUnit.SECONDS);
                executor.shutdown();
            }
        });
        
        return searchDialog;
    }
    
    
    public static void showSearchDialog(Context context) {
        
        if (searchDialog == null || searchDialogContext != context)
            getSearchDialog(context);
        
        // Showing the dialog always turns search on and saves that setting, then syncs the title
        // toggle to match.
        searchDialog.show();
        PreferencesService.saveSearchActive(true);
        ((ToggleButton)searchDialog.findViewById(R.id.searchTitleToggle)).setChecked(PreferencesService.getSearchActive());
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the text field inside the dialog bring up the soft
        // keyboard; by default an AlertDialog with no text field visible blocks it.
        searchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    
    /**
     * A short popup that shows how many events the last search found. Tapping the text closes it
     * early.
     */
    private static class InfoDialog extends AlertDialog {

        protected InfoDialog(Context context) {
            super(context);
            // Search.getEvents() must not be null here, or this line throws.
            String title = context.getString(R.string.searchResult1) + " " + Search.getEvents().size() + " " + context.getString(R.string.searchResult2);
            
            TextView info = new TextView(context);
            info.setText(title);
            info.setPadding(20, 30, 20, 30);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            info.setLayoutParams(params);
            info.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismiss();     
                }
            });
            
            info.setGravity(Gravity.CENTER);
            setView(info, 0, 0, 0, 0);
        }
    }
}
