package au.com.quararia.jatlom;

/**
 * Describes a parameter.
 */
public class ParamDesc
{
	private String name;
	private TypeDesc typeDesc;
	private Variant defaultValue;
	private boolean returnValue;
	private boolean inDirection;
	/**
	 * inDirection and outDirection are independent, so an in/out parameter has both true.
	 */
	private boolean outDirection;
	private boolean optional;
	private boolean lcid;
	private boolean customData;
	/**
	 * Boxed, so null means no member id. equals therefore compares it as an object, not with !=.
	 */
	private Integer memberId;

	/**
	 * Returns the default value of the parameter.
	 * 
	 * @return The default value, or <code>null</code>
	 */
	public Variant getDefaultValue()
	{
		return this.defaultValue;
	}

	/**
	 * Returns <code>true</code> if the parameter direction includes "in".
	 */
	public boolean isInDirection()
	{
		return this.inDirection;
	}

	/**
	 * Returns <code>true</code> if the parameter direction includes "out".
	 */
	public boolean isOutDirection()
	{
		return this.outDirection;
	}

	/**
	 * Returns whether the parameter has default value.
	 * Implies that a default value is specified in the type library.
	 */
	public boolean hasDefaultValue()
	{
		// Presence of a default depends only on defaultValue being non-null. No separate flag
		// exists.
		if (this.defaultValue != null)
			return true;
		
		return false;
	}

	/**
	 * Returns whether this parameter represents the value returned
	 * from the method.
	 */
	public boolean isReturnValue()
	{
		return this.returnValue;
	}

	/**
	 * Returns whether the parameter is optional.
	 */
	public boolean isOptional()
	{
		return this.optional;
	}

	/**
	 * Returns whether the parameter has custom data associated with it.
	 */
	public boolean hasCustomData()
	{
		return this.customData;
	}

	/**
	 * Returns whether the parameter is an lcid.
	 */
	public boolean isLcid()
	{
		return this.lcid;
	}

	/**
	 * Returns the name of the parameter, if known.
	 * 
	 * @return The name, or <code>null</code>
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns the type of the parameter.
	 */
	public TypeDesc getTypeDesc()
	{
		return this.typeDesc;
	}
	
	public Integer getMemberId()
	{
		return this.memberId;
	}
	
	public boolean equals(Object obj)
	{
		// A null or non-ParamDesc argument gives false.
		if (obj instanceof ParamDesc)
			return equals((ParamDesc)obj);
		
		return false;
	}
	
	/**
	 * Compares every field. A null argument throws NullPointerException when called with a
	 * ParamDesc-typed reference.
	 */
	public boolean equals(ParamDesc paramDesc)
	{		
		if (!Utils.areObjectsEqual(this.name, paramDesc.name))
			return false;
		if (!Utils.areObjectsEqual(this.typeDesc, paramDesc.typeDesc))
			return false;
		if (!Utils.areObjectsEqual(this.defaultValue, paramDesc.defaultValue))
			return false;
		if (this.returnValue != paramDesc.returnValue)
			return false;
		if (this.inDirection != paramDesc.inDirection)
			return false;
		if (this.outDirection != paramDesc.outDirection)
			return false;
		if (this.optional != paramDesc.optional)
			return false;
		if (this.lcid != paramDesc.lcid)
			return false;
		if (this.customData != paramDesc.customData)
			return false;
		if (!Utils.areObjectsEqual(this.memberId, paramDesc.memberId))
			return false;

		return true;
	}
}
