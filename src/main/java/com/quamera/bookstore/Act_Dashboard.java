/*
 * Hosts the main four-tab dashboard (library, download, shop, setting). Each tab's fragment is
 * created on first selection, stored under the tab's tag, and reused after that. Switching tabs
 * turns the previous fragment's option menu off and the new one's on, then refreshes the action
 * bar title, which depends on the fragment shown or on the shop tab's child fragment. Back presses
 * unwind the activity back stack first and then a visible fragment's child back stack. After a
 * restore, the saved tab tag is used once in onResumeFragments to rebuild the menu and title
 * state.
 */
package com.quamera.bookstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.fragments.Act_DownloadListFragment;
import com.quamera.bookstore.fragments.Act_MyLibraryFragment;
import com.quamera.bookstore.fragments.Act_SettingFragment;
import com.quamera.bookstore.fragments.Act_ShopFragment;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.interfaces.OnOptionMenu;
import com.quamera.bookstore.utility.Util;

import java.sql.SQLException;

public class Act_Dashboard extends SherlockFragmentActivity implements OnTabChangeListener{

	/*Strings defining each tab in main dashboard*/
	private static final String MY_LIBRARY = "My Library"; 
	private static final String DOWNLOAD = "Download";
	private static final String SHOP = "Shop";
	private static final String SETTING = "Setting";
	
	/**
	 * These are the keys for the tab index and tab tag in the saved-state bundle; the tag is the
	 * value read back in onResumeFragments.
	 */
	private static final String CURRENT_TAB = "current_tab";
	private static final String CURRENT_TAB_TAG= "current_tab_tag";
	
	/**
	 * The field is static so that the helper methods can set titles on it; each onCreate replaces
	 * it with the current activity's action bar.
	 */
	private static ActionBar actionbar;
	
	public static String selectedCategory;
	
	/**
	 * This is the fragment whose option menu is currently switched on; setOptionMenu switches it
	 * off before enabling the next fragment's menu.
	 */
	private Fragment lastSelectedFragment;
	/**
	 * The bundle is kept from onRestoreInstanceState until onResumeFragments has used it once, and
	 * is null otherwise.
	 */
	private Bundle savedInstanceState;
	
	public TabHost mTabHost;
	
	/**
	 * The index runs from 0 to 3 and follows the order in which setupTabs adds the tabs: library,
	 * download, shop, setting.
	 */
	private int mCurrentTab;

	/*
	 * Activity create method
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_tabs);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		actionbar = getSupportActionBar();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The tabs must exist before the listener is set and before setCurrentTab is called below.
		setupTabs();
		
		Configuration.AccessToken = pref.getString("accessToken", null);
		// If no UID has been stored, -8 is used as the default.
		Configuration.UID		  = pref.getInt("UID", -8);
		// A sync is started only when no refresh thread exists or the existing one has stopped
		// running.
		if (Configuration.refreshThread == null || !Configuration.refreshThreadRun) {
			Configuration.syncronize(new DatabaseHelper(this));
		}
		
		// The listener is registered only after the tabs are added, so the automatic selection of
		// tab 0 during addTab creates no fragment.
		mTabHost.setOnTabChangedListener(this);
		
		if (savedInstanceState != null) {
			mCurrentTab = savedInstanceState.getInt(CURRENT_TAB); // set the tab
		}
		
		final Bundle bundle = this.getIntent().getExtras();
		
		// This flag is set by the success dialog in onActivityResult. Index 1 is the Download tab,
		// and switching to it triggers onTabChanged.
		if(bundle != null && bundle.getBoolean("redirectToDownload", false)){
			mTabHost.setCurrentTab(1);
		}else{
			mTabHost.setCurrentTab(mCurrentTab); // force fragment creation
			// TabHost notifies the listener only when the index changes, so for tab 0 the library
			// fragment must be added explicitly.
			this.updateTab(MY_LIBRARY, R.id.tab_1, new Act_MyLibraryFragment());
		}
	}
	
	/**
	 * setup the tabhost - MUST BE CALLED FIRST TO SET THE TABHOST
	 */
	private void setupTabs() {
		// setup() is required before addTab when the TabHost comes from findViewById rather than a
		// TabActivity.
		mTabHost.setup();
		mTabHost.addTab(newTab(MY_LIBRARY, R.drawable.ico_library, R.id.tab_1));
		mTabHost.addTab(newTab(DOWNLOAD, R.drawable.ico_download, R.id.tab_2));
		mTabHost.addTab(newTab(SHOP, R.drawable.ico_shop, R.id.tab_3));
		mTabHost.addTab(newTab(SETTING, R.drawable.ico_setting, R.id.tab_4));
	}
	
