/*
 * Pairs a long session handle with a byte array of session data, both replaceable through setters.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

public class EndUserSession
{
	 private long handle;
	 private byte[] data;
	 
	 /**
		 * Конструктор EndUserSession.
		 * @param handle дескриптор сессии;
		 * @param data данные сессии.
		 */
	 public EndUserSession(long handle, byte[] data)
	 {
	  this.handle = handle;
	  this.data = data;
	 }
	 
	 public long GetHandle(){return handle;}
	 public void SetHandle(long handle){this.handle = handle;}
	 /**
	  * Returns the stored array itself, not a copy, so changes to it alter this session's data.
	  */
	 public byte[] GetData(){return data;}
	 public void SetData(byte[] data){this.data = data;}
}
