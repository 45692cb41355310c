/*
 * Walks the shop's buy flow under Robolectric: the book detail, the coupon dialog, the payment
 * information screen, and the payment page, whose browser the test plays itself. pay() takes the
 * result URL from the server's redirect without following it, hands that URL to the page's
 * WebViewClient, and passes the page's result back to the dashboard as startActivityForResult
 * would. WebService.lastTransId and markPaid let a test name the transaction in the expected URL
 * and switch it to paid.
 */
package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;

import host.Launcher;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Every payment page URL starts with this, followed by the method name and the transaction's
	 * query parameters.
	 */
	private static final String PAYMENT = "https://shop.example/api/webview/payment?method=";
	private Act_Dashboard dash;

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Fragment openBook(int position) throws Exception {
		return TestSupport.openBook(dash, (GridView) TestSupport.shop(dash).getView().findViewById(R.id.gv_book), position);
	}

	private void back() {
		dash.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	private Dialog couponDialog(Fragment detail) {
		detail.getView().findViewById(R.id.buttonprice).performClick();
		ShadowLooper.idleMainLooper();
		// The coupon dialog is a DialogFragment found by its tag.
		return ((DialogFragment) detail.getFragmentManager().findFragmentByTag("coupondialog")).getDialog();
	}

	private static void apply(Dialog coupon, String code) {
		((EditText) coupon.findViewById(R.id.et_coupon)).setText(code);
		coupon.findViewById(R.id.btn_apply_coupon).performClick();
	}

	private View paymentScreen(final int container) throws Exception {
		// The payment screen is swapped in after the order request returns, so the test waits for
		// the container to be filled.
		TestSupport.waitFor(() -> dash.getSupportFragmentManager().findFragmentById(container) != null, 10000);
		return dash.getSupportFragmentManager().findFragmentById(container).getView();
	}

	private Table_Book stored(int id) throws Exception {
		return new DatabaseHelper(dash).getDao_Table_Book().queryForId(id);
	}

	/** Chooses a method, checks the page's URL, plays the browser and hands the result to the dashboard. */
	private void pay(View payment, int method, String url) throws Exception {
		payment.findViewById(method).performClick();
		ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
		// startActivityForResult is also recorded as a plain started activity; taking that record
		// here keeps a later getNextStartedActivity from returning this one.
		shadowOf(dash).getNextStartedActivity();
		assertEquals(Configuration.PAYMENT_REQUEST_CODE, started.requestCode);
		Activity page = Robolectric.buildActivity(Act_Bookpayment.class, started.intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.payment_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header holds the result URL, which is then
		// fed to the WebViewClient as if the browser had gone there.
		http.setInstanceFollowRedirects(false);
		String result = http.getHeaderField("Location");
		http.disconnect();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result);
		assertTrue(page.isFinishing());
		// The page's result goes back to the dashboard, which shows the payment outcome.
		shadowOf(dash).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	// book detail: the book's data, cover, related row opening that book, price button per status
	@Test
	public void bookDetailShowsBookRelatedBooksAndPrice() throws Exception {
		dash = TestSupport.openShop().get();
		// Shop grid position 2 is a free book. Its related row holds three books, and the first
		// opens an owned book in the detail's child fragment manager.
		final Fragment free = openBook(2);
		assertEquals("Shop - Detail", TestSupport.pageTitle(dash));
		assertEquals("Free", text(free.getView(), R.id.buttonprice));
		final ViewGroup related = (ViewGroup) free.getView().findViewById(R.id.LinearRelatedBooks);
		TestSupport.waitFor(() -> related.getChildCount() == 3, 10000);
		related.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		final View owned = free.getChildFragmentManager().findFragmentById(R.id.book_details_parent).getView();
		TestSupport.waitFor(() -> "Purchased".equals(text(owned, R.id.buttonprice)), 10000);
		assertEquals("The Quiet Harbour", text(owned, R.id.title));
		assertFalse(owned.findViewById(R.id.buttonprice).isEnabled());
		assertEquals(View.GONE, owned.findViewById(R.id.buynow).getVisibility());
		back();

		final View priced = openBook(3).getView();
		assertEquals("Leading Small Teams", text(priced, R.id.title));
		assertEquals("Rina Wijaya", text(priced, R.id.author));
		assertEquals("2014", text(priced, R.id.year));
		assertEquals("Practical habits for leading a team of five to ten people.", text(priced, R.id.description));
		// Prices show as Rp. with dots between thousands, so 75000 appears as Rp. 75.000.
		assertEquals("Rp. 75.000", text(priced, R.id.buttonprice));
		assertTrue(priced.findViewById(R.id.buttonprice).isEnabled());
		assertEquals(View.VISIBLE, priced.findViewById(R.id.buynow).getVisibility());
		TestSupport.waitFor(() -> ((ImageView) priced.findViewById(R.id.bookdetail_page_bigcover)).getDrawable() != null, 10000);
	}

	// buy: coupon checks, payment info with the coupon saved, payment page unpaid, then paid after markPaid
	@Test
	public void couponPurchaseIsStoredOnlyOncePaid() throws Exception {
		dash = TestSupport.openShop().get();
		// Position 4 is book 7, priced at Rp. 50.000.
		Dialog coupon = couponDialog(openBook(4));
		assertEquals("Saving Made Simple", text(coupon.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("Rp. 50.000", text(coupon.getWindow().getDecorView(), R.id.tv_book_price));
		// The empty code gets only a 1 s wait, while the server's answers get up to 10 s.
		apply(coupon, "");
		TestSupport.waitForNotice("Coupon Code Must Be Fill", 1000);
		apply(coupon, "NOPE");
		TestSupport.waitForNotice("Invalid coupon code", 10000);
		// BOOK5HALF is a valid coupon, but only for book 5, so book 7 refuses it.
		apply(coupon, "BOOK5HALF");
		TestSupport.waitForNotice("Coupon cannot use for this book!", 10000);
		apply(coupon, "SAVE10K");

		View payment = paymentScreen(R.id.book_details_parent);
		assertEquals("Payment Information", TestSupport.pageTitle(dash));
		assertEquals(View.VISIBLE, payment.findViewById(R.id.book_info_container).getVisibility());
		assertEquals("Rp. 50.000", text(payment, R.id.tv_book_price));
		// SAVE10K takes 10000 off, so 50000 - 10000 = 40000, which is both shown and stored on row
		// 7.
		assertEquals("Rp. 40.000", text(payment, R.id.tv_after_coupon_price));
		assertEquals("SAVE10K", stored(7).coupon);
		assertEquals(40000, stored(7).priceAfterCoupon);
		int trans = WebService.lastTransId();
		// The URL names the transaction, user 1, the price after the coupon, and the coupon code.
		String url = PAYMENT + "paypal&transaction_id=" + trans + "&user_id=1&total_bayar=40000&book_id=7&coupon=SAVE10K";

		pay(payment, R.id.paypal_image, url);
		// Before markPaid the same page reports the payment as not completed, and the book is not
		// stored as purchased.
		TestSupport.waitForNotice("Your payment was not completed.", 1000);
		assertFalse(stored(7).isPurchased);

		WebService.markPaid(trans);
		pay(payment, R.id.paypal_image, url);
		TestSupport.waitForNotice("Thank you, your book is ready to download.", 1000)
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(stored(7).isPurchased);
		Intent next = shadowOf(dash).getNextStartedActivity();
		// OK restarts the dashboard with redirectToDownload, which opens it on tab 1, Download.
		assertTrue(next.getBooleanExtra("redirectToDownload", false));
		Act_Dashboard download = (Act_Dashboard) Launcher.launch(next);
		assertEquals(1, download.mTabHost.getCurrentTab());
		assertEquals("Download", TestSupport.pageTitle(download));
	}

	// buy: Continue pays full price; a coupon applied earlier shows as "(Redeem)" and pays its price
	@Test
	public void continueAtFullPriceAndRedeemCouponLater() throws Exception {
		dash = TestSupport.openShop().get();
		// Position 5 is book 9. Continue skips the coupon, so the price is the full 25000 and the
		// URL has no coupon.
		Dialog coupon = couponDialog(openBook(5));
		coupon.findViewById(R.id.btn_continue).performClick();
		View payment = paymentScreen(R.id.book_details_parent);
		// With no coupon, the block showing the price before and after the coupon is hidden.
		assertEquals(View.GONE, payment.findViewById(R.id.book_info_container).getVisibility());
		pay(payment, R.id.visa_image, PAYMENT + "credit_card&transaction_id=" + WebService.lastTransId()
				+ "&user_id=1&total_bayar=25000&book_id=9");
		// Two backs return to the shop grid before the next book is opened.
		back();
		back();

		// Position 3 is book 5: BOOK5HALF halves 75000 to 37500, shown as Rp. 37.500.
		apply(couponDialog(openBook(3)), "BOOK5HALF");
		assertEquals("Rp. 37.500", text(paymentScreen(R.id.book_details_parent), R.id.tv_after_coupon_price));
		// Leaving without paying keeps this transaction; reopening the book shows the coupon price
		// marked Redeem and a Pay Now button.
		int trans = WebService.lastTransId();
		back();
		back();
		Fragment redeem = openBook(3);
		assertEquals("Rp. 37.500 (Redeem)", text(redeem.getView(), R.id.buttonprice));
		assertEquals("Pay Now", text(redeem.getView(), R.id.buynow));
		// The redeem path puts the payment screen in the shop fragment's child manager, not in the
		// activity's manager.
		redeem.getView().findViewById(R.id.buttonprice).performClick();
		ShadowLooper.idleMainLooper();
		payment = TestSupport.shop(dash).getChildFragmentManager().findFragmentById(R.id.book_details_parent).getView();
		pay(payment, R.id.ipaymu_image, PAYMENT + "ipaymu&transaction_id=" + trans
				+ "&user_id=1&total_bayar=37500&book_id=5&coupon=BOOK5HALF");
		// Paying with the redeemed coupon reuses the earlier transaction instead of ordering
		// again.
		assertEquals(trans, WebService.lastTransId());
	}
}
