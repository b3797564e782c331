/*
 * Holds the state that one napply run passes between its helper steps: the checks write conflict
 * sets and flags, GetFinalList and CreateMergedPatch write the final lists and the merged patch,
 * and ConflictReporter reads the conflict output. Array fields start empty rather than null, but
 * setters other than setPatchesToApply store whatever they are given, null included. Two fields
 * are static and so are shared by every instance in the JVM: the prereq patch list and the most
 * recent patches-to-apply list, which seeds each new instance.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * The state of one napply run, handed from step to step. Arrays are empty, not null, on a fresh
 * instance. The run's patches to apply are also shared: a fresh instance starts with the list
 * last set on any instance, so that a check that makes its own NApplyData sees the run's patches.
 */
public class NApplyData
{
    /** The run's merged patch, made by CreateMergedPatch. */
    private MergedPatchObject mpo = null;

    /** The patches of the prereq pass (SDK mode); null when there was none. */
    private static List<PatchObject> prereqPatchObject = null;

    /** The patches to apply last set on any instance. */
    private static OneOffEntry[] runPatchesToApply = new OneOffEntry[0];

    /**
     * Copied from the static field when the instance is made, so a new instance starts with the
     * list most recently set on any instance; later sets on other instances do not change it.
     */
    private OneOffEntry[] patchesToApply = runPatchesToApply;
    private int modelCode;
    private OneOffEntry[] beforePohs = new OneOffEntry[0];
    private OneOffEntry[] afterPohs = new OneOffEntry[0];
    /**
     * Set by BuildComposite.checkComposite; it is true when at least one incoming patch is
     * composite.
     */
    private boolean composite;
    private OneOffEntry[] compositeSubArray = new OneOffEntry[0];
    private OneOffEntry[] compositeIdenticalPatches = new OneOffEntry[0];
    /**
     * Null until BuildComposite sets it; with several composite patches it ends as the ID of the
     * last one in the list.
     */
    private String activePatch;
    private HashSet[] patchActions = new HashSet[0];
    private OneOffEntry[] apOneOffs = new OneOffEntry[0];
    /**
     * These four flags are set by CheckInterConflict from whether the matching list of the
     * conflict matrix is non-empty.
     */
    private boolean canGoFlag;
    private boolean mergedFlag;
    private boolean notNeedFlag;
    private boolean rollbackFlag;
    private String proceedList = "";
    private String hasAutoRollbackMsg = "";
    /**
     * GetFinalList sets it to the patch IDs in brackets; for example, patches 1, 2 and 3 give "[
     * 1, 2, 3 ]".
     */
    private String finalList = "";
    private PatchObject[] apPatchObjects = new PatchObject[0];
    private PatchObject[] arbPatchObjects = new PatchObject[0];
    /**
     * CreateMergedPatch fills it with the PatchObjects to apply, followed by those to roll back.
     */
    private ArrayList patchesMerged = new ArrayList();
    /**
     * Null until an inter conflict check runs; ConflictReporter reads it without checking for
     * null, so that check has to come first.
     */
    private ConflictMatrixOutput interOutput = null;
    /**
     * Replaced by each inter check; GetFinalList takes its elements as the patches to apply.
     */
    private PrereqSet canGoPatches = new PrereqSet();
    /**
     * Holds the installed patches the matrix reports as needing rollback, and is rebuilt by each
     * inter check.
     */
    private PrereqSet rollbackPatches = new PrereqSet();

    public static List<PatchObject> getPrereqPatchObject()
    {
        // Returns the stored list itself, so a change a caller makes to it is seen through every
        // instance.
        return prereqPatchObject;
    }

    /**
     * The list is static, so it is shared by all instances and is not tied to one run object.
     */
    public static void setPrereqPatchObject(List<PatchObject> patchObjects)
    {
        prereqPatchObject = patchObjects;
    }

    public OneOffEntry[] getPatchesToApply()
    {
        // Returns the array itself, not a copy, and other instances may hold the same array.
        return patchesToApply;
    }

    /**
     * Sets this run's patches to apply; a null list counts as none.
     */
    public void setPatchesToApply(OneOffEntry[] patches)
    {
        // For example, setPatchesToApply(null) stores an empty array, so loops over
        // getPatchesToApply never meet null.
        patchesToApply = patches == null ? new OneOffEntry[0] : patches;
        // This also updates the shared list, so a NApplyData created afterwards starts with these
        // patches, while instances that already exist keep their own list.
        runPatchesToApply = patchesToApply;
    }

    public int getModelCode()
    {
        return modelCode;
    }

