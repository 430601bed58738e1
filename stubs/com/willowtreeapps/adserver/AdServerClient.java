/*
 * Stand-in for the ad network's client library, which no registry serves and whose server can't be
 * had here. It makes its own plain ads, each a solid colour, and hands them to the Handler as the
 * task expects: one at once, then one every INTERVAL_MS, each as a Message with what = 1.
 */
package com.willowtreeapps.adserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;

public class AdServerClient {
	public static final long INTERVAL_MS = 30000;
	private static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA };

	private final String appid;
	private final String udid;
	private final Handler handler;
	// Number of the ad now shown; -1 before the first
	private int shown = -1;

	private final Runnable next = new Runnable() {
		public void run() {
			shown++;
			handler.obtainMessage(1, new ColorDrawable(COLORS[shown % COLORS.length])).sendToTarget();
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	public AdServerClient(String appid, String udid, Context context, Handler handler) {
		this.appid = appid;
		this.udid = udid;
		this.handler = handler;
	}

	public void startRotation() {
		handler.post(next);
	}

	public void stopRotation() {
		handler.removeCallbacks(next);
	}

	public Intent click() {
		if (shown < 0) {
			return null;
		}
		return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("http").authority("ads.example")
				.appendQueryParameter("ad", String.valueOf(shown)).appendQueryParameter("app", appid)
				.appendQueryParameter("device", udid).build());
	}
}
