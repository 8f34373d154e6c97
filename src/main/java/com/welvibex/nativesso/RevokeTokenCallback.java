/*
 * Reports the result of an asynchronous OkHttp revoke request to a NativeSSO.RevokeListener. Both
 * outcomes are posted through the given Handler, so the listener runs on that handler's thread and
 * not on OkHttp's callback thread.
 */
package com.welvibex.nativesso;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RevokeTokenCallback implements Callback {


	private final NativeSSO.RevokeListener listener;
	private final Handler handler;

	public RevokeTokenCallback(NativeSSO nativeSSO, Handler handler, NativeSSO.RevokeListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void onFailure(Call call, final IOException e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRevokeResult(false, e);
			}
		});
	}

	@Override
	public void onResponse(Call call, Response response) {
		final boolean success = response.isSuccessful();
		// A non-2xx status counts as a failure, so a 401 reaches the listener as false with an
		// IOException reading "Unexpected HTTP status 401".
		final IOException error = success ? null : new IOException("Unexpected HTTP status " + response.code());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRevokeResult(success, error);
			}
		});


	}


}
