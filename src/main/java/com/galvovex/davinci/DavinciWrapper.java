/*
 * Declares a native method whose body must come from a loaded native library.
 */
package com.galvovex.davinci;

public class DavinciWrapper {
	public native byte[] DecodeFunction(byte[] data, long datalen, byte[] key, long keylen, byte[] outLen, long len, int hasZipped);
}
