// Stand-in for the store licence library (com.android.vending.licensing), which cannot be had
// here: only the members this app calls.
package com.android.vending.licensing;

/** Keeps the salt, package and device a cached licence answer would be tied to. */
public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		// No licence answer is ever cached here, so nothing is obfuscated.
	}
}
