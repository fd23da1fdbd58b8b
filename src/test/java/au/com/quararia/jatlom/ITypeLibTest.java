/*
 * Checks the type-library reader against a compiled test library found through the tlb.dir system
 * property. A one-time setup writes the registry file named by the OLE_REGISTRY environment
 * variable, so that lookups by GUID and by CLSID resolve. It then loads the library into a shared
 * static field, which most tests read through the type and function helpers. Tests cover library
 * attributes, type kinds and flags, functions and parameters, variables and constants, implemented
 * interfaces, imports, descriptor equality and hashing, and the exceptions thrown for bad input.
 */
package au.com.quararia.jatlom;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads the type libraries that the build compiles from src/test/idl, as a caller would.
 */
public class ITypeLibTest
{
	/**
	 * Written into the registry entry in upper case with braces; the GUID lookup test also passes
	 * it in lower case.
	 */
	private static final String GUID = "{6A1E3C10-2B4D-4F5E-8A9B-0C1D2E3F4A5B}";
	private static File file;
	private static ITypeLib lib;

	@BeforeClass
	public static void load() throws IOException
	{
		// If tlb.dir is unset, the parent is null and Java resolves the name against the working
		// directory.
		file = new File(System.getProperty("tlb.dir"), "jatlomtest.tlb");
		// Registers the library at version 1.2, and the coclass's ProgID, in the registry file.
		try (Writer out = new FileWriter(System.getenv("OLE_REGISTRY")))
		{
			// Maps the GUID at version 1.2, locale 0 and the win64 platform to the absolute path,
			// which the GUID lookup test expects back from getTypeLibraryFilePath.
			out.write("TypeLib\\" + GUID + "\\1.2\\0\\win64=" + file.getAbsolutePath() + "\n");
			out.write("CLSID\\{6A1E3C14-2B4D-4F5E-8A9B-0C1D2E3F4A5B}\\ProgID=JatlomTest.Drawing\n");
		}
		// Loaded once for every test; tests that need a second, independent instance load the file
		// again.
		lib = ITypeLib.loadTypeLib(file);
	}

	/**
	 * Returns null for an unknown name, so a misspelt name fails the calling test with a
	 * NullPointerException rather than an assertion message.
	 */
	private static ITypeInfo type(String name)
	{
		return lib.getTypeInfoByName(name);
	}

	private static FuncDesc function(String type, int index)
	{
		return type(type).getFuncDesc(index);
	}

	@Test
	public void loadsLibraryFromFile() throws IOException
	{
		// Loads by the path string as given, and the reported file path keeps that form, unlike
		// the absolute path a GUID lookup reports.
		TypeLibAttributes attrs = ITypeLib.loadTypeLib(file.getPath()).getTypeLibAttributes();
		assertEquals("JatlomTest", attrs.getName());
		assertEquals("JATLOM test library", attrs.getDescription());
		assertEquals(GUID, attrs.getGUID());
		assertEquals(1, attrs.getMajorVersion());
		assertEquals(2, attrs.getMinorVersion());
		assertTrue(attrs.isControl());
		assertFalse(attrs.isHidden() || attrs.isRestricted());
		assertEquals(file.getPath(), attrs.getTypeLibraryFilePath());
		String names = "";
		for (ITypeInfo type : lib.getTypeInfos())
			names += type.getName() + " ";
		// Names come in index order, each followed by a space from the loop, hence the trailing
		// space.
		assertEquals("Colour Point Handle IShape IDrawing DDrawingEvents Drawing IBound IUnbound ", names);
	}

	@Test
	public void loadsRegisteredLibraryByGUIDAndVersion() throws IOException
	{
		// A lower minor version asked for takes the registered 1.2, unless the match must be exact.
		ITypeLib registered = ITypeLib.loadTypeLibByGUID(GUID.toLowerCase(), 1, 0, false);
		assertEquals("JatlomTest", registered.getTypeLibAttributes().getName());
		assertEquals(file.getAbsolutePath(), registered.getTypeLibAttributes().getTypeLibraryFilePath());
		// Nine is the count of names listed in the file-load test.
		assertEquals(9, ITypeLib.loadTypeLibByGUID(GUID, 1, 2, true).getTypeInfoCount());
		// An exact match fails for 1.0 because only 1.2 is registered; a higher minor (1.3) or
		// another major (2.0) fails even without an exact match.
		assertRefused(() -> ITypeLib.loadTypeLibByGUID(GUID, 1, 0, true), IOException.class);
		assertRefused(() -> ITypeLib.loadTypeLibByGUID(GUID, 1, 3, false), IOException.class);
		assertRefused(() -> ITypeLib.loadTypeLibByGUID(GUID, 2, 0, false), IOException.class);
	}

