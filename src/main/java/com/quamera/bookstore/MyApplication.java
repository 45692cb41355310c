/*
 * Process-wide setup that runs once before any activity starts: it initialises the image loader,
 * starts the push service and sets its notification builder. It also holds a static helper that
 * begins a book order.
 */
package com.quamera.bookstore;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.thread.Act_OrderBookAsTask;
import com.quamera.bookstore.utility.CustomNotification;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader must be initialised before the adapters and views call displayImage; running
		// it here puts it ahead of all of them.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UAirship.takeOff(this);
		PushManager.shared().setNotificationBuilder(new CustomNotification());
	}

	/**
	 * Orders the book, then shows its payment information. act must be a FragmentActivity.
	 */
	public static void openPayment(Activity act, Table_Book book) {
		// The book goes into the shared Configuration.selectedBook before the task starts, so
		// anything reading it during the order sees this book; the cast throws ClassCastException
		// if act is not a FragmentActivity.
		Configuration.selectedBook = book;
		new Act_OrderBookAsTask((FragmentActivity) act, book).execute();
	}
}
