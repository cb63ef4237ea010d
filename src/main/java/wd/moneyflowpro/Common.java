/*
 * Static helpers shared by the app's screens, mostly over a DBAdapter passed in by the caller. A
 * key-value registry table holds settings, the selected user and the first use time, and most
 * other helpers read it through GetRegistry. Amounts are rounded and formatted with the selected
 * user's currency. Transaction rows are written and account balances moved by separate calls, so a
 * caller saves and books in two steps. Backups copy the database file, and registration compares a
 * salted hash of a device code with the stored value to set the static ISDEMO flag.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.gms.ads.AdView;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Shared state and helpers of every screen: registry and variables, password asking, messages,
 * spinner and list data, money and date formatting, transaction saving and booking, the foreign
 * row checks, backup and restore, the web portal and the registration codes.
 */
public class Common {

	// ---------------------------------------------------------------- Flags and shared objects
	public static boolean ISDEMO = true;
	public static boolean ISCHECKOUT = true;
	public static boolean INDIA = false;
	public static boolean SHOWED_PAYNOW_FORM_ONCE = false;
	public static Context MAIN_CONTEXT;
	public static LicenseChecker LicenceCheck;
	public static LicenseCheckerCallback LicenceCheckCallback;
	/**
	 * Fed into every Digest before the text, so each registration code depends on these bytes;
	 * changing them changes every code, and stored codes stop matching.
	 */
	public static final byte[] APP_SALT = new byte[] { 12, -83, 41, 97, -5, 66, -120, 3, 88, -47, 19, 120, -66, 54, 7, -99, 31, 72, -14, 110 };

	// ---------------------------------------------------------------- Names and numbers
	public static final String MasterDatabaseName = "MoneyFlowDB";
	public static final String ApplicationOfficialName = "MoneyFlow";
	public static final String SETTINGS_UPCOMING_ALERT_DAYS = "3";
	public static final String SETTINGS_DB_BACKUP_DAYS = "7";
	public static final int MAX_TRANSACTIONS_PER_MONTH_IN_DEMO = 20;
	/**
	 * One day in milliseconds, the unit of every timestamp here.
	 */
	public static final long DATE_MILIS_DAYS = 86400000L;
	/**
	 * A fixed span of 30 days (2,592,000,000 ms), not a calendar month.
	 */
	public static final long DATE_MILIS_MONTH = 30L * DATE_MILIS_DAYS;
	public static final String NONFREE_PACKAGE_NAME = "wd.moneyflowpro";

	// ---------------------------------------------------------------- Portal links (this machine)
	public static final String PORTAL_HOST = "localhost";
	public static final int PORTAL_HTTP_PORT = 8089;
	public static final int PORTAL_FTP_PORT = 2121;
	public static final String PORTALROOT = "http://" + PORTAL_HOST + ":" + PORTAL_HTTP_PORT + "/";
	public static final String DATAACCESSPORTALLINK = PORTALROOT + "portal";
	public static final String GETNEWUSERACCESS = PORTALROOT + "newuser";
	/**
	 * These two links hold marker text in place of values, which has to be replaced before a
	 * request is sent.
	 */
	public static final String CHECKACCESSLINK = PORTALROOT + "check?usr=###USR###&psw=###PSW###";
	public static final String CHECKACTIVATIONLINK = PORTALROOT + "activation?device=#DEVICEID#";
	public static final String PAYPALLINK = PORTALROOT + "pay?code=";

	/**
	 * Prefix that keeps variables apart from ordinary registry keys, so ResetVariables can delete
	 * them all with a single Like match.
	 */
	private static final String VARIABLE_PREFIX = "VARIABLE_";

	// ---------------------------------------------------------------- Registry and variables
	public static String GetRegistry(String Key, String Default, DBAdapter db) {
		// Both a missing key and a stored null give back Default.
		String ret = Default;
		Cursor cr = db.getQueryWhere("Select value From registry Where reg_key=?", new String[] { Key });
		if (cr.moveToFirst() && !cr.isNull(0)) {
			ret = cr.getString(0);
		}
		cr.close();
		return ret;
	}

	public static void AddRegistry(String Key, String Value, DBAdapter db) {
		// Deleting before inserting keeps at most one row per key, so a repeated call overwrites
		// the earlier value.
		db.ExecSQL("Delete From registry Where reg_key=?", new Object[] { Key });
		db.ExecSQL("Insert Into registry (reg_key, value) Values(?, ?)", new Object[] { Key, Value });
	}

