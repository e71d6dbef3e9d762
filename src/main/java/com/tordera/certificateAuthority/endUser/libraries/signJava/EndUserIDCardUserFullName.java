/*
 * Immutable holder for three name strings, set once in the constructor and read back by getters.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserIDCardUserFullName {

	private String subjSurname;
	private String subjName;
	private String subjGivenname;
	
	public EndUserIDCardUserFullName(
			String subjSurname,
			String subjName,
			String subjGivenname) 
	{
		this.subjSurname = subjSurname;
		this.subjName = subjName;
		this.subjGivenname = subjGivenname;
	}
	
	public String GetSubjSurname()
	{
		return this.subjSurname;
	}
	
	public String GetSubjName()
	{
		return this.subjName;
	}
	
	public String GetSubjGivenname()
	{
		return this.subjGivenname;
	}

}
