package au.com.quararia.jatlom;

/**
 * Describes a function.
 */
public class FuncDesc
{
	/**
	 * Not compared by equals, so descriptors of the same member in two different types compare
	 * equal.
	 */
	private ITypeInfo typeInfo;
	/** FuncKind (one of FuncKind.*) */
	private int funcKind;
	/** INVOKEKIND (one of InvokeKind.*) */
	private int invokeKind;
	private int optionalParameterCount;
	private ParamDesc returnParam;
	private String documentation;
	private int helpContext;
	private String helpFile;
	private String name;
	private int memberId;
	private int vtblOffset;
	private int cScodes;
	private ParamDesc[] parameters;
	private boolean restricted;
	private boolean source;
	private boolean bindable;
	private boolean requestEdit;
	private boolean displayBind;
	private boolean defaultBind;
	private boolean hidden;
	private boolean getLastError;
	private boolean defaultCollectionElement;
	private boolean uiDefault;
	private boolean nonBrowseable;
	private boolean replaceable;
	private boolean immediateBind;

	/**
	 * Returns the type information the function belongs to.
	 */
	public ITypeInfo getTypeInfo()
	{
		return this.typeInfo;
	}

	/**
	 * Returns FuncKind
	 */
	public FuncKind getFuncKind()
	{
		// Raw values outside 0..4 map to FuncKind.UNKNOWN instead of throwing.
		return FuncKind.getClassForKind(this.funcKind);
	}

	public InvokeKind getInvokeKind()
	{
		return InvokeKind.getClassForKind(this.invokeKind);
	}

	public int getOptionalParameterCount()
	{
		return this.optionalParameterCount;
	}

	/**
	 * Returns the type and help information associated with the return
	 * value of the function.
	 */
	public ParamDesc getReturnParam()
	{
		return this.returnParam;
	}

	/**
	 * Returns the full count of parameters, including optional parameters.
	 */
	public int getTotalParameterCount()
	{
		// A null parameter array counts as zero parameters, the same as an empty one.
		return (this.parameters == null) ? 0 : this.parameters.length;
	}

	/**
	 * Returns the documentation.
	 */
	public String getDocumentation()
	{
		return this.documentation;
	}

	/**
	 * Returns the help context associated with the function.
	 */
	public int getHelpContext()
	{
		return this.helpContext;
	}

	/**
	 * Returns the help file name associated with the function.
	 */
	public String getHelpFile()
	{
		return this.helpFile;
	}

	public String getName()
	{
		return this.name;
	}

	public int getMemberId()
	{
		return this.memberId;
	}

	/**
	 * Returns the offset in VTBL for FUNC_PUREVIRTUAL and FUNC_VIRTUAL.
	 */
	public int getVTBLOffset()
	{
		return this.vtblOffset;
	}

	/**
	 * Returns the permitted return values if the return type is a HResult.
	 */
	public int getPermittedReturnValueCount()
	{
		return this.cScodes;
	}

	/**
	 * Returns the description of the function parameter.
	 * 
	 * @param index The position of the parameter in the method signature.
	 * @return The parameter.
	 */
	public ParamDesc getParameter(int index)
	{
		// Valid indexes are 0 to getTotalParameterCount() - 1. A null parameter array throws
		// NullPointerException for any index.
		return this.parameters[index];
	}

	/**
	 * Returns whether the function can be bound to a control.
	 */
	public boolean isBindable()
	{
		return this.bindable;
	}

	/**
	 * Returns whether the function is the default binding in a
	 * bindable linker.
	 */
	public boolean isDefaultBind()
	{
		return this.defaultBind;
	}

	/**
	 * Returns whether the element is the default element of a collection.
	 */
	public boolean isDefaultCollectionElement()
	{
		return this.defaultCollectionElement;
	}

	/**
	 * Returns whether the function is displayed to the user as bindable.
	 */
	public boolean isDisplayBind()
	{
		return this.displayBind;
	}

