/*
 * Holds the description of one variable: its kind, type, constant value, documentation and help
 * fields, member id, per-instance offset and a set of boolean flags, each read through its own
 * getter. The kind is kept as a raw int and turned into a shared VarKind only when getVarKind is
 * called. equals compares every field, that int included, while hashCode covers a subset of them.
 */
package au.com.quararia.jatlom;

import java.util.Objects;

public class VarDesc {
    /**
     * Value of the variable when it is a constant; it takes part in both equals and hashCode.
     */
    private Variant constantValue;

    /**
     * Raw kind code; getVarKind maps 0 to 3 to the named VarKind constants and any other value to
     * VarKind.UNKNOWN, but equals compares this int itself.
     */
    private int varKind;
    private TypeDesc typeDesc;

    private String documentation;
    private int helpContext;
    private String helpFile;
    private String name;

    private int memberId;
    private long perInstanceOffset;

    /**
     * Each flag has its own is-getter and its own check in equals, but none of them feeds
     * hashCode.
     */
    private boolean readOnly;
    private boolean source;
    private boolean bindable;
    private boolean requestEdit;
    private boolean displayBind;
    private boolean defaultBind;
    private boolean hidden;
    private boolean restricted;
    private boolean defaultCollectionElement;
    private boolean uiDefault;
    private boolean nonBrowseable;
    private boolean replaceable;
    private boolean immediateBind;

    public Variant getConstantValue() {
        return constantValue;
    }

    public String getDocumentation() {
        return documentation;
    }

    public int getHelpContext() {
        return helpContext;
    }

    public String getHelpFile() {
        return helpFile;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns one of the shared VarKind instances rather than a new object, so results for the
     * same code can be compared with ==. For example, a stored 7 yields the same UNKNOWN instance
     * as a stored -1.
     */
    public VarKind getVarKind() {
        return VarKind.getClassForKind(varKind);
    }

    public TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public int getMemberId() {
        return memberId;
    }

    public long getPerInstanceOffset() {
        return perInstanceOffset;
    }

    public boolean isBindable() {
        return bindable;
    }

    public boolean isDefaultBind() {
        return defaultBind;
    }

    public boolean isDefaultCollectionElement() {
        return defaultCollectionElement;
    }

    public boolean isDisplayBind() {
        return displayBind;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isImmediateBind() {
        return immediateBind;
    }

    public boolean isNonBrowseable() {
        return nonBrowseable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean isRequestEdit() {
        return requestEdit;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isUiDefault() {
        return uiDefault;
    }

    /**
     * Returns false for null or any non-VarDesc, since instanceof fails; otherwise the cast makes
     * the call resolve to the VarDesc overload below.
     */
    @Override
    public boolean equals(Object other)
    {
        if(other instanceof VarDesc)
        {
            return equals((VarDesc) other);
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks fields in declaration order and returns false at the first difference; other must not
     * be null, since its fields are read directly. Because varKind is compared as an int,
     * descriptors with kinds 7 and 8 differ here even though both report VarKind.UNKNOWN.
     */
    public boolean equals(VarDesc other)
    {
        if(!Utils.areObjectsEqual(this.constantValue, other.constantValue))
        {
            return false;
        }
        if(this.varKind != other.varKind)
        {
            return false;
        }
        if(!Utils.areObjectsEqual(this.typeDesc, other.typeDesc))
        {
            return false;
        }
        if(!Utils.areObjectsEqual(this.documentation, other.documentation))
        {
            return false;
        }
        if(this.helpContext != other.helpContext)
        {
            return false;
        }
        if(!Utils.areObjectsEqual(this.helpFile, other.helpFile))
        {
            return false;
        }
        if(!Utils.areObjectsEqual(this.name, other.name))
        {
            return false;
        }
        if(this.memberId != other.memberId)
        {
            return false;
        }
        if(this.perInstanceOffset != other.perInstanceOffset)
        {
            return false;
        }
        if(this.readOnly != other.readOnly)
        {
            return false;
        }
        if(this.source != other.source)
        {
            return false;
        }
        if(this.bindable != other.bindable)
        {
            return false;
        }
        if(this.requestEdit != other.requestEdit)
        {
            return false;
        }
        if(this.displayBind != other.displayBind)
        {
            return false;
        }
        if(this.defaultBind != other.defaultBind)
        {
            return false;
        }
        if(this.hidden != other.hidden)
        {
            return false;
        }
        if(this.restricted != other.restricted)
        {
            return false;
        }
        if(this.defaultCollectionElement != other.defaultCollectionElement)
        {
            return false;
        }
        if(this.uiDefault != other.uiDefault)
        {
            return false;
        }
        if(this.nonBrowseable != other.nonBrowseable)
        {
            return false;
        }
        if(this.replaceable != other.replaceable)
        {
            return false;
        }
        if(this.immediateBind != other.immediateBind)
        {
            return false;
        }

        return true;
    }

    /**
     * Hashes some of the fields that equals compares, so equal descriptors hash alike.
     */
    @Override
    public int hashCode()
    {
        // Two descriptors that differ only in documentation or a flag are unequal yet give the
        // same hash, which the equals and hashCode contract allows.
        return Objects.hash(constantValue, varKind, typeDesc, name, memberId);
    }
}
