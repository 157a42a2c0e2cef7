/*
 * Builds the category filter dialog of the search screen. It lists every category Search has
 * cached, through CategoryDialogAdapter. Its close button reruns Search.update, and its custom
 * title selects or deselects all categories on each click. Whether the dialog is cancelled or
 * dismissed, Listeners.checkChangedGroup marks the categories search group as checked in the
 * search dialog. The static groupPosition, parsed from a string resource, is shared by the
 * listeners created here, and categoryDialog keeps the most recently built dialog.
 */
package de.callalin.lndw_app.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.callalin.lndw.R;
import de.callalin.lndw_app.db.objects.EventCategory;
import de.callalin.lndw_app.services.PreferencesService;

import java.util.List;

public class CategoryDialog {
	private static AlertDialog categoryDialog;
	static View parent;
	static int groupPosition;

	/**
	 * Generates a AlertDialog to select categories. Pressed checkbox and text for dedicated view cause an update of filter settings
	 * Final List view produced by CategoryDialogAdapter
	 * Clicking the title toggles all categories at once.
	 * 
	 * @param context Activity Context
	 * @param searchDialog Parent Search Dialog
	 * @return the category dialog
	 */
	
	public static AlertDialog getCategoryDialog(final Context context,
			final View searchDialog) {
		
		// The resource must hold a plain integer; any other text makes parseInt throw
		// NumberFormatException.
		groupPosition = Integer.parseInt(context.getString(R.string.categoryGroup));
		
		// Search.update must already have run, since it is what fills this list; before that it is
		// null.
		List<EventCategory> categories = Search.getAllEventCategories();
		AlertDialog.Builder categoryDialogBuilder = new AlertDialog.Builder(context);
		
		View view = LayoutInflater.from(context).inflate(R.layout.category, null);
		categoryDialogBuilder.setView(view);
		final ListView list = (ListView)view.findViewById(R.id.categoryList);
		
		list.setAdapter(new CategoryDialogAdapter(context, categories));
		
		
		// Cancelling and dismissing both mark the categories group as changed, so it is checked
		// whichever way the dialog closes.
		categoryDialogBuilder
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Listeners.checkChangedGroup(groupPosition, searchDialog);
			}
		});
		
		categoryDialogBuilder.setPositiveButton(R.string.closeSearch, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button's dismiss then also reaches the dismiss listener below, so the search
				// is rerun first and the group is marked after it.
				Search.update();
				dialog.dismiss();
			}
		});
		
		categoryDialog = categoryDialogBuilder.create();
		
		categoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Listeners.checkChangedGroup(groupPosition, searchDialog);
			}
		});
		
		View title = LayoutInflater.from(context).inflate(R.layout.search_title, null);
		TextView tv = (TextView) title.findViewById(R.id.searchTitleText);
		tv.setTextAppearance(context, android.R.style.TextAppearance_DialogWindowTitle);
		tv.setText(context.getString(R.string.categories));
		tv.setClickable(true);
		tv.setOnClickListener(new View.OnClickListener() {
			
			// This flag lives in the listener and ignores the current checkboxes. Starting at
			// false, the first click clears every category, the second selects all, and so on,
			// alternating.
			boolean enable = false;
			
			@Override
			public void onClick(View v) {
				Log.w("onclick ", "called");
				// Each category's choice is saved in preferences. Only the rows on screen exist as
				// child views, so only their checkboxes are set here; rows scrolled in later read
				// the saved value in the adapter's getView. Setting a checkbox also fires its
				// check listener, which saves again and marks the group.
				for(int i=0; i<list.getCount(); i++){
					String name = ((EventCategory)list.getAdapter().getItem(i)).getTitle();
					PreferencesService.saveSelectedCategory(name, enable);
					list.invalidate();
					int start = list.getFirstVisiblePosition();
					int end = list.getLastVisiblePosition();
					// getChildAt counts only visible children, so j - start turns an adapter
					// position into a child index. For example, with positions 5 to 9 visible, j =
					// 5..9 maps to children 0..4.
					for(int j=start;j<=end;j++){
						((CheckBox)list.getChildAt(j-start).findViewById(R.id.search_group_checkbox)).setChecked(enable);
					}
				}
				enable = !enable;
			}
		});
		((ToggleButton)title.findViewById(R.id.searchTitleToggle)).setVisibility(View.GONE);
		((ToggleButton)title.findViewById(R.id.searchTitleToggle)).setHeight(0);
		// The shared title layout carries a toggle that this dialog does not use, so it is hidden
		// and given zero height above.
		categoryDialog.setCustomTitle(title);
		
		return categoryDialog;
	}
}
