/*
 * Hosts three tabs, each showing its own activity (ListTransactionsTabNormalTransactions,
 * ListTransactionsTabPeriodicTransactions and ListTransactionsTabUpcomingTransactions).
 * InitApplication builds the tabs from onCreate, then runs Common.AskForPassword with the
 * transaction-list settings key. A result for request code 3000 other than RESULT_OK closes the
 * whole tab host and, with it, the tab activities.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class ListTransactions extends TabActivity {

    Intent MainIntent;
    Intent TabTransactionsIntent;
    Intent TabPeriodicIntent;
    Intent TabUpcomingIntent;
    TabHost tabHost;
    private DBAdapter db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitApplication();
	}

	@Override
	protected void onStart() {
        if (Common.ISDEMO) {}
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
        // if the password screen requires that we close the screen
        if (requestCode==3000 && resultCode!=Activity.RESULT_OK) {
            finish();
        }

    }

	/**
	 * --------------------------------------------------------------------
	 * 
	 * M E T H O D S
	 * 
	 * --------------------------------------------------------------------
	 */
	private void InitApplication() {

		MainIntent = getIntent();
		Resources res = getResources();
		TabHost tabHost = getTabHost();

		TabTransactionsIntent = new Intent().setClass(this,
				ListTransactionsTabNormalTransactions.class);
		// The tags transaction, periodic and upcoming identify the tabs, and the order of the
		// addTab calls fixes their indices at 0, 1 and 2.
		TabHost.TabSpec spec = tabHost
				.newTabSpec("transaction")
				.setIndicator(
						getString(R.string.list_transactions_tabsheet_text_transaction),
						res.getDrawable(R.drawable.transaction_tab_normal))
				.setContent(TabTransactionsIntent);
		tabHost.addTab(spec);

		TabPeriodicIntent = new Intent().setClass(this,
				ListTransactionsTabPeriodicTransactions.class);
		spec = tabHost
				.newTabSpec("periodic")
				.setIndicator(
						getString(R.string.list_transactions_tabsheet_text_periodic),
						res.getDrawable(R.drawable.transaction_tab_periodic))
				.setContent(TabPeriodicIntent);
		tabHost.addTab(spec);

		TabUpcomingIntent = new Intent().setClass(this,
                ListTransactionsTabUpcomingTransactions.class);
        spec = tabHost
                .newTabSpec("upcoming")
                .setIndicator(
                        getString(R.string.list_transactions_tabsheet_text_upcoming),
                        res.getDrawable(R.drawable.transaction_tab_upcoming))
                .setContent(TabUpcomingIntent);
		tabHost.addTab(spec);

		// set size of tab
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setPadding(0, 4, 0, 4);
		}

		// set default tab
		tabHost.setCurrentTab(0);

        // check pass
        db = new DBAdapter(this);
        // This DBAdapter serves only the password check and is closed straight after it.
        db.open();
        Common.AskForPassword("security_form_checkbox_disptranslist", db, this, this);
        db.close();

    }
}
