package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;

/**
 * Reports the result of the conflict check of a napply against the home.
 */
public class ConflictReporter
{
    /**
     * Prints the relations found with the patches of the home.
     */
    public static void processFailUI(NApplyData data)
    {
        OLogger.println(OLogger.getString("OUI-67761",
            new Object[] { OPatchEnv.getOracleHome(), data.getInterOutput().getDetails() }));
    }

    /**
     * Stops the run on the conflicts found, unless conflicts are forced.
     * 
     * @throws PrereqFailedException when conflicts are not forced
     */
    public static void processFailMessage(NApplyData data) throws PrereqFailedException
    {
        String msg = OLogger.getString("OUI-67762",
            new Object[] { ids(data.getInterOutput().getListOfPatchesToBeMerged()) });
        if (!OPatchEnv.isForceConflict())
        {
            throw new PrereqFailedException(msg);
        }
        OLogger.warn(msg);
    }

    /**
     * Prints that the patches can go: the relations found (after a forced recheck, that the
     * conflicting patches of the home are rolled back), and the patches that are not needed.
     */
    public static void processSucceedUI(NApplyData data, boolean checkAgain)
    {
        ConflictMatrixOutput out = data.getInterOutput();
        OLogger.println(out.getDetails().length() == 0 ? OLogger.getString("OUI-67764") : out.getDetails());
        if (checkAgain)
        {
            OLogger.println(OLogger.getString("OUI-67763"));
        }
        if (out.getListOfPatchesNotNeeded().length != 0)
        {
            OLogger.println(OLogger.getString("OUI-67765", new Object[] { ids(out.getListOfPatchesNotNeeded()) }));
        }
    }

    static String ids(OneOffEntry[] entries)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < entries.length; i++)
        {
            buff.append(i == 0 ? "" : ", ").append(entries[i].getPatchID());
        }
        return buff.toString();
    }
}
