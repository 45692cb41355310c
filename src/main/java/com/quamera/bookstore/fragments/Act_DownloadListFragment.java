/*
 * Shows a grid of the user's store books that still lack a downloaded PDF or EPUB file, and starts
 * those downloads. updateUI attaches an adapter over the shared downloadBooks list and runs a
 * worker thread. That thread posts the store's book list, keeps each book missing either file,
 * records files already on the card in the local database, then hands the kept books to the main
 * thread and refreshes the grid. The adapter calls back into downloadPDF and downloadEPUB, which
 * skip files already present, create the book's folder and start a download once a user-status
 * check reports the user active. Book files sit under Configuration.SD_CARD_BOOK_PATH + id + "/" +
 * name, the layout every existence check here builds.
 */
package com.quamera.bookstore.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.R;
import com.quamera.bookstore.adapter.MyBookGridAdapter;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.interfaces.OnDownloadListener;
import com.quamera.bookstore.interfaces.SetOnCheckStatus;
import com.quamera.bookstore.network.FileDownloader;
import com.quamera.bookstore.network.HTTPRequest;
import com.quamera.bookstore.network.JSONBook;
import com.quamera.bookstore.network.JSONBooks;
import com.quamera.bookstore.thread.CheckUserStatusTask;
import com.quamera.bookstore.utility.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Act_DownloadListFragment extends Act_BaseFragment implements
		OnDownloadListener, AdapterView.OnItemClickListener {

	private static final String TITLE = "Download";
	/**
	 * Backing list of the grid adapter; it is only changed on the main thread (addAll in a posted
	 * runnable, clear in the refresh handler), and the instance is never replaced because the
	 * adapter holds it.
	 */
	private List<Table_Book> downloadBooks;
	private GridView gvDownloadBook;
	private DatabaseHelper dbHelper;
	private MyBookGridAdapter gridAdapter;
	/**
	 * Kept so that syncBookList writes to the database only when the fragment is created fresh,
	 * not when it is recreated from saved state.
	 */
	private Bundle savedInstanceState;
	/**
	 * Grid cell whose read container was last made visible; it starts null, so the first
	 * clearLastItemClick call receives null.
	 */
	private View lastItemClick = null;
	
	public Act_DownloadListFragment(){
		 super(R.layout.fragment_download,TITLE);
		 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 dbHelper = new DatabaseHelper(activity);
		 downloadBooks = new ArrayList<Table_Book>();
		 
		 // The adapter is given the same list object that syncBookList fills later, so later
		 // changes to downloadBooks appear in the grid after notifyDataSetChanged.
		 gridAdapter = new MyBookGridAdapter(activity,
				R.layout.mylibrary_grid_item,downloadBooks);
		 gridAdapter.setDownloadListener(this);
		 gridAdapter.setBookState(MyBookGridAdapter.BookState.DOWNLOAD);
		this.savedInstanceState = savedInstanceState;
		if(this.savedInstanceState == null)
			setHasOptionsMenu(true);
	}


	@Override
	public void initView(View view) {
		gvDownloadBook = (GridView) view.findViewById(R.id.gv_download_book);
		
	}

	@Override
	public void updateUI() {
		gvDownloadBook.setAdapter(gridAdapter);
		// fetchDownloadBook shows its progress dialog on this thread and returns an unstarted
		// thread, so start() is what moves the sync off the main thread.
		fetchDownloadBook().start();
	}

	@Override
	public void setUICallback() {
		gvDownloadBook.setOnItemClickListener(this);
		
	}


	@Override
	public void initDownloadButton(final Table_Book currentBook,
			View pdfButton, View epubButton) {
		// Only the PDF button is made visible here; the EPUB button keeps whatever visibility the
		// adapter gave it.
		pdfButton.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void downloadPDF(final Table_Book currentBook) {
		String pdfName = currentBook.getRealPDFName();
		int bookId = currentBook.id;
		// Example: book id 12 with PDF name a.pdf is checked at SD_CARD_BOOK_PATH + "12/a.pdf"; if
		// it exists only a toast is shown, otherwise the folder is created first so the saveAs
		// path has a parent before downloading.
		boolean isDownloadedPDF = isHasBeenDownload(pdfName, bookId);
		String saveAsFolder = Configuration.SD_CARD_BOOK_PATH+bookId+"/"+pdfName;
		if(!isDownloadedPDF)
		{
		File f = new File(Configuration.SD_CARD_BOOK_PATH+bookId+"/");
		if(!f.exists())
		{
			f.mkdirs();
		}
		downloadBook(currentBook, currentBook.download_url, "pdf", saveAsFolder);
		}else{
			Toast.makeText(activity, "PDF File Have Been Downloaded", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void downloadEPUB(final Table_Book currentBook) {
		String epubName = currentBook.getRealEpubName();
		int bookId = currentBook.id;
		// Same steps as downloadPDF, but with the EPUB name, download_epub_url and the "epub"
		// type.
		boolean isDownloadedEpub = isHasBeenDownload(epubName, bookId);
		String saveAsFolder = Configuration.SD_CARD_BOOK_PATH+bookId+"/"+epubName;
		
		if(!isDownloadedEpub)
		{
		File f = new File(Configuration.SD_CARD_BOOK_PATH+bookId+"/");
		if(!f.exists())
		{
			f.mkdirs();
		}
		downloadBook(currentBook, currentBook.download_epub_url, "epub", saveAsFolder);

		}else{
			Toast.makeText(activity, "EPUB File Have Been Downloaded", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void downloadBook(final Table_Book currentbook,final String url,final String fileType,final String filePath){
		// One dialog is shared by the status task and the downloader; the downloader is executed
		// only from onUserActive, so no download starts unless the status check calls back, and
		// all its fields are set before that.
		final ProgressDialog pDialog = ProgressDialog.show(activity, "Loading", "Check User Status...");
		final CheckUserStatusTask userStatus = new CheckUserStatusTask(activity, pDialog, url);
		final FileDownloader fd = new FileDownloader(currentbook);
		fd.act = activity;
		fd.saveAs = filePath;
		fd.bookId = currentbook.id;
		fd.downloadType = fileType;
		fd.downloadTitle = currentbook.title;
		fd.loading = pDialog;
		userStatus.setOnCheckStatus(new SetOnCheckStatus() {
			@Override
			public void onUserActive() {
				fd.execute(url);
			}
		});
		userStatus.execute(String.valueOf(Configuration.UID),String.valueOf(Configuration.AccessToken));
	}
	
	private Thread fetchDownloadBook(){
		// The dialog is dismissed on the main thread only after the sync finishes, so it stays up
		// for the whole network and database pass.
		final ProgressDialog loading = ProgressDialog.show(activity, "Loading","Collecting Book...");
		Thread thread  = new Thread(new Runnable() {
			@Override
			public void run() {
				syncBookList(activity);
				// syncBookList posts its addAll to the main looper before this post is queued, and
				// the looper runs posts in order, so the grid is notified after the list is
				// filled.
				Handler handler = new Handler(activity.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						gridAdapter.notifyDataSetChanged();
						loading.dismiss();
					}
				});
			}
		});
		return thread;
	}
	
	/**
	 * Runs on the worker thread, doing the network call and database writes there; if the response
	 * or its book array is null, found stays empty and an empty addAll is still posted.
	 */
	public void syncBookList(Context ctx){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(Configuration.UID)));
		nameValuePairs.add(new BasicNameValuePair("access_token",Configuration.AccessToken));
		nameValuePairs.add(new BasicNameValuePair("type","book_list"));
		HTTPRequest http = new HTTPRequest();
		String URL = "https://store.example/api/web_services/book_list";
		JSONBooks books = http.getJSONFromUrl_POST(URL, nameValuePairs,
				JSONBooks.class);
		// Books found here are handed to the grid's list on the main thread, where the grid reads it.
		final List<Table_Book> found = new ArrayList<Table_Book>();
		if (books != null && books.getBooks() != null) {
			Table_Book book = null;
			for (int i = 0; i < books.getBooks().length; i++) {
				book = convertJSONBookToBook(books.getBooks()[i]);
				if (book != null) {
					boolean isDownloadPdf = isHasBeenDownload(book.pdf_name, book.id);
					boolean isDownloadEpub = isHasBeenDownload(book.epub_name, book.id);
					// A book is kept when either file is missing; example: PDF present and EPUB
					// absent keeps it, while both present drops it and skips the database update.
					if(!isDownloadPdf || !isDownloadEpub){
					found.add(book);
					if(savedInstanceState == null){
						setOrUpdateDataEpub(ctx, book);
						setOrUpdateDataPdf(ctx, book);
					}
					}
				}
			}
		}
		new Handler(ctx.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				downloadBooks.addAll(found);
			}
		});
	}
	
	private Table_Book convertJSONBookToBook(JSONBook jsb){
		Table_Book book = null;
		if(jsb != null){
			book = new Table_Book();
			book.id = jsb.getId();
			book.title = jsb.getTitle();
			book.author = jsb.getAuthor();
			book.isbn = jsb.getIsbn();
			book.publisher = jsb.getPublisher();
			book.pages = jsb.getPages();
			book.description = jsb.getDescription();
			book.release_year = Integer.valueOf(jsb.getRelease_year());
			book.price = jsb.getPrice();
			book.cover = jsb.getCover().getPicture_filename().getUrl();
			book.download_url = jsb.getDownload_url();
			book.download_epub_url = jsb.getDownload_epub_url();
			book.download_preview_url = jsb.getDownload_preview_url();
			book.epub_name = jsb.getEpub_name();
			// JSONBook maps no pdf_name: the name downloadPDF saves under, read by the list check and the reader.
			book.pdf_name = book.getRealPDFName();
			
		}
		return book;
	}

	/**
	 * If a row with this id exists, only the flag for the given type is set on the stored row and
	 * it is updated; otherwise the passed book is flagged and inserted. A type other than "pdf" or
	 * "epub" sets no flag but still writes.
	 */
	public  void setData(Context ctx,Table_Book book,String type) {
		RuntimeExceptionDao<Table_Book, Integer> dao = dbHelper.getDaoRuntime_Table_Book();
		Table_Book dbBook = dao.queryForId(book.id);
		if(dbBook != null){
			Log.d("Download", dbBook.toString());
			if(type.equals("pdf"))
			dbBook.is_downloaded = true;
			else if(type.equals("epub"))
			dbBook.is_downloaded_epub = true;
			book.isPurchased = true;
			dao.update(dbBook);
		}else{
		if(type.equals("epub"))
			book.is_downloaded_epub = true;
		else if(type.equals("pdf"))
			book.is_downloaded = true;
		book.isPurchased = true;
		dao.create(book);
		}
	}

	/**
	 * String concatenation turns a null filename into the text null, so the check then looks for a
	 * file literally named null.
	 */
	private boolean isHasBeenDownload(String filename,int id) {
		File f = new File(Configuration.SD_CARD_BOOK_PATH+id+"/"+filename);
		return f.exists();
	}

	public void setOrUpdateDataEpub(Context ctx, Table_Book book) {
		// With no EPUB name the file is looked for under the id; example: id 7 checks "7/7.epub".
		if (book.epub_name == null || book.epub_name.equals("")) {
			File filez = new File(Configuration.SD_CARD_BOOK_PATH
					+ book.id + "/" + book.id + ".epub");
			if (filez.exists()) {
				setData(ctx,book,"epub");
			}
		} else {
			File filez = new File(Configuration.SD_CARD_BOOK_PATH
					+ book.id + "/" + book.epub_name);
			if (filez.exists()) {
				setData(ctx,book,"epub");
			}
		}
	}
	
	public void setOrUpdateDataPdf(Context ctx, Table_Book book) {
		// Same fallback for PDFs; example: id 7 with no pdf_name checks "7/7.pdf".
		if (book.pdf_name == null || book.pdf_name.equals("")) {
			File filez = new File(Configuration.SD_CARD_BOOK_PATH
					+ book.id + "/" + book.id + ".pdf");
			if (filez.exists()) {
				setData(ctx,book,"pdf");
			}
		} else {
			File filez = new File(Configuration.SD_CARD_BOOK_PATH
					+ book.id + "/" + book.pdf_name);
			if (filez.exists()) {
				setData(ctx,book,"pdf");
			}
		}
	}
	
	/**
	 * Every entry in the book folder whose name is not the id of a book in bookList is deleted
	 * from the card and has its download flags reset. Folder names are parsed with
	 * Integer.valueOf, so a non-numeric name throws NumberFormatException.
	 */
	private void CheckBookFile(List<Table_Book> bookList){
		String path = Configuration.SD_CARD_BOOK_PATH;
		File sourceLocation = new File(path);
		if(sourceLocation.exists()){
			if(sourceLocation.isDirectory()){
				File[] listFile = sourceLocation.listFiles();
				File file = null;
				for(int a=0;a<listFile.length;a++){
					file = listFile[a];
					boolean isFound = false;
					for(int i=0;i<bookList.size();i++){
						if(bookList.get(i).id == Integer.valueOf(file.getName())){
							isFound = true;
						}
					}
					if(!isFound){
						Util.deleteFiles(path+file.getName());
						removeBookFromDB(Integer.valueOf(file.getName()));
						Log.i("BOOK LIST", "book with id " + file.getName()
								+ " was removed");
					}
				}
				}else{
					Log.i("Download", "Is not directory");
				}
			}else{
				Log.i("Download", "Not found");
			}	
	}
	
	/**
	 * Resets both download flags on the row with this id while keeping the row; an SQLException is
	 * printed and not rethrown.
	 */
	private void removeBookFromDB(int bookID){
		try {
			UpdateBuilder<Table_Book, Integer> updateBuilder = dbHelper
					.getDao_Table_Book().updateBuilder();
			updateBuilder.updateColumnValue("is_downloaded", false);
			updateBuilder.updateColumnValue("is_downloaded_epub", false);
			updateBuilder.where().eq("id", bookID);
			// executes the update. Note: this must be called once all of the
			// other 'setting' methods have been called on the statement or the
			// update will not be applied.
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_library_menu, menu);
		menu.findItem(R.id.edit).setVisible(false);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The list is emptied before refetching so the coming addAll does not add the same books
		// twice; the grid is next notified when the fetch thread's posted runnable runs.
		case R.id.refresh:
			gridAdapter.clearLastItemClick(lastItemClick);
			downloadBooks.clear();
			fetchDownloadBook().start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The previous cell's read container is cleared through the adapter before this cell's is
		// shown, so at most one cell shows it at a time.
		gridAdapter.clearLastItemClick(lastItemClick);
		view.findViewById(R.id.read_container).setVisibility(View.VISIBLE);
		lastItemClick = view;
	}

	

}
