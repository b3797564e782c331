package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchsdk.FailedPrereqException;

/**
 * Steps shared by the sessions of the tool.
 */
public class OPatchSessionHelper
{
    /**
     * Takes the writer lock on a home for a session.
     */
    public static IIPMRWServices lockInventory(String oracleHomePath) throws RuntimeException
    {
        OLogger.debug(new StringBuffer("OPatchSessionHelper::lockInventory() " + oracleHomePath));
        // a home served by a common-API provider is patched through the provider
        OPatchEnv.checkAndSetCupFlag(oracleHomePath);
        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        rwServices.lock(oracleHomePath);
        // the home's local node, which the apply steps read before the cluster step
        OPatchExternalFactory.getRac(oracleHomePath).getInstance(rwServices, true);
        return rwServices;
    }

    /**
     * Gives up the lock a session took with lockInventory.
     */
    public static void releaseInventory(IIPMRWServices rwServices)
    {
        if (rwServices != null)
        {
            OLogger.debug(new StringBuffer("OPatchSessionHelper::releaseInventory()"));
            rwServices.release();
        }
    }

    /**
     * Loads what a cluster run needs to reach the remote nodes: the remote shell named by the
     * system property OPatch.REMOTE_SHELL, else by the environment variable OPATCH_REMOTE_SHELL.
     */
    public static void loadRACRelatedLibFile()
    {
        String shell = System.getProperty("OPatch.REMOTE_SHELL", System.getenv("OPATCH_REMOTE_SHELL"));
        OLogger.debug(new StringBuffer("OPatchSessionHelper::loadRACRelatedLibFile() remote shell: " + shell));
        RacProcessor.setRemoteShell(shell);
    }

    /**
     * Whether a file of the home can be written: an existing file must be writable, a new one
     * needs a writable folder.
     */
    public static boolean CanWrite(String oracleHomePath, java.io.File f)
    {
        java.io.File parent = f.getAbsoluteFile().getParentFile();
        return f.exists() ? f.canWrite() : (parent != null && parent.canWrite());
    }

