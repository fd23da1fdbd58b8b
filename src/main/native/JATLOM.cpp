/*
 * JATLOM: the natives of au.com.quararia.jatlom.ITypeLib. Loads a type library through the OLE
 * Automation API and fills the Java model objects through their private fields.
 */
#include <windows.h>
#include <jni.h>
#include <cstdio>
#include <cstring>
#include <map>
#include <string>
#include <vector>
#include "au_com_quararia_jatlom_ITypeLib.h"

namespace
{

#define JATLOM_CLASS(name) "au/com/quararia/jatlom/" name
#define JATLOM_SIG(name) "Lau/com/quararia/jatlom/" name ";"

/* A Java field of boolean type that mirrors one flag bit. */
struct Flag
{
	const char *field;
	int bit;
};

const Flag LIB_FLAGS[] = {
	{"control", LIBFLAG_FCONTROL}, {"hidden", LIBFLAG_FHIDDEN}, {"restricted", LIBFLAG_FRESTRICTED}, {nullptr, 0}
};

const Flag TYPE_FLAGS[] = {
	{"control", TYPEFLAG_FCONTROL}, {"appObject", TYPEFLAG_FAPPOBJECT}, {"canCreate", TYPEFLAG_FCANCREATE},
	{"licensed", TYPEFLAG_FLICENSED}, {"predefined", TYPEFLAG_FPREDECLID}, {"hidden", TYPEFLAG_FHIDDEN},
	{"nonExtensible", TYPEFLAG_FNONEXTENSIBLE}, {"oleAutomation", TYPEFLAG_FOLEAUTOMATION},
	{"restricted", TYPEFLAG_FRESTRICTED}, {"aggregatable", TYPEFLAG_FAGGREGATABLE},
	{"dispatchable", TYPEFLAG_FDISPATCHABLE}, {"replaceable", TYPEFLAG_FREPLACEABLE},
	{"reverseBind", TYPEFLAG_FREVERSEBIND}, {nullptr, 0}
};

const Flag FUNC_FLAGS[] = {
	{"restricted", FUNCFLAG_FRESTRICTED}, {"source", FUNCFLAG_FSOURCE}, {"bindable", FUNCFLAG_FBINDABLE},
	{"requestEdit", FUNCFLAG_FREQUESTEDIT}, {"displayBind", FUNCFLAG_FDISPLAYBIND},
	{"defaultBind", FUNCFLAG_FDEFAULTBIND}, {"hidden", FUNCFLAG_FHIDDEN},
	{"getLastError", FUNCFLAG_FUSESGETLASTERROR}, {"defaultCollectionElement", FUNCFLAG_FDEFAULTCOLLELEM},
	{"uiDefault", FUNCFLAG_FUIDEFAULT}, {"nonBrowseable", FUNCFLAG_FNONBROWSABLE},
	{"replaceable", FUNCFLAG_FREPLACEABLE}, {"immediateBind", FUNCFLAG_FIMMEDIATEBIND}, {nullptr, 0}
};

const Flag VAR_FLAGS[] = {
	{"readOnly", VARFLAG_FREADONLY}, {"source", VARFLAG_FSOURCE}, {"bindable", VARFLAG_FBINDABLE},
	{"requestEdit", VARFLAG_FREQUESTEDIT}, {"displayBind", VARFLAG_FDISPLAYBIND},
	{"defaultBind", VARFLAG_FDEFAULTBIND}, {"hidden", VARFLAG_FHIDDEN}, {"restricted", VARFLAG_FRESTRICTED},
	{"defaultCollectionElement", VARFLAG_FDEFAULTCOLLELEM}, {"uiDefault", VARFLAG_FUIDEFAULT},
	{"nonBrowseable", VARFLAG_FNONBROWSABLE}, {"replaceable", VARFLAG_FREPLACEABLE},
	{"immediateBind", VARFLAG_FIMMEDIATEBIND}, {nullptr, 0}
};

const Flag PARAM_FLAGS[] = {
	{"returnValue", PARAMFLAG_FRETVAL}, {"inDirection", PARAMFLAG_FIN}, {"outDirection", PARAMFLAG_FOUT},
	{"optional", PARAMFLAG_FOPT}, {"lcid", PARAMFLAG_FLCID}, {"customData", PARAMFLAG_FHASCUSTDATA}, {nullptr, 0}
};

const Flag IMPL_FLAGS[] = {
	{"defaultVTable", IMPLTYPEFLAG_FDEFAULTVTABLE}, {"dflt", IMPLTYPEFLAG_FDEFAULT},
	{"source", IMPLTYPEFLAG_FSOURCE}, {"restricted", IMPLTYPEFLAG_FRESTRICTED}, {nullptr, 0}
};

/*
 * A Java object whose private fields are set by name.
 */
class JavaObject
{
public:
	jobject obj;

