/*
 * Wraps the bookstore's HTTP web service. Each method builds a list of form name/value pairs and
 * sends it through HTTPRequest, usually as a POST and for a few calls as a GET. It then either
 * returns the parsed response or reads it and stores what it finds. Login copies the returned
 * identity into the static Configuration fields, and most later calls read UID and AccessToken
 * back from there, so a successful Login must come first. The catalogue methods walk the
 * response's book array and insert or rebuild each entry in the local Table_Book table through the
 * helper's runtime DAO. They mix server fields with fields kept only on the device, such as
 * download state, file name and key. Boolean methods report true only when the response's
 * "success" equals 1, and most turn any JSON, cast or database exception into false.
 */
package com.quamera.bookstore.network;

import android.app.AlertDialog;
import android.util.Log;

import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.database.DatabaseHelper;
import com.quamera.bookstore.database.Table_Book;
import com.quamera.bookstore.database.Table_Category;
import com.quamera.bookstore.database.Table_SubCategory;
import com.quamera.bookstore.database.Table_User;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods work on raw JSONObject responses and the local database. The instance methods
 * register, fetchSlider and forgotPassword instead use the typed HTTPRequest overload, which fills
 * a bean class such as JSONRegister from the response.
 */
public class WebServiceHandler {
	public static final String baseURL = "https://bookstore.example/api/web_services/";

	/**
	 * This field is static, so every instance and every thread shares it. Only Register stores the
	 * server's "notice" text here. register and forgotPassword merely reset it to an empty string,
	 * so reading it after those calls gives "" rather than a server message.
	 */
	public static String registerNotice;
	public AlertDialog alertDialog;

