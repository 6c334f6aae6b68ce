// Stand-in for the ad network: keeps its id and gives the store's address of more games;
// nothing is fetched.
package com.droidlib.net;

public class GameAd {
	private static int adId;

	public static void init(int id) {
		adId = id;
	}

	public static String getMoreGameUrl() {
		return "market://search?q=com.belsatro.game";
	}
}
