// Stand-in for the ad network: gives the store's address of more games; nothing is fetched.
package com.droidlib.net;

public class GameAd {
	public static void init(int id) {
	}

	public static String getMoreGameUrl() {
		return "market://search?q=com.belsatro.game";
	}
}
