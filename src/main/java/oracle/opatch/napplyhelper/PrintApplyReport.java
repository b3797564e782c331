package oracle.opatch.napplyhelper;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The report at the end of a napply: the patches applied and those rolled back, and, under
 * -force_conflict, the bugs that the home no longer has fixed and those it has fixed now.
 */
public class PrintApplyReport
{
    public PrintApplyReport(NApplyData data)
    {
    }

    public void printAppliedPatches(NApplyData data)
    {
        OneOffEntry[] applied = data.getApOneOffs();
        PatchObject[] rolledBack = data.getArbPatchObjects();
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < applied.length; i++)
        {
            ids.append(i == 0 ? "" : ",").append(applied[i].getPatchID());
        }
        OLogger.println(OLogger.getString(OPatchEnv.isReport() ? "OUI-68550" : "OUI-68551", new Object[] { ids.toString() }));
        ids = new StringBuffer();
        for (int i = 0; i < rolledBack.length; i++)
        {
            ids.append(i == 0 ? "" : ",").append(rolledBack[i].getPatchID());
        }
        if (rolledBack.length != 0)
        {
            OLogger.println(OLogger.getString(OPatchEnv.isReport() ? "OUI-68552" : "OUI-68553", new Object[] { ids.toString() }));
        }
    }

    /**
     * Compares the bugs fixed by the home's patches before the run (data's before list) with those
     * after it (the after list).
     */
    public void printBugsReport(NApplyData data)
    {
        Set before = getBugs(data.getBeforePohs());
        Set after = getBugs(data.getAfterPohs());
        Set lost = new LinkedHashSet(before);
        lost.removeAll(after);
        Set gained = new LinkedHashSet(after);
        gained.removeAll(before);
        OLogger.println(OLogger.getString("OUI-68554", new Object[] { lost.toString(), gained.toString() }));
    }

    private static Set getBugs(OneOffEntry[] patches)
    {
        Set bugs = new LinkedHashSet();
        for (int i = 0; i < patches.length; i++)
        {
            PatchObject po = patches[i].getPatchObject();
            String[] ids = po == null ? new String[0] : po.getBugsToFixAsString();
            for (int j = 0; j < ids.length; j++)
            {
                bugs.add(ids[j]);
            }
        }
        return bugs;
    }
}
