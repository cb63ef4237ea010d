/*
 * An Android screen that lists the selected user's transactions whose type column is 2, with
 * due-date colouring, tap-to-select rows, long-press editing, a button for a new entry and
 * deletion of the selected rows. Each resume runs InitApplication, which opens the database, wires
 * the listeners and calls SetTransactionListUpcoming. That method queries the rows into
 * TRANSACTION_UPCOMING_LIST_DATA and hands the list to dsAdapter, which colours each row. The
 * "chcd" flags in that shared list are written by the tap handler and read by DeleteItems. A
 * successful return from NewTransaction under request code 100 or 200 reloads the list.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListTransactionsTabUpcomingTransactions extends Activity {
	
	/**
	 * Opened in InitApplication on every resume and closed only in onDestroy; the query, delete
	 * and registry calls all go through it.
	 */
	private DBAdapter db;
	
	ListView transaction_list_display_list_view;
	
	/**
	 * Rebuilt on every reload; it holds the same list object as TRANSACTION_UPCOMING_LIST_DATA, so
	 * the adapter's rows and the "chcd" flags changed by taps are shared.
	 */
	private dsAdapter TRANSACTION_UPCOMING_LIST_ADAPTER;
	
	/**
	 * One map per transaction row, in query order, so a list position indexes straight into it.
	 */
	private ArrayList<HashMap<String, Object>> TRANSACTION_UPCOMING_LIST_DATA;
	
	private Button transaction_list_view_back_button, transaction_list_view_button_new, transaction_list_view_button_delete, 
	               transaction_list_view_search_button;
	
	/**
	 * Filled from the registry in InitApplication; a false value makes getView hide the matching
	 * optional line of each row.
	 */
	private boolean UserDefinedListRowsFROMTO, UserDefinedListRowsDESCRIPTION, UserDefinedListRowsOCCURENCE;
	
    /**
     * Recreated on every resume; the new and edit launches both put their extras on this one
     * instance.
     */
    private Intent NewTransactionIntent;
	
	private AdView adview	= null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transaction_list_tab_normal_transactions);        
          
	}
	
	
    @Override
    protected void onStart() {
    	
		if(Common.ISDEMO){

		}
		
    	super.onStart();
    	
    }
	
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	// Runs on every resume, so the list is requeried and the listeners are rewired each time
    	// the screen returns to the front.
    	InitApplication();
    	
    }
    
    
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}
    
        
	@Override
	protected void onStop() {
		
		super.onStop();
		
	}    
	
    
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(db != null) db.close();
		
	}            
	
       
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // Code 100 comes from the New button and 200 from a long-press edit; only RESULT_OK
	        // reloads, so a cancelled form leaves the list and its selections as they were.
	        switch(requestCode){
	        
	         case 100: if(resultCode == Activity.RESULT_OK)SetTransactionListUpcoming(); 
	        	       return;
	        	       
	         case 200: if(resultCode == Activity.RESULT_OK)SetTransactionListUpcoming();
	        	       return;	        	       
				
	        }
	        
	    }
	
	
	private void InitApplication(){
		
		NewTransactionIntent = new Intent(this, NewTransaction.class);
		
		// Only the constructor is guarded by the if; db.open() runs on every call.
		if(db == null) db = new DBAdapter(this); db.open();		
		
		LayoutAnimationController controller	= AnimationUtils.loadLayoutAnimation(this,R.anim.list_layout_controller);	
        
        transaction_list_display_list_view = (ListView)findViewById(R.id.transaction_list_display_list_view);
        transaction_list_display_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
                // Flips the row's "chcd" flag in the shared data, which DeleteItems later reads to
                // pick the rows to delete.
                boolean ch = (Boolean)TRANSACTION_UPCOMING_LIST_DATA.get(position).get("chcd");
                TRANSACTION_UPCOMING_LIST_DATA.get(position).put("chcd", !ch);
                transaction_list_display_list_view.setItemChecked(position, !ch);		
				
			}

		});  
        // A long press opens the edit form for that row's id and returns true to consume the
        // event.
        transaction_list_display_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
							@SuppressWarnings("unchecked")
							@Override
							public boolean onItemLongClick(AdapterView<?> av, View v,int pos, long id) {
									   NewTransactionIntent.putExtra("FORMSTYLE", "EDITFROMTRANSACTIONLISTUPCOMING");
									   NewTransactionIntent.putExtra("TRANSACTIONID", TRANSACTION_UPCOMING_LIST_DATA.get(pos).get("id").toString());
									   startActivityForResult(NewTransactionIntent,200);
									   return true;
							}

		});        
        // Loads the rows before the buttons are wired, so the list fills even if a later
        // findViewById fails.
        SetTransactionListUpcoming();
        
		transaction_list_view_back_button = (Button)findViewById(R.id.transaction_list_view_back_button);
		transaction_list_view_back_button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						finish();	
					}

		});		
		
		transaction_list_view_button_new = (Button)findViewById(R.id.transaction_list_view_button_new);
		transaction_list_view_button_new.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
								   NewTransactionIntent.putExtra("FORMSTYLE", "NEWFROMTRANSACTIONLISTUPCOMING");
								   startActivityForResult(NewTransactionIntent,100);
						}

		});	
		
		transaction_list_view_button_delete = (Button)findViewById(R.id.transaction_list_view_button_delete);
		transaction_list_view_button_delete.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
									DeleteItems();
						}

		});	
		
		// Only the exact registry value "YES" turns an optional row on; an empty or missing value
		// hides it.
		UserDefinedListRowsFROMTO = Common.GetRegistry("application_settings_parameters_cb_up_fromto", "", db).equals("YES");
		UserDefinedListRowsDESCRIPTION = Common.GetRegistry("application_settings_parameters_cb_up_desc", "", db).equals("YES");
		
		transaction_list_view_search_button = (Button)findViewById(R.id.transaction_list_view_search_button);		
    	// Searching is not offered on this tab, so the shared layout's search button is hidden.
    	transaction_list_view_search_button.setVisibility(View.GONE);

    	// In demo mode the ad view is created at most once per activity instance, even though this
    	// method runs on every resume.
    	if(Common.ISDEMO && this.adview == null){
   		  this.adview	= Common.GetAdView(R.id.adlayout_transactionlist, this);
   	    }		        
		
		transaction_list_display_list_view.setLayoutAnimation(controller);	
		LinearLayout transaction_list_main_layout = (LinearLayout)findViewById(R.id.transaction_list_main_layout);
		transaction_list_main_layout.setLayoutAnimation(controller);	
		
	}
	
	
	/**
	 * Builds a fresh data list from the database, wraps it in a new dsAdapter and attaches it to
	 * the list view, discarding any previous selection.
	 */
	private void SetTransactionListUpcoming(){
		
        String empty = getString(R.string.list_transactions_text_empty);		
        int DecimalPlaces = Common.GetCurrencyDecimal(db);
        String CurrencySymbol = Common.GetUserCurrency(db);
        
        TRANSACTION_UPCOMING_LIST_DATA = new ArrayList<HashMap<String, Object>>();
        
		  // Left joins keep transactions that lack a category, type or account; ifnull replaces a
		  // missing category or type name with the localized empty text. Rows sort by date
		  // ascending, and rows on the same date by id descending.
		  String QRY = "Select tr.id tr_id, tr.amount, tr.c_date, tr.direction, " +
		  		       "ifnull(ct.cname,'"+empty+"')categ_name, ifnull(tt.ttname,'"+empty+"') trans_type_name, " +
		  		       "ct.color, ac1.aname account1_name, ac2.aname account2_name, tr.description From transactions tr " +
		  		       "Left Join categories ct On ct.id=tr.category_id "+ 
	                   "Left Join transaction_type tt On tt.id=tr.transaction_type_id " + 
                       "Left Join accounts ac1 On ac1.id=tr.account_id_1 " +
                       "Left Join accounts ac2 On ac2.id=tr.account_id_2 " +
                       "Where tr.type=2 And tr.user_id=" + Common.GetRegistry("SELECTED_USER", "1", db) + " " +
                       "Order By tr.c_date, tr.id desc";
		   Cursor cr = null;
		   try{
			
			   cr = db.getQuery(QRY);
			   int Direction;
			   String St;
			   // On an empty result the cursor is already after the last row, so the loop never
			   // runs and the adapter gets an empty list.
			   cr.moveToFirst(); 
			   while(cr.isClosed() == false && cr.isAfterLast() == false){
		    	   HashMap<String, Object> hm = new HashMap<String, Object>();
		    	   hm.put("id", cr.getInt(0));
		    	   hm.put("amount", cr.getDouble(1));
		    	   // Only positive amounts are formatted; for example 12.5 becomes a currency
		    	   // string with DecimalPlaces digits, while 0 or a negative amount shows the "not
		    	   // known" text.
		    	   if(cr.getDouble(1) > 0){
		    	      hm.put("amount_display", Common.DisplayCurrencySpeed(cr.getDouble(1), DecimalPlaces, ""));
		    	   }else{
		    		  hm.put("amount_display", getString(R.string.list_transactions_amount_not_know_text)); 
		    	   }
		    	   hm.put("currency_symbol", CurrencySymbol);
		    	   hm.put("transaction_date", Common.GetStringDateFromLong(cr.getLong(2),this));
		    	   // The raw date is kept beside its display string because getView compares it
		    	   // with the current time to choose the row colour.
		    	   hm.put("transaction_date_value", cr.getLong(2));
	    	       hm.put("category_name", cr.getString(4));
	               hm.put("transaction_type_name", cr.getString(5)); 
	               hm.put("category_color", cr.getInt(6));
	               // 0 shows "from account1", 1 shows "to account1" and 2 shows "from account1, to
	               // account2"; any other value leaves direction_display and
	               // from_to_account_display unset.
	               Direction = cr.getInt(3);
	               if(Direction == 0){
	               hm.put("direction_display", getString(R.string.list_transactions_direction_outgoing));	
		           hm.put("from_to_account_display", getString(R.string.list_transactions_periodic_from_text) + " " + cr.getString(cr.getColumnIndex("account1_name")));	          
	               }
	               if(Direction == 1){
	               hm.put("direction_display", getString(R.string.list_transactions_direction_incoming));	
		           hm.put("from_to_account_display", getString(R.string.list_transactions_periodic_to_text) + " " + cr.getString(cr.getColumnIndex("account1_name")));	          
	               }
		           if(Direction == 2){
		           hm.put("direction_display", getString(R.string.list_transactions_direction_transfer));	
			       hm.put("from_to_account_display", getString(R.string.list_transactions_periodic_from_text) + " " + cr.getString(cr.getColumnIndex("account1_name")) + 
			    		   ",  " + getString(R.string.list_transactions_periodic_to_text) + " " + cr.getString(cr.getColumnIndex("account2_name")));	          
		           }	               
	               hm.put("direction_id", cr.getInt(3));
		           St = cr.getString(cr.getColumnIndex("description"));
		           St = St.trim();
		           // A blank or all-space description is shown as "---" so the description line is
		           // never empty.
		           if(St.equals("")) St = "---";
		           hm.put("description", St);
		           // Every row starts unselected, so any reload clears all selections.
		           hm.put("chcd", false);
	               TRANSACTION_UPCOMING_LIST_DATA.add(hm);
	               cr.moveToNext();
			   }
			   cr.close();
		   }catch(Exception err){
	          Log.e("ListTransactionsTabUpcomingTransactions-SetTransactionListUpcoming", err.getMessage());
	          if(cr != null) cr.close();
		   }
		   
		   // The key and view-id arrays are parallel: the i-th key fills the i-th view, so "chcd"
		   // drives the check box and "transaction_type_name" fills the bankcard view.
		   TRANSACTION_UPCOMING_LIST_ADAPTER = new dsAdapter(this, 
       		   TRANSACTION_UPCOMING_LIST_DATA, 
	 		   R.layout.transaction_list_tab_upcoming_transactions_item, 
    		   new String[] { "chcd", "amount_display", "currency_symbol", "transaction_date", "direction_display", "category_name", "transaction_type_name", "from_to_account_display", "description" }, 
	 		   new int[] { R.id.transaction_list_tab_upcoming_check_box, R.id.transaction_list_tab_upcoming_amount, R.id.transaction_list_tab_upcoming_amount_currency_symbol, R.id.transaction_list_tab_upcoming_date, R.id.transaction_list_tab_upcoming_direction, R.id.transaction_list_tab_upcoming_category, R.id.transaction_list_tab_upcoming_bankcard, R.id.transaction_list_tab_upcoming_from_to_account, R.id.transaction_list_tab_upcoming_description } );	
		
           transaction_list_display_list_view.setAdapter(TRANSACTION_UPCOMING_LIST_ADAPTER); 
           transaction_list_display_list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
  	
	}
	
	
	/**
	 * Asks for confirmation and, on Yes, deletes every selected transaction together with its
	 * alerts, then reloads the list.
	 */
	private void DeleteItems(){
		
		String mTitle  = getString(R.string.question_title);
	    String mDoYouDelete = getString(R.string.message_do_you_delete);
		String mButtonNo = getString(R.string.button_no);
		String mButtonYes = getString(R.string.button_yes);		
		
		new AlertDialog.Builder(this)
		.setTitle(mTitle)
		.setMessage(mDoYouDelete)
		.setNegativeButton(mButtonNo, new DialogInterface.OnClickListener() {
			     	public void onClick(DialogInterface dialog, int which) {
			     		
				     // Choosing No changes nothing; selections stay as they were.
				     return;
			     }
		})
		.setPositiveButton(mButtonYes, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) {
				    	 
				    	 int I = 0;
				    	 
				    	 try{
				    	     // Walks the whole list and acts only on rows whose "chcd" flag is
				    	     // true.
				    	     for (I = 0; I < TRANSACTION_UPCOMING_LIST_DATA.size(); I ++){
								  if(((Boolean)(TRANSACTION_UPCOMING_LIST_DATA.get(I).get("chcd")))){
								      db.ExecSQL("Delete From transactions Where id=" + (TRANSACTION_UPCOMING_LIST_DATA.get(I).get("id")).toString());
								      // Alerts point at transactions by transaction_id, so they
								      // are removed along with their transaction.
								      db.ExecSQL("Delete From alerts Where transaction_id=" + (TRANSACTION_UPCOMING_LIST_DATA.get(I).get("id")).toString());
								  }
						     }
							 
				    	 }catch(Exception err){
				    		 
				    	 } 
				    	 
				    	 // The reload shows what the database now holds and clears every
				    	 // selection.
				    	 SetTransactionListUpcoming(); 
				    	 
				    	 }
		}).show();	
		
	}	
	
	
	/**
	 * Extends SimpleAdapter so each row can also be styled from the keys the base class does not
	 * bind: direction_id, category_color and transaction_date_value.
	 */
	private class dsAdapter extends SimpleAdapter{
		private ArrayList<HashMap<String, ?>> rows;
		public dsAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
	     		String[] from, int[] to) {
	     		super(context, data, resource, from, to);	
	     		// The cast relies on the caller passing an ArrayList, which
	     		// SetTransactionListUpcoming does.
	     		this.rows = (ArrayList<HashMap<String, ?>>) data;
	    }
	     	     public View getView(int position, View convertView, ViewGroup parent) {
          	  
                    // The base class fills the nine mapped views first, and the code below then
                    // adjusts colours, visibility and background.
                    View row = super.getView(position, convertView, parent);
                    TextView amountText = (TextView)row.findViewById(R.id.transaction_list_tab_upcoming_amount);
                    ImageView signImage = (ImageView)row.findViewById(R.id.transaction_list_upcoming_sign_in_out_transfer);
                    FrameLayout colorFrame = (FrameLayout)row.findViewById(R.id.transaction_list_upcoming_category_color_display);
                    // Outgoing is red with the outgoing sign, incoming green, transfer blue; any
                    // other direction_id leaves the text colour and icon unchanged.
                    if(((Integer)rows.get(position).get("direction_id")) == 0){
                       amountText.setTextColor(Color.parseColor("#990000"));
				       signImage.setImageResource(R.drawable.sign_outgoing);
                    }
				    if(((Integer)rows.get(position).get("direction_id")) == 1){
					   amountText.setTextColor(Color.parseColor("#009900"));
				       signImage.setImageResource(R.drawable.sign_incoming);
				    }
				    if(((Integer)rows.get(position).get("direction_id")) == 2){
					   amountText.setTextColor(Color.parseColor("#0D75C1"));
					   signImage.setImageResource(R.drawable.sign_transfer);
				    }					   
				    colorFrame.setBackgroundColor((Integer)rows.get(position).get("category_color"));	  
	                // The flags are read when each row is drawn, so a change in the registry shows
	                // after the next resume reloads them.
	                if(UserDefinedListRowsFROMTO == false){
		               LinearLayout ll = (LinearLayout)row.findViewById(R.id.transaction_list_tab_upcoming_user_row_fromto);
		               ll.setVisibility(View.GONE);
	                }
				    if(UserDefinedListRowsDESCRIPTION == false){
					   LinearLayout ll = (LinearLayout)row.findViewById(R.id.transaction_list_tab_upcoming_user_row_description);
					   ll.setVisibility(View.GONE);
				    }
				    
				    // Days before the due date at which the row turns yellow, in milliseconds
		            long alert_time = Integer.parseInt(Common.GetRegistry("SETTINGS_UPCOMING_ALERT_DAYS", Common.SETTINGS_UPCOMING_ALERT_DAYS, db))*Common.DATE_MILIS_DAYS;
		            // With a 3-day window, a row due in 5 days is green, one due in 2 days is
		            // yellow, and one whose due time has passed is red.
		            Calendar c  = Calendar.getInstance();
		            long alert_now  = c.getTime().getTime();				 
				    long alert_set = (Long)rows.get(position).get("transaction_date_value");
				    LinearLayout tcol = (LinearLayout)row.findViewById(R.id.transaction_list_tab_upcoming_header_color);
				    // With a non-negative window, the three tests split the time line into before
				    // the window, inside it, and at or after the due time, so exactly one
				    // background applies.
				    if(alert_now < (alert_set - alert_time)) tcol.setBackgroundResource(R.drawable.transaction_upcoming_green);
				    if(alert_now < alert_set && alert_now >= (alert_set - alert_time)) tcol.setBackgroundResource(R.drawable.transaction_upcoming_yellow);
				    if(alert_now >= alert_set) tcol.setBackgroundResource(R.drawable.transaction_upcoming_red);
				    // Set after the background, since a background drawable can bring its own
				    // padding and replace the view's padding.
				    tcol.setPadding(2, 4, 2, 4);
	          return row;
	          
	     	}
	
	}
    
}
