package com.zenrano.kidsongs3;

public class GlobalConstant {

	/**
	 * Read by the interstitial ad, which this app does not hold; leaving the player by back clears it.
	 */
	public static boolean isNeedToShowInterAd;
}
