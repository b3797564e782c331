package oracle.opatch;

import oracle.opatch.opatchutil.OUSession;

/**
 * The tool's sessions.
 */
public class OPatchSession
{
    /** The tool's version. */
    private static final String VERSION = "1.0.0.0.0";

    /** The session that applies one patch; util sessions hand their patches to it. */
    public static final ApplySession APPLY = new ApplySession();

    /** The util session (napply and the other util commands), as the caller of its messages. */
    public static final OUSession UTIL = new OUSession();

    public static String getVersion()
    {
        return VERSION;
    }

    /**
     * Runs the custom SQL script given to the session through the database client, for
     * each database of this node.
     *
     * @throws RuntimeException if the script fails
     */
    public static void runCustomScript() throws RuntimeException
    {
        if (OPatchEnv.isSqlScript())
        {
            OPatchSessionHelper.runSqlScript(OPatchEnv.getSqlScriptFilePath(), false);
        }
    }
}
