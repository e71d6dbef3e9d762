/*
 * Maps OID strings to byte-array values in a raw HashMap that the constructor fills with two puts.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.HashMap;

public class EndUserAttributes
{

	HashMap attrs = new HashMap();

	public EndUserAttributes(String attr1OID, byte[] attr1Value, String attr2OID, byte[] attr2Value)
	{	
		this.attrs.put(attr1OID, attr1Value);
		// If both OIDs are equal, this put replaces the first value and GetAttrsCount returns 1.
		this.attrs.put(attr2OID, attr2Value);
	}

	public int GetAttrsCount()
	{
		return attrs.size();
	}

	public byte[] GetAttrValue(String attrOID)
	{
		// An OID not in the map yields null.
		return (byte[])this.attrs.get(attrOID);
	}
};
