package com.tordera.certificateAuthority.endUser.libraries.signJava;

/** Класс, описывающий сессию */
public class EndUserSession {
	private long handle;  
    /**
     * The data array is stored and returned by reference, so the caller and the session share it.
     */
    private byte[] data;
    public EndUserSession(long handle, byte[] data)
    {
	    this.handle = handle;
	    this.data = data;
    }
    /** Возвращает дескриптор сессии */
    public long GetHandle() { return handle; }
    /** Возвращает данные сессии */
    public byte[] GetData() { return data; }
    /** Устанавливает данные сессии 
     * @param data - данные  */    
    public void SetData(byte[] data) {this.data = data; }
}
