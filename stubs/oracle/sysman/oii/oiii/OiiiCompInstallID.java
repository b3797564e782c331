/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

/**
 * Identity of an installed component: name, version, the platforms it was installed for (empty
 * for a generic component) and its component type (1 and 2 are components). The replacement
 * keeps these; the base version, install type and release level are accepted as the callers give
 * them.
 */
public class OiiiCompInstallID
{
    private String name;
    private OiiiVersion version;
    private Vector platforms;
    private int compType;

    public OiiiCompInstallID(String name, OiiiVersion version, Vector platforms,
            OiiiVersion baseVersion, int compType, int installType,
            OiiiReleaseLevels releaseLevel)
    {
        this.name = name;
        this.version = version;
        this.platforms = (platforms == null) ? new Vector() : platforms;
        this.compType = compType;
    }

    public String getName()
    {
        return name;
    }

    public OiiiVersion getVersion()
    {
        return version;
    }

    public void setVersion(OiiiVersion version)
    {
        this.version = version;
    }

    public int getCompType()
    {
        return compType;
    }

    Vector getPlatforms()
    {
        return platforms;
    }

    /**
     * Tells whether this installed component can stand for the given one on a platform: the names
     * are the same and this component is generic or was installed for that platform. The caller
     * compares the versions itself.
     */
    public boolean canReplace(OiiiCompInstallID ref, int platform)
    {
        if (ref == null || name == null || !name.equals(ref.getName()))
            return false;
        if (platforms.isEmpty())
            return true;
        for (Object p : platforms)
        {
            if (String.valueOf(p).trim().equals(String.valueOf(platform)))
                return true;
        }
        return false;
    }
}
