package au.com.quararia.jatlom;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Describes an Automation compliant type library.
 */
public class ITypeLib
{
	private TypeLibAttributes typeLibAttributes;
	private ITypeInfo[] types;
	private TypeLibAttributes[] importedTypeLibAttrs;

	/**
	 * Runs once when the class initialises. The UnsatisfiedLinkError thrown on failure is an
	 * Error, so it propagates as is, and later uses of the class fail with NoClassDefFoundError.
	 */
	static
	{
		loadNativeLibrary();
	}

	/*
	 * The ITypeLib object is constructed from Java code and then
	 * populated from native code.
	 */
	private ITypeLib()
	{
	}

	/**
	 * Loads an Automation compliant type library.
	 * 
	 * @param file The file to load.
	 * @return The type library.
	 * @throws IOException if the file can't be loaded
	 */
	public static ITypeLib loadTypeLib(File file) throws IOException
	{
		if (file == null)
			throw new IllegalArgumentException("Type library file must not be null");
		
		// Null is rejected here because getAbsolutePath would otherwise throw
		// NullPointerException.
		return ITypeLib.loadTypeLib(file.getAbsolutePath());
	}

	/**
	 * Loads an Automation compliant type library.
	 * 
	 * @param fileName The name of the file to load.
	 * @return The type library.
	 * @throws IOException if the file can't be loaded
	 */
	public static ITypeLib loadTypeLib(String fileName) throws IOException
	{
		if (fileName == null)
			throw new IllegalArgumentException("Type library name must not be null");
		
		// The object starts empty and the native call fills it. If that call throws, the
		// half-filled object is never returned.
		ITypeLib typeLib = new ITypeLib();
		nativeLoadTypeLib(fileName, typeLib);
		return typeLib;
	}

	/**
	 * Loads an Automation compliant type library given its GUID.
	 * 
	 * @param guid The GUID of the type library to load.
	 * @param majorVersion The major version of the type library to load.
	 * @param minorVersion The minor version of the type library to load.
	 * @param exactMatch The expected match on the version.
	 * @return The type library.
	 * @throws IOException if the file can't be loaded
	 */
	public static ITypeLib loadTypeLibByGUID(String guid, int majorVersion, int minorVersion, boolean exactMatch) throws IOException
	{
		if (guid == null)
			throw new IllegalArgumentException("Type library GUID must not be null");
		
		ITypeLib typeLib = new ITypeLib();
		nativeLoadTypeLibByGUID(guid, majorVersion, minorVersion, exactMatch, typeLib);
		return typeLib;
	}

	/**
	 * Returns the type information with the given name, or <code>null</code> if it
	 * can't be found.
	 * 
	 * @param name The name to search for.
	 * @return The type information, or <code>null</code>
	 */
	public ITypeInfo getTypeInfoByName(String name)
	{
		// Matching is case-insensitive and the first match wins. Types without a name are skipped,
		// and a null name matches nothing.
		for (int i = 0, c = this.getTypeInfoCount(); i < c; i++)
		{
			ITypeInfo type = this.getTypeInfo(i);
			String typeName = type.getName();
			if ((typeName != null) && typeName.equalsIgnoreCase(name))
				return type;
		}
		
		return null;
	}

	/**
	 * Returns the number of types described in this type library.
	 * 
	 * @return The number of types.
	 */
	public int getTypeInfoCount()
	{
		return (this.types == null) ? 0 : this.types.length;
	}

	/**
	 * Returns the type at the given index.
	 * 
	 * @param index The index to return.
	 * @return The type.
	 */
	public ITypeInfo getTypeInfo(int index)
	{
		return this.types[index];
	}

	/**
	 * Returns types in this type library.
	 * 
	 * @return The types described within this library.
	 */
	public ITypeInfo[] getTypeInfos()
	{
		// Returns the internal array, which may be null even though getTypeInfoCount() then
		// reports 0.
		return this.types;
	}

	/**
	 * Returns the attributes of the type library.
	 * 
	 * @return The attributes.
	 */
	public TypeLibAttributes getTypeLibAttributes()
	{
		return this.typeLibAttributes;
	}

	/**
	 * Returns the number of type libraries that have been imported
	 * by this type library.
	 * 
	 * @return The number of imported type libraries.
	 */
	public int getImportedTypeLibCount()
	{
		return (this.importedTypeLibAttrs == null) ? 0 : this.importedTypeLibAttrs.length;
	}

	/**
	 * Returns the attributes of an imported type library.
	 * 
	 * @param index The index of the imported type library.
	 * @return The imported type library attributes.
	 */
	public TypeLibAttributes getImportedTypeLibAttributes(int index)
	{
		return this.importedTypeLibAttrs[index];
	}

	/*
	 * Loads JATLOM from the library path, falling back to JATLOM.dll in the
	 * directory of the jar that contains this class.
	 */
	private static void loadNativeLibrary()
	{
		try
		{
			System.loadLibrary("JATLOM");
			return;
		}
		catch (Throwable t)
		{
			// Finds the jar holding this class, e.g.
			// "jar:file:/C:/lib/x.jar!/au/com/quararia/jatlom/ITypeLib.class". The text between "jar:"
			// and the last '!' is "file:/C:/lib/x.jar".
			URL res = ITypeLib.class.getClassLoader().getResource(ITypeLib.class.getName().replace('.', '/') + ".class");
			String url = res.toExternalForm();
			if (url.startsWith("jar:"))
			{
				int idx = url.lastIndexOf('!');
				String filePortion = url.substring(4, idx);
				while (filePortion.startsWith("/"))
					filePortion = filePortion.substring(1);
				if (filePortion.startsWith("file:/"))
				{
					filePortion = filePortion.substring(6);
					if (filePortion.startsWith("//"))
						filePortion = filePortion.substring(2);
					// Turns escapes such as %20 back into spaces, so that File sees the real path. A
					// plus sign is escaped first, as decode would otherwise make it a space.
					filePortion = URLDecoder.decode(filePortion.replace("+", "%2B"));
					File jarFile = new File(filePortion);
					File dllFile = new File(jarFile.getParentFile(), "JATLOM.dll");
					// Loads JATLOM.dll from the jar's directory, e.g. C:/lib/JATLOM.dll. A failure
					// here propagates directly, not wrapped in the error below.
					System.load(dllFile.getPath());
					return;
				}
			}

			// Reached when the class was not loaded from a jar, or the jar URL is not a file: URL.
			UnsatisfiedLinkError error = new UnsatisfiedLinkError("Unable to load JATLOM.dll");
			error.initCause(t);
			throw error;
		}
	}

	/**
	 * Both natives fill the passed object in place and report load failures as IOException.
	 */
	private static native void nativeLoadTypeLib(String filePath, ITypeLib typeLibrary) throws IOException;

	private static native void nativeLoadTypeLibByGUID(String guid, int majorVersion, int minorVersion, boolean exactMatch, ITypeLib typeLibrary) throws IOException;
}