	/**
	 * Creates a new Tab
	 * @param tag = tab tag name, also used as the tab label
	 * @param drawableId = tab icon
	 * @param tabContentId = tab content view
	 * @return a new tab widget
	 */
	private TabSpec newTab(String tag, int drawableId, int tabContentId) {
		View indicator = getTabIndicator(tag, drawableId);
		TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		// The content ids tab_1 to tab_4 are also the containers into which updateTab places each
		// tab's fragment.
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}
	
	/**
	 * get the tab indicator that is placed inside the tab created
	 * @param labelId = tab name
	 * @param drawableId = tab icon
	 * @return a view
	 */
	private View getTabIndicator(String labelId, int drawableId) {
		// Passing the tab widget with attachToRoot false gives the indicator the right layout
		// params without adding it to the widget twice.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		
		title.setText(labelId);
		icon.setImageDrawable(getResources().getDrawable(drawableId));
		return tabIndicator;
	}
	
	public void closeApp() {
		Configuration.terminate();
		finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if( data != null && resultCode == RESULT_OK ){
			// The request code travels inside the result data. A missing extra gives -2, which
			// never matches the payment request code.
			int REQUESTCODE = data.getIntExtra("requestcode", -2);

			if( REQUESTCODE == Configuration.PAYMENT_REQUEST_CODE){
				final Boolean success = data.getBooleanExtra("success", false);
				final String message = data.getStringExtra("message");
				String type = data.getStringExtra("type");

				// On success, the dialog button restarts the dashboard in a cleared task so that
				// it opens on the Download tab; on failure it only closes the dialog.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(success){
							Intent intent = new Intent(Act_Dashboard.this, Act_Dashboard.class);
							intent.putExtra("redirectToDownload", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
						else{
							dialog.dismiss();
						}
					}
				};
				
				// The selected book is marked purchased in the local database before the notice is
				// shown. A SQLException is only printed, and the notice is still shown.
				if( success ){
					DatabaseHelper helper = new DatabaseHelper(this);
					try {
						Configuration.selectedBook.isPurchased = true;
						helper.getDao_Table_Book().createOrUpdate(Configuration.selectedBook);
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}

				// The OK button and its listener are attached to the dialog that Util.showNotice
				// returns.
				Util.showNotice(this, type, message)
				.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
			}
		}
	}

	/**
	 * Maps the tab tag to a fresh fragment, its container and the tab index. updateTab discards
	 * the new fragment if one with that tag already exists.
	 */
	public void onTabChanged(String tabId) {
		SherlockFragment fragment = null;
		int container = 0;
		if(tabId.equalsIgnoreCase(SHOP)){
			fragment = new Act_ShopFragment();
			container = R.id.tab_3;
			mCurrentTab = 2;
		}
		else if(tabId.equalsIgnoreCase(DOWNLOAD)){
			fragment = new Act_DownloadListFragment();
			container = R.id.tab_2;
			mCurrentTab = 1;

		}
		else if(tabId.equalsIgnoreCase(MY_LIBRARY)){
			fragment = new Act_MyLibraryFragment();
			container = R.id.tab_1;
			mCurrentTab = 0;
		}
		else if(tabId.equalsIgnoreCase(SETTING)){
			fragment = new Act_SettingFragment();
			container = R.id.tab_4;
			mCurrentTab = 3;
		}
		updateTab(tabId, container, fragment);
	}

