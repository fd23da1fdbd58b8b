/*
 * Stand-in for the type library loader of Windows' OLE Automation (LoadTypeLibEx and the ITypeLib and
 * ITypeInfo objects it hands out), for machines without Windows. It reads MSFT-format .tlb files as
 * MIDL and widl write them. Hash tables, custom data, help-string DLLs, SLTG files and type libraries
 * inside DLL/EXE resources are left out. A dual interface has two views over the same stored record:
 * the dispatch view (TKIND_DISPATCH) and the vtable view (TKIND_INTERFACE); both serve the stored
 * functions as they are.
 */
#include <windows.h>
#include <climits>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <deque>
#include <map>
#include <memory>
#include <string>
#include <vector>

BSTR widen(const std::string &text);

namespace
{

/* Directory slots of the segments that the reader uses. */
enum
{
	SEG_TYPEINFO = 0, SEG_IMPINFO = 1, SEG_IMPFILES = 2, SEG_REFTAB = 3, SEG_GUID = 5, SEG_NAMES = 7,
	SEG_STRINGS = 8, SEG_TYPEDESC = 9, SEG_CUSTDATA = 11
};

/* Bit 1 of an hreftype, never set in a file: asks for the vtable view of a dual interface. */
const HREFTYPE VTABLE_VIEW = 2;

/*
 * What one TYPEATTR, FUNCDESC or VARDESC points at, freed together by the matching Release call.
 */
struct Block
{
	TYPEATTR attr;
	FUNCDESC func;
	VARDESC var;
	VARIANT value;
	std::vector<ELEMDESC> params;
	std::deque<TYPEDESC> types;
	std::deque<PARAMDESCEX> defaults;

	~Block()
	{
		VariantClear(&this->value);
		for (PARAMDESCEX &d : this->defaults)
			VariantClear(&d.varDefaultValue);
	}
};

class TypeLib;

class TypeInfo : public ITypeInfo
{
public:
	TypeInfo(TypeLib *lib, UINT index, bool vtableView);
	ULONG AddRef() override;
	ULONG Release() override;
	HRESULT GetTypeAttr(TYPEATTR **ppTypeAttr) override;
	HRESULT GetFuncDesc(UINT index, FUNCDESC **ppFuncDesc) override;
	HRESULT GetVarDesc(UINT index, VARDESC **ppVarDesc) override;
	HRESULT GetNames(MEMBERID memid, BSTR *rgBstrNames, UINT cMaxNames, UINT *pcNames) override;
	HRESULT GetRefTypeOfImplType(UINT index, HREFTYPE *pRefType) override;
	HRESULT GetImplTypeFlags(UINT index, INT *pImplTypeFlags) override;
	HRESULT GetDocumentation(MEMBERID memid, BSTR *pBstrName, BSTR *pBstrDocString, DWORD *pdwHelpContext, BSTR *pBstrHelpFile) override;
	HRESULT GetRefTypeInfo(HREFTYPE hRefType, ITypeInfo **ppTInfo) override;
	HRESULT GetContainingTypeLib(ITypeLib **ppTLib, UINT *pIndex) override;
	void ReleaseTypeAttr(TYPEATTR *pTypeAttr) override;
	void ReleaseFuncDesc(FUNCDESC *pFuncDesc) override;
	void ReleaseVarDesc(VARDESC *pVarDesc) override;

private:
	TypeLib *lib;
	UINT index;
	bool vtableView;
	/* The absolute offset of the 100-byte typeinfo record. */
	int record;
	std::map<void *, std::unique_ptr<Block>> blocks;

	int kind() const;
	UINT funcCount() const;
	UINT memberCount() const;
	int member(UINT i, int array) const;
	int memberRecord(UINT i) const;
	int findMember(MEMBERID memid) const;
	int optionalField(UINT i, int field) const;
	int paramRecords(int record) const;
	int implRecord(UINT i) const;
};

class TypeLib : public ITypeLib
{
public:
	TypeLib(const std::string &path, std::vector<unsigned char> &data);
	~TypeLib() override;
	bool isValid() const;
	ULONG AddRef() override;
	ULONG Release() override;
	UINT GetTypeInfoCount() override;
	HRESULT GetTypeInfo(UINT index, ITypeInfo **ppTInfo) override;
	HRESULT GetLibAttr(TLIBATTR **ppTLibAttr) override;
	HRESULT GetDocumentation(INT index, BSTR *pBstrName, BSTR *pBstrDocString, DWORD *pdwHelpContext, BSTR *pBstrHelpFile) override;
	void ReleaseTLibAttr(TLIBATTR *pTLibAttr) override;

