/*
 * Stand-in for the OLE Automation helpers of Windows that JATLOM's native code calls: BSTRs, VARIANTs,
 * GUID strings, task memory, and the registry lookups behind LoadRegTypeLib. The registry is a text
 * file named by the environment variable OLE_REGISTRY, one KEY=VALUE a line, keys as under
 * HKEY_CLASSES_ROOT, for example TypeLib\{GUID}\1.2\0\win32=/path/to/lib.tlb or CLSID\{GUID}\ProgID=Lib.Thing.
 */
#include <windows.h>
#include <cctype>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <string>

BSTR SysAllocString(const OLECHAR *psz)
{
	if (psz == nullptr)
		return nullptr;
	
	// The length prefix in bytes sits just before the characters, as on Windows.
	UINT length = 0;
	while (psz[length] != 0)
		length++;
	uint32_t *block = static_cast<uint32_t *>(malloc(sizeof(uint32_t) + (length + 1) * sizeof(OLECHAR)));
	if (block == nullptr)
		return nullptr;
	block[0] = length * sizeof(OLECHAR);
	BSTR text = reinterpret_cast<BSTR>(block + 1);
	memcpy(text, psz, (length + 1) * sizeof(OLECHAR));
	return text;
}

void SysFreeString(BSTR bstrString)
{
	if (bstrString != nullptr)
		free(reinterpret_cast<uint32_t *>(bstrString) - 1);
}

UINT SysStringLen(BSTR pbstr)
{
	return (pbstr == nullptr) ? 0 : reinterpret_cast<uint32_t *>(pbstr)[-1] / sizeof(OLECHAR);
}

HRESULT VariantClear(VARIANTARG *pvarg)
{
	if (pvarg->vt == VT_BSTR)
		SysFreeString(pvarg->bstrVal);
	memset(pvarg, 0, sizeof(VARIANTARG));
	return S_OK;
}

void CoTaskMemFree(void *pv)
{
	free(pv);
}

int StringFromGUID2(REFGUID rguid, LPOLESTR lpsz, int cchMax)
{
	char text[39];
	snprintf(text, sizeof(text), "{%08X-%04X-%04X-%02X%02X-%02X%02X%02X%02X%02X%02X}", rguid.Data1, rguid.Data2,
		rguid.Data3, rguid.Data4[0], rguid.Data4[1], rguid.Data4[2], rguid.Data4[3], rguid.Data4[4],
		rguid.Data4[5], rguid.Data4[6], rguid.Data4[7]);
	if (cchMax < 39)
		return 0;
	
	for (int i = 0; i < 39; i++)
		lpsz[i] = text[i];
	return 39;
}

HRESULT IIDFromString(LPCOLESTR lpsz, LPIID lpiid)
{
	// Only the braced form is taken: {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
	char text[39];
	for (int i = 0; i < 39; i++)
	{
		OLECHAR c = (lpsz == nullptr) ? 0 : lpsz[i];
		bool dash = (i == 9) || (i == 14) || (i == 19) || (i == 24);
		bool ok = (i == 0) ? (c == '{') : (i == 37) ? (c == '}') : (i == 38) ? (c == 0) : dash ? (c == '-') : ((c < 128) && isxdigit(c));
		if (!ok)
			return E_INVALIDARG;
		text[i] = static_cast<char>(c);
	}
	
	unsigned int parts[11];
	sscanf(text, "{%8x-%4x-%4x-%2x%2x-%2x%2x%2x%2x%2x%2x}", &parts[0], &parts[1], &parts[2], &parts[3],
		&parts[4], &parts[5], &parts[6], &parts[7], &parts[8], &parts[9], &parts[10]);
	lpiid->Data1 = parts[0];
	lpiid->Data2 = static_cast<WORD>(parts[1]);
	lpiid->Data3 = static_cast<WORD>(parts[2]);
	for (int i = 0; i < 8; i++)
		lpiid->Data4[i] = static_cast<unsigned char>(parts[3 + i]);
	return S_OK;
}

