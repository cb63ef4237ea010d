/*
 * Shows the users table as a checkable list, opens the user form for a new or existing user, and
 * deletes checked users after the user confirms. SetUsersList rebuilds USERS_LIST_DATA from a
 * joined query and binds a fresh adapter. Each row map holds the raw column values that are passed
 * to the form, the display strings and a "chcd" flag that taps toggle. Tapping a row flips "chcd",
 * and DeleteItems reads those flags. onActivityResult reloads the list only when the form returns
 * RESULT_OK. The database is opened and closed around each use rather than held open.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListUsers extends Activity {

	/**
	 * Created once in InitApplication. Every method opens it before a query and closes it
	 * afterwards, so no caller may assume it is already open.
	 */
	public DBAdapter db;
	/**
	 * One map per user row, in the same order as the list positions. SetUsersList replaces the
	 * whole list, so click and delete handlers always index the rows currently shown.
	 */
	private ArrayList<HashMap<String,Object>> USERS_LIST_DATA;
	// List Items start
	private SimpleAdapter USERS_LIST_ADAPTER;
	private ListView usersListView;
	// List Items end
	private Button usersViewBackButton;
	private Button users_view_new_button;
	private Button users_view_button_delete;
	/**
	 * Reused for both new and edit launches. Extras put for an edit stay on this same intent when
	 * it is later sent with NEWOREDIT set to NEW.
	 */
	private Intent FormUserIntent;
	/**
	 * Kept so the dialog listener in DeleteItems can hand the activity to the warning message.
	 */
	private Context MainContext;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_list_edit);
        InitApplication();
    }
	
	@Override
	protected void onStart() { super.onStart(); }
	@Override
	protected void onResume() { super.onResume(); }
	@Override
	protected void onPause() { super.onPause(); }
	@Override
	protected void onStop() { super.onStop(); }
	@Override
	protected void onDestroy() { super.onDestroy(); }
	/**
	 * Request 50 is the edit form and 60 the new form. Reloading only on RESULT_OK means a
	 * cancelled form leaves the list and its check marks as they were, because SetUsersList resets
	 * every "chcd" to false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if ( requestCode == 50 ){
			 if ( resultCode == RESULT_OK ){
				 SetUsersList();
			 }
		 }
		 if ( requestCode == 60 ){
			 if ( resultCode == RESULT_OK ){
				 SetUsersList();
			 }
		 }		 
		 if ( requestCode == 3000){
				if ( resultCode != RESULT_OK ){
					finish();
				}
			}		 
	}
	
	/**
	 * Builds the screen once from onCreate. SetUsersList must run after usersListView is found,
	 * because it sets that view's adapter.
	 */
	private void InitApplication(){
		FormUserIntent = new Intent(this, FormUser.class);
		MainContext = this;
		db = new DBAdapter(this);
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation( this , R.anim.list_layout_controller );
		usersListView = (ListView)findViewById(R.id.users_display_list_view);
		// A tap toggles the flag in the row map and mirrors it on the ListView. DeleteItems uses
		// only the map flag.
		usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id){		
		      // SetUsersList puts false under "chcd" for every row, so this unboxing cast always
		      // finds a Boolean.
		      boolean ch = (Boolean) USERS_LIST_DATA.get(position).get("chcd");
		      USERS_LIST_DATA.get(position).put("chcd", !ch);
		      usersListView.setItemChecked(position, !ch);
		    }
		});
		
		// Returning true consumes the long press, so the tap listener above does not also toggle
		// the check mark.
		usersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				FormUserIntent.putExtra("NEWOREDIT", "EDIT");
				// These casts must match the types stored in SetUsersList: Integer for ids,
				// String for text, Long for the limit.
				FormUserIntent.putExtra("UserIDForEdit", (Integer) USERS_LIST_DATA.get(pos).get("id") );
				FormUserIntent.putExtra("currency_id", (Integer) USERS_LIST_DATA.get(pos).get("currency_id") );
				FormUserIntent.putExtra("uname", (String) USERS_LIST_DATA.get(pos).get("uname"));
				FormUserIntent.putExtra("description", (String) USERS_LIST_DATA.get(pos).get("description"));
				FormUserIntent.putExtra("monthly_limit_alert", (Long) USERS_LIST_DATA.get(pos).get("monthly_limit_alert"));
				// Request code 50 is the one onActivityResult treats as an edit.
				startActivityForResult(FormUserIntent, 50);
			    return true;
			}
		});		
		SetUsersList();
        TextView users_view_top_info =  (TextView)findViewById(R.id.users_view_top_info);
        users_view_top_info.setText(getString(R.string.users_view_top_text));
		usersViewBackButton = (Button)findViewById(R.id.users_view_back_button);
		usersViewBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){	
				finish();
			}
		});
		users_view_new_button = (Button)findViewById(R.id.users_view_button_new);
		users_view_new_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){	
				FormUserIntent.putExtra("NEWOREDIT", "NEW");
				startActivityForResult(FormUserIntent, 60);				
			}
		});
		users_view_button_delete = (Button)findViewById(R.id.users_view_button_delete);
		users_view_button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){	
				DeleteItems();
			}
		});		
	    usersListView.setLayoutAnimation( controller );
        LinearLayout users_main_layout =  (LinearLayout)findViewById(R.id.users_main_layout);
        users_main_layout.setLayoutAnimation( controller );
		// The password prompt gets an open database and it is closed straight after.
		db.open();
		Common.AskForPassword("security_form_checkbox_mainsettings", db, this, this);
		db.close();
	}
	
    /**
     * The left join keeps users whose currency_id has no currency row. Those users still get a
     * list row, with a null currency symbol.
     */
    private void SetUsersList(){
    	HashMap<String,Object> hm;
    	USERS_LIST_DATA = new ArrayList<HashMap<String,Object>>();
    	Cursor cr = null;
    	String QRY = "";
		try {
			QRY = "Select us.id, us.currency_id, us.uname, us.description, us.monthly_limit_alert, cr.symbol currency " + 
			      "From users us " +
			      "Left Join currency cr On cr.id=us.currency_id " + 
		    	  "Order By us.id ";
			db.open();
			cr = db.getQuery(QRY);
			cr.moveToFirst();
			// Stops at the end of the rows, and also stops if the cursor has been closed.
			while (cr.isClosed() == false && cr.isAfterLast() == false){
				hm = new HashMap<String,Object>();
				hm.put("id", cr.getInt(0));
				hm.put("currency_id", cr.getInt(1));
				hm.put("uname", cr.getString(2));
				hm.put("description", cr.getString(3));
				hm.put("monthly_limit_alert", cr.getLong(4));
				hm.put("currency", cr.getString(5));
				// Combines the label text with Common.MakeNumber applied to the same limit read as
				// a number.
				hm.put("display_monthly_limit_alert", getString(R.string.users_view_alert_limit_text_display) + " " + Common.MakeNumber(cr.getLong(4)));	
				// Every reload starts with all rows unchecked.
				hm.put("chcd", false);
				USERS_LIST_DATA.add(hm);
				cr.moveToNext();
			}
			cr.close();
			db.close();
		} catch (Exception e){
			Log.e("ListUsers-SetUsersList", e.getMessage());
			if (cr != null) cr.close();
			try { db.close(); } catch (Exception e2){} 
		}
 		// The keys and view ids pair up by position. The Boolean "chcd" value goes to the checkbox
 		// view, and the texts go to the four text views.
 		USERS_LIST_ADAPTER = new SimpleAdapter(this, USERS_LIST_DATA, R.layout.users_list_grid_item, 
 				new String[] { "chcd", "uname", "description", "currency", "display_monthly_limit_alert"}, 
				new int[] { R.id.user_list_check_box, R.id.user_list_name_text, R.id.user_list_description_text, R.id.user_list_currency, R.id.user_list_alert_limit } );       
        usersListView.setAdapter(USERS_LIST_ADAPTER);
        // Deleting relies on the "chcd" flags in the data, not on which position the ListView
        // reports as checked.
        usersListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }   
    
    /**
     * Asks for confirmation first, and "No" changes nothing. On "Yes", each checked user is
     * deleted only when Common.CheckUsersForeign returns true for its id. Otherwise the user is
     * kept and flagged.
     */
    private void DeleteItems(){
	    	String mTitle = getString(R.string.question_title);
			String mDoYouDelete = getString(R.string.message_do_you_delete);
			String mButtonNo = getString(R.string.button_no);
			String mButtonYes = getString(R.string.button_yes);
			new AlertDialog.Builder(this)
			.setTitle(mTitle)
			.setMessage(mDoYouDelete)
			
			.setNegativeButton(mButtonNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// do nothing
				}
			})
		
			.setPositiveButton(mButtonYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int I = 0;
					boolean isForeign = false;
					db.open();
					try {
						for (I = 0; I < USERS_LIST_DATA.size(); I++){
							// Every row carries a Boolean "chcd", so this cast holds for every
							// row.
							if ((Boolean) USERS_LIST_DATA.get(I).get("chcd") == true){
								if (Common.CheckUsersForeign(USERS_LIST_DATA.get(I).get("id").toString(), db) == true){
									db.ExecSQL("Delete From users Where id=" + USERS_LIST_DATA.get(I).get("id").toString());
								} else {
								    isForeign =  true;	
								}
							}
						}
						// One warning is shown no matter how many checked users were kept.
						if ( isForeign == true ){
							Common.CriticalWarnMessage(getString(R.string.message_foreign), MainContext);
						}	
					} catch (Exception e){
					}
					// Closes and reloads even after an exception, so the list shows what was
					// actually deleted and all checks are cleared.
					db.close();
					SetUsersList();
				}
			}).show();  	
    }		
}
