package oracle.opatch;

/**
 * Gives the objects through which the tool learns about the world outside the home, such as the
 * cluster the home belongs to.
 */
public class OPatchExternalFactory
{
    /** The cluster of the given home. */
    public static Rac getRac(String oracleHomePath)
    {
        return new Rac(oracleHomePath);
    }
}
