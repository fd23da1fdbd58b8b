package au.com.quararia.jatlom;

/**
 * Enumerates possible values of FuncDesc.funcKind.
 */
public class FuncKind
{
	/** The function is virtual. */
	public static FuncKind FUNC_VIRTUAL = new FuncKind(0);

	/** The function is purely virtual. */
	public static FuncKind FUNC_PUREVIRTUAL = new FuncKind(1);

	/** The function is non-virtual. */
	public static FuncKind FUNC_NONVIRTUAL = new FuncKind(2);

	/** The function is static; it can be called only though the type name. */
	public static FuncKind FUNC_STATIC = new FuncKind(3);

	/** The function is dispatch only; it must be called though IDispatch. */
	public static FuncKind FUNC_DISPATCH = new FuncKind(4);

	/**
	 * Stands for any raw value outside 0..4. Its toString gives "UNKNOWN".
	 */
	public static FuncKind UNKNOWN = new FuncKind(-1);
	
	private final int kind;
	
	FuncKind(int kind) 
	{ 
		this.kind = kind; 
	}

	/**
	 * Returns the shared constants, not new instances. FuncKind has no equals override, so callers
	 * compare kinds by identity.
	 */
	static FuncKind getClassForKind(int kind)
	{
		switch (kind)
		{
		case 4:
			return FuncKind.FUNC_DISPATCH;
		case 3:
			return FuncKind.FUNC_STATIC;
		case 2:
			return FuncKind.FUNC_NONVIRTUAL;
		case 1:
			return FuncKind.FUNC_PUREVIRTUAL;
		case 0:
			return FuncKind.FUNC_VIRTUAL;
		default:
			return FuncKind.UNKNOWN;
		}
	}
	
	public String toString() 
	{ 
		switch (this.kind)
		{
		case 4:
			return "FUNC_DISPATCH";
		case 3:
			return "FUNC_STATIC";
		case 2:
			return "FUNC_NONVIRTUAL";
		case 1:
			return "FUNC_PUREVIRTUAL";
		case 0:
			return "FUNC_VIRTUAL";
		default:
			return "UNKNOWN";
		}
	}
}
