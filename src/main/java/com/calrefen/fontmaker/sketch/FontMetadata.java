/*
 * Holds descriptive text for a font: its names, character sets, coverage, an identifier and a URL.
 * The six-argument constructor stores the identifier, letters, digits, punctuation and URL, but
 * none of the three name fields.
 */
package com.calrefen.fontmaker.sketch;

public final
class		FontMetadata
{
	public String	familyName;
	public String	styleName;
	public String	fullName;
	public String	letters;
	public int		coverage;
	String			uniqueId;
	public String	url;
	String			digits;
	String			punctuation;
	
	/**
	 * The argument is ignored; every field stays null and coverage stays 0.
	 */
	FontMetadata(byte unused)
	{
		this();
	}
	/**
	 * fullName is accepted but not passed on, so fullName stays null.
	 */
	FontMetadata(String uniqueId, String letters, String fullName, String digits, String punctuation, String url)
	{
		this(uniqueId, letters, digits, punctuation, url);
	}
	private		FontMetadata()	{}
	private
	FontMetadata(String uniqueId, String letters, String digits, String punctuation, String url)
	{
		this.uniqueId			= uniqueId;
		this.letters			= letters;
		this.digits			= digits;
		this.punctuation		= punctuation;
		this.url				= url;
	}
}
