/*
 * Applies a set of patches to the home at oracleHomePath. process runs the two-phase OPatchOverCAS
 * steps when Feature.CAS is supported outside report mode, falling back to legacy_process on
 * ExitTwoPhaseException; otherwise it runs legacy_process and keeps its NApplyData in OPatchEnv.
 * legacy_process locks the inventory, validates the incoming patches, filters duplicates and
 * conflicts, builds a merged patch, runs prereqs and prompts, applies each patch through
 * OPatchACL, then runs make, library, SQL, property and remote-node steps and releases the lock.
 * legacy_process_binary repeats only the apply half from the kept NApplyData. Steps share state
 * through that NApplyData and static OPatchEnv flags.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.opatch.ApplySession;
import oracle.opatch.Bug;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.CopyAction;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.MergedPatchObject;
import oracle.opatch.OCMException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchExternalFactory;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.OnlinePatchException;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchValidationException;
import oracle.opatch.PatchingModel;
import oracle.opatch.PatchmdXml;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacFileCreator;
import oracle.opatch.RacProcessor;
import oracle.opatch.Rules;
import oracle.opatch.SymbolFailureException;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.ioc.IOC;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.BuildComposite;
import oracle.opatch.napplyhelper.CheckDuplicate;
import oracle.opatch.napplyhelper.CheckInterConflict;
import oracle.opatch.napplyhelper.CheckIntraConflict;
import oracle.opatch.napplyhelper.CheckMissingComps;
import oracle.opatch.napplyhelper.ConflictReporter;
import oracle.opatch.napplyhelper.CreateMergedPatch;
import oracle.opatch.napplyhelper.EnvValidation;
import oracle.opatch.napplyhelper.GetFinalList;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.napplyhelper.PatchValidation;
import oracle.opatch.napplyhelper.PrintApplyReport;
import oracle.opatch.napplyhelper.ProcessLists;
import oracle.opatch.napplyhelper.RunConsolidatedScripts;
import oracle.opatch.napplyhelper.RunInit;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.CheckNoOpPatchesOption;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqFilterDuplicatePatch;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchprereq.ProcessFileVersions;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseOperations;
import oracle.opatch.util.perfmonitor.MethodTracker;
import oracle.opatch.util.perfmonitor.MethodTrackerObj;
import oracle.opatch.util.perfmonitor.TrackerTags;

/**
 * All work is done in static methods; an NApply instance is only ever created inside this class,
 * as the caller object handed to OPatchACL when setting the local or all-node mode and when
 * invoking apply or verify.
 */
public class NApply extends NSession {

    /**
     * Read once when the class loads; the same label is passed to the patch-list,
     * session-property, restore-warning and remote-file helpers so they all tag their output with
     * one session name.
     */
    private static final String sessionName = OPatchEnv.getNApplySessionName();

    /**
     * Private so outside code cannot create instances; the class itself creates throwaway
     * instances only to satisfy the OPatchACL calls.
     */
    private NApply() {
    }

    /**
     * Guard for an incoming patch list: a null or zero-length array is logged at debug level and
     * then raised as a RuntimeException carrying message OUI-67306 filled with "NApply" and
     * "apply".
     */
    private static void checkEmptyPatchList(OneOffEntry[] patchesToApply) {
        if (patchesToApply == null || patchesToApply.length == 0) {
            StringBuffer buff = new StringBuffer(OLogger.getString(
                "OUI-67306", new Object[] { "NApply", "apply" }));
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
    }

    /**
     * Builds the text shown to a user after a conflict with the home: a suggested command made
     * from the patch base directory, the given ids and the remaining arguments of the original
     * command line, followed by a hint about the idfile option.
     */
    private static String getNApplyCmdToRunAgain(String[] list) {
        String patchLoc = OUSession.getPatchBaseDir();
        StringBuffer tryAgainCmd =new StringBuffer(
            "<ORACLE_HOME>/OPatch/opatch napply ");
        tryAgainCmd.append(patchLoc).append(" -id ");
        // Ids are joined with a comma before every id but the first, so {"3","4"} becomes "-id
        // 3,4" with no trailing comma.
        for (int i=0; i<list.length; i++) {
            String id = list[i];
            if (i != 0) {
                tryAgainCmd.append(",");
            }
            tryAgainCmd.append(id);
        }
        // append all the rest arguments
        String orgCmd = OPatchEnv.getOriginalCommand();
        // Tokens are counted from 1 and only those after the first two are copied; a copied "-id"
        // is dropped together with the token that follows it. For tokens "a b c -id 1,2 -x" the
        // appended text is " c -x".
        StringTokenizer tk = new StringTokenizer(orgCmd);
        int i=1;
        while (tk.hasMoreTokens()) {
            String token = tk.nextToken();
            if (i>2) {
                if (token.equals("-id")) {
                    // skip the next token because that is the ids
                    tk.nextToken();
                } else {
                    tryAgainCmd.append(" ").append(token);
                }
            }
            i++;
        }
        // The message embeds the rebuilt command between newlines so it can be copied as one line,
        // and returns it without printing anything.
        StringBuffer buff = new StringBuffer();
        buff.append("Conflict with patches in OracleHome detected. Please ");
        buff.append("run OPatch again as");
        buff.append("\n").append(tryAgainCmd.toString()).append("\n");
        buff.append("\nIf the command is too long, please paste the patch id ");
        buff.append("list in a file and");
        buff.append("\ninvoke with 'idfile' option. Please refer");
        buff.append(" 'opatch napply -help' for ");
        buff.append("\n'idfile' option.");
        return buff.toString();
    }

    /**
     * Entry point for the apply session. Chooses between the two-phase path and legacy_process,
     * and guarantees in its finally block that the CAS phase flags and flow flag are reset however
     * the two-phase path ends.
     */
    protected static void process(String oracleHomePath)
        throws RuntimeException, Error, FailedPrereqException {
        // Report mode always takes the legacy path, even when Feature.CAS is supported.
        if (OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)
            && !OPatchEnv.isReport()) {
            OPatchEnv.setCASFlow(true);
            OLogger.printlnOnLog("NApply::CAS enabled, OPatch runs with two-phase patching.");
            try {
                // The two phase checks are independent ifs, so when both phase flags are set one
                // call prepares and then commits.
                if (OPatchEnv.isCASPhase1()) {
                    OLogger.printlnOnLog("NApply:: OPatch runs phase one.");
                    OPatchOverCAS.INSTANCE
                        .prepareTwoPhasePatching(TwoPhaseOperations.NAPPLY);
                }
                if (OPatchEnv.isCASPhase2()) {
                    OLogger.printlnOnLog("NApply:: OPatch runs phase two.");
                    OPatchOverCAS.INSTANCE.commitTwoPhasePatching();
                    // The cache for this home is cleaned only after a commit that returned
                    // normally.
                    OPatchOverCASUtil.cleanupCache(oracleHomePath);
                }
            } catch (Exception e) {
                // ExitTwoPhaseException means the two-phase path is abandoned; outside SDK mode
                // the legacy flow then runs. The finally block has not run yet, so legacy_process
                // sees the CAS flow flag still set and skips the init, script, backup and make
                // steps it gates on that flag. The returned data is not stored in OPatchEnv here.
                if (e instanceof ExitTwoPhaseException) {
                    OLogger.printlnOnLog(e.getMessage());
                    if (!OPatchEnv.isOPatchSDKMode()) {
                        legacy_process(oracleHomePath);
                    }
                    return;
                } else {
                    // Any other failure is rethrown as a RuntimeException that keeps the message,
                    // the cause and the original stack trace.
                    RuntimeException re = new RuntimeException(e.getMessage(),
                        e);
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            } finally {
                OPatchEnv.unsetCASPhase1();
                OPatchEnv.unsetCASPhase2();
                OPatchEnv.setCASFlow(false);
                // cleanupCAS runs when cleanup was flagged or the init counter is above zero, and
                // the counter is decremented once per call to process.
                if (OPatchEnv.isCASCleanupNeeded()
                    || OPatchEnv.getCASInitCounter() > 0) {
                    OPatchOverCAS.INSTANCE.cleanupCAS();
                    OPatchEnv.decrementCASInitCounter();
                }
            }
        } else {
            // The flow flag is cleared explicitly so that legacy_process runs its non-CAS steps
            // (init, consolidated scripts, backup, make).
            OPatchEnv.setCASFlow(false);
            if (OPatchEnv.isReport()) {
                OLogger.printlnOnLog("NApply::Report mode, OPatch runs with legacy process.");
            } else {
                OLogger.printlnOnLog("NApply::no CAS enabled, OPatch runs with legacy process.");
            }
            // Legacy process;
            NApplyData data = legacy_process(oracleHomePath);
            // Kept so that legacy_process_binary can later reuse this result through
            // OPatchEnv.getNapplyData instead of repeating the checks.
            OPatchEnv.setNapplyData(data);
        }
    }

    /**
     * Wrapper that picks the patch source and brackets report-mode runs with timing log lines.
     */
    public static NApplyData legacy_process(String oracleHomePath)
        throws RuntimeException, Error, FailedPrereqException {
        if (OPatchEnv.isReport()) {
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Napply session in report mode - Start");
        }

        NApplyData data = null;
        // In SDK mode the patches come from the prereq patch objects held by NApplyData; a null
        // list becomes a null array, which makes the inner legacy_process read the patches from
        // the patch base directory as in the non-SDK case.
        if (OPatchEnv.isOPatchSDKMode()) {
            List<PatchObject> pos = NApplyData.getPrereqPatchObject();
            PatchObject[] patchObjs = pos == null ? null :
                pos.toArray(new PatchObject[pos.size()]);
            data = legacy_process(oracleHomePath, patchObjs);
        } else {
            data = legacy_process(oracleHomePath, null);
        }

        if (OPatchEnv.isReport()) {
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Napply session in report mode - End");
        }

        return data;
    }

    /**
     * Full apply flow returning the NApplyData built along the way. It returns early, after
     * releasing the inventory lock, when components are missing, when every incoming patch went
     * through the duplicate check and was found duplicate, or when no patch can go; otherwise it
     * runs to the end and releases the lock after cleanup. piList, when non-null, replaces the
     * patch list read from the patch base directory.
     */
    public static NApplyData legacy_process(String oracleHomePath, PatchObject[] piList)
        throws RuntimeException, Error, FailedPrereqException {
        StringBuffer buff = new StringBuffer("NApply::process() on \"");
        buff.append(oracleHomePath).append("\"");
        OLogger.debug(buff);

        // SDK prereq results are recorded only when report mode, CAS flow, SDK mode and a
        // phase-one report all hold at once.
        if (OPatchEnv.isReport() && OPatchEnv.isCASFlow() && OPatchEnv.isOPatchSDKMode()
                && OUSession.isPhaseOneReport()) {
            runPreSKDApplyPrereqs(oracleHomePath, piList);
        }

        NApplyData data = new NApplyData();
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        ProcessFileVersions proc = new ProcessFileVersions();
        OPatchEnv.setNApply(true);
        // Working arrays start as empty arrays rather than null, so later loops over them simply
        // do nothing if they are never refilled.
        OneOffEntry[] patchesToApply  = new OneOffEntry[0];
        OneOffEntry[] OHOneOffs = new OneOffEntry[0];
        PatchObject[] apPatchObjects  = new PatchObject[0];
        IIPMRWServices rwServices = null;
        RacProcessor.MinDowntimeNodeSelection selects = null;
        PrereqSet patchesToBeMerged = new PrereqSet();
        PrereqSet prereqToApplyApplyBudy = new PrereqSet();
        PrereqSet notNeededEntities = new PrereqSet();
        PrereqSet canGoEntities = new PrereqSet();
        StringBuffer dBuff;
        boolean showCanGo = false;
        boolean isLocal = OPatchEnv.isLocal();
        OLogger.println(OLogger.getString("OUI-67910"));

        // The returned services handle is needed by the OCM, shutdown, backup, verify and startup
        // steps, and must be handed back to releaseInventory on every normal return.
        rwServices = OPatchSessionHelper.lockInventory(oracleHomePath);
        // The model code is stored before anything else reads data, since a composite patch under
        // PatchingModel.SNOWBALL is rejected further down.
        data.setModelCode(PatchingModel.returnModelCode(oracleHomePath));
        int modelCode = data.getModelCode();

        // The user's force-conflict choice is saved here because OPatchEnv.setForceConflict(false)
        // is called before the first conflict pass; the saved value is put back only on the retry
        // path and also decides whether before and after inventory snapshots and the bug report
        // are produced.
        boolean fc = OPatchEnv.isForceConflict();
        // Store old invenotyr
        if (fc) {
        // Get the list of currently installed PI
            try {
                // Snapshot of installed one-offs before applying, paired with the after-snapshot
                // taken at the end for printBugsReport. A failure here is only logged at debug
                // level and the apply carries on.
                OHOneOffs =
                    PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setBeforePohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                    "Converting Throwable to RuntimeException"));
                RuntimeException re =
                        new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
            }
            

        }

