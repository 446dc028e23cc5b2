/*
 * Click handler for the About screen that opens the facebook_link resource with ACTION_VIEW, then
 * finishes About so going back does not return to it.
 */
package com.galvotra.LiveGallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class FacebookClickListener implements android.view.View.OnClickListener {
	final About about;

	FacebookClickListener(About about) {
		this.about = about;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				about.getResources().getString(R.string.facebook_link)));
		about.startActivity(intent);
		about.finish();
	}
}
