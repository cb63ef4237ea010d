// Stand-in for the store licence library (com.android.vending.licensing), which cannot be had
// here: only the members this app calls.
package com.android.vending.licensing;

/** Receives the answer of a licence check. */
public interface LicenseCheckerCallback {

	/** Errors of the app itself that keep the check from running. */
	enum ApplicationErrorCode {
	}

	void allow();

	void dontAllow(Policy.LicenseResponse response);

	void applicationError(ApplicationErrorCode errorCode);
}
