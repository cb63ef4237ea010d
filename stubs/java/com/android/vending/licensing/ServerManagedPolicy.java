// Stand-in for the store licence library (com.android.vending.licensing), which cannot be had
// here: only the members this app calls.
package com.android.vending.licensing;

import android.content.Context;

/** The policy that follows the licence server's answers. */
public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		// The licence server's refusal is passed on as it is; there is nothing to remember.
	}
}