	public static void SetVariable(String Name, String Value, DBAdapter db) {
		AddRegistry(VARIABLE_PREFIX + Name, Value, db);
	}

	public static void ResetVariables(DBAdapter db) {
		// The demo flag is reset together with the variables, so registration has to be checked
		// again afterwards.
		ISDEMO = true;
		db.ExecSQL("Delete From registry Where reg_key Like ?", new Object[] { VARIABLE_PREFIX + "%" });
	}

	// ---------------------------------------------------------------- Password
	public static void AskForPassword(String Key, DBAdapter db, Context context, Activity activity) {
		// A password is asked only when the setting under Key is "YES", a password is stored, and
		// the variable of Key is not "GET"; SetVariable(Key, "GET") therefore skips the question.
		if (GetRegistry(Key, "", db).equals("YES") && !GetRegistry("security_form_password", "", db).equals("")
				&& !GetRegistry(VARIABLE_PREFIX + Key, "", db).equals("GET")) {
			Intent PasswordIntent = new Intent(context, PasswordInput.class);
			PasswordIntent.putExtra("PASSWORDTYPE", Key);
			// The result comes back to the activity's onActivityResult with request code 3000.
			activity.startActivityForResult(PasswordIntent, 3000);
		}
	}

	// ---------------------------------------------------------------- Messages and ads
	public static void CriticalWarnMessage(String Text, Context context) {
		new AlertDialog.Builder(context).setMessage(Text).setPositiveButton(android.R.string.ok, null).show();
	}

	public static AdView GetAdView(int LayoutID, Activity activity) {
		AdView adview = new AdView(activity);
		// The layout id has to name a LinearLayout; any other view type fails this cast.
		LinearLayout layout = (LinearLayout) activity.findViewById(LayoutID);
		layout.addView(adview);
		return adview;
	}

	// ---------------------------------------------------------------- Lists
	/** Ids and labels of a table, both starting with the blank entry, set on the spinner. */
	public static ArrayList<ArrayList> GetSpinnerData(String Table, String LabelField, String OrderField, String Where,
			DBAdapter db, Spinner spinner, Context context) {
		// Where is pasted into the SQL as is, so callers must pass a full condition. The blank
		// entry has id "0", so position 0 of the spinner maps to id 0.
		ArrayList<ArrayList> ret = GetIdLabelList("Select id, " + LabelField + " From " + Table + " Where " + Where
				+ " Order By " + OrderField, "0", db);
		// The adapter shows only the labels; the caller looks up the id at the same position in
		// list 0.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ret.get(1));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return ret;
	}

	public static ArrayList<ArrayList> GetUserList(DBAdapter db) {
		return GetIdLabelList("Select id, uname From users Order By id", null, db);
	}

	public static ArrayList<ArrayList> GetCurrencyList(DBAdapter db) {
		return GetIdLabelList("Select id, symbol From currency Order By id", null, db);
	}

	public static ArrayList<ArrayList> GetTransactionTypeList(DBAdapter db) {
		return GetIdLabelList("Select id, ttname From transaction_type Order By id", null, db);
	}

	/**
	 * Builds two parallel lists, ids at index 0 and labels at index 1. With a BlankId both start
	 * with that id and an empty label, which shifts every row by one.
	 */
	private static ArrayList<ArrayList> GetIdLabelList(String Qry, String BlankId, DBAdapter db) {
		ArrayList<String> Ids = new ArrayList<String>();
		ArrayList<String> Labels = new ArrayList<String>();
		if (BlankId != null) {
			Ids.add(BlankId);
			Labels.add("");
		}
		Cursor cr = db.getQuery(Qry);
		// Both columns are read as strings, whatever their SQL type.
		while (cr.moveToNext()) {
			Ids.add(cr.getString(0));
			Labels.add(cr.getString(1));
		}
		cr.close();
		ArrayList<ArrayList> ret = new ArrayList<ArrayList>();
		ret.add(Ids);
		ret.add(Labels);
		return ret;
	}

	/**
	 * The cursor is left on its first row and the caller must close it; on an empty result
	 * isAfterLast() is true.
	 */
	public static Cursor GetCursorByQry(String Qry, DBAdapter db) {
		Cursor cr = db.getQuery(Qry);
		cr.moveToFirst();
		return cr;
	}

