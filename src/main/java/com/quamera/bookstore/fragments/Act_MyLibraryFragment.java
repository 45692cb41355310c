/*
 * Shows the books that are stored on the device in a grid and lets the user open or remove them. A
 * sort button loads rows from the database on a background thread, sorted by author or title, and
 * posts them back to the main thread into the adapter's list. The adapter calls back through
 * QuickActionListener and OnReadListener to get a book by position, bind the Remove/Cancel popup,
 * choose which read buttons appear and open a file. Each file is looked for in the current book
 * folder first and then in the old one. PDFs open in MuPDFActivity, while EPUBs are decrypted by
 * DecryptEpubTask after a free-space check.
 */
package com.quamera.bookstore.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.R;
import com.quamera.bookstore.adapter.MyBookGridAdapter;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.interfaces.OnReadListener;
import com.quamera.bookstore.interfaces.OnRemoveBookListener;
import com.quamera.bookstore.interfaces.QuickActionListener;
import com.quamera.bookstore.thread.DecryptEpubTask;
import com.quamera.bookstore.thread.RemoveBookTask;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class Act_MyLibraryFragment extends Act_BaseFragment 
	implements View.OnClickListener, AdapterView.OnItemClickListener, QuickActionListener, OnReadListener
{
	private static final String TITLE = "My Library";
	
	private DatabaseHelper dbHelper;
	private GridView gvMyBook;
	private List<Table_Book> myBooks;
	private MyBookGridAdapter gridAdapter;
	private RelativeLayout btnSortByAuthor;
	private RelativeLayout btnSortByTitle;
	private QuickAction editAction;
	private MenuItem menuItem;
	private View lastItemClick = null;
	
	/**
	 * Passes the layout and action bar title to the base fragment, which supplies activity and
	 * calls initView, setUICallback and updateUI.
	 */
	public Act_MyLibraryFragment() {
		super(R.layout.mylibray_view, TITLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.myBooks = new ArrayList<Table_Book>();
		
		// The adapter must exist before initQuickAction runs, because that method hands the popup
		// to it.
		gridAdapter = new MyBookGridAdapter(
			activity, R.layout.mylibrary_grid_item, myBooks
		);
		gridAdapter.setQuickActionListener(this);
		gridAdapter.setReadListener(this);
		
		setHasOptionsMenu(true);
		initQuickAction();
	}

	@Override
	public void initView(View view) {
		gvMyBook = (GridView) view.findViewById(R.id.gv_my_book);
		btnSortByAuthor = (RelativeLayout) view.findViewById(R.id.btn_sort_by_author);
		btnSortByTitle = (RelativeLayout) view.findViewById(R.id.btn_sort_by_title);
	}

	@Override
	public void updateUI() {
		// The click listeners must already be set when performClick fires, so the first load,
		// sorted by author, happens here.
		gvMyBook.setAdapter(gridAdapter);
		btnSortByAuthor.performClick();
	}

	@Override
	public void setUICallback() {
		btnSortByAuthor.setOnClickListener(this);
		btnSortByTitle.setOnClickListener(this);
		
		gvMyBook.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
			// Each sort button marks itself selected and unselects the other, so exactly one
			// appears active after any click.
			case R.id.btn_sort_by_author:
				btnSortByAuthor.setSelected(true);
				btnSortByTitle.setSelected(false);
				loadBookAsync("author").start();
				break;
			case R.id.btn_sort_by_title:
				btnSortByAuthor.setSelected(false);
				btnSortByTitle.setSelected(true);
				loadBookAsync("title").start();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs on the loader thread and returns books whose is_downloaded_epub or is_downloaded column
	 * is true, ascending by the orderBy column. On SQLException it logs and returns an empty list,
	 * so the grid is emptied rather than left stale. dbHelper is assigned here and
	 * removeBookProccess reuses it, so removing a book needs at least one earlier load.
	 */
	private List<Table_Book> loadBook(String orderBy){
		List<Table_Book> books;
		dbHelper = new DatabaseHelper(activity);
		try {
			Dao<Table_Book, Integer> daoBook = dbHelper.getDao_Table_Book();
			books = daoBook.queryBuilder().orderBy(orderBy, true)
				.where().eq("is_downloaded_epub", true).or()
					.eq("is_downloaded", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
			books = new ArrayList<Table_Book>();
		}
		return books;
	}
	
	/**
	 * The progress dialog is shown on the calling thread straight away, but the thread is returned
	 * unstarted, so callers must call start(). The query runs off the main thread, and the result
	 * is posted back through a Handler on the main looper because the adapter and views may only
	 * be touched there.
	 */
	private Thread loadBookAsync(final String orderBy){
		final ProgressDialog loading = ProgressDialog.show(activity, "Loading", "Collecting Book...");
		return new Thread(new Runnable(){
			@Override
			public void run(){
				final List<Table_Book> books = loadBook(orderBy);
				new Handler(activity.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						// myBooks is the list handed to the adapter in onCreate. It is refilled in
						// place on the main thread, where the grid reads it, rather than replaced, so
						// the adapter keeps seeing the same list object.
						myBooks.clear();
						myBooks.addAll(books);
						gridAdapter.notifyDataSetChanged();
						loading.dismiss();
						// menuItem is set only by the refresh action. Once the load ends, its
						// spinner action view is removed and the reference is cleared.
						if(menuItem != null){
							menuItem.setActionView(null);
							menuItem = null;
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps only reveal the read overlay outside edit mode. The previous cell's overlay is
		// cleared first, so at most one cell shows read buttons.
		if(!gridAdapter.isEdit()){
			gridAdapter.clearLastItemClick(lastItemClick);
			view.findViewById(R.id.read_container).setVisibility(View.VISIBLE);
			lastItemClick = view;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_library_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				gridAdapter.clearLastItemClick(lastItemClick);
				// The spinner replaces the icon until the posted load finishes. menuItem is stored
				// after performClick, but the load result is posted to the main thread and cannot
				// run before this handler returns, so the field is set in time.
				item.setActionView(R.layout.actionbar_refresh_progress);
				btnSortByAuthor.performClick();
				menuItem = item;
				break;
			case R.id.edit:
				gridAdapter.clearLastItemClick(lastItemClick);
					// Toggles edit mode, then swaps the icon and title to match.
					// notifyDataSetChanged redraws every cell in the new mode.
					gridAdapter.setEdit(!gridAdapter.isEdit());
	    			changeActionButton(item);
	    			gridAdapter.notifyDataSetChanged();
                break;
            default:
            	return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void changeActionButton(MenuItem item){    	
    	if(gridAdapter.isEdit()){
    		item.setIcon(R.drawable.ico_done);
    		item.setTitle("DONE");
    	} else {
    		item.setIcon(R.drawable.ico_edit);
    		item.setTitle("EDIT");
    	}
    }

	@Override
	public void initQuickAction() {
		// The ids 0 and 1 given here are the actionId values matched in setEditActionListener.
		ActionItem remove = new ActionItem(0, "Remove", 
			this.getResources().getDrawable(R.drawable.ico_remove));
		ActionItem cancel = new ActionItem(1, "Cancel", 
			this.getResources().getDrawable(R.drawable.ico_cancel));
		
		editAction = new QuickAction(activity, 1);
		editAction.addActionItem(remove);
		editAction.addActionItem(cancel);
		gridAdapter.setEditAction(editAction);
	}

	@Override
	public Table_Book getSelectedBook(int position) {
		return gridAdapter.getItem(position);
	}

	@Override
	public void setEditActionListener(final Table_Book book) {
		// One shared popup serves every cell. Each call replaces its listener, so Remove acts on
		// the book from the latest call.
		editAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch(actionId){
					case 0:
						removeBook(book);
						break;
					case 1:
						source.dismiss();
						break;
				}
			}
		});
	}
	
	private void removeBook(final Table_Book book){
		new AlertDialog.Builder(activity).setTitle("Confirmation")
			.setMessage("Are you sure to remove this book?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeBookProccess(book);				
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}
	
	private void removeBookProccess(final Table_Book book){
		int bookID = book.id;
		// Points to the book's folder, not a single file. For example, id 42 gives
		// SD_CARD_BOOK_PATH + "42". The folder path and the id are passed to the task as strings.
		final String bookPath = Configuration.SD_CARD_BOOK_PATH + bookID;
		
		try {
			Dao<Table_Book, Integer> tableBookDao = dbHelper.getDao_Table_Book();
			RemoveBookTask<Table_Book> removeBookTask = new RemoveBookTask<Table_Book>(
				activity, tableBookDao
			);
			removeBookTask.setRemoveBookListener(new OnRemoveBookListener(){
				@Override
				public void onRemove() {
					// The list is changed only after the task reports success, so the grid keeps
					// the book if removal never completes.
					gridAdapter.getData().remove(book);
					gridAdapter.notifyDataSetChanged();
				}
			});
			removeBookTask.execute(bookPath, String.valueOf(bookID));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initReadButton(Table_Book book, View pdfButton, View epubButton) {
		// Buttons are made visible only for the formats that were downloaded. This method never
		// hides either button.
		if(book.is_downloaded)
			pdfButton.setVisibility(View.VISIBLE);
		
		if(book.is_downloaded_epub)
			epubButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void readPDF(Table_Book book) {
		int bookId = book.id;
		String pdfName = book.pdf_name;
		String path, oldPath;
		
		// format = {book path}{nomor buku}/{nomor buku}.pdf
		path = Configuration.SD_CARD_BOOK_PATH + bookId +"/"+ bookId +".pdf";
		
		// A file in the old storage folder is used only when the current path has no file.
		oldPath = Configuration.OLD_SD_CARD_BOOK_PATH + bookId +"/"+ bookId +".pdf";
		
		File myFile = new File(path);
		File bookOnOldFolder = new File(oldPath);
    	
		if(myFile.exists()){
			openPDFFile(path, pdfName);
		} else if (bookOnOldFolder.exists()){
			openPDFFile(oldPath, pdfName);
		} else {
			String message="Please re-download this book";		
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void openPDFFile(String path, String pdfName){
		// The PDF password comes from the default preferences key "pdfPass", or "" if it was never
		// stored.
		SharedPreferences pref = PreferenceManager
			.getDefaultSharedPreferences(activity);
		Uri uri = Uri.parse(path);
		
		Intent intent = new Intent(activity, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("password", pref.getString("pdfPass",""));
		intent.putExtra("book_name", pdfName);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void readEPUB(Table_Book book) {
		// format = {book path}{nomor buku}/{epubName}
		String epubFilePath = Configuration.SD_CARD_BOOK_PATH + book.id
			+"/"+ book.epub_name;
		
		String oldPath = Configuration.OLD_SD_CARD_BOOK_PATH + book.id
			+"/"+ book.epub_name;
		
		File file = new File(epubFilePath);
		File bookOnOldFolder = new File(oldPath);
		
		//Ngecek folder penyimpanan
		if(file.exists()){
			openEPUBFile(file, book.epub_name);
		} else if (bookOnOldFolder.exists()){
			openEPUBFile(bookOnOldFolder, book.epub_name);
		} else{
			String message="Please re-download this book";
			Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_LONG).show();
		}
	}
	
	private void openEPUBFile(File file, String epubName){
    	// Both sizes are whole megabytes. The file size uses integer division, so a 1.5 MB file
    	// counts as 1 and a file under 1 MB counts as 0. The check is strict, so with 0 MB free
    	// nothing opens.
    	long freeSpace = (long) getInternalFreeSpace();
    	long fileSize = file.length() / 1024 / 1024;
    	
	    if(freeSpace > fileSize){
	    	//build decrypted filename 
	    	File decEpubName = new File(this.activity.getDir("filesdir", 0) + "/decrypt_"+ epubName);
	    	new DecryptEpubTask(this.activity).execute(file.getPath(), decEpubName.getAbsolutePath());
	    	
	    } else {
	    	String message="Can't read this book. Out of internal memory!";
	    	Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_LONG).show();
	    }
	}
	
	private float getInternalFreeSpace(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Multiplying as floats avoids int overflow when available blocks are multiplied by the
        // block size. For example, 250000 blocks × 4096 bytes = 1,024,000,000 bytes, and dividing
        // by 1048576 gives about 976.6 MB.
        float sdFreeMB = ((float)stat.getAvailableBlocks()*(float)stat.getBlockSize())/1048576;
        return sdFreeMB;
    }
}
