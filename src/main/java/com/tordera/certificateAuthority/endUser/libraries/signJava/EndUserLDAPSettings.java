package com.tordera.certificateAuthority.endUser.libraries.signJava;

// Параметры ldap-сервера для загрузки сертификатов и списков отозванных сертификатов
public class EndUserLDAPSettings {
	// Признак использования ldap-сервера при загрузке сертификатов
	// и списков отозванных сертификатов
	private boolean useLDAP;
	// Адрес ldap-сервера
	private String address;
	// Порт ldap-сервера
	private String port;
	// Признак анонимного доступа к ldap-серверу
	private boolean anonymous;
	// Имя пользователя для доступа к ldap-серверу
	private String user;
	// Пароль пользователя для доступа к ldap-серверу
	private String password;

	// Конструктор с параметрами, который задает значения всем полям
	public EndUserLDAPSettings(boolean useLDAP, String address, String port,
			boolean anonymous, String user, String password)
	{
		// The port is kept as a String and is not parsed or checked here. user and password are
		// held even when anonymous is true.
		this.useLDAP = useLDAP;
		this.address = address;
		this.port = port;
		this.anonymous = anonymous;
		this.user = user;
		this.password = password;
	}

	// Методы получения и задания значений данных полей
	public boolean GetUseLDAP()					{ return useLDAP; }
	public void SetUseLDAP(boolean useLDAP)		{ this.useLDAP = useLDAP; }
	public String GetAddress()					{ return address; }
	public void SetAddress(String address)		{ this.address = address; }
	public String GetPort()						{ return port; }
	public void SetPort(String port)			{ this.port = port; }
	/**
	 * The anonymous flag is stored alone. Setting it does not clear user or password.
	 */
	public boolean GetAnonymous()				{ return anonymous; }
	public void SetAnonymous(boolean anonymous)	{ this.anonymous= anonymous; }
	public String GetUser()						{ return user; }
	public void SetUser(String user)			{ this.user = user; }
	public String GetPassword()					{ return password; }
	public void SetPassword(String password)	{ this.password = password; }

}
