package com.beltanor.cardrummy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers shared by the screens that connect to the games service.
 */
public class BaseGameUtils {

	/**
	 * Starts the result's resolution when it has one and returns true; a resolution that cannot be
	 * sent retries the connection. Otherwise shows the given message and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		// A resolution is started only when the result offers one. The outcome comes back to the
		// activity under requestCode.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// A resolution that cannot be sent retries the connection and shows no dialog, and
				// the caller sees false.
				client.connect();
				return false;
			}
		}
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
		.setNeutralButton(android.R.string.ok, null).show();
		return false;
	}

	/** Shows the error string for a sign-in result that did not succeed. */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp,
			int errorDescription) {
		// errorDescription is a string resource id, not the text itself.
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescription))
		.setNeutralButton(android.R.string.ok, null).show();
	}
}
