package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Carries the handle of a library context, made by EndUser.CtxCreate.
 */
public class EndUserContext
{
	private long handle;

	public EndUserContext(long handle)
	{
		this.handle = handle;
	}
}
