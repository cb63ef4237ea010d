/*
 * Makes sure the app's SQLite schema exists and fills newly created tables with default rows.
 * Upgrade checks each table in a fixed order by running a query against it. A query that throws is
 * taken to mean the table is missing, so the table is created and then seeded through the matching
 * Add helper. A shared ret flag stops all later steps once any create or alter fails. The helpers
 * read localized default texts from the static ctx, so Upgrade must store its Context there before
 * any helper runs.
 */
package wd.moneyflowpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

public class UpgradeDatabase {

	/**
	 * Set by Upgrade and read by the seeding helpers for their string resources. While it is still
	 * null, a helper's getString call throws inside its try block, and that helper silently
	 * inserts nothing.
	 */
	private static Context ctx;
	/**
	 * Returns true only if every needed create or alter succeeded. Steps that find their table or
	 * column already present do nothing, so running this again on a current database leaves it
	 * unchanged and returns true.
	 */
	public static boolean Upgrade(SQLiteDatabase db, Context context) {
		
		boolean ret;
		String SQL;
		ret = true;
		ctx = context;
		
		// ret is still true at this point, but each block keeps the same guard so that steps can
		// be reordered without changing the stop-on-failure rule.
		if(ret) { // CREATE CURRENCY
			try {
				// LIMIT 0 probes whether the table exists without reading any rows. The cursor is
				// closed at once because only the exception matters.
				db.rawQuery("SELECT * FROM currency LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE currency ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "symbol varchar (3),";
				SQL = SQL + "decimal int";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					// Seeding failures are swallowed inside AddCurrencies and never reach this
					// catch. So ret turns false only when CREATE TABLE itself fails, never when
					// only the default rows are missing.
					AddCurrencies(db);	
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-currency", f.getMessage());
				}
			}
		}	
		
		if(ret) { // CREATE USERS
			try {
				db.rawQuery("SELECT * FROM users LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE users ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "currency_id int,";
				SQL = SQL + "uname Varchar (30),";				
				SQL = SQL + "description Varchar (100),";
				SQL = SQL + "monthly_limit_alert long";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					// Runs after the currency block, so the currency_id 1 written here points at
					// the first currency row, which gets id 1 in an empty table.
					AddUsers(db);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-users", f.getMessage());
				}
			}
		}	
		
		if(ret) { // CREATE CATEGORIES
			try {
				db.rawQuery("SELECT * FROM categories LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE categories ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "cname Varchar (20),";
				SQL = SQL + "color int,";
				SQL = SQL + "transaction_type int";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					// Every seeded category gets transaction_type 1, which matches the id 1 row
					// that the next block inserts into transaction_type.
					AddCategories(db);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-categories", f.getMessage());
				}
			}
		}	
		
		if(ret) { // CREATE TRANSACTION_TYPE
			try {
				db.rawQuery("SELECT * FROM transaction_type LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE transaction_type ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "ttname Varchar (20) ";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					AddTransactionType(db);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-transaction_type", f.getMessage());
				}
			}
		}
		
