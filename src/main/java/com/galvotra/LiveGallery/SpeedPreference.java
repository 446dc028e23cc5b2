/*
 * Slider screen for the change interval, counted in seconds by its display math. The lower half of
 * the bar spans up to one hour linearly; the upper half adds up to a day on top of 3600. onCreate
 * inverts the same mapping from the "value" extra.
 */
package com.galvotra.LiveGallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SpeedPreference extends Activity implements SeekBar.OnSeekBarChangeListener {
	int speed;
	private SeekBar seekBar;
	private TextView progressText;
	private View.OnClickListener okListener = new SpeedSaveClickListener(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        setContentView(R.layout.speedbar);
        seekBar = (SeekBar) findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        progressText = (TextView) findViewById(R.id.progress);
        speed = Integer.decode(extras.getString("value"));
        
        if (speed < 3600) {
        	// Inverse of the lower-half formula: with max 100, 720 s gives 720*100/2/3600-1 = 9.
        	seekBar.setProgress(speed * seekBar.getMax()/2/3600 - 1);
        } else {
        	seekBar.setProgress((int) ((speed - 3600.0f) * seekBar.getMax()/2.0f / 86400.0f + seekBar.getMax()/2.0f));
        }
        
        findViewById(R.id.ok).setOnClickListener(okListener);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Lower half: with max 100, progress 9 gives (9+1)*3600/50 = 720 s. Upper half: progress
		// 75 gives 25*86400/50+3600 = 46800 s, shown as 13 hours.
		if (progress < seekBar.getMax()/2)
			speed = (progress + 1) * 3600 / (seekBar.getMax()/2);
		else
			speed = (int) ((progress - seekBar.getMax()/2.0f) * 86400.0f / (seekBar.getMax()/2.0f) + 3600.0f);

		if (speed == 0) {
			progressText.setText(getString(R.string.speed_bar_never_change));
		} else if (speed < 3600) {
			progressText.setText(getString(R.string.speed_bar_text) + " " + speed/60 + getString(R.string.speed_bar_minute));
		} else {
			progressText.setText(getString(R.string.speed_bar_text) + " " + speed/3600 + getString(R.string.speed_bar_hour));
		}
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		;
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		;
	}
}
