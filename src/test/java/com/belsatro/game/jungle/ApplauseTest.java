/*
 * Drives the launcher activity, Applause, under Robolectric, with a timer whose repeating schedule
 * does nothing, so the clock moves only when tick() posts message 1 to its handler and drains the
 * main looper. Helpers read private fields by reflection (randImage, widthnum, mSoundPool,
 * mMusicPlayer) to find twin cards, map a card index to its img<row><col> view and check sounds.
 * Each test taps cards or clicks dialog buttons, check boxes and menu items, then checks the
 * texts, game time, score and started intents. Screens that Applause starts are built on their own
 * from the captured intents.
 */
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.droidlib.net.GameAd;
import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ScoreloopManager;

import org.junit.After;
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
	/**
	 * Kept so tests can drive the lifecycle (pause, resume, destroy) of the activity that start()
	 * built.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		// The device's part: media info for the raw sounds, or MediaPlayer.create returns null.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		game = start();
	}

	@After
	public void tearDown() {
		// A java.util.Timer starts its own thread when it is constructed, the replacement made in
		// start() included; cancelling it lets that thread end after each test.
		game.mTimer.cancel();
	}

	/** Starts what the launcher starts; ticks come from the tests (message 1), not from a timer thread. */
	private Applause start() throws Exception {
		// The class is found through the launcher intent, and the cast below requires the launcher
		// activity to be Applause.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// get() returns the instance before onCreate has run, so mTimer here was set during
		// construction; it is swapped before setup() runs the lifecycle.
		Applause created = (Applause) controller.get();
		created.mTimer.cancel();
		// Only the three-argument repeating schedule is overridden, so a periodic task never runs;
		// every other overload still reaches the real Timer.
		created.mTimer = new Timer() {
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

	/**
	 * Holds one picture resource per card index; twin() relies on each picture appearing on
	 * exactly one other card.
	 */
	private int[] cards() {
		return ReflectionHelpers.getField(game, "randImage");
	}

	/**
	 * Row-major mapping: with widthnum 3, index 7 gives row 7/3+1 = 3 and column 7%3+1 = 2, so
	 * view "img32". Digits are joined, so rows and columns must stay single-digit.
	 */
	private View card(int index) {
		int width = ReflectionHelpers.getField(game, "widthnum");
		return view("img" + (index / width + 1) + (index % width + 1));
	}

	private void tap(int index) {
		card(index).performClick();
	}

	private void match(int index) {
		tap(index);
		tap(twin(index));
	}

	/**
	 * The resource the card's background was created from; the card back is compared against
	 * getCurSkinImageId(2).
	 */
	private int face(int index) {
		return shadowOf(card(index).getBackground()).getCreatedFromResId();
	}

	/**
	 * Linear scan for a different index with the same picture; throws AssertionError when the
	 * picture has no twin.
	 */
	private int twin(int index) {
		for (int i = 0; i < cards().length; i++)
			if (i != index && cards()[i] == cards()[index]) return i;
		throw new AssertionError();
	}

	/** A card whose picture differs from the pictures of all the given cards. */
	private int other(int... indices) {
		search:
		for (int i = 0; i < cards().length; i++) {
			for (int index : indices)
				if (cards()[i] == cards()[index]) continue search;
			return i;
		}
		throw new AssertionError();
	}

	/**
	 * All count messages are queued first and then run in order by a single drain of the main
	 * looper.
	 */
	private void tick(int count) {
		for (int i = 0; i < count; i++)
			game.handler.sendEmptyMessage(1);
		idle();
	}

	/**
	 * Also runs work posted to the main looper, such as the stub leaderboard's callbacks.
	 */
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

	/**
	 * Scans the largest grid, 6 rows by 5 columns (30 cards); it counts on view() giving null for
	 * every cell the current board lacks.
	 */
	private int cardCount() {
		int count = 0;
		for (int row = 1; row <= 6; row++)
			for (int col = 1; col <= 5; col++)
				if (view("img" + row + col) != null) count++;
		return count;
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Drains the looper so work queued by the button, such as a score submission, has finished
		// before the test checks.
		idle();
	}

	private CharSequence latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void startShowsLevelOneBoard() {
		assertEquals(12, cardCount());
		assertNotNull(view("img43"));
		// The card back is one of three images; all 12 cards must start showing it.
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
		assertEquals(R.drawable.aa, shadowOf(((ImageView) view("game_icon")).getDrawable()).getCreatedFromResId());
		assertTrue(music().isPlaying());
		assertTrue(((CheckBox) view("ck_pause")).isChecked());
		assertTrue(((CheckBox) view("ck_sound")).isChecked());

		// Destroying the activity is expected to release the music player and sound pool and to
		// cancel the timer.
		controller.pause().stop().destroy();
		assertNull(music());
		assertNull(ReflectionHelpers.getField(game, "mSoundPool"));
		// The two-argument overload is not overridden in start(), so it reaches java.util.Timer,
		// which throws IllegalStateException only once the timer is cancelled.
		assertThrows(IllegalStateException.class, () -> game.mTimer.schedule(new TimerTask() {
			@Override public void run() {}
		}, 0));
	}

	@Test
	public void tappedTwinsMatchAndAMissTurnsBackOnTheNextTap() {
		int first = 0, second = twin(0);
		tap(first);
		assertEquals(cards()[first], face(first));
		tap(second);
		assertEquals("Score 5", text("game_score"));
		// A match adds 5 points and 4 seconds: 100 becomes 104.
		assertEquals(104, game.mGameTime);
		assertTrue(played(R.raw.matchit));
		// Tapping a matched card still counts as a tap (3 taps so far), and the card stays face
		// up.
		tap(first);
		assertEquals("3", text("tap_cnt"));
		assertEquals(cards()[first], face(first));

		int miss = other(first), wrong = other(first, miss);
		tap(miss);
		// A second tap on the open card only raises the count to 5; the card stays open, so the
		// next tap makes the miss-and-wrong pair.
		tap(miss);
		assertEquals("5", text("tap_cnt"));
		tap(wrong);
		// A mismatch costs 2 points (5 to 3) and vibrates with the pattern checked below.
		assertEquals("Score 3", text("game_score"));
		assertArrayEquals(new long[] {10, 30, 20, 10},
				shadowOf((Vibrator) game.getSystemService(Activity.VIBRATOR_SERVICE)).getPattern());
		// The mismatched pair turns back only on the next tap, even a tap on an already matched
		// card.
		tap(second);
		assertEquals(game.getCurSkinImageId(2), face(miss));
		assertEquals(game.getCurSkinImageId(2), face(wrong));
		assertEquals(cards()[second], face(second));
	}

	/**
	 * Matches every card still showing the back; a card turned up earlier in the loop as a twin is
	 * skipped, so level 1's 6 pairs give 30 points.
	 */
	private void clearBoard() {
		for (int i = 0; i < cards().length; i++)
			if (face(i) == game.getCurSkinImageId(2)) {
				match(i);
			}
		idle();
	}

	@Test
	public void lastPairShowsScorePaneAndNextOpensLevelTwo() {
		clearBoard();
		assertTrue(played(R.raw.win));
		PopupWindow pane = shadowOf(app).getLatestPopupWindow();
		assertTrue(pane.isShowing());
		assertEquals("1", ((TextView) pane.getContentView().findViewById(R.id.level)).getText());
		assertEquals("30", ((TextView) pane.getContentView().findViewById(R.id.score)).getText());
		tick(3);
		// 100 + 6 matches × 4 = 124, so the three ticks while the pane is showing take no time
		// off.
		assertEquals(124, game.mGameTime);
		pane.getContentView().findViewById(R.id.btn_next).performClick();
		assertFalse(pane.isShowing());
		assertEquals("Level: 2", text("game_level"));
		assertEquals(16, cardCount());
		// Level 2 allows 110 seconds, 10 more than level 1.
		assertEquals(110, ((ProgressBar) view("game_timebar")).getMax());
	}

	@Test
	public void timeRunningOutEndsTheGame() {
		match(0);
		// 104 - 103 = 1 second left; the next tick reaches zero and brings up the game-over
		// dialog.
		tick(103);
		assertEquals("Time: 1", text("game_time"));
		tick(1);
		assertEquals("Game over", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(latestMessage().toString().contains("(5)"));
		// The neutral button retries the level: the score stays and the time resets to 100.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Score 5", text("game_score"));
		assertEquals("Time: 100", text("game_time"));
		// The time runs out again with no button clicked; the test then expects the next tap to
		// start a fresh game at level 1.
		tick(100);
		tap(0);
		assertEquals("Score 0", text("game_score"));
		assertEquals("Level: 1", text("game_level"));
		assertEquals(100, game.mGameTime);
	}

	@Test
	public void pauseBoxStopsTheClockAndTheCards() {
		((CheckBox) view("ck_pause")).setChecked(false);
		tick(5);
		assertEquals(100, game.mGameTime);
		tap(0);
		assertEquals("Game is pause,please resume first!", ShadowToast.getTextOfLatestToast());
		assertEquals(game.getCurSkinImageId(2), face(0));
		((CheckBox) view("ck_pause")).setChecked(true);
		tick(1);
		assertEquals(99, game.mGameTime);

		// Pausing the activity also stops the clock, and resuming restarts it.
		controller.pause();
		tick(5);
		assertEquals(99, game.mGameTime);
		controller.resume();
		tick(1);
		assertEquals(98, game.mGameTime);
	}

	@Test
	public void soundBoxStopsMusicAndEffects() {
		MediaPlayer before = music();
		((CheckBox) view("ck_sound")).setChecked(false);
		assertNull(music());
		// Unchecking ck_sound releases the player (END state) and clears the field; checking it
		// again creates a new player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		match(0);
		assertFalse(played(R.raw.matchit));
		((CheckBox) view("ck_sound")).setChecked(true);
		assertNotSame(before, music());
		assertTrue(music().isPlaying());
	}

	@Test
	public void menuOffersNewGameMoreGamesAndExit() {
		// Back is consumed without finishing; the menu holds items 3 (New Game), 5 (More Games)
		// and 99 (Exit).
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());
		RoboMenu menu = new RoboMenu(game);
		game.onPrepareOptionsMenu(menu);
		assertEquals("New Game", menu.findItem(3).getTitle());
		match(0);
		int faceUp = other(0);
		// One card is left open before New Game; the 5-point match that follows shows the new
		// board keeps no open card from before.
		tap(faceUp);
		shadowOf(game).clickMenuItem(3);
		assertEquals("Score 0", text("game_score"));
		assertEquals("Level: 1", text("game_level"));
		match(other(faceUp));
		assertEquals("Score 5", text("game_score"));

		assertEquals("More Games", menu.findItem(5).getTitle());
		shadowOf(game).clickMenuItem(5);
		Intent more = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(GameAd.getMoreGameUrl(), more.getDataString());

		MediaPlayer player = music();
		assertEquals("Exit", menu.findItem(99).getTitle());
		// Exit starts AdSplash, releases the music player and finishes the activity.
		shadowOf(game).clickMenuItem(99);
		assertEquals(AdSplash.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(game.isFinishing());
	}

	@Test
	public void submittedScoreReachesTheLeaderBoard() {
		match(0);
		view("button_cup").performClick();
		assertTrue(latestMessage().toString().startsWith("Submit your current score (5)"));
		// While the submit question is showing, a tick takes no time off: the time stays at 104.
		tick(1);
		assertEquals(104, game.mGameTime);
		// The stub posts its answer to the main looper, and click() drains it, so the wait dialog
		// is closed before the check.
		click(AlertDialog.BUTTON_POSITIVE);
		Dialog wait = ReflectionHelpers.getField(game, "waitDlg");
		assertFalse(wait.isShowing());
		Intent board = shadowOf(game).getNextStartedActivity();
		assertEquals(HighscoresActivity.class.getName(), board.getComponent().getClassName());
		ListView list = (ListView) shadowOf(Robolectric.buildActivity(HighscoresActivity.class, board).setup().get())
				.getContentView();
		boolean listed = false;
		for (int i = 0; i < list.getCount(); i++)
			listed |= list.getItemAtPosition(i).equals(5);
		assertTrue(listed);
		// Once the dialogs are gone, the clock counts down again: 104 becomes 103.
		tick(1);
		assertEquals(103, game.mGameTime);
	}

	@Test
	public void refusedSubmitAsksAgainWithoutWaitDialog() {
		// With no modes, the stub fails every submission.
		ScoreloopManager.setNumberOfModes(0);
		// 100 ticks run the time out, and the positive button of the resulting dialog submits the
		// score.
		tick(100);
		click(AlertDialog.BUTTON_POSITIVE);
		Dialog wait = ReflectionHelpers.getField(game, "waitDlg");
		assertFalse(wait.isShowing());
		assertEquals("Network error, submit failed, Try again?", latestMessage());
		// The neutral button of the retry dialog opens the leaderboard instead.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(HighscoresActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		tick(1);
		assertEquals("Network error, submit failed, Try again?", latestMessage());
	}

	@Test
	public void settingsComeBackAfterExit() throws Exception {
		((CheckBox) view("ck_sound")).setChecked(false);
		shadowOf(game).clickMenuItem(99);
		// A new instance from start() must read the sound setting saved before Exit; game is
		// reassigned, so tearDown cancels the new timer.
		game = start();
		assertFalse(((CheckBox) view("ck_sound")).isChecked());
		assertNull(music());
	}

	@Test
	public void optionsScreenHandsItsSettingsBack() {
		game.showOptionDlg();
		Intent options = shadowOf(game).getNextStartedActivity();
		OptionActivity screen = Robolectric.buildActivity(OptionActivity.class, options).setup().get();
		// Every box starts checked, because the intent from showOptionDlg carries true for each
		// setting or leaves it unset.
		for (int id : new int[] {R.id.ck_music, R.id.ck_match_sound, R.id.ck_vibrate, R.id.ck_change_theme})
			assertTrue(((CheckBox) screen.findViewById(id)).isChecked());
		((CheckBox) screen.findViewById(R.id.ck_music)).setChecked(false);
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(game).receiveResult(options, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertFalse(((CheckBox) view("ck_sound")).isChecked());
		assertNull(music());
		// Turning music off on the options screen unchecks ck_sound, drops the player and stores
		// isMusic as false.
		assertFalse(game.getSharedPreferences("com.feasy.app.memory.crazyfarm2", 0).getBoolean("isMusic", true));

		OptionActivity back = Robolectric.buildActivity(OptionActivity.class, options).setup().get();
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		((CheckBox) view("ck_sound")).setChecked(true);
		// A cancelled result leaves ck_sound as the test set it.
		shadowOf(game).receiveResult(options, Activity.RESULT_CANCELED, null);
		assertTrue(((CheckBox) view("ck_sound")).isChecked());
	}

	private void chooseOnGameOverList(int position) {
		game.showGameOverDlg2();
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.lv);
		// Positions on the game-over list: 0 retries with the score kept, 1 starts a new game, and
		// 2 goes back to the board as it was.
		list.performItemClick(list.getChildAt(position), position, position);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void gameOverListTriesAgainStartsNewOrGoesBack() {
		match(0);
		chooseOnGameOverList(0);
		assertEquals("Score 5", text("game_score"));
		assertEquals("Time: 100", text("game_time"));
		tap(0);
		chooseOnGameOverList(2);
		assertEquals(cards()[0], face(0));
		chooseOnGameOverList(1);
		assertEquals("Score 0", text("game_score"));
	}

	@Test
	public void saveasRegistersARingtone() throws Exception {
		// The raw sound is copied to ringtones/examplefile.midi, inserted into MediaStore as a
		// ringtone, and set as the system ringtone at the inserted URI plus an id.
		assertTrue(game.saveas(R.raw.win));
		File saved = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/examplefile.midi");
		assertArrayEquals(Files.readAllBytes(saved.toPath()),
				game.getResources().openRawResource(R.raw.win).readAllBytes());
		ShadowContentResolver.InsertStatement insert = shadowOf(game.getContentResolver()).getInsertStatements().get(0);
		assertEquals(true, insert.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertTrue(Settings.System.getString(game.getContentResolver(), Settings.System.RINGTONE)
				.startsWith(insert.getUri() + "/"));
		// A directory in place of the file makes the copy fail, so saveas returns false.
		assertTrue(saved.delete() && saved.mkdir());
		assertFalse(game.saveas(R.raw.win));
	}

	@Test
	public void exitShowsAdSplashThatCloses() {
		shadowOf(game).clickMenuItem(99);
		AdSplash splash = Robolectric.buildActivity(AdSplash.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.ad).getVisibility());
		splash.findViewById(R.id.btn_close).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void levelsMapToBoardsAndTimeUpToTheCap() {
		// Each row holds a level, its card count and its time limit: 100 + 10 × (level - 1),
		// capped at 300. Level 21 gives exactly 300; level 30 would give 390 but is capped.
		int[][] levelCardsTime = {{4, 20, 130}, {6, 24, 150}, {8, 30, 170}, {21, 30, 300}, {30, 30, 300}};
		for (int[] expected : levelCardsTime) {
			ReflectionHelpers.setField(game, "level", expected[0]);
			game.initGame();
			assertEquals(expected[1], cardCount());
			assertEquals(expected[2], ((ProgressBar) view("game_timebar")).getMax());
		}
		assertEquals(R.drawable.oo, shadowOf(((ImageView) view("game_icon")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void missNeverTakesTheScoreBelowZero() {
		// A miss at score 0 leaves the score at 0 rather than going to -2.
		tap(0);
		tap(other(0));
		assertEquals("Score 0", text("game_score"));
	}
}
