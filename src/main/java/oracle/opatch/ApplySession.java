package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * The session that applies one patch to a home: it checks that the patch's actions apply, keeps
 * what they change under <home>/.patch_storage/<patch ID> for rollback, runs them in order and
 * records the patch in the home's inventory. Before the first patch of a run it rolls back the
 * installed patches that the run's patches supersede. A report run only checks and tells.
 */
public class ApplySession extends OPatchSession
{
    /** The auto-rollback list of the run whose patches were rolled back already. */
    private OneOffEntry[] rolledBack = null;

    /**
     * Applies the patch in patchLocation to the home. A failure undoes the actions run so far and
     * leaves the inventory as it was.
     *
     * @param patchActions gets the actions that ran
     * @throws RuntimeException if an action does not apply or fails
     */
    protected void process(String patchLocation, String oracleHomePath, PatchObject po, HashSet patchActions)
        throws RuntimeException
    {
        String patchID = po.getPatchID();
        String cookedPatchID = po.getCookedPatchID();
        OPatchEnv.initCookedPatchID(cookedPatchID);
        rollbackSuperseded(oracleHomePath);

        List actions = new ArrayList();
        PatchComponent[] comps = po.getIncludedPatchComponents();
        for (int i = 0; i < comps.length; i++)
        {
            PatchAction[] pas = po.getImmediatePatchActionsToExecuteForComponent(comps[i]);
            for (int j = 0; j < pas.length; j++)
            {
                if (!pas[j].applicable(oracleHomePath, patchLocation))
                {
                    throw new RuntimeException(OLogger.getString("OUI-68500",
                        new Object[] { patchID, pas[j].getApplicableDesc(oracleHomePath, comps[i].getName()) }));
                }
                actions.add(pas[j]);
            }
        }
        if (!Rules.SystemWrite_continue())
        {
            OLogger.println(OLogger.getString("OUI-68501", new Object[] { patchID, String.valueOf(actions.size()) }));
            return;
        }
        OLogger.println(OLogger.getString("OUI-68502", new Object[] { patchID }));
        // the copy actions note the files that the patch leaves as they are in the
        // unchanged-file list, which is written to the patch's storage after the apply
        CopyAction.getSameFileCache(oracleHomePath, cookedPatchID);
        for (int i = 0; i < actions.size(); i++)
        {
            ((PatchAction)actions.get(i)).backupForRollback(oracleHomePath, cookedPatchID, patchLocation);
        }
        // the metadata (and the SQL scripts beside it) stay for the rollback of the patch
        SystemCall.copyRecurse(new File(patchLocation, "etc"),
            new File(OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, cookedPatchID), "etc"), true, true);

