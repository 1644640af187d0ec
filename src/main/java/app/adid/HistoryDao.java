/*
 * Inserts, updates and deletes rows of the calculatorNew history table. All three go through one
 * writable database shared by the static methods. getDatabase opens it with the application
 * context on first use and keeps it in a static field, so later calls return the same handle. Each
 * method maps the RecordInfo fields to the columns equation, result, create_time and remarks.
 */
package app.adid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.model.RecordInfo;

import com.taltedex.calculation.App;

public abstract class HistoryDao {

    private static SQLiteDatabase db;
    private static CalculatorDbHelper dbHelper;

    public static SQLiteDatabase getDatabase(){
        if(db == null){
            dbHelper = new CalculatorDbHelper(App.getAppContext());
            db = dbHelper.getWritableDatabase();
        }

        return db;
    }

    /**
     * 新增历史记录
     */
    public static long insertRecord(RecordInfo recordInfo) {

        SQLiteDatabase database = getDatabase();

        ContentValues cv = new ContentValues();
        cv.put("equation", recordInfo.getEquation());
        cv.put("result", recordInfo.getResult());
        cv.put("create_time", recordInfo.getTime());
        cv.put("remarks", recordInfo.getRemarks());

        // Returns the _id of the new row, or -1 if SQLiteDatabase.insert fails.
        return database.insert("calculatorNew", null, cv);
    }

    /**
     * 删除历史记录
     */
    public static void deleteRecord(RecordInfo recordInfo) {

        SQLiteDatabase database = getDatabase();
        // The row is chosen by _id equal to getId().
        String sql = "delete from calculatorNew where _id=" + recordInfo.getId();
        database.execSQL(sql);
    }

    /**
     * 修改历史记录
     */
    public static void updateRecord(RecordInfo recordInfo) {

        SQLiteDatabase database = getDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("equation", recordInfo.getEquation());
        contentValues.put("result", recordInfo.getResult());
        contentValues.put("create_time", recordInfo.getTime());
        contentValues.put("remarks", recordInfo.getRemarks());

        // Uses the same column mapping as insertRecord. The row is matched by _id against
        // getId().
        database.update("calculatorNew", contentValues, "_id = ?", new String[]{recordInfo.getId() + ""});
    }

}
