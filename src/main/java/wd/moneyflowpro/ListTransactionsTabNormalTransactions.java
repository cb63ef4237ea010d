/*
 * Shows the signed-in user's normal transactions as a checkable list, and lets the user add, edit,
 * search and bulk-delete them. Each resume runs InitApplication, which opens the database, wires
 * every listener and calls SetTransactionListNormal. SetTransactionListNormal builds one map per
 * row from a filtered SQL query. Those maps are shared with dsAdapter, which colours rows by
 * direction, and with DeleteItems, which reads each row's "chcd" flag. The six Search* fields
 * persist between resumes, so a filter chosen on the search screen applies to every rebuild until
 * it is changed.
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

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListTransactionsTabNormalTransactions extends Activity
{
    // *********************************************************************************************
    // ****** Variables
    private Intent NewTransactionIntent;
    private Intent SearchIntent;
    /**
     * One map per displayed row, in query order, so a list position indexes it directly. The same
     * list object is handed to dsAdapter, so toggling "chcd" here is seen by the adapter and by
     * DeleteItems without copying.
     */
    private ArrayList<HashMap<String, Object>> TRANSACTION_NORMAL_LIST_DATA;
    private dsAdapter TRANSACTION_NORMAL_LIST_ADAPTER;
    /**
     * Read from the registry in InitApplication but consulted only in dsAdapter.getView, when rows
     * are drawn.
     */
    private boolean UserDefinedListRowsOCCURENCE, UserDefinedListRowsFROMTO, UserDefinedListRowsDESCRIPTION;
    private Button transaction_list_view_back_button, transaction_list_view_button_new,
            transaction_list_view_button_delete, transaction_list_view_search_button;
    private DBAdapter db;
    private AdView adview;

    /**
     * Current filter sent to and returned by the search screen. 0 means "no filter" for each
     * field; SearchYear 0 also selects the default recent-month window.
     */
    private int SearchYear = 0;
    private int SearchMonth = 0;
    private int SearchDirectionID = 0;
    private int SearchCategoryID = 0;
    private int SearchAccountID = 0;
    private int SearchTransactionTypeID = 0;

    ListView transaction_list_display_list_view;

    // *********************************************************************************************
    // ****** Form events
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
// ALWAYS FIRST CALL
        super.onCreate(savedInstanceState);

        // Only the layout is set here; all view lookups and listeners are set in InitApplication
        // on each resume, so returning from settings or other screens picks up fresh values.
        setContentView(R.layout.transaction_list_tab_normal_transactions);
    }

    @Override
    protected void onStart()
    {
// ALWAYS FIRST CALL
        super.onStart();
    }

    @Override
    protected void onResume()
    {
// ALWAYS FIRST CALL
        super.onResume();
        // Runs on the first start and after every return from a child screen, rebuilding listeners
        // and the list each time.
        InitApplication();
    }

    @Override
    protected void onPause()
    {
// ALWAYS FIRST CALL
        super.onPause();
    }

    @Override
    protected void onStop()
    {
// ALWAYS FIRST CALL
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
// ALWAYS FIRST CALL
        super.onDestroy();
        // Pairs with the open call in InitApplication; onResume may reopen the same instance
        // several times before this single close.
        if (db != null)
        {
            db.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Add (100) and edit (200) results rebuild the list here; onResume then runs
        // InitApplication, which rebuilds it again.
        if ((requestCode == 100) && (resultCode == RESULT_OK))
        {
            SetTransactionListNormal();
        }

        if ((requestCode == 200) && (resultCode == RESULT_OK))
        {
            SetTransactionListNormal();
        }

        // Only stores the filter; the list is requeried when onResume calls InitApplication, which
        // Android runs after this callback. A missing extra falls back to 0, which clears that
        // filter.
        if ((requestCode == 150) && (resultCode == RESULT_OK))
        {
            SearchYear = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_YEAR", 0);
            SearchMonth = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_MONTH", 0);
            SearchDirectionID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", 0);
            SearchCategoryID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", 0);
            SearchAccountID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", 0);
            SearchTransactionTypeID = data.getIntExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE", 0);
        }

    }

    // *********************************************************************************************
    // ****** Form initialisations
    private void InitApplication()
    {
        // Recreated on each resume, so extras put on the intents by an earlier click do not carry
        // over to the next resume.
        NewTransactionIntent = new Intent(this, NewTransaction.class);
        SearchIntent = new Intent(this, ListTransactionsSearch.class);

// Open db
        if (db == null)
        {
            db = new DBAdapter(this);
        }
        // The same db is opened on every resume and closed in onDestroy. All queries and the
        // delete below use this instance.
        db.open();

        {
            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

            transaction_list_display_list_view =
                    (ListView) findViewById(R.id.transaction_list_display_list_view);

            transaction_list_display_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Flips the row's own "chcd" flag, which is what DeleteItems reads. Clicking
                    // the same row twice returns it to unchecked.
                    boolean ch = (boolean) TRANSACTION_NORMAL_LIST_DATA.get(position).get("chcd");
                    TRANSACTION_NORMAL_LIST_DATA.get(position).put("chcd", !ch);

                    // Mirrors the flag onto the ListView so the row is drawn checked. The map, not
                    // the ListView's checked state, decides what gets deleted.
                    transaction_list_display_list_view.setItemChecked(position, !ch);
                }
            });

