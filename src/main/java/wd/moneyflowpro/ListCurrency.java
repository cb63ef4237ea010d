/*
 * Shows the currency table as a checkable list and lets the user add, edit or delete currencies.
 * SetCurrencyList reads every row into CURRENCY_LIST_DATA, whose per-row maps back both the
 * adapter and the tick state. A tap flips a row's chcd flag, a long press opens FormCurrency in
 * EDIT mode, and the New button opens it in NEW mode. When FormCurrency returns RESULT_OK under
 * request code 50 or 60, the list is rebuilt from the database. DeleteItems asks for confirmation,
 * removes each ticked row that Common.CheckCurrencyForeign accepts, then reloads, and db is opened
 * and closed around each use rather than held open.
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

public class ListCurrency extends Activity {

    private ListView CurrencyListView;
    /**
     * Single intent reused for both the edit and the new launch; extras put on it stay on it until
     * they are overwritten.
     */
    private Intent FormCurrencyIntent;
    private Button CurrencyViewBackButton;
    /**
     * One map per currency row, with keys name (the symbol column), id, decimal and chcd (tick
     * state). List positions match ListView positions. Each SetCurrencyList call replaces the
     * whole list, so ticks are cleared on every reload.
     */
    private ArrayList<HashMap<String, Object>> CURRENCY_LIST_DATA;
    private SimpleAdapter CURRENCY_LIST_ADAPTER;
    /**
     * Opened and closed around each database use in this class rather than kept open across the
     * activity's life.
     */
    public DBAdapter db;
    private Button currency_view_new_button, currency_view_button_delete;
    private Context MainContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_list_edit);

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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 50 is the long-press edit launch and 60 the New button launch; either one
        // returning RESULT_OK rebuilds the list so the change appears.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            SetCurrencyList();
        }
        if (requestCode == 60 && resultCode == Activity.RESULT_OK) {
            SetCurrencyList();
        }
        // if the password screen requires that we close the screen
        if (requestCode==3000 && resultCode!=Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Runs once from onCreate after setContentView, since every findViewById below depends on the
     * inflated layout.
     */
    private void InitApplication() {

        FormCurrencyIntent = new Intent(this, FormCurrency.class);
        db = new DBAdapter(this);
        MainContext = this;

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

        CurrencyListView = (ListView) findViewById(R.id.currency_display_list_view);
        CurrencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // DeleteItems reads the map's chcd flag, not the ListView's checked state, so both
                // are flipped together here. Example: tapping a row whose chcd is false stores
                // true and checks it, and tapping it again stores false.
                boolean ch = ((Boolean) CURRENCY_LIST_DATA.get(position).get("chcd"));
                CURRENCY_LIST_DATA.get(position).put("chcd", !ch);
                CurrencyListView.setItemChecked(position, !ch);
            }
        });
        CurrencyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick (AdapterView < ? > av, View v,
                    int pos, long id){
                // Hands the row's symbol, id and decimal to FormCurrency in EDIT mode. Returning
                // true consumes the long press, so onItemClick does not also toggle the tick.
                FormCurrencyIntent.putExtra("NEWOREDIT", "EDIT");
                FormCurrencyIntent.putExtra("CurrencyTextForEdit", CURRENCY_LIST_DATA.get(pos).get("name").toString());
                FormCurrencyIntent.putExtra("CurrencyIDForEdit", (Integer) CURRENCY_LIST_DATA.get(pos).get("id"));
                FormCurrencyIntent.putExtra("CurrencyDecimalForEdit", (Integer) CURRENCY_LIST_DATA.get(pos).get("decimal"));
                startActivityForResult(FormCurrencyIntent, 50);
                return true;
            }
        });
        // Needs db and CurrencyListView, both assigned just above, because it queries the table
        // and sets the adapter on the list.
        SetCurrencyList();

        TextView currency_view_top_info = (TextView) findViewById(R.id.currency_view_top_info);
        currency_view_top_info.setText(getString(R.string.currency_view_top_text));

        CurrencyViewBackButton = (Button) findViewById(R.id.currency_view_back_button);
        CurrencyViewBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        currency_view_new_button = (Button) findViewById(R.id.currency_view_button_new);
        currency_view_new_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Request code 60 marks this launch so that onActivityResult reloads the list on
                // success.
                FormCurrencyIntent.putExtra("NEWOREDIT", "NEW");
                startActivityForResult(FormCurrencyIntent, 60);
            }
        });
        currency_view_button_delete = (Button) findViewById(R.id.currency_view_button_delete);
        currency_view_button_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DeleteItems();
            }
        });

        // The same controller is set on both the list and the outer layout, so both animate their
        // children when laid out.
        CurrencyListView.setLayoutAnimation(controller);
        LinearLayout universal_main_layout = (LinearLayout) findViewById(R.id.universal_main_layout);
        universal_main_layout.setLayoutAnimation(controller);

        // check pass
        db.open();
        // db is open only for the duration of this check and is closed straight after it.
        Common.AskForPassword("security_form_checkbox_mainsettings", db, this, this);
        db.close();

    }

    /**
     * Rebuilds CURRENCY_LIST_DATA from the currency table, ordered by symbol, and attaches a fresh
     * adapter. The column order in the query matters: index 0 is symbol, 1 is id and 2 is decimal.
     */
    private void SetCurrencyList() {
        CURRENCY_LIST_DATA = new ArrayList<HashMap<String, Object>>();
        String QRY = "";
        Cursor cr = null;

        try {
            QRY = "Select symbol, id, decimal From currency Order By symbol";
            db.open();
            cr = db.getQuery(QRY);
            cr.moveToFirst();
            // An empty table leaves isAfterLast true at once, which gives an empty list; the
            // isClosed check also stops the loop if the cursor has been closed.
            while (!cr.isClosed() && !cr.isAfterLast()) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("name", cr.getString(0));
                hm.put("id", cr.getInt(1));
                hm.put("decimal", cr.getInt(2));
                // Every reloaded row starts unticked, whatever was ticked before.
                hm.put("chcd", false);
                CURRENCY_LIST_DATA.add(hm);
                cr.moveToNext();
            }
            cr.close();
            db.close();

        } catch (Exception e) {
            // On failure, the rows read so far stay in the list and the adapter below is still
            // built, so the screen shows a partial or empty list.
            Log.e("ListCurrency-SetCurrencyList", e.getMessage());
            if (cr != null) cr.close();
            try {
                db.close();
            } catch (Exception ei) {
                // nothing todo
            }
        }

        // adapter
        CURRENCY_LIST_ADAPTER = new SimpleAdapter(ListCurrency.this,
                CURRENCY_LIST_DATA, R.layout.currency_list_grid_item,
                new String[] { "chcd", "name" },
                new int[] { R.id.currency_list_check_box,
                        R.id.currency_list_row_text });

        // The adapter binds chcd to the row check box and name to the row text. id and decimal
        // stay only in the map, for the edit and delete paths.
        CurrencyListView.setAdapter(CURRENCY_LIST_ADAPTER);
        CurrencyListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Asks for confirmation, then deletes each ticked row for which Common.CheckCurrencyForeign
     * returns true; a false result leaves that row in place and raises a warning.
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
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User clicked Cancel button
                    }
                })
                .setPositiveButton(mButtonYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User clicked Ok button
                        boolean isForeign=false;
                        db.open();
                        try{
                            // Rows are handled one at a time in list order. Example: with three
                            // ticked rows where the check refuses the second, the first and third
                            // are deleted and isForeign becomes true.
                            for (int I=0; I<CURRENCY_LIST_DATA.size(); I++){
                                if(((Boolean) CURRENCY_LIST_DATA.get(I).get("chcd"))) {
                                    if(Common.CheckCurrencyForeign(CURRENCY_LIST_DATA.get(I).get("id").toString(), db)) {
                                        db.ExecSQL("Delete From currency Where id=" + CURRENCY_LIST_DATA.get(I).get("id").toString());
                                    }else{
                                        isForeign=true;
                                    }
                                }
                            }
                            // Shown once after the loop, however many rows were refused.
                            if (isForeign) Common.CriticalWarnMessage(getString(R.string.message_foreign),MainContext);
                        }catch(Exception e){}
                        // Closing and reloading sit outside the try, so they run even when a
                        // delete throws; the reload also clears all ticks.
                        db.close();
                        SetCurrencyList();
                    }
                })
                .show();
    }
}
