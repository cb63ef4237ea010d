/*
 * Collects one money transaction through an Android form and writes it to the local database,
 * either as a new record or as an edit of the record named by the TRANSACTIONID extra, with the
 * FORMSTYLE extra choosing the mode. InitApplication opens the database, fills the account,
 * category and type spinners from it, and in edit modes prefills the form from the stored row,
 * keeping its old amount, accounts and direction. The save and set buttons call SaveForm. SaveForm
 * validates the inputs and then, inside one database transaction, stores the record and, for
 * normal records, books or rebooks the amounts against the accounts. The caller gets RESULT_OK
 * only after a successful save, and RESULT_CANCELED from the cancel button.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class NewTransaction extends Activity {

	// SETUP VARIABLES
	public Context MainContext;
	public Intent intent;
	/**
	 * Opened in InitApplication and closed in onDestroy; every query and write in this class goes
	 * through it, so it must stay open for the activity's whole life.
	 */
	public DBAdapter db;
	
	// MAIN VARIABLES
	private String FormStyle;
	/**
	 * Overwritten from the TRANSACTIONID extra in InitApplication, so it can be null in insert
	 * modes; only the edit paths read it.
	 */
	private String TransactionID = "0";
		
	// DATA MENUS		
	private ArrayList<ArrayList> FROM_ACCOUNT_LIST_DATA;
	/**
	 * Element 0 of each list holds row ids as strings in spinner order, so spinner position n maps
	 * to id get(0).get(n), and indexOf maps a stored id back to a position.
	 */
	private ArrayList<ArrayList> TO_ACCOUNT_LIST_DATA;
	private ArrayList<ArrayList> CATEGORY_LIST_DATA;
	private ArrayList<ArrayList> TRANSACTION_TYPE_LIST_DATA;
			
	// CHECKERS 	
	private boolean FORM_IS_OPENED = false;
	
	// VALUES FOR UPDATE TRANSACTION
	private double OldAmount = 0;
	/**
	 * Set from the stored row in SetFormForEdit and passed with the new values to BookingModify
	 * when an edited normal record is saved; they stay 0 in insert modes.
	 */
	private int OldFromAccountID = 0;
	private int OldToAccountID = 0;
	private int OldDirection = 0;
	
	// UPCOMING TRANSACTION CHANGES
	private boolean UpcomingActivation = false; 
	
	// Date Picker
	private Date TransactionDate;

	// ADMOB AD
	private AdView adview;
    	
	// UI COMPONENTS
	private Button newtrans_form_cancel_button;
	private Button newtrans_form_save_button;
	private Button newtrans_form_set_button;
	private Spinner newtrans_form_direction_edit;
	private EditText newtrans_form_amount_edit;
	private Spinner newtrans_form_spinner_from_account;
	private LinearLayout newtrans_form_layout_to_account;
	private Spinner newtrans_form_spinner_to_account;
	private Spinner newtrans_form_spinner_category;
	private Spinner newtrans_form_spinner_transaction_type;
	private EditText newtrans_form_text_description;
	private Spinner newtrans_form_spinner_type;
	private LinearLayout newtrans_form_layout_occurrence;
	private EditText newtrans_form_text_every;
	private Spinner newtrans_form_spinner_every_days;
	private Button newtrans_form_button_transaction_date;
	private TextView newtrans_form_label_trans_date;

	// NATIVE CALLING ACTIVITY RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
		// Only request code 3000 is acted on: any result other than RESULT_OK closes this form,
		// while other codes fall through with no effect.
		if (requestCode == 3000) {
			if (resultCode != RESULT_OK) finish();
		}
    }

	// //////////////////////////
	// MAIN APPLICATION CALLBACKS
	// //////////////////////////

	// MAIN ON CREATE METHOD
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MAIN VIEW LAYOUT
		setContentView(R.layout.new_transaction);
		// All view lookups, data loading and listener wiring happen after setContentView, because
		// findViewById needs the inflated layout.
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The database opened in InitApplication is closed here, after the superclass teardown.
		super.onDestroy();
		
		// Database Close
		db.close();
	}
	
	// ////////////////////////////////////////////////
	// APLICATION AUXILLARY METHODS AND OTHER FUNCTIONS
	// ////////////////////////////////////////////////	

	
	// INIT APPLICATION
	private void InitApplication() {
		
		// INIT
		intent = getIntent();
		MainContext = this;
		FormStyle = intent.getStringExtra("FORMSTYLE");
		TransactionID = intent.getStringExtra("TRANSACTIONID");
		// A missing FORMSTYLE falls back to INSERTFROMMAIN, so a plain launch opens an empty
		// insert form; this value decides both the prefill in SetFormForEdit and the
		// insert-or-update branch in SaveForm.
		if (FormStyle == null) FormStyle = "INSERTFROMMAIN";
		
		// DATABASE INITIALIZE
		db = new DBAdapter(this);
		db.open();
		
		// GET ANIMATION XML
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);		
		
		// SET ML TEXTS
		TextView newtrans_amount_caption = (TextView) findViewById(R.id.newtrans_amount_caption);
		// The caption text carries a #CURSYMBOL# placeholder, which is swapped for the current
		// user's currency read from the database.
		newtrans_amount_caption.setText(getString(R.string.newtrans_form_text_amount).replace("#CURSYMBOL#", Common.GetUserCurrency(db)));
		
		// CANCEL EVENT
		newtrans_form_cancel_button = (Button) findViewById(R.id.newtrans_form_cancel_button);
		newtrans_form_cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The caller receives RESULT_CANCELED with the launching intent, and nothing has
				// been written.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				return;
			}
		});
		
		// SAVE EVENT
		newtrans_form_save_button = (Button) findViewById(R.id.newtrans_form_save_button);
		newtrans_form_save_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In the demo build the monthly transaction count is checked before any save; at
				// or above the limit, TrialAlert opens registration and the form stays open.
				if (Common.ISDEMO && Common.CountTransactionsPerMonth(db) >= Common.MAX_TRANSACTIONS_PER_MONTH_IN_DEMO) {
					TrialAlert();
				} else {				
					// The activity finishes only when SaveForm returns true; on a validation or
					// database failure SaveForm has already shown a warning, and the user can
					// correct the form.
					if (SaveForm()) {
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				
			}
		});
		
		// SET UPCOMING EVENT
		newtrans_form_set_button = (Button) findViewById(R.id.newtrans_form_set_button);
		newtrans_form_set_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Common.ISDEMO && Common.CountTransactionsPerMonth(db) >= Common.MAX_TRANSACTIONS_PER_MONTH_IN_DEMO) {
					TrialAlert();
				} else {				
					// Flag read by SaveForm: when an upcoming record is being edited, it turns the
					// saved record into a normal one dated today and is passed on to
					// BookingModify.
					UpcomingActivation = true;
					if (SaveForm()) {
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		
		
		// DIRECTION FOR TRANSFER
		newtrans_form_direction_edit = (Spinner) findViewById(R.id.newtrans_form_direction_edit);
		newtrans_form_direction_edit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Changing the direction can show or hide the target account row, so visibility is
				// recomputed.
				SetFormVisibility();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// AMOUNT EDIT TEXT
		newtrans_form_amount_edit = (EditText) findViewById(R.id.newtrans_form_amount_edit);
		
		// FROM ACCOUNT ID SPINNER LIST
		newtrans_form_spinner_from_account = (Spinner) findViewById(R.id.newtrans_form_spinner_from_account);
		// Accounts are limited to the user stored under SELECTED_USER in the registry, with "1"
		// when none is stored; the to-account spinner below is filled by the same query.
		FROM_ACCOUNT_LIST_DATA = Common.GetSpinnerData("accounts", "aname", "aname", "user_id=" + Common.GetRegistry("SELECTED_USER", "1", db), db, newtrans_form_spinner_from_account, this);
		
		// TO ACCOUNT ID
		newtrans_form_layout_to_account = (LinearLayout) findViewById(R.id.newtrans_form_layout_to_account);
		newtrans_form_spinner_to_account = (Spinner) findViewById(R.id.newtrans_form_spinner_to_account);
		TO_ACCOUNT_LIST_DATA = Common.GetSpinnerData("accounts", "aname", "aname", "user_id=" + Common.GetRegistry("SELECTED_USER", "1", db), db, newtrans_form_spinner_to_account, this);
		// CATEGORY LIST
		newtrans_form_spinner_category = (Spinner) findViewById(R.id.newtrans_form_spinner_category);
		// The 1=1 filter selects every category, with no per-user restriction.
		CATEGORY_LIST_DATA = Common.GetSpinnerData("categories", "cname", "cname", "1=1", db, newtrans_form_spinner_category, this);
		// ON CATEGORY SELECTED LISTENER
		newtrans_form_spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the chosen category position, used to suggest a matching transaction
				// type.
				SelectDefaultTransactionType(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// TRANSACTION TYPE LIST
		newtrans_form_spinner_transaction_type = (Spinner) findViewById(R.id.newtrans_form_spinner_transaction_type);
		TRANSACTION_TYPE_LIST_DATA = Common.GetSpinnerData("transaction_type", "ttname", "id", "1=1", db, newtrans_form_spinner_transaction_type, this);
		// DESCRIPTION EDIT TEXT
		newtrans_form_text_description = (EditText) findViewById(R.id.newtrans_form_text_description);
		
		// TYPE LIST
		newtrans_form_spinner_type = (Spinner) findViewById(R.id.newtrans_form_spinner_type);
		newtrans_form_spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Changing the type can show or hide the occurrence fields.
				SetFormVisibility();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// EVERY
		newtrans_form_layout_occurrence = (LinearLayout) findViewById(R.id.newtrans_form_layout_occurrence);
		newtrans_form_text_every = (EditText) findViewById(R.id.newtrans_form_text_every);
		// EVERY DAYS SPINNER LIST
		newtrans_form_spinner_every_days = (Spinner) findViewById(R.id.newtrans_form_spinner_every_days);

		// SAVE BUTTON
		newtrans_form_save_button = (Button) findViewById(R.id.newtrans_form_save_button);
		
		// TRANSACTION DATE
		newtrans_form_button_transaction_date = (Button) findViewById(R.id.newtrans_form_button_transaction_date);
		newtrans_form_button_transaction_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Dialog id 10 is built by onCreateDialog as a date picker for TransactionDate.
				showDialog(10);
			}
		});
		
		// Set Default Date 
		Calendar c = Calendar.getInstance();
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
		// this keeps today's calendar day without the time of day.
		TransactionDate = new Date(c.get(Calendar.YEAR)-1900,c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			
		// Default Occurrence Value 
		newtrans_form_text_every.setText("1");
		
		// AD for DEMO VERSION 
		if (Common.ISDEMO && adview == null) {
			adview = Common.GetAdView(R.id.adlayout_newtransaction, this);
		}
		
		// Show Default Date 
		ShowTransactionDate();
		// SET DEFAULTS IF EDIT FORM
		SetFormForEdit();
		// SET FORM VISIBILITY
		SetFormVisibility();		
		// Layout Ref
		LinearLayout newtrans_form_main_layout = (LinearLayout) findViewById(R.id.newtrans_form_main_layout);
		// Animation Set
		newtrans_form_main_layout.setLayoutAnimation(controller);
		// Layout Ref
		LinearLayout newtrans_form_body_layout = (LinearLayout) findViewById(R.id.newtrans_form_body_layout);
		// Animation Set
		newtrans_form_body_layout.setLayoutAnimation(controller);
		// Init OK
		FORM_IS_OPENED = true;
		
		Common.AskForPassword("security_form_checkbox_addmodtrans", db, this, this);
	}

	// SET DEFAULT FOR EDIT MODE
	private void SetFormForEdit() {
		// The prefill runs only for the three EDIT styles; stored ids are turned back into spinner
		// positions through each list's element 0.
		if (FormStyle.equals("EDITFROMTRANSACTIONLISTNORMAL") || FormStyle.equals("EDITFROMTRANSACTIONLISTPERIODIC") || FormStyle.equals("EDITFROMTRANSACTIONLISTUPCOMING")) {
			Cursor cr = Common.GetTransactionByID(TransactionID, db);
			// isFirst is true only when the cursor from GetTransactionByID sits on a row;
			// otherwise the form closes, and the cursor is closed in both cases.
			if (cr.isFirst()) {
				newtrans_form_direction_edit.setSelection(cr.getInt(cr.getColumnIndex("direction")));
				// The Old values record what was stored before the user changes anything, so the
				// later save can hand both the before and after values to BookingModify.
				OldDirection = cr.getInt(cr.getColumnIndex("direction"));
				newtrans_form_amount_edit.setText(Common.DisplayCurrencyForEditBox(cr.getDouble(cr.getColumnIndex("amount")), db));
				OldAmount = cr.getDouble(cr.getColumnIndex("amount"));
				// FROM ACCOUNT
				int i = FROM_ACCOUNT_LIST_DATA.get(0).indexOf(cr.getString(cr.getColumnIndex("account_id_1")));
				newtrans_form_spinner_from_account.setSelection(i);
				OldFromAccountID = cr.getInt(cr.getColumnIndex("account_id_1"));
				// TO ACCOUNT
				i = TO_ACCOUNT_LIST_DATA.get(0).indexOf(cr.getString(cr.getColumnIndex("account_id_2")));
				newtrans_form_spinner_to_account.setSelection(i);
				OldToAccountID = cr.getInt(cr.getColumnIndex("account_id_2"));
				// TRANSACTION TYPE
				i = TRANSACTION_TYPE_LIST_DATA.get(0).indexOf(cr.getString(cr.getColumnIndex("transaction_type_id")));
				newtrans_form_spinner_transaction_type.setSelection(i);
				// CATEGORY
				i = CATEGORY_LIST_DATA.get(0).indexOf(cr.getString(cr.getColumnIndex("category_id")));
				newtrans_form_spinner_category.setSelection(i);
				// DESCRIPTION
				newtrans_form_text_description.setText(cr.getString(cr.getColumnIndex("description")));
				// NEW Transaction Date
				TransactionDate = new Date(cr.getLong(cr.getColumnIndex("c_date")));
				// c_date is read as milliseconds and then shown on the date button.
				ShowTransactionDate();
				// NUM OF OCC
				newtrans_form_text_every.setText(cr.getString(cr.getColumnIndex("occurence_num")));
				// TYPE OF OCC
				newtrans_form_spinner_every_days.setSelection(cr.getInt(cr.getColumnIndex("occurence_type")));
				// Disable Set Upcoming
				UpcomingActivation = false;
			} else {
				Log.e("NewTransaction-SetFormForEdit", "Cannot select record");
				finish();
			}
			cr.close();
		}
	}	

	// SET FORM VISIBILITY
	private void SetFormVisibility() {
		// Direction position 2 is the only one for which SaveForm requires a to-account, so only
		// then is that row shown.
		if (newtrans_form_direction_edit.getSelectedItemPosition() == 2) {
			newtrans_form_layout_to_account.setVisibility(LinearLayout.VISIBLE);
		} else {
			newtrans_form_layout_to_account.setVisibility(LinearLayout.GONE);
		}
		// Type position 1 is the only one for which SaveForm checks the repeat count, so only then
		// are the occurrence fields shown.
		if (newtrans_form_spinner_type.getSelectedItemPosition() == 1) {
			newtrans_form_layout_occurrence.setVisibility(LinearLayout.VISIBLE);
		} else {
			newtrans_form_layout_occurrence.setVisibility(LinearLayout.GONE);
		}
		// Forms opened from a transaction list lock the type spinner to that list's kind: NORMAL
		// to position 0, PERIODIC to 1 and UPCOMING to 2; INSERTFROMMAIN leaves it free.
		if (FormStyle.equals("NEWFROMTRANSACTIONLISTNORMAL")) {
			newtrans_form_spinner_type.setSelection(0);
			newtrans_form_spinner_type.setEnabled(false);
		}
		if (FormStyle.equals("EDITFROMTRANSACTIONLISTNORMAL")) {
			newtrans_form_spinner_type.setSelection(0);
			newtrans_form_spinner_type.setEnabled(false);
		}
		if (FormStyle.equals("NEWFROMTRANSACTIONLISTPERIODIC")) {
			newtrans_form_spinner_type.setSelection(1);
			newtrans_form_spinner_type.setEnabled(false);
		}
		if (FormStyle.equals("EDITFROMTRANSACTIONLISTPERIODIC")) {
			newtrans_form_spinner_type.setSelection(1);
			newtrans_form_spinner_type.setEnabled(false);
		}
		if (FormStyle.equals("NEWFROMTRANSACTIONLISTUPCOMING")) {
			newtrans_form_spinner_type.setSelection(2);
			newtrans_form_spinner_type.setEnabled(false);
		}
		if (FormStyle.equals("EDITFROMTRANSACTIONLISTUPCOMING")) {
			newtrans_form_spinner_type.setSelection(2);
			newtrans_form_spinner_type.setEnabled(false);
		}		
		// The set button appears only when editing an upcoming record.
		if (FormStyle.equals("EDITFROMTRANSACTIONLISTUPCOMING")) {
			newtrans_form_set_button.setVisibility(LinearLayout.VISIBLE);
		} else {
			newtrans_form_set_button.setVisibility(LinearLayout.GONE);
		}
	}
	
	// SAVE FORM
	private boolean SaveForm() {
		// SELECT EMPTY VALUES AS DEFAULT
		int Direction = newtrans_form_direction_edit.getSelectedItemPosition();
		
		// Each input is read with a fallback: a missing or unparsable id becomes 0, which the
		// checks below treat as nothing chosen.
		double Amount = 0;
		try {
			Amount = Common.TryToMakeDoubleFromString(newtrans_form_amount_edit.getText().toString());
		} catch (Exception e) {
			Amount = 0;
		}
		
		int FromAccountID = 0;
		try {
			// The spinner position indexes the id list; an out-of-range position or a non-numeric
			// entry is caught and leaves 0.
			FromAccountID = Integer.parseInt(FROM_ACCOUNT_LIST_DATA.get(0).get(newtrans_form_spinner_from_account.getSelectedItemPosition()).toString());
		} catch (Exception e) {
			FromAccountID = 0;
		}
		
		int ToAccountID = 0;
		try {
			ToAccountID = Integer.parseInt(TO_ACCOUNT_LIST_DATA.get(0).get(newtrans_form_spinner_to_account.getSelectedItemPosition()).toString());
		} catch (Exception e) {
			ToAccountID = 0;
		}
		
		int CategoryID = 0;
		try {
			CategoryID = Integer.parseInt(CATEGORY_LIST_DATA.get(0).get(newtrans_form_spinner_category.getSelectedItemPosition()).toString());
		} catch (Exception e) {
			CategoryID = 0;
		}

		int TransactionTypeID = 0;
		try {
			TransactionTypeID = Integer.parseInt(TRANSACTION_TYPE_LIST_DATA.get(0).get(newtrans_form_spinner_transaction_type.getSelectedItemPosition()).toString());
		} catch (Exception e) {
			TransactionTypeID = 0;
		}
		
		String Description = newtrans_form_text_description.getText().toString();
		
		int Type = newtrans_form_spinner_type.getSelectedItemPosition();
		
		// An unparsable repeat count becomes 1, so only a number below 1 can fail the occurrence
		// check.
		int OccurrenceEvery = 1; 
		try {
			OccurrenceEvery = Integer.parseInt(newtrans_form_text_every.getText().toString());
		} catch (Exception e) {
			OccurrenceEvery = 1; // Default
		}
		
		int OccurrenceWhat = newtrans_form_spinner_every_days.getSelectedItemPosition();
		
		// Checks run in order and each needs ret still true, so only the first failing rule shows
		// its warning; for example, an empty amount together with no category reports only the
		// amount.
		boolean ret = true; // Becomes false when saving is cancelled
		// An amount of zero or less is rejected.
		if (ret && Amount <= 0) {
			ret = false;
			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_amount), this);
		} else if (Amount <= 0 && TransactionTypeID != 0) Amount = 0;
		
		if (UpcomingActivation) {
			if (ret && Amount <= 0) {
				ret = false;
				Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_amount), this);
			} else if (Amount <= 0 && TransactionTypeID != 0) Amount = 0;
		}
		
		// The from-account is required in every direction.
		if (ret && FromAccountID == 0) {
			ret = false;
			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_from_account), this);
		}

		// A to-account is required only for direction 2.
		if (ret && Direction == 2 && ToAccountID == 0) {
			ret = false;
			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_to_account), this);
		}
		
		if (ret && CategoryID == 0) {
			ret = false;
			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_category), this);
		}

		if (ret && TransactionTypeID == 0) {
			ret = false;
			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_transtype), this);
		}

		// The repeat count is checked only for type 1; for example, "0" parses and fails here,
		// while "abc" became 1 and passes.
		if (ret && Type == 1 && OccurrenceEvery < 1) {
			ret = false;
			Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_no_occurrence_every), this);
		}	

		// TRANSACTION IS OK TO SAVE !
		if (ret) {
			
			// INSERT
			if (FormStyle.equals("INSERTFROMMAIN") || FormStyle.equals("NEWFROMTRANSACTIONLISTNORMAL") || FormStyle.equals("NEWFROMTRANSACTIONLISTPERIODIC") || FormStyle.equals("NEWFROMTRANSACTIONLISTUPCOMING") ) {
				
				// Begin transaction
				db.TransactionBegin();
				
				// The record and its booking share one database transaction: the record is written
				// first, only a Type 0 record is then booked against the accounts, and a failure
				// at either step rolls back.
				if (Common.SaveTransaction(Common.GetRegistry("SELECTED_USER", "1", db), Direction, Amount, FromAccountID, ToAccountID, CategoryID, TransactionTypeID, Description, Type, TransactionDate, OccurrenceEvery, OccurrenceWhat, db)) {			
					// OK Transaction Saved, now Booking !
					if (Type == 0) {
						// Booking if Type is Normal
						if (Common.Booking(Amount, FromAccountID, ToAccountID, Direction, db)) {
							// COMMITING
							db.TransactionCommit();
						} else {
							ret = false;
							// BOOKING ERROR ROLLBACK
							db.TransactionRollback();
							Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_error_save_transaction), this);
						}
					} else {
						// COMMITING NON-NORMAL TRANSACTION
						db.TransactionCommit();
					}

				} else {
					ret = false;
					// ROLLBACK
					db.TransactionRollback();
					Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_error_save_transaction), this);
				}
			}
			
			// UPDATE
			if (FormStyle.equals("EDITFROMTRANSACTIONLISTNORMAL") || FormStyle.equals("EDITFROMTRANSACTIONLISTPERIODIC") || FormStyle.equals("EDITFROMTRANSACTIONLISTUPCOMING")) {
				
				// Activating an upcoming record makes it a normal record dated today, so the Type
				// 0 branch below books it through BookingModify.
				if (UpcomingActivation) {
					// Change Type to Normal
					Type = 0;
					Calendar upc_c = Calendar.getInstance();
					TransactionDate = new Date(upc_c.get(Calendar.YEAR)-1900,upc_c.get(Calendar.MONTH),upc_c.get(Calendar.DAY_OF_MONTH));
					// Set Current Date for Activation
					
				}
				
				// Begin transaction
				db.TransactionBegin();
				
				// UPDATE TRANSACTION
				if (Common.SaveTransactionFromUpdate(TransactionID, Direction, Amount, FromAccountID, ToAccountID, CategoryID, TransactionTypeID, Description, Type, TransactionDate, OccurrenceEvery, OccurrenceWhat, db)) {			
					// OK Transaction Saved, now Booking !
					if (Type == 0) {
						
						// BookingModify receives the new values, the Old values captured in
						// SetFormForEdit and the activation flag.
						if (Common.BookingModify(Amount, FromAccountID, ToAccountID, Direction, OldAmount, OldFromAccountID, OldToAccountID, OldDirection, UpcomingActivation, db)) {
							
							// COMMITING
							db.TransactionCommit();
							
						} else {
							ret = false;
							// BOOKING ERROR ROLLBACK
							db.TransactionRollback();
							Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_error_save_transaction), this);
						}
					} else {
						// COMMITING NON-NORMAL TRANSACTION
						db.TransactionCommit();
					}
				} else {
					ret = false;
					// ROLLBACK
					db.TransactionRollback();
					Common.CriticalWarnMessage(getString(R.string.newtrans_form_message_error_save_transaction), this);
				}
			}		
		}	
		
		// A FormStyle that matches neither the insert list nor the edit list writes nothing and
		// still returns true.
		return ret;
	}

	// Select Default Transaction Type By Category
	private void SelectDefaultTransactionType(int position) {
		// Ignored for position 0 and until InitApplication has finished, and it only fills in a
		// type while the type spinner is still at position 0.
		if (position > 0 && FORM_IS_OPENED) {			
			// Only when no transaction type has been chosen yet
			if (newtrans_form_spinner_transaction_type.getSelectedItemPosition() == 0) {
				// The category id from the list reads that category's default type id, which
				// indexOf then turns into a position in the type spinner.
				String selected_category_id = CATEGORY_LIST_DATA.get(0).get(position).toString();
				String Qry = "Select transaction_type From categories Where id="+selected_category_id;
				int newid = Common.GetIntQry(Qry, db);
				int newpos = TRANSACTION_TYPE_LIST_DATA.get(0).indexOf(String.valueOf(newid));
				newtrans_form_spinner_transaction_type.setSelection(newpos);
			}
		}		
	}

   // DIALOG CREATE DATE PICKER
   @Override
   protected Dialog onCreateDialog(int id) {
       Dialog dialog = null;     
       switch(id) {
           case 10:
        	   // Opens on the current TransactionDate, adding 1900 back to the year from the
        	   // deprecated getter; the month is zero-based for both APIs.
        	   dialog = new DatePickerDialog(this,mDateSetListener,TransactionDate.getYear()+1900,TransactionDate.getMonth(),TransactionDate.getDate());
           break;
       }
       // Any other id yields null.
       return dialog;
   }

   // MAIN LISTENER FOR DATE PICK
   private DatePickerDialog.OnDateSetListener mDateSetListener =
       new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        	// The picked day replaces TransactionDate using the same year minus 1900 and
		        	// zero-based month, and the button label is then refreshed.
		        	TransactionDate = new Date(year-1900,monthOfYear,dayOfMonth);
		            ShowTransactionDate();
		        }
       };
       
   // SHOW TRANSACTION DATE
   private void ShowTransactionDate() {
	   // The button text is the only display of the chosen date, so this must run after every
	   // change to TransactionDate.
	   newtrans_form_button_transaction_date.setText(Common.FormatStringDate(TransactionDate,this));
   }
   
// REGISTRATION NEEDED
   private void TrialAlert() {
   	String AlertStr = getString(R.string.REGISTRATION_MAX_ITEMS_PER_MONTH);
   	// The message template receives the monthly demo limit as its one argument.
   	AlertStr = String.format(AlertStr, String.valueOf(Common.MAX_TRANSACTIONS_PER_MONTH_IN_DEMO));
   	Toast toast = Toast.makeText(this, AlertStr, Toast.LENGTH_LONG);
    toast.show();
   	Intent RegisterIntent = new Intent(this, Registration.class);
   	// onActivityResult acts only on 3000, so returning from registration under 3241 leaves this
   	// form as it was.
   	startActivityForResult(RegisterIntent, 3241);
   }   
}
