/*
 * Records, removes and queries checked days in the Cheking table through the static SQLITEREADER
 * helper. Each row is identified by its Year, Month and Day columns. Insert and delete each open
 * the database, act and then close it. The query passes table-qualified column names and a where
 * clause to SQLITEREADER, and closes the cursor and the database on both result branches.
 */
package church.project.dailybible.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import church.project.dailybible.model.CheckingLecture;

public class CheckingDayProvider {

    /**
     * These are qualified table.column names, used for the select projection and filter. Insert
     * and delete use the bare column names instead.
     */
    public static final String Checking_Lecture_Id_Col = "Cheking._id";
    public static final String Day_Col = "Cheking.Day";
    public static final String Month_Col = "Cheking.Month";
    public static final String Year_Col = "Cheking.Year";

    /**
     * Returns false only for a null argument. Otherwise it returns true whatever insertObject
     * reports; that result only chooses which log line is written.
     */
    public boolean insertCheckingLecture(CheckingLecture checkingLecture){
        if(checkingLecture == null){
            return false;
        }
        SQLITEREADER.openDatabase();
        Log.d("LOG_APP", "INSERT CHECKED DAY: " + checkingLecture.getDay());

        ContentValues cv = new ContentValues();

        cv.put("Year", checkingLecture.getYear());
        cv.put("Month", checkingLecture.getMonth());
        cv.put("Day", checkingLecture.getDay());

        if(SQLITEREADER.insertObject("Cheking", cv)){
            Log.d("LOG_APP", "INSERT SUCCESS --- ");
        } else {
            Log.d("LOG_APP", "INSERT UNSUCCESSFUL ---");
        }
        SQLITEREADER.closeDatabase();
        return true;
    }

    public boolean deleteCheckingLecture(int day, int month, int year){
        // The delete runs only when all three parts are positive; otherwise nothing is touched and
        // false is returned. The integers are concatenated directly into the where clause.
        if(year > 0 && month > 0 && day > 0){
            SQLITEREADER.openDatabase();
            Log.d("LOG_APP", "DELETE CHECKED DAY : " + day);
            String inWhere = "Year == " + year + " AND Month == " + month + " AND Day == " + day;

            boolean isDeletedSuccess = SQLITEREADER.deleteObjectInWhere("Cheking", inWhere);
            SQLITEREADER.closeDatabase();

            return isDeletedSuccess;
        }

        return false;
    }

    /**
     * Returns true when at least one row matches all three columns.
     */
    public boolean checkingLectureIsChecked(int day, int month, int year){

        String setTableQuery = "Cheking";
        String[] cols = new String[]{Checking_Lecture_Id_Col, Year_Col, Month_Col, Day_Col};
        String inWhere = Year_Col + " == " + year + " AND " + Month_Col + " == " + month + " AND " + Day_Col + " == " + day;
        Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

        if (cursor.moveToFirst()) {
            cursor.close();
            SQLITEREADER.closeDatabase();
            return true;
        } else {
            cursor.close();
            SQLITEREADER.closeDatabase();
            return false;
        }
    }
}