	// login service
	public static boolean Login(DatabaseHelper helper, String email, String password) {
		// Sends email, password and type "signin" to sign_in. When "success" is 1, it saves the
		// user row, fills Configuration and returns true. Any other value returns false, and so
		// does any exception, including the NullPointerException raised if buf is null.
		boolean result;
		// The constructor argument is only an initial capacity; ArrayList grows past it, so adding
		// three or more pairs here and below is fine.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("type", "signin"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/sign_in",
				nameValuePairs);
		try {
			Log.d("masuk try","belum dapet");
			// getInt throws JSONException when "success" is missing or not numeric, and the catch
			// below turns that into a false result.
			if (buf.getInt("success") == 1) {
				Log.d("success","success");
				RuntimeExceptionDao<Table_User, Integer> daoUser = helper
						.getDaoRuntime_Table_User();
				// uid, access_token, name and pdfpass all come from the response, with the
				// server's "pdfpass" passed twice. The email and plain password come from the
				// caller's arguments.
				Table_User dataUser = new Table_User(buf.getInt("uid"),
						buf.getString("access_token"), buf.getString("name"),
						buf.getString("pdfpass"), buf.getString("pdfpass"),
						email, password);
				// ORMLite's createOrUpdate updates a row with the same id if one exists and
				// inserts one otherwise, so signing in again does not fail on a duplicate key.
				daoUser.createOrUpdate(dataUser);
				// These static fields are the session that later calls read to send uid and
				// access_token. They change only on a successful response, so a failed login
				// leaves any earlier session values in place.
				Configuration.UID = buf.getInt("uid");
				Configuration.Email = email;
				Configuration.PDFPassword = buf.getString("pdfpass");
				Configuration.AccessToken = buf.getString("access_token");
				Configuration.UserName = buf.getString("name");
				// AppMode is set to "online" only on this success path in this class.
				Configuration.AppMode = "online";
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	public static boolean ChangePassword(String email, String oldPassword,
			String newPassword) {
		// Sends uid, access_token and name from Configuration together with the old and new
		// passwords, so it depends on a prior successful Login. The result is true only when
		// "success" is 1.
		boolean result = true;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("uid", String
				.valueOf(Configuration.UID)));
		nameValuePairs.add(new BasicNameValuePair("access_token",
				Configuration.AccessToken));
		nameValuePairs.add(new BasicNameValuePair("name",
				Configuration.UserName));
		nameValuePairs.add(new BasicNameValuePair("oldpassword", oldPassword));
		nameValuePairs.add(new BasicNameValuePair("new_password", newPassword));
		nameValuePairs.add(new BasicNameValuePair("type", "change_password"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/change_password",
				nameValuePairs);
		try {
			// A null response or a missing "success" key throws here, and the catch returns false
			// without reaching the final return.
			if (buf.getInt("success") == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			Log.e(null, e.getMessage());
			return false;
		}
		return result;
	}

	// registration service
	@Deprecated
	public static boolean Register(String name, String email, String password) {
		// This older boolean form of registration posts the same four fields as register below,
		// but it reports only success and leaves the server's message in registerNotice.
		boolean result = true;
		// Cleared first so that a failed request cannot leave the notice from an earlier call
		// behind.
		registerNotice = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The bracketed keys are sent literally as form field names; the server receives them
		// exactly as written.
		nameValuePairs.add(new BasicNameValuePair("user[name]", name));
		nameValuePairs.add(new BasicNameValuePair("user[email]", email));
		nameValuePairs.add(new BasicNameValuePair("user[password]", password));
		nameValuePairs.add(new BasicNameValuePair("type", "register"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/user_register",
				nameValuePairs);
		try {
			// "notice" is read before "success". A response without a "notice" key therefore goes
			// to the catch and returns false, even if "success" is 1.
			registerNotice = buf.getString("notice");
			if (buf.getInt("success") == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			Log.e(null, e.getMessage());
			return false;
		}
		return result;
	}

	/**
	 * Posts the same fields as Register, but HTTPRequest maps the response onto JSONRegister. No
	 * success check is made here; reading the outcome is left to the caller.
	 */
	public JSONRegister register(String name, String email, String password) {
		// This resets the shared notice even though this method never sets it, so callers must
		// take the message from the returned JSONRegister.
		registerNotice = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("user[name]", name));
		nameValuePairs.add(new BasicNameValuePair("user[email]", email));
		nameValuePairs.add(new BasicNameValuePair("user[password]", password));
		nameValuePairs.add(new BasicNameValuePair("type", "register"));
		HTTPRequest http = new HTTPRequest();
		JSONRegister buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/user_register",
				nameValuePairs, JSONRegister.class);
		return buf;
	}

	/**
	 * Sends only the type "slider", with no uid or token, so it does not depend on a prior Login.
	 * The response is returned as a JSONSliderBean without any check.
	 */
	public JSONSliderBean fetchSlider() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		nameValuePairs.add(new BasicNameValuePair("type", "slider"));
		HTTPRequest http = new HTTPRequest();
		JSONSliderBean buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/slider",
				nameValuePairs, JSONSliderBean.class);
		return buf;
	}
	
	/**
	 * Sends only the email, with no "type" pair, unlike most other requests here. It returns the
	 * mapped JSONForgotPassword as is and clears registerNotice on the way.
	 */
	public JSONForgotPassword forgotPassword(String email) {
		registerNotice = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("email", email));
		HTTPRequest http = new HTTPRequest();
		JSONForgotPassword buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/forgot_password",
				nameValuePairs, JSONForgotPassword.class);
		return buf;
	}

	// read all books in library
	public static boolean getBookList(DatabaseHelper helper) {
		// Fetches the user's library using the Configuration uid and access_token. Each entry of
		// "books" is either inserted or rebuilt from server data, while download state, file name,
		// key and category stay as the device had them. It returns true once every entry is
		// written, false when "success" is not 1, and false on any exception.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("uid", String
				.valueOf(Configuration.UID)));
		nameValuePairs.add(new BasicNameValuePair("access_token",
				Configuration.AccessToken));
		nameValuePairs.add(new BasicNameValuePair("type", "book_list"));
		HTTPRequest http = new HTTPRequest();
		// The rest of the method depends on buf being a JSON object. If it is null, the first
		// getInt throws and the result is false.
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_list",
				nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				// getJSONArray throws when "books" is missing. No transaction wraps the loop, so
				// an exception partway through leaves the earlier books already written while the
				// method still returns false.
				JSONArray books = buf.getJSONArray("books");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				// An empty array skips the loop and still yields true.
				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					// queryForEq matches the "id" column against the server id, and an empty
					// result means the book is not stored yet.
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									book.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									true, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name, bookTemp.key, null,
									null, bookTemp.is_downloaded_epub,bookTemp.category_id,null, -1);
							dao.update(databook);
						} else {
							// A new book gets the literal true in the is_owned position, so every
							// book this list returns is stored as owned. It also gets false for
							// downloaded state, null file name and key, category 0, null section
							// and subcategory -1.
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									book.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									true, false, book.getString("epub_name"),
									book.getString("pdf_name"), null, null,
									null, null, false,0,null, -1);
							// create is used here because the lookup above found no row with this
							// id.
							dao.create(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}else{
						// A row with this id already exists, so the book is rebuilt from server
						// fields and written with update.
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							// is_downloaded, file_name, key, is_downloaded_epub and category_id
							// are copied from the stored row so a sync does not lose local
							// download state. The section and subcategory positions are written as
							// null and -1, replacing whatever getBookBest or the other section
							// methods set.
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									book.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									true, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name, bookTemp.key, null,
									null, bookTemp.is_downloaded_epub,bookTemp.category_id,null, -1);
							dao.update(databook);
						} else {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									book.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									true, false, book.getString("epub_name"),
									book.getString("pdf_name"), null, null,
									null, null, false,0,null, -1);
							dao.create(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	public static boolean getBookWithoutTransaction(DatabaseHelper helper) {
		// Uses the same uid and token as getBookList but sends no "type" pair, and it reads a
		// different response shape. The cover comes from the nested "thumb" object, and price,
		// release year and download URLs are not taken from the server at all.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("uid", String
				.valueOf(Configuration.UID)));
		nameValuePairs.add(new BasicNameValuePair("access_token",
				Configuration.AccessToken));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http
				.getJSONFromUrl_POST(
						"https://bookstore.example/api/web_services/book_without_transaction",
						nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				JSONArray books = buf.getJSONArray("books");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					// Same id lookup as in getBookList: an empty result means the book is not
					// stored yet.
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									bookTemp.release_year, bookTemp.price,
									((JSONObject) ((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.get("thumb")).getString("url"),
									bookTemp.download_url,
									bookTemp.download_epub_url,
									bookTemp.download_preview_url, "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name,
									bookTemp.key, null, null,
									bookTemp.is_downloaded_epub,bookTemp.category_id,null, bookTemp.subcategory_id);
							dao.update(databook);
						} else {
							// For a book not yet stored, the release-year and price positions get
							// the constants 2012 and 10000, and the three download URL positions
							// get null. Ownership and download flags start false.
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									2012, 10000,
									((JSONObject) ((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.get("thumb")).getString("url"),
									null,
									null,
									null,
									"", false, false, book
											.getString("epub_name"), book
											.getString("pdf_name"), null, null,
									null, null, false,0, null, -1);
							// createOrUpdate, rather than create, is used for new rows, so an id
							// that appears twice in the same response updates the row instead of
							// failing.
							dao.createOrUpdate(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}else{
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						// For a stored book, release_year, price, the download URLs, is_owned, the
						// download flags, file_name, key, category_id and subcategory_id are all
						// kept from the stored row. Only the descriptive fields, the thumb cover
						// and the epub/pdf names come from the server.
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									bookTemp.release_year, bookTemp.price,
									((JSONObject) ((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.get("thumb")).getString("url"),
									bookTemp.download_url,
									bookTemp.download_epub_url,
									bookTemp.download_preview_url, "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name,
									bookTemp.key, null, null,
									bookTemp.is_downloaded_epub,bookTemp.category_id,null, bookTemp.subcategory_id);
							dao.createOrUpdate(databook);
						} else {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"),
									2012, 10000,
									((JSONObject) ((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.get("thumb")).getString("url"),
									null,
									null,
									null,
									"", false, false, book
											.getString("epub_name"), book
											.getString("pdf_name"), null, null,
									null, null, false,0, null, -1);
							dao.createOrUpdate(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else{
				result = true;
			}
		} catch (Exception e) {
			result = true;
		}
		
		return result;
	}

	// get all category book
	public static boolean getBookCategory(DatabaseHelper helper) {
		// Requests the category range "first" 1 to "last" 9999 and inserts any category or
		// subcategory whose id is not yet stored. Existing rows are never updated, so a title
		// changed on the server stays as first stored.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("first", "1"));
		nameValuePairs.add(new BasicNameValuePair("last", "9999"));
		nameValuePairs.add(new BasicNameValuePair("type", "categories_request"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http
				.getJSONFromUrl_POST(
						"https://bookstore.example/api/web_services/data_categories",
						nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				// getJSONArray throws when "categories" is missing, and the catch turns that into
				// false.
				JSONArray categories = buf.getJSONArray("categories");
				JSONObject category;
				RuntimeExceptionDao<Table_Category, Integer> daoCat = helper
						.getDaoRuntime_Table_Category();
				
				RuntimeExceptionDao<Table_SubCategory, Integer> daoSubCat = helper
						.getDaoRuntime_Table_SubCategory();
				
				for (int i = 0; i < categories.length(); i++) {
					category = categories.getJSONObject(i);
					//Menjalankan pencarian subcategory dari data category yang di dapatkan
					JSONArray subcategories = category.getJSONArray("subcategories");
					for (int a = 0; a < subcategories.length(); a++) {
						JSONObject subCategory = subcategories.getJSONObject(a);
						// Subcategories are checked and inserted before their parent category,
						// each one storing the parent's id as its third constructor argument.
						if(daoSubCat.queryForEq("id", subCategory.getInt("id")).size() <= 0)
						{
							Table_SubCategory dataSubCat = new Table_SubCategory(subCategory.getInt("id"), subCategory.getString("title"),
									category.getInt("id"));
							daoSubCat.create(dataSubCat);
						}
					}
					
					// The parent category is inserted only if its id is absent, so repeated calls
					// add nothing new.
					if (daoCat.queryForEq("id", category.getInt("id")).size() <= 0) {
						Table_Category dataCat = new Table_Category(category
								.getInt("id"), category.getString("title"));
						daoCat.create(dataCat);
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// request book service
	public static boolean requestBook(DatabaseHelper helper, int bookID) {
		// Sends the uid and the requested book id, without the access token. It inserts each
		// returned book only when its id is not yet stored and leaves existing rows untouched.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("uid", String
				.valueOf(Configuration.UID)));
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(bookID)));
		nameValuePairs.add(new BasicNameValuePair("type", "book_request"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_request",
				nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				// This response uses the plural key "books", while the section methods further
				// down read "book".
				JSONArray books = buf.getJSONArray("books");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						Table_Book databook = new Table_Book(book
								.getInt("id"), book.getString("title"),
								book.getString("author"), book
										.optString("isbn"), book
										.getString("publisher"), book
										.getInt("pages"), book
										.getString("description"), book
										.getInt("release_year"), book
										.getLong("price"),
								((JSONObject) ((JSONObject) book.get("cover"))
										.get("picture_filename"))
										.getString("url"),
								((JSONObject) ((JSONObject) book
										.get("download_url"))
										.get("book_high_res_filename"))
										.getString("url"),
								((JSONObject) ((JSONObject) book
										.get("download_epub_url"))
										.get("book_high_res_filename"))
										.getString("url"),
								((JSONObject) ((JSONObject) book
										.get("download_preview_url"))
										.get("book_high_res_filename"))
										.getString("url"), "", false, false,
								book.getString("epub_name"), book
										.getString("pdf_name"), null, null,
								null, null, false,0,null, -1);
						dao.create(databook);
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			// Log.e is given a null tag. Any parse, cast or database failure ends the method here
			// with false.
			Log.e(null, e.getMessage());
			return false;
		}
		return result;
	}

	public static boolean getBookListByCategory(DatabaseHelper helper,
			int category_id) {
		// Fetches one category's books without credentials. It tags every book with the given
		// category_id, either by rebuilding the stored row or by inserting a new one.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("category_id", String
				.valueOf(category_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "book_categories"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_categories",
				nameValuePairs);

		try {

			if (buf.getInt("success") == 1) {
				JSONArray books = buf.getJSONArray("books");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					// Same id lookup as in the other catalogue methods: an empty result means the
					// book is not stored yet.
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							// For a stored book, every field comes from the local row except
							// epub_name and pdf_name, which come from the server. category_id is
							// set to the argument, section is kept, and subcategory_id is reset to
							// -1.
							Table_Book databook = new Table_Book(bookTemp.id,
									bookTemp.title, bookTemp.author,
									bookTemp.isbn, bookTemp.publisher,
									bookTemp.pages, bookTemp.description,
									bookTemp.release_year, bookTemp.price,
									bookTemp.cover, bookTemp.download_url,
									bookTemp.download_epub_url,
									bookTemp.download_preview_url, "",
									bookTemp.is_owned,
									bookTemp.is_downloaded, book
											.getString("epub_name"), book
											.getString("pdf_name"),bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub,
											category_id, bookTemp.section, -1);
							dao.update(databook);
							Log.d("category_id",String.valueOf(databook.category_id));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						} else {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book.get("cover"))
											.get("picture_filename"))
											.getString("url"),
									book.optString("download_url"),
									book.optString("download_epub_url"),
									book.optString("download_preview_url"), "", false,
									false, book
											.getString("epub_name"), book
											.getString("pdf_name"),null,null,
											null,null,false,
											category_id, null, -1);
							dao.create(databook);
							Log.d("category_id",String.valueOf(databook.category_id));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}else{
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(bookTemp.id,
									bookTemp.title, bookTemp.author,
									bookTemp.isbn, bookTemp.publisher,
									bookTemp.pages, bookTemp.description,
									bookTemp.release_year, bookTemp.price,
									bookTemp.cover, bookTemp.download_url,
									bookTemp.download_epub_url,
									bookTemp.download_preview_url, "",
									bookTemp.is_owned,
									bookTemp.is_downloaded, book
											.getString("epub_name"), book
											.getString("pdf_name"),bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub,
											category_id, bookTemp.section, -1);
							dao.update(databook);
							Log.d("category_id",String.valueOf(databook.category_id));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						} else {
							Table_Book databook = new Table_Book(bookTemp.id,
									bookTemp.title, bookTemp.author,
									bookTemp.isbn, bookTemp.publisher,
									bookTemp.pages, bookTemp.description,
									bookTemp.release_year, bookTemp.price,
									bookTemp.cover,
									bookTemp.download_url,
									bookTemp.download_epub_url,
									bookTemp.download_preview_url, "", false,
									bookTemp.is_downloaded, book
											.getString("epub_name"), book
											.getString("pdf_name"),bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub,
											category_id, bookTemp.section, -1);
							dao.create(databook);
							Log.d("category_id",String.valueOf(databook.category_id));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// accept coupon code service
	public static boolean submitCoupon(DatabaseHelper helper, String code) {
		// Posts only the coupon code and type, with no uid or token. The result is true only when
		// "success" is 1, and false on any other value or exception.
		boolean result = true;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("coupon_code", code));
		nameValuePairs.add(new BasicNameValuePair("type", "coupon_submit"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/coupon_code_submit",
				nameValuePairs);
		try {
			if (buf.getInt("success") == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			Log.e(null, e.getMessage());
			return false;
		}
		return result;
	}

	// confirm password service
	public static boolean confirmPasswordBeforeBuy(DatabaseHelper helper,
			String password) {
		// Sends the password together with the session's uid under the key "user_id", not "uid",
		// and the access token. The result is true only when "success" is 1.
		boolean result = true;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("user_id", String
				.valueOf(Configuration.UID)));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		// String.valueOf turns a null AccessToken into the four-character text "null", so the
		// request is still sent before any Login.
		nameValuePairs.add(new BasicNameValuePair("access_token", String
				.valueOf(Configuration.AccessToken)));
		nameValuePairs.add(new BasicNameValuePair("type", "password_confirm"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/pass_before_buy",
				nameValuePairs);
		try {
			if (buf.getInt("success") == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			Log.e(null, e.getMessage());
			return false;
		}
		return result;
	}

	// ordering book service
	public static int orderBook(DatabaseHelper helper, int id)
			throws JSONException {
		// Posts the order with uid, book_id, access_token and a fixed "buy_from" of "android". It
		// returns the server's trans_id whether "success" is 1 or not, so the caller tells
		// outcomes apart only from that number.
		int result = 0;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("uid", String
				.valueOf(Configuration.UID)));
		nameValuePairs
				.add(new BasicNameValuePair("book_id", String.valueOf(id)));
		nameValuePairs.add(new BasicNameValuePair("access_token", String
				.valueOf(Configuration.AccessToken)));
		nameValuePairs.add(new BasicNameValuePair("buy_from", "android"));
		nameValuePairs.add(new BasicNameValuePair("type", "order_book"));
		HTTPRequest http = new HTTPRequest();
		// The throws JSONException clause exists because the catch below calls getInt again
		// outside any try.
		JSONObject buf = http
				.getJSONFromUrl_POST(
						"https://bookstore.example/api/web_services/book_order",
						nameValuePairs);
		try {
			if (buf.getInt("success") == 1) {
				result = buf.getInt("trans_id");
			} else {
				result = buf.getInt("trans_id");
			}
		} catch (Exception e) {
			Log.e(null, e.getMessage() + buf.getInt("trans_id"));
			return buf.getInt("trans_id");
		}
		return result;
	}

	// request payment service
	public static Object paymentCC(String ipnURL, String Paykey,
			String payDate, int transID, String paymentState, String payment) {
		// Builds the form for the book_payment endpoint and returns the raw response, typed as
		// Object, so callers must cast it to JSONObject. The caller supplies the notification URL,
		// pay key, date, state and payment text; the other fields are fixed.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);
		nameValuePairs.add(new BasicNameValuePair("payment_request_date",
				payDate));
		nameValuePairs.add(new BasicNameValuePair("return_url",
				"https://www.paypal.com"));
		nameValuePairs.add(new BasicNameValuePair("fees_payer", "EACHRECEIVER"));
		nameValuePairs.add(new BasicNameValuePair("ipn_notification_url",
				ipnURL));
		nameValuePairs
				.add(new BasicNameValuePair("verify_sign",
						"AG1xnMVSqKyGY5LCFLaP.Yla1lPzAiqKvAWZnicfN61UyVQ5M88wbXC"));
		nameValuePairs.add(new BasicNameValuePair("test_ipn", "1"));
		nameValuePairs.add(new BasicNameValuePair("pay_key", Paykey));
		nameValuePairs.add(new BasicNameValuePair("test_ipn", "1"));
		nameValuePairs.add(new BasicNameValuePair("paypal_request", payment));
		nameValuePairs.add(new BasicNameValuePair("type", "credit_card"));
		nameValuePairs.add(new BasicNameValuePair("action_type", "CREATE"));
		// The order's transaction id is sent as the "memo" text, tying this payment to the
		// trans_id that orderBook returned.
		nameValuePairs.add(new BasicNameValuePair("memo", String
				.valueOf(transID)));
		nameValuePairs.add(new BasicNameValuePair("transaction_type",
				"Adaptive Payment PAY"));
		nameValuePairs.add(new BasicNameValuePair("status", paymentState));
		nameValuePairs.add(new BasicNameValuePair(
				"log_default_shipping_address_in_transaction", String
						.valueOf(false)));
		nameValuePairs.add(new BasicNameValuePair("charset", "Windows-1252"));
		nameValuePairs
				.add(new BasicNameValuePair("sender_useCredentials", String
						.valueOf(true)));
		nameValuePairs
				.add(new BasicNameValuePair("notify_version", "UNVERSIONED"));
		nameValuePairs
				.add(new BasicNameValuePair(
						"reverse_all_parallel_payments_on_error",
						String.valueOf(true)));
		HTTPRequest http = new HTTPRequest();
		JSONObject json = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_payment",
				nameValuePairs);
		// The full parameter list, pay_key included, is logged only after the request has
		// returned.
		Log.i("PAYMENT CC PARAMETER", nameValuePairs.toString());
		return json;
	}

	public static boolean getBookBest(DatabaseHelper helper) {
		// Fetches the "best_seller" section from book_section and stamps each returned book's
		// section with "best_seller". Ownership, download state, file name, key, category and
		// subcategory are kept for books already stored. It returns true after the loop, and false
		// when "success" is not 1 or on any exception.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("type", "best_seller"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_section",
				nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				// The book_section endpoint returns its array under the singular key "book". A
				// missing key throws and the call returns false.
				JSONArray books = buf.getJSONArray("book");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					// Same id lookup as in the other catalogue methods: an empty result means the
					// book is not stored yet.
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book.getInt("id"));
						if(bookTemp!=null){
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"), book
											.getString("pdf_name"),bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub, bookTemp.category_id,"best_seller",bookTemp.subcategory_id);
									dao.update(databook);
							}else{
								// A book not yet stored is inserted not owned and not downloaded,
								// with category 0, subcategory -1 and section "best_seller".
								Table_Book databook = new Table_Book(book
										.getInt("id"), book.getString("title"),
										book.getString("author"), book
												.optString("isbn"), book
												.getString("publisher"), book
												.getInt("pages"), book
												.getString("description"), book
												.getInt("release_year"), book
												.getLong("price"),
										((JSONObject) ((JSONObject) book.get("cover"))
												.get("picture_filename"))
												.getString("url"), book
												.getString("download_url"), book
												.getString("download_epub_url"),
										book.getString("download_preview_url"), "",
										false, false, book.getString("epub_name"),
										book.getString("pdf_name"), null, null,
										null, null, false,0,"best_seller", -1);
										dao.create(databook);
										Log.d("if", String.valueOf(databook));
										Log.d("epub_name", databook.epub_name);
										Log.d("pdf_name", databook.pdf_name);
							}
					} else {
						// For a stored book, the server's descriptive fields and URLs replace the
						// stored ones, while the local ownership and download fields are carried
						// over.
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name, bookTemp.key, null,
									null, bookTemp.is_downloaded_epub, bookTemp.category_id,
									"best_seller",bookTemp.subcategory_id);
							dao.update(databook);
						} else {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									false, false, book.getString("epub_name"),
									book.getString("pdf_name"), null, null,
									null, null, false, 0, "best_seller", -1);
							dao.create(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static boolean getBookBestGramediana(DatabaseHelper helper) {
		// Same flow as getBookBest, except that it sends type "gramediana" and writes "gramediana"
		// as each book's section.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("type", "gramediana"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_section",
				nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				// The section array is read from "book", as in getBookBest.
				JSONArray books = buf.getJSONArray("book");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book.getInt("id"));
						if(bookTemp!=null){
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"), book
											.getString("pdf_name"),bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub, bookTemp.category_id,"gramediana",bookTemp.subcategory_id);
									dao.update(databook);
							}else{
								Table_Book databook = new Table_Book(book
										.getInt("id"), book.getString("title"),
										book.getString("author"), book
												.optString("isbn"), book
												.getString("publisher"), book
												.getInt("pages"), book
												.getString("description"), book
												.getInt("release_year"), book
												.getLong("price"),
										((JSONObject) ((JSONObject) book.get("cover"))
												.get("picture_filename"))
												.getString("url"), book
												.getString("download_url"), book
												.getString("download_epub_url"),
										book.getString("download_preview_url"), "",
										false, false, book.getString("epub_name"),
										book.getString("pdf_name"), null, null,
										null, null, false, 0, "gramediana", -1);
										dao.create(databook);
										Log.d("if", String.valueOf(databook));
										Log.d("epub_name", databook.epub_name);
										Log.d("pdf_name", databook.pdf_name);
							}
					} else {
						// For a stored book, ownership, download state, file name, key, category
						// and subcategory stay as stored; only the server fields and the section
						// change.
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name, bookTemp.key, null,
									null, bookTemp.is_downloaded_epub, bookTemp.category_id, "gramediana",bookTemp.subcategory_id);
							dao.update(databook);
						} else {
							// A new book starts not owned, with category 0 and subcategory -1.
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									false, false, book.getString("epub_name"),
									book.getString("pdf_name"), null, null,
									null, null, false, 0, "gramediana", -1);
							dao.create(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			// Logging after the result is set keeps the false outcome even though the exception
			// message may be null.
			Log.d(null, e.getMessage());
		}
		return result;
	}

	public static boolean getBookPublisher(DatabaseHelper helper) {
		// Same flow as getBookBest, for the "publisher" section, with "publisher" written as the
		// section.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("type", "publisher"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_section",
				nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				JSONArray books = buf.getJSONArray("book");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					// Same id lookup as the other section methods, deciding between update and
					// create.
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book.getInt("id"));
						if(bookTemp!=null){
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"), book
											.getString("pdf_name"),bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub, bookTemp.category_id,"publisher",bookTemp.subcategory_id);
									dao.update(databook);
							}else{
								Table_Book databook = new Table_Book(book
										.getInt("id"), book.getString("title"),
										book.getString("author"), book
												.optString("isbn"), book
												.getString("publisher"), book
												.getInt("pages"), book
												.getString("description"), book
												.getInt("release_year"), book
												.getLong("price"),
										((JSONObject) ((JSONObject) book.get("cover"))
												.get("picture_filename"))
												.getString("url"), book
												.getString("download_url"), book
												.getString("download_epub_url"),
										book.getString("download_preview_url"), "",
										false, false, book.getString("epub_name"),
										book.getString("pdf_name"), null, null,
										null, null, false,0, "publisher", -1);
										dao.create(databook);
										Log.d("if", String.valueOf(databook));
										Log.d("epub_name", databook.epub_name);
										Log.d("pdf_name", databook.pdf_name);
							}
					} else {
						// For a stored book, ownership, download state, file name, key, category
						// and subcategory are kept while the server fields are refreshed.
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name, bookTemp.key, null,
									null, bookTemp.is_downloaded_epub, bookTemp.category_id, "publisher",bookTemp.subcategory_id);
							dao.update(databook);
						} else {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									false, false, book.getString("epub_name"),
									book.getString("pdf_name"), null, null,
									null, null, false, 0, "publisher", -1);
							dao.create(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			Log.d(null, e.getMessage());
		}
		return result;
	}

	public static boolean getBookPromotion(DatabaseHelper helper) {
		// Same flow as getBookBest, for the "promotion" section, with "promotion" written as the
		// section.
		boolean result;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("type", "promotion"));
		HTTPRequest http = new HTTPRequest();
		JSONObject buf = http.getJSONFromUrl_POST(
				"https://bookstore.example/api/web_services/book_section",
				nameValuePairs);

		try {
			if (buf.getInt("success") == 1) {
				JSONArray books = buf.getJSONArray("book");
				JSONObject book;
				RuntimeExceptionDao<Table_Book, Integer> dao = helper
						.getDaoRuntime_Table_Book();

				for (int i = 0; i < books.length(); i++) {
					book = books.getJSONObject(i);
					// Same id lookup as the other section methods, deciding between update and
					// create.
					if (dao.queryForEq("id", book.getInt("id")).size() <= 0) {
						RuntimeExceptionDao<Table_Book, Integer> database = helper.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book.getInt("id"));
						if(bookTemp!=null){
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"), book
											.getString("pdf_name"), bookTemp.file_name,bookTemp.key,
											null,null,bookTemp.is_downloaded_epub, bookTemp.category_id,"promotion",bookTemp.subcategory_id);
									dao.update(databook);
							}else{
								Table_Book databook = new Table_Book(book
										.getInt("id"), book.getString("title"),
										book.getString("author"), book
												.optString("isbn"), book
												.getString("publisher"), book
												.getInt("pages"), book
												.getString("description"), book
												.getInt("release_year"), book
												.getLong("price"),
										((JSONObject) ((JSONObject) book.get("cover"))
												.get("picture_filename"))
												.getString("url"), book
												.getString("download_url"), book
												.getString("download_epub_url"),
										book.getString("download_preview_url"), "",
										false, false, book.getString("epub_name"),
										book.getString("pdf_name"), null, null,
										null, null, false,0, "promotion", -1);
										dao.create(databook);
										Log.d("if", String.valueOf(databook));
										Log.d("epub_name", databook.epub_name);
										Log.d("pdf_name", databook.pdf_name);
							}
					} else {
						// For a stored book, the local ownership and download fields are kept and
						// the server fields are refreshed.
						RuntimeExceptionDao<Table_Book, Integer> database = helper
								.getDaoRuntime_Table_Book();
						Table_Book bookTemp = database.queryForId(book
								.getInt("id"));
						if (bookTemp != null) {
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									bookTemp.is_owned, bookTemp.is_downloaded,
									book.getString("epub_name"),
									book.getString("pdf_name"),
									bookTemp.file_name, bookTemp.key, null,
									null, bookTemp.is_downloaded_epub, bookTemp.category_id,
									"promotion",bookTemp.subcategory_id);
							dao.update(databook);
						} else {
							// A new book starts not owned, with category 0 and subcategory -1.
							Table_Book databook = new Table_Book(book
									.getInt("id"), book.getString("title"),
									book.getString("author"), book
											.optString("isbn"), book
											.getString("publisher"), book
											.getInt("pages"), book
											.getString("description"), book
											.getInt("release_year"), book
											.getLong("price"),
									((JSONObject) ((JSONObject) book
											.get("cover"))
											.get("picture_filename"))
											.getString("url"), book
											.getString("download_url"), book
											.getString("download_epub_url"),
									book.getString("download_preview_url"), "",
									false, false, book.getString("epub_name"),
									book.getString("pdf_name"), null, null,
									null, null, false,0, "promotion", -1);
							dao.create(databook);
							Log.d("if", String.valueOf(databook));
							Log.d("epub_name", databook.epub_name);
							Log.d("pdf_name", databook.pdf_name);
						}
					}
				}
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * getBookData receives the category type as a String and compares it with "CATEGORY" and
	 * "SUB_CATEGORY", which match these constant names. Callers can therefore pass
	 * categoryType.CATEGORY.name() and the like.
	 */
	public static enum categoryType{
		CATEGORY,SUB_CATEGORY,NONE;
	}
	
	//fetch new all book
	public static JSONObject getBookData(String url, String type, String categoryID, String page, String limit, String categoryType) throws JSONException{
		// Posts one page of books to the caller's URL and returns the raw response without
		// checking "success". ParseBookData can then turn it into Table_Book objects.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A null categoryType throws NullPointerException here. "NONE" or any other text adds no
		// category filter, so the request covers all categories.
		if(categoryType.equals("CATEGORY")){
			nameValuePairs.add(new BasicNameValuePair("category_id", categoryID));
		}
		else if(categoryType.equals("SUB_CATEGORY")){
			nameValuePairs.add(new BasicNameValuePair("subcategory_id", categoryID));
		}
		nameValuePairs.add(new BasicNameValuePair("type", type));
		// page and per_page are passed through as the caller's strings. For example, page "2" with
		// per_page "20" asks the server for the second group of twenty.
		nameValuePairs.add(new BasicNameValuePair("page", page));
		nameValuePairs.add(new BasicNameValuePair("per_page", limit));
		nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(Configuration.UID)));
		// access_token must remain the last pair. The log below prints every pair except the last
		// one, so adding a pair after this line would put the token in the log.
		nameValuePairs.add(new BasicNameValuePair("access_token",Configuration.AccessToken));
		Log.i("FETCHBOOK","URL " + url) ;
		// the access token (last entry) is left out of the log
		Log.i("FETCHBOOK","BOOK PARAMETER :" + nameValuePairs.subList(0, nameValuePairs.size() - 1).toString()) ;
		
		HTTPRequest http = new HTTPRequest();
		JSONObject result = http.getJSONFromUrl_POST(
				url,
				nameValuePairs);
		
		return result;
	}
	
	// fetch search result
	public static JSONObject searchBookData(String param) throws JSONException{
		// Posts the search text with type "book_list" to the title/author/tags filter, without
		// credentials or paging, and returns the raw response.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", "book_list"));
		nameValuePairs.add(new BasicNameValuePair("search", param));
		
		JSONObject result = new HTTPRequest().getJSONFromUrl_POST("https://bookstore.example/api/web_services/filter_by_title_author_tags",
				nameValuePairs);
		return result;
	}

	public static JSONObject getReleatedBookData(String url, String type, String bookID) throws JSONException {
		// Asks the caller's URL for books related to bookID, always requesting a "length" of 10,
		// and returns the raw response.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", type));
		nameValuePairs.add(new BasicNameValuePair("book_id", bookID));
		nameValuePairs.add(new BasicNameValuePair("length", String.valueOf(10)));
		
		HTTPRequest http = new HTTPRequest();
		JSONObject result = http.getJSONFromUrl_POST(url, nameValuePairs);
		return result;
	}

	/**
	 * Appends one Table_Book per JSON object in "books" to the caller's list and returns that same
	 * list. Entries that are not objects are skipped.
	 */
	public static ArrayList<Table_Book> ParseBookData(JSONObject json,ArrayList<Table_Book> bookData) throws JSONException {
		// A missing "books" key throws JSONException before anything is appended.
		JSONArray bookArr = json.getJSONArray("books");

		for (int i = 0; i < bookArr.length(); i++) {
			JSONObject bookObj = bookArr.optJSONObject(i);

			if (bookObj != null) {
				Table_Book book = new Table_Book();
				
				// The opt getters fall back to 0 or "" when a key is missing, so an incomplete
				// entry still yields a book with default values.
				book.id 				= bookObj.optInt("id");
				book.title 				= bookObj.optString("title");
				book.author 			= bookObj.optString("author");
				book.isbn 				= bookObj.optString("isbn");
				book.publisher 			= bookObj.optString("publisher");
				book.pages 				= bookObj.optInt("pages");
				book.description 		= bookObj.optString("description");
				book.pdf_name 			= bookObj.optString("pdf_name");
				book.epub_name 			= bookObj.optString("epub_name");
				book.release_year		= bookObj.optInt("release_year");
				// price alone uses getLong, so an entry without a usable price throws and stops
				// parsing. The books already appended stay in the caller's list.
				book.price				= bookObj.getLong("price");
				
				JSONObject cover = bookObj.optJSONObject("cover");
				
				// When cover or picture_filename is missing, cover, cover_thumb and cover_small
				// keep the values the no-argument constructor gives them.
				if(cover != null){
					JSONObject pictureFilename = cover.optJSONObject("picture_filename");
					
					if(pictureFilename != null){
						book.cover			= pictureFilename.optString("url");
						// Each cover size is read from a child object of picture_filename, for
						// example picture_filename → thumb → url.
						book.cover_thumb 	= getCoverImageURL(pictureFilename, "thumb");
						book.cover_small 	= getCoverImageURL(pictureFilename, "small_thumb");
					}
				}
				
				bookData.add(book);
			}
		}

		return bookData;
	}

	private static String getCoverImageURL(JSONObject obj, String type) throws JSONException {
		// getJSONObject throws when the size key is absent, so a picture_filename that has "url"
		// but no "thumb" makes ParseBookData throw.
		return obj.getJSONObject(type).optString("url");
	}
	
	public static JSONSectionLabel getSectionLabel(){
		// The only input, "type=label_section", is part of the URL's query string, so no form
		// pairs are sent. The response is mapped onto JSONSectionLabel.
		HTTPRequest http = new HTTPRequest();
		JSONSectionLabel buf = http.getJSONFromUrl_GET("https://bookstore.example/api/web_services/label_section?type=label_section",
				null, JSONSectionLabel.class);
		return buf;
	}
	
	public static JSONUserStatus checkUserStatus(String UID,String accessToken){
		// uid and access token are added to the URL's query string as given, and the response is
		// mapped onto JSONUserStatus.
		HTTPRequest http = new HTTPRequest();
		String url = "https://bookstore.example/api/web_services/get_status_user?uid="+UID+"&access_token="+accessToken;
		JSONUserStatus buf = http.getJSONFromUrl_GET( url ,
				null, JSONUserStatus.class);
		return buf;
	}
	
	public static JSONObject getBookStatus(int bookID){
		
		// Posts the book id with the session's uid and access token and returns the raw
		// availability response.
		String url = "https://bookstore.example/api/web_services/check_book_available";
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The pair order matters for the log below: subList(0, 2) prints id and uid, so
		// access_token must stay third.
		params.add(new BasicNameValuePair("id",String.valueOf(bookID)));
		params.add(new BasicNameValuePair("uid", String.valueOf(Configuration.UID)));
		params.add(new BasicNameValuePair("access_token", Configuration.AccessToken));
				
		HTTPRequest http = new HTTPRequest();
		JSONObject result = http.getJSONFromUrl_POST( url , params);
		
		// the access token is left out of the log
		Log.i("Bookstore", "Params :" + params.subList(0, 2).toString() );
		Log.i("Bookstore", "URL : " + url );
		
		return result;
	}
}
