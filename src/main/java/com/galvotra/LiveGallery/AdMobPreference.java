/*
 * Preference row whose view is replaced entirely by the admob_preference layout instead of the
 * usual title and summary.
 */
package com.galvotra.LiveGallery;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdMobPreference extends Preference {
	public AdMobPreference(Context context) {
		super(context, null);
	}

	public AdMobPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Inflated without a parent, so layout parameters on the layout's root are dropped.
		LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return l.inflate(R.layout.admob_preference, null);
	}
}