	/**
	 * Returns whether the function supports GetLastError.
	 */
	public boolean isGetLastErrorSupported()
	{
		return this.getLastError;
	}

	/**
	 * Returns whether the function should not be displayed to the user.
	 */
	public boolean isHidden()
	{
		return this.hidden;
	}

	/**
	 * Returns whether the function is marked for immediate binding.
	 */
	public boolean isImmediateBind()
	{
		return this.immediateBind;
	}

	/**
	 * Returns whether the function should not be shown in a browser.
	 */
	public boolean isNonBrowseable()
	{
		return this.nonBrowseable;
	}

	/**
	 * Returns the signature of the function.
	 */
	public ParamDesc[] getParameters()
	{
		// Returns the internal array itself, not a copy, so writes by the caller change this
		// descriptor and its equals result. May be null.
		return this.parameters;
	}

	/**
	 * Returns whether the function can be dynamically overridden.
	 */
	public boolean isReplaceable()
	{
		return this.replaceable;
	}

	/**
	 * Returns whether an edit request should be made before the function
	 * is called.
	 */
	public boolean isRequestEdit()
	{
		return this.requestEdit;
	}

	/**
	 * Returns whether the function is not accessible by script.
	 */
	public boolean isRestricted()
	{
		return this.restricted;
	}

	/**
	 * Returns whether the function can generate an event.
	 */
	public boolean isSource()
	{
		return this.source;
	}

	/**
	 * Returns whether the function is the default per interface.
	 */
	public boolean isUiDefault()
	{
		return this.uiDefault;
	}

	/**
	 * A null or non-FuncDesc argument gives false. Only FuncDesc arguments reach the
	 * field-by-field comparison.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof FuncDesc)
			return equals((FuncDesc)obj);
		
		return false;
	}
	
	/**
	 * Compares every field except typeInfo, vtblOffset and cScodes. A null argument
	 * throws NullPointerException when called with a FuncDesc-typed reference.
	 */
	public boolean equals(FuncDesc funcDesc)
	{
		// Raw kinds are compared, so two descriptors whose different out-of-range kinds both map
		// to UNKNOWN are still unequal.
		if (this.funcKind != funcDesc.funcKind)
			return false;
		if (this.invokeKind != funcDesc.invokeKind)
			return false;
		if (this.optionalParameterCount != funcDesc.optionalParameterCount)
			return false;
		if (!Utils.areObjectsEqual(this.returnParam, funcDesc.returnParam))
			return false;
		if (!Utils.areObjectsEqual(this.documentation, funcDesc.documentation))
			return false;
		if (this.helpContext != funcDesc.helpContext)
			return false;
		if (!Utils.areObjectsEqual(this.helpFile, funcDesc.helpFile))
			return false;
		if (!Utils.areObjectsEqual(this.name, funcDesc.name))
			return false;
		if (this.memberId != funcDesc.memberId)
			return false;
		if (this.restricted != funcDesc.restricted)
			return false;
		if (this.source != funcDesc.source)
			return false;
		if (this.bindable != funcDesc.bindable)
			return false;
		if (this.requestEdit != funcDesc.requestEdit)
			return false;
		if (this.displayBind != funcDesc.displayBind)
			return false;
		if (this.defaultBind != funcDesc.defaultBind)
			return false;
		if (this.hidden != funcDesc.hidden)
			return false;
		if (this.getLastError != funcDesc.getLastError)
			return false;
		if (this.defaultCollectionElement != funcDesc.defaultCollectionElement)
			return false;
		if (this.uiDefault != funcDesc.uiDefault)
			return false;
		if (this.nonBrowseable != funcDesc.nonBrowseable)
			return false;
		if (this.replaceable != funcDesc.replaceable)
			return false;
		if (this.immediateBind != funcDesc.immediateBind)
			return false;
		if (!Utils.areArraysEqual(this.parameters, funcDesc.parameters))
			return false;
		
		return true;
	}
}