	@Test
	public void findsTypeByNameIgnoringCase()
	{
		ITypeInfo shape = lib.getTypeInfoByName("ishape");
		// Index 3 is the fourth name in index order: Colour, Point, Handle, IShape.
		assertSame(lib.getTypeInfo(3), shape);
		// One object however the type is reached.
		assertSame(shape, type("Drawing").getImplType(1).getTypeInfo());
		// Parameter 0 of IShape's function 3 is a pointer to IShape, so this resolves back to the
		// same cached type.
		assertSame(shape, function("IShape", 3).getParameter(0).getTypeDesc().getPointedToType().getUserDefinedType());
		assertNull(lib.getTypeInfoByName("IMissing"));
		// A null name yields null rather than an exception.
		assertNull(lib.getTypeInfoByName(null));
	}

	@Test
	public void describesTypes()
	{
		ITypeInfo shape = type("IShape");
		assertEquals(TypeKind.TKIND_INTERFACE, shape.getTypeKind());
		assertEquals("A shape", shape.getDocumentation());
		assertEquals(42, shape.getHelpContext());
		assertEquals("{6A1E3C11-2B4D-4F5E-8A9B-0C1D2E3F4A5B}", shape.getGUID());
		assertTrue(shape.isOleAutomation());
		assertFalse(shape.isImported() || shape.isDual() || shape.isEventsInterface());
		// The type returns the library's own attributes object, not a copy.
		assertSame(lib.getTypeLibAttributes(), shape.getContainingTypeLibAttributes());
		
		ITypeInfo drawing = type("Drawing");
		assertEquals(TypeKind.TKIND_COCLASS, drawing.getTypeKind());
		assertEquals("JatlomTest.Drawing", drawing.getProgID());
		assertTrue(drawing.isCreateable());
		assertNull(shape.getProgID());
		// Colour is expected to report no GUID at all.
		assertNull(type("Colour").getGUID());
		assertEquals(VarType.VT_I4, type("Handle").getTypeDescAlias().getType());
		
		ITypeInfo dual = type("IDrawing");
		assertEquals(TypeKind.TKIND_DISPATCH, dual.getTypeKind());
		assertTrue(dual.isDual() && dual.isDispatchable());
		assertEquals(TypeKind.TKIND_INTERFACE, dual.getDualInterfaceType().getTypeKind());
		assertEquals("IDrawing", dual.getDualInterfaceType().getName());
		// The dispatch view and its paired interface list the same number of functions.
		assertEquals(dual.getFunctionCount(), dual.getDualInterfaceType().getFunctionCount());
		assertTrue(type("DDrawingEvents").isEventsInterface());
		
		// IShape's first implemented type is IUnknown, which comes from the imported stdole
		// library.
		ITypeInfo unknown = shape.getImplType(0).getTypeInfo();
		assertEquals("IUnknown", unknown.getName());
		assertTrue(unknown.isImported());
		assertEquals("stdole", unknown.getContainingTypeLibAttributes().getName());
	}