	/* Makes a new object of the class without running a constructor; every field starts empty. */
	JavaObject(JNIEnv *env, const char *className) : env(env), cls(env->FindClass(className))
	{
		this->obj = env->AllocObject(this->cls);
	}

	JavaObject(JNIEnv *env, jobject obj) : obj(obj), env(env), cls(env->GetObjectClass(obj))
	{
	}

	~JavaObject()
	{
		this->env->DeleteLocalRef(this->cls);
	}

	void setInt(const char *name, jint value)
	{
		this->env->SetIntField(this->obj, this->env->GetFieldID(this->cls, name, "I"), value);
	}

	void setLong(const char *name, jlong value)
	{
		this->env->SetLongField(this->obj, this->env->GetFieldID(this->cls, name, "J"), value);
	}

	void setDouble(const char *name, jdouble value)
	{
		this->env->SetDoubleField(this->obj, this->env->GetFieldID(this->cls, name, "D"), value);
	}

	void setBool(const char *name, bool value)
	{
		this->env->SetBooleanField(this->obj, this->env->GetFieldID(this->cls, name, "Z"), value ? JNI_TRUE : JNI_FALSE);
	}

	void setObject(const char *name, const char *signature, jobject value)
	{
		this->env->SetObjectField(this->obj, this->env->GetFieldID(this->cls, name, signature), value);
	}

	/* Sets a String field from characters, or to null when there are none. */
	void setString(const char *name, const OLECHAR *text, jsize length)
	{
		jstring value = (text == nullptr) ? nullptr : this->env->NewString(reinterpret_cast<const jchar *>(text), length);
		this->setObject(name, "Ljava/lang/String;", value);
		this->env->DeleteLocalRef(value);
	}

	void setString(const char *name, BSTR text)
	{
		this->setString(name, text, SysStringLen(text));
	}

	void setGUID(const char *name, const GUID &guid)
	{
		// GUID_NULL stands for no GUID.
		OLECHAR text[39];
		static const GUID none = GUID();
		this->setString(name, (memcmp(&guid, &none, sizeof(GUID)) == 0) ? nullptr : text, StringFromGUID2(guid, text, 39) - 1);
	}

	void setFlags(int bits, const Flag *flags)
	{
		for (; flags->field != nullptr; flags++)
			this->setBool(flags->field, (bits & flags->bit) != 0);
	}

private:
	JNIEnv *env;
	jclass cls;
};

/*
 * One load: the Java objects made so far, so that each type and each library is made once however
 * often it is reached. The keys hold a COM reference and the values a global reference until the
 * load ends.
 */
class Loader
{
public:
	Loader(JNIEnv *env, ITypeLib *root, jstring rootPath) : env(env), root(root), rootPath(rootPath)
	{
	}

	~Loader()
	{
		for (auto &entry : this->types)
		{
			entry.first->Release();
			this->env->DeleteGlobalRef(entry.second);
		}
		for (auto &entry : this->libraries)
		{
			entry.first->Release();
			this->env->DeleteGlobalRef(entry.second);
		}
	}

	void fill(jobject typeLib);

private:
	JNIEnv *env;
	ITypeLib *root;
	jstring rootPath;
	std::map<ITypeInfo *, jobject> types;
	std::map<ITypeLib *, jobject> libraries;
	std::vector<jobject> imports;

	jobject libraryAttributes(ITypeLib *lib);
	jobject typeInfo(ITypeInfo *type);
	void fillType(ITypeInfo *type, jobject obj);
	jobject funcDesc(ITypeInfo *type, jobject owner, FUNCDESC *desc);
	jobject varDesc(ITypeInfo *type, VARDESC *desc);
	jobject paramDesc(ITypeInfo *type, const ELEMDESC &elem, BSTR name);
	jobject typeDesc(ITypeInfo *type, const TYPEDESC &desc);
	jobject variant(const VARIANT &value);
	jobject implType(ITypeInfo *type, UINT index);
	void documentation(JavaObject &target, ITypeInfo *type, MEMBERID memid);
	jobjectArray array(const char *className, const std::vector<jobject> &items);

