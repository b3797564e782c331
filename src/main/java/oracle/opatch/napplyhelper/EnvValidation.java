/*
 * Checks, in order, that the home is a directory, that it holds an inventory directory, and that
 * the patch base directory exists when one is set. The first failure throws OPatchException with
 * the matching message, and the later checks are not run.
 */
package oracle.opatch.napplyhelper;

import java.io.File;

import oracle.opatch.OPatchException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OUSession;

/**
 * Checks the environment of a napply before it starts: the home, its inventory and the patch
 * base directory.
 */
public class EnvValidation
{
    public static void validate(String oracleHomePath) throws OPatchException
    {
        File home = new File(oracleHomePath);
        if (!home.isDirectory())
        {
            throw new OPatchException(OLogger.getString("OUI-67755", new Object[] { oracleHomePath }));
        }
        File inventory = new File(home, "inventory");
        if (!inventory.isDirectory())
        {
            throw new OPatchException(OLogger.getString("OUI-67756",
                new Object[] { oracleHomePath, inventory.getPath() }));
        }
        String baseDir = OUSession.getPatchBaseDir();
        // A null base directory skips this check.
        if (baseDir != null && !new File(baseDir).isDirectory())
        {
            throw new OPatchException(OLogger.getString("OUI-67750", new Object[] { baseDir }));
        }
    }
}
