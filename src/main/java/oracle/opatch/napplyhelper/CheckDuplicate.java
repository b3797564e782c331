package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;

/**
 * Finds the incoming patches that are already installed (duplicates) or that an installed patch
 * holds (subsets). They are skipped when -skip_duplicate or -skip_subset asks for it; otherwise
 * they are reported and stop the run.
 */
public class CheckDuplicate
{
    public CheckDuplicate(NApplyData data)
    {
    }

    /**
     * @return true when every patch of data was skipped, so that nothing is left to apply
     * @throws PrereqFailedException when a duplicate or subset is not to be skipped
     */
    public boolean check(String oracleHomePath, NApplyData data) throws PrereqFailedException
    {
        ConflictMatrixOutput out = CheckInterConflict.analyze(oracleHomePath, data.getPatchesToApply(), false);
        StringBuffer stop = new StringBuffer();
        int skipped = 0;
        for (int i = 0; i < out.getRowLength(); i++)
        {
            int col = -1;
            for (int j = 0; j < out.getColumnLength(); j++)
            {
                if (col < 0 || out.getConflictType(i, j).compareTo(out.getConflictType(i, col)) > 0)
                {
                    col = j;
                }
            }
            ConflictMatrixOutput.ConflictType type = col < 0 ? ConflictMatrixOutput.ConflictType.NONE
                : out.getConflictType(i, col);
            boolean duplicate = type == ConflictMatrixOutput.ConflictType.DUPLICATE;
            if (!duplicate && type.compareTo(ConflictMatrixOutput.ConflictType.BUG_SUBSET) < 0)
            {
                continue;
            }
            String msg = OLogger.getString(duplicate ? "OUI-67766" : "OUI-67767", new Object[] {
                out.getRowPatchID(i, col), out.getColumnPatchID(i, col), oracleHomePath });
            if (duplicate ? OPatchEnv.isSkipDuplicate() : OPatchEnv.isSkipSubset())
            {
                OLogger.println(msg + " " + OLogger.getString("OUI-67768"));
                skipped++;
            }
            else
            {
                stop.append(msg).append("\n");
            }
        }
        if (stop.length() > 0)
        {
            throw new PrereqFailedException(OLogger.getString("OUI-67769", new Object[] { stop.toString() }));
        }
        return skipped != 0 && skipped == out.getRowLength();
    }
}
