package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Information of a private key (its public keys), by which certificates are asked for.
 */
public class EndUserPrivateKeyInfo
{
	byte[] data;

	public EndUserPrivateKeyInfo(byte[] data)
	{
		this.data = data;
	}
}
