/*
 * Maps an integer variant type code to a shared VarType instance and back to its constant name.
 * getClassForType and toString list the same codes, so a code that getClassForType recognises
 * prints the name of the constant it returned. Codes are matched exactly: the table has gaps (15,
 * 32 to 35, 37 to 63, and everything from 73 except four single-bit high values), and every
 * unmatched code becomes UNKNOWN.
 */
package au.com.quararia.jatlom;

public class VarType {

    public static VarType VT_EMPTY = new VarType(0);
    public static VarType VT_NULL =  new VarType(1);
    public static VarType VT_I2 =  new VarType(2);
    public static VarType VT_I4 =  new VarType(3);
    public static VarType VT_R4 =  new VarType(4);
    public static VarType VT_R8 =  new VarType(5);
    public static VarType VT_CY =  new VarType(6);
    public static VarType VT_DATE =  new VarType(7);
    public static VarType VT_BSTR =  new VarType(8);
    public static VarType VT_DISPATCH =  new VarType(9);
    public static VarType VT_ERROR =  new VarType(10);
    public static VarType VT_BOOL =  new VarType(11);
    public static VarType VT_VARIANT =  new VarType(12);
    public static VarType VT_UNKNOWN =  new VarType(13);
    public static VarType VT_DECIMAL =  new VarType(14);
    /**
     * 15 has no constant, so getClassForType(15) returns UNKNOWN.
     */
    public static VarType VT_I1 =  new VarType(16);
    public static VarType VT_UI1 =  new VarType(17);
    public static VarType VT_UI2 =  new VarType(18);
    public static VarType VT_UI4 =  new VarType(19);
    public static VarType VT_I8 =  new VarType(20);
    public static VarType VT_UI8 =  new VarType(21);
    public static VarType VT_INT =  new VarType(22);
    public static VarType VT_UINT =  new VarType(23);
    public static VarType VT_VOID =  new VarType(24);
    public static VarType VT_HRESULT =  new VarType(25);
    public static VarType VT_PTR =  new VarType(26);
    public static VarType VT_SAFEARRAY =  new VarType(27);
    public static VarType VT_CARRAY =  new VarType(28);
    public static VarType VT_USERDEFINED =  new VarType(29);
    public static VarType VT_LPSTR =  new VarType(30);
    public static VarType VT_LPWSTR =  new VarType(31);
    /**
     * Codes 32 to 35 are skipped; the sequence resumes at 36.
     */
    public static VarType VT_RECORD =  new VarType(36);
    /**
     * The next block starts at 64 and runs without gaps to 72.
     */
    public static VarType VT_FILETIME =  new VarType(64);
    public static VarType VT_BLOB =  new VarType(65);
    public static VarType VT_STREAM =  new VarType(66);
    public static VarType VT_STORAGE =  new VarType(67);
    public static VarType VT_STREAMED_OBJECT =  new VarType(68);
    public static VarType VT_STORED_OBJECT =  new VarType(69);
    public static VarType VT_BLOB_OBJECT =  new VarType(70);
    public static VarType VT_CF =  new VarType(71);
    public static VarType VT_CLSID =  new VarType(72);
    /**
     * These four are single bits (0x1000, 0x2000, 0x4000, 0x8000) and match only on their own: a
     * combined value such as 0x2000 | 3 = 0x2003 finds no case and maps to UNKNOWN, not to
     * VT_ARRAY or VT_I4.
     */
    public static VarType VT_VECTOR =  new VarType(0x1000);
    public static VarType VT_ARRAY =  new VarType(0x2000);
    public static VarType VT_BYREF =  new VarType(0x4000);
    public static VarType VT_RESERVED =  new VarType(0x8000);
    /**
     * -1 has no case in getClassForType, so UNKNOWN is reached only through the default branch,
     * and its toString also prints "UNKNOWN" through default.
     */
    public static VarType UNKNOWN = new VarType(-1);

    /**
     * The raw code; both getClassForType and toString switch on it, and no getter returns it.
     */
    private final int type;

    /**
     * Package-private, like getClassForType, so code outside the package sees only the public
     * constants and the instances other classes such as Variant hand out.
     */
    VarType(int type)
    {
        this.type = type;
    }

