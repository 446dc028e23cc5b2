/*
 * Lets several entry values be chosen where ListPreference holds one. onPrepareDialogBuilder ticks
 * the boxes whose values appear in the stored string split on SEPARATOR. On OK, onDialogClosed
 * joins the ticked values back in entry order and stores them. checkedItems carries the ticks
 * between the two calls, so closing relies on the same dialog having been prepared first.
 */
package com.galvotra.LiveGallery;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * List preference whose dialog checks any number of entries. The checked values are stored joined
 * by SEPARATOR, which WallpaperRenderer.refreshFileList splits on.
 */
public class ListPreferenceMultiSelect extends ListPreference {
	static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

	/** One flag per entry, kept in step with the dialog's boxes by CheckedItemListener */
	boolean[] checkedItems;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The boxes start from the stored value; the OK and cancel buttons stay.
		CharSequence[] values = getEntryValues();
		// A null value ticks nothing, and an empty one splits to a single empty string.
		List<String> stored = Arrays.asList(getValue() == null ? new String[0] : getValue().split(SEPARATOR));
		checkedItems = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			checkedItems[i] = stored.contains(values[i].toString());
		}
		builder.setMultiChoiceItems(getEntries(), checkedItems, new CheckedItemListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			StringBuilder value = new StringBuilder();
			CharSequence[] values = getEntryValues();
			for (int i = 0; i < values.length; i++) {
				if (checkedItems[i]) {
					// The separator goes only between values, so with nothing ticked the empty
					// string is stored.
					if (value.length() > 0) {
						value.append(SEPARATOR);
					}
					value.append(values[i]);
				}
			}
			if (callChangeListener(value.toString())) {
				setValue(value.toString());
			}
		}
	}
}
