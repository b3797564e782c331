package oracle.opatch.opatchutil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchValidationException;
import oracle.opatch.RacFileCreator;
import oracle.opatch.Rules;
import oracle.opatch.napplyhelper.CreateMergedPatch;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Helpers of the util commands (napply and the others): the patches of the session, read from the
 * patch base directory, and the installed patches marked for automatic rollback.
 */
public class OPatchUtilHelper
{
    private static final String PATCH_LIST = "patchlist.txt";

    /**
     * The patches under the session's patch base directory as entries: every patch folder there,
     * in name order, or only the folders named by -id.
     */
    public static OneOffEntry[] getPatchesToApply(String oracleHomePath, String sessionName)
        throws PatchValidationException
    {
        String baseDir = OUSession.getPatchBaseDir();
        File base = new File(baseDir == null ? "" : baseDir);
        if (!base.isDirectory())
        {
            throw new PatchValidationException(OLogger.getString("OUI-67750", new Object[] { baseDir }));
        }
        ArrayList dirs = new ArrayList();
        if (OPatchEnv.isUserSuppliedPatchIDs())
        {
            String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
            for (int i = 0; i < ids.length; i++)
            {
                File dir = new File(base, ids[i]);
                if (!dir.isDirectory())
                {
                    throw new PatchValidationException(OLogger.getString("OUI-67751",
                        new Object[] { ids[i], baseDir }));
                }
                dirs.add(dir);
            }
        }
        else
        {
            File[] all = base.listFiles();
            Arrays.sort(all);
            for (int i = 0; i < all.length; i++)
            {
                if (all[i].isDirectory())
                {
                    dirs.add(all[i]);
                }
            }
        }
        if (dirs.isEmpty())
        {
            throw new PatchValidationException(OLogger.getString("OUI-67752", new Object[] { baseDir }));
        }
        OneOffEntry[] entries = new OneOffEntry[dirs.size()];
        for (int i = 0; i < entries.length; i++)
        {
            String loc = ((File)dirs.get(i)).getPath();
            OLogger.debug("OPatchUtilHelper: reading the patch in " + loc + " for " + sessionName);
            entries[i] = new PatchObject(loc).toOneOffEntry(oracleHomePath);
        }
        return entries;
    }

    /**
     * The patches that the given entries stand for.
     */
    public static PatchObject[] getPatchesToApply(String oracleHomePath, OneOffEntry[] entries,
        String sessionName)
    {
        PatchObject[] pos = new PatchObject[entries.length];
        for (int i = 0; i < entries.length; i++)
        {
            pos[i] = entries[i].getPatchObject();
        }
        return pos;
    }

    public static String[] getPatchLocs(PatchObject[] patchObjects)
    {
        String[] locs = new String[patchObjects.length];
        for (int i = 0; i < patchObjects.length; i++)
        {
            locs[i] = patchObjects[i].getPatchLocation();
        }
        return locs;
    }

    /**
     * The installed patches that the run rolls back because an incoming patch supersedes them.
     */
    public static OneOffEntry[] getAutoRollbackOneOffs()
    {
        OneOffEntry[] list = OPatchEnv.getAutoRollbackList();
        return list == null ? new OneOffEntry[0] : list;
    }

