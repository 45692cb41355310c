/*
 * Sends the order request for one book off the main thread while a progress dialog shows. Back on
 * the main thread it either shows a notice, or records the returned transaction id on the same
 * Table_Book object and swaps the payment screen into the book detail container.
 */
package com.quamera.bookstore.thread;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.quamera.bookstore.R;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.fragments.Act_PaymentInformationFragment;
import com.quamera.bookstore.network.WebServiceHandler;
import com.quamera.bookstore.utility.Util;

/**
 * Orders a book for its transaction id, then shows the payment information over the book detail.
 */
public class Act_OrderBookAsTask extends AsyncTask<String, Integer, Integer> {
	private FragmentActivity act;
	private Table_Book book;
	private ProgressDialog loading;

	public Act_OrderBookAsTask(FragmentActivity act, Table_Book book) {
		this.act = act;
		this.book = book;
	}

	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(act, "Order Book", "Please Wait...");
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			// The varargs given to execute are never read; the book comes from the constructor.
			return WebServiceHandler.orderBook(new DatabaseHelper(act), book.id);
		} catch (Exception e) {
			// no answer from the server
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer transId) {
		loading.dismiss();
		// Zero, which a thrown exception also yields, and any negative id both count as a failed
		// order.
		if (transId <= 0) {
			Util.showNotice(act, "Order failed, please try again");
			return;
		}
		book.transactionId = transId;
		Fragment payment = new Act_PaymentInformationFragment();
		Bundle args = new Bundle();
		args.putInt("bookId", book.id);
		args.putInt("transId", transId);
		payment.setArguments(args);
		FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.book_details_parent, payment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// With the back stack entry, Back pops the payment screen and shows the book detail again.
		ft.addToBackStack(null);
		ft.commit();
	}
}
