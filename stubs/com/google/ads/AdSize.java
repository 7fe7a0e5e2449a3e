/*
 * Stand-in for the ad service's banner sizes. The ad service is not rebuilt here; this holds only
 * the size the screens ask for.
 */
package com.google.ads;

public final class AdSize {

	/**
	 * Holds no width or height, unlike the library's.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
