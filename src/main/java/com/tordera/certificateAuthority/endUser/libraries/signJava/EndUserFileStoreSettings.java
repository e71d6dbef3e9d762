package com.tordera.certificateAuthority.endUser.libraries.signJava;

// Параметры файлового хранилища сертификатов и списков отозванных сертификатов
public class EndUserFileStoreSettings {
	// Путь к файловому хранилищу
	private String path;
	// Признак проверки списков отозванных сертификатов
	private boolean checkCRLs;
	// Признак автоматического обновления данных хранилища
	private boolean autoRefresh;
	// Признак использования только собственных списков отозванных сертификатов
	private boolean ownCRLsOnly;
	// Признак использования полных и частичных (дельта) списков отозванных сертификатов
	private boolean fullAndDeltaCRLs;
	// Признак автоматической загрузки списков отозванных сертификатов
	private boolean autoDownloadCRLs;
	// Признак сохранения загруженных сертификатов
	private boolean saveLoadedCerts;
	// Время устаревания данных файлового хранилища
	private int expireTime;

	// Конструктор с параметрами, который задает значения всем полям
	public EndUserFileStoreSettings(String path, boolean checkCRLs, boolean autoRefresh,
			boolean ownCRLsOnly, boolean fullAndDeltaCRLs, boolean autoDownloadCRLs,
			boolean saveLoadedCerts, int expireTime)
	{
		// Values are stored as given. No check of path or expireTime is made here, so null and
		// negative values pass through.
		this.path = path;
		this.checkCRLs = checkCRLs;
		this.autoRefresh = autoRefresh;
		this.ownCRLsOnly = ownCRLsOnly;
		this.fullAndDeltaCRLs = fullAndDeltaCRLs;
		this.autoDownloadCRLs = autoDownloadCRLs;
		this.saveLoadedCerts = saveLoadedCerts;
		this.expireTime = expireTime;
	}

	// Методы получения значения данного поля
	public String GetPath()				{ return path; }
	/**
	 * Boolean getters use the Get prefix here, not Is as in other classes of this package.
	 */
	public boolean GetCheckCRLs()		{ return checkCRLs; }
	public boolean GetAutoRefresh()		{ return autoRefresh; }
	public boolean GetOwnCRLsOnly()		{ return ownCRLsOnly; }
	public boolean GetFullAndDeltaCRLs(){ return fullAndDeltaCRLs; }
	public boolean GetAutoDownloadCRLs(){ return autoDownloadCRLs; }
	public boolean GetSaveLoadedCerts(){ return saveLoadedCerts; }
	public int GetExpireTime()			{ return expireTime; }

	// Методы задания значения данного поля
	public void SetPath(String path)						{ this.path = path; }
	public void SetCheckCRLs(boolean checkCRLs)				{ this.checkCRLs = checkCRLs; }
	public void SetAutoRefresh(boolean autoRefresh)			{ this.autoRefresh = autoRefresh; }
	public void SetOwnCRLsOnly(boolean ownCRLsOnly)			{ this.ownCRLsOnly = ownCRLsOnly; }
	public void SetFullAndDeltaCRLs(boolean fullAndDeltaCRLs){ this.fullAndDeltaCRLs = fullAndDeltaCRLs; }
	public void SetAutoDownloadCRLs(boolean autoDownloadCRLs){ this.autoDownloadCRLs = autoDownloadCRLs; }
	public void SetSaveLoadedCerts(boolean saveLoadedCerts){ this.saveLoadedCerts = saveLoadedCerts; }
	public void SetExpireTime(int expireTime)				{ this.expireTime = expireTime; }

}