	/**
	 * The fragment tag is the tab tag. On first use the fragment is placed with replace under that
	 * tag so that later switches find and reuse it. On later switches only its menu and the action
	 * bar title are refreshed, chosen by the fragment's simple class name.
	 */
	private void updateTab(String tabId, int placeholder, SherlockFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment currentFragment = fm.findFragmentByTag(tabId);

		if (currentFragment == null) {
			fm.beginTransaction().replace(placeholder, fragment, tabId).commit();
			setOptionMenu(fragment);
			lastSelectedFragment = fragment;
		} 
		else {
			setOptionMenu(currentFragment);
			lastSelectedFragment = currentFragment;
			String fragmentName = currentFragment.getClass().getSimpleName();
			if (fragmentName.equals("Act_ShopFragment") ) {
				setShopActionbar();
			}
			else if (fragmentName.equals("Act_MyLibraryFragment") )  {
				((OnChangeActionBar) currentFragment).changeActionBar();
			}
			else if (fragmentName.equals("Act_DownloadListFragment") )  {
				Util.setDefaultActionBar(actionbar, DOWNLOAD, false);
			}
			else if(fragmentName.equals("Act_SettingFragment")) {
				Util.setDefaultActionBar(actionbar, SETTING, false);
			}
		}
	}

	/**
	 * The fragment must be called before lastSelectedFragment is reassigned, or the previous
	 * fragment's menu would stay switched on.
	 */
	private void setOptionMenu(Fragment fragment){

		if(lastSelectedFragment != null){
			if(lastSelectedFragment instanceof OnOptionMenu){
				((OnOptionMenu)lastSelectedFragment).setOptionMenu(false);
			}
		}
		if(fragment instanceof OnOptionMenu){
			((OnOptionMenu)fragment).setOptionMenu(true);
		}
	}

	@Override
	public void onBackPressed ()
	{
		// When the activity back stack has entries, its top entry is popped and the title is
		// refreshed from the remaining stack.
		int backStackCount = getSupportFragmentManager ().getBackStackEntryCount ();

		if (backStackCount > 0 && (mCurrentTab != 2 || mCurrentTab != 3) ) {
			getSupportFragmentManager ().popBackStack ();
			onFragmentResume(getSupportFragmentManager());
		} else {
			//this will find all fragments inside all available child containers: possibility of duplication of fragment
			if(mCurrentTab == 2 || mCurrentTab == 3){
				for( Fragment frag : getSupportFragmentManager().getFragments() ){
					if( frag != null && frag.isVisible()){
						FragmentManager childFm = frag.getChildFragmentManager();
						if( childFm.getBackStackEntryCount() > 0 ){
							childFm.popBackStack();
							onFragmentResume(childFm);
							// Only one child level is popped per press; the return stops the press
							// from also reaching the default back behaviour.
							return;
						}
					}
				}
			}
			// With nothing left to pop, the default back behaviour runs.
			super.onBackPressed ();
		}
	}

	/**
	 * The fragment at back-stack count minus one in getFragments() decides the title. For example,
	 * a count of 2 gives position 1, and if that is a book detail fragment, the fragment at index
	 * 0 refreshes its own action bar. A count of 0 gives -1, and nothing changes.
	 */
	private void onFragmentResume(FragmentManager fm){
		int backStackEntryCount = fm.getBackStackEntryCount();
		int position = backStackEntryCount - 1;

		if( position > -1 ){
			Fragment fragment = fm.getFragments().get(position);
			String fragmentClassName = fragment.getClass().getSimpleName();

			// A book detail fragment at the bottom of the stack, or any category fragment, gets
			// the plain Shop title.
			if( (fragmentClassName.equalsIgnoreCase("Act_BookDetailFragment") && position == 0) || fragmentClassName.equalsIgnoreCase("Act_CategoryFragment") ){
				Util.setDefaultActionBar(actionbar, SHOP, false);
			}
			else if( fragmentClassName.equalsIgnoreCase("Act_MyLibraryFragment") ){
				Util.setDefaultActionBar(actionbar, "Shop - Detail", false);
			}
			else if( fragmentClassName.equalsIgnoreCase("Act_subCategoryFragment") ){
				Fragment fragment1 = fm.getFragments().get(position - 1);
				if(fragment1 instanceof OnChangeActionBar){
					((OnChangeActionBar)fragment1).changeActionBar();
				}
			}
			else if( fragmentClassName.equalsIgnoreCase("Act_BookDetailFragment") && position > 0){
				Fragment fragment1 = fm.getFragments().get(position - 1);
				if(fragment1 instanceof OnChangeActionBar){
					((OnChangeActionBar)fragment1).changeActionBar();
				}
			}
			else if( fragmentClassName.equalsIgnoreCase("Act_AccountFragment")){
				if(fragment instanceof OnChangeActionBar){
					((OnChangeActionBar)fragment).changeActionBar();
				}
			}
		}
	}

