package com.tordera.certificateAuthority.endUser.libraries.signJava;

// Носитель с закрытым ключом
public class EndUserKeyMedia {
	// Тип устройства для работы с носителями ключей
	private int typeIndex;
	// Индекс носителя ключа на устройстве
	private int devIndex;
	// Пароль для доступа к носителю
	private String password;

	// Конструктор с параметрами, который задает значения всем полям
	public EndUserKeyMedia(int typeIndex, int devIndex, String password) {
		// No range check on either index. The password is kept as the String given.
		this.typeIndex = typeIndex;
		this.devIndex = devIndex;
		this.password = password;
	}

	// Методы получения значения данного поля
	public int GetTypeIndex()					{ return typeIndex; }
	public int GetDevIndex()					{ return devIndex; }
	public String GetPassword()					{ return password; }

	// Методы задания значения данного поля
	public void SetTypeIndex(int typeIndex)		{ this.typeIndex = typeIndex; }
	public void SetDevIndex(int devIndex)		{ this.devIndex = devIndex; }
	public void SetPassword(String password)	{ this.password = password; }

}
