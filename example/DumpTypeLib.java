import au.com.quararia.jatlom.FuncDesc;
import au.com.quararia.jatlom.ITypeInfo;
import au.com.quararia.jatlom.ITypeLib;
import au.com.quararia.jatlom.ParamDesc;
import au.com.quararia.jatlom.TypeDesc;
import au.com.quararia.jatlom.TypeLibAttributes;
import au.com.quararia.jatlom.VarDesc;

/**
 * Prints a type library given on the command line: its name, version, GUID and imports, then each
 * type with its functions and variables.
 */
public class DumpTypeLib
{
	/**
	 * Runs the example.
	 * 
	 * @param args The path of the type library.
	 * @throws Exception if the library can't be loaded
	 */
	public static void main(String[] args) throws Exception
	{
		ITypeLib lib = ITypeLib.loadTypeLib(args[0]);
		TypeLibAttributes attrs = lib.getTypeLibAttributes();
		System.out.println("library " + attrs.getName() + " " + attrs.getMajorVersion() + "." + attrs.getMinorVersion() + " " + attrs.getGUID());
		for (int i = 0; i < lib.getImportedTypeLibCount(); i++)
			System.out.println("imports " + lib.getImportedTypeLibAttributes(i).getName());
		
		for (int i = 0; i < lib.getTypeInfoCount(); i++)
		{
			ITypeInfo type = lib.getTypeInfo(i);
			System.out.println(type.getTypeKind() + " " + type.getName());
			for (int f = 0; f < type.getFunctionCount(); f++)
			{
				FuncDesc func = type.getFuncDesc(f);
				StringBuilder line = new StringBuilder("  " + typeName(func.getReturnParam().getTypeDesc()) + " " + func.getName() + "(");
				for (int p = 0; p < func.getTotalParameterCount(); p++)
				{
					ParamDesc param = func.getParameter(p);
					line.append((p > 0) ? ", " : "").append(typeName(param.getTypeDesc())).append(" ").append(param.getName());
				}
				System.out.println(line.append(")"));
			}
			for (int v = 0; v < type.getVariableCount(); v++)
			{
				VarDesc var = type.getVarDesc(v);
				String value = (var.getConstantValue() == null) ? "" : " = " + var.getConstantValue().convertToString();
				System.out.println("  " + typeName(var.getTypeDesc()) + " " + var.getName() + value);
			}
		}
	}

	/*
	 * Spells a type: pointers with a trailing '*', user-defined types by name.
	 */
	private static String typeName(TypeDesc type)
	{
		if (type.getPointedToType() != null)
			return typeName(type.getPointedToType()) + "*";
		if (type.getSafeArrayType() != null)
			return "SAFEARRAY(" + typeName(type.getSafeArrayType()) + ")";
		if (type.getUserDefinedType() != null)
			return type.getUserDefinedType().getName();
		return type.getType().toString();
	}
}
