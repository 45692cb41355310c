/*
 * Static helpers shared across screens: dialogs and toasts, action bar setup, screen-size and
 * density arithmetic, free storage space, price formatting, and a stored sync flag. Several layout
 * helpers share one rule: items per row is the screen width divided by a 140 dp cell. Touch
 * helpers decide, event by event, whether a parent view may take a gesture from a nested scrolling
 * child. The sync flag lives in the default shared preferences under SYNC_CATEGORY_STATUS.
 * SyncBroadcastReceiver clears it, and getSyncCategoryStatus reads true until it is first written.
 */
package com.quamera.bookstore.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.quamera.bookstore.R;
import com.quamera.bookstore.fragments.Act_ShopFragment;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.gui.CustomSearchView;
import com.quamera.bookstore.gui.HorizontalScroll;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;

public class Util {

	/**
	 * Holds the dialog most recently created by either showNotice overload. Each call overwrites
	 * it.
	 */
	private static AlertDialog alertDialog;
	/**
	 * Preference key for the category sync flag, written by setSyncCategoryStatus and read by
	 * getSyncCategoryStatus.
	 */
	public static String SYNC_CATEGORY_STATUS = "synccategorystatus";

	/**
	 * Keep the parent from intercepting touch events of the touched view group
	 */
	public static View.OnTouchListener getOnTouchViewPagerOnScrollView = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			PointF downP = new PointF();
		    PointF curP = new PointF();

