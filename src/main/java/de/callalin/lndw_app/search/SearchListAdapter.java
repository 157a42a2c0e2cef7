/*
 * Fills the search dialog's ExpandableListView with four fixed groups, building every row afresh
 * from the current Search state and PreferencesService. Group 0's row is itself the search-term
 * text field. Groups 1 and 2 each expand to one child: two 24-hour time pickers and a distance
 * seek bar. Group 3 has no children and opens the category dialog when clicked. Every row carries
 * a checkbox tagged by its position, with change handlers taken from Listeners. The title view
 * passed to the constructor and the two pop-up dialogs live in static fields, so they are shared
 * by all adapters.
 */
package de.callalin.lndw_app.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import de.callalin.lndw.R;
import de.callalin.lndw_app.services.PreferencesService;

import java.util.Calendar;
import java.util.Date;

/**
 * Adapter für die Anzeige der die Suchparameter aufnehmenden ExpandableListView.
 */
public class SearchListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;
    private LocationManager locationManager;
    /**
     * Static and shared by all adapters, so only one location prompt is open at a time.
     */
    private static AlertDialog enableGPSDialog;
    /**
     * Cached together with the Context it was built for; showCategoryDialog rebuilds it when
     * another Context asks.
     */
    private static AlertDialog categoryDialog;
    private static Context categoryDialogContext;

    /**
     * Title view handed to CategoryDialog when the category dialog is built; each new adapter
     * replaces it.
     */
    static View searchDialog;

    public SearchListAdapter(Context context, View searchDialog) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        SearchListAdapter.searchDialog = searchDialog;
    }

    /**
     * Children carry no data of their own; getChildView reads their values straight from Search.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * convertView is ignored, so each call inflates a new view and attaches new listeners to it.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
            final ViewGroup parent) {

        View view;

        switch (groupPosition) {
            case 0:
                view = inflater.inflate(R.layout.search_text, parent, false);
                TextView tv = (TextView) view.findViewById(R.id.search_text_field);
                tv.setText(Search.getSearchTerm());
                tv.addTextChangedListener(Listeners.getSearchTermListener(groupPosition, parent));
                break; // Suchtext
            case 1:
                view = inflater.inflate(R.layout.search_time, parent, false);
                Date d = Search.getStartDate();
                // This one Calendar is set to the start time for the first picker, then reset to
                // the end time for the second, and both time listeners receive this same object.
                Calendar calendar = Calendar.getInstance();
                
                calendar.setTime(d);
                
                TimePicker tp = (TimePicker) view.findViewById(R.id.search_start_time);
                tp.setIs24HourView(true);
                // HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour view; a start of 18:30
                // sets 18 and 30.
                tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
                tp.setOnTimeChangedListener(Listeners.getTimeListener(groupPosition, parent, calendar, true));
                
                d = Search.getEndDate();
                calendar.setTime(d);
                TimePicker tp1 = (TimePicker)view.findViewById(R.id.search_end_time);
                tp1.setIs24HourView(true);
                tp1.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                tp1.setCurrentMinute(calendar.get(Calendar.MINUTE));
                tp1.setOnTimeChangedListener(Listeners.getTimeListener(groupPosition, parent, calendar, false));
                break; // Zeitraum
            case 2:
                // Ist kein Standortdienst eingeschaltet, wird angeboten, die Einstellungen zu öffnen
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                
                // The prompt appears only when both the GPS and the network providers are off; if
                // either one is on, the distance row is built without a prompt.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // A new prompt is built only if none exists yet or the last one is no longer
                    // showing, so redrawing the row does not stack dialogs.
                    if (enableGPSDialog == null || !enableGPSDialog.isShowing()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getString(R.string.locationNotEnabled))
                               .setCancelable(false)
                               .setPositiveButton(context.getString(R.string.enableLocation), new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(final DialogInterface dialog, final int id) {
                                       // Opens the system location settings; the distance row
                                       // stays as it is until the list asks for it again.
                                       context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                   }
                               })
                               .setNegativeButton(R.string.ignoreLocation, new DialogInterface.OnClickListener() {
                                   public void onClick(final DialogInterface dialog, final int id) {
                                       dialog.cancel();
                                   }
                               });
                        
                        enableGPSDialog = builder.create();
                        enableGPSDialog.show();
                    }
                }
                
                view = inflater.inflate(R.layout.search_distance, parent, false);
                TextView distanceTV = (TextView)view.findViewById(R.id.search_distance_text);
                // The label and the seek bar show the same integer from Search, the label as
                // decimal text.
                distanceTV.setText(Integer.toString(Search.getDistance()));
                SeekBar distanceBar = (SeekBar)view.findViewById(R.id.search_distance_bar);
                distanceBar.setProgress(Search.getDistance());
                distanceBar.setOnSeekBarChangeListener(Listeners.getDistanceListener(groupPosition,
                                                                                        parent));
                break; // Distanz
            // Fallback for positions outside 0 to 2: an empty text layout with no listener.
            default:
                view = inflater.inflate(R.layout.search_text, parent, false);
                break;
        }
        return view;
    }

    /**
     * Only groups 1 and 2 can expand. Group 0 is edited in its own row, and group 3 is handled by
     * a click.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0: return 0;
            case 3: return 0;
            default : return 1;
        }
    }

    /**
     * The German labels become the group row titles in getGroupView, so they must stay in step
     * with getGroupCount.
     */
    @Override
    public Object getGroup(int groupPosition) {
        String value;
        switch (groupPosition) {
            case 0:
                value = "Suchwort";
                break;
            case 1:
                value = "Zeitraum";
                break;
            case 2:
                value = "Distanz";
                break;
            case 3:
                value = "Kategorien";
                break;
            default:
                value = "";
                break;
        }
        return value;
    }

    @Override
    public int getGroupCount() {
        // Fixed at four, matching the cases 0 to 3 of getGroup.
        return 4;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

        View view;
        
        // Group 0 gets the text-field layout instead of the group layout, so it shows no expand
        // arrow.
        if (groupPosition == 0) {
            view = inflater.inflate(R.layout.search_text, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.search_text_field);
            tv.setText(Search.getSearchTerm());
            tv.addTextChangedListener(Listeners.getSearchTermListener(groupPosition, parent));
        } else {
            view = inflater.inflate(R.layout.search_group, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.search_group_name);
            textView.setText(getGroup(groupPosition).toString());
            ((ImageView) view.findViewById(R.id.indicatorImage))
                    .setImageResource(isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        }
        
        // Both layouts must contain a view with id search_group_checkbox; otherwise the calls
        // below fail on null.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.search_group_checkbox);
        
        // The tag names the group by position, e.g. "group_2" for Distanz, so the checkbox can be
        // found by its tag.
        checkBox.setTag("group_" + Integer.toString(groupPosition));
        
        // The checked state is stored per group position, so it survives rebuilding the row.
        checkBox.setChecked(PreferencesService.getSearchGroupChecked(groupPosition));

        // Setzen des Listeners. listener selbst bestimmt was zu tun ist
        checkBox.setOnCheckedChangeListener(Listeners.getGroupCheckListener(groupPosition, parent));

        // Bestimmung der Groups für Klickevents
        if (groupPosition == 3) {
            // Group 3 has no children, so a click opens the category dialog instead of expanding.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCategoryDialog(context);
                }
            });
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids equal their positions, and the group count is fixed.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * Uses the static title view from the most recently built adapter when the dialog has to be
     * built.
     */
    public static void showCategoryDialog(Context context) {
        // The category dialog is built with the context and the current title view, and reused on
        // later calls with the same context.
        if (categoryDialog == null || categoryDialogContext != context) {
            categoryDialogContext = context;
            categoryDialog = CategoryDialog.getCategoryDialog(context, searchDialog);
        }

        // Shows the cached dialog again on repeat calls with the same Context.
        categoryDialog.show();

    }

}
