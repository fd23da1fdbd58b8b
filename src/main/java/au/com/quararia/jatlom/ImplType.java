package au.com.quararia.jatlom;

/**
 * Describes an interface implemented by a type.
 */
public class ImplType
{
	private boolean defaultVTable;
	/**
	 * Backs isDefault().
	 */
	private boolean dflt;
	private boolean source;
	private boolean restricted;
	/**
	 * ImplType has no equals override, so two instances describing the same interface are equal
	 * only by identity.
	 */
	private ITypeInfo typeInfo;

	/**
	 * Returns whether the interface is the defaultVTable interface.
	 */
	public boolean isDefaultVTable()
	{
		return this.defaultVTable;
	}

	/**
	 * Returns whether the interface is default.
	 */
	public boolean isDefault()
	{
		return this.dflt;
	}

	/**
	 * Returns whether the interface is not accessible by script.
	 */
	public boolean isRestricted()
	{
		return this.restricted;
	}

	/**
	 * Returns whether the interface is a source of events.
	 */
	public boolean isSource()
	{
		return this.source;
	}

	/**
	 * Returns the type that describes the interface.
	 * 
	 * @return Type info.
	 */
	public ITypeInfo getTypeInfo()
	{
		return this.typeInfo;
	}
}
