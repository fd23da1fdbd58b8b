package au.com.quararia.jatlom;

/**
 * An object that describes a type in a type library.
 */
public class ITypeInfo
{
	private int typeKind;
	private TypeDesc typeDescAlias;
	private String documentation;
	private int helpContext;
	private String helpFile;
	private String name;
	private String progID;
	private String GUID;
	private boolean control;
	private boolean appObject;
	private boolean canCreate;
	private boolean eventsInterface;
	private boolean licensed;
	private boolean predefined;
	private boolean hidden;
	private boolean nonExtensible;
	private boolean oleAutomation;
	private boolean restricted;
	private boolean aggregatable;
	private boolean dispatchable;
	private boolean replaceable;
	private boolean reverseBind;
	private boolean imported;
	private TypeLibAttributes containingTypeLibAttr;
	/**
	 * Non-null exactly when isDual() is true.
	 */
	private ITypeInfo dualInterfaceTypeInfo;
	private VarDesc[] variables;
	private FuncDesc[] functions;
	private ImplType[] interfaceImpls;

	/*
	 * Prevent creation from the outside.
	 */
	ITypeInfo()
	{
	}

	/**
	 * Returns the kind of type this represents.
	 * 
	 * @return TypeKind
	 */
	public TypeKind getTypeKind()
	{
		// Raw values outside 0..7 map to TypeKind.UNKNOWN.
		return TypeKind.getClassForKind(this.typeKind);
	}

	/**
	 * Returns the type for which this type is an alias.  May be null if this
	 * type is not an alias.
	 */
	public TypeDesc getTypeDescAlias()
	{
		return this.typeDescAlias;
	}

	/**
	 * Returns the number of functions belonging to the type.
	 */
	public int getFunctionCount()
	{
		// A null function array counts as zero functions.
		return (this.functions == null) ? 0 : this.functions.length;
	}

	/**
	 * Returns the number of variables belonging to the type.
	 */
	public int getVariableCount()
	{
		return (this.variables == null) ? 0 : this.variables.length;
	}

	/**
	 * Returns information about a variable in the type.
	 * 
	 * @param index The index of the var desc to retrieve.
	 * @return The var desc.
	 */
	public VarDesc getVarDesc(int index)
	{
		// Valid indexes are 0 to getVariableCount() - 1. A null array throws NullPointerException.
		return this.variables[index];
	}

	/**
	 * Returns information about a function in the type.
	 * 
	 * @param index The index of the func desc to retrieve.
	 * @return The func desc.
	 */
	public FuncDesc getFuncDesc(int index)
	{
		// Valid indexes are 0 to getFunctionCount() - 1. A null array throws NullPointerException.
		return this.functions[index];
	}

	/**
	 * Returns the number of interface implementations in the type.
	 * 
	 * @return The number of interface implementation types.
	 */
	public int getInterfaceImplCount()
	{
		return (this.interfaceImpls == null) ? 0 : this.interfaceImpls.length;
	}

	public ImplType getImplType(int index)
	{
		// Valid indexes are 0 to getInterfaceImplCount() - 1. A null array throws
		// NullPointerException.
		return this.interfaceImpls[index];
	}

	/**
	 * Returns the documentation string for the type.
	 */
	public String getDocumentation()
	{
		return this.documentation;
	}

	/**
	 * Returns the help context associated with this type.
	 */
	public long getHelpContext()
	{
		// The int field is widened to long, so values are unchanged.
		return this.helpContext;
	}

	/**
	 * Returns the help file associated with this type.
	 */
	public String getHelpFile()
	{
		return this.helpFile;
	}

	/**
	 * Returns the name of the type.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns the GUID associated with the type.
	 * May be <code>null</code> if the GUID is not specified in the type information.
	 */
	public String getGUID()
	{
		return this.GUID;
	}

	/**
	 * Returns the ProgID for the type.
	 * May be <code>null</code> if the ProgID is not specified in the
	 * type information.
	 */
	public String getProgID()
	{
		return this.progID;
	}

	/**
	 * Returns whether the type represents an application object.
	 */
	public boolean isAppObject()
	{
		return this.appObject;
	}

