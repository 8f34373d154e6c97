package com.welvibex.nativesso;

import android.text.TextUtils;

import secret.ClientSecretAuth;

import clientauth.ClientAuth;
import clientauth.NoClientAuth;

public class SSOClientAuthentication {

	public static final String CLIENT_SECRET_BASIC = "client_secret_basic";
	public static final String CLIENT_SECRET_POST = "client_secret_post";

	public static ClientAuth getClientAuthentication(String clientSecret, String tokenEndpointAuthMethod) {


		/*
		   If no client secret has been configured, only 'none' authentication is possible.
		 */
		if (TextUtils.isEmpty(clientSecret)) {
			return NoClientAuth.INSTANCE;
		}

		// A null method with a non-empty secret throws NullPointerException in the string switch.
		switch (tokenEndpointAuthMethod) {
			case CLIENT_SECRET_BASIC:
				// The integer picks the secret delivery mode of ClientSecretAuth; basic and post
				// use different values.
				return new ClientSecretAuth(clientSecret, 2);

			case CLIENT_SECRET_POST:
				return new ClientSecretAuth(clientSecret, 3);

			case "none":
			default:
				return NoClientAuth.INSTANCE;
		}
	}

}
