/*
 * Stand-in for the ad service's request. The ad service is not rebuilt here: the request is
 * never sent; it holds only the members the screens call.
 */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * This stub drops the id; the ad library records it as a test device.
	 */
	public AdRequest addTestDevice(String pDeviceId) {
		return this;
	}
}