	/**
	 * Returns whether the type represents a control.
	 */
	public boolean isControl()
	{
		return this.control;
	}

	/**
	 * Returns whether the type is creatable.
	 */
	public boolean isCreateable()
	{
		return this.canCreate;
	}

	/**
	 * Returns whether the type is a source of events.
	 */
	public boolean isEventsInterface()
	{
		return this.eventsInterface;
	}

	/**
	 * Returns whether the type is aggregatable.
	 */
	public boolean isAggregatable()
	{
		return this.aggregatable;
	}

	/**
	 * Returns whether the type or any type that it implements is a
	 * dispatchable interface, also known as a dispinterface.
	 */
	public boolean isDispatchable()
	{
		return this.dispatchable;
	}

	/**
	 * Returns whether the type supports both vtbl and IDispatch binding.
	 */
	public boolean isDual()
	{
		if (this.dualInterfaceTypeInfo != null)
			return true;
		
		return false;
	}

	/**
	 * Returns whether the type is hidden.
	 */
	public boolean isHidden()
	{
		return this.hidden;
	}

	/**
	 * Returns whether the type is licensed.
	 */
	public boolean isLicensed()
	{
		return this.licensed;
	}

	/**
	 * Returns whether the type is not extensible.
	 */
	public boolean isNonExtensible()
	{
		return this.nonExtensible;
	}

	/**
	 * Returns whether the type can be marshaled by the type library marshaler.
	 */
	public boolean isOleAutomation()
	{
		return this.oleAutomation;
	}

	/**
	 * Returns whether the type is predeclared.
	 * Implies that no instance of the class need be explicitly created
	 * before using it.
	 */
	public boolean isPredefined()
	{
		return this.predefined;
	}

	/**
	 * Returns whether the type is marked as restricted.
	 */
	public boolean isRestricted()
	{
		return this.restricted;
	}

	/**
	 * Returns whether the type can be replaced.
	 */
	public boolean isReplaceable()
	{
		return this.replaceable;
	}

	/**
	 * Returns whether the type is reverse bindable.
	 */
	public boolean isReverseBind()
	{
		return this.reverseBind;
	}

	/**
	 * Returns whether the type has been imported.
	 */
	public boolean isImported()
	{
		return this.imported;
	}

	/**
	 * Returns the dual interface type, carrying over the events and
	 * imported flags of this type.
	 */
	public ITypeInfo getDualInterfaceType()
	{
		// Overwrites the dual type's flags on every call before returning it. When isDual() is
		// false this throws NullPointerException.
		this.dualInterfaceTypeInfo.eventsInterface = this.eventsInterface;
		this.dualInterfaceTypeInfo.imported = this.imported;
		return this.dualInterfaceTypeInfo;
	}

	/**
	 * Returns the attributes of the type library that contains this type.
	 */
	public TypeLibAttributes getContainingTypeLibAttributes()
	{
		return this.containingTypeLibAttr;
	}

	/**
	 * Returns the index of a function in the type.
	 * 
	 * @param funcDesc The function to search for.
	 * @return The index, or -1 if not found.
	 */
	public int getFunctionIndex(FuncDesc funcDesc)
	{
		// Also guards the loop below against a null function array.
		if (this.getFunctionCount() <= 0)
			return -1;
		
		for (int i = 0; i < this.functions.length; i++)
		{
			// Uses FuncDesc field equality, not identity, so the lowest index of an equal
			// descriptor wins. A null argument throws NullPointerException when the type has any
			// function.
			if (this.functions[i].equals(funcDesc))
				return i;
		}
		
		return -1;
	}

	/**
	 * Returns the index of a variable in the type
	 * 
	 * @param varDesc The variable to search for.
	 * @return The index, or -1 if not found.
	 */
	public int getVariableIndex(VarDesc varDesc)
	{
		if (this.getVariableCount() <= 0)
			return -1;
		
		for (int i = 0; i < this.variables.length; i++)
		{
			// The first equal entry wins. With no variables, a null argument returns -1.
			if (this.variables[i].equals(varDesc))
				return i;
		}
		
		return -1;
	}
}
