package au.com.quararia.jatlom;

/**
 * Encapsulates type library documentation.
 */
public class TypeLibAttributes
{
	private String name;
	private String desc;
	/**
	 * Together with the version fields, this supplies the arguments that
	 * ITypeLib.loadTypeLibByGUID takes. A null GUID makes that method throw
	 * IllegalArgumentException.
	 */
	private String GUID;
	private int majorVersion;
	private int minorVersion;
	private boolean control;
	private boolean hidden;
	private boolean restricted;
	/**
	 * Null when the path could not be found, so callers must check before building a File from it.
	 */
	private String filePath;

	/**
	 * The name of the type library.  This may be <code>null</code>
	 * if the type library does not specify any embedded name string.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * The description of the type library.  May be <code>null</code>
	 * if the type library does not specify any description.
	 */
	public String getDescription()
	{
		return this.desc;
	}

	/**
	 * The GUID of the type library.  May be <code>null</code>
	 * if the type library does not specify a GUID.
	 */
	public String getGUID()
	{
		return this.GUID;
	}

	/**
	 * The full file path from which the type library was loaded.
	 * May be <code>null</code> if the path could not be sourced.
	 */
	public String getTypeLibraryFilePath()
	{
		return this.filePath;
	}

	/**
	 * Returns <code>true</code> if the type library is a control,
	 * <code>false</code> otherwise.
	 */
	public boolean isControl()
	{
		return this.control;
	}

	/**
	 * Returns <code>true</code> if the type library is hidden,
	 * <code>false</code> otherwise.
	 */
	public boolean isHidden()
	{
		return this.hidden;
	}

	/**
	 * Returns <code>true</code> if the type library is marked as restricted,
	 * <code>false</code> otherwise.
	 */
	public boolean isRestricted()
	{
		return this.restricted;
	}

	/**
	 * The major version number of the type library.
	 * 
	 * @return The major version.
	 */
	public int getMajorVersion()
	{
		return this.majorVersion;
	}
	
	/**
	 * The minor version number of the type library.
	 * 
	 * @return The minor version.
	 */
	public int getMinorVersion()
	{
		return this.minorVersion;
	}
}
