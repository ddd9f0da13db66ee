/*
 * Holds a key and a salt as two public string fields.
 */
package com.fenrirel.sum_up_competitive.network.crypto;

public class KeySalt {
	public String key;
	public String salt;
}
