package com.obsanex.plus.parse;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsanex.plus.base.BaseActivity;

/**
 * Sends Firebase SELECT_CONTENT events through the analytics instance that a BaseActivity
 * provides.
 */
public class ContentSelectLogger {

	/**
	 * Logs nothing when itemName is empty, the activity is not a BaseActivity, or it is finishing.
	 * The category is passed on as given, even if empty.
	 */
	public static void logSelectContent(String category, Activity activity,
	                                    String itemName) {
		if (!TextUtils.isEmpty(itemName) && activity instanceof BaseActivity
				&& !activity.isFinishing()) {
			FirebaseAnalytics analytics = ((BaseActivity) activity).getAnalytics();
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		}
	}

	/**
	 * The id argument is never written into the event, so this sends the same event as the
	 * three-argument overload.
	 */
	public static void logSelectContent(String category, Activity activity,
	                                    String id, String itemName) {
		if (!TextUtils.isEmpty(itemName) && activity instanceof BaseActivity
				&& !activity.isFinishing()) {
			FirebaseAnalytics analytics = ((BaseActivity) activity).getAnalytics();
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);

			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		}
	}
}
