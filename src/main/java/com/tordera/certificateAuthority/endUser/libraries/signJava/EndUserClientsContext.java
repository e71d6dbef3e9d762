/*
 * Wraps a long handle that can be read and replaced; the class does nothing else with it.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserClientsContext 
{
	private long handle;

	public EndUserClientsContext(long handle)
	{
		this.handle = handle;
	}

	public long GetHandle()
	{
		return this.handle;
	}

	public void SetHandle(long handle)
	{
		this.handle = handle;
	}
}
