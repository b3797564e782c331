package oracle.opatch.napplyhelper;

import java.io.File;

import oracle.opatch.PatchObject;
import oracle.opatch.Rules;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs the init script of each patch of a napply (<patch>/custom/scripts/init.sh, when the patch
 * has one) before the home changes: "sh init.sh apply" in the home, with ORACLE_HOME and
 * PATCH_LOCATION set.
 */
public class RunInit
{
    public RunInit(NApplyData data)
    {
    }

    /**
     * @throws RuntimeException if an init script fails
     */
    public void runInit(String oracleHomePath, NApplyData data) throws RuntimeException
    {
        for (int i = 0; i < data.getPatchesToApply().length && Rules.SystemWrite_continue(); i++)
        {
            PatchObject po = data.getPatchesToApply()[i].getPatchObject();
            File init = new File(po.getPatchLocation(), "custom" + File.separator + "scripts" + File.separator + "init.sh");
            if (!init.isFile())
            {
                continue;
            }
            OLogger.println(OLogger.getString("OUI-68540", new Object[] { init.getPath(), po.getPatchID() }));
            int rc = SystemCall.process("cd '" + oracleHomePath + "' && ORACLE_HOME='" + oracleHomePath
                + "' PATCH_LOCATION='" + po.getPatchLocation() + "' sh '" + init.getPath() + "' apply", null);
            if (rc != 0)
            {
                throw new RuntimeException(OLogger.getString("OUI-68541",
                    new Object[] { init.getPath(), po.getPatchID(), String.valueOf(rc) }));
            }
        }
    }
}
