package com.welvibex.nativesso;

import android.text.TextUtils;

import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.NoClientAuthentication;

public class SSOClientAuthentication {

	public static final String CLIENT_SECRET_BASIC = "client_secret_basic";
	public static final String CLIENT_SECRET_POST = "client_secret_post";

	public static ClientAuthentication getClientAuthentication(String clientSecret, String tokenEndpointAuthMethod) {


		/*
		   If no client secret has been configured, only 'none' authentication is possible.
		 */
		if (TextUtils.isEmpty(clientSecret)) {
			return NoClientAuthentication.INSTANCE;
		}

		// A null method with a non-empty secret falls back to 'none' authentication.
		switch (tokenEndpointAuthMethod == null ? "none" : tokenEndpointAuthMethod) {
			case CLIENT_SECRET_BASIC:
				// Basic sends the secret in the Authorization header, post in the form body.
				return new ClientSecretBasic(clientSecret);

			case CLIENT_SECRET_POST:
				return new ClientSecretPost(clientSecret);

			case "none":
			default:
				return NoClientAuthentication.INSTANCE;
		}
	}

}
