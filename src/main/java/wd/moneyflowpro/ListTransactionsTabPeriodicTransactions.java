/*
 * Lists the selected user's periodic transactions (type 1). The list can be opened for editing,
 * extended with new entries, and rows can be marked for deletion. On every resume, InitApplication
 * wires the views and builds the list through SetTransactionListPeriodic. That method turns each
 * row of a joined query into a map and binds the maps with dsAdapter, which colours each row by
 * direction and hides the optional rows the settings turn off. The list of maps is shared state:
 * the item click listener flips each map's "chcd" flag, and DeleteItems reads those flags to
 * delete transactions and their alerts before reloading.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListTransactionsTabPeriodicTransactions extends Activity {
	ListView transaction_list_display_list_view;
	Intent NewTransactionIntent;
	/**
	 * One map per listed transaction, replaced on each reload. Besides the keys bound by the
	 * adapter, it holds "id", "amount", "direction_id", "category_color" and "chcd", which the
	 * click, delete and getView code read.
	 */
	private ArrayList<HashMap<String, Object>> TRANSACTION_PERIODIC_LIST_DATA;	
	private dsAdapter TRANSACTION_PERIODIC_LIST_ADAPTER;
	private DBAdapter db;
	private Button transaction_list_view_back_button, transaction_list_view_button_new, transaction_list_view_button_delete, transaction_list_view_search_button;
	/**
	 * Each flag is true only when its stored setting equals "YES". They are read in
	 * InitApplication and decide in getView whether the from/to, occurrence and description rows
	 * stay visible.
	 */
	private boolean UserDefinedListRowsFROMTO,UserDefinedListRowsOCCURENCE,UserDefinedListRowsDESCRIPTION;
	private AdView adview;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_list_tab_normal_transactions);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume() {       
	    super.onResume();	    
	    // InitApplication runs on every resume, not once in onCreate. It opens the database (the
	    // same connection, closed in onDestroy), re-attaches listeners, rereads the row-visibility
	    // settings and reloads the list, so
	    // changes made on other screens show up on return. It only creates the ad view when none
	    // exists yet.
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
	    // Closes the one connection that InitApplication reopens on each resume; db is still null
	    // if the activity never reached onResume.
	    if (db != null) db.close();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Code 100 comes from the new button and 200 from the long press edit; either one
	    // returning RESULT_OK rebuilds the list from the database, while other results leave it as
	    // it is.
	    if (requestCode == 100 && resultCode == RESULT_OK)
		{
	    	SetTransactionListPeriodic();
		}
	    
	    if (requestCode == 200 && resultCode == RESULT_OK)
		{
	    	SetTransactionListPeriodic();
		}
	}
	
	private void InitApplication()
	{	
		// Both the new button and the long press use this intent, setting FORMSTYLE on it before
		// each launch.
		NewTransactionIntent = new Intent(this, NewTransaction.class);
		
		// The adapter object is made once and reused, but open runs on every resume.
		if (db == null) db = new DBAdapter(this);       
        db.open();
        
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		
		transaction_list_display_list_view = (ListView) findViewById(R.id.transaction_list_display_list_view);

		transaction_list_display_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Mirrors the toggle in the row map, which DeleteItems reads, and in the list
		    	// view's checked state. Tapping a row twice sets its flag true, then false again.
		    	// Every map gets a Boolean under "chcd" when the list is built, so the cast holds.
		    	boolean ch = (Boolean)TRANSACTION_PERIODIC_LIST_DATA.get(position).get("chcd");
		    	TRANSACTION_PERIODIC_LIST_DATA.get(position).put("chcd", !ch);	    	
		    	transaction_list_display_list_view.setItemChecked(position, !ch);
		    }
		});
		
		transaction_list_display_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				// Passes the row's database id as a string so the form edits that transaction.
				// Returning true consumes the press, so no click toggle follows it.
				NewTransactionIntent.putExtra("FORMSTYLE", "EDITFROMTRANSACTIONLISTPERIODIC");
				NewTransactionIntent.putExtra("TRANSACTIONID", TRANSACTION_PERIODIC_LIST_DATA.get(pos).get("id").toString());
				startActivityForResult(NewTransactionIntent, 200);
				return true;
			}
		});
		
		// The adapter is set here, before the visibility flags are read below; getView reads those
		// fields when rows are drawn.
		SetTransactionListPeriodic();

		transaction_list_view_back_button = (Button) findViewById(R.id.transaction_list_view_back_button);
		transaction_list_view_back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				finish();
			}
		});
		
		transaction_list_view_button_new = (Button) findViewById(R.id.transaction_list_view_button_new);
		transaction_list_view_button_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NewTransactionIntent.putExtra("FORMSTYLE", "NEWFROMTRANSACTIONLISTPERIODIC");
				startActivityForResult(NewTransactionIntent, 100);
			}
		});
		
		transaction_list_view_button_delete = (Button) findViewById(R.id.transaction_list_view_button_delete);
		transaction_list_view_button_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DeleteItems();				
			}
		});
		
		// A missing key yields the default "", so an unset option counts as off and hides its row.
		UserDefinedListRowsFROMTO = Common.GetRegistry("application_settings_parameters_cb_pe_fromto", "", db).equals("YES");
		UserDefinedListRowsOCCURENCE = Common.GetRegistry("application_settings_parameters_cb_pe_occ", "", db).equals("YES");
		UserDefinedListRowsDESCRIPTION = Common.GetRegistry("application_settings_parameters_cb_pe_desc", "", db).equals("YES");
		
		transaction_list_view_search_button = (Button) findViewById(R.id.transaction_list_view_search_button);
		transaction_list_view_search_button.setVisibility(View.GONE);
		
		if(Common.ISDEMO)
    	{
    		// Only demo builds show ads; the null check keeps a single ad view across repeated
    		// resumes.
    		if(adview==null)
    		{
    			adview = Common.GetAdView(R.id.adlayout_transactionlist,this);
    		}
    	}		
		
		transaction_list_display_list_view.setLayoutAnimation(controller);
		LinearLayout transaction_list_main_layout = (LinearLayout) findViewById(R.id.transaction_list_main_layout);
		transaction_list_main_layout.setLayoutAnimation(controller);
		
	}	
	
	/**
	 * Extends SimpleAdapter so that, after the standard text and checkbox binding, each row gets a
	 * direction colour and icon, its category colour, and the settings-driven row visibility.
	 */
	private class dsAdapter extends SimpleAdapter
	{
		private ArrayList<HashMap<String, ?>> rows;

		@SuppressWarnings("unchecked")
		public dsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) 
		{	
			super(context, data, resource, from, to);			 
			// Keeps a typed view of the same list handed to super, so getView can read
			// "direction_id" and "category_color", which are not in the from array. The cast holds
			// because SetTransactionListPeriodic passes an ArrayList of HashMaps.
			rows = (ArrayList<HashMap<String, ?>>) data;			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			View row = super.getView(position, convertView, parent);
			
			TextView amountText = (TextView) row.findViewById(R.id.transaction_list_tab_periodic_amount);
			ImageView signImage = (ImageView) row.findViewById(R.id.transaction_list_periodic_sign_in_out_transfer);
			FrameLayout colorFrame = (FrameLayout) row.findViewById(R.id.transaction_list_periodic_category_color_display);
			
			// Direction 0 gives dark red text with the outgoing icon, 1 gives green with the
			// incoming icon, and 2 gives blue with the transfer icon. Any other value leaves the
			// colour and icon that the view already had.
			if( ((Integer)rows.get(position).get("direction_id")).intValue() == 0 ) 
			{
	            amountText.setTextColor(Color.parseColor("#990000"));
	            signImage.setImageResource(R.drawable.sign_outgoing);
	        }
			
			if( ((Integer)rows.get(position).get("direction_id")).intValue() == 1 ) 
			{
	            amountText.setTextColor(Color.parseColor("#009900"));
	            signImage.setImageResource(R.drawable.sign_incoming);
	        }
			
			if( ((Integer)rows.get(position).get("direction_id")).intValue() == 2 ) 
			{
	            amountText.setTextColor(Color.parseColor("#0D75C1"));  // 0D75C1
	            signImage.setImageResource(R.drawable.sign_transfer);
	        }
			
			// The value is ct.color read with getInt and used directly as a colour int.
			colorFrame.setBackgroundColor((Integer)rows.get(position).get("category_color"));
			
			// The flags apply to every row alike, so each optional row is either hidden in all
			// rows or shown in all of them.
			if(UserDefinedListRowsFROMTO!=true)
			{
				LinearLayout ll = (LinearLayout) row.findViewById(R.id.transaction_list_tab_periodic_user_row_fromto);
				ll.setVisibility(View.GONE);
			}
			if(UserDefinedListRowsOCCURENCE!=true)
			{
				LinearLayout ll = (LinearLayout) row.findViewById(R.id.transaction_list_tab_periodic_user_row_occurence);
				ll.setVisibility(View.GONE);
			}
			if(UserDefinedListRowsDESCRIPTION!=true)
			{
				LinearLayout ll = (LinearLayout) row.findViewById(R.id.transaction_list_tab_periodic_user_row_description);
				ll.setVisibility(View.GONE);
			}
					    
		    return row;
		}				
	}	
	
	private void SetTransactionListPeriodic()
	{
		/* (tr.type=1) TYPE
		 * 
		 * int DIRECTION_TYPE;
		 * 	DIRECTION_TYPE = 0 -> OUTGOING
		 * 	DIRECTION_TYPE = 1 -> INCOMING
		 * 	DIRECTION_TYPE = 2 -> TRANSFER
		 */
		
		String qr; 
		// Stays null until the query returns, so the catch closes only a cursor that exists.
		Cursor cr = null;
		String mDAY = "";
		boolean ch=false;
		String myNone = getString(R.string.list_transactions_text_empty);
		// escape quotes for use inside the SQL string literal
		String myNoneSql = myNone.replace("'", "''");
		
		// Read once per reload and applied to every row.
		int DecimalPlaces = Common.GetCurrencyDecimal(db);
		String CurrencySymbol = Common.GetUserCurrency(db);		
		
		// A fresh list on each reload, so any checked flags from before are dropped.
		TRANSACTION_PERIODIC_LIST_DATA = new ArrayList<HashMap<String, Object>>();
		
        // Left joins keep transactions whose category, type or accounts are missing, and IFNULL
        // shows the empty label for a missing category or type name. The user filter falls back to
        // user 1 when no SELECTED_USER is stored. Rows sort by date ascending, with ties broken by
        // id descending. Columns 0 to 6 are read by index below, the rest by name.
        qr = "Select tr.id tr_id, tr.amount, tr.c_date, tr.direction, ifnull(ct.cname,'"+myNoneSql+"')categ_name, ifnull(tt.ttname,'"+myNoneSql+"') trans_type_name, ct.color, ac1.aname account1_name, ac2.aname account2_name, tr.occurence_num, tr.occurence_type, tr.description " +
        		"From transactions tr Left Join categories ct On ct.id=tr.category_id Left Join transaction_type tt On tt.id=tr.transaction_type_id " +
				"Left Join accounts ac1 On ac1.id=tr.account_id_1 Left Join accounts ac2 On ac2.id=tr.account_id_2 " +
				"Where tr.type=1 And tr.user_id="+Common.GetRegistry("SELECTED_USER", "1", db)+" Order By tr.c_date, tr.id desc";

		try 
		{   
			cr = db.getQuery(qr);
			// On an empty result this leaves the cursor after the last row, so the loop never runs
			// and the list stays empty.
			cr.moveToFirst();
	        
	    	while (!cr.isClosed() && !cr.isAfterLast())
	    	{    	
	    		HashMap<String, Object> hm = new HashMap<String, Object>();
	    		hm.put("id", cr.getInt(0));
				hm.put("amount", cr.getDouble(1));
				
				// Only a positive amount is formatted with DecimalPlaces; 0 or a negative amount
				// shows the unknown-amount text.
				if(cr.getDouble(1)>0)
					hm.put("amount_display",Common.DisplayCurrencySpeed(cr.getDouble(1),DecimalPlaces,""));
				else
				{
					hm.put("amount_display",getString(R.string.list_transactions_amount_not_know_text));
				}
				hm.put("currency_symbol",CurrencySymbol);
				
				mDAY = Common.GetStringDateFromLong(cr.getLong(2),this);
				// The stored long is shown as a date after the next-generation label.
				hm.put("transaction_date", getString(R.string.list_transactions_periodic_next_generation_text)+" "+mDAY);
				hm.put("category_name",cr.getString(4));
				hm.put("transaction_type_name",cr.getString(5));
				hm.put("category_color",cr.getInt(6));
	    		
	    		// Outgoing shows "from" plus account 1, incoming shows "to" plus account 1, and a
	    		// transfer shows both accounts. Any other direction value sets neither display
	    		// key.
	    		switch(cr.getInt(3))
	    		{
		    		case 0:
			    		hm.put("direction_display", getString(R.string.list_transactions_direction_outgoing));
			    		hm.put("from_to_account_display", getString(R.string.list_transactions_periodic_from_text)+" "+cr.getString(cr.getColumnIndex("account1_name")));
			    	break;
			    	case 1:
			    		hm.put("direction_display", getString(R.string.list_transactions_direction_incoming));
			    		hm.put("from_to_account_display", getString(R.string.list_transactions_periodic_to_text)+" "+cr.getString(cr.getColumnIndex("account1_name")));
			    	break;
			    	case 2:
			    		hm.put("direction_display", getString(R.string.list_transactions_direction_transfer));
			    		hm.put("from_to_account_display", getString(R.string.list_transactions_periodic_from_text)+" "+cr.getString(cr.getColumnIndex("account1_name"))+",  "+getString(R.string.list_transactions_periodic_to_text)+" "+cr.getString(cr.getColumnIndex("account2_name")));
			    	break;
	    		}
	    		
	    		hm.put("direction_id", cr.getInt(3));
				
				// OCCURENCE TYPE
				String OCC_TYPE = "";
				// Occurrence types 0 to 3 pick one of four unit texts; any other value leaves the
				// suffix empty. For example, occurence_num 2 with type 1 shows the occurrence
				// label, the every text, "2" and the second unit text.
				if(cr.getInt(cr.getColumnIndex("occurence_type"))==0)
					OCC_TYPE = " "+getString(R.string.list_transactions_periodic_occurrence_text_1);
				if(cr.getInt(cr.getColumnIndex("occurence_type"))==1)
					OCC_TYPE = " "+getString(R.string.list_transactions_periodic_occurrence_text_2);
				if(cr.getInt(cr.getColumnIndex("occurence_type"))==2)
					OCC_TYPE = " "+getString(R.string.list_transactions_periodic_occurrence_text_3);
				if(cr.getInt(cr.getColumnIndex("occurence_type"))==3)
					OCC_TYPE = " "+getString(R.string.list_transactions_periodic_occurrence_text_4);
				
				hm.put("timing_display", getString(R.string.list_transactions_periodic_occurrence_text)+" "+getString(R.string.list_transactions_periodic_every_text)+" "+cr.getString(cr.getColumnIndex("occurence_num"))+OCC_TYPE);
				
				// A description that is blank after trimming is shown as "---".
				String Description = cr.getString(cr.getColumnIndex("description")).trim(); 
				if(Description.equals(""))
					Description = "---";
				
				hm.put("description", Description);
	    		
				hm.put("chcd", ch);
				TRANSACTION_PERIODIC_LIST_DATA.add(hm);
	    		cr.moveToNext();
	    	}	        	
	    	// After an exception the catch logs it and closes the cursor, and the rows added so
	    	// far are still bound below.
	    	cr.close();
	    } 
	    catch (Exception ex) 
	    {
	        Log.e("ListTransactionsTabPeriodicTransactions-SetTransactionListPeriodic", ex.getMessage());
	        if (cr != null) cr.close();
	    }
		
		// The from keys and to ids pair up by position; for example, "transaction_type_name" fills
		// the bankcard view.
		TRANSACTION_PERIODIC_LIST_ADAPTER = new dsAdapter(this,
				TRANSACTION_PERIODIC_LIST_DATA,
				R.layout.transaction_list_tab_periodic_transactions_item,
				new String[] { "chcd", "amount_display", "currency_symbol", "transaction_date", "direction_display", "category_name", "transaction_type_name", "from_to_account_display", "timing_display", "description" },
				new int[] { R.id.transaction_list_tab_periodic_check_box, R.id.transaction_list_tab_periodic_amount, R.id.transaction_list_tab_periodic_amount_currency_symbol, R.id.transaction_list_tab_periodic_date, R.id.transaction_list_tab_periodic_direction,
							R.id.transaction_list_tab_periodic_category, R.id.transaction_list_tab_periodic_bankcard, R.id.transaction_list_tab_periodic_from_to_account, R.id.transaction_list_tab_periodic_timing, R.id.transaction_list_tab_periodic_description});

		transaction_list_display_list_view.setAdapter(TRANSACTION_PERIODIC_LIST_ADAPTER);
		transaction_list_display_list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	private void DeleteItems()
	{
		String mTitle = getString(R.string.question_title);
		String mDoYouDelete = getString(R.string.message_do_you_delete);
		String mButtonNo = getString(R.string.button_no);
		String mButtonYes = getString(R.string.button_yes);
		
		// Asks for confirmation first; the negative button only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(mTitle)
					.setMessage(mDoYouDelete)
					.setNegativeButton(mButtonNo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which)
						{
						}
					})
					.setPositiveButton(mButtonYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which)
						{
							int i=0; 
							try 
							{
								// For every row whose flag is true, deletes the transaction and
								// then the alerts that reference it. An exception ends the loop,
								// so later marked rows stay in the database.
								for(i=0; i<TRANSACTION_PERIODIC_LIST_DATA.size(); i++) 
						    	{ 
									if ((Boolean)TRANSACTION_PERIODIC_LIST_DATA.get(i).get("chcd") == true)
									{
										db.ExecSQL("Delete From transactions Where id="+ TRANSACTION_PERIODIC_LIST_DATA.get(i).get("id").toString());
										db.ExecSQL("Delete From alerts Where transaction_id="+ TRANSACTION_PERIODIC_LIST_DATA.get(i).get("id").toString());
									}
						    	}
							} 
							catch (Exception ex) 
						    {
						    	
						    }							
							
							// Rebuilds the list from the database whether or not every delete
							// succeeded, which also resets all flags to false.
							SetTransactionListPeriodic();
						}
					})
					.show();		
	}
}
