package oracle.opatch;

import java.io.File;
import java.util.Arrays;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OUSession;

/**
 * The tool's start: reads the command line, sets the session up in OPatchEnv, hands the command to
 * the util session and ends with the session's exit code. Its jar locates the tool's home (see
 * OPatchEnv.getOPatchHome).
 */
public class OPatch
{
    public static void main(String[] args)
    {
        int exitCode = process(args);
        // A run that succeeds returns from main, so the JVM ends with 0 once its work is done.
        if (exitCode != 0)
        {
            System.exit(exitCode);
        }
    }

    /**
     * Runs one command line and returns its exit code: 0 on success; on failure the code of the
     * state manager's current state, or 1.
     */
    public static int process(String[] args)
    {
        try
        {
            readArguments(args);
        }
        catch (IllegalArgumentException e)
        {
            OLogger.printlnOnConsole(e.getMessage());
            OLogger.printlnOnConsole(OLogger.getString("OUI-68902"));
            return 1;
        }
        try
        {
            // The installer folder of the home, which an out-of-place run copies with the tool.
            OPatchEnv.setOUILocation(OPatchEnv.getOracleHome(), OPatchEnv.getInvPtrLoc());
            OPatchEnv.printOPatchHeader();
            if (OPatchEnv.isRestarted())
            {
                // This run works from the temporary copy that an out-of-place run made.
                OPatchOOPHelper.loadExternalLibs(System.getProperty("java.class.path"));
                OLogger.printlnOnLog(OLogger.getString("OUI-68906",
                    new Object[] {OPatchOOPHelper.updateClassPath()}));
            }
            else if (OPatchEnv.getOOPStatus())
            {
                launchOutOfPlace(args);
                return 0;
            }
            OUSession.process(args[0], OPatchEnv.getOracleHome());
            OPatchEnv.setOpatchExitCode(0);
        }
        catch (Throwable t)
        {
            OLogger.printStackTrace(t);
            OLogger.println(String.valueOf(t.getMessage()));
            OPatchEnv.setOpatchExitCode(1);
        }
        int exitCode = OPatchEnv.getOpatchExitCode();
        if (exitCode == 0)
        {
            OLogger.println(OLogger.getString("OUI-68900"));
        }
        else
        {
            OLogger.println(OLogger.getString("OUI-68901", new Object[] {Integer.toString(exitCode)}));
        }
        return exitCode;
    }

    /**
     * Copies the tool, the installer folder and the Java home to a temporary home and writes the
     * command that restarts the run from that copy, which the opatch script then runs.
     */
    private static void launchOutOfPlace(String[] args) throws Exception
    {
        OPatchOOPHelper.setArgs(args);
        try
        {
            OPatchOOPHelper.launchOOP();
        }
        catch (Throwable t)
        {
            OPatchRestartException restart = (t instanceof OPatchRestartException)
                ? (OPatchRestartException) t : OPatchOOPHelper.getOPatchRestartExceptionFromCauseChain(t);
            if (restart == null)
            {
                throw (t instanceof Exception) ? (Exception) t : new RuntimeException(t);
            }
            OPatchOOPHelper.invokeOPatch(restart.getTempOracleHome(), restart.getTempOPatchHome(),
                restart.getTempJavaHome(), Arrays.asList(args));
            OLogger.println(OLogger.getString("OUI-68907",
                new Object[] {restart.getTempOPatchHome().getPath()}));
        }
    }

