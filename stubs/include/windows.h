/*
 * Stand-in for the Windows SDK header on machines without Windows: only the OLE Automation names
 * that JATLOM's native code uses, with their documented values. The functions are implemented in
 * stubs/typelib.cpp (the type library reader) and stubs/oleauto.cpp (strings, GUIDs, registry).
 */
#ifndef JATLOM_STUB_WINDOWS_H
#define JATLOM_STUB_WINDOWS_H

#include <stdint.h>

typedef int32_t LONG;
typedef int32_t HRESULT;
typedef int INT;
typedef unsigned int UINT;
typedef uint32_t DWORD;
typedef uint32_t ULONG;
typedef unsigned short WORD;
typedef unsigned short USHORT;
typedef short SHORT;
typedef int64_t LONGLONG;
typedef char16_t OLECHAR;
typedef OLECHAR *LPOLESTR;
typedef const OLECHAR *LPCOLESTR;
typedef OLECHAR *BSTR;
typedef LONG MEMBERID;
typedef DWORD HREFTYPE;
typedef DWORD LCID;
typedef unsigned short VARTYPE;
typedef short VARIANT_BOOL;
typedef double DATE;

#define S_OK ((HRESULT)0)
#define E_INVALIDARG ((HRESULT)0x80070057)
#define TYPE_E_ELEMENTNOTFOUND ((HRESULT)0x8002802B)
#define TYPE_E_LIBNOTREGISTERED ((HRESULT)0x8002801D)
#define TYPE_E_CANTLOADLIBRARY ((HRESULT)0x80029C4A)
#define REGDB_E_CLASSNOTREG ((HRESULT)0x80040154)
#define FAILED(hr) (((HRESULT)(hr)) < 0)
#define SUCCEEDED(hr) (((HRESULT)(hr)) >= 0)
#define MEMBERID_NIL (-1)

typedef struct _GUID
{
	DWORD Data1;
	WORD Data2;
	WORD Data3;
	unsigned char Data4[8];
} GUID, IID, CLSID;
typedef const GUID &REFGUID;
typedef const CLSID &REFCLSID;
typedef IID *LPIID;

enum VARENUM
{
	VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_CY = 6, VT_DATE = 7, VT_BSTR = 8, VT_BOOL = 11,
	VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18, VT_UI4 = 19, VT_I8 = 20, VT_UI8 = 21, VT_INT = 22,
	VT_UINT = 23, VT_PTR = 26, VT_SAFEARRAY = 27, VT_USERDEFINED = 29
};

typedef struct tagCY
{
	LONGLONG int64;
} CY;

typedef struct tagVARIANT
{
	VARTYPE vt;
	union
	{
		LONGLONG llVal;
		LONG lVal;
		unsigned char bVal;
		SHORT iVal;
		float fltVal;
		double dblVal;
		VARIANT_BOOL boolVal;
		CY cyVal;
		DATE date;
		BSTR bstrVal;
		char cVal;
		USHORT uiVal;
		ULONG ulVal;
	};
} VARIANT, VARIANTARG;

typedef struct tagTYPEDESC
{
	union
	{
		struct tagTYPEDESC *lptdesc;
		HREFTYPE hreftype;
	};
	VARTYPE vt;
} TYPEDESC;

typedef struct tagPARAMDESCEX
{
	VARIANTARG varDefaultValue;
} PARAMDESCEX;

typedef struct tagPARAMDESC
{
	PARAMDESCEX *pparamdescex;
	USHORT wParamFlags;
} PARAMDESC;

typedef struct tagELEMDESC
{
	TYPEDESC tdesc;
	PARAMDESC paramdesc;
} ELEMDESC;

typedef enum tagTYPEKIND
{
	TKIND_ENUM, TKIND_RECORD, TKIND_MODULE, TKIND_INTERFACE, TKIND_DISPATCH, TKIND_COCLASS, TKIND_ALIAS,
	TKIND_UNION
} TYPEKIND;

typedef enum tagFUNCKIND
{
	FUNC_VIRTUAL, FUNC_PUREVIRTUAL, FUNC_NONVIRTUAL, FUNC_STATIC, FUNC_DISPATCH
} FUNCKIND;