    public void setModelCode(int modelCode)
    {
        this.modelCode = modelCode;
    }

    public OneOffEntry[] getBeforePohs()
    {
        return beforePohs;
    }

    public void setBeforePohs(OneOffEntry[] beforePohs)
    {
        this.beforePohs = beforePohs;
    }

    public OneOffEntry[] getAfterPohs()
    {
        return afterPohs;
    }

    public void setAfterPohs(OneOffEntry[] afterPohs)
    {
        this.afterPohs = afterPohs;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean composite)
    {
        this.composite = composite;
    }

    public OneOffEntry[] getCompositeSubArray()
    {
        return compositeSubArray;
    }

    public void setCompositeSubArray(OneOffEntry[] compositeSubArray)
    {
        this.compositeSubArray = compositeSubArray;
    }

    public OneOffEntry[] getCompositeIdenticalPatches()
    {
        return compositeIdenticalPatches;
    }

    public void setCompositeIdenticalPatches(OneOffEntry[] compositeIdenticalPatches)
    {
        this.compositeIdenticalPatches = compositeIdenticalPatches;
    }

    public String getActivePatch()
    {
        return activePatch;
    }

    public void setActivePatch(String activePatch)
    {
        this.activePatch = activePatch;
    }

    public void setPatchActions(HashSet[] patchActions)
    {
        this.patchActions = patchActions;
    }

    public OneOffEntry[] getApOneOffs()
    {
        return apOneOffs;
    }

    public void setApOneOffs(OneOffEntry[] apOneOffs)
    {
        this.apOneOffs = apOneOffs;
    }

    public boolean getCanGoFlag()
    {
        return canGoFlag;
    }

    public void setCanGoFlag(boolean canGoFlag)
    {
        this.canGoFlag = canGoFlag;
    }

    public boolean getMergedFlag()
    {
        return mergedFlag;
    }

    public void setMergedFlag(boolean mergedFlag)
    {
        this.mergedFlag = mergedFlag;
    }

    public boolean getNotNeedFlag()
    {
        return notNeedFlag;
    }

    public void setNotNeedFlag(boolean notNeedFlag)
    {
        this.notNeedFlag = notNeedFlag;
    }

    public boolean getRollbackFlag()
    {
        return rollbackFlag;
    }

    public void setRollbackFlag(boolean rollbackFlag)
    {
        this.rollbackFlag = rollbackFlag;
    }

    public String getProceedList()
    {
        return proceedList;
    }

    public void setProceedList(String proceedList)
    {
        this.proceedList = proceedList;
    }

    public String getHasAutoRollbackMsg()
    {
        return hasAutoRollbackMsg;
    }

    public void setHasAutoRollbackMsg(String hasAutoRollbackMsg)
    {
        this.hasAutoRollbackMsg = hasAutoRollbackMsg;
    }

    public String getFinalList()
    {
        return finalList;
    }

    public void setFinalList(String finalList)
    {
        this.finalList = finalList;
    }

    public PatchObject[] getApPatchObjects()
    {
        return apPatchObjects;
    }

    public void setApPatchObjects(PatchObject[] apPatchObjects)
    {
        this.apPatchObjects = apPatchObjects;
    }

    public PatchObject[] getArbPatchObjects()
    {
        return arbPatchObjects;
    }

    public void setArbPatchObjects(PatchObject[] arbPatchObjects)
    {
        this.arbPatchObjects = arbPatchObjects;
    }

    public MergedPatchObject getMpo()
    {
        return mpo;
    }

    public void setMpo(MergedPatchObject mpo)
    {
        this.mpo = mpo;
    }

    public ConflictMatrixOutput getInterOutput()
    {
        return interOutput;
    }

    public void setInterOutput(ConflictMatrixOutput interOutput)
    {
        this.interOutput = interOutput;
    }

    public PrereqSet getCanGoPatches()
    {
        return canGoPatches;
    }

    public void setCanGoPatches(PrereqSet canGoPatches)
    {
        this.canGoPatches = canGoPatches;
    }

    /**
     * The installed patches that the run rolls back before it applies.
     */
    public PrereqSet getRollbackPatches()
    {
        return rollbackPatches;
    }

    public void setRollbackPatches(PrereqSet rollbackPatches)
    {
        this.rollbackPatches = rollbackPatches;
    }

    public ArrayList getPatchesMerged()
    {
        return patchesMerged;
    }

    public void setPatchesMerged(ArrayList patchesMerged)
    {
        this.patchesMerged = patchesMerged;
    }
}
