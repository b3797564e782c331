package oracle.opatch.napplyhelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.OPatchEnv;

/**
 * Makes the merged patch of a napply: it stands for the patches the run applies and those it
 * rolls back, under a storage ID of its own ("NApply_<date>_<time>").
 */
public class CreateMergedPatch
{
    public CreateMergedPatch(NApplyData data)
    {
    }

    public void merge(String oracleHomePath, NApplyData data)
    {
        String cookedPatchID = OPatchEnv.getNApplySessionName() + "_"
            + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
        data.setMpo(new MergedPatchObject(cookedPatchID, data.getApPatchObjects(), data.getArbPatchObjects()));
        ArrayList merged = new ArrayList(Arrays.asList(data.getApPatchObjects()));
        merged.addAll(Arrays.asList(data.getArbPatchObjects()));
        data.setPatchesMerged(merged);
    }
}