// Attach long click listener
            transaction_list_display_list_view.setOnItemLongClickListener(
                    new AdapterView.OnItemLongClickListener()
                    {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
                        {
                            // Opens the editor for the long-pressed row, passing its database id
                            // as a string taken from the row map.
                            NewTransactionIntent.putExtra("FORMSTYLE", "EDITFROMTRANSACTIONLISTNORMAL");
                            NewTransactionIntent.putExtra("TRANSACTIONID",
                                                          TRANSACTION_NORMAL_LIST_DATA.get(pos).get("id").toString());

                            startActivityForResult(NewTransactionIntent, 200);
                            // Returning true consumes the long press, so the short-click toggle
                            // does not also fire for the same gesture.
                            return true;
                        }
                    }
            );

// Set the initial data
            SetTransactionListNormal();

            transaction_list_view_back_button = (Button) findViewById(R.id.transaction_list_view_back_button);
            transaction_list_view_back_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Closes this screen; onDestroy then closes the database.
                    finish();
                }
            });

            transaction_list_view_button_new = (Button) findViewById(R.id.transaction_list_view_button_new);
            transaction_list_view_button_new.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Request code 100 lets onActivityResult refresh the list when the new
                    // transaction is saved.
                    NewTransactionIntent.putExtra("FORMSTYLE", "NEWFROMTRANSACTIONLISTNORMAL");
                    startActivityForResult(NewTransactionIntent, 100);
                }
            });

            transaction_list_view_button_delete = (Button) findViewById(R.id.transaction_list_view_button_delete);
            transaction_list_view_button_delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Asks for confirmation first; nothing is removed until the dialog's yes
                    // button is pressed.
                    DeleteItems();
                }
            });

// Set visibility of from to
            UserDefinedListRowsFROMTO =
                    Common.GetRegistry("application_settings_parameters_cb_tr_fromto", "", db)
                          .equals("YES");

