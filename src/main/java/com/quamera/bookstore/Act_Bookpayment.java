/*
 * Shows a payment web page inside a WebView. onCreate reads the payment details from the launching
 * intent's extras and has setURL build the query URL from them, adding the selected book's coupon
 * when one is used. It then loads that URL with JavaScript enabled. While the page loads, a chrome
 * client shows or hides the progress layout, and CustomWebViewClient handles the page navigation.
 */
package com.quamera.bookstore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.quamera.bookstore.gui.CustomWebViewClient;
import com.quamera.bookstore.utility.Util;

public class Act_Bookpayment extends SherlockActivity{
	private WebView webview;
	private LinearLayout progressBar;
	private String url = "";
	/**
	 * These hold the intent extras, which are passed to setURL in a fixed positional order.
	 */
	private String paymentType, transactionID, userID, totalPayment,bookID;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
	
		// The activity must be started with an extras bundle, because each value below is read
		// from it without a null check.
		Bundle argument = getIntent().getExtras();
		Util.setDefaultActionBar(getSupportActionBar(), "Payment", false);
		paymentType = argument.getString("paymentType");
		transactionID = argument.getString("transactionID");
		userID = argument.getString("userID");
		totalPayment = argument.getString("totalPayment");
		bookID = argument.getString("bookID");
		
		// This must run before loadUrl, because it is the only place the url field is filled in.
		this.setURL(paymentType, transactionID, userID, totalPayment,bookID);
		
		Log.i("URL PAYMENT",url);
		
		webview = (WebView)findViewById(R.id.payment_webview);
		progressBar = (LinearLayout)findViewById(R.id.web_progress);
		webview.setWebChromeClient(new WebChromeClient (){
			  @Override
			  public void onProgressChanged(WebView view, int newProgress) {
			    // The progress bar disappears once loading reaches 100%
				if(newProgress == 100){
					progressBar.setVisibility(View.GONE);
				}
				else{
					progressBar.setVisibility(View.VISIBLE);
				}
			  }
			});
		webview.setWebViewClient(new CustomWebViewClient(this));
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(url);
	}
	
	/**
	 * pData is positional: method, transaction id, user id, total, book id. For example,
	 * ("card","T1","7","50000","12") without a coupon gives
	 * ?method=card&transaction_id=T1&user_id=7&total_bayar=50000&book_id=12.
	 */
	private void setURL(String... pData){
		String coupon = "";
		// The coupon parameter is added only when the globally selected book is flagged to use its
		// coupon.
		if(Configuration.selectedBook.useCoupon){
			String code = Configuration.selectedBook.coupon;
			coupon = "&coupon=" + code;
		}
		url = "https://shop.example/api/webview/payment" + "?method="+pData[0]+"&transaction_id="+pData[1]+"&user_id="+pData[2]+"&total_bayar="+pData[3]+"&book_id="+pData[4] + coupon;
		// Only this payment method, matched ignoring case, gets the device's local IP address
		// appended as an extra parameter.
		if(pData[0].equalsIgnoreCase("mandiri_ecash")){
			String ipAddress = Util.getLocalIpAddress();
			url += "&ip="+ipAddress;
		}
		Log.i("BOOKSTORE",url);
	}
	
}
