package oracle.opatch;

/**
 * The tool's sessions.
 */
public class OPatchSession
{
    /** The tool's version. */
    private static final String VERSION = "1.0.0.0.0";

    public static String getVersion()
    {
        return VERSION;
    }
}
