/*
 * Builds the shop page: an auto-advancing image slider, a category list read from the local
 * database, book sections sharing one grid, pull-to-load-more and a search box. onAttach stores
 * the activity as context before any view work. onActivityCreated then starts the slider task,
 * shows categories, hands a configured FetchBookTask to GetLabelSection, and wires the load-more
 * and search listeners, in that order. A Timer drives the slider by posting switcherNext to the
 * main thread, and it is cancelled when a category is opened or the fragment is destroyed.
 */
package com.quamera.bookstore.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quamera.bookstore.R;
import com.quamera.bookstore.adapter.SlideImageAdapter;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Category;
import com.quamera.bookstore.gui.CustomGridView;
import com.quamera.bookstore.gui.CustomScrollView;
import com.quamera.bookstore.gui.CustomSearchView;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.interfaces.OnOptionMenu;
import com.quamera.bookstore.network.JSONSliders;
import com.quamera.bookstore.thread.FetchBookTask;
import com.quamera.bookstore.thread.GetLabelSection;
import com.quamera.bookstore.thread.GetSliderImageTask;
import com.quamera.bookstore.thread.LoadMoreBookTask;
import com.quamera.bookstore.utility.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Act_ShopFragment extends SherlockFragment implements
		GetSliderImageTask.SetOnLoadSliderImage, OnOptionMenu, OnChangeActionBar {

	private ViewPager slider;
	private CustomGridView gridBook;
	private CustomScrollView scrollView;
	private List<Table_Category> categories;
	private LinearLayout categoryContainer;
	private Context context;

	private FetchBookTask fetchBook;
	/**
	 * Created only when slider images arrive and null until then, which is why both cancel sites
	 * check it.
	 */
	public Timer timer;
	public static CustomSearchView searchView = null;
	public static String SHOP_PAGE = "", itemPerPage;

	public static boolean hasGridItemClick = false;
	public boolean success, hasChanged, sectionChanged;
	public String section, book_section;
	public TextView sectionLastClick;

	private EditText etSearch;
	private int slidingImageCount;

	private GetLabelSection labelSection;

	private RelativeLayout loadMoreLayout;
	private int BOOK_GRID_ROW = 3;

	/**
	 * Shows one page per tick and wraps the counter: with slidingImageCount 3 the pages go 0, 1,
	 * 2, 0, 1 and so on. The counter lives in this single instance, so it persists across ticks.
	 */
	private Runnable switcherNext = new Runnable() {
		int i = 0;

		@Override
		public void run() {
			if (i == slidingImageCount) {
				i = 0;
			}
			slider.setCurrentItem(i, true);
			i++;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop_fragment, container, false);
		slider = (ViewPager) v.findViewById(R.id.imageswitcher);
		gridBook = (CustomGridView) v.findViewById(R.id.gv_book);
		loadMoreLayout = (RelativeLayout) v.findViewById(R.id.load_more_layout);
		scrollView = (CustomScrollView) v.findViewById(R.id.shop);
		categoryContainer = (LinearLayout) v.findViewById(R.id.LinearShop);
		etSearch = (EditText) v.findViewById(R.id.et_search_book);

		scrollView.setLoadMoreLayout(loadMoreLayout);

		// context is already set here because onAttach runs before onCreateView.
		Util.setHorizontalScrollArrow(context, v, R.id.bottomsection,
				R.id.bookSectionLeftArrow, R.id.bookSectionRightArrow);

		Util.setHorizontalScrollArrow(context, v, R.id.bottom, R.id.leftArrow,
				R.id.rightArrow);

		scrollView.setLoadMoreLayout(loadMoreLayout);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GetSliderImageTask sliderImageTask = new GetSliderImageTask();
		sliderImageTask.setOnLoadSliderImage(this);
		sliderImageTask.execute();

		// getCategories must run first, because showCategory reads categories.size() straight
		// away.
		getCategories();
		showCategory(getView());
		
		Util.setHorizontalScrollArrow(context, getView(), R.id.bottomsection,
				R.id.bookSectionLeftArrow, R.id.bookSectionRightArrow);

		Util.setHorizontalScrollArrow(context, getView(), R.id.bottom,
				R.id.leftArrow, R.id.rightArrow);

		// loadBook creates fetchBook, which the refresh listener set up next reads on every pull.
		loadBook(getView());
		setLoadMoreListener();
		setSearchView();
	}

	/**
	 * Appends one row per category without clearing categoryContainer, so a caller that rebuilds
	 * the list must remove the old rows first. Each click listener captures its own final
	 * category.
	 */
	public void showCategoryList() {

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < categories.size(); i++) {
			final Table_Category category = categories.get(i);
			View view = inflater.inflate(R.layout.view_section_item,
					categoryContainer, false);
			TextView tvCategory = (TextView) view.findViewById(R.id.tv_section);
			tvCategory.setText(category.title);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The new fragment gets the category id and title and goes on the back stack,
					// so Back returns to the shop. Cancelling the timer stops the slider from
					// advancing while the category page is shown.
					Bundle args = new Bundle();
					args.putInt("categoryId", category.id);
					args.putString("categoryName", category.title);
					Act_CategoryFragment categoryFragment = new Act_CategoryFragment();
					categoryFragment.setArguments(args);
					FragmentTransaction ft = getChildFragmentManager()
							.beginTransaction();
					ft.replace(R.id.shop_fragment_child_container,
							categoryFragment);
					ft.addToBackStack(null);
					if(timer != null){
						timer.cancel();
					}
					
					ft.commit();
				}
			});
			categoryContainer.addView(view);
		}
	}

	/**
	 * Reloads every category sorted by title ascending and closes the helper in finally. A
	 * SQLException is swallowed; if the query throws, categories stays the empty list assigned
	 * just before it.
	 */
	private void getCategories() {
		DatabaseHelper dHelper = new DatabaseHelper(context);
		try {
			Dao<Table_Category, Integer> dao = dHelper.getDao_Table_Category();
			categories = new ArrayList<Table_Category>();
			categories = dao.queryBuilder().orderBy("title", true).query();

		} catch (SQLException e) {
		} finally {
			dHelper.close();
		}
	}

	/**
	 * fetchBook is configured for the shop page but not executed here; it goes to GetLabelSection
	 * with the section layout and a null progress dialog.
	 */
	private void loadBook(View v) {

		LinearLayout sectionLayout = (LinearLayout) v
				.findViewById(R.id.Linearsectionbook);
		ProgressDialog loading = null;

		fetchBook = new FetchBookTask(context, gridBook,
				getChildFragmentManager(), true, false);

		fetchBook.fragmentResource = R.id.Linearshopfragment;
		fetchBook.isPromotion = true;
		fetchBook.isCat = true;
		fetchBook.act = (Activity) context;
		fetchBook.sectionlayLayout = sectionLayout;
		fetchBook.disableScrollling = true;
		fetchBook.onShopPage = true;

		getLabelSection("https://books.example/api/web_services/book_section", sectionLayout, loading);
	}

	private void showCategory(View v) {
		final ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.progress_sync_category);

		// Stored categories show at once; with none stored, only the progress bar is visible until
		// the sync finishes.
		if (categories.size() > 0) {
			showCategoryList();
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}

		// This thread polls until Util reports the category sync as finished. It then reads the
		// categories again and rebuilds the list on the main thread, and clears the sync flag itself.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// wait until the category sync has finished
				while (Util.getSyncCategoryStatus(context)) {

				}

				// View changes have to run on the main thread, so the rebuild is posted to the
				// main looper rather than run on this worker thread.
				new Handler(context.getMainLooper())
						.post(new Runnable() {

							@Override
							public void run() {

								progressBar.setVisibility(View.GONE);
								int childCount = categoryContainer
										.getChildCount();
								// Old rows must go because showCategoryList only appends; without
								// this, a list shown at start would appear twice after the sync.
								if (childCount > 0) {
									categoryContainer.removeAllViews();
								}
								getCategories();
								showCategoryList();
								Util.setSyncCategoryStatus(context, false);
							}
						});
			}
		});

		thread.start();
	}

	/**
	 * Each pull-to-refresh reuses the parameters of the last book fetch, with index 4 replaced by
	 * itemPerPage, and loads into the same grid and scroll view. Nothing loads while fetchBook or
	 * its parameters are null.
	 */
	private void setLoadMoreListener() {
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						if (fetchBook != null) {
							String[] params = fetchBook.getFetchBookParams();
							if (params != null) {
								params[4] = itemPerPage;
								LoadMoreBookTask moreBookTask = new LoadMoreBookTask(
										context, gridBook, params);
								moreBookTask.setShopFragment(true);
								moreBookTask.setCustomScrollView(scrollView);
								moreBookTask.execute();
							}
						}
					}
				});
	}

	/**
	 * Every field is assigned before execute(), so the task starts with the fragment's section
	 * state, grid, child fragment manager and fetch task in place.
	 */
	private void getLabelSection(String url, LinearLayout parentView,
			ProgressDialog loading) {
		labelSection = new GetLabelSection(context, parentView, loading);
		labelSection.BOOK_GRID_ROW = BOOK_GRID_ROW;
		labelSection.sectionChanged = sectionChanged;
		labelSection.sectionLastClick = sectionLastClick;
		labelSection.url = url;
		labelSection.fm = getChildFragmentManager();
		labelSection.view = gridBook;
		labelSection.fetchbook = fetchBook;

		labelSection.execute();
	}

	@Override
	public void onLoadSliderImageFinish(JSONSliders[] images) {
		// A page already destroyed gets no slider and no timer: onDestroy has run and would not
		// cancel it.
		if (images != null && getActivity() != null) {
			// The image count bounds switcherNext's counter, and an offscreen limit equal to it
			// keeps every slide page alive.
			slidingImageCount = images.length;
			slider.setOffscreenPageLimit(images.length);
			slider.setAdapter(new SlideImageAdapter(getActivity(), images));
			// The first tick comes after 6000 ms and then one every 3000 ms. TimerTask runs on the
			// timer's own thread, so each tick only posts switcherNext to the main looper.
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					new Handler(getActivity().getMainLooper())
							.post(switcherNext);
				}
			}, 6000, 3000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set only on first creation, not when the fragment is recreated from saved
		// state.
		if (savedInstanceState == null) {
			Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Shop", false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void setSearchView() {
		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String query = etSearch.getText().toString();
				if (query.length() > 0) {
					etSearch.setText("");
				}

			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the IME search action is consumed; any other action returns false, so
				// default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String query = v.getText().toString();
					// A search needs more than three characters: "abcd" runs, while "abc" does
					// nothing but still counts as handled.
					if (!query.equals("") && query.length() > 3) {
						// This local task, with the promotion and category flags off, leaves the
						// fetchBook field used by load-more unchanged. The keyboard is then hidden
						// and focus cleared.
						FetchBookTask fetchBook = new FetchBookTask(context,
								gridBook, getChildFragmentManager(), true, false,
								true);
						fetchBook.fragmentResource = R.id.Linearshopfragment;
						fetchBook.isPromotion = false;
						fetchBook.isCat = false;
						fetchBook.act = (Activity) context;
						fetchBook.disableScrollling = true;
						fetchBook.onShopPage = true;
						fetchBook.execute(query);
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etSearch.getWindowToken(),
								0);
						etSearch.clearFocus();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void setOptionMenu(boolean show) {
		// The show argument is ignored and the options menu is always turned off.
		setHasOptionsMenu(false);
	}

	@Override
	public void changeActionBar() {
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Shop", false);
	}
}
