/*
 * Compares the incoming patches of a napply with the patches installed in the home and stores the
 * outcome on the run's NApplyData. getAllRes and doInterCheck both call analyze, which wraps every
 * patch as an IPatch, asks the conflict map for each incoming patch's relations and keeps, for
 * each pair, the ConflictType that compares greatest. fill then copies the matrix's lists into
 * data. analyze is static and reads nothing from data, so CheckDuplicate calls it directly with
 * force off.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.Collection;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.conflicttextualinterpreter.ConflictMapBuilder;
import oracle.opatch.conflicttextualinterpreter.IConflictMap;
import oracle.opatch.conflicttextualinterpreter.IPatch;
import oracle.opatch.conflicttextualinterpreter.NPatchRelation;
import oracle.opatch.conflicttextualinterpreter.NPatchRelations;
import oracle.opatch.conflicttextualinterpreter.Patch;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Checks the incoming patches of a napply against the patches installed in the home, with the
 * relations of the conflict map, and fills the run's conflict output, can-go and rollback sets.
 */
public class CheckInterConflict
{
    public CheckInterConflict(NApplyData data)
    {
    }

    /**
     * Runs the same analysis and storage as doInterCheck, but does not return whether it passed.
     */
    public void getAllRes(String oracleHomePath, NApplyData data)
    {
        fill(data, analyze(oracleHomePath, data.getPatchesToApply(), OPatchEnv.isForceConflict()));
    }

    /**
     * Checks again (conflicts are forced when OPatchEnv says so).
     * 
     * @return true when no incoming patch is left in conflict
     */
    public boolean doInterCheck(String oracleHomePath, NApplyData data)
    {
        ConflictMatrixOutput out = analyze(oracleHomePath, data.getPatchesToApply(), OPatchEnv.isForceConflict());
        fill(data, out);
        // Only PASSED counts as success; any other status of the matrix returns false.
        return out.getResult() == PrereqResult.ExecuteStatus.PASSED;
    }

    /**
     * Each flag is set from an array length, so an empty list clears a flag left by an earlier
     * check on the same data, and both sets are replaced rather than merged.
     */
    private static void fill(NApplyData data, ConflictMatrixOutput out)
    {
        data.setInterOutput(out);
        data.setCanGoPatches(new PrereqSet(out.getListOfPatchesThatCanGoNow()));
        data.setCanGoFlag(out.getListOfPatchesThatCanGoNow().length != 0);
        data.setRollbackPatches(new PrereqSet(out.getListOfPatchesThatNeedToBeRollback()));
        data.setRollbackFlag(out.getListOfPatchesThatNeedToBeRollback().length != 0);
        data.setMergedFlag(out.getListOfPatchesToBeMerged().length != 0);
        data.setNotNeedFlag(out.getListOfPatchesNotNeeded().length != 0);
    }

    /**
     * The relations of the incoming patches to the active patches of the home, as a conflict
     * matrix; its details give, for each pair, the relation that stands.
     */
    public static ConflictMatrixOutput analyze(String oracleHomePath, OneOffEntry[] incoming, boolean force)
    {
        // Installed patches are read from the home on every call, and their order gives the
        // columns of the matrix.
        OneOffEntry[] installed = PrereqAPI.getInstalledOneOff(oracleHomePath);
        ArrayList<IPatch> pis = new ArrayList<IPatch>();
        ArrayList<IPatch> pohs = new ArrayList<IPatch>();
        for (int i = 0; i < incoming.length; i++)
        {
            // Index i in pis matches index i in incoming, and index j in pohs matches index j in
            // installed; the indexOf lookups below rely on this.
            pis.add(new Patch(incoming[i], false));
        }
        for (int j = 0; j < installed.length; j++)
        {
            pohs.add(new Patch(installed[j], true));
        }
        // pohs is passed as a copy, so any change the builder makes to that list leaves pohs, used
        // by indexOf below, as it was.
        IConflictMap map = ConflictMapBuilder.getInstance().build(pis, new ArrayList<IPatch>(pohs));
        ConflictMatrixOutput.ConflictType[][] types = new ConflictMatrixOutput.ConflictType[incoming.length][installed.length];
        Collection<String> worse = new ArrayList<String>();
        StringBuffer details = new StringBuffer();
        for (int i = 0; i < incoming.length; i++)
        {
            String[] lines = new String[installed.length];
            for (int j = 0; j < installed.length; j++)
            {
                // Every cell starts at NONE, so a pair with no relation stays NONE, and the
                // compareTo below always has a value to compare against.
                types[i][j] = ConflictMatrixOutput.ConflictType.NONE;
            }
            NPatchRelations relations = map.getRelations(pis.get(i));
            // The order of the four kinds does not decide a cell, since a cell only takes a type
            // that compares greater; on a tie the first relation's text is kept.
            ArrayList<NPatchRelation> all = new ArrayList<NPatchRelation>(relations.getConflicts());
            all.addAll(relations.getSubsets());
            all.addAll(relations.getBetters());
            all.addAll(relations.getDuplicates());
            for (NPatchRelation r : all)
            {
                int j = pohs.indexOf(r.to());
                // The relation's definition maps to the ConflictType of the same name; valueOf
                // throws IllegalArgumentException when there is no such constant.
                ConflictMatrixOutput.ConflictType type = ConflictMatrixOutput.ConflictType.valueOf(r.getDef().name());
                // Enum compareTo follows declaration order, so if an incoming patch is both a
                // subset and a duplicate of installed patch j, the cell and lines[j] take
                // whichever constant ConflictType declares later.
                if (j >= 0 && type.compareTo(types[i][j]) > 0)
                {
                    types[i][j] = type;
                    lines[j] = OLogger.getString("OUI-67758", new Object[] { incoming[i].getPatchID(),
                        r.getDef().getDescription(), installed[j].getPatchID(), r.getItems() });
                }
                else if (j < 0 && pis.contains(r.to()) && relations.getSubsets().contains(r)
                         && !worse.contains(incoming[i].getID()))
                {
                    // Reached when a subset relation points at another incoming patch rather than
                    // an installed one; the contains check records each ID in worse only once.
                    worse.add(incoming[i].getID());
                }
            }
            for (int j = 0; j < installed.length; j++)
            {
                // Messages go in column order and pairs with no relation are skipped, so details
                // holds at most one line per pair.
                details.append(lines[j] == null ? "" : lines[j] + "\n");
            }
        }
        // The matrix builds its result and the lists that fill reads from these types, the worse
        // IDs and force.
        return new ConflictMatrixOutput(incoming, installed, types, worse, force, details.toString());
    }
}