		    int act = event.getAction();
		    // On down, move and up events the touched view is cast to ViewGroup, so this listener
		    // must only be attached to view groups. Returning false leaves the event for the
		    // view's own handling.
		    if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP){
		        ((ViewGroup)v).requestDisallowInterceptTouchEvent(true);
		        if(downP.x==curP.x && downP.y==curP.y){

		        }
		    }

			return false;
		}
	};

	/**
	 * The OK button does nothing itself; the dialog closes because button clicks dismiss an
	 * AlertDialog.
	 */
	public static AlertDialog showNotice(Context context, String message) {
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		alertDialog.setMessage(message);
		try{
			alertDialog.show();
		}catch(WindowManager.BadTokenException e){}

		return alertDialog;
	}

    public static AlertDialog showNotice(Context context, String title, String message) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        alertDialog.setMessage(message);
        alertDialog.setTitle(title);
        // Unlike the one-argument overload, a BadTokenException from show propagates to the
        // caller.
        alertDialog.show();

        return alertDialog;
    }

	/**
	 * Set default actionbar
	 * @param actionBar
	 * @param eachTitle
	 * @param isSearch
	 */
	@SuppressWarnings("deprecation")
	public static void setDefaultActionBar(ActionBar actionBar, String eachTitle, boolean isSearch){
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view must be set before the findViewById calls below, which look inside it.
		actionBar.setCustomView(R.layout.custom_action_bar_view);

		TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.page_title);
		textView.setText(eachTitle);
		textView.requestFocus();

		Log.i("STATE","Change actionbar title from " + textView.getContext().getClass().getSimpleName() + ": " + eachTitle);

		CustomSearchView searchView = (CustomSearchView) actionBar.getCustomView().findViewById(R.id.searchView);
		// eachTitle must not be null. The search view is shown only for the title "shop", in any
		// case. It borrows its listeners from the shop fragment's static search view when that
		// exists, and otherwise keeps whatever listeners it already had.
		if(!eachTitle.equalsIgnoreCase("shop")) searchView.setVisibility(View.GONE);
		else{
			searchView.setVisibility(View.VISIBLE);
			if(Act_ShopFragment.searchView != null){
				searchView.setOnQueryTextListener(Act_ShopFragment.searchView.getQueryTextListener());
				searchView.setOnSearchClickListener(Act_ShopFragment.searchView.getClickListener());
				searchView.setOnCloseListener(Act_ShopFragment.searchView.getCloseListener());
			}
		}

		//remove tab for tabless view
		actionBar.removeAllTabs();
	}

	/**
	 * Get screen height size
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context){
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Size in raw pixels of the default display.
        return metrics.heightPixels;
    }
	
	/**
	 * Get screen width size
	 * @param context
	 * @return
	 */
    public static int getScreenWidth(Context context){
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Show toast message
     * @param ctx
     * @param message
     */
    public static void showAlert(Context ctx, String message){
    	Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Recursively delete the file or directory at the given path
     * @param path
     */
    public static void deleteFiles(String path){
    	// rm runs as a separate process that is waited on and then released. A failure inside rm
    	// is not reported.
    	File file = new File(path);
    	// A missing path is ignored. rm is given the path as a single array element, so spaces in
    	// the path need no quoting.
    	if(file.exists()){
    		Runtime runtime = Runtime.getRuntime();

    		try {
    			Process rm = runtime.exec(new String[] { "rm", "-r", path });
    			rm.waitFor();
    			rm.destroy();
    		} catch (IOException | InterruptedException e) {
    			Log.e("Deleted File Error", e.toString());
    		}
    	}
    }

    public static DisplayMetrics getDensityScreen(Context context){
    	return context.getResources().getDisplayMetrics();
    }

    public static int getDPISize(int value, float scale){
    	// Converts dp to pixels, rounding positive values by adding 0.5 before truncating: 140 dp
    	// at scale 2.0 gives 280.5, which becomes 280.
    	return  (int) (value * scale  + 0.5f);
    }

    /**
     * resID must hold, in order, the scroll view, the left arrow and the right arrow. ctx must be
     * an Activity because its window manager is used. The left arrow starts hidden.
     */
    public static void setHorizontalScrollArrow(final Context ctx, View view, int... resID){
    	final HorizontalScroll scroll = (HorizontalScroll) view.findViewById(resID[0]);
    	final ImageView leftArrow = (ImageView) view.findViewById(resID[1]);
    	final ImageView rightArrow = (ImageView) view.findViewById(resID[2]);
    	leftArrow.setVisibility(View.INVISIBLE);
    	scroll.setScrollViewListener(new HorizontalScroll.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(HorizontalScroll scrollView, int x, int y,
					int oldx, int oldy) {
				// The maximum scroll offset is the content width minus the display width,
				// recomputed on every scroll.
				int maxScrollAmount = scrollView.getChildAt(0)
						.getMeasuredWidth() - ((Activity)ctx).getWindowManager().getDefaultDisplay().getWidth();
				showArrow(maxScrollAmount, x, leftArrow, rightArrow);
			}
		});
    	
    	ViewTreeObserver vto = scroll.getViewTreeObserver();
    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	    int maxScrollAmount;
			@SuppressWarnings("deprecation")
			@Override
    	    public void onGlobalLayout() {
    	        // The listener removes itself, so it runs once, after the first layout has
    	        // measured the content width.
    	        scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    	        maxScrollAmount = scroll.getChildAt(0)
    					.getMeasuredWidth() - ((Activity)ctx).getWindowManager().getDefaultDisplay().getWidth();
    	        // Passing x = 5 keeps the left arrow hidden at start. The right arrow shows unless
    	        // the content already fits, which means a maximum scroll of 5 or less.
    	        showArrow(maxScrollAmount, 5, leftArrow, rightArrow);
    	    }
    	});
    }
    
    /**
     * arrow[0] is the left arrow and arrow[1] the right. With maxScroll 400, x 100 shows both
     * arrows, and x 400 hides the right one. The left arrow appears only after more than 58 pixels
     * of scrolling.
     */
    private static void showArrow(int maxScroll, int x, ImageView... arrow){
    	Log.i("MAX Scroll", "" + maxScroll);
		if(x >= maxScroll){
			arrow[1].setVisibility(View.INVISIBLE);
		}else{
			arrow[1].setVisibility(View.VISIBLE);
		}
		if(x > 58){
			arrow[0].setVisibility(View.VISIBLE);
		}else{
			arrow[0].setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Get internal free space
     * @return float
     */
	public static float getInternalFreeSpace() {
		    StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		    // The cast to float comes before the multiply, so a large block count times block size
		    // cannot overflow int. Dividing by 1048576 (2^20) gives megabytes: 1000 blocks of 4096
		    // bytes is about 3.9.
		    float free = (float)statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576;
		    return free;
		}
	
	 /**
     * Get external free space
     * @return float
     */
	public static float getExternalFreeSpace() {
		    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		    float free = (float)statFs.getAvailableBlocks() * statFs.getBlockSize() / 1048576;
		    return free;
		}

	/**
	 * Whole 140 dp cells that fit across the screen, times the row count. A 1080 px screen at
	 * density 3 has 420 px cells, so 2 fit per row, and 3 rows give 6.
	 */
	public static int getAvailableItem(Context context, int row){
		float scale = Util.getDensityScreen(context).density;
		int imageWidth = getDPISize(140, scale);
		int screenWidth = Util.getScreenWidth(context);
		int itemPerRow = screenWidth/imageWidth;
		return itemPerRow * row;
	}

	public static int getAvailableItemOnRow(Context context){
		float scale = Util.getDensityScreen(context).density;
		int imageWidth = getDPISize(140, scale);
		int screenWidth = Util.getScreenWidth(context);
		int itemPerRow = screenWidth/imageWidth;
		return itemPerRow;
	}

	public static void setScroller(final Context context, final View parentView, final View parentScroll, final View childScroll, final int childResource){
		parentScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View child = parentView.findViewById(childResource);
				// Touching the outer scroller re-allows interception, so the outer view can scroll
				// again after the child blocked it.
				child.getParent().requestDisallowInterceptTouchEvent(false);

				return false;
			}
		});

		// One detector for the whole gesture, so it sees the down event before the scroll.
		final GestureDetector mGestureDetector = new GestureDetector(context, new YScrollDetector());
		childScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A mostly vertical scroll makes the detector return true, so interception is
				// allowed and the parent scrolls vertically. Otherwise the child keeps the
				// gesture, for example a horizontal drag. Returning false lets the child still
				// process the event.
				v.getParent().requestDisallowInterceptTouchEvent(!mGestureDetector.onTouchEvent(event));
				return false;
			}
		});
	}
	
	//=====================
    //Detects scrolls that are mostly vertical
    //=====================
    static class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        	Log.i("distanceY", "" + distanceY);
            Log.i("distanceY", "" + distanceY);
            // Vertical wins only when strictly larger: dx 3 with dy 10 is true, and equal
            // distances are false.
            if(Math.abs(distanceY) > Math.abs(distanceX)) {
            	Log.i("YScrollDetector","TRUE");
            	return true;
            }
            else {
            	Log.i("YScrollDetector","FALSE");
            	return false;
            }
        }
    }

    /**
     * The text is parsed with Float.valueOf, so null or non-numeric text throws. Digits are
     * grouped in threes with '.', so "1234567" gives "1.234.567". The decimal symbol comes from
     * the default locale.
     */
    public static String formatPrice(String number){
    	DecimalFormat format = new DecimalFormat();
        DecimalFormatSymbols fmts = new DecimalFormatSymbols();
        fmts.setGroupingSeparator('.');
        format.setGroupingSize(3);
        format.setGroupingUsed(true);
        format.setDecimalFormatSymbols(fmts);
        
        return format.format(Float.valueOf(number));
    }

	public static String getLocalIpAddress() {
	    try {
	        // Returns the first non-loopback address of the first interface that has one. It
	        // returns null if there is none or if listing the interfaces fails.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    // The dotted string is built from the address's hashCode, with its byte
	                    // order reversed before formatIpAddress reads it.
	                    String ip = Formatter.formatIpAddress(Integer.reverseBytes(inetAddress.hashCode()));
	                    Log.i("IP ADDRESS", ip);
	                    return ip;
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        Log.e("IP ADDRESS", ex.toString());
	    }
	    return null;
	}
    
	/**
	 * get SDK Version
	 * @return
	 */
	public static int getSDKVersion(){
		int sdk = Build.VERSION.SDK_INT;
		return sdk;
	}
	
	
	public static void setSyncCategoryStatus(Context context , boolean value){
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(SYNC_CATEGORY_STATUS, value);
		// commit writes synchronously, so the new value can be read as soon as this returns.
		editor.commit();
	}
	
	public static boolean getSyncCategoryStatus(Context context){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Reads true until a value has been written.
		return preference.getBoolean(SYNC_CATEGORY_STATUS, true);
	}
    
    /**
     * The adapter must hold at least one item, because item 0 is measured as the height of every
     * row. The grid must sit in a RelativeLayout, because RelativeLayout params are set on it.
     */
    public static void calculateGridViewHeight(Context context , CustomGridView gridView){
    	ListAdapter adapter = gridView.getAdapter();
    	
    	int gridViewCount = adapter.getCount();
    	
    	double _rowCount = (double) gridViewCount / Util.getAvailableGridItemRow(context);
    	// Rows round up: 7 items at 2 per row give ceil(3.5) = 4 rows.
    	int rowCount = (int) Math.ceil(_rowCount);
    	float scale = Util.getDensityScreen(context).scaledDensity;
    	
    	int desiredWidth = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
    	View gridItem = adapter.getView(0, null, gridView);
    	gridItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
    	int gridItemHeight = gridItem.getMeasuredHeight()+15;
    	
    	// Each row gets its measured item height plus 15 px, and 40 dp is added once. With a 300
    	// px item and scale 3, that is 4 × 315 + 120 = 1380 px.
    	int gridViewHeight = (rowCount * gridItemHeight) + Util.getDPISize(40, scale);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridViewHeight);
    	gridView.setLayoutParams(params);
    	
    	// disable gridview scroll
    	
    	disableScroll(gridView);
    }
    
    /**
     * Same per-row count as getAvailableItemOnRow.
     */
    private static int getAvailableGridItemRow(Context context){
		float scale = Util.getDensityScreen(context).density;
		int imageWidth = getDPISize(140, scale);
		int screenWidth = Util.getScreenWidth(context);
		int itemPerRow = screenWidth/imageWidth;
		return itemPerRow;
	}
    
    private static void disableScroll(View targetScroll){
    	targetScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Only move events are consumed, so taps and clicks still reach the grid while it
				// cannot scroll. The view must be a CustomGridView because of the cast below.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
    	
    	((CustomGridView) targetScroll).requestDisallowInterceptTouchEvent(false);
    	
    }
}
