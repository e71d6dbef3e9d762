package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Base64;

/** Класс, для преобразования данных в BASE64 */
public class EndUserBASE64Converter {
	public static byte[] Encode(byte[] data)
	{
		return Base64.getEncoder().encode(data);
	}
}
