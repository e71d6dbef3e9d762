/*
 * Checked exception carrying an integer error code alongside the usual message and cause. Only the
 * (message, errorCode) constructor sets the code; every other constructor leaves GetErrorCode
 * returning 0.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserException extends Exception 
{
	private static final long serialVersionUID = 1L;
	private int errorCode = 0;

	public EndUserException()
	{
		super();
	}

	public EndUserException(String message)
	{
		super(message);
	}

	public EndUserException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EndUserException(Throwable cause)
	{
		super(cause);
	}
	
	public EndUserException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int GetErrorCode()
	{
		return this.errorCode;
	}
}
