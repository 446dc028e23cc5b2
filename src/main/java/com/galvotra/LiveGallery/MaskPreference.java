/*
 * Slider screen that previews a darken or brighten filter on a test image. The current value comes
 * from the "value" extra via Integer.decode, so hex text such as "0x22" is accepted. The
 * mask-enable checkbox is read from LiveGalleryWallpaperSettings, and the OK button gets a
 * MaskSaveClickListener tied to this activity.
 */
package com.galvotra.LiveGallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class MaskPreference extends Activity implements SeekBar.OnSeekBarChangeListener {
	SharedPreferences prefs;
	CheckBox enableCheckBox;
	int progress;
	private SeekBar seekBar;
	private ImageView testImage;
	private TextView messageText;
	private View.OnClickListener okListener = new MaskSaveClickListener(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

		prefs = getApplicationContext().getSharedPreferences("LiveGalleryWallpaperSettings", MODE_PRIVATE);

        setContentView(R.layout.maskbar);
        seekBar = (SeekBar) findViewById(R.id.seek);
        // The listener is set before setProgress below, so a changed initial value updates the
        // preview and message.
        seekBar.setOnSeekBarChangeListener(this);
        testImage = (ImageView) findViewById(R.id.testImage);
        messageText = (TextView) findViewById(R.id.textMsg);
        enableCheckBox = (CheckBox) findViewById(R.id.cbEnableMask);
    	enableCheckBox.setChecked(prefs.getBoolean("maskEnable", getApplicationContext().getResources().getBoolean(R.bool.maskEnable_default)));
        progress = Integer.decode(extras.getString("value"));

		seekBar.setProgress(progress);
        findViewById(R.id.ok).setOnClickListener(okListener);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.progress = progress;
		if (this.progress == 0 || this.progress == 511) {
			messageText.setText(getResources().getString(R.string.mask_bar_progressive));
		} else {
			messageText.setText("");
		}
		
        // Below 256, progress scales each RGB channel (128 gives multiplier 0x80, about half
        // brightness) and adds nothing. From 256 up, colours are kept and progress-256 is added
        // per channel, so 300 adds 44.
        LightingColorFilter lcf = new LightingColorFilter(
        		progress < 256 ? 0xFF000000 + (progress << 16) + 
        				(progress << 8) + (progress) : 0xFFFFFFFF, 
        		progress < 256 ? 0 : 0xFF000000 + ((progress - 256) << 16) + 
        				((progress - 256) << 8) + (progress - 256));
        testImage.setColorFilter(lcf);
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
