package oracle.opatch;

/**
 * The gates of a run: whether it may write the file system or the inventory, read the inventory,
 * and how the product choice is answered in silent runs.
 */
public class Rules
{
    /** The order in which a cluster run patches the nodes of a home. */
    public static enum RacPatchOrder
    {
        /** Only the local node. */
        LOCAL,
        /** One node after the other, each shut down and started up on its own. */
        ROLLING,
        /** The local node with a chosen set of nodes first, then the others. */
        MIN_DOWNTIME,
        /** All nodes, shut down together. */
        ALL_NODE
    }

    /**
     * The order of a cluster run: -local or a home with no other node patches the local node
     * only; all-node mode (asked for, or forced by a patch) wins over the others; minimum
     * downtime needs the user to choose nodes, so a silent run patches all nodes instead; a
     * rolling patch goes node by node, any other patch to all nodes at once.
     */
    public static RacPatchOrder getRacPatchOrder(Rac.RacType racType, boolean local, boolean rolling,
                                                 boolean minDT, boolean allNode, boolean silent)
    {
        if (local || racType == null || racType.getRemoteNodes().length == 0)
        {
            return RacPatchOrder.LOCAL;
        }
        if (allNode)
        {
            return RacPatchOrder.ALL_NODE;
        }
        if (minDT)
        {
            return silent ? RacPatchOrder.ALL_NODE : RacPatchOrder.MIN_DOWNTIME;
        }
        return rolling ? RacPatchOrder.ROLLING : RacPatchOrder.ALL_NODE;
    }

    /** False in a report run, which changes no file. */
    public static boolean SystemWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    /** False in a report run, which changes no inventory. */
    public static boolean OUIWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    /** The inventory is read in every run. */
    public static boolean OUIRead_continue()
    {
        return true;
    }

    /** False when -force and -silent are both given: the product choice is answered with Quit. */
    public static boolean shouldCreateProductByForceSilent()
    {
        return !(OPatchEnv.isForce() && OPatchEnv.isSilent());
    }

    /** False when -silent is given without -force: nobody can answer the product choice. */
    public static boolean shouldCreateProductBySilent()
    {
        return !(OPatchEnv.isSilent() && !OPatchEnv.isForce());
    }
}