    /**
     * Returns the existing constant for the code, so equal codes give the same object and ==
     * comparison works; any unmatched code, negatives included, returns UNKNOWN, and the original
     * number cannot be recovered from the result.
     */
    static VarType getClassForType(int type)
    {
        switch(type)
        {
            case 0: return VT_EMPTY;
            case 1: return VT_NULL;
            case 2: return VT_I2;
            case 3: return VT_I4;
            case 4: return VT_R4;
            case 5: return VT_R8;
            case 6: return VT_CY;
            case 7: return VT_DATE;
            case 8: return VT_BSTR;
            case 9: return VT_DISPATCH;
            case 10: return VT_ERROR;
            case 11: return VT_BOOL;
            case 12: return VT_VARIANT;
            case 13: return VT_UNKNOWN;
            case 14: return VT_DECIMAL;
            case 16: return VT_I1;
            case 17: return VT_UI1;
            case 18: return VT_UI2;
            case 19: return VT_UI4;
            case 20: return VT_I8;
            case 21: return VT_UI8;
            case 22: return VT_INT;
            case 23: return VT_UINT;
            case 24: return VT_VOID;
            case 25: return VT_HRESULT;
            case 26: return VT_PTR;
            case 27: return VT_SAFEARRAY;
            case 28: return VT_CARRAY;
            case 29: return VT_USERDEFINED;
            case 30: return VT_LPSTR;
            case 31: return VT_LPWSTR;
            case 36: return VT_RECORD;
            case 64: return VT_FILETIME;
            case 65: return VT_BLOB;
            case 66: return VT_STREAM;
            case 67: return VT_STORAGE;
            case 68: return VT_STREAMED_OBJECT;
            case 69: return VT_STORED_OBJECT;
            case 70: return VT_BLOB_OBJECT;
            case 71: return VT_CF;
            case 72: return VT_CLSID;
            case 0x1000: return VT_VECTOR;
            case 0x2000: return VT_ARRAY;
            case 0x4000: return VT_BYREF;
            case 0x8000: return VT_RESERVED;
            default: return UNKNOWN;
        }
    }

    /**
     * Switches on the stored code rather than on identity, so an instance built inside the package
     * with an unlisted code, say 15, prints UNKNOWN just like the UNKNOWN constant.
     */
    @Override
    public String toString()
    {
        switch (type)
        {
            case 0: return "VT_EMPTY";
            case 1: return "VT_NULL";
            case 2: return "VT_I2";
            case 3: return "VT_I4";
            case 4: return "VT_R4";
            case 5: return "VT_R8";
            case 6: return "VT_CY";
            case 7: return "VT_DATE";
            case 8: return "VT_BSTR";
            case 9: return "VT_DISPATCH";
            case 10: return "VT_ERROR";
            case 11: return "VT_BOOL";
            case 12: return "VT_VARIANT";
            case 13: return "VT_UNKNOWN";
            case 14: return "VT_DECIMAL";
            case 16: return "VT_I1";
            case 17: return "VT_UI1";
            case 18: return "VT_UI2";
            case 19: return "VT_UI4";
            case 20: return "VT_I8";
            case 21: return "VT_UI8";
            case 22: return "VT_INT";
            case 23: return "VT_UINT";
            case 24: return "VT_VOID";
            case 25: return "VT_HRESULT";
            case 26: return "VT_PTR";
            case 27: return "VT_SAFEARRAY";
            case 28: return "VT_CARRAY";
            case 29: return "VT_USERDEFINED";
            case 30: return "VT_LPSTR";
            case 31: return "VT_LPWSTR";
            case 36: return "VT_RECORD";
            case 64: return "VT_FILETIME";
            case 65: return "VT_BLOB";
            case 66: return "VT_STREAM";
            case 67: return "VT_STORAGE";
            case 68: return "VT_STREAMED_OBJECT";
            case 69: return "VT_STORED_OBJECT";
            case 70: return "VT_BLOB_OBJECT";
            case 71: return "VT_CF";
            case 72: return "VT_CLSID";
            case 0x1000: return "VT_VECTOR";
            case 0x2000: return "VT_ARRAY";
            case 0x4000: return "VT_BYREF";
            case 0x8000: return "VT_RESERVED";
            default: return "UNKNOWN";
        }
    }
}
