/*
 * Mutable holder for OCSP settings: whether OCSP is used, the beforeStore flag, and the service
 * address and port. Values are stored and returned exactly as set, with no validation and no
 * checks between fields, so address and port may be filled in even when useOCSP is false.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserOCSPSettings
{
	private boolean useOCSP;
	private boolean beforeStore;
	private String address;
	private String port;

	public EndUserOCSPSettings(boolean useOCSP, boolean beforeStore, String address, String port)
	{
		this.useOCSP = useOCSP;
		this.beforeStore = beforeStore;
		this.address = address;
		this.port = port;
	}

	public boolean GetUseOCSP()
	{
		return useOCSP;
	}

	public void SetUseOCSP(boolean useOCSP)
	{
		this.useOCSP = useOCSP;
	}

	public boolean GetBeforeStore()
	{
		return beforeStore;
	}

	public void SetBeforeStore(boolean beforeStore)
	{
		this.beforeStore = beforeStore;
	}

	public String GetAddress()
	{
		return address;
	}

	public void SetAddress(String address)
	{
		this.address = address;
	}

	public String GetPort()
	{
		return port;
	}

	public void SetPort(String port)
	{
		this.port = port;
	}
}