	public static int GetIntQry(String Qry, DBAdapter db) {
		return db.GetSqlInteger(Qry);
	}

	public static Cursor GetTransactionByID(String ID, DBAdapter db) {
		Cursor cr = db.getQueryWhere("Select * From transactions Where id=?", new String[] { ID });
		cr.moveToFirst();
		return cr;
	}

	// ---------------------------------------------------------------- Money
	private static Cursor GetUserCurrencyRow(DBAdapter db) {
		// The user id comes from the registry and falls back to "1" when no user was selected.
		Cursor cr = db.getQueryWhere("Select cr.symbol, cr.decimal From users us Inner Join currency cr On cr.id=us.currency_id Where us.id=?",
				new String[] { GetRegistry("SELECTED_USER", "1", db) });
		cr.moveToFirst();
		return cr;
	}

	public static String GetUserCurrency(DBAdapter db) {
		Cursor cr = GetUserCurrencyRow(db);
		// Without a matching user or currency row the cursor stays after the last row, and the
		// currency falls back to "" (no symbol).
		String ret = cr.isAfterLast() ? "" : cr.getString(0);
		cr.close();
		return ret;
	}

	public static int GetCurrencyDecimal(DBAdapter db) {
		Cursor cr = GetUserCurrencyRow(db);
		// Falls back to 2 decimals when the user or currency row is missing.
		int ret = cr.isAfterLast() ? 2 : cr.getInt(1);
		cr.close();
		return ret;
	}

	public static double GetCurrency(double Value, DBAdapter db) {
		// Rounds to the currency's decimals: with 2, 1234.567 times 100 is 123456.7, which rounds
		// to 123457 and gives back 1234.57.
		double Factor = Math.pow(10, GetCurrencyDecimal(db));
		return Math.round(Value * Factor) / Factor;
	}

	public static String DisplayCurrency(double Value, DBAdapter db) {
		return DisplayCurrencySpeed(Value, GetCurrencyDecimal(db), GetUserCurrency(db));
	}

	public static String DisplayCurrencySpeed(double Value, int Decimals, String Symbol) {
		// Locale.US fixes the marks: 1234.57 with 2 decimals and "EUR" gives "1,234.57 EUR". An
		// empty symbol adds no trailing space.
		String ret = String.format(Locale.US, "%,." + Decimals + "f", Value);
		if (!Symbol.equals("")) {
			ret += " " + Symbol;
		}
		return ret;
	}

	public static String DisplayCurrencyForEditBox(double Value, DBAdapter db) {
		// No grouping commas here, since TryToMakeDoubleFromString turns every comma into a point
		// and "1.234.57" would not parse.
		return String.format(Locale.US, "%." + GetCurrencyDecimal(db) + "f", Value);
	}

	/** Accepts a comma as the decimal mark; throws on text that is not a number. */
	public static double TryToMakeDoubleFromString(String Text) {
		// "149,6" becomes 149.6; an empty or non-numeric text throws NumberFormatException.
		return Double.parseDouble(Text.trim().replace(',', '.'));
	}

	public static String MakeNumber(long Value) {
		return String.format(Locale.US, "%,d", Value);
	}

	public static String GetUserName(int UserID, DBAdapter db) {
		Cursor cr = db.getQueryWhere("Select uname From users Where id=?", new String[] { String.valueOf(UserID) });
		// An unknown user id gives an empty name.
		String ret = cr.moveToFirst() ? cr.getString(0) : "";
		cr.close();
		return ret;
	}

	public static String GetLoggedInUserName(DBAdapter db) {
		// Throws NumberFormatException if the stored SELECTED_USER is not a whole number.
		return GetUserName(Integer.parseInt(GetRegistry("SELECTED_USER", "1", db)), db);
	}

	// ---------------------------------------------------------------- Dates (milliseconds)
	public static int GetCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 0 is January. */
	public static int GetCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public static long GetMonthLow(int Year, int Month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, so the result is midnight at the start of the
		// first of the month.
		c.clear();
		c.set(Year, Month, 1);
		return c.getTimeInMillis();
	}

