/*
 * Pairs a fixed long handle with a byte array that SetData can swap; the array reference is stored
 * and returned directly.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserCoupleSignContext 
{
	private long handle;
	private byte[] data;

	public EndUserCoupleSignContext(long handle, byte[] data)
	{
		this.handle = handle;
		this.data = data;
	}

	public long GetHandle()
	{
		return this.handle;
	}

	public byte[] GetData()
	{
		return this.data;
	}

	public void SetData(byte[] data)
	{
		this.data = data;
	}
}
