/*
 * Exercises the My Library and Download tabs of the dashboard under Robolectric: downloading
 * books, sorting and refreshing the library, removing a book, and opening the PDF and EPUB
 * readers. Each test seeds book rows and files under Configuration.SD_CARD_BOOK_PATH, opens a
 * tab's grid, waits until both its adapter and its laid-out children reach a count, then taps
 * items and their buttons. Work that finishes off the main thread is awaited by polling with
 * TestSupport.waitFor.
 */
package com.quamera.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.fragments.Act_DownloadListFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.velmelio.VelmeLio;

import host.Launcher;
import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Act_Dashboard dash;
	private DatabaseHelper db;

	@Before
	public void setUp() {
		TestSupport.serve();
		TestSupport.signIn("ani@example.com");
		// A placeholder refresh thread, as in AccountTest.settingTab.
		Configuration.refreshThread = new Thread();
		// Books go under the app's external files folder, laid out as books/<id>/<name>.
		Configuration.SD_CARD_BOOK_PATH = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/books/";
		// StatFs on the data directory reports 100000 blocks, with 50000 free and available, so
		// any free-space check finds room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/** Opens the dashboard on tab (0 My Library, 1 Download) and returns that tab's grid once it holds count books. */
	private GridView open(int tab, int count) throws Exception {
		// JUnit makes a new instance for each test, so the dashboard is built once per test and
		// reused when switching tabs.
		if (dash == null)
			dash = Robolectric.buildActivity(Act_Dashboard.class).setup().get();
		dash.mTabHost.setCurrentTab(tab);
		ShadowLooper.idleMainLooper();
		return waitForGrid(tab, count);
	}

	private GridView waitForGrid(int tab, final int count) throws Exception {
		final GridView gv = (GridView) dash.getSupportFragmentManager().findFragmentById(tab == 0 ? R.id.tab_1 : R.id.tab_2)
				.getView().findViewById(tab == 0 ? R.id.gv_my_book : R.id.gv_download_book);
		// The child count must match too, or getChildAt would return null for items not yet laid
		// out.
		TestSupport.waitFor(() -> gv.getAdapter().getCount() == count && gv.getChildCount() == count, 10000);
		return gv;
	}

	private Table_Book row(int id) {
		return db.getDaoRuntime_Table_Book().queryForId(id);
	}

	/** Stores a book row as a finished download leaves it. */
	private void stored(int id, String title, String author, boolean pdf, boolean epub) {
		// File names follow the id, so book 4 gets 4.pdf and 4.epub; the two flags say which
		// formats count as downloaded.
		Table_Book b = new Table_Book();
		b.id = id;
		b.title = title;
		b.author = author;
		b.pdf_name = id + ".pdf";
		b.epub_name = id + ".epub";
		b.is_downloaded = pdf;
		b.is_downloaded_epub = epub;
		db.getDaoRuntime_Table_Book().create(b);
	}

	private File file(int id, String name, byte[] bytes) throws Exception {
		File f = new File(Configuration.SD_CARD_BOOK_PATH + id + "/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	private View tap(GridView gv, int pos) {
		// The position doubles as the item id, and a tap must show that item's read buttons.
		View item = gv.getChildAt(pos);
		gv.performItemClick(item, pos, pos);
		assertEquals(View.VISIBLE, item.findViewById(R.id.read_container).getVisibility());
		return item;
	}

	private static void gone(final File f) throws Exception {
		TestSupport.waitFor(() -> !f.exists(), 5000);
	}

	// download list, EPUB then PDF download into My Library, both readable; bad checksum and content type fail.
	@Test
	public void downloadsBooksIntoLibrary() throws Exception {
		// Tab 1 starts with two books to download, the first being book 1.
		GridView gv = open(1, 2);
		Act_DownloadListFragment list = (Act_DownloadListFragment) dash.getSupportFragmentManager().findFragmentById(R.id.tab_2);
		Table_Book one = (Table_Book) gv.getAdapter().getItem(0);
		assertEquals(1, one.id);
		// The EPUB download is started through the fragment method, and the PDF one through the
		// item's button.
		list.downloadEPUB(one);
		TestSupport.waitFor(() -> row(1) != null && row(1).is_downloaded_epub, 10000);
		tap(gv, 0).findViewById(R.id.btn_pdf).performClick();
		TestSupport.waitFor(() -> row(1).is_downloaded, 10000);
		// A PDF file starts with %PDF, so the served PDF was written as it came.
		assertTrue(new String(Files.readAllBytes(new File(Configuration.SD_CARD_BOOK_PATH + "1/1.pdf").toPath())).startsWith("%PDF"));
		// With both formats of book 1 stored, a refresh leaves one book in the Download grid.
		shadowOf(dash).clickMenuItem(R.id.refresh);
		waitForGrid(1, 1);

		// My Library shows nothing until its refresh, then book 1.
		open(0, 0);
		shadowOf(dash).clickMenuItem(R.id.refresh);
		View item = tap(waitForGrid(0, 1), 0);
		item.findViewById(R.id.btn_pdf).performClick();
		// The PDF reader is started during the click, while the EPUB reader starts only after work
		// that the test must wait for.
		assertEquals("1.pdf", shadowOf(dash).getNextStartedActivity().getStringExtra("book_name"));
		item.findViewById(R.id.btn_epub).performClick();
		assertEquals(VelmeLio.class.getName(), Launcher.nextStarted(dash, 10000).getComponent().getClassName());

		dash.mTabHost.setCurrentTab(1);
		// After the refresh, the Download grid's first item is book 2.
		Table_Book two = (Table_Book) gv.getAdapter().getItem(0);
		// With a corrupted checksum the PDF download fails, and its partial file is removed.
		WebService.corruptChecksum(2);
		tap(gv, 0).findViewById(R.id.btn_pdf).performClick();
		TestSupport.waitForNotice("Download Rain Over Bandung pdf failed!!!", 10000).dismiss();
		gone(new File(Configuration.SD_CARD_BOOK_PATH + "2/2.pdf"));
		// Changing the URL on the adapter's own object makes the next click download from it, and
		// a second failure message shows.
		two.download_url = "https://store.example/api/books/2.pdf";
		gv.getChildAt(0).findViewById(R.id.btn_pdf).performClick();
		TestSupport.waitForNotice("Cannot download file\nFile not found!!!", 10000);
		gone(new File(Configuration.SD_CARD_BOOK_PATH + "2/2.pdf"));
		// The row may not exist at all; either way, book 2 is not marked as downloaded.
		assertFalse(row(2) != null && row(2).is_downloaded);
	}

	// My Library lists downloaded books by author and by title, refreshes, a tap shows the read buttons.
	@Test
	public void librarySortsRefreshesAndShowsReadButtons() throws Exception {
		stored(2, "Rain Over Bandung", "Arif Nugroho", true, false);
		stored(4, "Night Train Stories", "Budi Santoso", false, true);
		stored(5, "Leading Small Teams", "Rina Wijaya", false, false);
		// Book 5 has neither format, so only books 2 and 4 are listed, with book 2 first in author
		// order.
		GridView gv = open(0, 2);
		assertEquals(2, ((Table_Book) gv.getAdapter().getItem(0)).id);
		View root = dash.getSupportFragmentManager().findFragmentById(R.id.tab_1).getView();
		root.findViewById(R.id.btn_sort_by_title).performClick();
		// By title, book 4 comes before book 2.
		TestSupport.waitFor(() -> ((Table_Book) gv.getAdapter().getItem(0)).id == 4, 5000);
		View item = tap(gv, 0);
		// Book 4 has only an EPUB, so only the EPUB button shows.
		assertEquals(View.GONE, item.findViewById(R.id.btn_pdf).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.btn_epub).getVisibility());
		tap(gv, 1);
		// Tapping another item hides the first item's read buttons.
		assertEquals(View.GONE, item.findViewById(R.id.read_container).getVisibility());

		stored(1, "The Quiet Harbour", "Maya Lestari", true, true);
		shadowOf(dash).clickMenuItem(R.id.refresh);
		GridView after = waitForGrid(0, 3);
		// Refresh returns to author order, with the new book 1 last.
		assertEquals(2, ((Table_Book) after.getAdapter().getItem(0)).id);
		assertEquals(1, ((Table_Book) after.getAdapter().getItem(2)).id);
	}

	// edit -> remove control -> QuickAction Remove -> Yes deletes the files, clears the flags, updates the grid.
	@Test
	public void removesBookFromLibrary() throws Exception {
		stored(1, "The Quiet Harbour", "Maya Lestari", true, true);
		stored(2, "Rain Over Bandung", "Arif Nugroho", true, false);
		File pdf = file(1, "1.pdf", "%PDF".getBytes());
		file(1, "1.epub", "x".getBytes());
		GridView gv = open(0, 2);
		// The remove control stays hidden until edit mode is switched on from the menu.
		assertEquals(View.GONE, gv.getChildAt(1).findViewById(R.id.btn_remove).getVisibility());
		shadowOf(dash).clickMenuItem(R.id.edit);
		TestSupport.waitFor(() -> gv.getChildAt(1).findViewById(R.id.btn_remove).getVisibility() == View.VISIBLE, 5000);
		gv.getChildAt(1).findViewById(R.id.btn_remove).performClick();
		// The first child of the QuickAction popup is its Remove entry, and the alert's positive
		// button is Yes.
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitForGrid(0, 1);
		assertEquals("Remove Success", ShadowToast.getTextOfLatestToast());
		// The whole book folder goes, while book 2's flag is left as it was.
		gone(pdf.getParentFile());
		assertFalse(row(1).is_downloaded || row(1).is_downloaded_epub);
		assertTrue(row(2).is_downloaded);
	}

	// the PDF reader gets the path, the pdfPass password and the book name; a missing file asks for a re-download.
	@Test
	public void readsPdf() throws Exception {
		stored(1, "The Quiet Harbour", "Maya Lestari", true, false);
		stored(2, "Rain Over Bandung", "Arif Nugroho", true, false);
		File pdf = file(1, "1.pdf", "%PDF".getBytes());
		GridView gv = open(0, 2);
		// In author order book 2 is at position 0 and book 1 at position 1, so this opens the book
		// whose file exists.
		tap(gv, 1).findViewById(R.id.btn_pdf).performClick();
		Intent reader = shadowOf(dash).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(pdf.getPath(), reader.getData().getPath());
		assertEquals("pdfpass-ani", reader.getStringExtra("password"));
		assertEquals("1.pdf", reader.getStringExtra("book_name"));
		// Launching the reader intent checks that the reader starts with these extras.
		Launcher.launch(reader);
		// Book 2 is flagged as downloaded but has no file on disk.
		tap(gv, 0).findViewById(R.id.btn_pdf).performClick();
		assertEquals("Please re-download this book", ShadowToast.getTextOfLatestToast());
	}

	// a served EPUB is decrypted and opened in the EPUB reader; a file that can't be decrypted tells.
	@Test
	public void readsEpub() throws Exception {
		stored(1, "The Quiet Harbour", "Maya Lestari", false, true);
		stored(2, "Rain Over Bandung", "Arif Nugroho", false, true);
		// The EPUB is fetched from the served URL with the session's token, so the stored file is
		// what a download leaves.
		try (InputStream in = new URL("https://store.example/api/books/1.epub?uid=1&access_token="
				+ PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("accessToken", "")).openStream()) {
			file(1, "1.epub", in.readAllBytes());
		}
		// Book 2's file is plain text, which MyCipher cannot decrypt.
		file(2, "2.epub", "not encrypted".getBytes());
		GridView gv = open(0, 2);
		tap(gv, 1).findViewById(R.id.btn_epub).performClick();
		Intent reader = Launcher.nextStarted(dash, 10000);
		assertEquals(VelmeLio.class.getName(), reader.getComponent().getClassName());
		// The path extra points at the decrypted copy, a zip that holds the EPUB package file.
		try (ZipFile zip = new ZipFile(reader.getStringExtra("path"))) {
			assertTrue(zip.getEntry("OEBPS/content.opf") != null);
		}
		tap(gv, 0).findViewById(R.id.btn_epub).performClick();
		// The failed decryption is reported as a toast once the background work ends.
		TestSupport.waitFor(() -> "Can't read this book. Something went wrong!".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
