/*
 * Saves each spinner choice from the help screen as the int "update" preference, using the item's
 * row id and committing at once; clearing the selection changes nothing.
 */
package com.galvotra.LiveGallery;

import android.view.View;
import android.widget.AdapterView;

final class UpdateIntervalListener implements AdapterView.OnItemSelectedListener {
	final HelptheDeveloper developer;

	UpdateIntervalListener(HelptheDeveloper helptheDeveloper) {
		developer = helptheDeveloper;
	}

	@Override
	public final void onItemSelected(AdapterView adapterview, View view, int position,
			long id) {
		developer.prefs.edit().putInt("update", (int) id).commit();
	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {	}
}
