/*
 * Mutable holder for one client's name, login, numeric type, password and address. The constructor
 * sets all five, and each has a getter plus a setter that replaces the value without checks.
 * Because the object is shared by reference, anyone holding it sees later changes.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserClientInfo {

	private String clientName;
	private String clientLogin;
	private int clientType;
	private String clientPassword;
	private String clientAddress;

	public EndUserClientInfo( String clientName, String clientLogin, int clientType, String clientPassword, String clientAddress)
	{
		this.clientName = clientName;
		this.clientLogin = clientLogin;
		this.clientType = clientType;
		this.clientPassword = clientPassword;
		this.clientAddress = clientAddress;
	}

	public String GetClientName()
	{
		return this.clientName;
	}

	public String GetClientLogin()
	{
		return this.clientLogin;
	}

	public int GetClientType()
	{
		return this.clientType;
	}

	public String GetClientPassword()
	{
		return this.clientPassword;
	}

	public String GetClientAddress()
	{
		return this.clientAddress;
	}

	public void SetClientName(String name) 
	{
		this.clientName = name;
	}

	public void SetClientLogin(String login)
	{
		this.clientLogin = login;
	}

	public void SetClientType(int type)
	{
		this.clientType = type;
	}

	/**
	 * Replaces the stored password as given; null or empty strings are accepted like any other
	 * value.
	 */
	public void SetClientPassword(String password)
	{
		this.clientPassword = password;
	}

	public void SetClientAddress(String address)
	{
		this.clientAddress = address;
	}

}
