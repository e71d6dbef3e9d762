package com.tordera.certificateAuthority.endUser.libraries.signJava;

// Носители ключей пользователя
public class EndUserKeyMediaSettings {
	// Тип источника ключа
	private int sourceType;
	// Отображать ошибки
	private boolean showErrors;
	// Данные носителя с ключом
	private EndUserKeyMedia keyMedia;

	// Конструктор с параметрами, который задает значения всем полям
	EndUserKeyMediaSettings(int sourceType, boolean showErrors, EndUserKeyMedia keyMedia) {
		this.sourceType = sourceType;
		this.showErrors = showErrors;
		// keyMedia is kept by reference, so later changes to that EndUserKeyMedia are seen through
		// this object.
		this.keyMedia = keyMedia;
	}

	// Методы получения и задания значений данных полей
	public int GetSourceType()					{ return sourceType; }
	public void SetSourceType(int sourceType)	{ this.sourceType = sourceType; }
	public boolean GetShowErrors()				{ return showErrors; }
	public void SetShowErrors(boolean showErrors)	{ this.showErrors = showErrors; }
	public EndUserKeyMedia GetKeyMedia()		{ return keyMedia; }
	public void SetKeyMedia(EndUserKeyMedia keyMedia)	{ this.keyMedia = keyMedia; }

}
