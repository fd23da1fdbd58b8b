/*
 * Maps a variable's integer kind code to one of four shared instances, with UNKNOWN for every
 * other code, and prints the matching name.
 */
package au.com.quararia.jatlom;

public class VarKind {
    public static VarKind VAR_PERINSTANCE = new VarKind(0);
    public static VarKind VAR_STATIC = new VarKind(1);
    public static VarKind VAR_CONST = new VarKind(2);
    public static VarKind VAR_DISPATCH = new VarKind(3);
    public static VarKind UNKNOWN = new VarKind(-1);

    private final int kind;

    VarKind(int value)
    {
        this.kind = value;
    }

    /**
     * Returns a shared instance, never a new one, so == works on results; codes outside 0 to 3,
     * such as 4 or -5, all collapse to UNKNOWN.
     */
    static VarKind getClassForKind(int kind)
    {
        switch(kind)
        {
            case 0: return VAR_PERINSTANCE;
            case 1: return VAR_STATIC;
            case 2: return VAR_CONST;
            case 3: return VAR_DISPATCH;
            default: return UNKNOWN;
        }
    }

    @Override
    public String toString()
    {
        switch (kind)
        {
            case 0: return "VAR_PERINSTANCE";
            case 1: return "VAR_STATIC";
            case 2: return "VAR_CONST";
            case 3: return "VAR_DISPATCH";
            default: return "UNKNOWN";
        }
    }
}
