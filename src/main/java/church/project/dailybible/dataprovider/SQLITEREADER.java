/*
 * Keeps one static SQLiteDatabase handle for the whole process, opened read-write from a fixed
 * file under the app's files directory, and offers helpers to run SQL text, insert, update, delete
 * and query. Every query method calls openDatabase first, so it reopens the handle after
 * closeDatabase. executeSQL and the insert, update and delete helpers use the field as it is, so
 * openDatabase must have run before them. Where-clauses arrive as finished SQL text with no bound
 * arguments. Each query hands back a live Cursor, which the caller has to close.
 */
package church.project.dailybible.dataprovider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.util.Log;

public class SQLITEREADER {
	private static final String DB_NAME = "DailyChecking.sqlite";
	private static final String FOLDER = "/DAILY_BIBLE/data/";
	private static final String PATH_EXTERNAL = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * Directory that openDatabase puts in front of DB_NAME; it ends with a slash, so plain
	 * concatenation gives the full file path.
	 */
	public static final String PATH_INTERNAL = "/data/data/church.project.dailybible/files/";

	/**
	 * Shared by every method; null until the first openDatabase, and still non-null but closed
	 * after closeDatabase.
	 */
	private static SQLiteDatabase database;

	/**
	 * Opens only when no handle exists or the current one is closed, so repeated calls reuse one
	 * connection. No create flag is passed, so opening fails with an exception if the file does
	 * not exist yet.
	 */
	public static void openDatabase() {
		if (database != null) {
			if (!database.isOpen()) {
				database = SQLiteDatabase
						.openDatabase(PATH_INTERNAL + DB_NAME, null,
								SQLiteDatabase.OPEN_READWRITE);
			}
		} else {
			database = SQLiteDatabase.openDatabase(PATH_INTERNAL + DB_NAME,
					null, SQLiteDatabase.OPEN_READWRITE);
		}
	}

	/**
	 * The field keeps the closed handle; the next query method sees isOpen() false and reopens it.
	 */
	public static void closeDatabase() {
		database.close();
	}

	public static void executeSQL(String query) {
		database.execSQL(query);
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so any id counts
	 * as success.
	 */
	public static boolean insertObject(String tableName, ContentValues values) {
		long insertStatus = database.insert(tableName, null, values);
		if (insertStatus == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only when at least one row changed, so a clause that matches nothing also gives false.
	 * A null inWhere updates every row.
	 */
	public static boolean updateObjectInWhere(String tableName,
			String inWhere, ContentValues values) {
		int updateStatus = database.update(tableName, values, inWhere, null);
		if (updateStatus > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * A null inWhere deletes every row; false means no row matched.
	 */
	public static boolean deleteObjectInWhere(String tableName, String inWhere) {
		int deleteStatus = database.delete(tableName, inWhere, null);
		if (deleteStatus > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Builds the SELECT text with SQLiteQueryBuilder and then runs it through rawQuery.
	 * setTablesQuery may hold a join expression, and null cols selects every column.
	 */
	@SuppressLint("NewApi")
	public static Cursor getAllObjectToCursor(String setTablesQuery,
			String[] cols, String inWhere) {
		openDatabase();
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(setTablesQuery);
		if (inWhere != null && !inWhere.equals("") && !inWhere.isEmpty())
			sqb.appendWhere(inWhere);

		String query = sqb.buildQuery(cols, null, null, null, null, null);
		Cursor cursor = database.rawQuery(query, null);
		return cursor;

	}

	/**
	 * Always joins Verse to Chapter and Book and filters on Book.VersionId, so setTablesQuery must
	 * provide Verse. inWhere follows AND directly and must be a non-empty condition. offset counts
	 * pages, not rows: limit 20 with offset 2 gives OFFSET 40.
	 */
	public static Cursor getAllObjectToCursorByRawQuery(String setTablesQuery,
			String[] cols, String inWhere, int limit, int offset, int versionId) {
		openDatabase();

		String selectCols = "*";

		// Joins the columns with commas, e.g. {"Verse._id","Verse.Content"} gives "Verse._id,
		// Verse.Content"; a null or empty array leaves "*".
		if (cols != null && cols.length > 0) {
			selectCols = "";
			for (int i = 0; i < cols.length; i++) {
				selectCols += cols[i];
				if (i < cols.length - 1) {
					selectCols += ", ";
				}
			}
		}

		String sql = "SELECT " + selectCols + " FROM " + setTablesQuery
				+ " JOIN Chapter ON Verse.ChapterId = Chapter._id "
				+ "JOIN Book ON Book._id = Chapter.BookId " + "WHERE Book.VersionId = "
				+ versionId + " AND " + inWhere + " LIMIT " + limit
				+ " OFFSET " + (offset * limit);

		Log.d("android", "query : " + sql);

		Cursor cursor = database.rawQuery(sql, null);

		return cursor;
	}

	/**
	 * Same filtering as the two-argument getAllObjectToCursor, but SQLiteQueryBuilder.query builds
	 * and runs the statement in one step.
	 */
	public static Cursor getAllObjectToCursorByQuery(String setTablesQuery,
			String[] cols, String inWhere) {
		openDatabase();
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(setTablesQuery);
		if (inWhere != null && !inWhere.equals("") && !inWhere.isEmpty())
			sqb.appendWhere(inWhere);

		Cursor cursor = sqb.query(database, cols, null, null, null, null, null);
		return cursor;

	}

	/**
	 * A null orderBy leaves the ORDER BY clause out of the built query.
	 */
	public static Cursor getAllObjectToCursor(String setTablesQuery,
			String[] cols, String inWhere, String orderBy) {
		openDatabase();
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(setTablesQuery);
		if (inWhere != null && !inWhere.equals("") && !inWhere.isEmpty())
			sqb.appendWhere(inWhere);
		Log.d("android", orderBy);
		Cursor cursor = sqb.query(database, cols, null, null, null, null,
				orderBy);
		return cursor;

	}

	/**
	 * limit is the LIMIT clause as text, either a count such as "10" or an offset and count such
	 * as "5,10".
	 */
	public static Cursor getAllObjectToCursor(String setTablesQuery,
			String[] cols, String inWhere, String orderBy, String limit) {
		openDatabase();
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(setTablesQuery);
		if (inWhere != null && !inWhere.equals("") && !inWhere.isEmpty())
			sqb.appendWhere(inWhere);
		Cursor cursor = sqb.query(database, cols, null, null, null, null,
				orderBy, limit);
		return cursor;

	}

}
