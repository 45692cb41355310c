/*
 * Watches the payment WebView's navigation for the result URL and turns it into an activity
 * result. Both shouldOverrideUrlLoading and onPageStarted check each URL, so the result is caught
 * whether or not the override is consulted for that load. Either path ends in finishPayment, which
 * finishes the activity.
 */
package com.quamera.bookstore.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamera.bookstore.Configuration;

/**
 * WebViewClient of the payment page. The page ends by loading
 * .../api/webview/payment_result?success=1|0&type=..&message=.. (success may also be true/false);
 * that URL is not loaded: its values go back to the activity that opened the payment as extras
 * requestcode, success, message and type, with RESULT_OK, and the payment activity finishes.
 */
public class CustomWebViewClient extends WebViewClient {
	/**
	 * Matched only against the end of the URL's path, so any host and any path prefix before it
	 * count.
	 */
	private static final String PAYMENT_RESULT = "/api/webview/payment_result";
	private Activity activity;

	public CustomWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (isPaymentResult(url)) {
			finishPayment(url);
			// Returning true keeps the WebView from loading the result URL.
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (isPaymentResult(url)) {
			// Loading is stopped so the result page is not fetched before the activity finishes.
			view.stopLoading();
			finishPayment(url);
			return;
		}
		super.onPageStarted(view, url, favicon);
	}

	private boolean isPaymentResult(String url) {
		String path = Uri.parse(url).getPath();
		// Uri.getPath is null for opaque URLs such as mailto:, which count as not the result.
		return path != null && path.endsWith(PAYMENT_RESULT);
	}

	private void finishPayment(String url) {
		Uri uri = Uri.parse(url);
		String success = uri.getQueryParameter("success");
		Intent intent = new Intent();
		intent.putExtra("requestcode", Configuration.PAYMENT_REQUEST_CODE);
		// Only "1", or "true" in any letter case, count as success; "0", "false", a missing
		// parameter or anything else gives false. For example, success=TRUE gives true.
		intent.putExtra("success", "1".equals(success) || "true".equalsIgnoreCase(success));
		// message and type are null when the URL lacks them.
		intent.putExtra("message", uri.getQueryParameter("message"));
		intent.putExtra("type", uri.getQueryParameter("type"));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
