package com.belsatro.game.jungle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.droidlib.net.GameAd;
import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ScoreloopManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ApplauseTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Applause game;

	@Before
	public void setUp() throws Exception {
		// The device's part: media info for the raw sounds, or MediaPlayer.create returns null.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		game = start();
	}

	/** Starts what the launcher starts; ticks come from the tests (message 1), not from a timer thread. */
	private Applause start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		((Applause) controller.get()).mTimer = new Timer() {
			@Override public void schedule(TimerTask task, long delay, long period) {}
		};
		return (Applause) controller.setup().get();
	}

	private View view(String name) {
		return game.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private int[] cards() {
		return ReflectionHelpers.getField(game, "randImage");
	}

	private void tap(int index) {
		int width = ReflectionHelpers.getField(game, "widthnum");
		view("img" + (index / width + 1) + (index % width + 1)).performClick();
	}

	private int face(int index) {
		int width = ReflectionHelpers.getField(game, "widthnum");
		return shadowOf(view("img" + (index / width + 1) + (index % width + 1)).getBackground()).getCreatedFromResId();
	}

	private int twin(int index) {
		for (int i = 0; i < cards().length; i++)
			if (i != index && cards()[i] == cards()[index]) return i;
		throw new AssertionError();
	}

	private int other(int index) {
		for (int i = 0; i < cards().length; i++)
			if (cards()[i] != cards()[index]) return i;
		throw new AssertionError();
	}

	private void tick(int count) {
		for (int i = 0; i < count; i++)
			game.handler.sendEmptyMessage(1);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean played(int rawId) {
		SoundPool pool = ReflectionHelpers.getField(game, "mSoundPool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	private MediaPlayer music() {
		return ReflectionHelpers.getField(game, "mMusicPlayer");
	}

	private int cardCount() {
		int count = 0;
		for (int row = 1; row <= 6; row++)
			for (int col = 1; col <= 5; col++)
				if (view("img" + row + col) != null) count++;
		return count;
	}

	private CharSequence latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void startShowsLevelOneBoard() {
		assertEquals(12, cardCount());
		assertNotNull(view("img43"));
		int back = game.getCurSkinImageId(2);
		assertTrue(back == R.drawable.image0 || back == R.drawable.image1 || back == R.drawable.image2);
		for (int i = 0; i < 12; i++)
			assertEquals(back, face(i));
		assertEquals(game.getCurSkinImageId(1), shadowOf(view("main").getBackground()).getCreatedFromResId());
		assertEquals("Score 0", text("game_score"));
		assertEquals("Level: 1", text("game_level"));
		assertEquals("Time: 100", text("game_time"));
		assertEquals("0", text("tap_cnt"));
		ProgressBar bar = (ProgressBar) view("game_timebar");
		assertEquals(100, bar.getMax());
		assertEquals(100, bar.getProgress());
		assertEquals(R.drawable.aa, shadowOf(((android.widget.ImageView) view("game_icon")).getDrawable()).getCreatedFromResId());
		assertTrue(music().isPlaying());
		assertTrue(((CheckBox) view("ck_pause")).isChecked());
		assertTrue(((CheckBox) view("ck_sound")).isChecked());
	}
}
