/*
 * Carries one tagged value: an int type code plus separate slots for a boolean, a long, a double,
 * a string and a nested Variant. The code decides which slot convertToString reads, while the
 * narrowing getters read longVal or doubleVal whatever the code is. equals and hashCode look at
 * the slots directly, so unused slots count too.
 */
package au.com.quararia.jatlom;

import java.util.Objects;

public class Variant {
    /**
     * Raw type code; getType maps it to a shared VarType, or to UNKNOWN for codes with no
     * constant.
     */
    private int type;

    private boolean booleanVal;
    private long longVal;
    private double doubleVal;
    private String stringVal;
    private Variant variantValue;

    public VarType getType() {
        return VarType.getClassForType(this.type);
    }

    /**
     * The narrowing cast keeps only the low 8 bits: a longVal of 300 returns 44.
     */
    public byte byteValue()
    {
        return (byte) longVal;
    }

    /**
     * Keeps the low 16 bits: a longVal of 70000 returns 4464.
     */
    public short shortValue()
    {
        return (short) longVal;
    }

    /**
     * Keeps the low 32 bits: 4294967301 (2^32 + 5) returns 5.
     */
    public int intValue()
    {
        return (int) longVal;
    }

    public long longValue() {
        return longVal;
    }

    public boolean booleanValue() {
        return booleanVal;
    }

    /**
     * Rounds to the nearest float; doubles beyond float range become infinity.
     */
    public float floatValue()
    {
        return (float) doubleVal;
    }

    public double doubleValue() {
        return doubleVal;
    }

    public String stringValue() {
        return stringVal;
    }

    public Variant variantValue() {
        return variantValue;
    }

    /**
     * Integer codes (2, 3, 6 and 16 to 23) print longVal, and codes 4, 5 and 7 print doubleVal,
     * both without scaling or formatting. Codes 0 and 1, and codes with no text form, return null.
     * Code 12 gives the nested variant's text, or the text "null" when there is no nested variant.
     */
    public String convertToString()
    {
        switch(this.type)
        {
            case 0: return null;
            case 1: return null;
            case 2: return String.valueOf(this.longVal);
            case 3: return String.valueOf(this.longVal);
            case 4: return String.valueOf(this.doubleVal);
            case 5: return String.valueOf(this.doubleVal);
            case 6: return String.valueOf(this.longVal);
            case 7: return String.valueOf(this.doubleVal);
            // Returns stringVal unchanged, so the result is null whenever stringVal is null.
            case 8: return this.stringVal;
            case 9: return null;
            case 10: return null;
            case 11: return String.valueOf(this.booleanVal);
            // Nested variants are converted recursively, so a chain of code-12 wrappers is
            // followed down to the first inner variant that is not code 12, or to a missing one.
            case 12: return (this.variantValue != null) ? this.variantValue.convertToString() : "null";
            case 13: return null;
            case 14: return null;
            case 16: return String.valueOf(this.longVal);
            case 17: return String.valueOf(this.longVal);
            case 18: return String.valueOf(this.longVal);
            case 19: return String.valueOf(this.longVal);
            case 20: return String.valueOf(this.longVal);
            case 21: return String.valueOf(this.longVal);
            case 22: return String.valueOf(this.longVal);
            case 23: return String.valueOf(this.longVal);
            case 24: return null;
            case 25: return null;
            case 26: return null;
            case 27: return null;
            case 28: return null;
            case 29: return null;
            case 30: return null;
            case 31: return null;
            case 36: return null;
            case 64: return null;
            case 65: return null;
            case 66: return null;
            case 67: return null;
            case 68: return null;
            case 69: return null;
            case 70: return null;
            case 71: return null;
            case 72: return null;
            case 0x1000: return null;
            case 0x2000: return null;
            case 0x4000: return null;
            case 0x8000: return null;
            default: return null;
        }
    }

    @Override
    public boolean equals(Object other)
    {
        if(other instanceof Variant)
        {
            return equals((Variant) other);
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares every slot, not just the one the type code uses: two code-3 variants with equal
     * longVal but different stringVal are unequal. other must not be null, since its fields are
     * read directly.
     */
    public boolean equals(Variant other)
    {
        if(this.type != other.type)
        {
            return false;
        }
        if(this.booleanVal != other.booleanVal)
        {
            return false;
        }
        if(this.longVal != other.longVal)
        {
            return false;
        }
        if(this.doubleVal != other.doubleVal)
        {
            return false;
        }
        if(!Utils.areObjectsEqual(this.stringVal, other.stringVal))
        {
            return false;
        }
        // recursive value
        if(!Utils.areObjectsEqual(this.variantValue, other.variantValue))
        {
            return false;
        }

        return true;
    }

    /**
     * Hashes the fields that equals compares, but for doubleVal: equals counts 0.0 and -0.0 as
     * equal, and their hashes differ.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(type, booleanVal, longVal, stringVal, variantValue);
    }
}
