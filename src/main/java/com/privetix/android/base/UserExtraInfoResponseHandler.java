/*
 * Handles the extra-user-info response. It replaces the static userExtraInfo with data from the
 * response, or with an empty one when the code is not 0, and then sets the auto-login flag. A
 * request failure only logs an error.
 */
package com.privetix.android.base;

import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserExtraInfoResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final PrivetixApplication application;

	UserExtraInfoResponseHandler(final PrivetixApplication privetixApplication) {
		application = privetixApplication;
	}

	@Override
	public void onSuccess(final int stateCode, final Header[] headers, final String responseBody) {
		super.onSuccess(stateCode, headers, responseBody);
		Logger.info("PrivetixApplication", responseBody);

		try {
			JSONObject obj = new JSONObject(responseBody);

			// optInt returns 0 when "code" is absent, so a body without a code takes the success
			// branch.
			if (obj.optInt("code") == 0) {
				PrivetixApplication.userExtraInfo = new UserExtraInfo(obj.optJSONObject("data"));
			} else {
				// An object built from empty JSON means userExtraInfo is non-null after any
				// successful parse.
				PrivetixApplication.userExtraInfo = new UserExtraInfo(new JSONObject());
			}

			PrivetixApplication.setAutoLoginDisabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(final Throwable throwable, final String responseBody) {
		super.onFailure(throwable, responseBody);
		Logger.error("PrivetixApplication", "requestUserExtraInfo failed");
	}
}
