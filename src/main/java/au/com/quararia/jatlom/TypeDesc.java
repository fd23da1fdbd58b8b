package au.com.quararia.jatlom;

import java.util.Objects;

/**
 * Describes a type.
 */
public class TypeDesc
{
	/** VarType (one of VarType.*) */
	private int type;
	private TypeDesc pointedToType;
	private TypeDesc safeArrayType;
	private ITypeInfo userDefinedType;

	/**
	 * Returns the type of data that a pointer references.
	 * Null for other values.
	 * 
	 * @return TypeDesc or null
	 */
	public TypeDesc getPointedToType()
	{
		return this.pointedToType;
	}

	/**
	 * Returns for VT_SAFEARRAY the type of each element of the array.
	 * Null for other values.
	 * 
	 * @return TypeDesc or null
	 */
	public TypeDesc getSafeArrayType()
	{
		return this.safeArrayType;
	}

	/**
	 * Returns the variant type of the described variable.
	 * 
	 * @return VarType
	 */
	public VarType getType()
	{
		return VarType.getClassForType(this.type);
	}

	/**
	 * Returns the user defined type that describes the values that can be
	 * stored in the described variable.
	 * 
	 * @return The Type information of the user defined type
	 */
	public ITypeInfo getUserDefinedType()
	{
		return this.userDefinedType;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof TypeDesc)
			return equals((TypeDesc)obj);
		
		return false;
	}
	
	public boolean equals(TypeDesc typeDesc)
	{
		if (this.type != typeDesc.type)
			return false;
		// Recurses down the chain of pointed-to types, so pointer depth and target type must both
		// match.
		if (!Utils.areObjectsEqual(this.pointedToType, typeDesc.pointedToType))
			return false;
		if (!Utils.areObjectsEqual(this.safeArrayType, typeDesc.safeArrayType))
			return false;
		// The user defined type is compared by reference, not with equals.
		if (this.userDefinedType != typeDesc.userDefinedType)
			return false;
		
		return true;
	}

	/**
	 * Hashes the fields that equals compares. ITypeInfo keeps the identity hash, as the user defined
	 * type is compared by reference.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(type, pointedToType, safeArrayType, userDefinedType);
	}
}
