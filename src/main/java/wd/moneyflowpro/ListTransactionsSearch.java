/*
 * Presents a filter form for the transaction list and hands the chosen filter back to the caller
 * in the same intent it was started with. The caller's VISIBLE_* extras decide which filter
 * sections show, and its SEARCH_TRANSACTION_NORMAL_* extras decide which values are preselected.
 * InitApplication fills the spinners from the database, then RestoreSnapshot applies the saved
 * values. Search writes the selections into the intent via SaveSnapshot and returns RESULT_OK,
 * Reset writes zeros and also returns RESULT_OK, and Cancel returns RESULT_CANCELED with the
 * extras as received. db stays open from InitApplication until onDestroy.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class ListTransactionsSearch extends Activity {
	/**
	 * Opened in InitApplication and kept open for the activity's whole life; onDestroy closes it.
	 */
	public DBAdapter db;
    /**
     * The starting intent, used both to read the preset filter and as the result that carries the
     * chosen filter back.
     */
    public Intent intent;

    /**
     * Filled by Common.GetSpinnerData. Element 0 is read as a list of numeric keys whose positions
     * match the spinner's entries, which turns a spinner position into a saved number and back.
     */
    private ArrayList<ArrayList> CATEGORY_LIST_DATA;
    private ArrayList<ArrayList> FORM_ACCOUNT_LIST_DATA;
    private ArrayList<ArrayList> TRANSACTION_TYPE_LIST_DATA;

	public Spinner transaction_list_tab_normal_search_month;
	public Spinner transaction_list_tab_normal_search_year;
	public Spinner transaction_list_tab_normal_search_direction;
	public Spinner transaction_list_tab_normal_search_category;
	public Spinner transaction_list_tab_normal_search_account;
	public Spinner transaction_list_tab_normal_search_transaction_type;
	public Button transaction_list_tab_normal_search_cancel_button;
	public Button transaction_list_tab_normal_search_search_button;
	public Button transaction_list_tab_normal_search_reset_button;

	// ----------------------------------------------------------------
	// LIFE CYCLE METHODS
	// ----------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.transaction_list_tab_normal_search);

        intent = getIntent();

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
		super.onDestroy();
		// Pairs with the db.open in InitApplication.
		db.close();
	}

	// ----------------------------------------------------------------------
	// M E T H O D S
	// ----------------------------------------------------------------------

	private void InitApplication() {
        db = new DBAdapter(this);
        db.open();

        LayoutAnimationController controller = AnimationUtils
				.loadLayoutAnimation(this, R.anim.list_layout_controller);

		transaction_list_tab_normal_search_search_button = (Button) findViewById(R.id.transaction_list_tab_normal_search_search_button);
		transaction_list_tab_normal_search_search_button
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
                        // The selections are written into intent before setResult, so the caller
                        // receives them with RESULT_OK.
                        SaveSnapshot();
                        setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});

		transaction_list_tab_normal_search_cancel_button = (Button) findViewById(R.id.transaction_list_tab_normal_search_cancel_button);
		transaction_list_tab_normal_search_cancel_button
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// The intent goes back as it arrived, still holding whatever filter values
						// the caller passed in.
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});

		transaction_list_tab_normal_search_reset_button = (Button) findViewById(R.id.transaction_list_tab_normal_search_reset_button);
		transaction_list_tab_normal_search_reset_button
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
                        // Zeros count as unset to RestoreSnapshot, so the next opening falls back
                        // to the current year and month and each other spinner's initial
                        // selection.
                        ClearSnapshot();
                        setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});

        transaction_list_tab_normal_search_year = (Spinner) findViewById(R.id.transaction_list_tab_normal_search_year);
        // Spinner position maps to year as position plus 2000, so position 0 is the year 2000.
        // SaveSnapshot and RestoreSnapshot use the same offset.
        transaction_list_tab_normal_search_year
				.setSelection(Common.GetCurrentYear() - 2000);
		transaction_list_tab_normal_search_month = (Spinner) findViewById(R.id.transaction_list_tab_normal_search_month);
		// The month number from Common.GetCurrentMonth is used directly as the position, matching
		// SaveSnapshot, which stores the position as the month.
		transaction_list_tab_normal_search_month
				.setSelection(Common.GetCurrentMonth());

		transaction_list_tab_normal_search_direction = (Spinner) findViewById(R.id.transaction_list_tab_normal_search_direction);
		transaction_list_tab_normal_search_category = (Spinner) findViewById(R.id.transaction_list_tab_normal_search_category);
		// Categories are loaded without a condition ("1=1").
		CATEGORY_LIST_DATA = Common.GetSpinnerData("categories", "cname",
				"cname", "1=1", db, transaction_list_tab_normal_search_category, this);

		transaction_list_tab_normal_search_account = (Spinner) findViewById(R.id.transaction_list_tab_normal_search_account);
        // Accounts are limited to user_id equal to the SELECTED_USER registry value, with "1"
        // passed as the fallback argument.
        FORM_ACCOUNT_LIST_DATA = Common.GetSpinnerData("accounts", "aname",
                "aname", "user_id="+Common.GetRegistry("SELECTED_USER", "1", db),
                db, transaction_list_tab_normal_search_account, this);

		transaction_list_tab_normal_search_transaction_type = (Spinner) findViewById(R.id.transaction_list_tab_normal_search_transaction_type);
        TRANSACTION_TYPE_LIST_DATA = Common.GetSpinnerData("transaction_type", "ttname",
                "id", "1=1", db, transaction_list_tab_normal_search_transaction_type, this);

        LinearLayout transaction_list_layout_date=(LinearLayout) findViewById(R.id.transaction_list_layout_date);
        LinearLayout transaction_list_layout_direction=(LinearLayout) findViewById(R.id.transaction_list_layout_direction);
        LinearLayout transaction_list_layout_category=(LinearLayout) findViewById(R.id.transaction_list_layout_category);
        LinearLayout transaction_list_layout_account=(LinearLayout) findViewById(R.id.transaction_list_layout_account);
        LinearLayout transaction_list_layout_transaction_type=(LinearLayout) findViewById(R.id.transaction_list_layout_transaction_type);

        // Only View.GONE hides a section. Any other value shows it, including a missing extra
        // (which defaults to 0, equal to View.VISIBLE) and View.INVISIBLE. Example:
        // VISIBLE_ACCOUNT set to View.GONE removes the account row, while leaving VISIBLE_DATE out
        // keeps the date row shown. The same rule applies to every block below.
        if (intent.getIntExtra("VISIBLE_DATE", 0)==View.GONE) {
            transaction_list_layout_date.setVisibility(intent.getIntExtra("VISIBLE_DATE", 0));
        }else{
            transaction_list_layout_date.setVisibility(View.VISIBLE);
        }

        // Month and year spinners can each be hidden inside the date section, apart from
        // VISIBLE_DATE.
        if (intent.getIntExtra("VISIBLE_MONTH", 0)==View.GONE) {
            transaction_list_tab_normal_search_month.setVisibility(intent.getIntExtra("VISIBLE_MONTH", 0));
        }else{
            transaction_list_tab_normal_search_month.setVisibility(View.VISIBLE);
        }

        if (intent.getIntExtra("VISIBLE_YEAR", 0)==View.GONE) {
            transaction_list_tab_normal_search_year.setVisibility(intent.getIntExtra("VISIBLE_YEAR", 0));
        }else{
            transaction_list_tab_normal_search_year.setVisibility(View.VISIBLE);
        }

        if (intent.getIntExtra("VISIBLE_DIRECTION", 0)==View.GONE) {
            transaction_list_layout_direction.setVisibility(intent.getIntExtra("VISIBLE_DIRECTION", 0));
        }else{
            transaction_list_layout_direction.setVisibility(View.VISIBLE);
        }

        if (intent.getIntExtra("VISIBLE_CATEGORY", 0)==View.GONE) {
            transaction_list_layout_category.setVisibility(intent.getIntExtra("VISIBLE_CATEGORY", 0));
        }else{
            transaction_list_layout_category.setVisibility(View.VISIBLE);
        }

        if (intent.getIntExtra("VISIBLE_ACCOUNT", 0)==View.GONE) {
            transaction_list_layout_account.setVisibility(intent.getIntExtra("VISIBLE_ACCOUNT", 0));
        }else{
            transaction_list_layout_account.setVisibility(View.VISIBLE);
        }

        if (intent.getIntExtra("VISIBLE_TRANSACTION_TYPE", 0)==View.GONE) {
            transaction_list_layout_transaction_type.setVisibility(intent.getIntExtra("VISIBLE_TRANSACTION_TYPE", 0));
        }else{
            transaction_list_layout_transaction_type.setVisibility(View.VISIBLE);
        }

        LinearLayout transaction_list_tab_normal_search_main_layout = (LinearLayout) findViewById(R.id.transaction_list_tab_normal_search_main_layout);
		transaction_list_tab_normal_search_main_layout
				.setLayoutAnimation(controller);

		LinearLayout transaction_list_tab_normal_search_body_layout = (LinearLayout) findViewById(R.id.transaction_list_tab_normal_search_body_layout);
		transaction_list_tab_normal_search_body_layout
				.setLayoutAnimation(controller);

        // Must run last, because it needs the spinner lists loaded above and must override the
        // current-date defaults set earlier.
        RestoreSnapshot();

	}

	/**
	 * Applies each saved value only when it is above 0, so a 0 from ClearSnapshot or a missing
	 * extra leaves the spinner at its InitApplication default. A stored position or key of 0 is
	 * treated the same as unset.
	 */
	private void RestoreSnapshot(){

        if (intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0)>0){
            // Undoes SaveSnapshot's plus-2000 offset: a stored year of 2000+N selects position N.
            transaction_list_tab_normal_search_year.setSelection(intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0) - 2000);
        }
        if (intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_MONTH", 0)>0){
            transaction_list_tab_normal_search_month.setSelection(intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_MONTH", 0));
        }
        if (intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", 0)>0){
            transaction_list_tab_normal_search_direction.setSelection(intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", 0));
        }
        if (intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", 0)>0){
            // The saved number is turned back into a position by looking it up as a string in the
            // key list; indexOf returns -1 when the value is not in that list.
            int I = intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", 0);
            I = CATEGORY_LIST_DATA.get(0).indexOf(String.valueOf(I));
            transaction_list_tab_normal_search_category.setSelection(I);
        }
        if (intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", 0)>0){
            int I = intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", 0);
            I = FORM_ACCOUNT_LIST_DATA.get(0).indexOf(String.valueOf(I));
            transaction_list_tab_normal_search_account.setSelection(I);
        }
        if (intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", 0)>0){
            int I = intent.getIntExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", 0);
            I = TRANSACTION_TYPE_LIST_DATA.get(0).indexOf(String.valueOf(I));
            transaction_list_tab_normal_search_transaction_type.setSelection(I);
        }
	}

    /**
     * Stores the year as position plus 2000, and month and direction as raw positions. Category,
     * account and transaction type are stored as the keys at their selected positions, parsed with
     * Integer.parseInt, which throws NumberFormatException for a key that is not a number.
     */
    private void SaveSnapshot(){

        intent.putExtra("SEARCH_TRANSACTION_NORMAL_YEAR", transaction_list_tab_normal_search_year.getSelectedItemPosition()+2000);
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_MONTH", transaction_list_tab_normal_search_month.getSelectedItemPosition());
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", transaction_list_tab_normal_search_direction.getSelectedItemPosition());
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", Integer.parseInt(CATEGORY_LIST_DATA.get(0).get(transaction_list_tab_normal_search_category.getSelectedItemPosition()).toString()));
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", Integer.parseInt(FORM_ACCOUNT_LIST_DATA.get(0).get(transaction_list_tab_normal_search_account.getSelectedItemPosition()).toString()));
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", Integer.parseInt(TRANSACTION_TYPE_LIST_DATA.get(0).get(transaction_list_tab_normal_search_transaction_type.getSelectedItemPosition()).toString()));
    }

    /**
     * Each filter extra is overwritten with 0 rather than removed, so the caller receives every
     * key with a value that RestoreSnapshot treats as unset.
     */
    private void ClearSnapshot(){

        intent.putExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0);
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_MONTH", 0);
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", 0);
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", 0);
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", 0);
        intent.putExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", 0);
    }

}// EOF