    /**
     * Sets OPatchEnv from "napply &lt;patch base dir&gt; [options]". Each option is named after the
     * setting it sets; a wrong or missing argument gives an IllegalArgumentException whose message
     * tells what is wrong.
     */
    private static void readArguments(String[] args)
    {
        if (args.length < 2 || !args[0].equals("napply") || args[1].startsWith("-"))
        {
            throw new IllegalArgumentException(OLogger.getString("OUI-68903"));
        }
        StringBuffer command = new StringBuffer(args[0]);
        for (int i = 1; i < args.length; i++)
        {
            command.append(" ").append(args[i]);
        }
        OPatchEnv.setOriginalCommand(command.toString());
        // The tool's properties (OPatch.PATH, OPatch.SKIP_VERIFY, ...) are the Java system
        // properties it was started with.
        OPatchEnv.setOPatchProperties(System.getProperties());
        OPatchEnv.setNApplyBaseDir(new File(args[1]).getAbsolutePath());
        String envHome = System.getenv("ORACLE_HOME");
        if (envHome != null)
        {
            OPatchEnv.setEnvOracleHome(envHome);
        }
        // A two-phase run does both phases unless one is asked for; the remote nodes of a
        // cluster home get their lists of files from this run.
        OPatchEnv.unsetCASPhase1();
        OPatchEnv.unsetCASPhase2();
        OPatchEnv.setCreateRacFile(true);
        String[] sids = new String[0];
        String[] nodes = new String[0];
        String sqlScript = null;
        for (int i = 2; i < args.length; i++)
        {
            String option = args[i];
            if (option.equals("-silent"))
                OPatchEnv.setSilent(true);
            else if (option.equals("-report"))
                OPatchEnv.setReport(true);
            else if (option.equals("-local"))
                OPatchEnv.setLocal(true);
            else if (option.equals("-verbose"))
                OPatchEnv.setVerbose(true);
            else if (option.equals("-force"))
                OPatchEnv.setForce(true);
            else if (option.equals("-force_conflict"))
                OPatchEnv.setForceConflict(true);
            else if (option.equals("-skip_duplicate"))
                OPatchEnv.setSkipDuplicate(true);
            else if (option.equals("-skip_subset"))
                OPatchEnv.setSkipSubset(true);
            else if (option.equals("-runSql"))
                OPatchEnv.setRunSql(true);
            else if (option.equals("-minDowntime"))
                OPatchEnv.setMinDowntime(true);
            else if (option.equals("-allNode"))
                OPatchEnv.setAllNode(true);
            else if (option.equals("-oop"))
                OPatchEnv.setOOPStatus(true);
            else if (option.equals("-restart"))
                OPatchEnv.setRestarted(true);
            else if (option.equals("-CASPhase1"))
                OPatchEnv.setCASPhase1();
            else if (option.equals("-CASPhase2"))
                OPatchEnv.setCASPhase2();
            else if (option.equals("-FATwoPhase"))
                OPatchEnv.setFATwoPhase();
            else if (option.equals("-casRepoPath"))
                OPatchEnv.setCasRepoPath(valueOf(args, ++i, option));
            else if (option.equals("-oh"))
                OPatchEnv.setCmdOracleHome(valueOf(args, ++i, option));
            else if (option.equals("-id"))
                OPatchEnv.setUserSuppliedPatchIDs(valueOf(args, ++i, option).split(","));
            else if (option.equals("-invPtrLoc"))
            {
                OPatchEnv.setInvPtrLocSpecified();
                OPatchEnv.setInvPtrLoc(valueOf(args, ++i, option));
            }
            else if (option.equals("-jre"))
            {
                OPatchEnv.setJreOptionSpecified(true);
                OPatchEnv.setJreLoc(valueOf(args, ++i, option));
            }
            else if (option.equals("-jdk"))
                OPatchEnv.setJdkLoc(valueOf(args, ++i, option));
            else if (option.equals("-DBSids"))
                sids = valueOf(args, ++i, option).split(",");
            else if (option.equals("-DBNodes"))
                nodes = valueOf(args, ++i, option).split(",", -1);
            else if (option.equals("-sqlScriptFilePath"))
                sqlScript = valueOf(args, ++i, option);
            else if (option.equals("-OCMResponseFileLoc"))
                OPatchEnv.setOCMResponseFileLoc(valueOf(args, ++i, option));
            else
                throw new IllegalArgumentException(OLogger.getString("OUI-68904", new Object[] {option}));
        }
        // The node of each database, in the order of -DBSids; a database without one (or with an
        // empty one) is on this node.
        String[] dbNodes = new String[sids.length];
        Arrays.fill(dbNodes, "");
        System.arraycopy(nodes, 0, dbNodes, 0, Math.min(nodes.length, sids.length));
        OPatchEnv.setDBSids(sids);
        OPatchEnv.setDBNodes(dbNodes);
        OPatchEnv.setSqlScriptFilePath(sqlScript);
        OPatchEnv.setSqlScriptPresence(sqlScript != null);
    }

    private static String valueOf(String[] args, int i, String option)
    {
        if (i >= args.length)
        {
            throw new IllegalArgumentException(OLogger.getString("OUI-68905", new Object[] {option}));
        }
        return args[i];
    }
}
