/*
 * Checked exception that carries an integer code next to a message or cause; toString prints both,
 * for example "[ code = 3, msg = ...]".
 */
package com.calvevo.download;

public class CodedException extends Exception{
	private int code;

	public int getCode()
	{
		return this.code;
	}

	public CodedException(int code, Throwable cause)
	{
		super(cause);
		this.code = code;
	}

	public CodedException(int code, String msg)
	{
		super(msg);
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "[ code = " + getCode() + ", msg = " + getMessage() + "]";
	}
}
