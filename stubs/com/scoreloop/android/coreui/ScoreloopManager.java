// Stand-in for the Scoreloop online leaderboard: keeps submitted scores in memory, by mode, and
// answers on the main thread. Nothing goes over the network.
package com.scoreloop.android.coreui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * submitScore takes effect only after init and after setNumberOfModes has made the list for that
 * mode; otherwise the observer receives a failure, later on the main thread, and the score is
 * dropped.
 */
public class ScoreloopManager {
	private static boolean initialized;
	private static final List<List<Integer>> scores = new ArrayList<List<Integer>>();

	public static void init(Context context, String gameId, String gameSecret) {
		initialized = true;
	}

	public static void setNumberOfModes(int modes) {
		while (scores.size() > modes)
			scores.remove(scores.size() - 1);
		while (scores.size() < modes)
			scores.add(new ArrayList<Integer>());
	}

	public static void submitScore(final int score, final int mode, final RequestControllerObserver observer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RequestController controller = new RequestController();
				if (!initialized)
					observer.requestControllerDidFail(controller, new IllegalStateException("init was not called"));
				else if (mode < 0 || mode >= scores.size())
					observer.requestControllerDidFail(controller, new IllegalArgumentException("no mode " + mode));
				else {
					scores.get(mode).add(score);
					observer.requestControllerDidReceiveResponse(controller);
				}
			}
		});
	}

	static List<Integer> getScores(int mode) {
		return mode < scores.size() ? scores.get(mode) : new ArrayList<Integer>();
	}
}
