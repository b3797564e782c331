package oracle.opatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import oracle.opatch.ipm.IIPMReadServices;

/**
 * The cluster that a home belongs to: which node this is and which other nodes share the home,
 * and whether a run carries its files to them or only runs commands there.
 */
public class Rac
{
    private String oracleHomePath;

    public Rac(String oracleHomePath)
    {
        this.oracleHomePath = oracleHomePath;
    }

    /**
     * The kind of cluster a home runs in, with its nodes.
     */
    public static class RacType
    {
        private String localNode;
        private String[] remoteNodes;
        private boolean shared;
        private String detail;

        RacType(String localNode, String[] remoteNodes, boolean shared, String detail)
        {
            this.localNode = localNode;
            this.remoteNodes = remoteNodes;
            this.shared = shared;
            this.detail = detail;
        }

        public String getLocalNode()
        {
            return localNode;
        }

        /** The other nodes of the cluster; empty for a single-node home. */
        public String[] getRemoteNodes()
        {
            return remoteNodes;
        }

        /** True when the nodes share the home's file system (-cfs). */
        public boolean isShared()
        {
            return shared;
        }

        public String getDetail()
        {
            return detail;
        }
    }

    /**
     * The cluster of the home from the inventory's node list and local node (a -local_node
     * setting wins), or, when the inventory is not read, from the nodes given on the command
     * line. With record set the type and its local node become the run's.
     */
    public RacType getInstance(IIPMReadServices readServices, boolean record)
    {
        String localNode = OPatchEnv.getUserSuppliedLocalNode();
        if (!OPatchEnv.isUserSuppliedLocalNode())
        {
            localNode = (readServices == null) ? OPatchEnv.getLocalNode() : readServices.getLocalNode();
        }
        List remote = new ArrayList();
        if (readServices == null)
        {
            if (OPatchEnv.isUserSuppliedRemoteNodes())
            {
                remote.addAll(Arrays.asList(OPatchEnv.getUserSuppliedRemoteNodes()));
            }
        }
        else
        {
            Vector nodes = readServices.getNodeList();
            for (int i = 0; nodes != null && i < nodes.size(); i++)
            {
                String node = nodes.elementAt(i).toString();
                if (!node.equalsIgnoreCase(localNode) && !remote.contains(node))
                {
                    remote.add(node);
                }
            }
        }
        boolean shared = OPatchEnv.isUserSuppliedCFS();
        StringBuffer detail = new StringBuffer(remote.isEmpty() ? "single node" : (shared ? "shared home" : "non-shared home"));
        detail.append(" ").append(oracleHomePath).append(", local node ").append(localNode);
        detail.append(", remote nodes ").append(remote);
        RacType racType = new RacType(localNode, (String[])remote.toArray(new String[remote.size()]), shared, detail.toString());
        if (record)
        {
            OPatchEnv.setRacType(racType);
            OPatchEnv.setLocalNode(localNode);
        }
        return racType;
    }

    /**
     * The cluster of the home as getInstance(readServices, false) finds it; with no inventory
     * (null) only the command line's nodes count.
     */
    public RacType getInstance(IIPMReadServices readServices)
    {
        return getInstance(readServices, false);
    }

    /** Whether the files a run changes are copied to the remote nodes: a home of their own. */
    public boolean shouldPropagate(RacType racType)
    {
        return racType != null && racType.getRemoteNodes().length > 0 && !racType.isShared();
    }

    /** Whether make and the remote commands run on the remote nodes, shared home or not. */
    public boolean shouldRemoteRun(RacType racType)
    {
        return racType != null && racType.getRemoteNodes().length > 0;
    }
}
