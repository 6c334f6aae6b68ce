// Stand-in for the Scoreloop SDK's request callback (the online leaderboard is not rebuilt).
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
	void requestControllerDidFail(RequestController controller, Exception exception);
	void requestControllerDidReceiveResponse(RequestController controller);
}