	int i32(long offset) const;
	int i16(long offset) const;
	int segment(int slot) const;
	int typeOffset(UINT index) const;
	int typeRecord(UINT index) const;
	bool isDual(UINT index) const;
	BSTR text(int offset, int slot) const;
	GUID guid(int offset) const;
	void readType(int encoding, TYPEDESC &desc, Block &block) const;
	void readValue(int value, VARIANT &var) const;
	HRESULT resolve(HREFTYPE href, ITypeInfo **ppTInfo);

private:
	std::string path;
	std::vector<unsigned char> data;
	ULONG refs;
	/* Both views of each type, made when first asked for. */
	std::vector<std::unique_ptr<TypeInfo>> views;
	/* The libraries this one imports, by import-file offset; null where loading failed. */
	std::map<int, ITypeLib *> imports;

	int offsetsStart() const;
	ITypeLib *importFile(int offset);
	TypeInfo *view(UINT index, bool vtableView);
};

/* Loaded libraries by real path, so that a library loaded twice, or imported twice, is one object. */
std::map<std::string, TypeLib *> loaded;

TypeLib::TypeLib(const std::string &path, std::vector<unsigned char> &data) : path(path), refs(1)
{
	this->data.swap(data);
}

TypeLib::~TypeLib()
{
	for (auto &entry : this->imports)
	{
		if (entry.second != nullptr)
			entry.second->Release();
	}
	loaded.erase(this->path);
}

bool TypeLib::isValid() const
{
	// The header, the typeinfo offsets and the segment directory must all lie within the file.
	long directoryEnd = this->offsetsStart() + 4L * this->i32(0x20) + 16 * 15;
	return (this->data.size() >= 0x54) && (memcmp(this->data.data(), "MSFT", 4) == 0) && (this->i32(0x20) >= 0)
		&& (directoryEnd <= static_cast<long>(this->data.size()));
}

ULONG TypeLib::AddRef()
{
	return ++this->refs;
}

ULONG TypeLib::Release()
{
	ULONG left = --this->refs;
	if (left == 0)
		delete this;
	return left;
}

/*
 * Reads a little-endian int; -1 (none) outside the file.
 */
int TypeLib::i32(long offset) const
{
	int value = -1;
	if ((offset >= 0) && (offset + 4 <= static_cast<long>(this->data.size())))
		memcpy(&value, &this->data[offset], 4);
	return value;
}

/*
 * Reads a little-endian short, sign-extended; 0 outside the file.
 */
int TypeLib::i16(long offset) const
{
	short value = 0;
	if ((offset >= 0) && (offset + 2 <= static_cast<long>(this->data.size())))
		memcpy(&value, &this->data[offset], 2);
	return value;
}

/*
 * The typeinfo offsets follow the header, and the help-string DLL where one is set.
 */
int TypeLib::offsetsStart() const
{
	return 0x54 + (((this->i32(0x14) & 0x100) != 0) ? 4 : 0);
}

int TypeLib::segment(int slot) const
{
	return this->i32(this->offsetsStart() + 4 * this->i32(0x20) + 16 * slot);
}

int TypeLib::typeOffset(UINT index) const
{
	return this->i32(this->offsetsStart() + 4 * index);
}

int TypeLib::typeRecord(UINT index) const
{
	return this->segment(SEG_TYPEINFO) + this->typeOffset(index);
}

bool TypeLib::isDual(UINT index) const
{
	int record = this->typeRecord(index);
	return ((this->i32(record) & 0xF) == TKIND_DISPATCH) && ((this->i32(record + 0x30) & TYPEFLAG_FDUAL) != 0);
}

/*
 * Returns a name (slot SEG_NAMES) or a string (SEG_STRINGS) as a BSTR, or null for offset -1.
 */
BSTR TypeLib::text(int offset, int slot) const
{
	if (offset < 0)
		return nullptr;
	
	long start = this->segment(slot) + offset;
	long length = (slot == SEG_NAMES) ? (this->i32(start + 8) & 0xFF) : (this->i16(start) & 0xFFFF);
	start += (slot == SEG_NAMES) ? 12 : 2;
	if (start + length > static_cast<long>(this->data.size()))
		return nullptr;
	return widen(std::string(reinterpret_cast<const char *>(&this->data[start]), length));
}

GUID TypeLib::guid(int offset) const
{
	GUID value = GUID();
	long start = this->segment(SEG_GUID) + offset;
	if ((offset >= 0) && (start + 16 <= static_cast<long>(this->data.size())))
		memcpy(&value, &this->data[start], 16);
	return value;
}

/*
 * Decodes a type encoding: a simple VT when bit 31 is set, else an offset into the typedesc segment.
 */
void TypeLib::readType(int encoding, TYPEDESC &desc, Block &block) const
{
	if (encoding < 0)
	{
		desc.vt = encoding & 0x0FFF;
		return;
	}
	
	int entry = this->segment(SEG_TYPEDESC) + encoding;
	desc.vt = this->i16(entry) & 0x0FFF;
	int argument = this->i32(entry + 4);
	if ((desc.vt == VT_PTR) || (desc.vt == VT_SAFEARRAY))
	{
		block.types.emplace_back();
		desc.lptdesc = &block.types.back();
		this->readType(argument, *desc.lptdesc, block);
	}
	else if (desc.vt == VT_USERDEFINED)
	{
		desc.hreftype = argument;
	}
}

/*
 * Decodes a constant or default value: inline when bit 31 is set (VT in bits 26-30, payload in
 * bits 0-25), else an offset into the custom data segment holding a short VT and the data.
 */
void TypeLib::readValue(int value, VARIANT &var) const
{
	var.llVal = 0;
	if (value < 0)
	{
		int payload = value & 0x3FFFFFF;
		var.vt = (value >> 26) & 0x1F;
		switch (var.vt)
		{
		case VT_I1:
			var.llVal = static_cast<signed char>(payload);
			break;
		case VT_UI1:
			var.llVal = static_cast<unsigned char>(payload);
			break;
		case VT_I2:
		case VT_BOOL:
			var.llVal = static_cast<short>(payload);
			break;
		case VT_UI2:
			var.llVal = static_cast<unsigned short>(payload);
			break;
		default:
			var.llVal = payload;
		}
		return;
	}
	
	long start = this->segment(SEG_CUSTDATA) + value;
	var.vt = this->i16(start) & 0xFFFF;
	switch (var.vt)
	{
	case VT_BSTR:
	{
		int length = this->i32(start + 2);
		if ((length >= 0) && (start + 6 + length <= static_cast<long>(this->data.size())))
			var.bstrVal = widen(std::string(reinterpret_cast<const char *>(&this->data[start + 6]), length));
		break;
	}
	case VT_R8:
	case VT_CY:
	case VT_DATE:
	case VT_I8:
	case VT_UI8:
		if (start + 10 <= static_cast<long>(this->data.size()))
			memcpy(&var.llVal, &this->data[start + 2], 8);
		break;
	default:
		var.lVal = this->i32(start + 2);
	}
}

UINT TypeLib::GetTypeInfoCount()
{
	return this->i32(0x20);
}

TypeInfo *TypeLib::view(UINT index, bool vtableView)
{
	if (this->views.empty())
		this->views.resize(2 * this->GetTypeInfoCount());
	std::unique_ptr<TypeInfo> &slot = this->views[2 * index + (vtableView ? 1 : 0)];
	if (!slot)
		slot.reset(new TypeInfo(this, index, vtableView));
	return slot.get();
}

HRESULT TypeLib::GetTypeInfo(UINT index, ITypeInfo **ppTInfo)
{
	if (index >= this->GetTypeInfoCount())
		return TYPE_E_ELEMENTNOTFOUND;
	
	*ppTInfo = this->view(index, false);
	(*ppTInfo)->AddRef();
	return S_OK;
}

HRESULT TypeLib::GetLibAttr(TLIBATTR **ppTLibAttr)
{
	TLIBATTR *attr = new TLIBATTR();
	attr->guid = this->guid(this->i32(0x08));
	attr->wMajorVerNum = this->i32(0x18) & 0xFFFF;
	attr->wMinorVerNum = (this->i32(0x18) >> 16) & 0xFFFF;
	attr->wLibFlags = this->i32(0x1C) & 0xFFFF;
	*ppTLibAttr = attr;
	return S_OK;
}

void TypeLib::ReleaseTLibAttr(TLIBATTR *pTLibAttr)
{
	delete pTLibAttr;
}

HRESULT TypeLib::GetDocumentation(INT index, BSTR *pBstrName, BSTR *pBstrDocString, DWORD *pdwHelpContext, BSTR *pBstrHelpFile)
{
	if (index >= 0)
	{
		ITypeInfo *type;
		HRESULT hr = this->GetTypeInfo(index, &type);
		if (SUCCEEDED(hr))
		{
			hr = type->GetDocumentation(MEMBERID_NIL, pBstrName, pBstrDocString, pdwHelpContext, pBstrHelpFile);
			type->Release();
		}
		return hr;
	}
	
	if (pBstrName != nullptr)
		*pBstrName = this->text(this->i32(0x38), SEG_NAMES);
	if (pBstrDocString != nullptr)
		*pBstrDocString = this->text(this->i32(0x24), SEG_STRINGS);
	if (pdwHelpContext != nullptr)
		*pdwHelpContext = this->i32(0x2C);
	if (pBstrHelpFile != nullptr)
		*pBstrHelpFile = this->text(this->i32(0x3C), SEG_STRINGS);
	return S_OK;
}

/*
 * Loads the library of an import-file entry: through the registry by its GUID and version, else by
 * its file name in this library's folder.
 */
ITypeLib *TypeLib::importFile(int offset)
{
	auto found = this->imports.find(offset);
	if (found != this->imports.end())
		return found->second;
	
	long entry = this->segment(SEG_IMPFILES) + offset;
	ITypeLib *lib = nullptr;
	if (FAILED(LoadRegTypeLib(this->guid(this->i32(entry)), this->i16(entry + 8), this->i16(entry + 10), 0, &lib)))
	{
		long length = (this->i16(entry + 12) & 0xFFFF) >> 2;
		if (entry + 14 + length <= static_cast<long>(this->data.size()))
		{
			std::string file = this->path.substr(0, this->path.rfind('/') + 1);
			file.append(reinterpret_cast<const char *>(&this->data[entry + 14]), length);
			BSTR name = widen(file);
			if (FAILED(LoadTypeLibEx(name, REGKIND_NONE, &lib)))
				lib = nullptr;
			SysFreeString(name);
		}
	}
	this->imports[offset] = lib;
	return lib;
}

/*
 * Finds the type of an hreftype: a local type when bit 0 is clear (its offset in the typeinfo
 * segment), else an import-info entry at href & ~3, found in the imported library by GUID or index.
 */
HRESULT TypeLib::resolve(HREFTYPE href, ITypeInfo **ppTInfo)
{
	if (href == static_cast<HREFTYPE>(-1))
		return TYPE_E_ELEMENTNOTFOUND;
	bool vtableView = (href & VTABLE_VIEW) != 0;
	int offset = href & ~3u;
	TypeLib *owner = this;
	int index = -1;
	if ((href & 1) == 0)
	{
		for (UINT i = 0, count = this->GetTypeInfoCount(); (i < count) && (index < 0); i++)
			index = (this->typeOffset(i) == offset) ? static_cast<int>(i) : -1;
	}
	else
	{
		long entry = this->segment(SEG_IMPINFO) + offset;
		owner = static_cast<TypeLib *>(this->importFile(this->i32(entry + 4)));
		if (owner == nullptr)
			return TYPE_E_CANTLOADLIBRARY;
		index = this->i32(entry + 8);
		if ((this->i32(entry) & 0x10000) != 0)
		{
			GUID wanted = this->guid(index);
			index = -1;
			for (UINT i = 0, count = owner->GetTypeInfoCount(); (i < count) && (index < 0); i++)
			{
				GUID id = owner->guid(owner->i32(owner->typeRecord(i) + 0x2C));
				index = (memcmp(&id, &wanted, sizeof(GUID)) == 0) ? static_cast<int>(i) : -1;
			}
		}
	}
	if ((index < 0) || (static_cast<UINT>(index) >= owner->GetTypeInfoCount()))
		return TYPE_E_ELEMENTNOTFOUND;
	
	*ppTInfo = owner->view(index, vtableView && owner->isDual(index));
	(*ppTInfo)->AddRef();
	return S_OK;
}

TypeInfo::TypeInfo(TypeLib *lib, UINT index, bool vtableView) : lib(lib), index(index), vtableView(vtableView)
{
	this->record = lib->typeRecord(index);
}

ULONG TypeInfo::AddRef()
{
	// A type lives as long as its library.
	return this->lib->AddRef();
}

ULONG TypeInfo::Release()
{
	return this->lib->Release();
}

int TypeInfo::kind() const
{
	return this->lib->i32(this->record) & 0xF;
}

UINT TypeInfo::funcCount() const
{
	return this->lib->i32(this->record + 0x18) & 0xFFFF;
}

UINT TypeInfo::memberCount() const
{
	return this->funcCount() + ((this->lib->i32(this->record + 0x18) >> 16) & 0xFFFF);
}

/*
 * Reads entry i of one of the arrays after the member records: 0 member ids, 1 name offsets,
 * 2 record offsets. Functions come first, then variables.
 */
int TypeInfo::member(UINT i, int array) const
{
	int block = this->lib->i32(this->record + 4);
	return this->lib->i32(block + 4 + this->lib->i32(block) + 4 * (array * this->memberCount() + i));
}

int TypeInfo::memberRecord(UINT i) const
{
	return this->lib->i32(this->record + 4) + 4 + this->member(i, 2);
}

int TypeInfo::findMember(MEMBERID memid) const
{
	for (UINT i = 0, count = this->memberCount(); i < count; i++)
	{
		if (this->member(i, 0) == memid)
			return i;
	}
	return -1;
}

/*
 * Returns the absolute offset of a function record's parameter records, which end the record.
 */
int TypeInfo::paramRecords(int record) const
{
	return record + (this->lib->i32(record) & 0xFFFF) - 12 * this->lib->i16(record + 0x14);
}

/*
 * Reads an optional field of member i's record (0 help context, 1 help string), -1 when absent.
 */
int TypeInfo::optionalField(UINT i, int field) const
{
	int record = this->memberRecord(i);
	int start = 0x18;
	int end = this->lib->i32(record) & 0xFF;
	if (i < this->funcCount())
	{
		// The default values, when present, lie between the optional fields and the parameters.
		int defaults = ((this->lib->i32(record + 0x10) & 0x1000) != 0) ? 4 * this->lib->i16(record + 0x14) : 0;
		end = this->paramRecords(record) - record - defaults;
	}
	else
	{
		start = 0x14;
	}
	return (start + 4 * field < end) ? this->lib->i32(record + start + 4 * field) : -1;
}

HRESULT TypeInfo::GetTypeAttr(TYPEATTR **ppTypeAttr)
{
	std::unique_ptr<Block> block(new Block());
	TYPEATTR &attr = block->attr;
	attr.guid = this->lib->guid(this->lib->i32(this->record + 0x2C));
	attr.typekind = this->vtableView ? TKIND_INTERFACE : static_cast<TYPEKIND>(this->kind());
	attr.cFuncs = this->funcCount();
	attr.cVars = this->memberCount() - attr.cFuncs;
	attr.cImplTypes = this->lib->i16(this->record + 0x4C);
	attr.wTypeFlags = this->lib->i32(this->record + 0x30);
	// The dispatch view of a dual interface is not itself marshaled by the type library marshaler.
	if (this->lib->isDual(this->index) && !this->vtableView)
		attr.wTypeFlags &= ~TYPEFLAG_FOLEAUTOMATION;
	if (attr.typekind == TKIND_ALIAS)
		this->lib->readType(this->lib->i32(this->record + 0x54), attr.tdescAlias, *block);
	*ppTypeAttr = &attr;
	this->blocks[&attr] = std::move(block);
	return S_OK;
}

void TypeInfo::ReleaseTypeAttr(TYPEATTR *pTypeAttr)
{
	this->blocks.erase(pTypeAttr);
}

HRESULT TypeInfo::GetFuncDesc(UINT index, FUNCDESC **ppFuncDesc)
{
	if (index >= this->funcCount())
		return TYPE_E_ELEMENTNOTFOUND;
	
	int record = this->memberRecord(index);
	int info = this->lib->i32(record + 0x10);
	int params = this->lib->i16(record + 0x14);
	std::unique_ptr<Block> block(new Block());
	FUNCDESC &func = block->func;
	func.memid = this->member(index, 0);
	func.funckind = static_cast<FUNCKIND>(info & 7);
	func.invkind = static_cast<INVOKEKIND>((info >> 3) & 0xF);
	func.cParams = params;
	func.cParamsOpt = this->lib->i16(record + 0x16);
	func.oVft = (func.funckind == FUNC_DISPATCH) ? 0 : (this->lib->i16(record + 0x0C) & ~3);
	func.wFuncFlags = this->lib->i32(record + 8);
	this->lib->readType(this->lib->i32(record + 4), func.elemdescFunc.tdesc, *block);
	
	// The parameter records end the function record; the default values, when present, precede them.
	block->params.resize(params);
	int param = this->paramRecords(record);
	int value = param - 4 * params;
	for (int i = 0; i < params; i++, param += 12, value += 4)
	{
		ELEMDESC &elem = block->params[i];
		this->lib->readType(this->lib->i32(param), elem.tdesc, *block);
		elem.paramdesc.wParamFlags = this->lib->i32(param + 8);
		if (((info & 0x1000) != 0) && ((elem.paramdesc.wParamFlags & PARAMFLAG_FHASDEFAULT) != 0) && (this->lib->i32(value) != -1))
		{
			block->defaults.emplace_back();
			elem.paramdesc.pparamdescex = &block->defaults.back();
			this->lib->readValue(this->lib->i32(value), elem.paramdesc.pparamdescex->varDefaultValue);
		}
	}
	func.lprgelemdescParam = block->params.data();
	*ppFuncDesc = &func;
	this->blocks[&func] = std::move(block);
	return S_OK;
}

void TypeInfo::ReleaseFuncDesc(FUNCDESC *pFuncDesc)
{
	this->blocks.erase(pFuncDesc);
}

HRESULT TypeInfo::GetVarDesc(UINT index, VARDESC **ppVarDesc)
{
	UINT member = this->funcCount() + index;
	if (member >= this->memberCount())
		return TYPE_E_ELEMENTNOTFOUND;
	
	int record = this->memberRecord(member);
	std::unique_ptr<Block> block(new Block());
	VARDESC &var = block->var;
	var.memid = this->member(member, 0);
	var.varkind = static_cast<VARKIND>(this->lib->i16(record + 0x0C));
	var.wVarFlags = this->lib->i32(record + 8);
	this->lib->readType(this->lib->i32(record + 4), var.elemdescVar.tdesc, *block);
	if (var.varkind == VAR_CONST)
	{
		this->lib->readValue(this->lib->i32(record + 0x10), block->value);
		var.lpvarValue = &block->value;
	}
	else
	{
		var.oInst = this->lib->i32(record + 0x10);
	}
	*ppVarDesc = &var;
	this->blocks[&var] = std::move(block);
	return S_OK;
}

void TypeInfo::ReleaseVarDesc(VARDESC *pVarDesc)
{
	this->blocks.erase(pVarDesc);
}

HRESULT TypeInfo::GetNames(MEMBERID memid, BSTR *rgBstrNames, UINT cMaxNames, UINT *pcNames)
{
	int found = this->findMember(memid);
	if (found < 0)
		return TYPE_E_ELEMENTNOTFOUND;
	
	// The member's name, then its parameters' names up to the first unnamed one.
	UINT count = 0;
	if (cMaxNames > 0)
		rgBstrNames[count++] = this->lib->text(this->member(found, 1), SEG_NAMES);
	if (static_cast<UINT>(found) < this->funcCount())
	{
		int record = this->memberRecord(found);
		int params = this->lib->i16(record + 0x14);
		int param = this->paramRecords(record);
		for (int i = 0; (i < params) && (count < cMaxNames) && (this->lib->i32(param + 12 * i + 4) != -1); i++)
			rgBstrNames[count++] = this->lib->text(this->lib->i32(param + 12 * i + 4), SEG_NAMES);
	}
	*pcNames = count;
	return S_OK;
}

HRESULT TypeInfo::GetDocumentation(MEMBERID memid, BSTR *pBstrName, BSTR *pBstrDocString, DWORD *pdwHelpContext, BSTR *pBstrHelpFile)
{
	int name = this->lib->i32(this->record + 0x34);
	int doc = this->lib->i32(this->record + 0x3C);
	int context = this->lib->i32(this->record + 0x44);
	if (memid != MEMBERID_NIL)
	{
		int found = this->findMember(memid);
		if (found < 0)
			return TYPE_E_ELEMENTNOTFOUND;
		name = this->member(found, 1);
		doc = this->optionalField(found, 1);
		context = this->optionalField(found, 0);
		context = (context == -1) ? 0 : context;
	}
	
	if (pBstrName != nullptr)
		*pBstrName = this->lib->text(name, SEG_NAMES);
	if (pBstrDocString != nullptr)
		*pBstrDocString = this->lib->text(doc, SEG_STRINGS);
	if (pdwHelpContext != nullptr)
		*pdwHelpContext = context;
	if (pBstrHelpFile != nullptr)
		*pBstrHelpFile = this->lib->text(this->lib->i32(0x3C), SEG_STRINGS);
	return S_OK;
}

/*
 * Returns the absolute offset of a coclass's ref record i, or -1.
 */
int TypeInfo::implRecord(UINT i) const
{
	int base = this->lib->segment(SEG_REFTAB);
	int record = this->lib->i32(this->record + 0x54);
	for (; (i > 0) && (record != -1); i--)
		record = this->lib->i32(base + record + 12);
	return (record == -1) ? -1 : base + record;
}

HRESULT TypeInfo::GetRefTypeOfImplType(UINT index, HREFTYPE *pRefType)
{
	// Index -1 on a dual interface gives its other view.
	if ((index == static_cast<UINT>(-1)) && this->lib->isDual(this->index))
	{
		*pRefType = this->lib->typeOffset(this->index) | (this->vtableView ? 0 : VTABLE_VIEW);
		return S_OK;
	}
	if (index >= static_cast<UINT>(this->lib->i16(this->record + 0x4C)))
		return TYPE_E_ELEMENTNOTFOUND;
	
	if (this->kind() == TKIND_COCLASS)
		*pRefType = this->lib->i32(this->implRecord(index));
	else if ((this->kind() == TKIND_DISPATCH) && !this->vtableView)
		*pRefType = this->lib->i32(0x4C);
	else
		*pRefType = this->lib->i32(this->record + 0x54) | VTABLE_VIEW;
	return S_OK;
}

HRESULT TypeInfo::GetImplTypeFlags(UINT index, INT *pImplTypeFlags)
{
	if (index >= static_cast<UINT>(this->lib->i16(this->record + 0x4C)))
		return TYPE_E_ELEMENTNOTFOUND;
	
	*pImplTypeFlags = (this->kind() == TKIND_COCLASS) ? this->lib->i32(this->implRecord(index) + 4) : 0;
	return S_OK;
}

HRESULT TypeInfo::GetRefTypeInfo(HREFTYPE hRefType, ITypeInfo **ppTInfo)
{
	return this->lib->resolve(hRefType, ppTInfo);
}

HRESULT TypeInfo::GetContainingTypeLib(ITypeLib **ppTLib, UINT *pIndex)
{
	this->lib->AddRef();
	*ppTLib = this->lib;
	*pIndex = this->index;
	return S_OK;
}

}

