package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Carries the handle of a hash in progress, from EndUser.CtxHashBegin to EndUser.CtxHashFree.
 */
public class EndUserHashContext
{
	private long handle;

	public EndUserHashContext(long handle)
	{
		this.handle = handle;
	}

	public long GetHandle()
	{
		return this.handle;
	}
}
