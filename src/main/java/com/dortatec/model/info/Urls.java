/*
 * Builds one header constant when the class loads. NO_WRAP keeps the Base64 text on a single line,
 * as a header value needs.
 */
package com.dortatec.model.info;

import android.util.Base64;

public class Urls {

	/**
	 * Value of the Authorization header of every API request: HTTP Basic credentials of the app's
	 * API client. Put the real client id and secret in place of the placeholders.
	 */
	public static final String base64EncodedCredentials = "Basic "
			+ Base64.encodeToString("YOUR_API_CLIENT_ID:YOUR_API_CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
}