	/**
	 * The fragment in book_details_parent takes priority for the title. Otherwise it falls to the
	 * shop tab's child container fragment, and last of all to the shop tab fragment itself.
	 */
	private void setShopActionbar(){

		Fragment paymentFragment = getSupportFragmentManager().findFragmentById(R.id.book_details_parent);

		if(paymentFragment != null){
			if(paymentFragment instanceof OnChangeActionBar){
				((OnChangeActionBar)paymentFragment).changeActionBar();
			}
		}
		else{
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tab_3);
			if(fragment != null){
				Fragment childFragment = fragment.getChildFragmentManager().findFragmentById(R.id.shop_fragment_child_container);
				if(childFragment != null){
					Log.i("BOOKSTORE", childFragment.getClass().getSimpleName());
					if(childFragment instanceof OnChangeActionBar){
						((OnChangeActionBar)childFragment).changeActionBar();
					}
				}
				else{
					Log.i("BOOKSTORE", fragment.getClass().getSimpleName());
					if(fragment instanceof OnChangeActionBar){
						((OnChangeActionBar)fragment).changeActionBar();
					}
				}
			}

		}
	}
	
	/************************START TAB ACTIONBAR STATE RECOVERY**************************/
	
	@Override
	protected void onSaveInstanceState ( Bundle outState )
	{
		super.onSaveInstanceState ( outState );
		outState.putInt ( CURRENT_TAB, mCurrentTab );
		// The tag is saved along with the index because onResumeFragments chooses its branch by
		// tag.
		outState.putString(CURRENT_TAB_TAG, mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("STATE", "On Restore state");

		// The bundle is kept here because onResumeFragments, which runs later in the resume, needs
		// it once the fragments are back.
		this.savedInstanceState = savedInstanceState;
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResumeFragments() {
		// This branch runs only after a state restore. For the library tab, the fragment that
		// onCreate registered gets its menu and title back. For any other tab, the title is set
		// from the tag, the library fragment's menu is switched off, and the fragment in that
		// tab's container is looked up.
		if(this.savedInstanceState != null){
			String tag = savedInstanceState.getString(CURRENT_TAB_TAG);
			if(tag.equalsIgnoreCase(MY_LIBRARY)){
				((OnOptionMenu)lastSelectedFragment).setOptionMenu(true);
				if(lastSelectedFragment instanceof OnChangeActionBar){
					((OnChangeActionBar)lastSelectedFragment).changeActionBar();
				}
			}
			else{
				Fragment currentFragment = null;
				Util.setDefaultActionBar(getSupportActionBar(), tag, false);
				//change last selected fragment
				((OnOptionMenu)lastSelectedFragment).setOptionMenu(false);
				if(tag.equalsIgnoreCase(DOWNLOAD)){
					currentFragment = getSupportFragmentManager().findFragmentById(R.id.tab_2);
					((OnOptionMenu)currentFragment).setOptionMenu(true);
				}
				else if(tag.equalsIgnoreCase(SHOP)){
					//the payment fragment may be showing on top of the shop tab
					Fragment paymentFragment = getSupportFragmentManager().findFragmentById(R.id.book_details_parent);

					if(paymentFragment != null){
						if(paymentFragment instanceof OnChangeActionBar){
							((OnChangeActionBar)paymentFragment).changeActionBar();
						}
					}
					else{
						currentFragment = getSupportFragmentManager().findFragmentById(R.id.tab_3);
						Fragment currentChildFragment = currentFragment.getChildFragmentManager().findFragmentById(R.id.shop_fragment_child_container);
						if(currentChildFragment instanceof OnChangeActionBar)
							((OnChangeActionBar)currentChildFragment).changeActionBar();
						((OnOptionMenu)currentFragment).setOptionMenu(false);
					}
				}
				else if(tag.equalsIgnoreCase(SETTING)){
					currentFragment = getSupportFragmentManager().findFragmentById(R.id.tab_4);
				}
				// This keeps later setOptionMenu calls pointing at the restored tab's fragment.
				// When a payment fragment was found on the shop tab, currentFragment is still null
				// here.
				lastSelectedFragment = currentFragment;
			}
			// applied once: later resumes keep the tab the user is on
			this.savedInstanceState = null;
		}
		super.onResumeFragments();
	}
	
	/************************END TAB ACTIONBAR STATE RECOVERY**************************/
}