typedef enum tagINVOKEKIND
{
	INVOKE_FUNC = 1, INVOKE_PROPERTYGET = 2, INVOKE_PROPERTYPUT = 4, INVOKE_PROPERTYPUTREF = 8
} INVOKEKIND;

typedef enum tagVARKIND
{
	VAR_PERINSTANCE, VAR_STATIC, VAR_CONST, VAR_DISPATCH
} VARKIND;

typedef enum tagREGKIND
{
	REGKIND_DEFAULT, REGKIND_REGISTER, REGKIND_NONE
} REGKIND;

enum
{
	TYPEFLAG_FAPPOBJECT = 0x1, TYPEFLAG_FCANCREATE = 0x2, TYPEFLAG_FLICENSED = 0x4,
	TYPEFLAG_FPREDECLID = 0x8, TYPEFLAG_FHIDDEN = 0x10, TYPEFLAG_FCONTROL = 0x20, TYPEFLAG_FDUAL = 0x40,
	TYPEFLAG_FNONEXTENSIBLE = 0x80, TYPEFLAG_FOLEAUTOMATION = 0x100, TYPEFLAG_FRESTRICTED = 0x200,
	TYPEFLAG_FAGGREGATABLE = 0x400, TYPEFLAG_FREPLACEABLE = 0x800, TYPEFLAG_FDISPATCHABLE = 0x1000,
	TYPEFLAG_FREVERSEBIND = 0x2000
};

enum
{
	FUNCFLAG_FRESTRICTED = 0x1, FUNCFLAG_FSOURCE = 0x2, FUNCFLAG_FBINDABLE = 0x4,
	FUNCFLAG_FREQUESTEDIT = 0x8, FUNCFLAG_FDISPLAYBIND = 0x10, FUNCFLAG_FDEFAULTBIND = 0x20,
	FUNCFLAG_FHIDDEN = 0x40, FUNCFLAG_FUSESGETLASTERROR = 0x80, FUNCFLAG_FDEFAULTCOLLELEM = 0x100,
	FUNCFLAG_FUIDEFAULT = 0x200, FUNCFLAG_FNONBROWSABLE = 0x400, FUNCFLAG_FREPLACEABLE = 0x800,
	FUNCFLAG_FIMMEDIATEBIND = 0x1000
};

enum
{
	VARFLAG_FREADONLY = 0x1, VARFLAG_FSOURCE = 0x2, VARFLAG_FBINDABLE = 0x4, VARFLAG_FREQUESTEDIT = 0x8,
	VARFLAG_FDISPLAYBIND = 0x10, VARFLAG_FDEFAULTBIND = 0x20, VARFLAG_FHIDDEN = 0x40,
	VARFLAG_FRESTRICTED = 0x80, VARFLAG_FDEFAULTCOLLELEM = 0x100, VARFLAG_FUIDEFAULT = 0x200,
	VARFLAG_FNONBROWSABLE = 0x400, VARFLAG_FREPLACEABLE = 0x800, VARFLAG_FIMMEDIATEBIND = 0x1000
};

enum
{
	IMPLTYPEFLAG_FDEFAULT = 0x1, IMPLTYPEFLAG_FSOURCE = 0x2, IMPLTYPEFLAG_FRESTRICTED = 0x4,
	IMPLTYPEFLAG_FDEFAULTVTABLE = 0x8
};

enum
{
	PARAMFLAG_FIN = 0x1, PARAMFLAG_FOUT = 0x2, PARAMFLAG_FLCID = 0x4, PARAMFLAG_FRETVAL = 0x8,
	PARAMFLAG_FOPT = 0x10, PARAMFLAG_FHASDEFAULT = 0x20, PARAMFLAG_FHASCUSTDATA = 0x40
};

enum
{
	LIBFLAG_FRESTRICTED = 0x1, LIBFLAG_FCONTROL = 0x2, LIBFLAG_FHIDDEN = 0x4
};

typedef struct tagTLIBATTR
{
	GUID guid;
	WORD wMajorVerNum;
	WORD wMinorVerNum;
	WORD wLibFlags;
} TLIBATTR;

