/*
 * Hands out sequence numbers one by one; synchronized, so concurrent callers get distinct values.
 */
package com.jalvetra.util;

public class UnsUUID {

	private static short sequence = 0;

	public synchronized static short getSequence() {
		// A short counter, so after 32767 it wraps to -32768.
		return sequence++;
	}

}
