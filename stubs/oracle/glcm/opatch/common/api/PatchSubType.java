/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

/**
 * The kind of a component patch: an upgrade raises a component's patch level, an update (patch
 * level overlay) applies on top of the level it was built for.
 */
public enum PatchSubType
{
    UPGRADE("upgrade"),
    UPDATE("update");

    private final String value;

    PatchSubType(String value)
    {
        this.value = value;
    }

    public String value()
    {
        return value;
    }

    /**
     * The sub type named by the text, ignoring case; null for no text (a plain one-off patch).
     * Any other text is refused.
     */
    public static PatchSubType fromValue(String v)
    {
        if (v == null || v.trim().length() == 0)
        {
            return null;
        }
        for (PatchSubType t : values())
        {
            if (t.value.equalsIgnoreCase(v))
            {
                return t;
            }
        }
        throw new IllegalArgumentException("Unknown patch sub type: " + v);
    }
}
