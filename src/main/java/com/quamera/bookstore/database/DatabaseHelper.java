/*
 * Owns the app's SQLite database through OrmLite. It creates the five entity tables on first open,
 * and drops and recreates them all when the stored schema version is below DATABASE_VERSION. For
 * each entity it keeps two lazily built DAOs: a checked one that throws SQLException and a runtime
 * one that wraps failures unchecked. seed and resetTable go through these DAOs and the inherited
 * connectionSource, and close releases connections and clears the runtime DAO cache.
 */
package com.quamera.bookstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamera.bookstore.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file for the application
	private static final String DATABASE_NAME = "quamera_bookstore.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 13;

	// the DAO objects used to access the auth table
	private Dao<Table_Auth, Integer> dao_Auth = null;
	/**
	 * A null field means that DAO has not been requested yet; its getter fills it once and then
	 * reuses it.
	 */
	private RuntimeExceptionDao<Table_Auth, Integer> daoRuntime_Auth = null;
    
	// the DAO objects used to access the category table
	private Dao<Table_Category, Integer> dao_Category = null;
	private RuntimeExceptionDao<Table_Category, Integer> daoRuntime_Category = null;
    
	// the DAO objects used to access the subcategory table
	private Dao<Table_SubCategory, Integer> dao_SubCategory = null;
	private RuntimeExceptionDao<Table_SubCategory, Integer> daoRuntime_SubCategory = null;
    
	// the DAO objects used to access the book table
	private Dao<Table_Book, Integer> dao_Book = null;
	private RuntimeExceptionDao<Table_Book, Integer> daoRuntime_Book = null;
    
	// the DAO objects used to access the user table
	private Dao<Table_User, Integer> dao_User = null;
	private RuntimeExceptionDao<Table_User, Integer> daoRuntime_User = null;
	
	public DatabaseHelper(Context context) {
		// The null argument selects the default cursor factory, and the raw resource supplies
		// OrmLite's table configuration instead of reading annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.database_config);
		
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tables are created in a fixed order; any SQLException is logged and rethrown unchecked,
		// so the failure reaches whoever opened the database instead of being swallowed.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Table_Auth.class);
			TableUtils.createTable(connectionSource, Table_Category.class);
			TableUtils.createTable(connectionSource, Table_SubCategory.class);
			TableUtils.createTable(connectionSource, Table_Book.class);
			TableUtils.createTable(connectionSource, Table_User.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Inserts a fixed starting set of rows: one auth row, category id 0, and subcategories 1 and
	 * 2, each built with 1 as its third argument. The runtime DAOs turn SQLException into an
	 * unchecked exception, so a second call to seed fails once category id 0 exists, because id is
	 * Table_Category's primary key.
	 */
	public void seed(){
		RuntimeExceptionDao<Table_Auth, Integer> dao = getDaoRuntime_Table_Auth();
		Table_Auth mock_auth = new Table_Auth("mock8425235346343auth353426vdfef2vdavgadeddbarer873ljsadlgjas");
		dao.create(mock_auth);
		
		RuntimeExceptionDao<Table_Category, Integer> dao2 = getDaoRuntime_Table_Category();
		Table_Category mock_category = new Table_Category(0, "Komputer");
		dao2.create(mock_category);
		
		RuntimeExceptionDao<Table_SubCategory, Integer> dao3 = getDaoRuntime_Table_SubCategory();
		Table_SubCategory mock_subcategory = new Table_SubCategory(1, "pc", 1);
		dao3.create(mock_subcategory);
		mock_subcategory = new Table_SubCategory(2, "laptop", 1);
		dao3.create(mock_subcategory);
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
	 * the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			
			// Any increase of DATABASE_VERSION makes this method run; all tables are dropped and recreated.
			TableUtils.dropTable(connectionSource, Table_Auth.class, true);
			// The true argument ignores errors from tables that do not exist, so the upgrade still
			// proceeds. All stored rows are lost: for example, going from version 12 to 13 empties
			// every table.
			TableUtils.dropTable(connectionSource, Table_Category.class, true);
			TableUtils.dropTable(connectionSource, Table_SubCategory.class, true);
			TableUtils.dropTable(connectionSource, Table_Book.class, true);
			TableUtils.dropTable(connectionSource, Table_User.class, true);
			// Reusing onCreate keeps the recreated schema identical to a fresh install.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
        
	/**
	 * Empties only the category and subcategory tables by dropping and recreating them. It returns
	 * true when all four steps succeed, and prints the trace and returns false on SQLException.
	 * Steps already done are not undone, so a failure after a drop can leave a table missing.
	 */
	public Boolean resetTable() {
		Boolean b;
		try {
			TableUtils.dropTable(connectionSource, Table_Category.class, true);
			TableUtils.dropTable(connectionSource, Table_SubCategory.class, true);
			TableUtils.createTable(connectionSource, Table_Category.class);
			TableUtils.createTable(connectionSource, Table_SubCategory.class);
			b = true;
		} catch (SQLException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	/**
	 * Fetches the checked DAO from OrmLite on the first call and returns the cached instance
	 * afterwards; the getters below follow the same pattern.
	 */
	public Dao<Table_Auth, Integer> getDao_Table_Auth() throws SQLException {
		if (dao_Auth == null) {
			dao_Auth = getDao(Table_Auth.class);
		}
		return dao_Auth;
	}
	public Dao<Table_Category, Integer> getDao_Table_Category() throws SQLException {
		if (dao_Category == null) {
			dao_Category = getDao(Table_Category.class);
		}
		return dao_Category;
	}
	public Dao<Table_SubCategory, Integer> getDao_Table_SubCategory() throws SQLException {
		if (dao_SubCategory == null) {
			dao_SubCategory = getDao(Table_SubCategory.class);
		}
		return dao_SubCategory;
	}
	public Dao<Table_Book, Integer> getDao_Table_Book() throws SQLException {
		if (dao_Book == null) {
			dao_Book = getDao(Table_Book.class);
		}
		return dao_Book;
	}
	public Dao<Table_User, Integer> getDao_Table_User() throws SQLException {
		if (dao_User == null) {
			dao_User = getDao(Table_User.class);
		}
		return dao_User;
	}
	

	/**
	 * Uses the same caching for runtime DAOs, which wrap SQLException unchecked so that callers
	 * such as seed need no try/catch.
	 */
	public RuntimeExceptionDao<Table_Auth, Integer> getDaoRuntime_Table_Auth() {
		if (daoRuntime_Auth == null) {
			daoRuntime_Auth = getRuntimeExceptionDao(Table_Auth.class);
		}
		return daoRuntime_Auth;
	}
	public RuntimeExceptionDao<Table_Category, Integer> getDaoRuntime_Table_Category() {
		if (daoRuntime_Category == null) {
			daoRuntime_Category = getRuntimeExceptionDao(Table_Category.class);
		}
		return daoRuntime_Category;
	}
	public RuntimeExceptionDao<Table_SubCategory, Integer> getDaoRuntime_Table_SubCategory() {
		if (daoRuntime_SubCategory == null) {
			daoRuntime_SubCategory = getRuntimeExceptionDao(Table_SubCategory.class);
		}
		return daoRuntime_SubCategory;
	}
	public RuntimeExceptionDao<Table_Book, Integer> getDaoRuntime_Table_Book() {
		if (daoRuntime_Book == null) {
			daoRuntime_Book = getRuntimeExceptionDao(Table_Book.class);
		}
		return daoRuntime_Book;
	}
	public RuntimeExceptionDao<Table_User, Integer> getDaoRuntime_Table_User() {
		if (daoRuntime_User == null) {
			daoRuntime_User = getRuntimeExceptionDao(Table_User.class);
		}
		return daoRuntime_User;
	}
    
	/**
	 * Close the database connections and clear the cached runtime DAOs.
	 */
	@Override
	public void close() {
		// Clearing the runtime caches makes the next runtime getter request a new DAO from OrmLite
		// rather than reuse one obtained before closing.
		super.close();
		
		daoRuntime_Auth = null;
		daoRuntime_Category = null;
		daoRuntime_SubCategory = null;
		daoRuntime_Book = null;
		daoRuntime_User = null;
	}
}
