/*
 * Logging contract with one method per level, taking a message, an exception, or both.
 */
package com.jalvetra.log;

public interface ILogger {
	void i(String msg);

	void d(String msg);

	void v(String msg);

	void w(String msg);

	void e(String msg);

	void i(Exception e);

	void e(Exception e);

	void i(String msg, Throwable e);

	void e(String msg, Throwable e);
}
