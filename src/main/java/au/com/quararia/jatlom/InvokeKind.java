package au.com.quararia.jatlom;

/**
 * Enumerates possible values of FuncDesc.invokeKind.
 */
public class InvokeKind
{
	/** The function is a normal function. */
	public static InvokeKind INVOKE_FUNC = new InvokeKind(1);

	/** The function is a property get. */
	public static InvokeKind INVOKE_PROPERTYGET = new InvokeKind(2);

	/** The function is a property put for non-objects. */
	public static InvokeKind INVOKE_PROPERTYPUT = new InvokeKind(4);

	/** The function is a property put for objects. */
	public static InvokeKind INVOKE_PROPERTYPUTREF = new InvokeKind(8);

	/**
	 * Values 1, 2, 4 and 8 are distinct bits. A combined value such as 6 matches no case and maps
	 * to UNKNOWN.
	 */
	public static InvokeKind UNKNOWN = new InvokeKind(-1);

	private final int kind;

	InvokeKind(int kind)
	{
		this.kind = kind;
	}

	/**
	 * Returns the shared constants. InvokeKind has no equals override, so callers compare kinds by
	 * identity.
	 */
	static InvokeKind getClassForKind(int kind)
	{
		switch (kind)
		{
		case 1:
			return InvokeKind.INVOKE_FUNC;
		case 2:
			return InvokeKind.INVOKE_PROPERTYGET;
		case 4:
			return InvokeKind.INVOKE_PROPERTYPUT;
		case 8:
			return InvokeKind.INVOKE_PROPERTYPUTREF;
		default:
			return InvokeKind.UNKNOWN;
		}
	}

	public String toString()
	{
		switch (this.kind)
		{
		case 1:
			return "INVOKE_FUNC";
		case 2:
			return "INVOKE_PROPERTYGET";
		case 4:
			return "INVOKE_PROPERTYPUT";
		case 8:
			return "INVOKE_PROPERTYPUTREF";
		default:
			return "UNKNOWN";
		}
	}
}
