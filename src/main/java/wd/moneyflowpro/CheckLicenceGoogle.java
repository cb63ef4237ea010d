/*
 * Receives licence check results and sets Common.ISDEMO from them, keeping a PROBABLY_FAKE_COPY
 * flag in the registry so inconclusive answers reuse the last definite result. Each callback opens
 * its own DBAdapter on Common.MAIN_CONTEXT and closes it before returning.
 */
package wd.moneyflowpro;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Policy;

public class CheckLicenceGoogle implements LicenseCheckerCallback {

	@Override
	public void allow() {
		Common.ISDEMO=false;
		DBAdapter db = new DBAdapter(Common.MAIN_CONTEXT);
		db.open();
		// NO PROBABLY_FAKE_COPY
		Common.AddRegistry("PROBABLY_FAKE_COPY", "0", db);
		Common.ActivateNowForGoogleCheckout(Common.MAIN_CONTEXT, db);
		db.close();
	}

	@Override
	public void dontAllow(Policy.LicenseResponse response) {
		DBAdapter db = new DBAdapter(Common.MAIN_CONTEXT);
		db.open();
		switch (response)
		{
		 case NOT_LICENSED:
	     // Unlicensed user
			Common.ISDEMO=true;
			Common.AddRegistry("PROBABLY_FAKE_COPY", "1", db);
	     break;
		// Any response other than NOT_LICENSED is inconclusive: demo mode follows the stored flag,
		// which reads as 0 when never written.
		default:
			if ( Common.GetRegistry("PROBABLY_FAKE_COPY", "0", db).equals("1") )
			{
		 		Common.ISDEMO=true;
			}
			else
			{
		 		Common.ISDEMO=false;
			}
		 break;
		}
    	db.close();
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		DBAdapter db = new DBAdapter(Common.MAIN_CONTEXT);
		db.open();
		// Same rule as the inconclusive branch of dontAllow: only a stored 1 turns demo mode on.
		if ( Common.GetRegistry("PROBABLY_FAKE_COPY", "0", db).equals("1") )
		{
	 		Common.ISDEMO=true;
			// STILL PROBABLY_FAKE_COPY
		}
		else
		{
	 		Common.ISDEMO=false;
		}
  	db.close();
	}

}