namespace
{

/*
 * Returns the key of the registry file with the given GUID in braces, lower case, after prefix.
 */
std::string registryKey(const char *prefix, REFGUID guid)
{
	OLECHAR text[39];
	StringFromGUID2(guid, text, 39);
	std::string key = prefix;
	for (int i = 0; i < 38; i++)
		key += static_cast<char>(tolower(text[i]));
	return key;
}

/*
 * Calls found(rest, value) for each line of the registry file whose key starts with prefix, comparing
 * without case; rest is the remainder of the key, in lower case.
 */
template <typename F> void readRegistry(const std::string &prefix, F found)
{
	const char *file = getenv("OLE_REGISTRY");
	if (file == nullptr)
		return;
	
	std::ifstream in(file);
	std::string line;
	while (std::getline(in, line))
	{
		size_t equals = line.find('=');
		if (equals == std::string::npos)
			continue;
		std::string key = line.substr(0, equals);
		for (char &c : key)
			c = static_cast<char>(tolower(c));
		if (key.compare(0, prefix.size(), prefix) == 0)
			found(key.substr(prefix.size()), line.substr(equals + 1));
	}
}

}

/*
 * Returns a BSTR of 8-bit text, each byte widened to one character. The type library reader uses it too.
 */
BSTR widen(const std::string &text)
{
	std::u16string wide;
	for (unsigned char c : text)
		wide += c;
	return SysAllocString(wide.c_str());
}

HRESULT QueryPathOfRegTypeLib(REFGUID guid, USHORT wMaj, USHORT wMin, LCID lcid, BSTR *lpbstrPathName)
{
	// As on Windows: the same major version, and the highest minor version not below the one asked.
	int bestMinor = -1;
	std::string bestPath;
	readRegistry(registryKey("typelib\\", guid) + "\\", [&](const std::string &rest, const std::string &value)
	{
		unsigned int major, minor, locale;
		char platform[8];
		if ((sscanf(rest.c_str(), "%x.%x\\%x\\%7s", &major, &minor, &locale, platform) == 4) && (major == wMaj)
			&& (minor >= wMin) && (static_cast<int>(minor) > bestMinor) && ((locale == 0) || (locale == lcid))
			&& ((strcmp(platform, "win32") == 0) || (strcmp(platform, "win64") == 0)))
		{
			bestMinor = static_cast<int>(minor);
			bestPath = value;
		}
	});
	if (bestMinor < 0)
		return TYPE_E_LIBNOTREGISTERED;
	
	*lpbstrPathName = widen(bestPath);
	return S_OK;
}

HRESULT LoadRegTypeLib(REFGUID rguid, WORD wVerMajor, WORD wVerMinor, LCID lcid, ITypeLib **pptlib)
{
	BSTR path = nullptr;
	HRESULT hr = QueryPathOfRegTypeLib(rguid, wVerMajor, wVerMinor, lcid, &path);
	if (FAILED(hr))
		return hr;
	
	hr = LoadTypeLibEx(path, REGKIND_NONE, pptlib);
	SysFreeString(path);
	return hr;
}

HRESULT ProgIDFromCLSID(REFCLSID clsid, LPOLESTR *lplpszProgID)
{
	HRESULT hr = REGDB_E_CLASSNOTREG;
	readRegistry(registryKey("clsid\\", clsid), [&](const std::string &rest, const std::string &value)
	{
		if ((rest != "\\progid") || SUCCEEDED(hr))
			return;
		// Task memory, which the caller frees with CoTaskMemFree.
		*lplpszProgID = static_cast<LPOLESTR>(malloc((value.size() + 1) * sizeof(OLECHAR)));
		for (size_t i = 0; i <= value.size(); i++)
			(*lplpszProgID)[i] = static_cast<unsigned char>(value.c_str()[i]);
		hr = S_OK;
	});
	return hr;
}