        // Start prereq tracking here
        MethodTrackerObj preReqTrackerObj = MethodTracker.getTracker(TrackerTags.PREREQ);
        // Prereq timing starts here and ends after the auto-rollback prereqs, so it spans
        // validation, conflict checks, merging and all prereq runs.
        preReqTrackerObj.start();
        // Track napply 
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Running prerequisite checks");
        // Check if duplicate/subset skipping is requested and if so, print WARNING
        if (OPatchEnv.isSkipDuplicate() || OPatchEnv.isSkipSubset()) {
            // Warning printed once when either duplicate or subset skipping was requested.
            OLogger.warn("OUI-67738");
        }

        // Environment validation, like most inventory-based checks below, is skipped once the
        // inventory has been converted.
        if (!IOC.INSTANCE.isInventoryConverted()) {
            EnvValidation.validate(oracleHomePath);
        }

        try {
            dBuff = new StringBuffer("N-Apply: get a list of patches.");
            OLogger.debug(dBuff);
            // Get a list of patches.
            if (piList == null ) {
                // Without piList the patches are read from the patch base directory; with it, each
                // PatchObject is converted to a OneOffEntry in the same order.
                patchesToApply =
                    OPatchUtilHelper.getPatchesToApply(oracleHomePath, sessionName);
            } else {
                OneOffEntry[] inPatch = new OneOffEntry[piList.length];
                for(int i = 0; i<piList.length; i++)
                    inPatch[i] = piList[i].toOneOffEntry(oracleHomePath);
                patchesToApply = inPatch;
            }
            // When CUP is not supported, any incoming patch whose subtype is "upgrade", compared
            // case-insensitively, stops the session before any validation.
            if (!OPatchEnv.isCUPSupported()) {
                for (OneOffEntry p : patchesToApply) {
                    String subType = p.getSubType();
                    if (subType.equalsIgnoreCase("upgrade") || subType.equalsIgnoreCase("upgrade")) {
                        throw new RuntimeException("CUP feature not available, but incoming patches has CUP patches");
                    }
                }
            }

            data.setPatchesToApply(patchesToApply);
            //======== check with FA snowball two-phase patching==================
            if (OPS.INSTANCE.getSupportServices()
                    .isSupport(Feature.FA_TWO_PHASE)) {
                // Determine if hash value matches, if so, we load cached FVs
                OPatchEnv.setFATwoPhase();
                // With FA two-phase support the flag is set unconditionally, and the hash-match
                // flag is set only when validateResult accepts the installed one-offs and the
                // incoming list; OHOneOffs is still the empty array here unless force-conflict
                // filled it.
                if (proc.validateResult(oracleHomePath, OHOneOffs,
                    patchesToApply)) {
                    OPatchEnv.setHashMatch();
                    OLogger.printlnOnLogAndVerbose("NApply SDK:Hash matches for FA snowball two-phase patching."
                        + " Use pre-computed FVs.\n");
                }
            } //---------------------------------------------------------------------
            // Validation, then composite detection; only when data reports a composite are the
            // composite array and its identical patches in the home computed.
            PatchValidation pv = new PatchValidation(data);
            pv.validatePatch(data);
            // Find out if this is a composite or not
            BuildComposite bc = new BuildComposite(data);
            bc.checkComposite(data);
            if(data.isComposite()) {
                bc.buildCompositeArray(data);
                // getIdentical patches
                data.setCompositeIdenticalPatches(
                    CompositePatchObject.GetIdenticalPatch(
                    data.getCompositeSubArray(), oracleHomePath));
            }
        } catch (Exception e) {
            // Online-patch, symbol and validation failures pass through unchanged so callers can
            // tell them apart; every other exception is wrapped and error code 215 is recorded on
            // the state manager before rethrowing.
            if (e instanceof OnlinePatchException) {
                throw (OnlinePatchException)e;
            }
            if (e instanceof SymbolFailureException){
                throw (SymbolFailureException) e;
            }
            if (e instanceof PatchValidationException) {
                throw (PatchValidationException) e;
            }
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());      
            OPatchStateManagerFactory.getInstance().setErrorCode(215);
            throw re;
        }
        // A composite patch cannot be applied under the SNOWBALL model; the session stops with
        // message OUI-67927 before any conflict work.
        if (data.isComposite() && modelCode == PatchingModel.SNOWBALL) {
            String errorBuff = OLogger.getString("OUI-67927");
            throw new RuntimeException(errorBuff);
        }

        HashSet[] filteredPatchActions = null;
        // One empty action set per incoming patch, indexed like patchesToApply at this moment.
        filteredPatchActions = new HashSet[patchesToApply.length];
        for (int i=0; i<patchesToApply.length; i++) {
            filteredPatchActions[i] = new HashSet();
        }
        data.setPatchActions(filteredPatchActions);

        try {
            // These patch objects are built only for the SID-addition check and the WLS profile
            // lookup and are not kept afterwards.
            PatchObject[] initialApplyPatchObjects =
                OPatchUtilHelper.
                    getPatchesToApply(oracleHomePath, patchesToApply, sessionName);
            if (!IOC.INSTANCE.isInventoryConverted()) {
                // check if a SID addition is involved
                OPatchSessionHelper.checkIfSidAddition(oracleHomePath,
                    initialApplyPatchObjects);
            }
            // get the WLS patch profile of the incoming patches
            try {
                OPatchSessionHelper.getWlsPatchProfile(initialApplyPatchObjects);
            } catch (RuntimeException e) {
                throw e;
            }
            //filter duplicate patch before we go to duplicate check
            patchesToApply = PrereqFilterDuplicatePatch.filterDupPi(patchesToApply);
            // Duplicate entries in the incoming list are removed and data is updated, so the
            // component, conflict and duplicate checks below see the filtered list.
            data.setPatchesToApply(patchesToApply);
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // calling checkMissingComponent here
        CheckMissingComps checkMc = new CheckMissingComps(data);
        // When components are missing the lock is released and data returned as is; nothing has
        // been written to the home at this point.
        boolean missingComps = checkMc.doMcCheck(oracleHomePath, data);
        if (missingComps) {
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        // Re-read from data so the local array matches whatever list CheckMissingComps left there.
        patchesToApply = data.getPatchesToApply();

        //checkIntraConflict
        if (!OPatchEnv.isSnowBall()){
            // Conflicts among the incoming patches themselves are checked only when the
            // environment is not snowball.
            CheckIntraConflict intra = new CheckIntraConflict(data);
            intra.doIntraCheck(oracleHomePath, data);
        }

        //checkInterConflict
        CheckInterConflict inter = new CheckInterConflict(data);
        OPatchEnv.isIgnoreConflict();

	  boolean checkAgain = true;
        showCanGo = false;
        // Force-conflict is off for the first conflict computation; the saved fc value is restored
        // only if the user agrees to retry below.
        OPatchEnv.setForceConflict(false);
        if (!IOC.INSTANCE.isInventoryConverted()) {
            // getAllRes fills data's inter-conflict output, which is read right after; with a
            // converted inventory this step is skipped and interOutput is not used.
            inter.getAllRes(oracleHomePath, data);
        }
        ConflictMatrixOutput interOutput = data.getInterOutput();

        ArrayList<OneOffEntry> patchesCanGoForDup = null;
        ArrayList<String> worsePatchesForDup = null;
        // From the conflict output come the patches to merge, the patches that can go now and the
        // IDs of worse patches; with a converted inventory every incoming patch counts as able to
        // go, with nothing to merge and no worse patches.
        if (!IOC.INSTANCE.isInventoryConverted()) {
            patchesToBeMerged = new PrereqSet(interOutput.getListOfPatchesToBeMerged());
            patchesCanGoForDup = new ArrayList<>(Arrays.asList(interOutput.getListOfPatchesThatCanGoNow()));
            worsePatchesForDup = new ArrayList<>(interOutput.getListOfWorsePatches());      
        } else {
            patchesToBeMerged = new PrereqSet();
            patchesCanGoForDup = new ArrayList<>(Arrays.asList(patchesToApply));
            worsePatchesForDup = new ArrayList<>();
        }

        // Patches checked for duplicates: every composite, every patch that cannot go now, and
        // every patch that can go but is not listed as worse. Example: A can go and is worse, B
        // can go and is not worse, C cannot go; B and C are checked and A is not.
        ArrayList<OneOffEntry> patchesToApplyForDup = new ArrayList<OneOffEntry>();
        // Select the patches that go through the duplicate check
        for (OneOffEntry patchToApply : patchesToApply) {
            // Case1: Is Composite
            if (patchToApply.getIsComposite())
                patchesToApplyForDup.add(patchToApply);
            // Case2: cannot go now, or can go but is not a worse patch
            else {
                if (!patchesCanGoForDup.contains(patchToApply))
                    patchesToApplyForDup.add(patchToApply);
                else {
                    // Membership in the can-go list compares OneOffEntry objects, while the worse
                    // list holds IDs, so this test uses getID.
                    if (!worsePatchesForDup.contains(patchToApply.getID()))
                        patchesToApplyForDup.add(patchToApply);
                }
            }
        }
        OneOffEntry[] patchesToApplyForDupArr = new OneOffEntry[patchesToApplyForDup.size()];
        patchesToApplyForDup.toArray(patchesToApplyForDupArr);

        // Temorary NApplyData to run BuildComposite and CheckDupe on patchesToApplyForDup
        NApplyData dataToCheckDup = new NApplyData();
        // A separate NApplyData holds only the model code and the selected subset, so rebuilding
        // composite data for the duplicate check leaves the main data untouched.
        dataToCheckDup.setModelCode(data.getModelCode());
        dataToCheckDup.setPatchesToApply(patchesToApplyForDupArr);
       
        // Rebuilding Composite
        try {
            // Composite data is rebuilt for the subset because the subset can differ from the full
            // list composite data was first built from; failures are wrapped and set error code
            // 215 as above.
            BuildComposite bcDup = new BuildComposite(dataToCheckDup);
            bcDup.checkComposite(dataToCheckDup);
            if (dataToCheckDup.isComposite()) {
                bcDup.buildCompositeArray(dataToCheckDup);
                // getIdentical patches
                dataToCheckDup.setCompositeIdenticalPatches(
                    CompositePatchObject.GetIdenticalPatch(dataToCheckDup.getCompositeSubArray(),
                    oracleHomePath));
            }
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            OPatchStateManagerFactory.getInstance().setErrorCode(215);
            throw re;
        }

        //Check Duplicate
        CheckDuplicate dup = new CheckDuplicate(dataToCheckDup);
        // The session ends here only when the duplicate check returns true and the subset is the
        // whole incoming list; if any patch was left out of the subset the apply continues even
        // when the check returns true.
        if (dup.check(oracleHomePath, dataToCheckDup) &&
                (patchesToApplyForDupArr.length == patchesToApply.length)) {
            // All the incoming patches went through the duplicate check,
            // so there is nothing left to apply.
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        if (!IOC.INSTANCE.isInventoryConverted()) {
            // FAILED without force-conflict reports the failure UI and message; PASSED clears the
            // retry flag; FAILED with force-conflict, or any other status, leaves the retry flag
            // set.
            if (interOutput.getResult().equals(PrereqResult.ExecuteStatus.FAILED) && !fc) {
                ConflictReporter.processFailUI(data);
                ConflictReporter.processFailMessage(data);
            } else if (interOutput.getResult().equals(PrereqResult.ExecuteStatus.PASSED)) {
                checkAgain = false;
            }
        } else {
            // With a converted inventory there is no conflict output, so no retry is made.
            checkAgain = false;
        }

        // Retry path: the failure UI is shown again and the user is asked with a default of yes. A
        // no raises PrereqFailedException; a yes restores the saved force-conflict value and
        // reruns the inter check with it, and a second failure only prints the message before the
        // session continues.
        if (checkAgain && !IOC.INSTANCE.isInventoryConverted()) {
            ConflictReporter.processFailUI(data);
            if (OPatchEnv.proceedWithOperationDefaultYes(
                   new StringBuffer()) == false) {
                buff = new StringBuffer("NApply stops on user's request.");
                throw new PrereqFailedException(buff.toString());
            } else {
                OPatchEnv.setForceConflict(fc);
                boolean passed = inter.doInterCheck(oracleHomePath, data);
                if (!passed) {
                    ConflictReporter.processFailMessage(data);
                }
            }
        }

        // The success UI appears only when the first conflict pass passed.
        if (!checkAgain && !IOC.INSTANCE.isInventoryConverted()) {
        //print out default message
            ConflictReporter.processSucceedUI(data, checkAgain);
        }

        // With a converted inventory every incoming patch goes, and the can-go flag is true
        // exactly when that list is non-empty.
        if (IOC.INSTANCE.isInventoryConverted()) {
            PrereqSet canGoPatchesPr = new PrereqSet(patchesToApply);
            data.setCanGoPatches(canGoPatchesPr);
            data.setApOneOffs(data.getCanGoPatches().getAllElements());
            data.setCanGoFlag(patchesToApply.length != 0);
        }

        // No patch can go: the lock is released and data returned without touching the home.
        if (!data.getCanGoFlag()) {
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        data.getMergedFlag();
        data.getNotNeedFlag();
        // Both flags are read now, before ProcessLists runs, and later drive the debug listings
        // and whether the patches are added to the report.
        boolean hasPatchToApply = data.getCanGoFlag();
        boolean hasAutoRollback = data.getRollbackFlag();

        //============= load cached FVs ===================
        if (OPatchEnv.isFATwoPhase()) {
            try {
                OLogger.printlnOnLog("NApply: Parsed cached FVs for copying "
                    + "files in ApplySession...\n");
                // Load the cached file/version entries from the prereq
                // result location into the copy and delete actions.

                HashMap ser = new HashMap(
                    serializer.deserializeFileVersion(
                        OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                        + File.separator + "fv_delta.txt"));
                CopyAction.setHashMapEnv(ser);

                HashMap serEnv_delta = new HashMap(
                    serializer.deserializeFileVersionList(
                        OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                        + File.separator + "fv_delta_delete.txt"));
                DeleteAction.setEnvDeleteActVer(serEnv_delta);

                HashMap serEnv_copy = new HashMap(
                    serializer.deserializeFileVersion(
                        OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                        + File.separator + "fv_oh.txt"));
                // The fv_oh.txt map is handed to both CopyAction and, further down,
                // DeleteAction.setCopyFileVer, so both actions work from the same home file
                // versions.
                CopyAction.setHashMap(serEnv_copy);

        HashMap iser = new HashMap(
             serializer.deserializeFileVersion(
                 OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                 + File.separator + "fv_pi_merge.txt"));
             CopyAction.setIHashMap(iser);

                HashMap serInvDelta = new HashMap(
                    serializer.deserializeFileVersionList(
                        OPatchEnv.getPrereqResultFileLoc(oracleHomePath)
                        + File.separator + "fv_pi_delete.txt"));
                DeleteAction.setiDeleteActVer(serInvDelta);

                // delete actions also use the Oracle Home file/ver entries.
                DeleteAction.setCopyFileVer(serEnv_copy);
            } catch (Exception e) {
                // Any read failure is only logged and turns FA two-phase mode off, so the apply
                // continues without the cached maps being treated as complete.
                OLogger.printlnOnLog("NApply: Unable to read file/versions data from cached files, unset two-phase patching mode");
                OPatchEnv.unsetFATwoPhase();
            }
        } //================================================

        // OCM option validation runs only for an unconverted inventory, and its OCMException
        // reaches the caller.
        if (!IOC.INSTANCE.isInventoryConverted()) {
            try{
                OPatchSessionHelper.validateOCMOption(oracleHomePath, rwServices);
            }catch(OCMException e){
                throw e;
            }
        }

        // step 2, init step
        if (!OPatchEnv.isCASFlow()) {
            // Init runs only outside the CAS flow.
            RunInit init = new RunInit(data);
            init.runInit(oracleHomePath, data);
        }

        // step 3, get the list of patches to be rolled back automatically
        ProcessLists pl = new ProcessLists(data);
        // The rollback list is processed before the can-go list, in this order, on the same data.
        pl.processRollback(oracleHomePath, data);

        // step 4, process the patches that can go
        pl.processCanGo(data);

        if (hasPatchToApply) {
            dBuff = new StringBuffer("These patches can be applied:");
            dBuff.append(data.getProceedList());
            OLogger.debug(dBuff);
        }
        if (hasAutoRollback) {
            dBuff = new StringBuffer("If OPatch proceeds, these patches ");
            dBuff.append("will be rolled back:");
            dBuff.append(data.getHasAutoRollbackMsg());
            OLogger.debug(dBuff);
        }

        // step 5, get the Patch Objects
        dBuff = new StringBuffer("N-Apply: get the PatchObjects");
        OLogger.debug(dBuff);
        // Fills the final patch objects in data; the prereq step reads them from
        // data.getApPatchObjects right after.
        GetFinalList gf = new GetFinalList(data);
        gf.getFinal(oracleHomePath, data);

        // step 6, prereq check
        try {
            // run the apply prereqs on the final list of patches
            PatchObject[] filteredPatchObjects = data.getApPatchObjects();
            // Apply prereqs run on the final patch objects and their locations; patchesToApply is
            // re-read from data first because earlier steps may have replaced the list there.
            String[] filteredPatchLocs = OPatchUtilHelper.getPatchLocs(filteredPatchObjects);
            patchesToApply = data.getPatchesToApply();
            buff = new StringBuffer("Run all the prereqs related to apply.");
            OLogger.debug(buff);
            OPatchSessionHelper.runApplyPrereqs(oracleHomePath, patchesToApply,
                filteredPatchObjects, filteredPatchLocs);
        } catch (FailedPrereqException fpe) {
            // A failed prereq reaches the caller as FailedPrereqException; any other exception is
            // wrapped in a RuntimeException with the original stack trace.
            throw fpe;
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());     
            throw re;
        }
        if (hasPatchToApply) {
            // Patches are added to the report and listed only when the can-go flag was set.
            OUSession.addNApplyPatchesToReport(data.getApPatchObjects());
            OLogger.println("OPatch continues with these patches: "
                + data.getFinalList());
        }
        // non-hot patches can't be applied while hot patches are rolled back
        if (OPatchSessionHelper.hasNonHotPatch(data.getCanGoPatches()) &&
            OPatchSessionHelper.hasHotPatch(data.getRollbackPatches())) {
            // Applying non-hot patches while hot patches are being rolled back is refused with
            // OUI-67279, listing the hot rollback IDs and the can-go IDs.
            String msg =
                OLogger.getString("OUI-67279",
                    new Object[] {OPatchSessionHelper.getHotPatchIDs(
                        data.getRollbackPatches()),
                        OPatchSessionHelper.getPatchIDs(data.getCanGoPatches())
                    });
            PrereqFailedException re = new PrereqFailedException(msg);
            throw re;
        }

        // Last confirmation before anything is merged or backed up; a no raises
        // ExitOPatchException.
        if (!OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer())) {
            buff = new StringBuffer("NApply stops on user's request.");
            throw new ExitOPatchException(buff.toString());
        }

        //step 7, create merged patch if necessary
        CreateMergedPatch cmp = new CreateMergedPatch(data);
        // merge builds the MergedPatchObject whose cooked patch ID names the storage, backup and
        // remote-file locations used from here on, together with the auto-rollback patch objects
        // and the list of merged patches.
        cmp.merge(oracleHomePath, data);
        MergedPatchObject mPo = data.getMpo();
        PatchObject[] arbPatchObjects = data.getArbPatchObjects();
        ArrayList patchesMerged = data.getPatchesMerged();
        buff = new StringBuffer("\n");
        buff.append(sessionName).append(": backed-up files are under ");
        buff.append("\"");
        String loc = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
            data.getMpo().getCookedPatchID());
        buff.append(loc).append("\"\n");
        OLogger.log(OLogger.FINE, buff.toString());

        //step 8, run consolidated scripts
        if (!OPatchEnv.isCASFlow()) {
            // Consolidated scripts run only outside the CAS flow.
            RunConsolidatedScripts rcs = new RunConsolidatedScripts(data);
            rcs.runScripts(oracleHomePath, data);
        }

        //step 9, prereq
        dBuff = new StringBuffer("N-Apply: step 7, do remaining Prereqs except ");
        dBuff.append("component checking.");
        OLogger.debug(dBuff);
        OneOffEntry[] autorbOneOffs = OPatchUtilHelper.getAutoRollbackOneOffs();
        // Auto-rollback prereqs run only when the helper returns a non-empty list; the list is
        // fetched again for the call itself.
        if (autorbOneOffs != null && autorbOneOffs.length > 0) {
            buff = new StringBuffer("Run all the prereqs related to autorollback");
            OLogger.debug(buff);
            OPatchSessionHelper.runAutoRollbackPrereqs(oracleHomePath,
                OPatchUtilHelper.getAutoRollbackOneOffs(),
                OPatchUtilHelper.getAutoRollbackPatchObjects(oracleHomePath),
                data.getApOneOffs());
        }
        OLogger.printlnOnConsole(OLogger.getString("OUI-67911"));
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] "+OLogger.getString("OUI-67911"));

        // end prereq tracking
        preReqTrackerObj.end();

        // step 10, process ocm config
        if (!IOC.INSTANCE.isInventoryConverted()) {
            // processOCM is attempted only for an unconverted inventory; OCMException propagates
            // while any other exception is ignored.
            try {
                OPatchSessionHelper.processOCM(rwServices, oracleHomePath);
            }catch (OCMException excep) {
                throw excep;
            } catch (Exception e) {
                // no need to report failure.
            }
        }

        // step 11 prompt for shut down
        dBuff = new StringBuffer("N-Apply: step 8, prompt for shutdown ");
        OLogger.debug(dBuff);
        try {
            // The node selection returned here is kept for processRemote; a user exit at the
            // prompt is printed and rethrown.
            selects = mPo.promptForShutdown(oracleHomePath, rwServices);
        } catch (ExitOPatchException e) {
            buff = new StringBuffer(
                "UtilSession: NApply exits on user's request.");
            OLogger.println(buff.toString());
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

        //step 12, invoke pre-patch on merged patch
        String cookedPatchID = mPo.getCookedPatchID();
        String msgPart1 = OLogger.getString("OUI-67912");
        OLogger.println(msgPart1);

        try {
            // The storage location for the merged patch is created before the backup, which
            // receives triplet IDs of every can-go patch and every rollback patch so restoreOH can
            // later put the home back.
            OPatchUtilHelper.createUtilSessionPatchStorageLocation(oracleHomePath,
                cookedPatchID);
            ArrayList<String> patchListToApply = new ArrayList<String>();
            ArrayList<String> patchListToRollback = new ArrayList<String>();
            for (OneOffEntry patchToApply : data.getCanGoPatches().getAllElements()) {
                patchListToApply.add(patchToApply.getTripletID());
            }
            for (OneOffEntry patchToRollback : data.getRollbackPatches().getAllElements()) {
                patchListToRollback.add(patchToRollback.getTripletID());
            }
            // The restore backup is taken only outside the CAS flow.
            if (!OPatchEnv.isCASFlow())
                mPo.backupForRestore(oracleHomePath, rwServices, patchListToApply.toArray(new String[0]),
                    patchListToRollback.toArray(new String[0]));
        } catch (RuntimeException e) {
            throw e;
        }
        OPatchUtilHelper.setupRLibBackupDir(oracleHomePath, cookedPatchID);
        apPatchObjects = data.getApPatchObjects();

        // Session properties list the IDs of the patches to apply and of the auto-rolled-back
        // patches, and are written only when system or OUI writes are allowed.
        if (Rules.SystemWrite_continue() || Rules.OUIWrite_continue()) {
            String[] patchIDs = new String[apPatchObjects.length];
            for (int i=0; i<apPatchObjects.length; i++) {
                patchIDs[i] = apPatchObjects[i].getPatchID();
            }
            String[] triggeredPatchIDs = new String[arbPatchObjects.length];
            for (int i=0; i<arbPatchObjects.length; i++) {
                triggeredPatchIDs[i] = arbPatchObjects[i].getPatchID();
            }
            OPatchSessionHelper.createSessionProperties(oracleHomePath,
                sessionName, mPo.getCookedPatchID(), patchIDs, triggeredPatchIDs);
        }

        try {
            // Local mode is forced on while individual patches are applied; the original value
            // saved at the start is restored after the startup prompt.
            OPatchACL.setLocal(new NApply(), true);
        } catch (IllegalAccessException e) {
            // never happens
        }
        // The storage location is computed once and reused in every restore warning below.
        String psLoc = OPatchUtilHelper.getUtilSessionPatchStorageLocation(
            oracleHomePath, mPo.getCookedPatchID());

        // Step 17 apply.
        buff = new StringBuffer("\nNApply: begins applying each patch...");
        OLogger.debug(buff);
        // The first patch is applied with doRestore false, so a RuntimeException on it is rethrown
        // without restoring; from the second patch on a failure triggers restoreOH.
        boolean doRestore = false; // don't do restore for the first time
        //step 17.1
        dBuff = new StringBuffer("N-Apply: Step 10) Create interim_inventory.txt ");
        OLogger.debug(dBuff);

        // Both interim files are deleted first so that writeRecordedEntries starts each one fresh.
        String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
        String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);

        File fInterim = null;
        fInterim = new File(sInterim);
        if (fInterim.exists())
            fInterim.delete();
        File frInterim = null;
        frInterim = new File(rInterim);
        if (frInterim.exists())
            frInterim.delete();
       
        FileWriter fw = null;
        BufferedWriter interimWrite = null;
        // Each line has the form "id:apply:bug1,bug2" or "id:rollback:bug1". The apply entries
        // come first, then the auto-rolled-back entries. Write failures are only logged.
        try {
            // Write out two files i.e. instance and record specific temp files so we can clean up after restore
            OPatchSessionHelper.writeRecordedEntries(fInterim, "napply", rwServices);
            OPatchSessionHelper.writeRecordedEntries(frInterim, "napply", rwServices);

            // The writer opens in append mode so the recorded entries already written to the file
            // stay at its top. A patch P1 with bugs B1 and B2 gives "P1:apply:B1,B2"; a patch with
            // no bugs gives "P1:apply:".
            fw = new FileWriter(fInterim, true);
            interimWrite = new BufferedWriter(fw);
            PatchObject[] apOrderedPackages = apPatchObjects;
            String comment = "# napply: list of patches to be applied.\n";
            interimWrite.write(comment);
            for (int i = 0; i < apOrderedPackages.length; i++) {
                StringBuffer line = new StringBuffer();
                PatchObject po = apOrderedPackages[i];
                String id = po.getPatchID();
                line.append(id).append(":apply:");
                Bug[] bugs = po.getBugsToFix();
                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }
                line.append("\n");
                interimWrite.write(line.toString());
                interimWrite.flush();
            }
            PatchObject[] arbPatchObjectsInterim = arbPatchObjects;
            comment = "# napply: list of patches to be auto-rolled back.\n";
            interimWrite.write(comment);
            // Same format for the auto-rolled-back patches, written after the apply entries under
            // their own comment line.
            for (int i = 0; i < arbPatchObjectsInterim.length; i++) {
                StringBuffer line = new StringBuffer();
                PatchObject po = arbPatchObjectsInterim[i];
                String id = po.getPatchID();
                line.append(id).append(":rollback:");
                Bug[] bugs = po.getBugsToFix();
                for (int j = 0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);
                    if (j < bugs.length - 1) {
                        line.append(",");
                    }
                }
                line.append("\n");
                interimWrite.write(line.toString());
                interimWrite.flush();
            }
            interimWrite.close();
            fw.close();
        } catch (Exception e) {
            // failures writing the interim inventory are logged and do not stop the apply
            OLogger.justlog(OLogger.WARNING, "N-Apply: cannot write " + sInterim + ": " + e.getMessage());
            // Closing the BufferedWriter also closes the FileWriter beneath it, so the FileWriter
            // is closed directly only when the BufferedWriter was never created.
            try {
                if (interimWrite != null)
                    interimWrite.close();
                else if (fw != null)
                    fw.close();
            } catch (IOException ioe) {
            }
        }
        //step 17.2 do the apply
        dBuff = new StringBuffer("N-Apply: Step 11, apply each patch ");
        OLogger.debug(dBuff);
        // Patches are applied in the order of the final apply list, one ApplySession call each.
        for (int i = 0; i < apPatchObjects.length; i++) {
            if (i > 0) {
                doRestore = true;
            }
            PatchObject po = apPatchObjects[i];
            String patchID = po.getPatchID();
            String patchLoc = po.getPatchLocation();
            //step 17.2.1
            po.disableFuserCheck();
            // Shutdown, startup, restore-file and system-command handling are switched off per
            // patch because the session does them once through the merged patch object.
            po.disablePromptForShutdown();
            po.disablePromptForStartup();
            po.disableRestoreFileCreation();
            po.disableSystemCommandCheck();

            buff = new StringBuffer("\nUser specify system property ");
            buff.append("APPLY_MAKE").append(", ");
            buff.append("OPatch won't disableMakeAction or disableRenerat");
            buff.append("eLibrary ");
            buff.append("for NApply.\n");
            OLogger.debug(buff);

            // Without APPLY_MAKE the per-patch make and library regeneration are switched off and
            // the consolidated make and library steps after the loop take their place.
            if (!OPatchEnv.isApplyMake()) {
                po.disableMakeAction();
                po.disableRegenerateLibrary();
            }
            // In the CAS flow every pre, post and init step of the patch is switched off.
            if (OPatchEnv.isCASFlow()) {
                po.disablePrePostInit();
                buff = new StringBuffer("N-Apply: Disable all pre/post/init " +
                "of patch if CAS is enabled. ");
                OLogger.debug(buff);
            }

            buff = new StringBuffer("\nApplying patch ").append(patchID);
            buff.append("...\n");
            OLogger.justlog(OLogger.INFO, buff.toString());

            Bug[] bugsToFix = po.getBugsToFix();
            // A patch without bugs stops the session with OUI-67132; this is thrown before the try
            // block below, so its restore handling does not apply here.
            if (bugsToFix.length == 0) {
                dBuff = new StringBuffer("N-Apply: patch ");
                dBuff.append(patchID).append(" has no basebug info.");
                OLogger.debug(dBuff);

                String msg = OLogger.getString("OUI-67132");
                RuntimeException re = new RuntimeException(msg);
                throw re;
            }
            int nBugs = 0;
            // Each bug becomes a line "   <id>: <desc>" in the verbose message OUI-67216.
            StringBuffer tBuf = new StringBuffer();
            for (nBugs=0; nBugs<bugsToFix.length; nBugs++) {
                Bug b = bugsToFix[nBugs];
                tBuf.append("   ").append(b.getBugID());
                tBuf.append(": ").append(b.getDesc()).append("\n");
            }
            String msg = OLogger.getString("OUI-67216", new Object[] {po.getPatchID(),
                tBuf.toString()});
            OLogger.verbose(OPatchSession.UTIL, new StringBuffer(msg));

            buff = new StringBuffer("calling ApplySession::process() ");
            buff.append(" with a PatchObject.");
            OLogger.debug(buff);
            // step 17.2.2 update patchList at the same time.
            try {
                // The patch list under the cooked patch ID is updated before the apply; any
                // failure here is swallowed.
                OPatchUtilHelper.createAndUpdatePatchList(oracleHomePath, mPo.getCookedPatchID(),
                    po, sessionName);
            } catch (Exception e) {
                // never happens.
            }

            //step 17.2.3 actual patching
            ApplySession applySession = OPatchSession.APPLY;
            try {
                // Each apply gets its own empty HashSet.
                OPatchACL.processApply(new NApply(), applySession, patchLoc,
                    oracleHomePath, po, new HashSet());
            } catch (IllegalAccessException e) {
                // should never happen
                buff = new StringBuffer("NApply doesn't have permission");
                buff.append(" to invoke ApplySession::process(). ");
                buff.append(e.getMessage());
                RuntimeException re = new RuntimeException(
                    buff.toString(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            } catch (RuntimeException e) {
                // RuntimeException: on the first patch it is rethrown as is; later, the home is
                // restored for the can-go patches, a failed restore is raised as an Error and a
                // successful one rethrows the original exception.
                OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
                if (doRestore) { // some patches have been applied.
                    buff = new StringBuffer("Some patches have been ");
                    buff.append("processed --> treat as Error.");
                    OLogger.debug(buff);
                    boolean ok = mPo.restoreOH(oracleHomePath, data.getCanGoPatches().getAllElements());
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                    if (!ok) {
                        Error err = new Error(e.getMessage(), e);
                        err.setStackTrace(e.getStackTrace());
                        throw err;
                    }
                    throw e;
                } else { // it is throwed before we patch anything on RDBMS
                    throw e;
                }
            } catch (Error e) {
                // An Error always triggers a restore, whatever doRestore says; if the restore
                // fails the Error itself is rethrown, otherwise it is turned into a
                // RuntimeException.
                OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
                boolean ok = mPo.restoreOH(oracleHomePath,
                    data.getCanGoPatches().getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                if (!ok)
                    throw e;
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            } finally {
                //step 17.2.4 sleep for one second.
                try {
                    // One-second pause after each apply, whether it succeeded or failed.
                    Thread.sleep(1000l);
                } catch (InterruptedException e) {
                    // no need to do anything
                }
            }
        }

        // Step 18 commit.
        OLogger.log(OLogger.FINE, "\nDone applying all patches.\n");
        // Verification runs here only when Feature.CAS is not supported; a RuntimeException from
        // it is rethrown without a restore, while an Error restores the home as in the loop.
        if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS)) {
            ApplySession applySession = OPatchSession.APPLY;
            try {
                OPatchACL.verifyApply(new NApply(), applySession, rwServices,
                    oracleHomePath, apPatchObjects );
            } catch (IllegalAccessException e) {
                // should never happen
                buff = new StringBuffer("NApply doesn't have permission");
                buff.append(" to invoke ApplySession::process(). ");
                buff.append(e.getMessage());
                RuntimeException re = new RuntimeException(
                    buff.toString(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            } catch (RuntimeException e) {
                OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
                throw e;
            } catch (Error e) {
                OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
                boolean ok = mPo.restoreOH(oracleHomePath,
                    data.getCanGoPatches().getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                if (!ok)
                    throw e;
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        //step 19, invoke post-patch
        //step 19.1 run make action for consolidated patches
        if (!OPatchEnv.isApplyMake() && !OPatchEnv.isCASFlow()) {
            // The consolidated make runs only without APPLY_MAKE and outside the CAS flow; any
            // Throwable restores the whole home and becomes an Error if the restore fails,
            // otherwise a RuntimeException.
            dBuff = new StringBuffer("N-Apply: Step 12, ");
            dBuff.append(" run all consolidated makes.");
            dBuff.append(" OPatch run this step only when ");
            dBuff.append("user doesn't specify 'APPLY_MAKE' ");
            OLogger.debug(dBuff);
            try {
                PatchObject[] patchesTouched = new PatchObject[patchesMerged.size()];
                patchesMerged.toArray(patchesTouched);
                //run the consolidated make for the applied patches
                mPo.invokeConsolidatedMake(oracleHomePath,
                    apPatchObjects);
            } catch (Throwable e) {
                boolean ok = mPo.restoreOH(oracleHomePath);
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                if (!ok) {
                    Error err = new Error(e.getMessage(), e);
                    err.setStackTrace(e.getStackTrace());
                    throw err;
                }
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
 
        //step 19.2 regenerate executable.
        dBuff = new StringBuffer("N-Apply: Step 12.5, ");
        dBuff.append(" run all consolidated library regenerations.");
        dBuff.append(" OPatch run this step only when ");
        dBuff.append("user doesn't specify 'APPLY_MAKE' ");
        OLogger.debug(dBuff);
        // Library regeneration for the applied patches is called on every run, regardless of
        // APPLY_MAKE or the CAS flow.
        mPo.invokeConsolidatedRLib(oracleHomePath, apPatchObjects);            
        // step 19.3 invoke rollback sql if necessary.
        for (int i=0; i<arbPatchObjects.length && OPatchEnv.isRunSql(); i++) {
            // Rollback SQL is looked up in the backup directory of each auto-rolled-back patch;
            // the loop condition checks isRunSql, so nothing runs when SQL is off.
            String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(
                oracleHomePath, arbPatchObjects[i].getCookedPatchID());
            PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath,
                originalPatchLoc, false,
                arbPatchObjects[i].getAllIncludedCopyActions(),
                arbPatchObjects[i].getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath();
            // Patches without an SQL path are skipped; a failing script is logged and warned about
            // with OUI-67273 and the loop goes on.
            if(rollbackSqlPath != null && !rollbackSqlPath.equals(""))
            {
                try {
                    OLogger.println(OLogger.getString("OUI-67272",
                            new Object[] {"auto-rollback",
                                rollbackSqlPath,
                                arbPatchObjects[i].getPatchID()
                                }));
                    OPatchSessionHelper.runSqlScript(rollbackSqlPath,
                        arbPatchObjects[i].getPatchInventory().isSqlMigrate());
                } catch (RuntimeException e) {
                    OLogger.printStackTrace (e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage ());
                    OLogger.warn (OLogger.getString (
                        "OUI-67273", new Object[] {"auto-rollback",
                        rollbackSqlPath,
                        arbPatchObjects[i].getPatchID() }));
                }
            }
        }
        //step 19.4 invoke apply sql if necessary.
        for (int i=0; i<apPatchObjects.length && OPatchEnv.isRunSql();
             i++) {
            // Apply SQL is looked up in each applied patch's own location, with the same skip and
            // warn rules as the rollback SQL.
            String pLoc = apPatchObjects[i].getPatchLocation();
            PatchmdXml applySql = new PatchmdXml(oracleHomePath,
                pLoc, true, apPatchObjects[i].getAllIncludedCopyActions(),
                apPatchObjects[i].getPatchID());
            String applySqlPath = applySql.getSqlPath();
            if(applySqlPath != null && !applySqlPath.equals(""))
            {
                try {
                    OLogger.println(OLogger.getString("OUI-67272",
                            new Object[] {"apply",
                                applySqlPath,
                                apPatchObjects[i].getPatchID()
                                }));
                    OPatchSessionHelper.runSqlScript(applySqlPath,
                        apPatchObjects[i].getPatchInventory().isSqlMigrate());
                } catch (RuntimeException e) {
                    OLogger.printStackTrace (e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage ());
                    OLogger.warn (OLogger.getString (
                        "OUI-67273", new Object[] {"apply",
                        applySqlPath,
                        apPatchObjects[i].getPatchID() }));
                }
            }
        }
        //step 19.4 invoke user-defined sql if necessary.
        try {
            // A failing custom script is only warned about, naming the script path with OUI-67266.
            OPatchSession.runCustomScript();
        } catch (RuntimeException e) {
            OLogger.printStackTrace (e);
            OLogger.printlnOnLog (OLogger.INFO, e.getMessage ());
            OLogger.warn ("OUI-67266", new Object[] {
                OPatchEnv.getSqlScriptFilePath() });
        }
        if (OPatchEnv.isRunSql()) {
            // step 19.5 remove sid from merged.properties if opatch runs sql
            for(int i=0; i< arbPatchObjects.length; i++) {
                // With SQL on, SIDs are removed from the SQL property file of auto-rolled-back
                // patches that have SQL actions.
                if(arbPatchObjects[i].isSqlRelatedActions()) {
                    OPatchSessionHelper.removeSidFromSqlPropertyFile(
                        oracleHomePath,
                        arbPatchObjects[i].getCookedPatchID());
                }
            }
        }
        //step 19.6 if applied patch is related to sql, write the sql
        // information to Merged.properties file
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String lNode = OPatchEnv.getLocalNode();
        StringBuffer sidValue = new StringBuffer("");
        // SIDs are kept when their node is the local node or empty, with a comma after every kept
        // SID except the last array entry. SIDs {s1,s2,s3}, nodes {n1,n2,""}, local n1 gives
        // "s1,s3"; if s3's node were n2 it gives "s1," and the trailing comma is stripped below.
        // dbNodes must be at least as long as sidArray.
        for (int sidCount = 0; sidArray != null &&
            sidCount < sidArray.length; sidCount++) {
            if (dbNodes[sidCount].equals(lNode) ||
                dbNodes[sidCount].equals("")) {
                sidValue.append(sidArray[sidCount]);
                if (sidCount != (sidArray.length - 1)) {
                    sidValue.append(",");
                }
            }
        }
        if (sidValue.toString().endsWith(",")) {
            String temp = sidValue.toString().substring(0,
                sidValue.toString().length() - 1);
            sidValue = new StringBuffer(temp);
        }
        for (int i=0; i<apPatchObjects.length; i++) {
            // update the runSql property value
            Properties prop = new Properties();
            // Each applied patch gets RUNSQL=true with the SID list when SQL is on and it has SQL
            // actions, otherwise RUNSQL=unknown.
            if (OPatchEnv.isRunSql() &&
                apPatchObjects[i].isSqlRelatedActions()) {
                prop.setProperty("RUNSQL", "true");
                prop.setProperty("SID", sidValue.toString());
            } else {
                prop.setProperty("RUNSQL", "unknown");
            }
            OPatchSessionHelper.setSqlPropertyToFile(prop,
                oracleHomePath, apPatchObjects[i].getCookedPatchID());
        }
        // Step 19.7 : For online patches - remove the sids of the
        // auto-rolled back patches on the local node
        Properties onlineProp = OPatchSessionHelper.
            getOnlinePropertyFromFile(oracleHomePath);
        // Local-node SIDs of auto-rolled-back online patches are removed from the online property
        // file.
        OPatchSessionHelper.removeOnlineRollbackSids(onlineProp,
                    arbPatchObjects, OPatchEnv.getLocalNode(),
                    oracleHomePath);

        // step 19.8 update flag for applied online pathces
        for (int i=0; i<apPatchObjects.length; i++) {
            // Set isOnline flag to Y if applied patch is online patch.
            if (apPatchObjects[i].isOnlinePatch()) {
                // Each applied online patch is recorded for the local node in the online property
                // file.
                OPatchSessionHelper.setOnlinePropertyToFile(
                    oracleHomePath, OPatchEnv.getLocalNode(),
                    apPatchObjects[i].getPatchID());
            }
        }

        // step20 updateXML active flag for composite patches 
        if (Rules.SystemWrite_continue () && data.isComposite()) {
            try {
                // The active field of composite identical patches is updated only when system
                // writes are allowed; a failure restores the home for the can-go patches, with a
                // failed restore raised as an Error.
                CompositePatchObject.updateActiveXMLField(
                    data.getCompositeIdenticalPatches(), oracleHomePath,
                    data.getActivePatch());
            } catch (RuntimeException e) {
                buff = new StringBuffer("Some patches have been ");
                buff.append("processed --> treat as Error.");
                OLogger.debug(buff);
                boolean ok = mPo.restoreOH(oracleHomePath,
                    data.getCanGoPatches().getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                if (!ok) {
                    Error err = new Error(e.getMessage(), e);
                    err.setStackTrace(e.getStackTrace());
                    throw err;
                }
                throw e;
            }
        }
                            
        // step 21 start-up
        dBuff = new StringBuffer("N-Apply: Step 14, prompt for start-up");
        OLogger.debug(dBuff);
        // The startup prompt comes after all local changes; then local mode goes back to the value
        // read at the start of the session.
        mPo.promptForStartup(oracleHomePath, rwServices);
        try {
            OPatchACL.setLocal(new NApply(), isLocal);
        } catch (IllegalAccessException e) {
            // never happens
        }

        //step 22 process remote/min downtime
        if (!IOC.INSTANCE.isInventoryConverted()) {
            dBuff = new StringBuffer("N-Apply: calling processRemote()");
            OLogger.debug(dBuff);
            // Remote-node processing is skipped for a converted inventory.
            processRemote(oracleHomePath, selects, 
                          apPatchObjects, arbPatchObjects, mPo);
        }

        //step25 cleanup
        OPatchSessionHelper.cleanup(oracleHomePath);

        // The lock is released only after cleanup, on this normal path.
        OPatchSessionHelper.releaseInventory(rwServices);

        dBuff = new StringBuffer("N-Apply: process() done.");
        OLogger.debug(dBuff);

        // Print out the differences if necessary
        if (fc) {
            try {
                // After-snapshot for the force-conflict bug report; a failure is only logged at
                // debug level.
                OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setAfterPohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                    "Converting Throwable to RuntimeException"));
                 RuntimeException re = new RuntimeException(e.getMessage());
                 re.setStackTrace(e.getStackTrace());
            }
        }

        // print apply report
        PrintApplyReport pa = new PrintApplyReport(data);
        pa.printAppliedPatches(data);
        // The bug report is printed only with force-conflict outside report mode.
        if (fc && !OPatchEnv.isReport()) {
            pa.printBugsReport(data);
        }

        OracleHomeConflictMap.printToInActivePatchMessage();

        if (OPatchEnv.isFATwoPhase()) {
            if (!OPatchEnv.isReport()) {
                // Cached FV files are updated and cleaned outside report mode; both FA flags are
                // cleared either way.
                proc.updateCachedFiles(oracleHomePath);
                proc.cleanCachedFiles(oracleHomePath);
            }
            OPatchEnv.unsetHashMatch();
            OPatchEnv.unsetFATwoPhase();
        }

        // Snapshots are emptied after the reports so the returned data does not carry them to
        // later callers.
        data.setBeforePohs(new OneOffEntry[0]);
        data.setAfterPohs(new OneOffEntry[0]);

        return data;
    } // ---- End process() ----

    /**
     * Apply half only: no validation, conflict, duplicate or merge work is done here; the merged
     * patch object, can-go and rollback lists come from the NApplyData kept in OPatchEnv, or from
     * one prepared from piList. Only patches present in both piList and that data's apply list are
     * applied, and piList must be non-null.
     */
    public static NApplyData legacy_process_binary(String oracleHomePath, PatchObject[] piList)
        throws RuntimeException, Error {
        StringBuffer buff = new StringBuffer("NApply::processBinary() on \"");
        buff.append(oracleHomePath).append("\"");
        OLogger.debug(buff);

        ProcessFileVersions proc = new ProcessFileVersions();
        OPatchEnv.setNApply(true);

        PatchObject[] apPatchObjects  = new PatchObject[0];
        StringBuffer dBuff;
        boolean isLocal = OPatchEnv.isLocal();

        // The lock is taken before anything else and must be released on each normal return,
        // including the early one when nothing remains to apply.
        IIPMRWServices rwServices = OPatchSessionHelper.lockInventory(oracleHomePath);

        if (!IOC.INSTANCE.isInventoryConverted()) {
            try {
                OPatchSessionHelper.validateOCMOption(oracleHomePath, rwServices);
            }catch(OCMException e){
                throw e;
            }
        }

        // process ocm config
        try {
            // Unlike legacy_process, processOCM is attempted even with a converted inventory;
            // OCMException propagates and other exceptions are ignored.
            OPatchSessionHelper.processOCM(rwServices, oracleHomePath);
        }catch (OCMException excep) {
            throw excep;
        } catch (Exception e) {
            // no need to report failure.
        }

        // Data kept by process on the legacy path is reused; only when none is kept is it built
        // from piList.
        NApplyData data = OPatchEnv.getNapplyData();
        if (data == null) {
            data = OPatchUtilHelper.prepareNApplyData(piList);
        }

        OneOffEntry[] patchesToApply  = new OneOffEntry[0];
        dBuff = new StringBuffer("N-Apply: get a list of patches.");
        OLogger.debug(dBuff);
        // Get a list of patches. With SDK its already available as PatchObject at this time
        OneOffEntry[] inPatch = new OneOffEntry[piList.length];
        for(int i = 0; i<piList.length; i++)
            inPatch[i] = piList[i].toOneOffEntry(oracleHomePath);
        patchesToApply = inPatch;
        data.setPatchesToApply(patchesToApply);
        // Same force-conflict snapshot as legacy_process, feeding the bug report at the end.
        boolean fc = OPatchEnv.isForceConflict();

        // Store old invenotyr
        if (fc) {
            try {
                OneOffEntry[]  OHOneOffs =
                    PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setBeforePohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                    "Converting Throwable to RuntimeException"));
                RuntimeException re =
                        new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
            }
        }

        RacProcessor.MinDowntimeNodeSelection selects = null;

        // The merged patch object must already exist in data; its cooked patch ID names the
        // storage location used for restore messages and patch lists.
        MergedPatchObject mPo = data.getMpo();

        // step 8 prompt for shut down
        dBuff = new StringBuffer("N-Apply: step 8, prompt for shutdown ");
        OLogger.debug(dBuff);
        try {
            selects = mPo.promptForShutdown(oracleHomePath, rwServices);
        } catch (ExitOPatchException e) {
            buff = new StringBuffer(
                "UtilSession: NApply exits on user's request.");
            OLogger.println(buff.toString());
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }

        String msgPart1 = OLogger.getString("OUI-67912");
        OLogger.println(msgPart1);

        try {
            OPatchACL.setLocal(new NApply(), true);
        } catch (IllegalAccessException e) {
            // never happens
        }

        String psLoc = OPatchUtilHelper.getUtilSessionPatchStorageLocation(
            oracleHomePath, data.getMpo().getCookedPatchID());

        // Step 17 apply.
        buff = new StringBuffer("\nNApply: begins applying each patch...");
        OLogger.debug(buff);
        boolean doRestore = false; // don't do restore for the first time

        // Keep only the incoming patches that are in the apply list
        PatchObject[] apPatchObjects_total = data.getApPatchObjects();
        List<PatchObject> applyPatchList_total = new ArrayList<PatchObject>(Arrays.asList(apPatchObjects_total));
        List<PatchObject> applyPatchList = new ArrayList<PatchObject>(Arrays.asList(piList));
        // retainAll keeps piList order and drops patches missing from the stored apply list, using
        // PatchObject equality. piList {A,B,C} against stored {C,A} gives {A,C}.
        applyPatchList.retainAll(applyPatchList_total);

        apPatchObjects = applyPatchList.toArray(new PatchObject[applyPatchList.size()]);

        // Skip the apply steps if the patchObjectArray is empty
        if(apPatchObjects.length == 0) {
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        //step 17.2 do the apply
        dBuff = new StringBuffer("N-Apply: Step 11, apply each patch ");
        OLogger.debug(dBuff);

        String msg2 = "";
        // Same per-patch loop as legacy_process, including the one-second pause and the
        // first-patch no-restore rule.
        for (int i = 0; i < apPatchObjects.length; i++) {
            if (i > 0) {
                doRestore = true;
            }
            PatchObject po = apPatchObjects[i];
            String patchID = po.getPatchID();
            String patchLoc = po.getPatchLocation();
            //step 17.2.1
            po.disableFuserCheck();
            po.disablePromptForShutdown();
            po.disablePromptForStartup();
            po.disableRestoreFileCreation();
            po.disableSystemCommandCheck();

            buff = new StringBuffer("\nUser specify system property ");
            buff.append("APPLY_MAKE").append(", ");
            buff.append("OPatch won't disableMakeAction or disableRenerat");
            buff.append("eLibrary ");
            buff.append("for NApply.\n");
            OLogger.debug(buff);

            if (!OPatchEnv.isApplyMake()) {
                po.disableMakeAction();
                po.disableRegenerateLibrary();
            }
            if (OPatchEnv.isCASFlow()) {
                po.disablePrePostInit();
                buff = new StringBuffer("N-Apply: Disable all pre/post/init " +
                "of patch if CAS is enabled. ");
                OLogger.debug(buff);
            }

            buff = new StringBuffer("\nApplying patch ").append(patchID);
            buff.append("...\n");
            OLogger.justlog(OLogger.INFO, buff.toString());

            Bug[] bugsToFix = po.getBugsToFix();
            if (bugsToFix.length == 0) {
                dBuff = new StringBuffer("N-Apply: patch ");
                dBuff.append(patchID).append(" has no basebug info.");
                OLogger.debug(dBuff);

                msg2 = OLogger.getString("OUI-67132");
                RuntimeException re = new RuntimeException(msg2);
                throw re;
            }
            int nBugs = 0;
            StringBuffer tBuf = new StringBuffer();
            for (nBugs=0; nBugs<bugsToFix.length; nBugs++) {
                Bug b = bugsToFix[nBugs];
                tBuf.append("   ").append(b.getBugID());
                tBuf.append(": ").append(b.getDesc()).append("\n");
            }
            msg2 = OLogger.getString("OUI-67216", new Object[] {po.getPatchID(),
                tBuf.toString()});
            OLogger.verbose(OPatchSession.UTIL, new StringBuffer(msg2));

            buff = new StringBuffer("calling ApplySession::process() ");
            buff.append(" with a PatchObject.");
            OLogger.debug(buff);
            // step 17.2.2 update patchList at the same time.
            try {
                OPatchUtilHelper.createAndUpdatePatchList(oracleHomePath, mPo.getCookedPatchID(),
                    po, sessionName);
            } catch (Exception e) {
                // never happens.
            }

            //step 17.2.3 actual patching
            ApplySession applySession = OPatchSession.APPLY;
            try {
                OPatchACL.processApply(new NApply(), applySession, patchLoc,
                    oracleHomePath, po, new HashSet());
            } catch (IllegalAccessException e) {
                // should never happen
                buff = new StringBuffer("NApply doesn't have permission");
                buff.append(" to invoke ApplySession::process(). ");
                buff.append(e.getMessage());
                RuntimeException re = new RuntimeException(
                    buff.toString(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            } catch (RuntimeException e) {
                OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
                if (doRestore) { // some patches have been applied.
                    buff = new StringBuffer("Some patches have been ");
                    buff.append("processed --> treat as Error.");
                    OLogger.debug(buff);
                    boolean ok = mPo.restoreOH(oracleHomePath,
                        data.getCanGoPatches().getAllElements());
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                    if (!ok) {
                        Error err = new Error(e.getMessage(), e);
                        err.setStackTrace(e.getStackTrace());
                        throw err;
                    }
                    throw e;
                } else { // it is throwed before we patch anything on RDBMS
                    throw e;
                }
            } catch (Error e) {
                OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
                boolean ok = mPo.restoreOH(oracleHomePath,
                    data.getCanGoPatches().getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                if (!ok)
                    throw e;
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            } finally {
                //step 17.2.4 sleep for one second.
                try {
                    Thread.sleep(1000l);
                } catch (InterruptedException e) {
                    // no need to do anything
                }
            }
        }

        // Step 18 commit.
        OLogger.log(OLogger.FINE, "\nDone applying all patches.\n");

        ApplySession applySession = OPatchSession.APPLY;
        try {
            // Verification is skipped for a converted inventory but, unlike legacy_process, is not
            // gated on Feature.CAS.
            if (!IOC.INSTANCE.isInventoryConverted()) {
                OPatchACL.verifyApply(new NApply(), applySession, rwServices,
                    oracleHomePath, apPatchObjects );
            }
        } catch (IllegalAccessException e) {
            // should never happen
            buff = new StringBuffer("NApply doesn't have permission");
            buff.append(" to invoke ApplySession::process(). ");
            buff.append(e.getMessage());
            RuntimeException re = new RuntimeException(
                buff.toString(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        } catch (RuntimeException e) {
            OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
            throw e;
        } catch (Error e) {
            OLogger.warn("OUI-67124", new Object[] {e.getMessage()});
            boolean ok = mPo.restoreOH(oracleHomePath,
                data.getCanGoPatches().getAllElements());
            OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
            if (!ok)
                throw e;
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        //step 19.2 regenerate executable.
        dBuff = new StringBuffer("N-Apply: Step 12.5, ");
        dBuff.append(" run all consolidated library regenerations.");
        dBuff.append(" OPatch run this step only when ");
        dBuff.append("user doesn't specify 'APPLY_MAKE' ");
        OLogger.debug(dBuff);
        mPo.invokeConsolidatedRLib(oracleHomePath, apPatchObjects);
        // Auto-rolled-back patch objects come from the stored data, so their SQL and
        // online-property steps follow the earlier session's results.
        PatchObject[] arbPatchObjects = data.getArbPatchObjects();

        // step 19.3 invoke rollback sql if necessary.
        for (int i=0; i<arbPatchObjects.length && OPatchEnv.isRunSql(); i++) {
            String originalPatchLoc = OPatchEnv.getPatchBackupDirectoryPath(
                oracleHomePath, arbPatchObjects[i].getCookedPatchID());
            PatchmdXml rollbackSql = new PatchmdXml(oracleHomePath,
                originalPatchLoc, false,
                arbPatchObjects[i].getAllIncludedCopyActions(),
                arbPatchObjects[i].getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath();
            if(rollbackSqlPath != null && !rollbackSqlPath.equals(""))
            {
                try {
                    OLogger.println(OLogger.getString("OUI-67272",
                            new Object[] {"auto-rollback",
                                rollbackSqlPath,
                                arbPatchObjects[i].getPatchID()
                                }));
                    OPatchSessionHelper.runSqlScript(rollbackSqlPath,
                        arbPatchObjects[i].getPatchInventory().isSqlMigrate());
                } catch (RuntimeException e) {
                    OLogger.printStackTrace (e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage ());
                    OLogger.warn (OLogger.getString (
                        "OUI-67273", new Object[] {"auto-rollback",
                        rollbackSqlPath,
                        arbPatchObjects[i].getPatchID() }));
                }
            }
        }
        //step 19.4 invoke apply sql if necessary.
        for (int i = 0; i < apPatchObjects.length && OPatchEnv.isRunSql(); i++) {
            String pLoc = apPatchObjects[i].getPatchLocation();
            PatchmdXml applySql = new PatchmdXml(oracleHomePath,
                pLoc, true, apPatchObjects[i].getAllIncludedCopyActions(),
                apPatchObjects[i].getPatchID());
            String applySqlPath = applySql.getSqlPath();
            if(applySqlPath != null && !applySqlPath.equals(""))
            {
                try {
                    OLogger.println(OLogger.getString("OUI-67272",
                            new Object[] {"apply",
                                applySqlPath,
                                apPatchObjects[i].getPatchID()
                                }));
                    OPatchSessionHelper.runSqlScript(applySqlPath,
                        apPatchObjects[i].getPatchInventory().isSqlMigrate());
                } catch (RuntimeException e) {
                    OLogger.printStackTrace (e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage ());
                    OLogger.warn (OLogger.getString (
                        "OUI-67273", new Object[] {"apply",
                        applySqlPath,
                        apPatchObjects[i].getPatchID() }));
                }
            }
        }
        //step 19.4 invoke user-defined sql if necessary.
        try {
            OPatchSession.runCustomScript();
        } catch (RuntimeException e) {
            OLogger.printStackTrace (e);
            OLogger.printlnOnLog (OLogger.INFO, e.getMessage ());
            OLogger.warn ("OUI-67266", new Object[] {
                OPatchEnv.getSqlScriptFilePath() });
        }
        if (OPatchEnv.isRunSql()) {
            // step 19.5 remove sid from merged.properties if opatch runs sql
            for(int i=0; i< arbPatchObjects.length; i++) {
                if(arbPatchObjects[i].isSqlRelatedActions()) {
                    OPatchSessionHelper.removeSidFromSqlPropertyFile(
                        oracleHomePath,
                        arbPatchObjects[i].getCookedPatchID());
                }
            }
        }
        //step 19.6 if applied patch is related to sql, write the sql
        // information to Merged.properties file
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String lNode = OPatchEnv.getLocalNode();
        StringBuffer sidValue = new StringBuffer("");
        // Same SID-list rule as in legacy_process: local or empty node, comma between entries,
        // trailing comma stripped.
        for (int sidCount = 0; sidArray != null &&
                 sidCount < sidArray.length; sidCount++) {
            if (dbNodes[sidCount].equals(lNode) ||
                dbNodes[sidCount].equals("")) {
                sidValue.append(sidArray[sidCount]);
                if (sidCount != (sidArray.length - 1)) {
                    sidValue.append(",");
                }
            }
        }
        if (sidValue.toString().endsWith(",")) {
            String temp = sidValue.toString().substring(0,
                sidValue.toString().length() - 1);
            sidValue = new StringBuffer(temp);
        }
        for (int i=0; i<apPatchObjects.length; i++) {
            // update the runSql property value
            Properties prop = new Properties();
            if (OPatchEnv.isRunSql() &&
                apPatchObjects[i].isSqlRelatedActions()) {
                prop.setProperty("RUNSQL", "true");
                prop.setProperty("SID", sidValue.toString());
            } else {
                prop.setProperty("RUNSQL", "unknown");
            }
            OPatchSessionHelper.setSqlPropertyToFile(prop,
                oracleHomePath, apPatchObjects[i].getCookedPatchID());
        }
        // Step 19.7 : For online patches - remove the sids of the
        // auto-rolled back patches on the local node
        Properties onlineProp = OPatchSessionHelper.
            getOnlinePropertyFromFile(oracleHomePath);
        OPatchSessionHelper.removeOnlineRollbackSids(onlineProp,
                    arbPatchObjects, OPatchEnv.getLocalNode(),
                    oracleHomePath);

        // step 19.8 update flag for applied online pathces
        for (int i=0; i<apPatchObjects.length; i++) {
            // Set isOnline flag to Y if applied patch is online patch.
            if (apPatchObjects[i].isOnlinePatch()) {
                OPatchSessionHelper.setOnlinePropertyToFile(
                    oracleHomePath, OPatchEnv.getLocalNode(),
                    apPatchObjects[i].getPatchID());
            }
        }

        // step20 updateXML active flag for composite patches
        if (Rules.SystemWrite_continue () && data.isComposite()) {
            try {
                CompositePatchObject.updateActiveXMLField(
                    data.getCompositeIdenticalPatches(), oracleHomePath,
                    data.getActivePatch());
            } catch (RuntimeException e) {
                buff = new StringBuffer("Some patches have been ");
                buff.append("processed --> treat as Error.");
                OLogger.debug(buff);
                boolean ok = mPo.restoreOH(oracleHomePath,
                    data.getCanGoPatches().getAllElements());
                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                if (!ok) {
                    Error err = new Error(e.getMessage(), e);
                    err.setStackTrace(e.getStackTrace());
                    throw err;
                }
                throw e;
            }
        }

        // step 21 start-up
        dBuff = new StringBuffer("N-Apply: Step 14, prompt for start-up");
        OLogger.debug(dBuff);
        mPo.promptForStartup(oracleHomePath, rwServices);
        try {
            OPatchACL.setLocal(new NApply(), isLocal);
        } catch (IllegalAccessException e) {
            // never happens
        }

        //step 22 process remote/min downtime
        if (!IOC.INSTANCE.isInventoryConverted()) {
            dBuff = new StringBuffer("N-Apply: calling processRemote()");
            OLogger.debug(dBuff);
            processRemote(oracleHomePath, selects,
                          apPatchObjects, arbPatchObjects, mPo);
        }

        // cleanup
        OPatchSessionHelper.cleanup(oracleHomePath);

        OPatchSessionHelper.releaseInventory(rwServices);

        dBuff = new StringBuffer("N-Apply: process() done.");
        OLogger.debug(dBuff);

        // Print out the differences if necessary
        if (fc) {
            try {
                OneOffEntry[]  OHOneOffs =
                    PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setAfterPohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer(
                    "Converting Throwable to RuntimeException"));
                 RuntimeException re = new RuntimeException(e.getMessage());
                 re.setStackTrace(e.getStackTrace());
            }
        }

        // print apply report
        OneOffEntry[] apOneOffsTotal = data.getApOneOffs();
        // The report is narrowed to incoming patches that are also in the stored apply list, then
        // the full list is put back after printing so data still holds it when returned.
        List<OneOffEntry> apOneOffsTotalList = new ArrayList<OneOffEntry>(Arrays.asList(apOneOffsTotal));
        List<OneOffEntry> incomingOneOffList = new ArrayList<OneOffEntry>(piList.length);
        for(int piIndex = 0; piIndex < piList.length; piIndex++)
            incomingOneOffList.add(piList[piIndex].toOneOffEntry(oracleHomePath));
        incomingOneOffList.retainAll(apOneOffsTotalList);
        // Set the data to only the incoming one off list
        data.setApOneOffs(incomingOneOffList.toArray(new OneOffEntry[incomingOneOffList.size()]));
    
        PrintApplyReport pa = new PrintApplyReport(data);
        pa.printAppliedPatches(data);
        if (fc && !OPatchEnv.isReport()) {
            pa.printBugsReport(data);
        }

        OracleHomeConflictMap.printToInActivePatchMessage();

        // Reset the one off list
        data.setApOneOffs(apOneOffsTotal);

        // Same FA two-phase cleanup as legacy_process.
        if (OPatchEnv.isFATwoPhase()) {
            if (!OPatchEnv.isReport()) {
                proc.updateCachedFiles(oracleHomePath);
                proc.cleanCachedFiles(oracleHomePath);
            }
            OPatchEnv.unsetHashMatch();
            OPatchEnv.unsetFATwoPhase();
        }

        return data;
    } // ---- End processBinary() ----

    /**
     * Pushes the applied changes to remote nodes. It returns without doing anything when the
     * cluster type says neither propagate nor remote-run, or when the remote file directory is
     * missing and creation of those files is turned off; otherwise it builds the files, works out
     * the patch order and calls RacProcessor.patchRemoteNodes in apply mode. Any Throwable,
     * including the ones rethrown inside, leaves as a new RuntimeException after its stack trace
     * is printed.
     */
    protected static void processRemote(String oracleHomePath,
        RacProcessor.MinDowntimeNodeSelection selects, PatchObject[] applyPatchObjects, PatchObject[] autoRolledBackPatchObjects, 
        MergedPatchObject mPo) throws RuntimeException {

        StringBuffer buff = new StringBuffer("NApply::processRemote()");
        OLogger.debug(buff);
        OPatchSessionHelper.loadRACRelatedLibFile();
        Rac.RacType racType = null;
        boolean autoRollBack = OPatchUtilHelper.isAutoRollbackNeeded();
        String cookedPatchID = mPo.getCookedPatchID();
        IIPMReadServices readServices = null;
        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);
            Rac rac = OPatchExternalFactory.getRac(oracleHomePath);
            // An unloaded inventory stops remote processing with a RuntimeException before the
            // cluster type is read.
            if (!readServices.isInventoryLoaded()) {
                buff.append(" needs a non-null Inventory and patchObject");
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            }
            // Read services are passed to the cluster lookup only when OUI reads are allowed;
            // otherwise it is called with null.
            if (Rules.OUIRead_continue()) {
                racType = rac.getInstance(readServices, true);
            } else {
                racType = rac.getInstance(null);
            }
            if (!rac.shouldPropagate(racType) && !rac.shouldRemoteRun(racType)) {
                buff = new StringBuffer(" not a RAC system, no-op for ");
                buff.append("NApply::processRemote()");
                OLogger.debug (buff);
                return;
            } else {
                buff = new StringBuffer("NApply::processRemote() will apply ");
                buff.append("the patch on the following nodes: ");
            }

            String localNode = racType.getLocalNode();
            String[] remoteNodes = racType.getRemoteNodes();
            try {
                // Remote files for the applied patches are generated before node names are logged;
                // an IOException here becomes a RuntimeException.
                OPatchUtilHelper.generateRacFiles(oracleHomePath, applyPatchObjects, cookedPatchID, sessionName);
            } catch (IOException e) {
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            // Node names are only appended to the debug text; a null remote list adds nothing.
            if (remoteNodes != null) {
                for (int i=0; i<remoteNodes.length; i++) {
                    String node = remoteNodes[i];
                    buff.append(" (node ").append(node).append(")");
                }
            }
            buff.append(".  RAC mode is: ");
            buff.append(racType.getDetail());

            boolean local = OPatchEnv.isLocal();
            boolean minDT = OPatchEnv.isMinDowntime();
            boolean allNode = OPatchEnv.isAllNode();
            boolean rolling = mPo.isRolling();
            boolean shutdown = mPo.isShutdown();

            boolean silent = OPatchEnv.isSilent();
            try {
                // All-node mode is forced when the merged patch demands it, all-node is off, and
                // the patch is rolling or minimum downtime was requested; for example rolling true
                // with all-node false sets allNode and the ACL flag and logs OUI-67250.
                if (mPo.forceAllNodeMode()) {
                    if (!allNode && (rolling || minDT)) {
                        allNode = true;
                        OPatchACL.setAllNode(new NApply(), true);
                        OLogger.info("OUI-67250");
                    }
                }
            } catch (IllegalAccessException e) {
                // OPatch has access
            }
            
            // The patch order depends on the cluster type and the local, rolling,
            // minimum-downtime, all-node and silent flags gathered above.
            Rules.RacPatchOrder
                order = Rules.getRacPatchOrder(racType, local, rolling, minDT, 
                    allNode, silent);
            
            buff.append(".  Applying order is: ");
            buff.append(order.toString());
            OLogger.debug(buff);

            try {
                String FP = null;
                String DP = null;
                String FR = null;
                String DR = null;
                String MP = null;
                String RC = null;
                String patchStorageRac = "";
                try {
                    patchStorageRac =
                        OPatchEnv.getPatchStorageRacDirectoryPath(
                            oracleHomePath, cookedPatchID);
                    boolean createRacFile = OPatchEnv.isCreateRacFile();
                    File f = new File(patchStorageRac);
                    // Without the remote file directory and with file creation turned off there is
                    // nothing to push, so a message is printed and the method returns.
                    if (!createRacFile && !f.exists()) {
                        buff = new StringBuffer("NApply::processRemote() was");
                        buff.append(" not able to locate the directory");
                        buff.append(" containing listed files/dirs to be ");
                        buff.append("propagated/removed on remote nodes.  ");
                        buff.append("Moreover, since users request that no ");
                        buff.append("RAC listed files be generated, OPatch ");
                        buff.append("cannot go on patching remote nodes.  ");
                        OLogger.println(buff.toString());
                        return;
                    }
                    RacFileCreator.checkPsRac(patchStorageRac);
                    FP = RacFileCreator.getFPFinalName(patchStorageRac);
                    DP = RacFileCreator.getDPFinalName(patchStorageRac);
                    RC = RacFileCreator.getRCFinalName(patchStorageRac);
                    // The rollback file names are fetched only when auto-rollback is needed, so FR
                    // and DR stay null otherwise and are left out of the report.
                    if (autoRollBack) {
                        FR = RacFileCreator.getFRFinalName(patchStorageRac);
                        DR = RacFileCreator.getDRFinalName(patchStorageRac);
                    }
                    MP = RacFileCreator.getMPFinalName(patchStorageRac);
                } catch (IOException e) {
                    RuntimeException re = new RuntimeException(e.getMessage(),
                        e);
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }

                StringBuffer report = new StringBuffer(
                    "OPatch will use the following files to patch remote");
                report.append(" nodes:\n");
                // Only file names that were set are listed in the report.
                if(FP!=null){
                    report.append("   \"").append(FP).append("\"\n");
                }
                if(RC!=null){
                    report.append("   \"").append(RC).append("\"\n");
                }
                if(DP!=null){
                    report.append("   \"").append(DP).append("\"\n");
                }
                if(FR!=null){
                    report.append("   \"").append(FR).append("\"\n");
                }
                if(DR!=null){
                    report.append("   \"").append(DR).append("\"\n");
                }
                if(MP!=null){
                    report.append("   \"").append(MP).append("\"\n");
                }
                
                OLogger.log(OLogger.FINE, report.toString());
                
                boolean apply = true;
                boolean rollback = false;
                // Called with apply true and rollback false, together with the shutdown message,
                // both patch lists, the local node and the propagate and remote-run answers for
                // this cluster type.
                RacProcessor.patchRemoteNodes(oracleHomePath, remoteNodes,
                    order, FP, DP, FR, DR, MP, RC, shutdown, sessionName, selects, apply, rollback,
                    autoRollBack, patchStorageRac, mPo.getShutdownMsg(), applyPatchObjects, autoRolledBackPatchObjects, localNode,
                    rac.shouldPropagate(racType), rac.shouldRemoteRun(racType));
            } catch (RuntimeException e) {
                throw e;
            } catch (Error e) {
                throw e;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            RuntimeException e = new RuntimeException(t.getMessage(), t);
            e.setStackTrace(e.getStackTrace());
            throw e;
        }
    }

    /**
     * Runs the apply prereqs in a fixed order, each gated on Rules write/read permissions or
     * report mode. A result of NOT_EXECUTED counts as a failure just like FAILED; the first
     * failure prints its details and throws PrereqFailedException, so later checks do not run.
     */
    private static void runPrereqs (
            String oracleHomePath, OneOffEntry[] apOneOffs,
            PatchObject[] apPatchObjects, String[] apPatchLocs)
        throws PrereqFailedException {

        StringBuffer buff = new StringBuffer();
        boolean runPrereq = true;

        // System space is checked only when system writes are allowed or in report mode.
        runPrereq = Rules.SystemWrite_continue() || OPatchEnv.isReport();
        if (runPrereq) {
            // Check if there is enough system space.
            PrereqResult sysSpaceRes =
                PrereqAPI.checkSystemSpace(oracleHomePath, apOneOffs, apPatchLocs);
            if (sysSpaceRes.getResult() ==
                        PrereqResult.ExecuteStatus.NOT_EXECUTED
                    ||sysSpaceRes.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nPre-requiste \"CheckSystemSpace\"");
            buff.append(" failed.");
            buff.append(sysSpaceRes.toString());
            OLogger.println(buff.toString());
            PrereqFailedException pe = new PrereqFailedException(
                "Prereq checkSystemSpace failed.");
            throw pe;
            }
            OLogger.log(OLogger.FINE, "Enough system space is available.");
        }

        // Platform applicability is checked only when OUI reads are allowed or in report mode.
        runPrereq = Rules.OUIRead_continue() || OPatchEnv.isReport();
        if (runPrereq) {
            //check if the patches are applicable on the current platform
            PrereqResult platRes =
                PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath,
                    apPatchObjects);
            if (platRes.getResult() ==
                        PrereqResult.ExecuteStatus.NOT_EXECUTED
                    ||platRes.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nPre-requiste \"CheckPatchApplicableOnCurrentPlatform\"");
            buff.append(" failed.");
            buff.append(platRes.toString());
            OLogger.println(buff.toString());
            PrereqFailedException pe = new PrereqFailedException(
                "Prereq checkPatchApplicableOnCurrentPlatform failed.");
            throw pe;
            }
            OLogger.log(OLogger.FINE,
                "All the given patches are applicable on the current platform.");
        }

        runPrereq = Rules.SystemWrite_continue() || OPatchEnv.isReport();
        if (runPrereq) {
            // The loop runs over apOneOffs but reads apPatchObjects at the same index, so both
            // arrays must be aligned and apPatchObjects at least as long.
            for (int i=0; i<apOneOffs.length; i++) {
                PatchObject po = apPatchObjects[i];
                String patchID = po.getPatchID();
                buff = new StringBuffer("checkSystemCommandAvailable for patch ");
                buff.append(patchID);
                OLogger.debug(buff);
                // Check exe availabilty
                String[] executables = po.getExecutables(oracleHomePath);
                PrereqResult sysCmdRes =
                    PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                    apOneOffs[i] ,executables);
                if (sysCmdRes.getResult() ==
                        PrereqResult.ExecuteStatus.NOT_EXECUTED
                    ||sysCmdRes.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("\nPre-requiste \"CheckSystemCommandAvailable\"");
                buff.append(" failed ").append(" on patch ");
                buff.append(patchID);
                buff.append(sysCmdRes.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException(
                    "Prereq checkSystemCommandAvailable failed.");
                throw pe;
                }
                OLogger.log(OLogger.FINE,
                    "All the required system commands are present.");
            }
        }

        runPrereq = Rules.SystemWrite_continue() || OPatchEnv.isReport();
        if (runPrereq) {
            // check if some of the active files/executables are being used.
            for (int i=0; i<apPatchObjects.length; i++) {
                // Active files and executables are checked patch by patch; the first patch with a
                // failing result stops the loop.
                PatchObject po = apPatchObjects[i];
                String patchID = po.getPatchID();

                buff = new StringBuffer(
                    "checkActiveFilesAndExecutables for patch ");
                buff.append(patchID);
                OLogger.debug(buff);

                PrereqResult activeFilesRes =
                    PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, po);
                if (activeFilesRes.getResult() ==
                            PrereqResult.ExecuteStatus.NOT_EXECUTED
                        ||activeFilesRes.getResult() ==
                            PrereqResult.ExecuteStatus.FAILED) {
                buff = new StringBuffer("\nPre-requiste \"CheckActiveFilesAndExecutables\"");
                buff.append(" failed ").append("on patch ");
                buff.append(patchID).append(", ");
                buff.append(activeFilesRes.toString());
                OLogger.println(buff.toString());
                PrereqFailedException pe = new PrereqFailedException(
                    "Prereq checkActiveFilesAndExecutables failed.");
                throw pe;
                }
                OLogger.log(OLogger.FINE,
                    "None of the executables are active.");
            }
        }
        // Check all the patches are applicable, ignoring missing
        // optional components.
        runPrereq = Rules.OUIRead_continue () && Rules.SystemWrite_continue()
                    || OPatchEnv.isReport();
        // Java precedence makes the gate (read and write allowed) or report mode.
        if (runPrereq) {
            PrereqResult applicableRes =
                PrereqAPI.checkApplicableIgnoreMisingOptionalComp(
                oracleHomePath, apPatchObjects);
            if (applicableRes.getResult() ==
                        PrereqResult.ExecuteStatus.NOT_EXECUTED
                    ||applicableRes.getResult() ==
                        PrereqResult.ExecuteStatus.FAILED) {
            buff = new StringBuffer("\nPre-requiste \"CheckApplicable\"");
            buff.append(" failed.").append(applicableRes.toString());
            OLogger.println(buff.toString());
            PrereqFailedException pe = new PrereqFailedException(
                "Prereq checkApplicable failed.");
            throw pe;
            }
            OLogger.log(OLogger.FINE,
                "All the actions of the given patches are applicable.");
        }
    }

    /**
     * Returns true as soon as any auto-rollback ID also appears among the not-needed IDs; an empty
     * auto-rollback array gives false.
     */
    protected static boolean shouldConsiderNoBugSuperSet(
        OneOffEntry[] notNeededOneOffs, OneOffEntry[] autoRollbackOneOffs) {
        
        for (int i=0; i<autoRollbackOneOffs.length; i++) {
            String autoRollbackID = autoRollbackOneOffs[i].getID();
            for (int j=0; j<notNeededOneOffs.length; j++) {
                if (autoRollbackID.equals(
                    notNeededOneOffs[j].getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Changes current in place so it keeps only elements also in tmp, and returns that same list.
     */
    private static ArrayList intersect(ArrayList tmp, ArrayList current){
        current.retainAll(tmp);
        return current;
    }

    /**
     * Builds one OUI-67078 line per conflict-matrix row whose bug-superset columns include patches
     * that are both auto-rolled back and not needed, plus one line per same-patch superset.
     */
    protected static String getMsgForNoBugSuperSet(String oracleHomePath,
        ConflictMatrixOutput cOutput,
        OneOffEntry[] samePatchSuperset) {
        OneOffEntry[] notNeededOneOffs = cOutput.getListOfPatchesNotNeeded();
        OneOffEntry[] autoRollbackOneOffs =
            cOutput.getListOfPatchesThatNeedToBeRollback();
        ArrayList ohOneOffs = new ArrayList();

        // The shared ID set is built by nested scans; a null array on either side leaves it empty.
        for (int i=0; autoRollbackOneOffs != null &&
             i<autoRollbackOneOffs.length; i++) {
            String autoRollbackID = autoRollbackOneOffs[i].getID();
            for (int j=0; notNeededOneOffs != null &&
                j<notNeededOneOffs.length; j++) {
                if (autoRollbackID.equals(
                    notNeededOneOffs[j].getID())) {
                    ohOneOffs.add(autoRollbackID);
                }
            }
        }

        int rowLength = cOutput.getRowLength();
        int colLength = cOutput.getColumnLength();
        StringBuffer tmpS = new StringBuffer();
        // collect the bug supersets whose subsets are both auto-rolled back and not needed
        for (int i=0; i<rowLength; i++) {
            String superSetID = cOutput.getRowPatchID(i, 0);
            boolean success = false;

            // A row whose own patch is in the shared set is skipped, since it is itself being
            // rolled back.
            if (ohOneOffs.contains(superSetID)) {
                continue;
            }

            StringBuffer buff = new StringBuffer();
            for (int j=0; j<colLength; j++) {
                String subSetID = cOutput.getColumnPatchID(i, j);
                // Only BUG_SUPERSET cells whose column patch is in the shared set count. With set
                // {X} and row R having such a cell at X, the message gets "R", "X " and the home
                // path.
                if (cOutput.getConflictType(i, j) ==
                    ConflictMatrixOutput.
                    ConflictType.BUG_SUPERSET &&
                    ohOneOffs.contains(subSetID)) {
                    success = true;
                    buff.append(subSetID).append(" ");
                }
            }
            if (success) {
                tmpS.append(OLogger.getString("OUI-67078", new Object[] {
                    superSetID, buff.toString(), oracleHomePath }));
                tmpS.append("\n");
            }
        }

        // Each same-patch superset produces the same message with its own ID as both superset and
        // subset.
        for (int i=0; samePatchSuperset != null &&
            i<samePatchSuperset.length; i++) {
            String patchID = samePatchSuperset[i].getID();
            tmpS.append(OLogger.getString("OUI-67078", new Object[] {
                patchID, patchID, oracleHomePath }));
            tmpS.append("\n");
        }
        return tmpS.toString();
    }

    /**
     * Runs each apply prereq and records its result in OUSession under its OPatchPatchPrereq key.
     * A FailedPrereqException from any check stops the method at once. Checks wrapped in their own
     * try record any other failure as status 2 with its message and the method moves on; a failure
     * in an unwrapped check ends the run through the outer catch, which wraps it, prints it and
     * throws it from finally.
     */
    private static void runPreSKDApplyPrereqs(String oracleHomePath, PatchObject[] pos) throws FailedPrereqException, RuntimeException {
        RuntimeException rex = null;
        // A null or empty array is passed on to the checks as a null list.
        List patchObjects = (pos == null || pos.length == 0) ? null : Arrays.asList(pos);
        try {

            // check for active files and executables
            try {
                List pResArray = PQSession.checkActiveFilesAndExecutablesAndPrint(oracleHomePath, patchObjects);
                OUSession.addPrereqResultArray(
                    OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                    pResArray);
            } catch (FailedPrereqException fpe) {
                throw fpe;
            } catch (Exception e) {
                OPatchTarget.StatusCheck checkResult =
                    new OPatchTarget.StatusCheck(2, e.getMessage());
                OUSession.addApplyPrereqResultStatus(
                    OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                    checkResult);
            }

            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME,
                PrereqAPI.checkActiveServices(oracleHomePath));
            // check if the patches are applicable
            try {
                List pResArray = PQSession.checkApplicableAndPrint(oracleHomePath, patchObjects);
                OUSession.addPrereqResultArray(
                    OPatchPatchPrereq.CHECK_PATCH_APPLICABLE,
                    pResArray);
            }catch (FailedPrereqException fpe) {
                throw fpe;
            } catch (Exception e) {
                OPatchTarget.StatusCheck checkResult =
                    new OPatchTarget.StatusCheck(2, e.getMessage());
                OUSession.addApplyPrereqResultStatus(
                    OPatchPatchPrereq.CHECK_PATCH_APPLICABLE,
                    checkResult);
            }
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME,
                PrereqAPI.checkCentralInventoryForOH(oracleHomePath));
            // check central inventory for read write session
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION,
                PrereqAPI.checkCentralInventoryForRWSession(oracleHomePath));
            // check_central_inventory_location
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION,
                PQSession.checkCentralInventoryLocationAndPrint());
            // model code
            int modelCode = PatchingModel.returnModelCode(oracleHomePath);
            // the conflict checks are skipped for model code 2
            if (modelCode != PatchingModel.SNOWBALL) {
                // check for existing conflict.
                try {
                    // Conflict checks run only when the model code is not SNOWBALL; the session
                    // type is set to "prereq" before each of them and is not reset in this method.
                    OPatchEnv.setSessionType("prereq");
                    PrereqResult pRes =
                        PQSession.checkConflictAgainstOHWithDetailAndPrint(oracleHomePath, patchObjects);
                    OUSession.addApplyPrereqResult(
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                        pRes);
                }catch (FailedPrereqException fpe) {
                    throw fpe;
                } catch (Exception e) {
                    OLogger.printStackTrace(e);
                    OPatchTarget.StatusCheck checkResult =
                        new OPatchTarget.StatusCheck(2, e.getMessage());
                    OUSession.addApplyPrereqResultStatus(
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME,
                        checkResult);
                }
                try {
                    OPatchEnv.setSessionType("prereq");
                    PrereqResult pRes =
                        PQSession.checkConflictAmongPatchesAndPrint(oracleHomePath, patchObjects);
                    OUSession.addApplyPrereqResult(
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES,
                        pRes);
                } catch (FailedPrereqException fpe) {
                    throw fpe;
                } catch (Exception e) {
                    OPatchTarget.StatusCheck checkResult =
                        new OPatchTarget.StatusCheck(2, e.getMessage());
                    OUSession.addApplyPrereqResultStatus(
                        OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES,
                        checkResult);
                }
            }
            // locked oh for patching
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING,
                PrereqAPI.checkIfOHLockedForPatching(oracleHomePath));
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY,
                PrereqAPI.checkOracleHome(oracleHomePath));
            // check the inventory pointer file location.
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE,
                PrereqAPI.checkOraInstLocation(OPatchEnv.getInvPtrLoc()));
            // validate oui location
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_OUI_LOCATION,
                PrereqAPI.checkOUILocation(oracleHomePath));
            // check oui version compatible
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE,
                PrereqAPI.checkOUIVersionCompatible(oracleHomePath));
            // Ship-home and identical-patch checks catch Throwable rather than Exception, so
            // Errors there are recorded as status 2 too.
            try {
                List pResArray = PQSession.checkPatchShipHomeAndPrint(patchObjects);
                OUSession.addPrereqResultArray(
                    OPatchPatchPrereq.CHECK_PATCH_SHIPHOME,
                    pResArray);
            } catch (FailedPrereqException fpe) {
                throw fpe;
            } catch (Throwable t) {
                OPatchTarget.StatusCheck checkResult =
                    new OPatchTarget.StatusCheck(2, t.getMessage());
                OUSession.addApplyPrereqResultStatus(
                    OPatchPatchPrereq.CHECK_PATCH_SHIPHOME,
                    checkResult);
            }
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES,
                PQSession.checkRequiredLibsAndPrint(oracleHomePath));
            // check for no operation patches
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES,
                PQSession.checkForNooppatchesAndPrint(oracleHomePath,
                    CheckNoOpPatchesOption.IF_ALL_NO_OPS, patchObjects));
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES,
                PQSession.checkForNooppatchesAndPrint(oracleHomePath,
                    CheckNoOpPatchesOption.IF_SOME_NO_OPS, patchObjects));
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES,
                PQSession.checkForNooppatchesAndPrint(oracleHomePath,
                    CheckNoOpPatchesOption.IF_NONE_NO_OPS, patchObjects));
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_IF_REQUIRED_DELETE_ACTION_EXIST,
                PQSession.checkIfRequiredDeleteActionExistAndPrint(oracleHomePath, patchObjects));
            try {
                OPatchEnv.setSessionType("prereq");
                PrereqResult pRes =
                    PQSession.checkForIdenticalPatchInOracleHomeAndPrint(oracleHomePath, patchObjects);
                OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME, pRes);
            } catch (FailedPrereqException fpe) {
                throw fpe;
            } catch (Throwable t) {
                OPatchTarget.StatusCheck checkResult =
                    new OPatchTarget.StatusCheck(2, t.getMessage());
                OUSession.addApplyPrereqResultStatus(
                    OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME,
                    checkResult);
            }
            // check for input values
            try {
                PrereqResult pRes = PQSession.checkForInputValuesAndPrint(oracleHomePath, patchObjects);
                OUSession.addApplyPrereqResult(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, pRes);
            } catch (FailedPrereqException fpe) {
                throw fpe;
            } catch (Throwable t) {
                OPatchTarget.StatusCheck checkResult =
                    new OPatchTarget.StatusCheck(2, t.getMessage());
                OUSession.addApplyPrereqResultStatus(OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES,
                    checkResult);
            }
            // check_user_admin_privilege
            OUSession.addApplyPrereqResult(
                OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE,
                PrereqAPI.checkUserAdminPrivilege(oracleHomePath));
        } catch (FailedPrereqException fpe) {
            throw fpe;
        } catch (Exception e) {
            rex = new RuntimeException(e);
            rex.setStackTrace(e.getStackTrace());
        } finally {
            // rex is set only by the outer catch, so a successful run or a failed prereq leaves
            // finally without throwing.
            if(rex != null) {
                OLogger.printStackTrace(rex);
                throw rex;
            }
        }
    }

    /**
     * Convenience overload that runs the prereqs with no patch objects.
     */
    private static void runPreSKDApplyPrereqs(String oracleHomePath) throws FailedPrereqException, RuntimeException {
        runPreSKDApplyPrereqs(oracleHomePath, null);
    }
}
