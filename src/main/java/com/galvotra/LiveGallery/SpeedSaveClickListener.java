/*
 * Handles the speed screen's save click by returning the chosen speed to the caller and closing
 * the screen.
 */
package com.galvotra.LiveGallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SpeedSaveClickListener implements View.OnClickListener {

    final SpeedPreference preference;

    SpeedSaveClickListener(SpeedPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(View view) {
        // The speed is sent back as the Intent's action string.
        preference.setResult(Activity.RESULT_OK, new Intent().setAction(Integer.toString(preference.speed)));
        preference.finish();
    }
}
