/*
 * Keeps integer counters keyed by a flag string in a private SharedPreferences file. checkRed
 * reads a counter and reports whether it equals an expected value. hasFlag tests bits in an int
 * mask.
 */
package com.caltanix.sdk.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnelia.lohsy.ljsomsh.PTLog;

/**
 * Keeps per-flag integer counters in the private "caltanix_facebook_cache" preferences file.
 */
public class FacebookCache {

	/* 红点 */

	/**
	 * 获取状态缓存
	 */
	public static int getCount(Context context, String flag) {
		SharedPreferences preferences = context.getSharedPreferences("caltanix_facebook_cache", Context.MODE_PRIVATE);
		return preferences.getInt(flag, 0);
	}

	/**
	 * 累加计数
	 */
	public static void addCount(Context context, String flag, int point) {
		// A flag that was never written reads as 0, so the first add stores point itself.
		int curPoint = getCount(context, flag);
		SharedPreferences.Editor editor = context.getSharedPreferences("caltanix_facebook_cache", Context.MODE_PRIVATE)
				.edit();
		editor.putInt(flag, curPoint + point);
		editor.apply(); //异步
	}

	public static boolean checkRed(Context context, String flag, int predata) {
		int value = FacebookCache.getCount(context, flag);
		PTLog.info("checkRed  - args.==================" + value);

		return (value == predata);
	}

	/**
	 * 判断是否佩戴的flag
	 */
	public static boolean hasFlag(Context context, int in, int flag) {
		// Any shared bit makes this true; for example, in 6 with flag 2 gives 6 & 2 = 2, which is
		// true.
		return (in & flag) > 0;
	}
}
