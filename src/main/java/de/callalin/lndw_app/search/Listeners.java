/*
 * Factory methods for the listeners of the search dialog's controls. Each input listener writes
 * its new value through Search or PreferencesService and then calls checkChangedGroup. That call
 * marks the matching search group as checked in preferences and, when the group's row is found by
 * its "group_N" tag, ticks that row's checkbox and switches search on. Group checkbox changes
 * either rerun Search.update or switch on the view tagged "searchCheckbox", and the search toggle
 * only persists the active flag. Each listener captures its own groupPosition and parent view.
 */
package de.callalin.lndw_app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import de.callalin.lndw.R;
import de.callalin.lndw_app.services.PreferencesService;

import java.util.Calendar;

/**
 * manages the changes of SearchDialog created in subclasses onChecked changes to group view 
 *
 */

public class Listeners {

	protected static void checkChangedGroup(int groupPosition, View parent){
		
			// The preference is written even when the row is not found, so getEventsFromDB still
			// treats the group as checked.
			PreferencesService.saveSearchGroupChecked(groupPosition, true);

			// Searching from the root view finds the tagged group row anywhere in the window that
			// contains parent.
			View v = parent.getRootView().findViewWithTag("group_"
					+ Integer.toString(groupPosition));
			if (v != null) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.search_group_checkbox));
				// CompoundButton notifies change listeners only when the state actually changes,
				// so a row that is already ticked fires nothing here.
				cb.setChecked(true);
				PreferencesService.saveSearchActive(true);
				
			}

	}
	
	public static TextWatcher getSearchTermListener(final int groupPosition, final View parent){
		TextWatcher ret = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after every edit, so each keystroke saves the term and
				// marks group 0.
				Search.setSearchTerm(s.toString());
				checkChangedGroup(groupPosition, parent);
			}
		};
		return ret;
	}
	
	public static TimePicker.OnTimeChangedListener getTimeListener(final int groupPosition, final View parent, final Calendar calendar, final boolean start){
		TimePicker.OnTimeChangedListener ret = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// The calendar is shared with the caller and changed in place; only hour and
				// minute are replaced, and the date stays. For example, a calendar on some day at
				// 18:00 moved to 20:30 saves that same day at 20:30.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				if(start){
					Search.setStartDate(calendar.getTime());
				}else{
					Search.setEndDate(calendar.getTime());
				}
				checkChangedGroup(groupPosition, parent);
			}
		};
		return ret;
	}
	
	public static SeekBar.OnSeekBarChangeListener getDistanceListener(final int groupPosition, final View parent){
		SeekBar.OnSeekBarChangeListener ret = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The distance is saved only when the finger is lifted, not on every progress
				// step, and the label shows the value read back from preferences.
				Search.setDistance(seekBar.getProgress());
				((TextView)parent.findViewById(R.id.search_distance_text)).setText(Integer.toString(Search.getDistance()));
				checkChangedGroup(groupPosition, parent);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		};
		return ret;
	}
	public static View.OnClickListener categoryVoidClickListener() {
		View.OnClickListener ret = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = (TextView)v.findViewById(R.id.search_group_name);
				CheckBox cb = (CheckBox)v.findViewById(R.id.search_group_checkbox);
				// The row click flips the checkbox, which also fires the check listener that the
				// adapter attaches, and that listener saves and marks the group. The save here
				// then writes the same new state again.
				cb.setChecked(!cb.isChecked());
				PreferencesService.saveSelectedCategory(tv.getText(), cb.isChecked());
				
			}
		};
		return ret;
	}
	
	public static View.OnClickListener categoryTextClickListener() {
		View.OnClickListener ret = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView view = (TextView)v;
				// The clicked text view's parent is the row, and the checkbox is expected to sit
				// in that same row.
				CheckBox cb = (CheckBox)((View)v.getParent()).findViewById(R.id.search_group_checkbox);
				cb.setChecked(!cb.isChecked());
				PreferencesService.saveSelectedCategory(view.getText(), cb.isChecked());
			}
		};
		return ret;
	}
	
	public static CompoundButton.OnCheckedChangeListener getCategorieCheckListener(final int groupPosition, final View parent) {
		CompoundButton.OnCheckedChangeListener ret = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The category title is looked up in the checkbox's own row, so this listener
				// works for any row it is attached to.
				TextView tv = (TextView)((View)buttonView.getParent()).findViewById(R.id.search_group_name);
				PreferencesService.saveSelectedCategory(tv.getText(), isChecked);
				checkChangedGroup(groupPosition, parent);
			}
		};
		return ret;
	}
	
	public static CompoundButton.OnCheckedChangeListener getGroupCheckListener(final int groupPosition, final View parent) {
		CompoundButton.OnCheckedChangeListener ret = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesService.saveSearchGroupChecked(groupPosition, isChecked);
				
				ToggleButton cb = (ToggleButton) parent.getRootView().findViewWithTag("searchCheckbox");
				// With the search toggle already on, the search is rerun at once; otherwise
				// switching the toggle on leaves further work to that toggle's own listener.
				if(cb.isChecked()){
					Search.update();
				}else{
					cb.setChecked(true);
				}
			}
		};
		
		return ret;
	}
	
	public static CompoundButton.OnCheckedChangeListener getSearchCheckedListener(){
		CompoundButton.OnCheckedChangeListener ret = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This only persists the flag and does not rerun the search.
				PreferencesService.saveSearchActive(isChecked);
			}
		};
		
		return ret;
	}
}
