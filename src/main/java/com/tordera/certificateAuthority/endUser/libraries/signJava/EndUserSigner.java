package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Pairs the unsigned signer structure with the serialized attributes and hash. Both arrays are
 * kept as passed, not copied.
 */
public class EndUserSigner
{
	private byte[] unsignedSigner;
	private byte[] attrsHash;
	
	/**
	 * Конструктор EndUserSigner.
	 * @param unsignedSigner неподписанная структура от подписанта;
	 * @param attrsHash сериализованные дополнительные атрибуты и хэш-данные.
	 */
	public EndUserSigner(byte[] unsignedSigner, byte[] attrsHash)
	{
		this.unsignedSigner = unsignedSigner;
		this.attrsHash = attrsHash;
	}
	
	public byte[] GetUnsignedSigner(){return unsignedSigner;}
	public byte[] GetAttrsHash(){return attrsHash;}
}