    /**
     * The patches of getAutoRollbackOneOffs, read from their saved metadata in the home where the
     * entry does not carry it.
     */
    public static PatchObject[] getAutoRollbackPatchObjects(String oracleHomePath)
        throws PatchValidationException
    {
        OneOffEntry[] list = getAutoRollbackOneOffs();
        PatchObject[] pos = new PatchObject[list.length];
        for (int i = 0; i < list.length; i++)
        {
            pos[i] = list[i].getPatchObject();
            if (pos[i] == null)
            {
                pos[i] = new PatchObject(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, list[i].getPatchID()));
            }
        }
        return pos;
    }

    /**
     * Makes the storage of a util session, <home>/.patch_storage/<session's ID>, unless the run
     * writes nothing.
     */
    public static void createUtilSessionPatchStorageLocation(String oracleHomePath, String cookedPatchID)
    {
        File dir = new File(getUtilSessionPatchStorageLocation(oracleHomePath, cookedPatchID));
        if (Rules.SystemWrite_continue() && !dir.isDirectory() && !dir.mkdirs())
        {
            throw new RuntimeException(OLogger.getString("OUI-68060", new Object[] { oracleHomePath }));
        }
    }

    public static String getUtilSessionPatchStorageLocation(String oracleHomePath, String cookedPatchID)
    {
        return OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    }

    /**
     * Makes the folder of the session's storage that keeps the archives before their symbol
     * index is regenerated (MergedPatchObject.invokeConsolidatedRLib).
     */
    public static void setupRLibBackupDir(String oracleHomePath, String cookedPatchID)
    {
        if (Rules.SystemWrite_continue())
        {
            new File(getUtilSessionPatchStorageLocation(oracleHomePath, cookedPatchID), "rlib").mkdirs();
        }
    }

    /**
     * Adds a patch that the session starts to apply to the session's patch list
     * (<session storage>/patchlist.txt, one "id:session" line each).
     */
    public static void createAndUpdatePatchList(String oracleHomePath, String cookedPatchID, PatchObject po,
        String sessionName) throws IOException
    {
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        FileWriter fw = new FileWriter(new File(getUtilSessionPatchStorageLocation(oracleHomePath, cookedPatchID),
            PATCH_LIST), true);
        fw.write(po.getPatchID() + ":" + sessionName + "\n");
        fw.close();
    }

    /**
     * Tells the user, after a failed session, that the home was put back, or, when that failed
     * too, which patches the session had started to apply and where their backups are.
     */
    public static void warnRestoreMessage(String sessionName, String patchStorageLoc, boolean restored)
    {
        if (restored)
        {
            OLogger.warn("OUI-68530", new Object[] { sessionName });
            return;
        }
        StringBuffer ids = new StringBuffer();
        try
        {
            List lines = Files.readAllLines(new File(patchStorageLoc, PATCH_LIST).toPath());
            for (int i = 0; i < lines.size(); i++)
            {
                String line = (String)lines.get(i);
                ids.append(i == 0 ? "" : ",").append(line.substring(0, line.indexOf(':')));
            }
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog(e.getMessage());
        }
        OLogger.error("OUI-68531", new Object[] { sessionName, ids.toString(), patchStorageLoc });
    }

    public static boolean isAutoRollbackNeeded()
    {
        return getAutoRollbackOneOffs().length != 0;
    }

    /**
     * The data of a binary-only apply of the patches when no checks ran before in this run: all
     * of them go, with the run's automatic rollbacks, under a new merged patch.
     */
    public static NApplyData prepareNApplyData(PatchObject[] patchObjects)
    {
        String oracleHomePath = OPatchEnv.getOracleHome();
        NApplyData data = new NApplyData();
        OneOffEntry[] entries = new OneOffEntry[patchObjects.length];
        for (int i = 0; i < entries.length; i++)
        {
            entries[i] = patchObjects[i].toOneOffEntry(oracleHomePath);
        }
        data.setPatchesToApply(entries);
        data.setCanGoPatches(new PrereqSet(entries));
        data.setCanGoFlag(entries.length != 0);
        data.setApOneOffs(entries);
        data.setApPatchObjects(patchObjects);
        data.setArbPatchObjects(getAutoRollbackPatchObjects(oracleHomePath));
        new CreateMergedPatch(data).merge(oracleHomePath, data);
        return data;
    }

    /**
     * Writes the lists that bring the remote nodes to the home's state after a session that
     * applied the given patches (and rolled back the auto-rollback ones) into the session's
     * storage, unless the user asked that no such lists be made.
     */
    public static void generateRacFiles(String oracleHomePath, PatchObject[] patchObjects, String cookedPatchID,
                                        String sessionName) throws IOException
    {
        String patchStorageRac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer("OPatchUtilHelper::generateRacFiles() " + sessionName + " ");
        OLogger.debug(buff.append(patchStorageRac).append(OPatchEnv.isCreateRacFile() ? "" : ": not asked for"));
        if (OPatchEnv.isCreateRacFile())
        {
            RacFileCreator.createRacFiles(oracleHomePath, patchStorageRac, patchObjects,
                isAutoRollbackNeeded() ? getAutoRollbackPatchObjects(oracleHomePath) : null);
        }
    }
}
