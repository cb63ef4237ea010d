// Stand-in for the store licence library (com.android.vending.licensing), which cannot be had
// here: only the members this app calls. Its licence server always refuses: every check answers
// dontAllow(NOT_LICENSED).
package com.android.vending.licensing;

import android.content.Context;

/** Asks the licence server whether this copy is licensed and tells the callback. */
public class LicenseChecker {

	private boolean destroyed;

	public LicenseChecker(Context context, Policy policy, String publicKey) {
	}

	/**
	 * Answers at once, on the caller's thread.
	 */
	public void checkAccess(LicenseCheckerCallback callback) {
		if (!destroyed) {
			callback.dontAllow(Policy.LicenseResponse.NOT_LICENSED);
		}
	}

	public void onDestroy() {
		destroyed = true;
	}
}