        int done = 0;
        try
        {
            for (; done < actions.size(); done++)
            {
                PatchAction pa = (PatchAction)actions.get(done);
                // the pre scripts of a util session ran before its first patch (RunConsolidatedScripts)
                if (!(pa instanceof PreScriptAction) || !OPatchEnv.isNApply())
                {
                    pa.apply(oracleHomePath, patchLocation);
                }
                patchActions.add(pa);
            }
            CopyAction.cleanSameFileCache(oracleHomePath, cookedPatchID);
            if (Rules.OUIWrite_continue())
            {
                IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
                rwServices.add(po);
                rwServices.savePatch(po);
            }
        }
        catch (Throwable t)
        {
            for (int i = Math.min(done, actions.size() - 1); i >= 0; i--)
            {
                try
                {
                    ((PatchAction)actions.get(i)).rollback(oracleHomePath, cookedPatchID);
                }
                catch (RuntimeException e)
                {
                    OLogger.printlnOnLog(OLogger.WARNING, e.getMessage());
                }
            }
            if (t instanceof Error)
            {
                throw (Error)t;
            }
            throw new RuntimeException(OLogger.getString("OUI-68503", new Object[] { patchID, t.getMessage() }), t);
        }
    }

    /**
     * Checks the home against the applied patches: every action that can tell (Verifiable) must
     * find its result in the home, and every patch must be recorded in the inventory.
     *
     * @throws Error if the home does not hold what the patches put there
     */
    protected void verify(IIPMRWServices rwServices, String oracleHomePath, PatchObject[] patchObjects) throws Error
    {
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        if (Rules.OUIWrite_continue())
        {
            // the inventory as it was saved
            rwServices.reloadInventory();
        }
        for (int i = 0; i < patchObjects.length; i++)
        {
            PatchObject po = patchObjects[i];
            PatchComponent[] comps = po.getIncludedPatchComponents();
            for (int j = 0; j < comps.length; j++)
            {
                PatchAction[] pas = po.getImmediatePatchActionsToExecuteForComponent(comps[j]);
                for (int k = 0; k < pas.length; k++)
                {
                    boolean ok;
                    try
                    {
                        ok = !(pas[k] instanceof Verifiable)
                            || ((Verifiable)pas[k]).verify(oracleHomePath, po.getPatchLocation());
                    }
                    catch (IOException e)
                    {
                        ok = false;
                    }
                    if (!ok)
                    {
                        throw new Error(OLogger.getString("OUI-68504",
                            new Object[] { po.getPatchID(), pas[k].getParentFilePath(oracleHomePath) }));
                    }
                }
            }
            if (Rules.OUIWrite_continue() && !isRecorded(rwServices, po))
            {
                throw new Error(OLogger.getString("OUI-68504", new Object[] { po.getPatchID(), "inventory" }));
            }
        }
    }

    private static boolean isRecorded(IIPMRWServices rwServices, PatchObject po)
    {
        OneOffEntry[] installed = rwServices.getInstalledPatchesIncludeInactive();
        for (int i = 0; i < installed.length; i++)
        {
            if (installed[i].getPatchID().equals(po.getPatchID()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rolls back the run's auto-rollback list, once per run (the first patch does it).
     */
    private void rollbackSuperseded(String oracleHomePath)
    {
        OneOffEntry[] list = OPatchUtilHelper.getAutoRollbackOneOffs();
        if (list.length == 0 || list == rolledBack)
        {
            return;
        }
        if (Rules.SystemWrite_continue())
        {
            // a report run rolls back nothing, so the run that follows it still has to
            rolledBack = list;
        }
        PatchObject[] pos = OPatchUtilHelper.getAutoRollbackPatchObjects(oracleHomePath);
        for (int i = 0; i < pos.length; i++)
        {
            rollback(oracleHomePath, pos[i]);
        }
    }

    /**
     * Rolls back an installed patch: its actions in reverse order from the backups under
     * <home>/.patch_storage/<patch ID>, then its entry in the inventory.
     */
    private void rollback(String oracleHomePath, PatchObject po) throws RuntimeException
    {
        String cookedPatchID = po.getCookedPatchID();
        List actions = new ArrayList();
        PatchComponent[] comps = po.getIncludedPatchComponents();
        for (int i = 0; i < comps.length; i++)
        {
            PatchAction[] pas = po.getImmediatePatchActionsToExecuteForComponent(comps[i]);
            for (int j = 0; j < pas.length; j++)
            {
                if (!pas[j].rollbackable(oracleHomePath, cookedPatchID))
                {
                    throw new RuntimeException(OLogger.getString("OUI-68506",
                        new Object[] { po.getPatchID(), pas[j].getRollbackableDesc(oracleHomePath, comps[i].getName()) }));
                }
                actions.add(0, pas[j]);
            }
        }
        OLogger.println(OLogger.getString(OPatchEnv.isReport() ? "OUI-68507" : "OUI-68505", new Object[] { po.getPatchID() }));
        for (int i = 0; i < actions.size() && Rules.SystemWrite_continue(); i++)
        {
            ((PatchAction)actions.get(i)).rollback(oracleHomePath, cookedPatchID);
        }
        if (Rules.OUIWrite_continue())
        {
            IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
            try
            {
                rwServices.remove(po);
                rwServices.deletePatch(OPatchEnv.getLocalNode(), po);
            }
            catch (Throwable t)
            {
                throw new RuntimeException(OLogger.getString("OUI-68503", new Object[] { po.getPatchID(), t.getMessage() }), t);
            }
        }
    }
}
