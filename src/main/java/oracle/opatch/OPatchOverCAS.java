package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchutil.NApply;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseOperations;

/**
 * Two-phase patching of a home kept in a CAS repository (a folder on this machine, which
 * OPatchEnv.setCasRepoPath makes the home). Phase one runs the operation's checks in report mode
 * and keeps what they found: the NApplyData in OPatchEnv and the patches to apply in the home's
 * CAS cache (OPatchOverCASUtil). Phase two applies those patches. A phase that cannot go on
 * throws ExitTwoPhaseException, and the caller runs the operation in one phase.
 */
public enum OPatchOverCAS
{
    INSTANCE;

    /**
     * Phase one: the checks of the operation in report mode, which change nothing in the home.
     */
    public void prepareTwoPhasePatching(TwoPhaseOperations operation)
        throws ExitTwoPhaseException, FailedPrereqException
    {
        String oracleHomePath = initCAS();
        OLogger.printlnOnLog("OPatchOverCAS: phase one of " + operation + " on " + oracleHomePath);
        boolean report = OPatchEnv.isReport();
        OPatchEnv.setNeedCASCleanup(true);
        OPatchEnv.setReport(true);
        OUSession.setPhaseOneReport(true);
        NApplyData data;
        try
        {
            data = NApply.legacy_process(oracleHomePath);
        }
        finally
        {
            OUSession.setPhaseOneReport(false);
            OPatchEnv.setReport(report);
        }
        OPatchEnv.setNapplyData(data);
        PatchObject[] ap = data.getCanGoFlag() ? data.getApPatchObjects() : new PatchObject[0];
        OPatchOverCASUtil.savePhaseOne(oracleHomePath, ap, OPatchUtilHelper.getAutoRollbackOneOffs());
        OPatchEnv.setNeedCASCleanup(false);
    }

    /**
     * Phase two: applies what phase one kept, in this run or in an earlier one.
     */
    public void commitTwoPhasePatching() throws ExitTwoPhaseException
    {
        String oracleHomePath = initCAS();
        String[] locs = OPatchOverCASUtil.loadPhaseOne(oracleHomePath, "patches");
        if (locs == null)
        {
            throw exit(OLogger.getString("OUI-68701", new Object[] { oracleHomePath }));
        }
        OLogger.printlnOnLog("OPatchOverCAS: phase two applies " + locs.length + " patch(es) to "
            + oracleHomePath);
        if (locs.length == 0)
        {
            return;
        }
        NApplyData data = OPatchEnv.getNapplyData();
        PatchObject[] piList;
        if (data != null)
        {
            piList = data.getApPatchObjects();
        }
        else
        {
            piList = new PatchObject[locs.length];
            for (int i = 0; i < locs.length; i++)
            {
                piList[i] = new PatchObject(locs[i]);
            }
            restoreAutoRollbackList(oracleHomePath);
        }
        OPatchEnv.setNeedCASCleanup(true);
        OPatchEnv.setNapplyData(NApply.legacy_process_binary(oracleHomePath, piList));
        OPatchEnv.setNeedCASCleanup(false);
    }

    /**
     * In a run that did not do phase one, the installed patches that phase one found to roll back
     * are the run's auto-rollback list again.
     */
    private void restoreAutoRollbackList(String oracleHomePath)
    {
        List<String> ids = Arrays.asList(OPatchOverCASUtil.loadPhaseOne(oracleHomePath, "rollback"));
        List<OneOffEntry> rollback = new ArrayList<OneOffEntry>();
        OneOffEntry[] installed = PrereqSession.getReadServices(oracleHomePath).getInstalledPatches();
        for (int i = 0; i < installed.length; i++)
        {
            if (ids.contains(installed[i].getPatchID()))
            {
                rollback.add(installed[i]);
            }
        }
        OPatchEnv.setAutoRollbackList(rollback.toArray(new OneOffEntry[rollback.size()]));
        OPatchEnv.setAutoRollbackBackup(!rollback.isEmpty());
    }

    /**
     * Ends the run's use of the CAS repository. A phase that did not finish leaves nothing for a
     * later phase two: its result is dropped.
     */
    public void cleanupCAS()
    {
        if (OPatchEnv.isCASCleanupNeeded())
        {
            OLogger.printlnOnLog("OPatchOverCAS: a phase did not finish, its result is dropped.");
            OPatchEnv.setNapplyData(null);
            OPatchOverCASUtil.cleanupCache(OPatchEnv.getOracleHome());
            OPatchEnv.setNeedCASCleanup(false);
        }
    }

    /**
     * Opens the CAS repository for the run (once; the run's cleanup closes it) and gives the home
     * in it.
     */
    private String initCAS() throws ExitTwoPhaseException
    {
        String repo = OPatchEnv.getCasRepoPath();
        if (repo == null || !new File(repo).isDirectory())
        {
            throw exit(OLogger.getString("OUI-68700", new Object[] { repo }));
        }
        if (OPatchEnv.getCASInitCounter() == 0)
        {
            OPatchEnv.incrementCASInitCounter();
        }
        return OPatchEnv.getOracleHome();
    }

    /**
     * The run goes on in one phase, out of the CAS flow.
     */
    private static ExitTwoPhaseException exit(String msg)
    {
        OPatchEnv.setCASFlow(false);
        return new ExitTwoPhaseException(msg);
    }
}