	/* Makes an object in a local frame of its own, so that the references made on the way are freed. */
	template <typename F> jobject framed(jint capacity, F make)
	{
		this->env->PushLocalFrame(capacity);
		return this->env->PopLocalFrame(make());
	}
};

jobjectArray Loader::array(const char *className, const std::vector<jobject> &items)
{
	jclass cls = this->env->FindClass(className);
	jobjectArray result = this->env->NewObjectArray(static_cast<jsize>(items.size()), cls, nullptr);
	for (size_t i = 0; i < items.size(); i++)
		this->env->SetObjectArrayElement(result, static_cast<jsize>(i), items[i]);
	this->env->DeleteLocalRef(cls);
	return result;
}

void Loader::fill(jobject typeLib)
{
	JavaObject lib(this->env, typeLib);
	lib.setObject("typeLibAttributes", JATLOM_SIG("TypeLibAttributes"), this->libraryAttributes(this->root));
	std::vector<jobject> types;
	for (UINT i = 0, count = this->root->GetTypeInfoCount(); i < count; i++)
	{
		ITypeInfo *type;
		if (SUCCEEDED(this->root->GetTypeInfo(i, &type)))
		{
			types.push_back(this->typeInfo(type));
			type->Release();
		}
	}
	lib.setObject("types", "[" JATLOM_SIG("ITypeInfo"), this->array(JATLOM_CLASS("ITypeInfo"), types));
	lib.setObject("importedTypeLibAttrs", "[" JATLOM_SIG("TypeLibAttributes"), this->array(JATLOM_CLASS("TypeLibAttributes"), this->imports));
}

jobject Loader::libraryAttributes(ITypeLib *lib)
{
	auto found = this->libraries.find(lib);
	if (found != this->libraries.end())
		return found->second;
	
	JavaObject attrs(this->env, JATLOM_CLASS("TypeLibAttributes"));
	BSTR name = nullptr;
	BSTR doc = nullptr;
	if (SUCCEEDED(lib->GetDocumentation(-1, &name, &doc, nullptr, nullptr)))
	{
		attrs.setString("name", name);
		attrs.setString("desc", doc);
		SysFreeString(name);
		SysFreeString(doc);
	}
	TLIBATTR *attr;
	if (SUCCEEDED(lib->GetLibAttr(&attr)))
	{
		attrs.setGUID("GUID", attr->guid);
		attrs.setInt("majorVersion", attr->wMajorVerNum);
		attrs.setInt("minorVersion", attr->wMinorVerNum);
		attrs.setFlags(attr->wLibFlags, LIB_FLAGS);
		// A library loaded from a file keeps the path it was given; any other is looked up.
		BSTR path = nullptr;
		if ((lib == this->root) && (this->rootPath != nullptr))
			attrs.setObject("filePath", "Ljava/lang/String;", this->rootPath);
		else if (SUCCEEDED(QueryPathOfRegTypeLib(attr->guid, attr->wMajorVerNum, attr->wMinorVerNum, 0, &path)))
			attrs.setString("filePath", path);
		SysFreeString(path);
		lib->ReleaseTLibAttr(attr);
	}
	jobject result = this->env->NewGlobalRef(attrs.obj);
	this->env->DeleteLocalRef(attrs.obj);
	lib->AddRef();
	this->libraries[lib] = result;
	if (lib != this->root)
		this->imports.push_back(result);
	return result;
}

void Loader::documentation(JavaObject &target, ITypeInfo *type, MEMBERID memid)
{
	BSTR name = nullptr;
	BSTR doc = nullptr;
	BSTR helpFile = nullptr;
	DWORD helpContext = 0;
	if (SUCCEEDED(type->GetDocumentation(memid, &name, &doc, &helpContext, &helpFile)))
	{
		target.setString("name", name);
		target.setString("documentation", doc);
		target.setInt("helpContext", helpContext);
		target.setString("helpFile", helpFile);
		SysFreeString(name);
		SysFreeString(doc);
		SysFreeString(helpFile);
	}
}

jobject Loader::typeInfo(ITypeInfo *type)
{
	auto found = this->types.find(type);
	if (found != this->types.end())
		return found->second;
	
	// Registered before it is filled, so that a type that reaches itself ends the recursion.
	this->env->PushLocalFrame(16);
	jclass cls = this->env->FindClass(JATLOM_CLASS("ITypeInfo"));
	jobject result = this->env->NewGlobalRef(this->env->AllocObject(cls));
	type->AddRef();
	this->types[type] = result;
	this->fillType(type, result);
	this->env->PopLocalFrame(nullptr);
	return result;
}

void Loader::fillType(ITypeInfo *type, jobject obj)
{
	JavaObject info(this->env, obj);
	TYPEATTR *attr;
	if (FAILED(type->GetTypeAttr(&attr)))
		return;
	
	this->env->EnsureLocalCapacity(attr->cFuncs + attr->cVars + attr->cImplTypes + 16);
	info.setInt("typeKind", attr->typekind);
	if (attr->typekind == TKIND_ALIAS)
		info.setObject("typeDescAlias", JATLOM_SIG("TypeDesc"), this->typeDesc(type, attr->tdescAlias));
	this->documentation(info, type, MEMBERID_NIL);
	info.setGUID("GUID", attr->guid);
	LPOLESTR progID;
	if ((attr->typekind == TKIND_COCLASS) && SUCCEEDED(ProgIDFromCLSID(attr->guid, &progID)))
	{
		info.setString("progID", progID, static_cast<jsize>(std::char_traits<OLECHAR>::length(progID)));
		CoTaskMemFree(progID);
	}
	info.setFlags(attr->wTypeFlags, TYPE_FLAGS);
	
	ITypeLib *lib;
	UINT index;
	if (SUCCEEDED(type->GetContainingTypeLib(&lib, &index)))
	{
		info.setBool("imported", lib != this->root);
		info.setObject("containingTypeLibAttr", JATLOM_SIG("TypeLibAttributes"), this->libraryAttributes(lib));
		lib->Release();
	}
	
	HREFTYPE href;
	ITypeInfo *dual;
	if ((attr->typekind == TKIND_DISPATCH) && ((attr->wTypeFlags & TYPEFLAG_FDUAL) != 0)
		&& SUCCEEDED(type->GetRefTypeOfImplType(static_cast<UINT>(-1), &href)) && SUCCEEDED(type->GetRefTypeInfo(href, &dual)))
	{
		info.setObject("dualInterfaceTypeInfo", JATLOM_SIG("ITypeInfo"), this->typeInfo(dual));
		dual->Release();
	}
	
	std::vector<jobject> items;
	for (UINT i = 0; i < attr->cFuncs; i++)
	{
		FUNCDESC *desc;
		if (SUCCEEDED(type->GetFuncDesc(i, &desc)))
		{
			items.push_back(this->framed(16 + desc->cParams, [&]() { return this->funcDesc(type, obj, desc); }));
			type->ReleaseFuncDesc(desc);
		}
	}
	info.setObject("functions", "[" JATLOM_SIG("FuncDesc"), this->array(JATLOM_CLASS("FuncDesc"), items));
	items.clear();
	for (UINT i = 0; i < attr->cVars; i++)
	{
		VARDESC *desc;
		if (SUCCEEDED(type->GetVarDesc(i, &desc)))
		{
			items.push_back(this->framed(16, [&]() { return this->varDesc(type, desc); }));
			type->ReleaseVarDesc(desc);
		}
	}
	info.setObject("variables", "[" JATLOM_SIG("VarDesc"), this->array(JATLOM_CLASS("VarDesc"), items));
	items.clear();
	for (UINT i = 0; i < attr->cImplTypes; i++)
		items.push_back(this->framed(16, [&]() { return this->implType(type, i); }));
	info.setObject("interfaceImpls", "[" JATLOM_SIG("ImplType"), this->array(JATLOM_CLASS("ImplType"), items));
	type->ReleaseTypeAttr(attr);
}

jobject Loader::funcDesc(ITypeInfo *type, jobject owner, FUNCDESC *desc)
{
	JavaObject func(this->env, JATLOM_CLASS("FuncDesc"));
	func.setObject("typeInfo", JATLOM_SIG("ITypeInfo"), owner);
	func.setInt("funcKind", desc->funckind);
	func.setInt("invokeKind", desc->invkind);
	func.setInt("optionalParameterCount", desc->cParamsOpt);
	func.setInt("memberId", desc->memid);
	func.setInt("vtblOffset", desc->oVft);
	func.setInt("cScodes", desc->cScodes);
	func.setObject("returnParam", JATLOM_SIG("ParamDesc"), this->paramDesc(type, desc->elemdescFunc, nullptr));
	this->documentation(func, type, desc->memid);
	func.setFlags(desc->wFuncFlags, FUNC_FLAGS);
	
	// The first name is the function's; the parameters' names follow.
	std::vector<BSTR> names(desc->cParams + 1, nullptr);
	UINT count = 0;
	if (FAILED(type->GetNames(desc->memid, names.data(), static_cast<UINT>(names.size()), &count)))
		count = 0;
	std::vector<jobject> params;
	for (int i = 0; i < desc->cParams; i++)
	{
		BSTR name = (i + 1 < static_cast<int>(count)) ? names[i + 1] : nullptr;
		params.push_back(this->framed(16, [&]() { return this->paramDesc(type, desc->lprgelemdescParam[i], name); }));
	}
	for (UINT i = 0; i < count; i++)
		SysFreeString(names[i]);
	func.setObject("parameters", "[" JATLOM_SIG("ParamDesc"), this->array(JATLOM_CLASS("ParamDesc"), params));
	return func.obj;
}

jobject Loader::varDesc(ITypeInfo *type, VARDESC *desc)
{
	JavaObject var(this->env, JATLOM_CLASS("VarDesc"));
	var.setInt("varKind", desc->varkind);
	if (desc->varkind == VAR_CONST)
		var.setObject("constantValue", JATLOM_SIG("Variant"), this->variant(*desc->lpvarValue));
	else
		var.setLong("perInstanceOffset", desc->oInst);
	var.setObject("typeDesc", JATLOM_SIG("TypeDesc"), this->typeDesc(type, desc->elemdescVar.tdesc));
	this->documentation(var, type, desc->memid);
	var.setInt("memberId", desc->memid);
	var.setFlags(desc->wVarFlags, VAR_FLAGS);
	return var.obj;
}

jobject Loader::paramDesc(ITypeInfo *type, const ELEMDESC &elem, BSTR name)
{
	JavaObject param(this->env, JATLOM_CLASS("ParamDesc"));
	param.setString("name", name);
	param.setObject("typeDesc", JATLOM_SIG("TypeDesc"), this->typeDesc(type, elem.tdesc));
	USHORT flags = elem.paramdesc.wParamFlags;
	if (((flags & PARAMFLAG_FHASDEFAULT) != 0) && (elem.paramdesc.pparamdescex != nullptr))
		param.setObject("defaultValue", JATLOM_SIG("Variant"), this->variant(elem.paramdesc.pparamdescex->varDefaultValue));
	param.setFlags(flags, PARAM_FLAGS);
	return param.obj;
}

jobject Loader::typeDesc(ITypeInfo *type, const TYPEDESC &desc)
{
	JavaObject result(this->env, JATLOM_CLASS("TypeDesc"));
	result.setInt("type", desc.vt);
	ITypeInfo *user;
	if (desc.vt == VT_PTR)
		result.setObject("pointedToType", JATLOM_SIG("TypeDesc"), this->typeDesc(type, *desc.lptdesc));
	else if (desc.vt == VT_SAFEARRAY)
		result.setObject("safeArrayType", JATLOM_SIG("TypeDesc"), this->typeDesc(type, *desc.lptdesc));
	else if ((desc.vt == VT_USERDEFINED) && SUCCEEDED(type->GetRefTypeInfo(desc.hreftype, &user)))
	{
		result.setObject("userDefinedType", JATLOM_SIG("ITypeInfo"), this->typeInfo(user));
		user->Release();
	}
	return result.obj;
}

jobject Loader::variant(const VARIANT &value)
{
	JavaObject result(this->env, JATLOM_CLASS("Variant"));
	result.setInt("type", value.vt);
	switch (value.vt)
	{
	case VT_BOOL:
		result.setBool("booleanVal", value.boolVal != 0);
		break;
	case VT_I1:
		result.setLong("longVal", static_cast<signed char>(value.cVal));
		break;
	case VT_UI1:
		result.setLong("longVal", value.bVal);
		break;
	case VT_I2:
		result.setLong("longVal", value.iVal);
		break;
	case VT_UI2:
		result.setLong("longVal", value.uiVal);
		break;
	case VT_I4:
	case VT_INT:
		result.setLong("longVal", value.lVal);
		break;
	case VT_UI4:
	case VT_UINT:
		result.setLong("longVal", value.ulVal);
		break;
	case VT_I8:
	case VT_UI8:
		result.setLong("longVal", value.llVal);
		break;
	case VT_CY:
		result.setLong("longVal", value.cyVal.int64);
		break;
	case VT_R4:
		result.setDouble("doubleVal", value.fltVal);
		break;
	case VT_R8:
		result.setDouble("doubleVal", value.dblVal);
		break;
	case VT_DATE:
		result.setDouble("doubleVal", value.date);
		break;
	case VT_BSTR:
		result.setString("stringVal", value.bstrVal);
		break;
	}
	return result.obj;
}

jobject Loader::implType(ITypeInfo *type, UINT index)
{
	JavaObject impl(this->env, JATLOM_CLASS("ImplType"));
	INT flags = 0;
	if (SUCCEEDED(type->GetImplTypeFlags(index, &flags)))
		impl.setFlags(flags, IMPL_FLAGS);
	HREFTYPE href;
	ITypeInfo *target;
	if (SUCCEEDED(type->GetRefTypeOfImplType(index, &href)) && SUCCEEDED(type->GetRefTypeInfo(href, &target)))
	{
		jobject info = this->typeInfo(target);
		impl.setObject("typeInfo", JATLOM_SIG("ITypeInfo"), info);
		// A type that a coclass names as a source is an events interface.
		if ((flags & IMPLTYPEFLAG_FSOURCE) != 0)
			JavaObject(this->env, info).setBool("eventsInterface", true);
		target->Release();
	}
	return impl.obj;
}

/*
 * Throws java.io.IOException naming what failed, the file or GUID, and the HRESULT.
 */
void throwIOException(JNIEnv *env, const char *what, jstring subject, HRESULT hr)
{
	const char *text = env->GetStringUTFChars(subject, nullptr);
	std::vector<char> message(strlen(what) + strlen(text) + 32);
	snprintf(message.data(), message.size(), "%s %s: HRESULT 0x%08X", what, text, static_cast<unsigned int>(hr));
	env->ReleaseStringUTFChars(subject, text);
	jclass cls = env->FindClass("java/io/IOException");
	env->ThrowNew(cls, message.data());
}

/*
 * Copies a Java string into a NUL-terminated OLE string.
 */
std::vector<OLECHAR> oleString(JNIEnv *env, jstring text)
{
	jsize length = env->GetStringLength(text);
	std::vector<OLECHAR> result(length + 1, 0);
	env->GetStringRegion(text, 0, length, reinterpret_cast<jchar *>(result.data()));
	return result;
}

}

