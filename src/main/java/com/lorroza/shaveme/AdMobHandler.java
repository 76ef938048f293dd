package com.lorroza.shaveme;

public class AdMobHandler {
	private static GameActivity mActivity = null;

	public static void init(GameActivity activity) {
		mActivity = activity;
	}

	// 0 hides the ad, 1 shows it, 2 puts it at the top, 3 at the bottom
	public static void sendMessage(int what) {
		// Messages sent before init, or before the activity has its ad handler, are dropped.
		if (mActivity != null && mActivity.mAdHandler != null) {
			mActivity.mAdHandler.sendEmptyMessage(what);
		}
	}
}