// Set visibility of description
            UserDefinedListRowsDESCRIPTION =
                    Common.GetRegistry("application_settings_parameters_cb_tr_desc", "", db)
                          .equals("YES");
            // These flags are read after SetTransactionListNormal has set the adapter, which still
            // works because row views are only created when the list lays out, after this method
            // returns.
            transaction_list_view_search_button = (Button) findViewById(R.id.transaction_list_view_search_button);
            transaction_list_view_search_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // The current filter is sent so the search screen can start from it; it comes
                    // back under the same keys with request code 150.
                    SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_YEAR", SearchYear);
                    SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_MONTH", SearchMonth);
                    SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_DIRECTION", SearchDirectionID);
                    SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_CATEGORY", SearchCategoryID);
                    SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_ACCOUNT", SearchAccountID);
                    SearchIntent.putExtra("SEARCH_TRANSACTION_NORMAL_TRANSACTION_TYPE",
                                          SearchTransactionTypeID);

                    startActivityForResult(SearchIntent, 150);
                }
            });

            transaction_list_view_search_button.setVisibility(View.VISIBLE);


// FOR DEMO only ads
            if (Common.ISDEMO)
            {
                // The null check keeps repeated resumes from building a second ad view; ads appear
                // only in the demo build.
                if (adview == null)
                {
                    adview =
                            Common.GetAdView(R.id.adlayout_transactionlist, this);
                }
            }


            // The same animation controller is applied to the list and to the outer layout, so
            // both animate their children on layout.
            transaction_list_display_list_view.setLayoutAnimation(controller);
            LinearLayout transaction_list_main_layout =
                    (LinearLayout) findViewById(R.id.transaction_list_main_layout);

            transaction_list_main_layout.setLayoutAnimation(controller);
        }
    }

    // ############################################################################################
    // ###### Data
    private void SetTransactionListNormal()
    {
        // Shown in place of a missing category or transaction type, because the left joins give
        // NULL and ifnull substitutes this text.
        String empty = getString(R.string.list_transactions_text_empty);
        int DecimalPlaces = Common.GetCurrencyDecimal(db);
        String CurrencySymbol = Common.GetUserCurrency(db);

// Create table for list
        TRANSACTION_NORMAL_LIST_DATA = new ArrayList<HashMap<String, Object>>();

// Get the transactions
        String QRY = "";
        // Column order matters: the row loop reads id, amount, date, direction, category, type and
        // colour by positions 0 to 6, and the account names and description by name.
        QRY += "Select " +
                "tr.id tr_id, " +
                "tr.amount, " +
                "tr.c_date, " +
                "tr.direction, " +
                "ifnull(ct.cname,'" + empty + "')categ_name, " +
                "ifnull(tt.ttname,'" + empty + "') trans_type_name, " +
                "ct.color, " +
                "ac1.aname account1_name, " +
                "ac2.aname account2_name, " +
                "tr.description ";
        QRY += "From transactions tr ";
        QRY += "Left Join categories ct On ct.id=tr.category_id ";
        QRY += "Left Join transaction_type tt On tt.id=tr.transaction_type_id ";
        QRY += "Left Join accounts ac1 On ac1.id=tr.account_id_1 ";
        QRY += "Left Join accounts ac2 On ac2.id=tr.account_id_2 ";
        // Only rows with type 0 are listed here.
        QRY += "Where tr.type=0 ";
        // Limits rows to the user stored under SELECTED_USER in the registry, or user 1 when none
        // is stored.
        QRY += "And tr.user_id=" + Common.GetRegistry("SELECTED_USER", "1", db) + " ";

// Month and year
        if (SearchYear == 0)
        {
            // With no year chosen, only transactions dated after a point one month back from now
            // are shown, using Common.DATE_MILIS_MONTH as the offset.
            QRY += "And tr.c_date>" +
                    Common.DateToSql(new Date(Common.GetNowTimestamp(Common.DATE_MILIS_MONTH * -1L))) +
                    " ";
        }
        else
        {
            // Both bounds are inclusive, from the first to the last moment of the chosen month as
            // Common computes them.
            QRY += "And tr.c_date>=" + Common.GetMonthLow(SearchYear, SearchMonth) + " ";
            QRY += "And tr.c_date<=" + Common.GetMonthHigh(SearchYear, SearchMonth) + " ";
        }

// Direction
        if (SearchDirectionID > 0)
        {
            // The search IDs are shifted by one so that 0 can mean "any": search ID 1 filters
            // direction 0 (outgoing), 2 filters 1 (incoming) and 3 filters 2 (transfer).
            QRY += "And tr.direction=" + String.valueOf((SearchDirectionID - 1)) + " ";
        }

// Category
        if (SearchCategoryID > 0)
        {
            QRY += "And tr.category_id=" + String.valueOf(SearchCategoryID) + " ";
        }

// Account
        if (SearchAccountID > 0)
        {
            // Matches the account on either side, so a transfer appears whether the account is its
            // source or its target.
            QRY += "And (tr.account_id_1=" + String.valueOf(SearchAccountID) + " " +
                    "Or tr.account_id_2=" + String.valueOf(SearchAccountID) + ") ";
        }

// TransactionType
        if (SearchTransactionTypeID > 0)
        {
            QRY += "And tr.transaction_type_id=" + String.valueOf(SearchTransactionTypeID) + " ";
        }

// Order
        QRY += "Order By tr.c_date desc, tr.id desc";

        // Kept outside the try so the catch block can close a cursor opened before the failure.
        Cursor cr = null;
        try
        {
            cr = db.getQuery(QRY);
            // On an empty result the cursor is already after the last row, the loop body never
            // runs, and the adapter gets an empty list.
            cr.moveToFirst();
            while (!cr.isClosed() && !cr.isAfterLast())
            {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                // The id is stored as an Integer; the long-click and delete code turn it back into
                // a string or int with toString.
                hm.put("id", cr.getInt(0));
                hm.put("amount", cr.getDouble(1));
                // Two values are kept: the raw double and a formatted text with the currency's
                // decimal places, for example 12.5 with 2 places becomes the text shown in the
                // amount field.
                hm.put("amount_display", Common.DisplayCurrencySpeed(cr.getDouble(1), DecimalPlaces, ""));
                hm.put("currency_symbol", CurrencySymbol);
                hm.put("transaction_date", Common.GetStringDateFromLong(cr.getLong(2), this));
                hm.put("category_name", cr.getString(4));
                hm.put("transaction_type_name", cr.getString(5));
                // The stored category colour is used as-is by dsAdapter as the background of the
                // row's colour strip.
                hm.put("category_color", cr.getInt(6));

// Direction display
                int direction = cr.getInt(3);
                // Direction 0 shows only the first account as "from", 1 shows it as "to", and 2
                // shows both accounts as "from ... to ...". Any other value leaves these two keys
                // unset.
                if (direction == 0)
                {
                    hm.put("direction_display", getString(R.string.list_transactions_direction_outgoing));
                    hm.put("from_to_account_display",
                           getString(R.string.list_transactions_periodic_from_text) + " " +
                                   cr.getString(cr.getColumnIndex("account1_name")));
                }
                if (direction == 1)
                {
                    hm.put("direction_display", getString(R.string.list_transactions_direction_incoming));
                    hm.put("from_to_account_display",
                           getString(R.string.list_transactions_periodic_to_text) + " " +
                                   cr.getString(cr.getColumnIndex("account1_name")));
                }
                if (direction == 2)
                {
                    hm.put("direction_display", getString(R.string.list_transactions_direction_transfer));
                    hm.put("from_to_account_display",
                           getString(R.string.list_transactions_periodic_from_text) + " " +
                                   cr.getString(cr.getColumnIndex("account1_name")) + ",  " +
                                   getString(R.string.list_transactions_periodic_to_text) + " " +
                                   cr.getString(cr.getColumnIndex("account2_name")));
                }
                // Kept as an Integer for dsAdapter, which picks the amount colour and sign icon
                // from it.
                hm.put("direction_id", cr.getInt(3));

// Description
                String St = cr.getString(cr.getColumnIndex("description"));
                // A description that is only whitespace is shown as "---" rather than as an empty
                // line.
                St = St.trim();
                if (St.equals(""))
                {
                    St = "---";
                }
                hm.put("description", St);

// Check box
                hm.put("chcd", false);

                TRANSACTION_NORMAL_LIST_DATA.add(hm);

                cr.moveToNext();
            }
            // Closed in the normal path as well as in the catch, so the cursor is released on
            // both.
            cr.close();

        }
        catch (Exception e)
        {
            // After a failure the method still goes on to build the adapter, so any rows read
            // before the error are still shown.
            Log.e("ListTransactionsTabNormalTransactions-SetTransactionListNormal", e.getMessage());
            if (cr != null)
            {
                cr.close();
            }
        }

// Create adapter
        TRANSACTION_NORMAL_LIST_ADAPTER =
                new dsAdapter(this,
                              TRANSACTION_NORMAL_LIST_DATA,
                              R.layout.transaction_list_tab_normal_transactions_item,
                              new String[]{"chcd",
                                      "amount_display",
                                      "currency_symbol",
                                      "transaction_date",
                                      "direction_display",
                                      "category_name",
                                      "transaction_type_name",
                                      "from_to_account_display",
                                      "description"},
                              new int[]{R.id.transaction_list_tab_normal_check_box,
                                      R.id.transaction_list_tab_normal_amount,
                                      R.id.transaction_list_tab_normal_amount_currency_symbol,
                                      R.id.transaction_list_tab_normal_date,
                                      R.id.transaction_list_tab_normal_direction,
                                      R.id.transaction_list_tab_normal_category,
                                      R.id.transaction_list_tab_normal_bankcard,
                                      R.id.transaction_list_tab_normal_from_to_account,
                                      R.id.transaction_list_tab_normal_description});

// Bind adapter
        transaction_list_display_list_view.setAdapter(TRANSACTION_NORMAL_LIST_ADAPTER);

// Choice mode
        transaction_list_display_list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Deletion runs inside one database transaction: a failure on any checked row rolls back the
     * deletes for all checked rows together.
     */
    private void DeleteItems()
    {
        final String mTitle = getString(R.string.question_title);
        final String mDoYouDelete = getString(R.string.message_do_you_delete);
        final String mButtonNo = getString(R.string.button_no);
        final String mButtonYes = getString(R.string.button_yes);

        AlertDialog ad = new AlertDialog.Builder(ListTransactionsTabNormalTransactions.this)
                .setTitle(mTitle)
                .setMessage(mDoYouDelete)
                .setNegativeButton(mButtonNo, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel button handler
                    }
                })
                .setPositiveButton(mButtonYes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Stays true only if every checked row's bookings were deleted and no
                        // exception was thrown.
                        boolean Ret = true;
                        db.TransactionBegin();
                        try
                        {
                            // Walks the whole list and acts only on rows whose "chcd" flag was set
                            // by the item click listener.
                            for (int i = 0; i < ListTransactionsTabNormalTransactions.this.TRANSACTION_NORMAL_LIST_DATA.size(); i++)
                            {
                                boolean ch = (boolean) TRANSACTION_NORMAL_LIST_DATA.get(i).get("chcd");
                                if (ch == true)
                                {
// Delete all bonds
                                    int TransactionID = Integer.valueOf(TRANSACTION_NORMAL_LIST_DATA.get(i).get("id").toString());
                                    // Linked bookings are removed first; the transaction and its
                                    // alerts are deleted only when this reports success.
                                    boolean BookingDeleted = Common.BookingDelete(TransactionID, db);

                                    if (BookingDeleted == true)
                                    {
// Delete the transaction
                                        db.ExecSQL("Delete From transactions Where id=" +
                                                           TRANSACTION_NORMAL_LIST_DATA.get(i).get("id").toString());

// Delete all alerts
                                        db.ExecSQL("Delete From alerts Where transaction_id=" +
                                                           TRANSACTION_NORMAL_LIST_DATA.get(i).get("id").toString());
                                    }
                                    else
                                    {
                                        // The loop keeps going after a failed row, but the later
                                        // rollback discards the other deletes as well.
                                        Ret = false;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception in the loop, including from ExecSQL, forces the
                            // rollback path below.
                            Ret = false;
                            Log.e("ListTransactionsTabNormalTransactions-DeleteItems", String.valueOf(e.getMessage()));
                        }

                        // Commit or rollback always runs, because the exception is caught above. A
                        // rollback is shown, as nothing was deleted.
                        if (Ret == true)
                        {
                            db.TransactionCommit();
                        }
                        else
                        {
                            db.TransactionRollback();
                            Common.CriticalWarnMessage(getString(R.string.message_database_write_error),
                                                       ListTransactionsTabNormalTransactions.this);
                        }

                        // Requeries after commit or rollback, so the list shows what is in the
                        // database and every "chcd" flag is reset to false.
                        SetTransactionListNormal();
                    }
                }).show();
    }

    // ############################################################################################
    // ###### Adapter class definition
    private class dsAdapter extends SimpleAdapter
    {
        /**
         * Refers to the same list as TRANSACTION_NORMAL_LIST_DATA, giving getView typed access to
         * the extra keys that SimpleAdapter does not bind.
         */
        private ArrayList<HashMap<String, ?>> rows;

        public dsAdapter(Context context,
                         List<? extends Map<String, ?>> data,
                         int resource,
                         String[] from,
                         int[] to)
        {
            super(context, data, resource, from, to);

            // The cast holds because the only caller passes an ArrayList of HashMap.
            rows = (ArrayList<HashMap<String, ?>>)data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // SimpleAdapter binds the nine mapped keys first, including the Boolean "chcd", which
            // it applies to a checkable view; the code below adds the styling it cannot express.
            View row = super.getView(position, convertView, parent);

            TextView amountText = (TextView) row.findViewById(R.id.transaction_list_tab_normal_amount);
            ImageView signImage = (ImageView) row.findViewById(R.id.transaction_list_sign_in_out_transfer);
            FrameLayout colorFrame = (FrameLayout) row.findViewById(R.id.transaction_list_category_color_display);

            // Directions 0, 1 and 2 each give the amount its own text colour and sign icon; a row
            // with any other value keeps what the reused view last showed.
            if ( ((Integer)rows.get(position).get("direction_id")) == 0)
            {
                amountText.setTextColor(Color.parseColor("#990000"));
                signImage.setImageResource(R.drawable.sign_outgoing);
            }

            if ( ((Integer)rows.get(position).get("direction_id")) == 1)
            {
                amountText.setTextColor(Color.parseColor("#009900"));
                signImage.setImageResource(R.drawable.sign_incoming);
            }

            if ( ((Integer)rows.get(position).get("direction_id")) == 2)
            {
                amountText.setTextColor(Color.parseColor("#0D75C1"));
                signImage.setImageResource(R.drawable.sign_transfer);
            }

// Category color
            colorFrame.setBackgroundColor((int)rows.get(position).get("category_color"));

            // Views are reused by the list, but the flag is the same for every row of one adapter,
            // so a row hidden here never needs to be shown again.
            if(!UserDefinedListRowsFROMTO)
            {
// And hide from to
                LinearLayout ll = (LinearLayout) row.findViewById(R.id.transaction_list_tab_normal_user_row_fromto);
                ll.setVisibility(View.GONE);
            }

            // Controlled by the registry setting application_settings_parameters_cb_tr_desc; any
            // value other than "YES" hides the description line.
            if(!UserDefinedListRowsDESCRIPTION)
            {
// And hide description
                LinearLayout ll = (LinearLayout) row.findViewById(R.id.transaction_list_tab_normal_user_row_description);
                ll.setVisibility(View.GONE);
            }
            
            // Returned with the bound fields, direction styling, category colour and the optional
            // rows hidden.
            return row;
        }
    }
}
