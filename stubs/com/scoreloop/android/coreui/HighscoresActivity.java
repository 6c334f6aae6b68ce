// Stand-in for the Scoreloop leader board screen: lists the scores of mode 0 that
// ScoreloopManager keeps, highest first.
package com.scoreloop.android.coreui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HighscoresActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Integer> list = new ArrayList<Integer>(ScoreloopManager.getScores(0));
		Collections.sort(list, Collections.reverseOrder());
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_1, list));
		setContentView(lv);
	}
}
