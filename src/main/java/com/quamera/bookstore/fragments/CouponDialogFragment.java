/*
 * A dialog that shows a book's title and price and sends the buyer to payment, either directly or
 * after a coupon check. The book arrives as JSON in the "json_book" argument and is parsed into a
 * static field that the click handler and CheckCouponTask both read and update. Apply runs
 * CheckCouponTask, which posts the code, checks that the coupon covers this book, stores the
 * reduced price on the book, opens payment and dismisses. Any running check is cancelled when the
 * dialog is dismissed or cancelled.
 */
package com.quamera.bookstore.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamera.bookstore.MyApplication;
import com.quamera.bookstore.R;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.network.HTTPRequest;
import com.quamera.bookstore.utility.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CouponDialogFragment extends DialogFragment implements View.OnClickListener {

	public final static String COUPON_FRAGMENT = "coupondialog";

	private EditText etCoupon;
	private Button btnApply, btnCheckout;
	private String couponCode;
	/**
	 * Static, so every instance shares it and it keeps the last parsed book; with no arguments,
	 * onCreate leaves it unchanged.
	 */
	private static Table_Book book;
	private TextView tvBookPrice, tvBookTitle, tvBookPriceAfterCoupon;
	private Long priceAfterCoupon;
	private CheckCouponTask checkCouponTask;
	private ProgressBar progressCoupon;
	/**
	 * Kept as raw JSON so onSaveInstanceState can write it back under the same key.
	 */
	private String jsonbook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		Bundle bundle = getArguments();
		if (bundle != null) {
			jsonbook = bundle.getString("json_book");
			book = new Gson().fromJson(jsonbook, Table_Book.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coupon_fragment, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		etCoupon = (EditText) view.findViewById(R.id.et_coupon);
		btnApply = (Button) view.findViewById(R.id.btn_apply_coupon);
		btnCheckout = (Button) view.findViewById(R.id.btn_continue);
		tvBookPrice = (TextView) view.findViewById(R.id.tv_book_price);
		tvBookPriceAfterCoupon = (TextView) view.findViewById(R.id.tv_book_price_after_coupon);
		tvBookTitle = (TextView) view.findViewById(R.id.tv_title);
		progressCoupon = (ProgressBar) view.findViewById(R.id.progress_check_coupon);
		tvBookTitle.setText(book.title);
		tvBookPrice.setText("Rp. " + Util.formatPrice(String.valueOf(book.price)));
		btnApply.setOnClickListener(this);
		btnCheckout.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_coupon:
			String coupon = etCoupon.getText().toString();
			// An empty code never reaches the server, but text made only of spaces is not treated
			// as empty.
			if (coupon.equalsIgnoreCase("")) {
				showAlert("Error", "Coupon Code Must Be Fill");
			} else {
				checkCouponTask = new CheckCouponTask();
				checkCouponTask.execute(coupon);
			}

			break;

		case R.id.btn_continue:

			// Continuing without a coupon marks the book as not using one before payment opens.
			book.useCoupon = false;
			MyApplication.openPayment(getActivity(), book);

			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		cancelTask();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelTask();
	}

	private void cancelTask() {
		// Only a task that is still running is cancelled; a finished one is left alone.
		if (checkCouponTask != null && checkCouponTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			checkCouponTask.cancel(true);
		}
	}

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("json_book", jsonbook);
		super.onSaveInstanceState(outState);
	}

	private class CheckCouponTask extends AsyncTask<String, Integer, Boolean> {

		private String URL = "https://books.example/api/web_services/coupon_code_submit";
		private HTTPRequest httpRequest = new HTTPRequest();
		/**
		 * Each click builds a new task, so this list starts empty for every request.
		 */
		private List<NameValuePair> param = new ArrayList<NameValuePair>();
		private String errorMessage = "Check Coupon Code Error";
		private long couponValue;
		private Integer bookId;
		private ProgressDialog loading;

		public CheckCouponTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setEnable(false);
			loading = ProgressDialog.show(getActivity(), "Check Coupon", "Please Wait...");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String couponCode = params[0];
			boolean result = false;

			param.add(new BasicNameValuePair("type", "coupon_submit"));
			param.add(new BasicNameValuePair("coupon_code", couponCode));

			Log.i("BOOKSTORE", "Parameter : " + param.toString());

			// A null response leaves result false and keeps the default error message.
			JSONObject response = httpRequest.getJSONFromUrl_POST(URL, param);
			if (response != null) {
				// optInt returns 0 for a missing key, so an absent success field counts as
				// failure.
				int success = response.optInt("success");
				if (success == 1) {
					couponValue = response.optLong("coupon_value");
					bookId = response.optInt("book_id");
					Log.i("BOOKSTORE", bookId + " ");
					if (bookId == 0) {//when book_id on coupon return 0 then coupon can use for all book id
						result = true;
					} else if (bookId != 0 && bookId.intValue() == book.id) {
						result = true;
					} else {
						// A coupon tied to another book id is refused with its own message.
						errorMessage = "Coupon cannot use for this book!";
						result = false;
					}
				} else {
					// The server's message is shown as the error; optString gives an empty string
					// if it is missing.
					errorMessage = response.optString("message");
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == true) {
				// The discount stops at zero: price 50000 with coupon_value 60000 gives -10000,
				// which is shown as 0 IDR.
				priceAfterCoupon = book.price - couponValue;
				if (priceAfterCoupon < 0) {
					priceAfterCoupon = 0l;
				}
				tvBookPriceAfterCoupon.setText(String.valueOf(priceAfterCoupon) + " IDR");
				tvBookPriceAfterCoupon.setVisibility(View.VISIBLE);
				// The code, reduced price and useCoupon flag are stored on the shared book, which
				// is the object passed to openPayment.
				couponCode = etCoupon.getText().toString();
				if (priceAfterCoupon != null) {
					book.priceAfterCoupon = priceAfterCoupon;
					book.useCoupon = true;
					book.coupon = couponCode;
				}
				MyApplication.openPayment(getActivity(), book);
				dismiss();
			} else {
				showAlert("Error", errorMessage);
			}
			loading.dismiss();
			setEnable(true);
		}

		/**
		 * false disables the field and both buttons and shows the inline progress bar while a
		 * check runs; true restores them and hides it.
		 */
		private void setEnable(boolean status) {
			if (!status) {
				progressCoupon.setVisibility(View.VISIBLE);
			} else {
				progressCoupon.setVisibility(View.GONE);
			}
			etCoupon.setEnabled(status);
			btnApply.setClickable(status);
			etCoupon.setClickable(status);
			btnCheckout.setClickable(status);
		}
	}

}
