/*
 * Settings screen for the wallpaper, stored in the LiveGalleryWallpaperSettings file. The about
 * and HTD rows open screens; speed and mask open slider activities seeded with the current value,
 * whose returned string onActivityResult saves; goGold opens a market link. At startup the
 * directory list is filled from MediaStore image paths, and a mask value of "-1" is reset to
 * "0x22" whenever it is written.
 */
package com.galvotra.LiveGallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LiveGalleryPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // Returns true for the keys handled here; every other row falls through to the default
	    // handling.
	    boolean bReturn = true;
	    Intent i = new Intent();
	    if (preference.getKey().equals("about")) {
	    	i.setClass(this, About.class);
	    	startActivity(i);
	    
	    } else if (preference.getKey().equals("HTD")) {
	    	i.setClass(this, HelptheDeveloper.class);
	    	startActivity(i);
	    
	    } else if (preference.getKey().equals("speed")) {
	    	i.setClass(this, SpeedPreference.class)
	    		.putExtra("value", getPreferenceManager().getSharedPreferences().getString("speed", 
	    				getResources().getString(R.string.delay_default)));
	    	// Request code 0 marks a speed result in onActivityResult; the extra carries the
	    	// stored value or the delay_default string.
	    	startActivityForResult(i, 0);
	    	
	    } else if (preference.getKey().equals("mask")) {
	    	i.setClass(this, MaskPreference.class)
	    		.putExtra("value", getPreferenceManager().getSharedPreferences().getString("mask", 
	    				getResources().getString(R.string.mask_default)));
	    	// Request code 1 marks a mask result.
	    	startActivityForResult(i, 1);
	    	
	    } else if (preference.getKey().equals("goGold")) {
	    	Intent inet = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.livegallerygold_market_link)));
	    	// Any failure to start the market link, such as no app handling it, is ignored.
	    	try {
	    		startActivity(inet);
	    	} catch (Exception e) {
	    		;
	    	}
	    
	    } else bReturn = super.onPreferenceTreeClick(preferenceScreen, preference);
	    
		return bReturn;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The chosen value comes back as the result intent's action string and is written through
	    // that preference's editor.
	    if (requestCode == 0 && resultCode != RESULT_CANCELED) {
		    SharedPreferences.Editor editor = findPreference("livegallery_preferences").getEditor();
		    editor.putString("speed", data.getAction()).commit();
	    } else if (requestCode == 1 && resultCode != RESULT_CANCELED) {
		    SharedPreferences.Editor editor = findPreference("livegallery_preferences").getEditor();
		    editor.putString("mask", data.getAction()).commit();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before addPreferencesFromResource so the inflated preferences use the named
	    // file rather than the default one.
	    getPreferenceManager().setSharedPreferencesName("LiveGalleryWallpaperSettings");
	    addPreferencesFromResource(R.xml.preferences);
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	    ListPreference list = (ListPreference) getPreferenceScreen().findPreference("directory");

	    // Guard against failing to get directories
	    String[] directories;
	    try {
	        directories = getImageDirectories();
	    } catch(Exception ex) {
	        directories = null;
	    }

	    // Assuming all got well, setup the listbox
	    if (directories != null && directories.length > 0) {
	        list.setSummary(getResources().getText(R.string.directory_summary));
	        list.setEnabled(true);
	        // Sorted here because getImageDirectories returns paths in hash order; each path
	        // serves as both the shown entry and the stored value.
	        Arrays.sort(directories, String.CASE_INSENSITIVE_ORDER);
	        list.setEntries(directories);
	        list.setEntryValues(directories);
	    } else {
	        list.setSummary(getResources().getText(R.string.directory_empty));
	        list.setEnabled(false); // Grey it out so it cannot be pushed, as nothing is even there
	    }
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		SharedPreferences.Editor edit = prefs.edit();
		// Writing "0x22" fires this listener again, but the value no longer equals "-1", so the
		// reset stops after one round.
		if (key.equals("mask") && prefs.getString("mask", "0x22").equals("-1")) {
			((ListPreference) getPreferenceScreen().findPreference("mask")).setValue("0x22");
			edit.putString("mask", "0x22");
			edit.commit();
		}
	}
	
	/**
	 * Builds the set of folders holding JPEG or PNG images known to MediaStore, e.g.
	 * ".../DCIM/a.jpg" yields ".../DCIM". Returns null when the query throws or gives no cursor,
	 * and an empty array when nothing matches.
	 */
	private String[] getImageDirectories() {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor images = null;
	    Map<String, String> dirList = new HashMap<String, String>();

	    try {
	        images = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	        		projection, "mime_type in ('image/jpeg','image/png')", null, null);
	    } catch(Exception ex) {
	        ex.printStackTrace();
	        images = null;
	    }

	    if (images != null)  {
	        while (images.moveToNext()) {
	            String image = images.getString(0);
	            // A path without a separator makes lastIndexOf return -1 and substring throw;
	            // onCreate catches that and treats it as no directories.
	            String fPath = image.substring(0, image.lastIndexOf(File.separatorChar));
	            if (! dirList.containsKey(fPath))
	                dirList.put(fPath, fPath);
	        }
	        images.close();

	        return dirList.values().toArray(new String[0]);
	    }

	    return null;
	}
}
