/*
 * Shows one of four money reports in a single list: balance per account, money in and out per
 * category for one month, spending per category against its monthly budget, and money in and out
 * per month for one year. A spinner picks the report; its handler clears the filter fields and
 * calls the matching SetList method. Each SetList method builds SQL from those fields, reads the
 * cursor into LIST_DATA rows and sets a new dsAdapter. The search button opens
 * ListTransactionsSearch with a request code per report, and onActivityResult copies the returned
 * extras back into the filter fields and rebuilds the list. The database is opened in
 * InitApplication and closed in onDestroy.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportsList extends Activity {
	private ListView ReportsListView;
	public DBAdapter db;
	private Button reports_list_back_button;
	private Button reports_list_search_button;
	private Spinner reports_list_get_list_name_spinner;
	private SimpleAdapter LIST_ADAPTER;
	private ArrayList<HashMap<String, Object>> LIST_DATA;
	private Intent ReportsListIntent;
	/**
	 * Index 0 holds the report ids "1" to "4" as strings and index 1 holds their labels, in the
	 * same order as the spinner items, so a spinner position maps straight to a report id.
	 */
	private ArrayList<ArrayList> LIST_NAMES_DATA;
	private Intent SearchIntent;
	private LinearLayout reports_list_main_layout;
	/**
	 * Id of the report on screen, 1 to 4. It starts at 1 to match the SetList1 call in
	 * InitApplication, so the spinner's first selection event (position 0, id 1) finds no change
	 * and does not reload the list.
	 */
	private int MASTER_SELECTED_LIST = 1;
	/**
	 * In each filter field, 0 means not chosen yet: SetList2, SetList3 and SetList4 replace a zero
	 * year (and in 2 and 3 the month) with the current date, and an id filter only adds a SQL
	 * condition when it is above 0.
	 */
	private int SearchYear = 0;
	private int SearchMonth = 0;
	private int SearchDirectionID = 0;
	private int SearchCategoryID = 0;
	private int SearchAccountID = 0;
	private int SearchTransactionTypeID = 0;
	private AdView adview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.reports_list);
		InitApplication();		
	}
    
    //* ******************************************************************************************
    protected void onStart(){ super.onStart();
    	if(Common.ISDEMO) { }
    }
    //* ******************************************************************************************
	protected void onResume() { super.onResume(); } 
	//* ******************************************************************************************
    protected void onPause() { super.onPause();}	
	//* ******************************************************************************************
    protected void onStop() { super.onStop();}	
	//* ******************************************************************************************
    protected void onDestroy() { super.onDestroy();
    	// Pairs with db.open() in InitApplication, which runs from onCreate.
    	db.close();
    }
	//* ******************************************************************************************
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Ekhan theke search theke asche
        if(requestCode==150 && resultCode==Activity.RESULT_OK) {
        	SearchYear = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0);
        	SearchMonth = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_MONTH", 0);
        	SearchAccountID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", 0);
        	SearchTransactionTypeID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", 0);
        	SetList2();
        }
        //Ekhan theke search theke asche
        if(requestCode==160 && resultCode==Activity.RESULT_OK) {
        	SearchYear = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0);
        	SearchMonth = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_MONTH", 0);
        	SetList3();
        }
        //Ekhan theke search theke asche
        if(requestCode==170 && resultCode==Activity.RESULT_OK) {
        	SearchYear = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0);
        	SearchAccountID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", 0);
        	SearchTransactionTypeID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", 0);
        	SearchCategoryID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", 0);
        	SetList4();
        }
		
		// For request 3000, any result other than RESULT_OK, a cancel included, closes this screen
		// instead of leaving the reports shown.
		if(requestCode==3000 && resultCode!=Activity.RESULT_OK) { finish(); }
    }
	//* ******************************************************************************************
	private void InitApplication() {
		ReportsListIntent = new Intent(this, ReportsList.class);
		// SearchIntent is reused for every press. putExtra only replaces the keys it names, so
		// extras set for one report stay in the intent when another report's search is started.
		SearchIntent = new Intent(this, ListTransactionsSearch.class);
		db = new DBAdapter(this); db.open();
		
		// One controller is loaded here and given to both the list view and the main layout
		// further down.
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		ReportsListView = (ListView)findViewById(R.id.reports_list_display_view);
		reports_list_back_button = (Button)findViewById(R.id.reports_list_back_button);
		reports_list_back_button.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) { finish(); } });
		reports_list_search_button = (Button)findViewById(R.id.reports_list_search_button);
		reports_list_search_button.setVisibility(View.VISIBLE);
		// Each branch sends the current filters and VISIBLE_* flags. The flags are View visibility
		// constants: 0 equals View.VISIBLE and View.GONE hides that search field. Report 1 has no
		// branch because SetList1 disables the button.
		reports_list_search_button.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
			//Search for balance by categories
			if(MASTER_SELECTED_LIST==2) {
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_YEAR", SearchYear);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_MONTH", SearchMonth);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", SearchDirectionID);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", SearchCategoryID);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", SearchAccountID);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", SearchTransactionTypeID);
				SearchIntent.putExtra("VISIBLE_DATE", 0);
				SearchIntent.putExtra("VISIBLE_MONTH", 0);
				SearchIntent.putExtra("VISIBLE_YEAR", 0);
				SearchIntent.putExtra("VISIBLE_DIRECTION", View.GONE);
				SearchIntent.putExtra("VISIBLE_CATEGORY", View.GONE);
				SearchIntent.putExtra("VISIBLE_ACCOUNT", 0);
				SearchIntent.putExtra("VISIBLE_TRANSACTION_TYPE", 0);
				// The request code tells onActivityResult to refill the fields for report 2 and
				// call SetList2.
				startActivityForResult(SearchIntent, 150);					
			}
			//Search for budget spent by categories
			if(MASTER_SELECTED_LIST==3) {
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_YEAR", SearchYear);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_MONTH", SearchMonth);
				SearchIntent.putExtra("VISIBLE_DATE", 0);
				SearchIntent.putExtra("VISIBLE_MONTH", 0);
				SearchIntent.putExtra("VISIBLE_YEAR", 0);
				SearchIntent.putExtra("VISIBLE_DIRECTION", View.GONE);
				SearchIntent.putExtra("VISIBLE_CATEGORY", View.GONE);
				SearchIntent.putExtra("VISIBLE_ACCOUNT", View.GONE);
				SearchIntent.putExtra("VISIBLE_TRANSACTION_TYPE", View.GONE);
				startActivityForResult(SearchIntent, 160);					
			}			
			//Search for balance by months
			if(MASTER_SELECTED_LIST==4) {
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_YEAR", SearchYear);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", SearchCategoryID);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", SearchAccountID);
				SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", SearchTransactionTypeID);
				SearchIntent.putExtra("VISIBLE_DATE", 0);
				// The month field is hidden because report 4 always lists all twelve months.
				SearchIntent.putExtra("VISIBLE_MONTH", View.GONE);
				SearchIntent.putExtra("VISIBLE_YEAR", 0);
				SearchIntent.putExtra("VISIBLE_DIRECTION", View.GONE);
				SearchIntent.putExtra("VISIBLE_CATEGORY", 0);
				SearchIntent.putExtra("VISIBLE_ACCOUNT", 0);
				SearchIntent.putExtra("VISIBLE_TRANSACTION_TYPE", 0);
				startActivityForResult(SearchIntent, 170);					
			}
		}});
		reports_list_get_list_name_spinner = (Spinner)findViewById(R.id.reports_list_get_list_name_spinner);
		// This also sets the spinner's adapter, so it has to run before the listener below is
		// attached and reads the selection.
		LIST_NAMES_DATA = GetListNameSpinner(reports_list_get_list_name_spinner);
		reports_list_get_list_name_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    		// Turns the selected position into a report id through the id list at index 0, which
    		// holds strings and so needs parsing.
    		int Sel = Integer.parseInt(LIST_NAMES_DATA.get(0).get(reports_list_get_list_name_spinner.getSelectedItemPosition()).toString());
    		// Picking the report already shown does nothing. Switching resets every filter, so the
    		// new report opens on its defaults, such as the current month, and does not reuse
    		// values from another report.
    		if(Sel!=MASTER_SELECTED_LIST) {
    			MASTER_SELECTED_LIST = Sel;
            	SearchYear = 0;
            	SearchMonth = 0;
            	SearchDirectionID = 0;
            	SearchCategoryID = 0;
            	SearchAccountID = 0;
            	SearchTransactionTypeID = 0;
    			if(MASTER_SELECTED_LIST==1) { SetList1(); }
    			if(MASTER_SELECTED_LIST==2) { SetList2(); }
    			if(MASTER_SELECTED_LIST==3) { SetList3(); }
    			if(MASTER_SELECTED_LIST==4) { SetList4(); }
    		}
    	} public void onNothingSelected(AdapterView<?> adapterView) {}   
		});
		// Loaded directly because the spinner's first event sees id 1, equal to
		// MASTER_SELECTED_LIST, and skips the reload.
		SetList1();
		//Check for Demo
		if(Common.ISDEMO && adview==null) { adview=Common.GetAdView(R.id.adlayout_reportlist, this); }		
		ReportsListView.setLayoutAnimation(controller);
        reports_list_main_layout = (LinearLayout)findViewById(R.id.reports_list_main_layout);
		reports_list_main_layout.setLayoutAnimation(controller);
		// Runs after the whole screen is built, passing the registry key for this screen together
		// with the database and this activity.
		Common.AskForPassword("security_form_checkbox_disprep", db, this, this);
	}	
	//* ******************************************************************************************
	//Balance By Accounts
	//* ******************************************************************************************
	private void SetList1() {
		reports_list_search_button.setEnabled(false);
		LIST_DATA = new ArrayList<HashMap<String, Object>>();
		//Get TotalSum 
		String QRY="Select Sum(current_balance+starting_balance)sum_balance From accounts ac";
		// The selected user id comes from the registry, with "1" as the default, and is pasted
		// into the SQL text.
		QRY+=" Where user_id="+Common.GetRegistry("SELECTED_USER", "1", db);
		QRY+=" And (current_balance+starting_balance)>=0";
		QRY+=" Order By ac.id ";
		double Sum=1;
		try { Cursor cr=db.getQuery(QRY); cr.moveToFirst();
			if(!cr.isClosed() && !cr.isAfterLast()) { Sum=cr.getFloat(cr.getColumnIndex("sum_balance")); }
			cr.close();
		} catch (Exception e) { }
		//Get Data 
		QRY="Select aname, (current_balance+starting_balance)balance From accounts ac";
		QRY+=" Where user_id="+Common.GetRegistry("SELECTED_USER", "1", db);
		QRY+=" Order By ac.id ";
		int CurrencyDecimal = Common.GetCurrencyDecimal(db);
		String UserCurrency = Common.GetUserCurrency(db);	
		try { Cursor cr=db.getQuery(QRY); cr.moveToFirst();
			while(!cr.isClosed() && !cr.isAfterLast()) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("aname", cr.getString(cr.getColumnIndex("aname")));
				double Tmp=cr.getDouble(cr.getColumnIndex("balance")); int Percent;
				// Bar percent is the balance's share of the total. For balances 300, 100 and -50,
				// Sum is 400, so the percents are 75, 25 and 0. A negative balance still gets a
				// row, with an empty bar.
				if(Tmp>=0) {Percent=(int) Math.round(100*Tmp/Sum);} else {Percent=0;}
				if(Percent<0) {Percent=0;}
				hm.put("percent", Percent);
				// The text shows the signed balance, so a negative account shows its negative
				// amount even though its bar is empty.
				hm.put("amount",Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("balance")), CurrencyDecimal, UserCurrency));
				LIST_DATA.add(hm); cr.moveToNext();
			}
			cr.close();
		}catch (Exception e) {  }
		// The layout binds only name and amount text; dsAdapter.getView applies "percent" to the
		// progress bar.
		LIST_ADAPTER = new dsAdapter(this, LIST_DATA, R.layout.reports_list_item_1,
				new String[] { "aname", "amount" }, new int[] { R.id.reports_list_item_1_title, R.id.reports_list_item_1_amount });
		ReportsListView.setAdapter(LIST_ADAPTER);
		ReportsListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	}
	//* ******************************************************************************************
	//Balance By Categories (Income and outcome)
	//* ******************************************************************************************
	private void SetList2() {
		reports_list_search_button.setEnabled(true);
		LIST_DATA = new ArrayList<HashMap<String, Object>>();
		String QRY="";
		double SumOut=0, SumIn=0;
		String UserID=Common.GetRegistry("SELECTED_USER", "1", db); 
		String TrAccountSearch=""; String TrAccountSearch1="";
		String TransactionTypeTrSearch = "";
		//Do Searching
		if(SearchAccountID>0) {TrAccountSearch=" And tr.account_id_1="+String.valueOf(SearchAccountID)+" ";}
		if(SearchAccountID>0) {TrAccountSearch1=" And tr.account_id_2="+String.valueOf(SearchAccountID)+" ";}
		if(SearchTransactionTypeID>0) {TransactionTypeTrSearch=" And tr.transaction_type_id="+String.valueOf(SearchTransactionTypeID)+" ";}
		//Check whether its first time seach or not
		if(SearchYear==0){
			SearchYear=Common.GetCurrentYear();
			SearchMonth=Common.GetCurrentMonth();
		}
		// The month range is inclusive at both ends, from Common.GetMonthLow to
		// Common.GetMonthHigh for the chosen year and month.
		String TransactionDateTr = " And tr.c_date>="+(Common.GetMonthLow(SearchYear, SearchMonth)+" And tr.c_date<="+Common.GetMonthHigh(SearchYear, SearchMonth)+" ");
		//All incomings and outgoings of transactions categorywise
		QRY+="Select cat.cname catname, cat.color catcolor, Sum(TmpTbl.t_out)totalout, Sum(TmpTbl.t_in)totalinc, TmpTbl.catid catid From ( ";
		QRY+="Select tr.category_id catid, ifnull(tr.amount,0) t_out, 0 t_in From transactions tr Where tr.user_id="+UserID+" And tr.type=0 And tr.direction=0 "+TrAccountSearch+" "+TransactionTypeTrSearch+" "+TransactionDateTr+" ";
		QRY+="Union All ";
		QRY+="Select tr.category_id catid, 0 t_out, ifnull(tr.amount,0) t_in From transactions tr Where tr.user_id="+UserID+" And tr.type=0 And tr.direction=1 "+TrAccountSearch+" "+TransactionTypeTrSearch+" "+TransactionDateTr+" ";
		QRY+="Union All ";
		QRY+="Select tr.category_id catid, ifnull(tr.amount,0) t_out, 0 t_in From transactions tr Where tr.user_id="+UserID+" And tr.type=0 And tr.direction=2 "+TrAccountSearch+" "+TransactionTypeTrSearch+" "+TransactionDateTr+" ";
		QRY+="Union All ";
		QRY+="Select tr.category_id catid, 0 t_out, ifnull(tr.amount,0) t_in From transactions tr Where tr.user_id="+UserID+" And tr.type=0 And tr.direction=2 "+TrAccountSearch1+" "+TransactionTypeTrSearch+" "+TransactionDateTr+" ";
		QRY+=")As TmpTbl ";
		// A left join, so a category id with no matching category still gets a row, with a null
		// name and color.
		QRY+="Left Join categories cat On cat.id=TmpTbl.catid ";
		QRY+="Group By TmpTbl.catid ";
		QRY+="Order By cat.cname ";
		// The same cursor is read twice: the first pass finds the scale values, the second builds
		// the rows.
		Cursor cr=db.getQuery(QRY);
		//Get Max value by summing up category wise
		try { cr.moveToFirst();
			while(!cr.isClosed() && !cr.isAfterLast()) {
				// SumOut and SumIn end up as the largest single category totals, not sums, so the
				// biggest category fills its bar. For out totals of 200 and 50, the percents are
				// 100 and 25.
				if(cr.getDouble(cr.getColumnIndex("totalout"))>SumOut) {SumOut=cr.getDouble(cr.getColumnIndex("totalout"));}
				if(cr.getDouble(cr.getColumnIndex("totalinc"))>SumIn) {SumIn=cr.getDouble(cr.getColumnIndex("totalinc"));}
				cr.moveToNext();
			}
		} catch (Exception e) { }
		//Query Done
		int CurrencyDecimal = Common.GetCurrencyDecimal(db);
		String UserCurrency = Common.GetUserCurrency(db);
		//Make up the display
		try {
			cr.moveToFirst();
			while(!cr.isClosed() && !cr.isAfterLast()) {
				//Check whether both left right is 0
				if(cr.getDouble(cr.getColumnIndex("totalout"))!=0 || cr.getDouble(cr.getColumnIndex("totalinc"))!=0) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					String TmpSt = cr.getString(cr.getColumnIndex("catname"));
					hm.put("catname", TmpSt);
					double Tmp=cr.getDouble(cr.getColumnIndex("totalout")); int Percent;
					// The raw totals are stored as Double so that dsAdapter.getView can hide a
					// side's bar and text when its total is 0.
					hm.put("totaloutforcheck", Tmp);
					if(Tmp>=0) {Percent=(int) Math.round(100*Tmp/SumOut);} else {Percent=0;}
					if(Percent<0) {Percent=0;}
					hm.put("percentout", Percent);
					hm.put("totalout",(getString(R.string.reports_list_text_out)+" "+Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("totalout")), CurrencyDecimal, UserCurrency)));
					Tmp=cr.getDouble(cr.getColumnIndex("totalinc"));
					hm.put("totalincforcheck", Tmp);
					if(Tmp>=0) {Percent=(int) Math.round(100*Tmp/SumIn);} else {Percent=0;}
					if(Percent<0) {Percent=0;}
					hm.put("percentin", Percent);
					hm.put("totalinc",(getString(R.string.reports_list_text_in)+" "+Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("totalinc")), CurrencyDecimal, UserCurrency)));
					// The category's stored integer color; dsAdapter uses it as the background of
					// the row's color frame.
					hm.put("catcolor", cr.getInt(cr.getColumnIndex("catcolor")));
					LIST_DATA.add(hm);
				}				
				cr.moveToNext();
			}
		} catch (Exception e) {}
		// Closing is in its own try, so the cursor is still closed when a row read throws and ends
		// the loop early.
		try { cr.close(); } catch (Exception e) { }
		
		LIST_ADAPTER = new dsAdapter(this, LIST_DATA, R.layout.reports_list_item_2,
				new String[] { "totalinc", "totalout", "catname" }, 
				new int[] { R.id.reports_list_item_2_amount_incoming, R.id.reports_list_item_2_amount_outgoing, R.id.reports_list_item_2_title });
		ReportsListView.setAdapter(LIST_ADAPTER);
		ReportsListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	}
	//* ******************************************************************************************
	//Balance spent by categories (Budget)
	//* ******************************************************************************************
	private void SetList3() {
		reports_list_search_button.setEnabled(true);
		LIST_DATA = new ArrayList<HashMap<String, Object>>();
		String QRY="";
		String UserID=Common.GetRegistry("SELECTED_USER", "1", db);
		String TrAccountSearch=""; String TransactionTypeTrSearch = "";
		//see if first search or not
		if(SearchYear==0){
			SearchYear=Common.GetCurrentYear();
			SearchMonth=Common.GetCurrentMonth();
		}
		String TransactionDateTr = " And tr.c_date>="+(Common.GetMonthLow(SearchYear, SearchMonth)+" And tr.c_date<="+Common.GetMonthHigh(SearchYear, SearchMonth)+" ");
		QRY+="Select cat.cname catname, cat.color catcolor, Sum(TmpTbl.t_out)totalout, Sum(TmpTbl.t_in)totalinc, TmpTbl.catid catid, cat.monthly_budget budget From ( ";
		QRY+="Select tr.category_id catid, ifnull(tr.amount,0) t_out, 0 t_in From transactions tr Where tr.user_id="+UserID+" And tr.type=0 And tr.direction=0 "+TrAccountSearch+" "+TransactionTypeTrSearch+" "+TransactionDateTr+" ";
		QRY+=")As TmpTbl ";
		QRY+="Left Join categories cat On cat.id=TmpTbl.catid ";
		QRY+="Group By TmpTbl.catid ";
		QRY+="Order By cat.cname ";
		Cursor cr=db.getQuery(QRY);
		//Query Done
		int CurrencyDecimal = Common.GetCurrencyDecimal(db);
		String UserCurrency = Common.GetUserCurrency(db);
		//Make up the display
		try {
			cr.moveToFirst();
			while(!cr.isClosed() && !cr.isAfterLast()) {
				if(cr.getDouble(cr.getColumnIndex("totalout"))!=0) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					String TmpSt = cr.getString(cr.getColumnIndex("catname"));
					hm.put("catname", TmpSt);
					double Tmp=cr.getDouble(cr.getColumnIndex("totalout")); int Percent;
					// The budget is the category's monthly_budget. The percent is spent over
					// budget: 150 spent against a budget of 200 gives 75.
					double Budget = cr.getDouble(cr.getColumnIndex("budget"));
					hm.put("totaloutforcheck", Tmp);
					hm.put("budget", Budget);
					if(Tmp>=0) {Percent=(int) Math.round(100*Tmp/Budget);} else {Percent=0;}
					if(Percent<0) {Percent=0;}
					hm.put("percentout", Percent);
					String DisplayBudget;
					//Check if budget 0 or not
					if(Budget==0) {DisplayBudget=getString(R.string.reports_list_text_no_budget);} else { DisplayBudget =  Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("budget")), CurrencyDecimal, UserCurrency); }
					// The spent amount is formatted with an empty currency string, so only the
					// budget part carries the currency.
					hm.put("totalout",(getString(R.string.reports_list_text_spent)+" "+Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("totalout")), CurrencyDecimal, "")+" / "+DisplayBudget));
					hm.put("catcolor", cr.getInt(cr.getColumnIndex("catcolor")));
					LIST_DATA.add(hm);
				}				
				cr.moveToNext();
			}
			cr.close();
		} catch (Exception e) {}
		
		LIST_ADAPTER = new dsAdapter(this, LIST_DATA, R.layout.reports_list_item_budget_spent_by_cat,
				new String[] { "totalout", "catname" }, 
				new int[] { R.id.reports_list_item_bsbc_amount_outgoing, R.id.reports_list_item_bsbc_title });
		ReportsListView.setAdapter(LIST_ADAPTER);
		ReportsListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	}
	//* ******************************************************************************************
	//Income and outcome by months
	//* ******************************************************************************************
	private void SetList4() {
		reports_list_search_button.setEnabled(true);
		LIST_DATA = new ArrayList<HashMap<String, Object>>();
		String QRY="";
		double MaxOut=0, MaxIn=0;
		String UserID=Common.GetRegistry("SELECTED_USER", "1", db); 
		String TrAccountSearch1="";
		String TrAccountSearch2="";
		String TransactionTypeTrSearch = "";
		String TrCategorySearch="";
		//Do Searching
		//Search using year
		if(SearchYear==0){ SearchYear=Common.GetCurrentYear(); }
		if(SearchAccountID>0) { TrAccountSearch1=" And account_id_1="+String.valueOf(SearchAccountID)+" "; }
		if(SearchAccountID>0) { TrAccountSearch2=" And account_id_2="+String.valueOf(SearchAccountID)+" "; }
		if(SearchTransactionTypeID>0) { TransactionTypeTrSearch=" And transaction_type_id="+String.valueOf(SearchTransactionTypeID)+" "; }
		if(SearchCategoryID>0) { TrCategorySearch=" And category_id="+String.valueOf(SearchCategoryID)+" "; }
		//Get Data month wise
		QRY="Select c_month, sum(t_out)c_out, sum(t_in)c_in From (";
		// Months are passed as 0 to 11 to GetMonthLow and GetMonthHigh, and the same number
		// becomes c_month, which the display loop maps to month names.
		for(SearchMonth=0;SearchMonth<12;SearchMonth++){
			String TransactionDateTr = " And c_date>="+(Common.GetMonthLow(SearchYear, SearchMonth)+" And c_date<="+Common.GetMonthHigh(SearchYear, SearchMonth)+" ");
			if(SearchMonth>0) {QRY+="Union All ";}
			//Do Out come
			QRY+="Select "+String.valueOf(SearchMonth)+" c_month, sum(amount)t_out, 0 t_in From transactions Where user_id="+UserID+" And type=0 And direction=0 "+TransactionDateTr+TrAccountSearch1+TransactionTypeTrSearch+TrCategorySearch+" ";
			QRY+="Union All ";
			//Do Income
			QRY+="Select "+String.valueOf(SearchMonth)+" c_month, 0 t_out, sum(amount) t_in From transactions Where user_id="+UserID+" And type=0 And direction=1 "+TransactionDateTr+TrAccountSearch1+TransactionTypeTrSearch+TrCategorySearch+" ";
			// Transfers (direction 2) are only counted when an account or category filter is set:
			// out rows match account_id_1 and in rows match account_id_2. An unfiltered report
			// leaves transfers out.
			if(SearchAccountID>0 || SearchCategoryID>0) {
				QRY+="Union All ";
				//Do Transfer out
				QRY+="Select "+String.valueOf(SearchMonth)+" c_month, sum(amount)t_out, 0 t_in From transactions Where user_id="+UserID+" And type=0 And direction=2 "+TransactionDateTr+TrAccountSearch1+TransactionTypeTrSearch+TrCategorySearch+" ";
				QRY+="Union All ";
				//Do Transfer In
				QRY+="Select "+String.valueOf(SearchMonth)+" c_month, 0 t_out, sum(amount) t_in From transactions Where user_id="+UserID+" And type=0 And direction=2 "+TransactionDateTr+TrAccountSearch2+TransactionTypeTrSearch+TrCategorySearch+" ";
			}
		}
		QRY+=")Tmp Group By c_month";
		Cursor cr=db.getQuery(QRY);
		int CurrencyDecimal = Common.GetCurrencyDecimal(db);
		String UserCurrency = Common.GetUserCurrency(db);
		//Make up the display
		try {
			//first turn : get the maxOut and MaxIn
			cr.moveToFirst();
			while(!cr.isClosed() && !cr.isAfterLast()) {
				if(MaxOut<cr.getDouble(cr.getColumnIndex("c_out"))) { MaxOut=cr.getDouble(cr.getColumnIndex("c_out")); }
				if(MaxIn<cr.getDouble(cr.getColumnIndex("c_in"))) { MaxIn=cr.getDouble(cr.getColumnIndex("c_in")); }				
				cr.moveToNext();
			}
			//Second turn
			int Percent;double Tmp; String TmpSt; cr.moveToFirst(); 
			while(!cr.isClosed() && !cr.isAfterLast()) {
				HashMap<String, Object> hm = new HashMap<String, Object>(); TmpSt="";
				// c_month is read as a string and compared to "0" through "11" to pick the month
				// label; any other value leaves the label empty.
				if(cr.getString(cr.getColumnIndex("c_month")).equals("0")){TmpSt=getString(R.string.reports_list_month_1);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("1")){TmpSt=getString(R.string.reports_list_month_2);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("2")){TmpSt=getString(R.string.reports_list_month_3);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("3")){TmpSt=getString(R.string.reports_list_month_4);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("4")){TmpSt=getString(R.string.reports_list_month_5);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("5")){TmpSt=getString(R.string.reports_list_month_6);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("6")){TmpSt=getString(R.string.reports_list_month_7);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("7")){TmpSt=getString(R.string.reports_list_month_8);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("8")){TmpSt=getString(R.string.reports_list_month_9);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("9")){TmpSt=getString(R.string.reports_list_month_10);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("10")){TmpSt=getString(R.string.reports_list_month_11);};
				if(cr.getString(cr.getColumnIndex("c_month")).equals("11")){TmpSt=getString(R.string.reports_list_month_12);};
				hm.put("monthname", TmpSt);
				Tmp=cr.getDouble(cr.getColumnIndex("c_out"));
				if(Tmp>=0) {Percent=(int) Math.round(100*Tmp/MaxOut);} else {Percent=0;}
				hm.put("totalout", Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("c_out")), CurrencyDecimal, UserCurrency));
				hm.put("totalout_percent", Percent);
				Tmp=cr.getDouble(cr.getColumnIndex("c_in"));
				if(Tmp>=0) {Percent=(int) Math.round(100*Tmp/MaxIn);} else {Percent=0;}
				hm.put("totalin", Common.DisplayCurrencySpeed(cr.getDouble(cr.getColumnIndex("c_in")), CurrencyDecimal, UserCurrency));
				hm.put("totalin_percent", Percent);
				LIST_DATA.add(hm); 
				cr.moveToNext(); }
			cr.close();
		} catch (Exception e) {}		
		// Binds month name and both amounts; the two percents are applied to the bars in
		// dsAdapter.getView.
		LIST_ADAPTER = new dsAdapter(this, LIST_DATA, R.layout.report_list_item_balance_by_month_item,
				new String[] { "totalout", "totalin", "monthname" }, 
				new int[] { R.id.reports_list_item_bsbm_anount_text_out, R.id.reports_list_item_bsbm_anount_text_in, R.id.reports_list_item_bsbm_title });
		ReportsListView.setAdapter(LIST_ADAPTER);
		ReportsListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	}
	//* ******************************************************************************************	
	//Common funcitons
	private class dsAdapter extends SimpleAdapter { public dsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			rows=(ArrayList<HashMap<String, ?>>) data;
		}
		private ArrayList<HashMap<String, ?>> rows;
		//* ******************************************************************************************
		@Override public View getView(int position, View convertView, ViewGroup parent) {
		    // The drawing branch is chosen by MASTER_SELECTED_LIST when the row is drawn, so it
		    // has to match the layout and keys of the adapter now set. Reused row views are why
		    // visibility is set in both the zero and non-zero cases.
		    View row = super.getView(position, convertView, parent);
		    if(MASTER_SELECTED_LIST==1) {
			    ProgressBar PB = (ProgressBar) row.findViewById(R.id.reports_list_item_1_progress_bar);
			    PB.setProgress(((Integer) rows.get(position).get("percent")).intValue());
		    }
		    if(MASTER_SELECTED_LIST==2) {
			    ProgressBar PB = (ProgressBar) row.findViewById(R.id.reports_list_item_2_progress_bar_incoming);
			    PB.setProgress(((Integer) rows.get(position).get("percentin")).intValue());
			    // A category with no incoming total hides the incoming bar and its text, which
			    // leaves only the outgoing side in the row.
			    if(((Double) rows.get(position).get("totalincforcheck")).doubleValue()==0) {
			    	PB.setVisibility(View.GONE);
			    	((LinearLayout)row.findViewById(R.id.reports_list_item_2_layout_in_text)).setVisibility(View.GONE); 
			    } else {
			    	PB.setVisibility(View.VISIBLE);
			    	((LinearLayout)row.findViewById(R.id.reports_list_item_2_layout_in_text)).setVisibility(View.VISIBLE);
			    }
			    PB = (ProgressBar) row.findViewById(R.id.reports_list_item_2_progress_bar_outgoing);
			    PB.setProgress(((Integer) rows.get(position).get("percentout")).intValue());
			    // The same rule for the outgoing side, based on the stored totaloutforcheck.
			    if(((Double) rows.get(position).get("totaloutforcheck")).doubleValue()==0) {
			    	PB.setVisibility(View.GONE);
			    	((LinearLayout)row.findViewById(R.id.reports_list_item_2_layout_out_text)).setVisibility(View.GONE);
			    } else {
			    	PB.setVisibility(View.VISIBLE);
			    	((LinearLayout)row.findViewById(R.id.reports_list_item_2_layout_out_text)).setVisibility(View.VISIBLE);
			    }
		    	FrameLayout colorFrame = (FrameLayout) row.findViewById(R.id.reports_list_item_2_category);
		    	colorFrame.setBackgroundColor(((Integer) rows.get(position).get("catcolor")));
		    }
		    if(MASTER_SELECTED_LIST==3) {
			    ProgressBar PB = (ProgressBar) row.findViewById(R.id.reports_list_item_bsbc_progress_bar_outgoing);
			    PB.setProgress(((Integer) rows.get(position).get("percentout")).intValue());
			    // Rows for report 3 are only built when spent is non-zero, so this hide branch
			    // only runs for a zero total.
			    if(((Double) rows.get(position).get("totaloutforcheck")).doubleValue()==0) {
			    	PB.setVisibility(View.GONE);
			    	((LinearLayout)row.findViewById(R.id.reports_list_item_bsbc_layout_out_text)).setVisibility(View.GONE);
			    } else {
			    	PB.setVisibility(View.VISIBLE);
			    	((LinearLayout)row.findViewById(R.id.reports_list_item_bsbc_layout_out_text)).setVisibility(View.VISIBLE);
			    }
		    	FrameLayout colorFrame = (FrameLayout) row.findViewById(R.id.reports_list_item_bsbc_category);
		    	colorFrame.setBackgroundColor(((Integer) rows.get(position).get("catcolor")));
		    }
		    // Month rows have no hide rule: every month shows both bars, at 0 when it has no
		    // total.
		    if(MASTER_SELECTED_LIST==4) {
			    ProgressBar PB = (ProgressBar) row.findViewById(R.id.reports_list_item_bsbm_progress_bar_outgoing);
			    PB.setProgress(((Integer) rows.get(position).get("totalout_percent")).intValue());
			    PB = (ProgressBar) row.findViewById(R.id.reports_list_item_bsbm_progress_bar_incoming);
			    PB.setProgress(((Integer) rows.get(position).get("totalin_percent")).intValue());
		    }
		    return row;
		}
	}
	//* ******************************************************************************************
	private ArrayList<ArrayList> GetListNameSpinner(Spinner spinner) {
		ArrayList<String> AL = new ArrayList<String>(); ArrayList<String> AI = new ArrayList<String>();
		AI.add("1"); String Tmp=getString(R.string.reports_list_names_for_spinner_1); AL.add(Tmp);
		AI.add("2"); Tmp=getString(R.string.reports_list_names_for_spinner_2); AL.add(Tmp);
		AI.add("3"); Tmp=getString(R.string.reports_list_names_for_spinner_3); AL.add(Tmp);
		AI.add("4"); Tmp=getString(R.string.reports_list_names_for_spinner_4); AL.add(Tmp);
		//Make the list now
		ArrayList<ArrayList> RET = new ArrayList<ArrayList>(); RET.add(AI); RET.add(AL);
		try {
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, RET.get(1));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter); 
		}catch (Exception e) { }
		return RET;
	}
}
