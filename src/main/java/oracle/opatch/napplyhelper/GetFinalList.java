package oracle.opatch.napplyhelper;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Builds the final lists of a napply: the patches to apply, in the order they came, with their
 * PatchObjects, and the PatchObjects of the installed patches to roll back automatically.
 */
public class GetFinalList
{
    public GetFinalList(NApplyData data)
    {
    }

    public void getFinal(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] ap = data.getCanGoPatches().getAllElements();
        data.setApOneOffs(ap);
        data.setApPatchObjects(OPatchUtilHelper.getPatchesToApply(oracleHomePath, ap, null));
        data.setArbPatchObjects(OPatchUtilHelper.getAutoRollbackPatchObjects(oracleHomePath));
        data.setFinalList("[ " + ConflictReporter.ids(ap) + " ]");
    }
}
