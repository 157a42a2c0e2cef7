/*
 * Supplies the rows of the category dialog from an array of categories copied once when the
 * adapter is built. Each row shows a category title and a checkbox restored from the saved
 * selection. Text, row and checkbox clicks are wired to Listeners, so a change is written to
 * preferences and the categories search group, whose index comes from a string resource, is marked
 * checked.
 */
package de.callalin.lndw_app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.services.PreferencesService;

import java.util.List;

public class CategoryDialogAdapter extends BaseAdapter implements ListAdapter {
	/**
	 * The empty array only gives toArray its element type; toArray returns a new array sized to
	 * the list.
	 */
	EventCategory[] eventCategories = new EventCategory[0];
	LayoutInflater inflater;
	private int groupPosition;
	
	public CategoryDialogAdapter(Context context, List<EventCategory> objects){
		// Copying means later changes to the passed list are not seen by the adapter.
		this.eventCategories = objects.toArray(eventCategories);
		inflater = LayoutInflater.from(context);
		String groupPositionString = context.getString(R.string.categoryGroup);
		this.groupPosition = Integer.parseInt(groupPositionString);
	}
	
	
	@Override
	public int getCount() {
		return eventCategories.length;
	}

	@Override
	public Object getItem(int position) {
		return eventCategories[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View ret = inflater.inflate(R.layout.search_category, parent, false);
		
		TextView textView = (TextView)ret.findViewById(R.id.search_group_name);
		textView.setText(eventCategories[position].getTitle());
		textView.setClickable(true);
		textView.setOnClickListener(Listeners.categoryTextClickListener());
		
		CheckBox checkBox = (CheckBox)ret.findViewById(R.id.search_group_checkbox);
		// The saved state is applied before the checkbox listener is attached below, so restoring
		// it does not save anything or mark the group.
		checkBox.setChecked(PreferencesService.getSelectedCategory(textView.getText().toString()));
		
		ret.setClickable(true);
		ret.setOnClickListener(Listeners.categoryVoidClickListener());
		checkBox.setOnCheckedChangeListener(Listeners.getCategorieCheckListener(groupPosition, parent));
			
		return ret;
	}

}
