package wd.moneyflowpro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class MoneyFlowSrv extends Application
{
	private boolean RunOK=true;
	private DBAdapter db;
	  
    private final Context context;
    
    public MoneyFlowSrv(Context ctx) 
    { 
       this.context = ctx;
    }

    // Start MoneyFlow service
    public void	MasterService()
    {
    	db = new DBAdapter(context);
	    try
	    {
	    	RunOK=true;
	    	db.open();
	    	db.TransactionBegin();
	    	GenerateUpcomingTransactionsFromPeriodic();
	    	AlertIfUpcomingTransactionInAlertZone();
	    	AlertIfReachTheMaxAmountSpentLimit();
	    	// All three steps share one transaction, so a failed save rolls back both the
	    	// generated rows and the moved dates.
	    	if (RunOK) db.TransactionCommit(); else db.TransactionRollback();
	        db.close();
	        // Backup
		    BackupDatabase();
	    }
	    catch (Exception e) 
	    { 
	    	// Rollback and close are each tried separately, so that a failure in one still lets
	    	// close run.
	    	try
	    	{
	    		Log.e("MoneyFlowSrv", String.valueOf(e.getMessage()));
		    	db.TransactionRollback();
	    		db.close();
	    	}
	    	catch (Exception E) {};
	    	try
	    	{
	    		db.close();
	    	}
	    	catch (Exception E) {};
	    }
	    // The hourly alarm is set even when the run above failed, so the next run still happens.
	    try
	    {
		 	AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		 	Intent intent=new Intent("REFRESH_MONEY_FLOW_SERVICE");
		 	// Request code 0 with the same action resolves to the same PendingIntent, so calling
		 	// this again replaces the alarm instead of adding a second one.
		 	PendingIntent pi=PendingIntent.getBroadcast(context, 0, intent, 0);
		 	long interval = AlarmManager.INTERVAL_HOUR;
		 	// Set Timer
		 	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		 	                 SystemClock.elapsedRealtime() + interval, interval, pi);	    	
	    }
	    catch (Exception e)
	    {
	    }
    }

	private void GenerateUpcomingTransactionsFromPeriodic()
	{
		// The setting is stored as a whole number of days and is converted to milliseconds, for
		// example 3 days = 259200000 ms.
		long alert_time = Integer.parseInt(Common.GetRegistry("SETTINGS_UPCOMING_ALERT_DAYS",Common.SETTINGS_UPCOMING_ALERT_DAYS,db));
		alert_time=alert_time*Common.DATE_MILIS_DAYS;
		Calendar c = Calendar.getInstance(); 
		long alert_now = c.getTime().getTime();
        // Generic variables
        long AlertLimit=alert_now+alert_time;
        // Field values
        long FDate;
        // Get all periodic events
        String Qry="Select * From transactions Where (type=1) And (c_date < "+String.valueOf(AlertLimit)+")";
        Cursor cr=Common.GetCursorByQry(Qry,db);
        // A cursor that is already closed or empty ends the loop, so if nothing matches, no rows
        // are generated and no dates move.
        while ((!cr.isClosed())&&(!cr.isAfterLast()))
        {
        	// Generate upcoming
        	if (RunOK) if (!Common.SaveTransaction(cr.getString(cr.getColumnIndex("user_id")),
        			cr.getInt(cr.getColumnIndex("direction")),
        			cr.getDouble(cr.getColumnIndex("amount")),
        			cr.getInt(cr.getColumnIndex("account_id_1")),
        			cr.getInt(cr.getColumnIndex("account_id_2")),
        			cr.getInt(cr.getColumnIndex("category_id")),
        			cr.getInt(cr.getColumnIndex("transaction_type_id")),
        			cr.getString(cr.getColumnIndex("description")),
        			2,
        			new java.sql.Date(cr.getLong(cr.getColumnIndex("c_date"))),
        			cr.getInt(cr.getColumnIndex("occurence_num")),
        			cr.getInt(cr.getColumnIndex("occurence_type")),
        			db))
        			RunOK=false;
        	// Update periodic with new calculated date
        	if (RunOK)
        	{
        		// Move date forward by one occurrence period
        		FDate=cr.getLong(cr.getColumnIndex("c_date"));
            	int OccurenceNum=cr.getInt(cr.getColumnIndex("occurence_num"));
            	int OccurenceType=cr.getInt(cr.getColumnIndex("occurence_type"));
        		// Type 0 adds days, for example 3 x 86400000 = 259200000 ms. Type 1 adds weeks of
        		// 604800000 ms each. Any other type leaves the date unchanged.
        		if (OccurenceType==0) 
        			FDate=FDate+OccurenceNum*Common.DATE_MILIS_DAYS;
        		if (OccurenceType==1) 
        			FDate=FDate+OccurenceNum*604800000L;
        		// Type 2 steps the month OccurenceNum times and wraps December into January of the
        		// next year. For example, month 10 (November) plus 3 gives month 1 (February) of
        		// the following year. The day of the month is carried over, cut to the last day of a
        		// shorter month (day 0 of the next month), and passed to the deprecated Date(y,m,d)
        		// constructor.
        		if (OccurenceType==2)
        		{
        			java.sql.Date Dte=new java.sql.Date(FDate);
        			int Y=Dte.getYear(); int M=Dte.getMonth(); int D=Dte.getDate();
        			for (int I=1;I<=OccurenceNum;I++)
        			{
        				M++; 
        				if (M==12) {M=0; Y++;}
        			}
        			D=Math.min(D, new java.sql.Date(Y,M+1,0).getDate());
        			java.sql.Date Dest=new java.sql.Date(Y,M,D);
        			FDate=Dest.getTime();
        		}
        		// Type 3 adds whole years but keeps the same month and day (29 February becomes
        		// the 28th in a year that has none).
        		if (OccurenceType==3)
        		{
        			java.sql.Date Dte=new java.sql.Date(FDate);
        			int Y=Dte.getYear(); int M=Dte.getMonth(); int D=Dte.getDate();
        			Y=Y+OccurenceNum;
        			D=Math.min(D, new java.sql.Date(Y,M+1,0).getDate());
        			java.sql.Date Dest=new java.sql.Date(Y,M,D);
        			FDate=Dest.getTime();
        		}
        		// Recalculate c_date and save
                Qry="Update transactions Set c_date="+Common.DateToSql(new java.sql.Date(FDate));
                Qry+=" Where id="+String.valueOf(cr.getInt(cr.getColumnIndex("id")));
                db.ExecSQL(Qry);
           	}
        	cr.moveToNext(); // Move to next
        } // While not end of cursor
        cr.close();
	}
	
	// Alert me
	private void AlertIfUpcomingTransactionInAlertZone()
	{
		boolean Notify=false;
		long alert_time = Integer.parseInt(Common.GetRegistry("SETTINGS_UPCOMING_ALERT_DAYS",Common.SETTINGS_UPCOMING_ALERT_DAYS,db))*Common.DATE_MILIS_DAYS;
		Calendar c = Calendar.getInstance(); 
		long alert_now = c.getTime().getTime();
		// Generic variables
		long AlertLimit=alert_now+alert_time;
		// Alert users in order
		String users=context.getString(R.string.notification_user)+" ";
		// Field values
		String Qry="Select distinct(tr.user_id) From transactions tr ";
		Qry+="Left Join alerts al On al.transaction_id=tr.id ";
		Qry+="Where (tr.type=2) And (tr.c_date < "+String.valueOf(AlertLimit)+") And (al.id is null) ";
		Cursor cr=Common.GetCursorByQry(Qry,db);
		// Each name is followed by ", ", so the list ends with a trailing comma.
		while ((!cr.isClosed())&&(!cr.isAfterLast()))
		{
			users+=Common.GetUserName(cr.getInt(0),db)+", ";
			cr.moveToNext(); // Move to next
		} // While not end of cursor
        cr.close();
		// Get all upcoming events in alert range (not notified)
		Qry="Select tr.id From transactions tr ";
		Qry+="Left Join alerts al On al.transaction_id=tr.id ";
		Qry+="Where (tr.type=2) And (tr.c_date < "+String.valueOf(AlertLimit)+") And (al.id is null) ";
        cr=Common.GetCursorByQry(Qry,db);
        // Each row gets an alerts record. After that, the left join excludes the row, so a
        // transaction is notified only once.
        while ((!cr.isClosed())&&(!cr.isAfterLast()))
        {
        	// Notify in alert zone
        	Notify=true;
    		// Write new alert
        	String Qry1="Insert Into alerts (transaction_id) Values ("+(cr.getString(0))+")";
        	db.ExecSQL(Qry1);
        	cr.moveToNext(); // Move to next
        } // While not end of cursor
        cr.close();
        if (Notify) 
        {
        	// Display notification popup
    		displayNotification(context.getString(R.string.notification_alert),context.getString(R.string.notification_title),users,251892); 
        }
	}	

	// Alert me
	private void AlertIfReachTheMaxAmountSpentLimit()
	{
		boolean Notify=false;
		// Alert users in order
		String users=context.getString(R.string.notification_user)+" ";
		// Field values
		double Alert;
		double Amount;
		String UserName;
		int UserID;
		// Get sums/budget/users for all transactions in this month
		String Qry="Select users.id userid, users.uname uname, users.monthly_limit_alert limitalert, sum(transactions.amount) amount From transactions ";
		Qry+="Left Join users On users.id=transactions.user_id ";
		// Only type 0 rows with direction 0 that fall inside the current calendar month are
		// summed, once per user.
		Qry+="Where transactions.type=0 And transactions.direction=0  ";
		Qry+="And transactions.c_date>="+Common.GetMonthLow(Common.GetCurrentYear(),Common.GetCurrentMonth())+" And transactions.c_date<="+Common.GetMonthHigh(Common.GetCurrentYear(),Common.GetCurrentMonth())+" ";
		Qry+="Group By transactions.user_id ";
        Cursor cr=Common.GetCursorByQry(Qry,db);
        while ((!cr.isClosed())&&(!cr.isAfterLast()))
        {
        	// Get fields
        	Alert=cr.getDouble(cr.getColumnIndex("limitalert"));
        	Amount=cr.getDouble(cr.getColumnIndex("amount"));
        	UserName=cr.getString(cr.getColumnIndex("uname")); // This is for details
        	UserID=cr.getInt(cr.getColumnIndex("userid")); // This is for checkups
           	// Check if warning is satisfied and if alert was already presented
           	if (Alert>0) if (Amount>=Alert)
           	{
           		// Check if alert is not set yet
           		if (Common.GetRegistry("ALERTAMOUNT-"+String.valueOf(UserID)+"-"+String.valueOf(Common.GetCurrentYear())+"-"+String.valueOf(Common.GetCurrentMonth()),"0",db).equals("0"))
           		{
           			// Set alert for this month and user on max amount spent alert
           			Common.AddRegistry("ALERTAMOUNT-"+String.valueOf(UserID)+"-"+String.valueOf(Common.GetCurrentYear())+"-"+String.valueOf(Common.GetCurrentMonth()),"1",db);
           			// Add user
           			users+=UserName+", ";
           			// Notify
           			Notify=true;
           		} // Not notified before
           	} // Warning notify enabled
        	cr.moveToNext(); // Move to next
        } // While not end of cursor
        cr.close();
        if (Notify) 
        {
        	// Display notification popup
    		displayNotification(context.getString(R.string.notification_alert_maxamount),context.getString(R.string.notification_title_maxamount),users,399125); 
        }
        
        // Budget watch
		users=context.getString(R.string.notification_user)+" ";
		String category=context.getString(R.string.notification_category)+" ";
		// Field values
		String CategoryName;
		// Get sums/budget/users for all transactions in this month
		Qry="Select users.id userid, users.uname uname, users.monthly_limit_alert limitalert, sum(transactions.amount) amount, categories.monthly_budget budget, categories.cname cname From transactions ";
		Qry+="Left Join users On users.id=transactions.user_id ";
		Qry+="Left Join categories On categories.id=transactions.category_id ";
		Qry+="Where transactions.type=0 And transactions.direction=0  ";
		Qry+="And transactions.c_date>="+Common.GetMonthLow(Common.GetCurrentYear(),Common.GetCurrentMonth())+" And transactions.c_date<="+Common.GetMonthHigh(Common.GetCurrentYear(),Common.GetCurrentMonth())+" ";
		// Grouping by user and category gives one sum per pair, which is checked against that
		// category's monthly budget.
		Qry+="Group By transactions.user_id,transactions.category_id ";
        cr=Common.GetCursorByQry(Qry,db);
        while ((!cr.isClosed())&&(!cr.isAfterLast()))
        {
        	// Get fields
        	Alert=cr.getDouble(cr.getColumnIndex("budget"));
        	Amount=cr.getDouble(cr.getColumnIndex("amount"));
        	UserName=cr.getString(cr.getColumnIndex("uname")); // This is for details
        	UserID=cr.getInt(cr.getColumnIndex("userid")); // This is for checkups
        	CategoryName=cr.getString(cr.getColumnIndex("cname"));
           	// Check if warning is satisfied and if alert was already presented
           	if (Alert>0) if (Amount>=Alert)
           	{
           		// Check if alert is not set yet
           		if (Common.GetRegistry("ALERTBUDGET-"+String.valueOf(UserID)+"-"+CategoryName+"-"+String.valueOf(Common.GetCurrentYear())+"-"+String.valueOf(Common.GetCurrentMonth()),"0",db).equals("0"))
           		{
           			// Set alert for this month and user, category on budget alert
           			Common.AddRegistry("ALERTBUDGET-"+String.valueOf(UserID)+"-"+CategoryName+"-"+String.valueOf(Common.GetCurrentYear())+"-"+String.valueOf(Common.GetCurrentMonth()),"1",db);
           			// Compose String
           			String TmpSt=category+CategoryName+" ("+UserName+")";
           			// Prepare unique message ID
                	Random NR=new Random();
                	// The ID is random and falls between 100000 and 1099998, so several budget
                	// alerts can show side by side. A collision would replace an earlier one.
                	int MessID=NR.nextInt(999999)+100000;
           			// Display notification popup
               		displayNotification(context.getString(R.string.notification_alert_maxamount),context.getString(R.string.notification_title_maxabudget),TmpSt,MessID);
           		} // Not notified before
           	} // Warning notify enabled
        	cr.moveToNext(); // Move to next
        } // While not end of cursor
        cr.close();
	}	
	
	// Notification display application
    public void displayNotification(String msg,String Title,String users,int ID) 
    {
        // Get a reference to the NotificationManager
        NotificationManager manager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification=new Notification(R.drawable.ic_money_flow_ic, msg, System.currentTimeMillis());
        // Start activity intent
        Intent AIntent=new Intent(context,MoneyFlowPROActivity.class);
   		AIntent.setAction(Intent.ACTION_MAIN);
 		AIntent.addCategory(Intent.CATEGORY_LAUNCHER);
   		// Prepare pending intent
        PendingIntent contentIntent=PendingIntent.getActivity(context,0,AIntent,notification.flags |= Notification.FLAG_AUTO_CANCEL);
        notification.setLatestEventInfo(context,Title,users,contentIntent);
        manager.notify(ID,notification);
    }	

	// Backup database
    public void BackupDatabase()
    {
    	// The database is opened again because MasterService has already closed it. A failure here
    	// is not caught and propagates to the caller.
    	db.open();
    	int days=Integer.parseInt(Common.GetRegistry("SETTINGS_DB_BACKUP_DAYS",Common.SETTINGS_DB_BACKUP_DAYS,db));
    	// Days are multiplied by the per-day constant, so 0 days makes the product 0, and the
    	// check below then disables backups.
    	long DaysToMilis=days*Common.DATE_MILIS_DAYS;
        long LastSavedMilis=Long.parseLong(Common.GetRegistry("SETTINGS_LAST_SAVED_DB_MILIS","0",db));
        db.close();
        // Times
        long NowMilis=Common.GetNowTimestamp2();
        // Save backup if expired
    	if ((LastSavedMilis<NowMilis-DaysToMilis)&&(DaysToMilis>0))
    	try
    	{
    		// The time of the last backup is recorded only after a successful save, so a failed
    		// save is retried on the next run.
    		if ( Common.SaveDatabase(context))
    		{
	    		db.open();
				Common.AddRegistry("SETTINGS_LAST_SAVED_DB_MILIS",String.valueOf(NowMilis),db);
				db.close();
    		}
    	}
    	catch (Exception e) {}; 
    }
}