	public static long GetMonthHigh(int Year, int Month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Year, Month, 1);
		// Adding one month rolls over the year, so Month 11 moves to January of Year+1. Taking
		// away 1 ms gives the last millisecond of the month, so queries can use an inclusive upper
		// bound.
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() - 1;
	}

	public static String DateToSql(Date date) {
		// Dates are stored as milliseconds since the epoch, written as text.
		return String.valueOf(date.getTime());
	}

	public static long GetNowTimestamp(long Offset) {
		return System.currentTimeMillis() + Offset;
	}

	public static long GetNowTimestamp2() {
		return System.currentTimeMillis();
	}

	public static String GetStringDateFromLong(long Milis, Context context) {
		return DateFormat.getDateFormat(context).format(new Date(Milis));
	}

	public static String FormatStringDate(Date date, Context context) {
		return DateFormat.getDateFormat(context).format(date);
	}

	public static String FormatStringDateTime(Date date, Context context) {
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}

	// ---------------------------------------------------------------- Transactions and bookings
	public static boolean SaveTransaction(String UserID, int Direction, double Amount, int FromAccountID, int ToAccountID,
			int CategoryID, int TransactionTypeID, String Description, int Type, Date TransactionDate, int OccurrenceNum,
			int OccurrenceType, DBAdapter db) {
		try {
			// Only writes the row; account balances change only through Booking, which the caller
			// runs separately.
			db.ExecSQL("Insert Into transactions (user_id, direction, amount, account_id_1, account_id_2, category_id, "
					+ "transaction_type_id, description, type, c_date, occurence_num, occurence_type) "
					+ "Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { UserID, Direction, Amount, FromAccountID, ToAccountID, CategoryID, TransactionTypeID,
							Description, Type, TransactionDate.getTime(), OccurrenceNum, OccurrenceType });
			return true;
		} catch (Exception e) {
			Log.e("Common-SaveTransaction", String.valueOf(e.getMessage()));
			return false;
		}
	}

	public static boolean SaveTransactionFromUpdate(String TransactionID, int Direction, double Amount, int FromAccountID,
			int ToAccountID, int CategoryID, int TransactionTypeID, String Description, int Type, Date TransactionDate,
			int OccurrenceNum, int OccurrenceType, DBAdapter db) {
		try {
			db.ExecSQL("Update transactions Set direction=?, amount=?, account_id_1=?, account_id_2=?, category_id=?, "
					+ "transaction_type_id=?, description=?, type=?, c_date=?, occurence_num=?, occurence_type=? Where id=?",
					new Object[] { Direction, Amount, FromAccountID, ToAccountID, CategoryID, TransactionTypeID, Description,
							Type, TransactionDate.getTime(), OccurrenceNum, OccurrenceType, TransactionID });
			return true;
		} catch (Exception e) {
			Log.e("Common-SaveTransactionFromUpdate", String.valueOf(e.getMessage()));
			return false;
		}
	}

	/** Direction 0 takes the amount out of From, 1 puts it into From, 2 moves it from From to To. */
	public static boolean Booking(double Amount, int FromAccountID, int ToAccountID, int Direction, DBAdapter db) {
		try {
			// One parameterised update serves every branch; the amount's sign decides whether the
			// balance goes up or down.
			String Qry = "Update accounts Set current_balance=current_balance+? Where id=?";
			// Direction 2 runs this step and the one for To, so a transfer of 50 takes 50 from
			// From and adds 50 to To. Any other direction changes nothing and still returns true.
			if (Direction == 0 || Direction == 2) {
				db.ExecSQL(Qry, new Object[] { -Amount, FromAccountID });
			}
			if (Direction == 1) {
				db.ExecSQL(Qry, new Object[] { Amount, FromAccountID });
			}
			if (Direction == 2) {
				db.ExecSQL(Qry, new Object[] { Amount, ToAccountID });
			}
			return true;
		} catch (Exception e) {
			Log.e("Common-Booking", String.valueOf(e.getMessage()));
			return false;
		}
	}

	/** Undoes the old booking (not when an upcoming row is activated, it was never booked) and books the new one. */
	public static boolean BookingModify(double Amount, int FromAccountID, int ToAccountID, int Direction, double OldAmount,
			int OldFromAccountID, int OldToAccountID, int OldDirection, boolean UpcomingActivation, DBAdapter db) {
		// Reversing works by booking the negated old amount: old direction 0 with amount 20 books
		// -(-20), which adds 20 back to the old From account. If the reversal fails, the new
		// booking is not made.
		if (!UpcomingActivation && !Booking(-OldAmount, OldFromAccountID, OldToAccountID, OldDirection, db)) {
			return false;
		}
		return Booking(Amount, FromAccountID, ToAccountID, Direction, db);
	}

	/** Undoes the booking of a normal transaction before it is deleted. */
	public static boolean BookingDelete(int TransactionID, DBAdapter db) {
		Cursor cr = GetTransactionByID(String.valueOf(TransactionID), db);
		boolean ret = true;
		// Only rows of type 0 were booked, so only those are reversed; a missing id also leaves
		// balances alone and returns true.
		if (!cr.isAfterLast() && cr.getInt(cr.getColumnIndex("type")) == 0) {
			ret = Booking(-cr.getDouble(cr.getColumnIndex("amount")), cr.getInt(cr.getColumnIndex("account_id_1")),
					cr.getInt(cr.getColumnIndex("account_id_2")), cr.getInt(cr.getColumnIndex("direction")), db);
		}
		cr.close();
		return ret;
	}

	public static int CountTransactionsPerMonth(DBAdapter db) {
		// Counts the rows of every user dated in the current month, both bounds included.
		return CountRows("Select Count(*) From transactions Where c_date>=? And c_date<=?", db,
				String.valueOf(GetMonthLow(GetCurrentYear(), GetCurrentMonth())),
				String.valueOf(GetMonthHigh(GetCurrentYear(), GetCurrentMonth())));
	}

	// ---------------------------------------------------------------- Deletes allowed
	private static int CountRows(String Qry, DBAdapter db, String... Args) {
		Cursor cr = db.getQueryWhere(Qry, Args);
		// A query without a row counts as 0.
		int ret = cr.moveToFirst() ? cr.getInt(0) : 0;
		cr.close();
		return ret;
	}

	public static boolean CheckUsersForeign(String UserID, DBAdapter db) {
		// True means nothing refers to the row, so it may be deleted; a user is kept while either
		// accounts or transactions point to it.
		return CountRows("Select Count(*) From accounts Where user_id=?", db, UserID) == 0
				&& CountRows("Select Count(*) From transactions Where user_id=?", db, UserID) == 0;
	}

	public static boolean CheckCurrencyForeign(String CurrencyID, DBAdapter db) {
		return CountRows("Select Count(*) From users Where currency_id=?", db, CurrencyID) == 0;
	}

	public static boolean CheckCategoriesForeign(String CategoryID, DBAdapter db) {
		return CountRows("Select Count(*) From transactions Where category_id=?", db, CategoryID) == 0;
	}

	public static boolean CheckAccountsForeign(String AccountID, DBAdapter db) {
		// An account counts as used on either side of a transaction, as source or as target.
		return CountRows("Select Count(*) From transactions Where account_id_1=? Or account_id_2=?", db, AccountID, AccountID) == 0;
	}

	// ---------------------------------------------------------------- Backup and restore
	public static boolean SaveDatabase(Context context) {
		// The result of mkdirs is not checked; if the folder cannot be made, the copy fails and
		// false is returned.
		File Folder = new File(Environment.getExternalStorageDirectory(), ApplicationOfficialName);
		Folder.mkdirs();
		// The current millisecond is in the name, so backups never overwrite one another.
		File Target = new File(Folder, ApplicationOfficialName + "_" + GetNowTimestamp2());
		return CopyFile(context.getDatabasePath(MasterDatabaseName), Target);
	}

	public static boolean RestoreDatabase(String Path, Context context) {
		// Copies over the live database file in place, with no check of what the file at Path
		// holds.
		return CopyFile(new File(Path), context.getDatabasePath(MasterDatabaseName));
	}

	private static boolean CopyFile(File Source, File Target) {
		try {
			InputStream in = new FileInputStream(Source);
			OutputStream out = new FileOutputStream(Target);
			CopyStream(in, out);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			Log.e("Common-CopyFile", String.valueOf(e.getMessage()));
			return false;
		}
	}

	private static void CopyStream(InputStream in, OutputStream out) throws IOException {
		byte[] Buffer = new byte[8192];
		int Len;
		// read gives -1 at the end of the stream; with a non-empty buffer it never gives 0, so the
		// loop stops only at the end.
		while ((Len = in.read(Buffer)) > 0) {
			out.write(Buffer, 0, Len);
		}
	}

	// ---------------------------------------------------------------- Web portal
	public static String RequestGetWebString(String Link) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Link).openConnection();
			// Connecting and reading each give up after 10 seconds and fall into the catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			CopyStream(in, out);
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Every I/O failure, timeouts and HTTP error replies included, becomes this fixed
			// text, which callers can compare against.
			return "NOCONNECTION";
		}
	}

	/** Uploads a file to the portal's FTP drop, logged in with the web access the portal gave. */
	public static void SendFTP(String SourceFile, String TargetFile, DBAdapter db) throws IOException {
		FTPClient ftp = new FTPClient();
		// Connect sits outside the try: if it throws, there is no session to close, and the
		// exception goes to the caller.
		ftp.connect(PORTAL_HOST, PORTAL_FTP_PORT);
		try {
			// Logs in with the web access name and password kept in the registry; both default to
			// "".
			if (!ftp.login(GetRegistry("web_access_username", "", db), GetRegistry("web_access_password", "", db))) {
				throw new IOException("FTP login refused");
			}
			// Binary mode sends the bytes unchanged, and passive mode has the client open the data
			// connection.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			InputStream in = new FileInputStream(SourceFile);
			boolean Stored = ftp.storeFile(TargetFile, in);
			in.close();
			if (!Stored) {
				throw new IOException("FTP upload refused: " + ftp.getReplyString());
			}
			ftp.logout();
		} finally {
			// Runs after success and after each refusal, so the connection is closed either way.
			ftp.disconnect();
		}
	}

	// ---------------------------------------------------------------- Registration
	/** Short code of this device, shown to the user for the offline activation. */
	public static String GetPhoneCode(Context context) {
		// Falls back to the build fingerprint when the device gives no Android id.
		String DeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (DeviceID == null || DeviceID.equals("")) {
			DeviceID = Build.FINGERPRINT;
		}
		CRC32 crc = new CRC32();
		crc.update(DeviceID.getBytes());
		// A CRC32 fits in 32 bits, so the code is always 8 upper-case hex digits, zero-padded.
		return String.format(Locale.US, "%08X", crc.getValue());
	}

	public static String GetEncodeForUser(String Code) {
		// The first 10 hex digits of the salted hash, upper-cased, form the short code a user
		// types in.
		return Digest(Code).substring(0, 10).toUpperCase(Locale.US);
	}

	public static String GetEncodeForStore(String Code) {
		// The full 64-digit lower-case hash of the prefixed code; this is the form compared with
		// registration_data.
		return Digest("STORE" + Code);
	}

	private static String Digest(String Text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(APP_SALT);
			// The salt goes in before the text, and SHA-256 gives 32 bytes, written as 64 hex
			// digits.
			byte[] Hash = md.digest(Text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : Hash) {
				sb.append(String.format(Locale.US, "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// SHA-256 and UTF-8 are always present on the platform, so this turns the checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	private static String GetStoreCodeForDevice(Context context) {
		// Chains the three steps: device code, then user code, then store code.
		return GetEncodeForStore(GetEncodeForUser(GetPhoneCode(context)));
	}

	public static void CheckIfRegistered(Context context, DBAdapter db) {
		// Only ever clears the demo flag; a stored value that does not match leaves ISDEMO as it
		// was.
		if (db.GetSqlString("Select dta From registration_data").equals(GetStoreCodeForDevice(context))) {
			ISDEMO = false;
		}
	}

	public static void ActivateNowForGoogleCheckout(Context context, DBAdapter db) {
		// Has no Where, so every row of registration_data gets this device's store code.
		db.ExecSQL("Update registration_data Set dta=?", new Object[] { GetStoreCodeForDevice(context) });
		ISDEMO = false;
	}

	/** The first use is kept in the registry; true once a day has passed since. */
	public static boolean isProgramUsedFor1Day(DBAdapter db) {
		long Now = GetNowTimestamp2();
		long FirstUse = Long.parseLong(GetRegistry("FIRST_USE_MILIS", "0", db));
		// The first call stores the current time and reports false; FIRST_USE_MILIS has to hold a
		// whole number, or parsing throws.
		if (FirstUse == 0) {
			AddRegistry("FIRST_USE_MILIS", String.valueOf(Now), db);
			return false;
		}
		// Starting at first use T, a call at T+86,400,000 ms or later returns true.
		return Now - FirstUse >= DATE_MILIS_DAYS;
	}
}