HRESULT LoadTypeLibEx(LPCOLESTR szFile, REGKIND regkind, ITypeLib **pptlib)
{
	if ((szFile == nullptr) || (pptlib == nullptr))
		return E_INVALIDARG;
	
	std::string file;
	for (int i = 0; szFile[i] != 0; i++)
		file += static_cast<char>(szFile[i]);
	char real[PATH_MAX];
	if (realpath(file.c_str(), real) == nullptr)
		return TYPE_E_CANTLOADLIBRARY;
	auto found = loaded.find(real);
	if (found != loaded.end())
	{
		found->second->AddRef();
		*pptlib = found->second;
		return S_OK;
	}
	
	FILE *in = fopen(real, "rb");
	if (in == nullptr)
		return TYPE_E_CANTLOADLIBRARY;
	std::vector<unsigned char> data;
	unsigned char buffer[65536];
	for (size_t n; (n = fread(buffer, 1, sizeof(buffer), in)) > 0;)
		data.insert(data.end(), buffer, buffer + n);
	fclose(in);
	
	TypeLib *lib = new TypeLib(real, data);
	if (!lib->isValid())
	{
		delete lib;
		return TYPE_E_CANTLOADLIBRARY;
	}
	loaded[real] = lib;
	*pptlib = lib;
	return S_OK;
}
