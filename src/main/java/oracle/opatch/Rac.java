package oracle.opatch;

/**
 * The cluster that a home belongs to. Its members come with the cluster work.
 */
public class Rac
{
    /**
     * The kind of cluster a home runs in, with its nodes.
     */
    public static class RacType
    {
    }
}
