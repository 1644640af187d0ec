/*
 * Creates and upgrades the SQLite database calculator.db at schema version 2. It holds a single
 * table, calculatorNew, of equations with their result, creation time and remarks.
 */
package app.adid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CalculatorDbHelper extends SQLiteOpenHelper {

    private Context context;

    public CalculatorDbHelper(Context context) {
        super(context, "calculator.db", null, 2);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS calculatorNew(_id INTEGER PRIMARY KEY AUTOINCREMENT,equation TEXT,result TEXT, create_time LONG,remarks TEXT)";

        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds the create_time and remarks columns that onCreate defines;
        // upgrading from any other old version changes nothing.
        if(oldVersion == 1) {
            String sql = "alter table calculatorNew add column create_time LONG";
            db.execSQL(sql);
            db.execSQL("alter table calculatorNew add column remarks TEXT");
        }
    }
}
