/*
 * Wraps a list of certificates, each its own byte array, and gives count and per-index access; the
 * array passed in is stored as is.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserCertificates 
{
	byte[][] certificates;

	public EndUserCertificates(byte[][] certificates)
	{
		this.certificates = certificates;
	}

	public byte[][] GetCertificates()
	{
		return this.certificates;
	}

	public int GetCertificatesCount()
	{
		// A null list counts as 0.
		if (certificates != null)
			return certificates.length;

		return 0;
	}

	public byte[] GetCertificate(int index)
	{
		// An index at or past the end yields null.
		if (index >= this.certificates.length)
			return null;

		return this.certificates[index];
	}
}