JNIEXPORT void JNICALL Java_au_com_quararia_jatlom_ITypeLib_nativeLoadTypeLib(JNIEnv *env, jclass, jstring filePath, jobject typeLibrary)
{
	ITypeLib *lib;
	HRESULT hr = LoadTypeLibEx(oleString(env, filePath).data(), REGKIND_NONE, &lib);
	if (FAILED(hr))
	{
		throwIOException(env, "Unable to load type library", filePath, hr);
		return;
	}
	
	Loader(env, lib, filePath).fill(typeLibrary);
	lib->Release();
}

JNIEXPORT void JNICALL Java_au_com_quararia_jatlom_ITypeLib_nativeLoadTypeLibByGUID(JNIEnv *env, jclass, jstring guid, jint majorVersion, jint minorVersion, jboolean exactMatch, jobject typeLibrary)
{
	GUID id;
	HRESULT hr = IIDFromString(oleString(env, guid).data(), &id);
	if (FAILED(hr))
	{
		throwIOException(env, "Malformed type library GUID", guid, hr);
		return;
	}
	
	ITypeLib *lib;
	hr = LoadRegTypeLib(id, static_cast<WORD>(majorVersion), static_cast<WORD>(minorVersion), 0, &lib);
	if (FAILED(hr))
	{
		throwIOException(env, "Unable to load registered type library", guid, hr);
		return;
	}
	
	// LoadRegTypeLib takes a higher minor version too; an exact match refuses it.
	TLIBATTR *attr;
	if (exactMatch && SUCCEEDED(hr = lib->GetLibAttr(&attr)))
	{
		if ((attr->wMajorVerNum != majorVersion) || (attr->wMinorVerNum != minorVersion))
			hr = TYPE_E_LIBNOTREGISTERED;
		lib->ReleaseTLibAttr(attr);
	}
	if (FAILED(hr))
		throwIOException(env, "No exact version of registered type library", guid, hr);
	else
		Loader(env, lib, nullptr).fill(typeLibrary);
	lib->Release();
}
