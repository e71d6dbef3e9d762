package com.tordera.certificateAuthority.endUser.libraries.signJava;

/**
 * Mutable holder for a key medium with its source type and error-display flag. No value is
 * checked.
 */
public class EndUserKeyMediaSettings
{
	private int sourceType;
	private boolean showErrors;
	private EndUserKeyMedia keyMedia;

	public EndUserKeyMediaSettings(int sourceType, boolean showErrors, EndUserKeyMedia keyMedia)
	{
		this.sourceType = sourceType;
		this.showErrors = showErrors;
		this.keyMedia = keyMedia;
	}

	public int GetSourceType()
	{
		return sourceType;
	}

	public void SetSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public boolean GetShowErrors()
	{
		return showErrors;
	}

	public void SetShowErrors(boolean showErrors)
	{
		this.showErrors = showErrors;
	}

	public EndUserKeyMedia GetKeyMedia()
	{
		return keyMedia;
	}

	public void SetKeyMedia(EndUserKeyMedia keyMedia)
	{
		this.keyMedia = keyMedia;
	}
}