	@Test
	public void describesFunctionsAndParameters()
	{
		FuncDesc area = function("IShape", 0);
		assertEquals("Area", area.getName());
		assertEquals("Area of the shape", area.getDocumentation());
		assertSame(FuncKind.FUNC_PUREVIRTUAL, area.getFuncKind());
		assertSame(InvokeKind.INVOKE_FUNC, area.getInvokeKind());
		assertSame(type("IShape"), area.getTypeInfo());
		assertEquals(VarType.VT_HRESULT, area.getReturnParam().getTypeDesc().getType());
		// IShape derives from IUnknown, whose three methods come first in the vtable; with 8-byte
		// pointers under win64, Area starts at 3 * 8 = 24.
		assertEquals(3 * 8, area.getVTBLOffset());
		ParamDesc result = area.getParameter(0);
		assertEquals("result", result.getName());
		// The [retval] parameter counts as out only.
		assertTrue(result.isReturnValue() && result.isOutDirection() && !result.isInDirection());
		assertEquals(VarType.VT_PTR, result.getTypeDesc().getType());
		assertEquals(VarType.VT_R8, result.getTypeDesc().getPointedToType().getType());
		
		ParamDesc dy = function("IShape", 1).getParameter(1);
		assertTrue(dy.isOptional() && dy.hasDefaultValue());
		// The optional parameter's default converts to the integer 5.
		assertEquals(5, dy.getDefaultValue().intValue());
		FuncDesc label = function("IShape", 2);
		assertEquals("none", label.getParameter(0).getDefaultValue().stringValue());
		assertTrue(label.getParameter(1).isLcid());
		// The LCID parameter is flagged as such and carries no default.
		assertFalse(label.getParameter(1).hasDefaultValue());
		ParamDesc where = function("IShape", 3).getParameter(1);
		assertTrue(where.isInDirection() && where.isOutDirection());
		assertSame(type("Point"), where.getTypeDesc().getPointedToType().getUserDefinedType());
		TypeDesc values = function("IShape", 4).getParameter(0).getTypeDesc();
		assertEquals(VarType.VT_SAFEARRAY, values.getType());
		assertEquals(VarType.VT_I4, values.getSafeArrayType().getType());
		
		FuncDesc get = function("IDrawing", 0);
		assertSame(InvokeKind.INVOKE_PROPERTYGET, get.getInvokeKind());
		assertSame(InvokeKind.INVOKE_PROPERTYPUT, function("IDrawing", 1).getInvokeKind());
		// The property get is expected to have member id 1.
		assertEquals(1, get.getMemberId());
		FuncDesc clear = function("IDrawing", 2);
		assertTrue(clear.isHidden() && clear.isRestricted() && !clear.isSource());
		assertSame(FuncKind.FUNC_DISPATCH, function("DDrawingEvents", 0).getFuncKind());
	}

	@Test
	public void describesVariablesAndConstants()
	{
		ITypeInfo colour = type("Colour");
		assertEquals(3, colour.getVariableCount());
		VarDesc deep = colour.getVarDesc(2);
		assertEquals("Deep", deep.getName());
		assertSame(VarKind.VAR_CONST, deep.getVarKind());
		assertEquals("-3", deep.getConstantValue().convertToString());
		Variant red = colour.getVarDesc(0).getConstantValue();
		assertEquals(VarType.VT_I4, red.getType());
		assertEquals(1, red.intValue());
		
		VarDesc y = type("Point").getVarDesc(1);
		assertSame(VarKind.VAR_PERINSTANCE, y.getVarKind());
		// Byte offset of the second field within the Point structure.
		assertEquals(4, y.getPerInstanceOffset());
		assertEquals(VarType.VT_I4, y.getTypeDesc().getType());
		// A per-instance field has no constant value, so this returns null.
		assertNull(y.getConstantValue());
		VarDesc total = type("DDrawingEvents").getVarDesc(0);
		assertSame(VarKind.VAR_DISPATCH, total.getVarKind());
		assertEquals(3, total.getMemberId());
	}

	@Test
	public void listsImplementedInterfaces()
	{
		ITypeInfo drawing = type("Drawing");
		assertEquals(3, drawing.getInterfaceImplCount());
		ImplType first = drawing.getImplType(0);
		assertSame(type("IDrawing"), first.getTypeInfo());
		assertTrue(first.isDefault() && !first.isSource());
		ImplType events = drawing.getImplType(2);
		assertSame(type("DDrawingEvents"), events.getTypeInfo());
		assertTrue(events.isDefault() && events.isSource() && !events.isRestricted());
		assertEquals("IDispatch", type("IDrawing").getImplType(0).getTypeInfo().getName());
	}

	@Test
	public void listsImportedLibraries()
	{
		assertEquals(1, lib.getImportedTypeLibCount());
		TypeLibAttributes stdole = lib.getImportedTypeLibAttributes(0);
		assertEquals("stdole", stdole.getName());
		assertEquals("{00020430-0000-0000-C000-000000000046}", stdole.getGUID());
		assertEquals(2, stdole.getMajorVersion());
		assertNull(stdole.getTypeLibraryFilePath());
	}

