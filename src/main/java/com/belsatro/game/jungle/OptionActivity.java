/*
 * Copies four boolean settings from the starting intent into check boxes, then copies the boxes
 * back into a result intent when OK is pressed, so the caller reads the edited values in
 * onActivityResult.
 */
package com.belsatro.game.jungle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

/**
 * The options screen: one check box per extra. OK hands the boxes back under the same extra
 * names with RESULT_OK; Back leaves the default RESULT_CANCELED.
 */
public class OptionActivity extends Activity {
	/**
	 * keys and boxIds are parallel arrays: index i pairs an extra name with its check box, so both
	 * must keep the same length and order.
	 */
	private final String[] keys={"GameMusic","MatchSound","Vibrate","ChangeTheme"};
	private final int[] boxIds={R.id.ck_music,R.id.ck_match_sound,R.id.ck_vibrate,R.id.ck_change_theme};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		// An extra that is missing from the intent shows as checked, because the default passed
		// here is true.
		for(int i=0;i<keys.length;i++)
			((CheckBox)findViewById(boxIds[i])).setChecked(getIntent().getBooleanExtra(keys[i], true));
		findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data=new Intent();
				for(int i=0;i<keys.length;i++)
					data.putExtra(keys[i], ((CheckBox)findViewById(boxIds[i])).isChecked());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
