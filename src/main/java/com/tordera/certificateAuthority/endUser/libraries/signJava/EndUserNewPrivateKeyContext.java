/*
 * Pairs a private key context with an untyped request list, keeping both references exactly as
 * passed and exposing them through getters only.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.ArrayList;

public class EndUserNewPrivateKeyContext
{
	private EndUserPrivateKeyContext privateKeyContext;
	private ArrayList requestList;

	public EndUserNewPrivateKeyContext(EndUserPrivateKeyContext privateKeyContext, ArrayList requestList)
	{
		this.privateKeyContext = privateKeyContext;
		this.requestList = requestList;
	}

	public EndUserPrivateKeyContext GetPrivateKeyContext()
	{
		return privateKeyContext;
	}

	public ArrayList GetRequestList()
	{
		return requestList;
	}
}
