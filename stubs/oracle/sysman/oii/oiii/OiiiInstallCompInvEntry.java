/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

/**
 * A component installed in a home, as the home's inventory records it: its identity, installed
 * languages, whether it is a top-level component, and the version a patch set raised it to, if
 * any (its patch-inventory entry).
 */
public class OiiiInstallCompInvEntry
{
    private OiiiCompInstallID compInstallID;
    private OiiiVersion version;
    private Vector languages;
    private boolean topLevel;
    private OiiiVersion patchSetVersion;

    OiiiInstallCompInvEntry(OiiiCompInstallID compInstallID, Vector languages, boolean topLevel,
            OiiiVersion patchSetVersion)
    {
        this.compInstallID = compInstallID;
        this.version = compInstallID.getVersion();
        this.languages = languages;
        this.topLevel = topLevel;
        this.patchSetVersion = patchSetVersion;
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return compInstallID;
    }

    /**
     * @return the installed languages, as Locales
     */
    public Vector getLanguages()
    {
        return languages;
    }

    /**
     * @return the installed version (the identity's version may be changed for a while by callers)
     */
    public OiiiVersion getVersion()
    {
        return version;
    }

    void setVersion(OiiiVersion version)
    {
        this.version = version;
        compInstallID.setVersion(version);
    }

    public boolean isTopLevel()
    {
        return topLevel;
    }

    /**
     * @return the patch-set version recorded for the component, or null if none
     */
    public Object getPatchInvEntry()
    {
        return patchSetVersion;
    }

    /**
     * @return the later of the installed version and the patch-set version
     */
    public OiiiVersion getHighestCompVersion()
    {
        if (patchSetVersion != null && patchSetVersion.laterThan(version))
            return patchSetVersion;
        return version;
    }
}
