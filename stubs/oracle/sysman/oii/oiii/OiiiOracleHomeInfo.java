/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

/**
 * A home registered in the central inventory: name, location, whether it is a cluster (CRS)
 * home, the cluster nodes it spans and the local node.
 */
public class OiiiOracleHomeInfo
{
    private String name;
    private String location;
    private boolean crsHome;
    private Vector nodes;
    private String localNode;

    OiiiOracleHomeInfo(String name, String location, boolean crsHome, Vector nodes, String localNode)
    {
        this.name = name;
        this.location = location;
        this.crsHome = crsHome;
        this.nodes = nodes;
        this.localNode = localNode;
    }

    public String getName()
    {
        return name;
    }

    public String getLocation()
    {
        return location;
    }

    public boolean isCRSHome()
    {
        return crsHome;
    }

    /**
     * @return the names of the cluster nodes (empty for a single-node home)
     */
    public Vector getNodeList()
    {
        return nodes;
    }

    public String getLocalNode()
    {
        return localNode;
    }
}
