/*
 * Holds one SQLiteDatabase handle on database.db in a databases folder under the app's files
 * directory. On first run checkDatabaseVersion copies the prebuilt file from the assets, opens it
 * and stores dbVersion in CacheBase; later runs only open the existing file. The constructor sets
 * the static dbDirectory, so getInstance must run before any path is built, and the database must
 * be opened before resetData uses it.
 */
package com.tormerel.mywallet.db2;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.common.CacheBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {

	private static DatabaseHelper instance;
	public SQLiteDatabase database;
	public static String dbDirectory;
	private static String databaseName = "database.db";
	private Context context;

	private String versionKey = "Cached_DB_VersionCode";
	private int dbVersion = 1;

	protected String versionFileName = "DBVersion.txt";

	public DatabaseHelper() {
		this.context = App.getContext();
		dbDirectory = new ContextWrapper(context).getFilesDir().getAbsolutePath() + "/databases/";

	}

	public String getDatabaseFilePath() {

		return dbDirectory + databaseName;
	}

	/**
	 * Singleton pattern: From here this class has only one instance in system
	 * memory.
	 */
	public synchronized static DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper();
		}
		return instance;
	}

	public boolean ensureDatabaseCopied() throws IOException {

		// Returns false right after a fresh copy and true if the file already existed; a failed
		// copy surfaces as an Error, not an IOException.
		if (!databaseFileExists()) {
			try {
				copyDatabaseFromAssets();
				return false;
			} catch (Exception e) {
				// A half-copied file would pass the exists check on the next launch.
				new File(getDatabaseFilePath()).delete();
				throw new Error("Error copying database");
			}
		}
		return true;
	}

	private boolean databaseFileExists() {
		try {
			String databaseFileName = dbDirectory + databaseName;
			File databaseFile = new File(databaseFileName);
			if (databaseFile.exists()) {
				return true;
			} else {
				File dir = new File(dbDirectory);
				// Creating the folder here lets the later FileOutputStream open the target file.
				dir.mkdir();
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	private void copyDatabaseFromAssets() throws IOException {

		String outFileName = dbDirectory + databaseName;
		try (InputStream myInput = context.getAssets().open(databaseName);
			 OutputStream myOutput = new FileOutputStream(outFileName)) {

			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read reports the end; try-with-resources closes
			// both streams even when a write fails.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		}

	}

	public boolean resetData() {
		try {
			database.beginTransaction();
			// Compartment keeps only rows whose CompartmentID is one of three fixed ids, and the
			// four other tables are emptied. These helpers catch their own failures and return 0,
			// so only an exception from the update or transaction calls reaches the catch and
			// rolls back.
			getInstance().deleteRecords("[Compartment]");
			getInstance().deleteTable("[Record]", true);
			getInstance().deleteTable("[Card]", true);
			getInstance().deleteTable("[Note]", true);
			getInstance().deleteTable("[SynchronizeData]", true);

			ContentValues clearMore = new ContentValues();
			clearMore.putNull("More");
			// Clears the More column on every Compartment row left after the delete.
			database.update("[Compartment]", clearMore, null, null);

			database.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			database.endTransaction();
		}
	}

	// Opens the database if it is not open yet
	public SQLiteDatabase openDatabase() throws SQLException {
		// OPEN_READWRITE without a create flag fails on a missing file, so the file must be copied
		// first.
		if (database == null || (database != null && !database.isOpen())) {
			database = SQLiteDatabase.openDatabase(getDatabaseFilePath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		return database;
	}

	public void releaseDatabase() throws SQLException {
	}

	public int deleteRecords(String tableName) {
		try {
			// Get the WritableDatabase object
			openDatabase();
			String whereClause = "(CompartmentID != '" + "6e177e3c-689a-11e8-adc0-fa7ae01bbebc" + "' AND " + "CompartmentID != '" + "72d79722-689a-11e8-adc0-fa7ae01bbebc" + "' AND " + "CompartmentID != '" + "ae448eb4-689a-11e8-adc0-fa7ae01bbebc" + "')";
			return database.delete(tableName, whereClause, null);
		} catch (Exception ex) {
			return 0;

		} finally {
			releaseDatabase();
		}
	}

	public int deleteTable(String tableName, boolean deleteAll) {
		try {
			// Get the WritableDatabase object
			openDatabase();
			// A null where clause deletes every row; the deleted count is returned, or 0 on
			// failure.
			return database.delete(tableName, null, null);
		} catch (Exception ex) {
			return 0;

		} finally {
			releaseDatabase();
		}
	}

	public void checkDatabaseVersion() {

		File f = new File(dbDirectory + databaseName);
		// The version is stored only when the copy happens; an existing file is just opened and
		// its stored version is not read.
		if (!f.exists()) {

			try {
				getInstance().ensureDatabaseCopied();
				getInstance().openDatabase();
				CacheBase.getInstance().putInt(versionKey, dbVersion);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} else {
			openDatabase();
		}
	}

}
