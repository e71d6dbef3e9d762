/*
 * Wraps a long handle value that this class never interprets; the no-argument constructor starts
 * it at 0.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserPrivateKeyContext
{
	private long handle;

	public EndUserPrivateKeyContext()
	{
		this.handle = 0;
	}

	public EndUserPrivateKeyContext(long handle)
	{
		this.handle = handle;
	}

	public long GetHandle()
	{
		return handle;
	}

	public void SetHandle(long handle)
	{
		this.handle = handle;
	}
}
