package oracle.opatch.ipm;

import oracle.sysman.oii.oiii.OiiiCompInstallID;

/**
 * A component installed in a home, as the home's inventory records it.
 */
public class InstalledComponent
{
    private OiiiCompInstallID compInstallID;
    private boolean topLevel;

    public InstalledComponent(OiiiCompInstallID compInstallID, boolean topLevel)
    {
        this.compInstallID = compInstallID;
        this.topLevel = topLevel;
    }

    /**
     * @return the component's name
     */
    public String getID()
    {
        return compInstallID.getName();
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return compInstallID;
    }

    public boolean isTopLevel()
    {
        return topLevel;
    }
}
