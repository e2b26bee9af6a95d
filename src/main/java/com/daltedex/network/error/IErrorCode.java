/*
 * Contract for an error pairing a numeric code with a message.
 */
package com.daltedex.network.error;

public interface IErrorCode {
	int getCode();

	String getMessage();
}