		if(ret) { // CREATE REGISTRY
			try {
				db.rawQuery("SELECT * FROM registry LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				// Has no id column, so nothing here stops two rows from sharing the same reg_key.
				SQL = SQL + "CREATE TABLE registry ( ";
				SQL = SQL + "reg_key varchar (50), ";
				SQL = SQL + "value text (50) ";
				SQL = SQL + ")";
				try {
					// No seeding helper is called, so a new registry starts empty.
					db.execSQL(SQL);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-registry", f.getMessage());
				}
			}
		}
		
		if(ret) { // CREATE ACCOUNTS
			try {
				db.rawQuery("SELECT * FROM accounts LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE accounts ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "user_id int,";
				SQL = SQL + "aname Varchar (20),";
				SQL = SQL + "description Varchar (100),";
				SQL = SQL + "starting_balance double,";
				// The seed inserts in AddAccounts leave this column out, so the default makes
				// every seeded account start with a current balance of 0.
				SQL = SQL + "current_balance double not null default 0";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					AddAccounts(db);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-accounts", f.getMessage());
				}
			}
		}
		
		if(ret) { // CREATE TRANSACTIONS
			try {
				db.rawQuery("SELECT * FROM transactions LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE transactions ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "user_id int,";
				SQL = SQL + "account_id_1 int,";
				SQL = SQL + "account_id_2 int,";
				SQL = SQL + "direction int,";
				SQL = SQL + "amount double,";
				SQL = SQL + "transaction_type_id int,";
				SQL = SQL + "category_id int,";
				SQL = SQL + "c_date TEXT,";
				SQL = SQL + "description text,";
				SQL = SQL + "type int,";
				SQL = SQL + "occurence_num int,";
				SQL = SQL + "occurence_type int,";
				SQL = SQL + "generated_by_id int";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					// The probe above only looks for the table. These indexes are therefore
					// created only in the same run that creates the table. If an index fails here,
					// ret becomes false, and a later run sees the table and skips all three
					// indexes.
					db.execSQL("create index ind_cur_date_desc on transactions(c_date desc);");
					db.execSQL("create index ind_cur_date_asc on transactions(c_date asc);");
					db.execSQL("create index ind_type on transactions(type);");
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-transactions", f.getMessage());
				}
			}
		}
		
		if(ret) { // CREATE ALERTS
			try {
				db.rawQuery("SELECT * FROM alerts LIMIT 0", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE alerts ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "transaction_id INTEGER, ";
				SQL = SQL + "atype INTEGER ";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					// Like the transactions indexes, this is made only together with the table.
					db.execSQL("create index ind_trans_id on alerts(transaction_id);");
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-alerts", f.getMessage());
				}
			}
		}

		if(ret) { // CREATE REGISTRATION DATA
			try {
				// A query with no rows in the table still runs, so it throws only when the table
				// is missing.
				db.rawQuery("SELECT * FROM registration_data", null).close();
			} catch(Exception e) {
				SQL = "";
				SQL = SQL + "CREATE TABLE registration_data ( ";
				SQL = SQL + "id INTEGER PRIMARY KEY,";
				SQL = SQL + "dta text";
				SQL = SQL + ")";
				try {
					db.execSQL(SQL);
					AddRegDate(db);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-registration_data", f.getMessage());
				}
			}
		}
		
		if(ret) { // ADD MONTHLY BUDGET TO CATEGORIES
			try {
				// Selecting the column throws if an older categories table does not have it yet,
				// and that sends control to the ALTER below.
				db.rawQuery("SELECT monthly_budget FROM categories", null).close();
			} catch(Exception e) {
				SQL = "";
				// NOT NULL needs the DEFAULT when rows already exist. Every existing category gets
				// a monthly budget of 0.
				SQL = SQL + "ALTER TABLE categories ADD monthly_budget double DEFAULT 0 NOT NULL";
				try {
					db.execSQL(SQL);
				} catch(Exception f) {
					ret = false;
					Log.e("UpgradeDatabase-budget in categories", f.getMessage());
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Inserts the single starting row, with dta set to 'noreg'. Any failure is ignored.
	 */
	public static void AddRegDate(SQLiteDatabase db) {
		try {
			db.execSQL("Insert Into registration_data (dta)Values('noreg')");
		} catch(Exception f) {			
		}
	}
	
	/**
	 * The decimal column holds each currency's number of minor-unit digits: 2 for most rows and 0
	 * for HUF. Inserted in this order on an empty table, USD gets id 1, which the seeded users
	 * refer to.
	 */
	public static void AddCurrencies(SQLiteDatabase db) {
		try {
			// All inserts share one try block, so a failing insert skips the ones after it while
			// the rows already inserted stay.
			db.execSQL("Insert Into currency (symbol, decimal) Values('USD', 2)");
			db.execSQL("Insert Into currency (symbol, decimal) Values('EUR', 2)");
			db.execSQL("Insert Into currency (symbol, decimal) Values('CHF', 2)");
			db.execSQL("Insert Into currency (symbol, decimal) Values('GBP', 2)");
			db.execSQL("Insert Into currency (symbol, decimal) Values('AUD', 2)");
			db.execSQL("Insert Into currency (symbol, decimal) Values('CAD', 2)");
			db.execSQL("Insert Into currency (symbol, decimal) Values('HUF', 0)");
		} catch(Exception f) {			
		}		
		
	}
	
	public static void AddUsers(SQLiteDatabase db) {
		try {
			// Explicit ids 1 and 2 are set so that AddAccounts can attach its accounts to these
			// users by number. A monthly_limit_alert of 0 is written for both users.
			db.execSQL("Insert Into users (id, uname, description, currency_id, monthly_limit_alert) Values(1, '" + ctx.getString(R.string.default_text_users_1) + "', '" + ctx.getString(R.string.default_text_users_1a) + "', 1, 0)");
			db.execSQL("Insert Into users (id, uname, description, currency_id, monthly_limit_alert) Values(2, '" + ctx.getString(R.string.default_text_users_2) + "', '" + ctx.getString(R.string.default_text_users_2a) + "', 1, 0)");
		} catch(Exception f) {			
		}		
	}
	
	public static void AddCategories(SQLiteDatabase db) {
		
		try {
			// parseColor turns the hex text into an ARGB int, which is joined into the SQL as its
			// decimal value.
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_1) + "', " + Color.parseColor("#FF0000") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_2) + "', " + Color.parseColor("#8080C0") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_3) + "', " + Color.parseColor("#00FF00") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_4) + "', " + Color.parseColor("#0000FF") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_5) + "', " + Color.parseColor("#FF00FF") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_6) + "', " + Color.parseColor("#FFFF00") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_7) + "', " + Color.parseColor("#80FFFF") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_8) + "', " + Color.parseColor("#009933") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_9) + "', " + Color.parseColor("#AADD33") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_10) + "', " + Color.parseColor("#000000") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_11) + "', " + Color.parseColor("#FF8000") + ", 1)");
			db.execSQL("Insert Into categories (cname, color, transaction_type) Values('" + ctx.getString(R.string.default_text_categories_12) + "', " + Color.parseColor("#3300FF") + ", 1)");
		} catch(Exception f) {			
		}		
	}
	
	public static void AddTransactionType(SQLiteDatabase db) {
		try {
			// Ids are fixed at 1 to 5 so that other rows can refer to them, for example the
			// transaction_type 1 stored on each seeded category.
			db.execSQL("Insert Into transaction_type (id, ttname) Values(1, '" + ctx.getString(R.string.default_text_tryansaction_type_1) + "')");
			db.execSQL("Insert Into transaction_type (id, ttname) Values(2, '" + ctx.getString(R.string.default_text_tryansaction_type_2) + "')");
			db.execSQL("Insert Into transaction_type (id, ttname) Values(3, '" + ctx.getString(R.string.default_text_tryansaction_type_3) + "')");
			db.execSQL("Insert Into transaction_type (id, ttname) Values(4, '" + ctx.getString(R.string.default_text_tryansaction_type_4) + "')");
			db.execSQL("Insert Into transaction_type (id, ttname) Values(5, '" + ctx.getString(R.string.default_text_tryansaction_type_5) + "')");
		} catch(Exception f) {			
		}		
	}
	public static void AddAccounts(SQLiteDatabase db) {
		try {
			// Accounts 1 to 3 belong to user 1 and account 4 belongs to user 2. The starting
			// balance is 0 and current_balance takes its default.
			db.execSQL("Insert Into accounts (id, user_id, aname, description, starting_balance) Values(1, 1, '" + ctx.getString(R.string.default_text_accounts_1) + "', '" + ctx.getString(R.string.default_text_accounts_1a) + "', 0)");
			db.execSQL("Insert Into accounts (id, user_id, aname, description, starting_balance) Values(2, 1, '" + ctx.getString(R.string.default_text_accounts_2) + "', '" + ctx.getString(R.string.default_text_accounts_2a) + "', 0)");
			db.execSQL("Insert Into accounts (id, user_id, aname, description, starting_balance) Values(3, 1, '" + ctx.getString(R.string.default_text_accounts_3) + "', '" + ctx.getString(R.string.default_text_accounts_3a) + "', 0)");			
			db.execSQL("Insert Into accounts (id, user_id, aname, description, starting_balance) Values(4, 2, '" + ctx.getString(R.string.default_text_accounts_4) + "', '" + ctx.getString(R.string.default_text_accounts_4a) + "', 0)");
		} catch(Exception f) {			
		}
		
	}
	
	
	
}
