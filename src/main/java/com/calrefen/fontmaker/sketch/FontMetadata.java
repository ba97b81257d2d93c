package com.calrefen.fontmaker.sketch;

public final
class		FontMetadata
{
	public String	familyName;
	public String	styleName;
	public String	fullName;
	public String	description;
	public int		index;
	String			uniqueId;
	public String	url;
	String			designer;
	String			license;
	
	/**
	 * The argument is ignored; every field stays null and index stays 0.
	 */
	FontMetadata(byte unused)
	{
		this();
	}
	/**
	 * fullName is accepted but not stored; familyName, styleName and fullName stay null.
	 */
	FontMetadata(String uniqueId, String description, String fullName, String designer, String license, String url)
	{
		this(uniqueId, description, designer, license, url);
	}
	private		FontMetadata()	{}
	private
	FontMetadata(String uniqueId, String description, String designer, String license, String url)
	{
		this.uniqueId			= uniqueId;
		this.description		= description;
		this.designer			= designer;
		this.license			= license;
		this.url				= url;
	}
}