    /**
     * Compares two dotted versions number by number (a missing number counts as 0, a part that
     * is not a number compares as text): 1 when v1 is greater, 0 when equal, -1 when less.
     */
    public static int isGreaterDecimal(String v1, String v2)
    {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            try
            {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            }
            catch (NumberFormatException e)
            {
                c = x.compareTo(y);
            }
            if (c != 0)
            {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Deletes a file or a folder with all it holds; true when nothing is left.
     */
    public static boolean deleteRecurse(String path)
    {
        java.io.File f = new java.io.File(path);
        java.io.File[] children = f.isDirectory() ? f.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++)
        {
            deleteRecurse(children[i].getPath());
        }
        return f.delete() || !f.exists();
    }

    /**
     * Finds the online patches of the run that the home has already: applying them again adds
     * databases to them. Their IDs become the session's SID information.
     */
    public static void checkIfSidAddition(String oracleHomePath, PatchObject[] patchObjects)
    {
        OneOffEntry[] installed = PrereqSession.getReadServices(oracleHomePath).getInstalledPatchesIncludeInactive();
        HashSet ids = new HashSet();
        for (int i = 0; i < patchObjects.length; i++)
        {
            for (int j = 0; patchObjects[i].isOnlinePatch() && j < installed.length; j++)
            {
                if (installed[j].getPatchID().equals(patchObjects[i].getPatchID()))
                {
                    OLogger.printlnOnLog("Online patch " + installed[j].getPatchID() + " is applied for more databases.");
                    ids.add(installed[j].getPatchID());
                }
            }
        }
        OPatchEnv.setSidInformation(ids);
    }

    /**
     * Keeps the patches that the incoming patches need (their prereqs) as the session's list.
     */
    public static void getWlsPatchProfile(PatchObject[] patchObjects)
    {
        ArrayList prereqs = new ArrayList();
        for (int i = 0; i < patchObjects.length; i++)
        {
            String[] ids = patchObjects[i].getPrereqOneOffs();
            for (int j = 0; j < ids.length; j++)
            {
                if (!prereqs.contains(ids[j]))
                {
                    prereqs.add(ids[j]);
                }
            }
        }
        OPatchEnv.setWlsPrereqOneOffsList(prereqs);
    }

    public static boolean hasNonHotPatch(PrereqSet set)
    {
        return getPatchIDs(set, Boolean.FALSE).length() != 0;
    }

    public static boolean hasHotPatch(PrereqSet set)
    {
        return getPatchIDs(set, Boolean.TRUE).length() != 0;
    }

    /** The IDs of the online patches of the set, comma-separated. */
    public static String getHotPatchIDs(PrereqSet set)
    {
        return getPatchIDs(set, Boolean.TRUE);
    }

    /** The IDs of the patches of the set, comma-separated. */
    public static String getPatchIDs(PrereqSet set)
    {
        return getPatchIDs(set, null);
    }

    private static String getPatchIDs(PrereqSet set, Boolean online)
    {
        StringBuffer ids = new StringBuffer();
        OneOffEntry[] entries = set.getAllElements();
        for (int i = 0; i < entries.length; i++)
        {
            PatchObject po = entries[i].getPatchObject();
            if (online == null || online.booleanValue() == (po != null && po.isOnlinePatch()))
            {
                ids.append(ids.length() == 0 ? "" : ",").append(entries[i].getPatchID());
            }
        }
        return ids.toString();
    }

    /**
     * Checks the configuration manager option: its response file must be readable.
     */
    public static void validateOCMOption(String oracleHomePath, IIPMRWServices rwServices) throws OCMException
    {
        if (OPatchEnv.isOCMResponseFile() && !new File(OPatchEnv.getOCMResponseFileLoc()).canRead())
        {
            throw new OCMException(OLogger.getString("OUI-68520", new Object[] { OPatchEnv.getOCMResponseFileLoc() }));
        }
    }

    /**
     * Registers the home with the configuration manager, through the program the setting
     * OCM_REGISTER names, with the response file of the session (deleted afterwards when asked).
     */
    public static void processOCM(IIPMRWServices rwServices, String oracleHomePath) throws OCMException
    {
        if (!OPatchEnv.isOCMResponseFile() || OPatchEnv.isEmOcmSkip() || !Rules.SystemWrite_continue())
        {
            return;
        }
        String loc = OPatchEnv.getOCMResponseFileLoc();
        try
        {
            if (runProgram("OCM_REGISTER", new String[] { loc }, null, oracleHomePath) != 0)
            {
                throw new OCMException(OLogger.getString("OUI-68521", new Object[] { loc }));
            }
        }
        catch (OCMException e)
        {
            throw e;
        }
        catch (RuntimeException e)
        {
            throw new OCMException(e.getMessage());
        }
        if (OPatchEnv.isOcmRespFileDelete())
        {
            new File(loc).delete();
        }
    }

    /**
     * Runs the prerequisite checks of an apply on the patches that go: system space, platform,
     * system commands, active files and applicability.
     *
     * @throws FailedPrereqException if a check fails for an SDK caller (PrereqFailedException otherwise)
     */
    public static void runApplyPrereqs(String oracleHomePath, OneOffEntry[] oneOffs, PatchObject[] patchObjects,
        String[] patchLocs) throws FailedPrereqException
    {
        checkPrereq("CheckSystemSpace", PrereqAPI.checkSystemSpace(oracleHomePath, oneOffs, patchLocs));
        checkPrereq("CheckPatchApplicableOnCurrentPlatform",
            PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, patchObjects));
        for (int i = 0; i < patchObjects.length; i++)
        {
            checkPrereq("CheckSystemCommandAvailable", PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                patchObjects[i].toOneOffEntry(oracleHomePath), patchObjects[i].getExecutables(oracleHomePath)));
            checkPrereq("CheckActiveFilesAndExecutables",
                PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, patchObjects[i]));
        }
        checkPrereq("CheckApplicable", PrereqAPI.checkApplicableIgnoreMisingOptionalComp(oracleHomePath, patchObjects));
    }

    private static void checkPrereq(String name, PrereqResult result) throws FailedPrereqException
    {
        if (result.getResult() == PrereqResult.ExecuteStatus.PASSED)
        {
            return;
        }
        String msg = OLogger.getString("OUI-68525", new Object[] { name, result.toString() });
        OLogger.println(msg);
        if (OPatchEnv.isOPatchSDKMode())
        {
            throw new FailedPrereqException(msg);
        }
        throw new PrereqFailedException(msg);
    }

    /**
     * Checks that the patches to roll back automatically can be rolled back: each is rollbackable
     * and each of its actions finds what it needs under its patch storage.
     */
    public static void runAutoRollbackPrereqs(String oracleHomePath, OneOffEntry[] rollbackOneOffs,
        PatchObject[] rollbackPatchObjects, OneOffEntry[] applyOneOffs) throws PrereqFailedException
    {
        for (int i = 0; i < rollbackPatchObjects.length; i++)
        {
            PatchObject po = rollbackPatchObjects[i];
            String reason = po.isRollBackable() ? null : po.getPatchID();
            PatchComponent[] comps = po.getIncludedPatchComponents();
            for (int j = 0; reason == null && j < comps.length; j++)
            {
                PatchAction[] pas = po.getImmediatePatchActionsToExecuteForComponent(comps[j]);
                for (int k = 0; reason == null && k < pas.length; k++)
                {
                    if (!pas[k].rollbackable(oracleHomePath, po.getCookedPatchID()))
                    {
                        reason = pas[k].getRollbackableDesc(oracleHomePath, comps[j].getName());
                    }
                }
            }
            if (reason != null)
            {
                throw new PrereqFailedException(OLogger.getString("OUI-68526", new Object[] { po.getPatchID(), reason }));
            }
        }
    }

    /**
     * Writes the home's latest session (OPatchEnv.getSessionProperties): its name, its storage
     * ID, the patches it applies and those it rolls back.
     */
    public static void createSessionProperties(String oracleHomePath, String sessionName, String cookedPatchID,
        String[] patchIDs, String[] triggeredPatchIDs)
    {
        Properties prop = new Properties();
        prop.setProperty("SESSION", sessionName);
        prop.setProperty("STORAGE_ID", cookedPatchID);
        prop.setProperty("PATCHES", join(patchIDs));
        prop.setProperty("ROLLED_BACK", join(triggeredPatchIDs));
        OPatchEnv.setupPatchStorage(oracleHomePath);
        storeProperties(new File(OPatchEnv.getSessionProperties(oracleHomePath)), prop);
    }

    private static String join(String[] ids)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < ids.length; i++)
        {
            buff.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return buff.toString();
    }

    /**
     * Writes the patches recorded in the home's inventory, one "id:recorded:bug,bug" line each,
     * after a comment naming the operation.
     */
    public static void writeRecordedEntries(File file, String operation, IIPMRWServices rwServices) throws IOException
    {
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        OneOffEntry[] installed = rwServices.getInstalledPatchesIncludeInactive();
        StringBuffer buff = new StringBuffer("# " + operation + ": patches recorded in the inventory.\n");
        for (int i = 0; i < installed.length; i++)
        {
            PatchObject po = installed[i].getPatchObject();
            buff.append(installed[i].getPatchID()).append(":recorded:");
            buff.append(po == null ? "" : join(po.getBugsToFixAsString())).append('\n');
        }
        file.getParentFile().mkdirs();
        FileWriter fw = new FileWriter(file);
        fw.write(buff.toString());
        fw.close();
    }

    /**
     * Runs a SQL script through the database client (the program the setting SQL_CLIENT names)
     * on each database of this node: "client script [migrate]" with ORACLE_HOME and ORACLE_SID.
     *
     * @throws RuntimeException if no database is given or the client fails
     */
    public static void runSqlScript(String path, boolean sqlMigrate) throws RuntimeException
    {
        if (!Rules.SystemWrite_continue())
        {
            OLogger.printlnOnLog("REPORT: SQL script " + path + " is not run.");
            return;
        }
        String[] sids = getLocalSIDs();
        if (sids.length == 0)
        {
            throw new RuntimeException(OLogger.getString("OUI-68523", new Object[] { path }));
        }
        String[] args = sqlMigrate ? new String[] { path, "migrate" } : new String[] { path };
        for (int i = 0; i < sids.length; i++)
        {
            int rc = runProgram("SQL_CLIENT", args, sids[i], OPatchEnv.getOracleHome());
            if (rc != 0)
            {
                throw new RuntimeException(OLogger.getString("OUI-68524", new Object[] { path, sids[i], String.valueOf(rc) }));
            }
        }
    }

    /**
     * The databases (-DBSids) that run on this node (-DBNodes names the node of each, as long as the SID list; empty means this one).
     */
    private static String[] getLocalSIDs()
    {
        String[] sids = OPatchEnv.getDBSIDs();
        String[] nodes = OPatchEnv.getDBNodes();
        ArrayList local = new ArrayList();
        for (int i = 0; i < sids.length; i++)
        {
            if (nodes[i].equals("") || nodes[i].equals(OPatchEnv.getLocalNode()))
            {
                local.add(sids[i]);
            }
        }
        return (String[])local.toArray(new String[local.size()]);
    }

    /**
     * Runs the outside program that the setting names (the system property OPatch.<setting> or
     * the environment variable OPATCH_<setting>) with ORACLE_HOME and, when given, ORACLE_SID set.
     *
     * @return its exit code
     */
    static int runProgram(String setting, String[] args, String sid, String oracleHomePath) throws RuntimeException
    {
        String program = System.getProperty("OPatch." + setting, System.getenv("OPATCH_" + setting));
        if (program == null || program.equals(""))
        {
            throw new RuntimeException(OLogger.getString("OUI-68522", new Object[] { setting }));
        }
        ArrayList cmd = new ArrayList(Arrays.asList(args));
        cmd.add(0, program);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("ORACLE_HOME", oracleHomePath);
        if (sid != null)
        {
            pb.environment().put("ORACLE_SID", sid);
        }
        try
        {
            Process p = pb.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line = out.readLine(); line != null; line = out.readLine())
            {
                OLogger.printlnOnLog(OLogger.FINE, line);
            }
            out.close();
            return p.waitFor();
        }
        catch (Exception e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67985", new Object[] { cmd, e.getMessage() }), e);
        }
    }

    /**
     * Takes this node's databases out of the SID list of a patch's SQL properties (a patch rolled
     * back automatically no longer runs its SQL there).
     */
    public static void removeSidFromSqlPropertyFile(String oracleHomePath, String cookedPatchID)
    {
        File file = new File(OPatchEnv.getSqlPropertyFilePath(oracleHomePath, cookedPatchID));
        if (!file.isFile() || !Rules.SystemWrite_continue())
        {
            return;
        }
        Properties prop = loadProperties(file);
        List sids = new ArrayList(Arrays.asList(prop.getProperty("SID", "").split(",")));
        sids.removeAll(Arrays.asList(getLocalSIDs()));
        sids.remove("");
        prop.setProperty("SID", join((String[])sids.toArray(new String[sids.size()])));
        storeProperties(file, prop);
    }

    /**
     * Sets the given values (RUNSQL, SID) in a patch's SQL properties.
     */
    public static void setSqlPropertyToFile(Properties values, String oracleHomePath, String cookedPatchID)
    {
        if (!Rules.SystemWrite_continue() || !OPatchEnv.setupSqlPropertyFile(oracleHomePath, cookedPatchID))
        {
            return;
        }
        File file = new File(OPatchEnv.getSqlPropertyFilePath(oracleHomePath, cookedPatchID));
        Properties prop = loadProperties(file);
        prop.putAll(values);
        storeProperties(file, prop);
    }

    /**
     * The home's online patch properties: each online patch's ID with the nodes it is applied on,
     * comma-separated. Empty when the file does not exist.
     */
    public static Properties getOnlinePropertyFromFile(String oracleHomePath)
    {
        return loadProperties(new File(OPatchEnv.getOnlinePropertyFilePath(oracleHomePath)));
    }

    /**
     * Takes the local node out of the online properties of the online patches rolled back
     * automatically, and marks each of their databases on this node for removal of the patch.
     */
    public static void removeOnlineRollbackSids(Properties prop, PatchObject[] rollbackPatches, String localNode,
        String oracleHomePath)
    {
        boolean changed = false;
        for (int i = 0; Rules.SystemWrite_continue() && i < rollbackPatches.length; i++)
        {
            String id = rollbackPatches[i].getPatchID();
            List nodes = new ArrayList(Arrays.asList(prop.getProperty(id, "").split(",")));
            if (rollbackPatches[i].isOnlinePatch() && nodes.remove(localNode))
            {
                String[] sids = getLocalSIDs();
                for (int j = 0; j < sids.length; j++)
                {
                    OPatchEnv.createNewOnlineRollbackFile(oracleHomePath, id, sids[j]);
                }
                nodes.remove("");
                prop.setProperty(id, join((String[])nodes.toArray(new String[nodes.size()])));
                changed = true;
            }
        }
        if (changed)
        {
            storeProperties(new File(OPatchEnv.getOnlinePropertyFilePath(oracleHomePath)), prop);
        }
    }

    /**
     * Records in the home's online properties that an online patch is applied on the node.
     */
    public static void setOnlinePropertyToFile(String oracleHomePath, String localNode, String patchID)
    {
        if (!Rules.SystemWrite_continue() || !OPatchEnv.setupOnlinePropertyFile(oracleHomePath))
        {
            return;
        }
        Properties prop = getOnlinePropertyFromFile(oracleHomePath);
        List nodes = new ArrayList(Arrays.asList(prop.getProperty(patchID, "").split(",")));
        nodes.remove("");
        if (!nodes.contains(localNode))
        {
            nodes.add(localNode);
        }
        prop.setProperty(patchID, join((String[])nodes.toArray(new String[nodes.size()])));
        storeProperties(new File(OPatchEnv.getOnlinePropertyFilePath(oracleHomePath)), prop);
    }

    private static Properties loadProperties(File file)
    {
        Properties prop = new Properties();
        try
        {
            if (file.isFile())
            {
                FileInputStream in = new FileInputStream(file);
                prop.load(in);
                in.close();
            }
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog(OLogger.WARNING, e.getMessage());
        }
        return prop;
    }

    private static void storeProperties(File file, Properties prop)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            prop.store(out, null);
            out.close();
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog(OLogger.WARNING, e.getMessage());
        }
    }

    /**
     * Removes what a session keeps only while it runs: the interim and record inventory files.
     */
    public static void cleanup(String oracleHomePath)
    {
        new File(OPatchEnv.getInterimInventoryFileLoc(oracleHomePath)).delete();
        new File(OPatchEnv.getRecordInventoryFileLoc(oracleHomePath)).delete();
    }
}
