/*
 * Read-only key description holding a type, a usage value and the key IDs, with a flag derived
 * once in the constructor.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserPrivateKeyInfoEx
{
	private int keyType;
	private int keyUsage;
	private String[] keyIDs;
	private boolean isTrustedKeyIDs;

	public EndUserPrivateKeyInfoEx(int keyType, int keyUsage, String[] keyIDs)
	{
		this.keyType = keyType;
		this.keyUsage = keyUsage;
		this.keyIDs = keyIDs;
		// True only for exactly one ID, so {"a"} gives true and {"a","b"} or an empty array gives
		// false; a null array throws here.
		this.isTrustedKeyIDs = (keyIDs.length == 1);
	}

	public int GetKeyType()
	{
		return keyType;
	}

	public int GetKeyUsage()
	{
		return keyUsage;
	}

	public String[] GetKeyIDs()
	{
		return keyIDs;
	}

	public boolean GetIsTrustedKeyIDs()
	{
		return isTrustedKeyIDs;
	}
}
