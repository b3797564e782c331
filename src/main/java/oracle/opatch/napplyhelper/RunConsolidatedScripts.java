package oracle.opatch.napplyhelper;

import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PreScriptAction;

/**
 * Runs the pre scripts of all the patches of a napply together, in the order of the patches,
 * before the first patch is applied (the apply of each patch then leaves them out). -no_prescript
 * skips them.
 */
public class RunConsolidatedScripts
{
    public RunConsolidatedScripts(NApplyData data)
    {
    }

    /**
     * @throws RuntimeException if a pre script fails
     */
    public void runScripts(String oracleHomePath, NApplyData data) throws RuntimeException
    {
        PatchObject[] patches = data.getApPatchObjects();
        for (int i = 0; i < patches.length && !OPatchEnv.isNoPreScript(); i++)
        {
            PatchComponent[] comps = patches[i].getIncludedPatchComponents();
            for (int j = 0; j < comps.length; j++)
            {
                List pre = comps[j].preScriptList;
                for (int k = 0; k < pre.size(); k++)
                {
                    ((PreScriptAction)pre.get(k)).apply(oracleHomePath, patches[i].getPatchLocation());
                }
            }
        }
    }
}
