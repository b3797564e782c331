package oracle.opatch.opatchutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

/**
 * State of a utility session (napply and the other util commands) shared by its steps.
 */
public class OUSession
{
    private static DeltaFileProcessor deltaFileProcessor = new DeltaFileProcessor();
    private static boolean phaseOneReport;
    private static List<PatchObject> napplyPatchesInReport = new ArrayList<PatchObject>();
    private static LinkedHashMap<OPatchPatchPrereq, Object> prereqResults =
        new LinkedHashMap<OPatchPatchPrereq, Object>();

    /**
     * The session's record of the files that apply and rollback change.
     */
    public static DeltaFileProcessor getDeltaFileProcessor()
    {
        return deltaFileProcessor;
    }

    /**
     * The folder that holds the patches of the session (napply's patch base directory, kept in
     * OPatchEnv).
     */
    public static String getPatchBaseDir()
    {
        return OPatchEnv.getNApplyBaseDir();
    }

    /**
     * True while phase one of two-phase patching runs napply's checks in report mode.
     */
    public static boolean isPhaseOneReport()
    {
        return phaseOneReport;
    }

    public static void setPhaseOneReport(boolean b)
    {
        phaseOneReport = b;
    }

    /**
     * Records the patches that the napply of this session applies (or, in report mode, would).
     */
    public static void addNApplyPatchesToReport(PatchObject[] patchObjects)
    {
        napplyPatchesInReport.addAll(Arrays.asList(patchObjects));
        OLogger.printlnOnLog("Patches of the session's report: " + napplyPatchesInReport);
    }

    /**
     * Records the results of a prerequisite check for the SDK caller, one for each patch.
     */
    public static void addPrereqResultArray(OPatchPatchPrereq prereq, List results)
    {
        recordPrereqResult(prereq, results);
    }

    public static void addApplyPrereqResult(OPatchPatchPrereq prereq, PrereqResult result)
    {
        recordPrereqResult(prereq, result);
    }

    /**
     * Records the status of a prerequisite check that could not give a result.
     */
    public static void addApplyPrereqResultStatus(OPatchPatchPrereq prereq, OPatchTarget.StatusCheck status)
    {
        recordPrereqResult(prereq, status);
    }

    private static void recordPrereqResult(OPatchPatchPrereq prereq, Object result)
    {
        prereqResults.put(prereq, result);
        OLogger.printlnOnLog("Prerequisite " + prereq + ": " + result);
    }

    /**
     * Runs a util command on the given home; napply is the command this session serves.
     */
    public static void process(String command, String oracleHomePath) throws Exception
    {
        if (!command.equals("napply"))
        {
            throw new IllegalArgumentException(OLogger.getString("OUI-68904", new Object[] {command}));
        }
        NApply.process(oracleHomePath);
    }
}