	@Test
	public void locatesMembersByDescriptor() throws IOException
	{
		ITypeLib again = ITypeLib.loadTypeLib(file);
		ITypeInfo shape = type("IShape");
		// Indexes are found by descriptor equality, since a descriptor from a separate load still
		// matches position 1.
		assertEquals(1, shape.getFunctionIndex(again.getTypeInfoByName("IShape").getFuncDesc(1)));
		// A function from another type is not found, giving -1.
		assertEquals(-1, shape.getFunctionIndex(function("IDrawing", 2)));
		assertEquals(1, type("Colour").getVariableIndex(again.getTypeInfoByName("Colour").getVarDesc(1)));
		// Equal descriptors from two loads hash alike, so hash sets and maps find them.
		VarDesc green = type("Colour").getVarDesc(1);
		VarDesc greenAgain = again.getTypeInfoByName("Colour").getVarDesc(1);
		assertEquals(green.hashCode(), greenAgain.hashCode());
		assertEquals(green.getConstantValue().hashCode(), greenAgain.getConstantValue().hashCode());
		// An equal constant from Colour is not among Point's variables.
		assertEquals(-1, type("Point").getVariableIndex(type("Colour").getVarDesc(1)));
	}

	@Test
	public void equalityComparesDefaultBindAndSafeArrayType()
	{
		// The two functions differ only in [defaultbind].
		FuncDesc bound = function("IBound", 0);
		FuncDesc unbound = function("IUnbound", 0);
		assertTrue(bound.isDefaultBind() && !unbound.isDefaultBind());
		// FuncDesc.equals takes [defaultbind] into account, so functions that are otherwise alike
		// compare unequal.
		assertFalse(bound.equals(unbound));
		// SAFEARRAY(long) and SAFEARRAY(BSTR) differ only in the element type.
		TypeDesc longs = unbound.getParameter(0).getTypeDesc();
		// Equal SAFEARRAY types from two functions must also have equal hash codes.
		assertEquals(longs, bound.getParameter(0).getTypeDesc());
		assertEquals(longs.hashCode(), bound.getParameter(0).getTypeDesc().hashCode());
		assertFalse(longs.equals(function("IUnbound", 1).getParameter(0).getTypeDesc()));
	}

	@Test
	public void refusesBadInput() throws IOException
	{
		// Null inputs are rejected with IllegalArgumentException before any loading.
		assertRefused(() -> ITypeLib.loadTypeLib((File)null), IllegalArgumentException.class);
		assertRefused(() -> ITypeLib.loadTypeLib((String)null), IllegalArgumentException.class);
		assertRefused(() -> ITypeLib.loadTypeLibByGUID(null, 1, 0, false), IllegalArgumentException.class);
		// A missing file, a file that is not a type library, an unregistered GUID and a GUID
		// without braces all fail with IOException.
		assertRefused(() -> ITypeLib.loadTypeLib(new File(file.getParent(), "missing.tlb")), IOException.class);
		assertRefused(() -> ITypeLib.loadTypeLib("src/test/idl/jatlomtest.idl"), IOException.class);
		// Differs from the registered GUID only in its last digit, so no registry entry matches
		// it.
		assertRefused(() -> ITypeLib.loadTypeLibByGUID("{6A1E3C10-2B4D-4F5E-8A9B-0C1D2E3F4A5C}", 1, 0, false), IOException.class);
		assertRefused(() -> ITypeLib.loadTypeLibByGUID("6A1E3C10-2B4D-4F5E-8A9B-0C1D2E3F4A5B", 1, 0, false), IOException.class);
	}

	/**
	 * Lets the lambdas throw the checked IOException, which Runnable would not allow.
	 */
	private interface Load
	{
		void run() throws IOException;
	}

	/**
	 * Passes only if the call throws exactly the expected class; a subclass fails assertSame.
	 */
	private static void assertRefused(Load load, Class<? extends Exception> expected)
	{
		try
		{
			load.run();
			// fail throws AssertionError, which is not an Exception, so it escapes the catch below
			// and fails the test.
			fail("expected " + expected.getSimpleName());
		}
		catch (Exception e)
		{
			assertSame(expected, e.getClass());
		}
	}
}
