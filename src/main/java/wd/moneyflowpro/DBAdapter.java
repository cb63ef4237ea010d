/*
 * Wraps one SQLite database named by Common.MasterDatabaseName: callers construct it with a
 * context, call open before any query, and close when done. The schema version is the app's
 * version code, so an app update triggers onUpgrade, which like onCreate hands the schema work to
 * UpgradeDatabase.Upgrade. Query helpers return raw cursors, while GetSqlString and GetSqlInteger
 * read the first column of the first row and fall back to empty or zero.
 */
package wd.moneyflowpro;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter extends Application {
   
	public static final String DATABASE_NAME = Common.MasterDatabaseName;
    /**
     * Static and overwritten by every constructor before the helper is built, since DatabaseHelper
     * reads it in its super call.
     */
    private static int DATABASE_VERSION = 0;
                                         
    private SQLiteDatabase db;
    public final Context context;
                                       
    private DatabaseHelper DBHelper;
                          
    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        try
        {
        	DBAdapter.DATABASE_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
        	// Used when the package info cannot be read; version 1 is then passed to the helper.
        	DBAdapter.DATABASE_VERSION = 1;
        }
        DBHelper = new DatabaseHelper(context);
     }
                  
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
    	private Context ctdb;
    	
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            ctdb = context;
         }
        
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	UpgradeDatabase.Upgrade(db, ctdb);
         }
           
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	// Upgrading the database is handled in UpgradeDatabase
        	onCreate(db);
        }
     }    


	public void ExecSQL(String SQL)
	{
		db.execSQL(SQL);
	}

	public void ExecSQL(String SQL, Object[] Args)
	{
		db.execSQL(SQL, Args);
	}


	/**
	 * Open the database.
	 */
  
	public DBAdapter open() throws SQLException 
	{
		// Must run before any other method here, since db stays null until this assignment.
		db = DBHelper.getWritableDatabase();
		return this;
	}
                
	/**
	 * Close the database.
	 */

	public void close() 
	{
		try
		{
		// Closing the helper closes the database; any exception is swallowed, so callers never see
		// one from close.
		DBHelper.close();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Keeps the database open for a worker thread until it calls Release, even when close is
	 * called in between.
	 */
	public void Hold()
	{
		db.acquireReference();
	}

	public void Release()
	{
		db.releaseReference();
	}

	public void TransactionBegin()
	{
		db.beginTransaction();
		db.setLockingEnabled(true);
	}

	public void TransactionCommit()
	{
		// Marks success before ending, so endTransaction commits; TransactionRollback ends without
		// the mark, so the work is rolled back.
		db.setTransactionSuccessful();
	    db.endTransaction(); 
	}

	public void TransactionRollback()
	{
		db.endTransaction(); 
	}

	public Cursor getQuery(String SQL)
	{
		Cursor ret = db.rawQuery(SQL, null);
		return(ret);
	}

	public Cursor getQueryWhere(String SQL, String[] Arg)
	{
		Cursor ret = db.rawQuery(SQL, Arg);
		return(ret);
	}

	public String GetSqlString(String Qry)
	{
		String ret = "";		
		try
		{
			Cursor cursor = getQuery(Qry);
			// On an empty result moveToFirst leaves the cursor after the last row, so the check
			// below keeps the default empty string.
			cursor.moveToFirst();
			if ( (!cursor.isClosed()) && (!cursor.isAfterLast()) )
			{
				ret = cursor.getString(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			// Any failure, such as bad SQL, is logged and the empty default is returned.
			Log.e("DbAdapter-GetSqlString: ", e.getMessage() + " SQL: " + Qry);
		}
		return(ret);
	}

	public int GetSqlInteger(String Qry)
	{
		int ret = 0;		
		try
		{
			Cursor cursor = getQuery(Qry);
			cursor.moveToFirst();
			// Same pattern as GetSqlString: an empty result or a failure yields 0, which a caller
			// cannot tell apart from a stored 0.
			if ( (!cursor.isClosed()) && (!cursor.isAfterLast()) )
			{
				ret = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("DbAdapter-GetSqlInteger: ", e.getMessage() + " SQL: " + Qry);
		}
		return(ret);
	}

}
