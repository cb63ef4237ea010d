/*
 * Shows the selected user's accounts in a checkable list, opens a form to add or edit an account,
 * and deletes the checked accounts. InitApplication sets up the list and button listeners, fills
 * the list through SetAccountsList and ends with a password check. ACCOUNTS_LIST_DATA is the
 * shared state: each row map holds the database fields, preformatted display text and a "chcd"
 * flag that clicks toggle and DeleteItems reads. Each path that changes data, a form closing with
 * RESULT_OK or a confirmed delete, rebuilds the list from the database by calling SetAccountsList
 * again.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAccounts extends Activity {
    public DBAdapter db;
    private ListView AccountsListView;
    /**
     * One map per account row, replaced as a whole on every reload; list positions index straight
     * into it, so it must stay in step with the adapter built from it.
     */
    private ArrayList<HashMap<String, Object>> ACCOUNTS_LIST_DATA;
    private SimpleAdapter ACCOUNTS_LIST_ADAPTER;
    private Button AccountsViewBackButton;
	private Context MainContext;
	/**
	 * A single Intent is reused for both new and edit launches; the NEWOREDIT extra is overwritten
	 * on every launch to tell the form which mode to use.
	 */
	private Intent FormAccountIntent;
	private Button accounts_view_new_button;
	private Button accounts_view_button_delete;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts_list);
        InitApplication();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 50 comes back from the edit form and 60 from the new form; either one
        // confirmed with RESULT_OK reloads the list so the change shows.
        if (requestCode==50 && resultCode==RESULT_OK) {
        	SetAccountsList();
        }
        if (requestCode==60 && resultCode==RESULT_OK) {
        	SetAccountsList();
        }
        // A result for request code 3000 that is anything other than RESULT_OK closes this screen.
        if (requestCode==3000 && resultCode!=RESULT_OK) {
        	// password request was not confirmed
        	finish();
        }
    }
    private void InitApplication(){
    	this.FormAccountIntent = new Intent(this, FormAccount.class);
    	this.MainContext=this;
    	db = new DBAdapter(this);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
    	AccountsListView =(ListView) findViewById(R.id.account_display_list_view);
    	AccountsListView.setOnItemClickListener(new OnItemClickListener(){
    		  @Override
    		  public void onItemClick(AdapterView<?>adapter, View view, int pos, long id){
    		  	// Flips the row's "chcd" flag and the list's checked state together, so the flag
    		  	// DeleteItems reads matches what the user sees.
    		  	Boolean ch = (Boolean)ACCOUNTS_LIST_DATA.get(pos).get("chcd");
    		  	ACCOUNTS_LIST_DATA.get(pos).put("chcd", (!ch));
    			AccountsListView.setItemChecked(pos, (!ch));

    		  }
    		 });
    	AccountsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				// Copies the row's stored fields into the form intent so the edit form opens
				// already filled; the casts rely on the types SetAccountsList put into the map.
				FormAccountIntent.putExtra("NEWOREDIT", "EDIT");
				FormAccountIntent.putExtra("AccountIDForEdit", (Integer)ACCOUNTS_LIST_DATA.get(pos).get("id"));
				FormAccountIntent.putExtra("AccountName", (String)ACCOUNTS_LIST_DATA.get(pos).get("aname"));
				FormAccountIntent.putExtra("AccountDescription", (String)ACCOUNTS_LIST_DATA.get(pos).get("description"));
				FormAccountIntent.putExtra("AccountStartingBalance", (Double)ACCOUNTS_LIST_DATA.get(pos).get("starting_balance"));
				startActivityForResult(FormAccountIntent, 50); // This 50 will return if Edit Account Form is closed
				// Returning true consumes the long press, so the short-click toggle does not also
				// fire on the same row.
				return true;
			}
		});
    	// The list is loaded before the buttons are set up, so the data exists before any delete
    	// can run.
    	SetAccountsList();
        
		AccountsViewBackButton = (Button) findViewById(R.id.account_view_back_button);
		AccountsViewBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0){
				finish();
			}
		});
		accounts_view_new_button = (Button) findViewById(R.id.account_view_button_new);
		accounts_view_new_button.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				FormAccountIntent.putExtra("NEWOREDIT", "NEW");
				startActivityForResult(FormAccountIntent, 60); // This 60 will return if New Account Form is closed
			}
        });
		accounts_view_button_delete = (Button) findViewById(R.id.account_view_button_delete);
		accounts_view_button_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DeleteItems();
			}
        });
		AccountsListView.setLayoutAnimation(controller);
        LinearLayout accounts_main_layout = (LinearLayout) findViewById(R.id.account_main_layout);
        accounts_main_layout.setLayoutAnimation(controller);
    	// Security Password. Have to be called at the end to check if password needed  
    	db.open();
    	// The database is opened just around this call because the password check reads from it,
    	// and it is closed again right after.
    	Common.AskForPassword("security_form_checkbox_mainsettings", db, this, this);
    	db.close();
    }
    private void SetAccountsList() {
    	// A fresh list is built on every call, so all "chcd" flags start false after a reload or
    	// delete.
    	ACCOUNTS_LIST_DATA = new ArrayList<HashMap<String, Object>>();
    	Cursor cr = null;
    	try{
    		db.open();

        	TextView accounts_view_top_info = (TextView) findViewById(R.id.account_view_top_info);
        	// Runs inside the try because the logged-in user name is read while the database is
        	// open.
        	accounts_view_top_info.setText(getString(R.string.accounts_view_top_text)+" - "+Common.GetLoggedInUserName(db));
        	
        	String QRY = "Select id, aname, description, starting_balance, current_balance From accounts ";
        	// Only accounts of the user stored under SELECTED_USER are loaded, with "1" used when
        	// that registry entry is absent; rows come sorted by name.
        	QRY=QRY+"Where user_id="+Common.GetRegistry("SELECTED_USER", "1", db)+" ";
        	QRY=QRY+"Order By aname ";
        	cr = db.getQuery(QRY);
    		HashMap<String, Object> hm;
    		// On an empty result moveToFirst leaves the cursor after the last row, so the loop
    		// never runs and the list shows empty.
    		cr.moveToFirst();
    		while (!cr.isClosed() && !cr.isAfterLast()){
    			hm=new HashMap<String, Object>();
    			hm.put("id", cr.getInt(0));
    			hm.put("aname", cr.getString(1));
    			hm.put("description", cr.getString(2));
    			hm.put("starting_balance", cr.getDouble(3));
    			// The shown total is starting plus current balance, for example 100.0 + 25.5 =
    			// 125.5.
    			double TotalBalance = cr.getDouble(3)+cr.getDouble(4);
    			hm.put("total_balance", TotalBalance);
    			// The #VALUE# placeholder in each label string is replaced by the amount formatted
    			// as currency.
    			hm.put("display_starting_balance", getString(R.string.accounts_view_alert_limit_text_display).replace("#VALUE#", Common.DisplayCurrency(cr.getDouble(3), db)));
    			hm.put("display_total_balance", getString(R.string.accounts_view_alert_total_text_display).replace("#VALUE#", Common.DisplayCurrency(TotalBalance, db)));
    			hm.put("chcd", false);

    			ACCOUNTS_LIST_DATA.add(hm);
    			cr.moveToNext();
    		}
    		cr.close();
        	db.close();
    	}catch(Exception e){
			// If a row fails partway, the rows already added are kept and the adapter below is
			// still built from them.
			Log.e("ListAccounts-SetAccountsList", e.getMessage());
			if (cr != null) cr.close();
			try{ db.close();}catch (Exception e1) {}
		}
        // Each key in the first array binds to the view id at the same index in the second, so the
        // two arrays must stay the same length and order.
        ACCOUNTS_LIST_ADAPTER = new SimpleAdapter(this, ACCOUNTS_LIST_DATA, R.layout.accounts_list_grid_item,
        	new String[] { "chcd", "aname", "description", "display_starting_balance", "display_total_balance" },
        	new int[] { R.id.accounts_list_check_box, R.id.accounts_list_name_text, R.id.accounts_list_description_text, R.id.accounts_list_starting_balance, R.id.accounts_list_total_balance }
        );
        AccountsListView.setAdapter(ACCOUNTS_LIST_ADAPTER);
        AccountsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
	private void DeleteItems() {
		String mTitle = getString(R.string.question_title);
		String mDoYouDelete = getString(R.string.message_do_you_delete);
		String mButtonNo = getString(R.string.button_no);
		String mButtonYes = getString(R.string.button_yes);
		
		new AlertDialog.Builder(this)
			.setTitle(mTitle)
			.setMessage(mDoYouDelete)
			.setNegativeButton(mButtonNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				// Nothing to do
			}
		})
		.setPositiveButton(mButtonYes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton){
				boolean isForeign = false;
				db.open();
				try {
					// Each checked row is deleted only when CheckAccountsForeign returns true;
					// otherwise the account stays and a single warning is shown after the loop.
					for (int I=0; I< ACCOUNTS_LIST_DATA.size();I++){
						if((Boolean)ACCOUNTS_LIST_DATA.get(I).get("chcd")==true ){
							if(Common.CheckAccountsForeign((ACCOUNTS_LIST_DATA.get(I).get("id")).toString(), db)==true){
								db.ExecSQL("Delete From accounts Where id="+(ACCOUNTS_LIST_DATA.get(I).get("id")).toString());
							}else{
								isForeign = true;
							}
						}
					}
					if(isForeign){
						Common.CriticalWarnMessage(getString(R.string.message_foreign), MainContext);
					}
					
				}catch(Exception e){
				}
				// The connection is closed before the reload because SetAccountsList opens and
				// closes it on its own; the reload also clears all checks.
				db.close();
				SetAccountsList();
			}
		}).show();
	}
}
