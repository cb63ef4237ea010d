// Stand-in for the store licence library (com.android.vending.licensing), which cannot be had
// here: only the members this app calls.
package com.android.vending.licensing;

/** Decides, from the licence server's answers, whether the app may run. */
public interface Policy {

	/** What the licence server answered. */
	enum LicenseResponse {
		NOT_LICENSED
	}
}
