/*
 * Inflates the ad_splash layout and wires btn_close to finish(); no result is set, so a caller
 * that waits for one gets RESULT_CANCELED.
 */
package com.belsatro.game.jungle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Shown as the game closes: the ad banner and a Close button that finishes it.
 */
public class AdSplash extends Activity {
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_splash);
		findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
