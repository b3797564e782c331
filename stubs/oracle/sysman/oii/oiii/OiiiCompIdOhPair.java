/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

/**
 * An installed component of a given home (by its index in the central inventory): the base
 * component that a one-off patch applies to.
 */
public class OiiiCompIdOhPair
{
    private OiiiCompInstallID compInstallID;
    private int homeIndex;

    public OiiiCompIdOhPair(OiiiCompInstallID compInstallID, int homeIndex)
    {
        this.compInstallID = compInstallID;
        this.homeIndex = homeIndex;
    }

    public OiiiCompInstallID getCompInstallID()
    {
        return compInstallID;
    }

    public int getHomeIndex()
    {
        return homeIndex;
    }
}