typedef struct tagTYPEATTR
{
	GUID guid;
	TYPEKIND typekind;
	WORD cFuncs;
	WORD cVars;
	WORD cImplTypes;
	WORD wTypeFlags;
	TYPEDESC tdescAlias;
} TYPEATTR;

typedef struct tagFUNCDESC
{
	MEMBERID memid;
	ELEMDESC *lprgelemdescParam;
	FUNCKIND funckind;
	INVOKEKIND invkind;
	SHORT cParams;
	SHORT cParamsOpt;
	SHORT oVft;
	SHORT cScodes;
	ELEMDESC elemdescFunc;
	WORD wFuncFlags;
} FUNCDESC;

typedef struct tagVARDESC
{
	MEMBERID memid;
	union
	{
		ULONG oInst;
		VARIANT *lpvarValue;
	};
	ELEMDESC elemdescVar;
	WORD wVarFlags;
	VARKIND varkind;
} VARDESC;

class ITypeLib;

class IUnknown
{
public:
	virtual ULONG AddRef() = 0;
	virtual ULONG Release() = 0;
protected:
	virtual ~IUnknown()
	{
	}
};

class ITypeInfo : public IUnknown
{
public:
	virtual HRESULT GetTypeAttr(TYPEATTR **ppTypeAttr) = 0;
	virtual HRESULT GetFuncDesc(UINT index, FUNCDESC **ppFuncDesc) = 0;
	virtual HRESULT GetVarDesc(UINT index, VARDESC **ppVarDesc) = 0;
	virtual HRESULT GetNames(MEMBERID memid, BSTR *rgBstrNames, UINT cMaxNames, UINT *pcNames) = 0;
	virtual HRESULT GetRefTypeOfImplType(UINT index, HREFTYPE *pRefType) = 0;
	virtual HRESULT GetImplTypeFlags(UINT index, INT *pImplTypeFlags) = 0;
	virtual HRESULT GetDocumentation(MEMBERID memid, BSTR *pBstrName, BSTR *pBstrDocString, DWORD *pdwHelpContext, BSTR *pBstrHelpFile) = 0;
	virtual HRESULT GetRefTypeInfo(HREFTYPE hRefType, ITypeInfo **ppTInfo) = 0;
	virtual HRESULT GetContainingTypeLib(ITypeLib **ppTLib, UINT *pIndex) = 0;
	virtual void ReleaseTypeAttr(TYPEATTR *pTypeAttr) = 0;
	virtual void ReleaseFuncDesc(FUNCDESC *pFuncDesc) = 0;
	virtual void ReleaseVarDesc(VARDESC *pVarDesc) = 0;
};

class ITypeLib : public IUnknown
{
public:
	virtual UINT GetTypeInfoCount() = 0;
	virtual HRESULT GetTypeInfo(UINT index, ITypeInfo **ppTInfo) = 0;
	virtual HRESULT GetLibAttr(TLIBATTR **ppTLibAttr) = 0;
	virtual HRESULT GetDocumentation(INT index, BSTR *pBstrName, BSTR *pBstrDocString, DWORD *pdwHelpContext, BSTR *pBstrHelpFile) = 0;
	virtual void ReleaseTLibAttr(TLIBATTR *pTLibAttr) = 0;
};

HRESULT LoadTypeLibEx(LPCOLESTR szFile, REGKIND regkind, ITypeLib **pptlib);
HRESULT LoadRegTypeLib(REFGUID rguid, WORD wVerMajor, WORD wVerMinor, LCID lcid, ITypeLib **pptlib);
HRESULT QueryPathOfRegTypeLib(REFGUID guid, USHORT wMaj, USHORT wMin, LCID lcid, BSTR *lpbstrPathName);
HRESULT ProgIDFromCLSID(REFCLSID clsid, LPOLESTR *lplpszProgID);
HRESULT IIDFromString(LPCOLESTR lpsz, LPIID lpiid);
int StringFromGUID2(REFGUID rguid, LPOLESTR lpsz, int cchMax);
void CoTaskMemFree(void *pv);
BSTR SysAllocString(const OLECHAR *psz);
void SysFreeString(BSTR bstrString);
UINT SysStringLen(BSTR pbstr);
HRESULT VariantClear(VARIANTARG *pvarg);

#endif
