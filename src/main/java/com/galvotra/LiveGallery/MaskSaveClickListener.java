/*
 * Handles the mask screen's save click: it stores the checkbox state, returns the progress to the
 * caller and closes the screen.
 */
package com.galvotra.LiveGallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class MaskSaveClickListener implements View.OnClickListener {

    final MaskPreference preference;

    MaskSaveClickListener(MaskPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(View view) {
        preference.prefs.edit().putBoolean("maskEnable", preference.enableCheckBox.isChecked()).commit();
        // The progress is sent back as the Intent's action string, not as an extra.
        preference.setResult(Activity.RESULT_OK, new Intent().setAction(Integer.toString(preference.progress)));
        preference.finish();
    }
}
