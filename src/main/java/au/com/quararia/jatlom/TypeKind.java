package au.com.quararia.jatlom;

/**
 * Enumerates the possibilities for the kind of type represented by a usage
 * of ITypeInfo.
 */
public class TypeKind
{
	/** An enumeration type. */
	public final static TypeKind TKIND_ENUM = new TypeKind(0);

	/** A record type (struct). */
	public final static TypeKind TKIND_RECORD = new TypeKind(1);

	/** A module with only static functions and data. */
	public final static TypeKind TKIND_MODULE = new TypeKind(2);

	/** An interface with virtual functions. */
	public final static TypeKind TKIND_INTERFACE = new TypeKind(3);

	/** A type that describes a set of IDispatch functions that are callable through a single IDispatch. */
	public final static TypeKind TKIND_DISPATCH = new TypeKind(4);

	/** A set of implemented component object interfaces. */
	public final static TypeKind TKIND_COCLASS = new TypeKind(5);

	/** An alias for another type (a typedef). */
	public final static TypeKind TKIND_ALIAS = new TypeKind(6);

	/** A type that describes a union. */
	public final static TypeKind TKIND_UNION = new TypeKind(7);

	/**
	 * Stands for any raw value outside 0..7. It is equal to every other instance with kind -1.
	 */
	public final static TypeKind UNKNOWN = new TypeKind(-1);
	
	private final int kind;
	
	/**
	 * Private, so these nine constants are the only instances, and == agrees with equals.
	 */
	private TypeKind(int kind)
	{
		this.kind  = kind;
	}
	
	static TypeKind getClassForKind(int kind)
	{
		switch (kind)
		{
		case 0:
			return TypeKind.TKIND_ENUM;
		case 1:
			return TypeKind.TKIND_RECORD;
		case 2:
			return TypeKind.TKIND_MODULE;
		case 3:
			return TypeKind.TKIND_INTERFACE;
		case 4:
			return TypeKind.TKIND_DISPATCH;
		case 5:
			return TypeKind.TKIND_COCLASS;
		case 6:
			return TypeKind.TKIND_ALIAS;
		case 7:
			return TypeKind.TKIND_UNION;
		default:
			return TypeKind.UNKNOWN;
		}
	}
	
	public String toString()
	{
		switch (this.kind)
		{
		case 0:
			return "TKIND_ENUM";
		case 1:
			return "TKIND_RECORD";
		case 2:
			return "TKIND_MODULE";
		case 3:
			return "TKIND_INTERFACE";
		case 4:
			return "TKIND_DISPATCH";
		case 5:
			return "TKIND_COCLASS";
		case 6:
			return "TKIND_ALIAS";
		case 7:
			return "TKIND_UNION";
		default:
			return "UNKNOWN";
		}
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof TypeKind)
			return equals((TypeKind)obj);
		
		return false;
	}
	
	/**
	 * A null argument throws NullPointerException when called with a TypeKind-typed reference. The
	 * Object overload returns false for null instead.
	 */
	public boolean equals(TypeKind typeKind)
	{
		if (typeKind.kind == this.kind)
			return true;
		
		return false;
	}
	
	/**
	 * Consistent with equals because both use only kind. UNKNOWN hashes to -1.
	 */
	public int hashCode()
	{
		return this.kind;
	}
}
