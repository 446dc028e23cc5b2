/*
 * Keeps the owning preference's checkedItems array in step with its dialog: each toggle stores its
 * new state at the clicked row index.
 */
package com.galvotra.LiveGallery;

import android.content.DialogInterface;

final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
	final ListPreferenceMultiSelect preference;

	CheckedItemListener(ListPreferenceMultiSelect select) {
		preference = select;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean val) {
		preference.checkedItems[which] = val;
	}
}
