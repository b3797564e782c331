package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.OHILock;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The patch that stands for a whole util session (napply): the patches it applies and those it
 * rolls back. It has the session's storage ID (<home>/.patch_storage/<ID>), keeps the home and its
 * inventory before anything changes and puts them back when the session fails, runs the make
 * actions and the library regeneration of the patches once, and asks for the shutdown and startup
 * of the home.
 *
 * The restore backup (<home>/.patch_storage/<ID>/backup) holds the inventory folder under
 * inventory/, each file the patches change under home/<path in the home>, and in new_files.txt
 * the paths of those that did not exist.
 */
public class MergedPatchObject
{
    private static final String NEW_FILES = "new_files.txt";

    private String cookedPatchID;
    private PatchObject[] applyPatches;
    private PatchObject[] rollbackPatches;
    private IIPMRWServices rwServices = null;
    private OneOffEntry[] backedUpEntries = new OneOffEntry[0];

    public MergedPatchObject(String cookedPatchID, PatchObject[] applyPatches, PatchObject[] rollbackPatches)
    {
        this.cookedPatchID = cookedPatchID;
        this.applyPatches = applyPatches;
        this.rollbackPatches = rollbackPatches;
    }

    public String getCookedPatchID()
    {
        return cookedPatchID;
    }

    /**
     * True when every patch of the session may be applied one node at a time.
     */
    public boolean isRolling()
    {
        PatchObject[] all = getAllPatches();
        for (int i = 0; i < all.length; i++)
        {
            if (!all[i].isRolling())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a patch of the session needs the home's processes shut down.
     */
    public boolean isShutdown()
    {
        PatchObject[] all = getAllPatches();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].isShutdown())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a patch of the session cannot be applied one node at a time, so all nodes go at once.
     */
    public boolean forceAllNodeMode()
    {
        return !isRolling();
    }

    public String getShutdownMsg()
    {
        return OLogger.getString("OUI-68510", new Object[] { cookedPatchID });
    }

    /**
     * Asks the user to shut down the home's processes when a patch needs it, and, on a cluster
     * home, gives the remote nodes patched with this one (those of -remote_nodes in a minimum
     * downtime run).
     *
     * @return the selection, or null when the home has no other node or the run is -local
     * @throws ExitOPatchException if the user does not go on
     */
    public RacProcessor.MinDowntimeNodeSelection promptForShutdown(String oracleHomePath, IIPMRWServices rwServices)
        throws ExitOPatchException
    {
        if (isShutdown() && !OPatchEnv.proceedWithOperationDefaultYes(getShutdownMsg()))
        {
            throw new ExitOPatchException(OLogger.getString("OUI-68511", new Object[] { cookedPatchID }));
        }
        Vector nodes = rwServices.getNodeList();
        if (OPatchEnv.isLocal() || nodes == null || nodes.size() < 2)
        {
            return null;
        }
        String[] first = OPatchEnv.isMinDowntime() && OPatchEnv.isUserSuppliedRemoteNodes()
            ? OPatchEnv.getUserSuppliedRemoteNodes() : null;
        return new RacProcessor.MinDowntimeNodeSelection(first);
    }

    /**
     * Tells the user that the home's processes may start again, when they were shut down.
     */
    public void promptForStartup(String oracleHomePath, IIPMRWServices rwServices)
    {
        if (isShutdown())
        {
            OLogger.println(OLogger.getString("OUI-68512", new Object[] { oracleHomePath }));
        }
    }

    /**
     * Keeps the inventory folder and every file that the session's patches (those given by ID)
     * change, before anything changes. A report run keeps nothing.
     */
    public void backupForRestore(String oracleHomePath, IIPMRWServices rwServices, String[] applyIDs, String[] rollbackIDs)
        throws RuntimeException
    {
        this.rwServices = rwServices;
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        File backup = new File(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID));
        if (SystemCall.copyRecurse(new File(oracleHomePath, "inventory"), new File(backup, "inventory"), true, true))
        {
            throw new RuntimeException(OLogger.getString("OUI-68513", new Object[] { backup.getPath() }));
        }
        List ids = new ArrayList();
        ids.addAll(Arrays.asList(applyIDs));
        ids.addAll(Arrays.asList(rollbackIDs));
        List entries = new ArrayList();
        StringBuffer newFiles = new StringBuffer();
        Set seen = new LinkedHashSet();
        PatchObject[] all = getAllPatches();
        for (int i = 0; i < all.length; i++)
        {
            if (!ids.contains(all[i].getTripletPatchID()))
            {
                continue;
            }
            entries.add(all[i].toOneOffEntry(oracleHomePath));
            PatchComponent[] comps = all[i].getIncludedPatchComponents();
            for (int j = 0; j < comps.length; j++)
            {
                PatchAction[] pas = comps[j].getAllActions();
                for (int k = 0; k < pas.length; k++)
                {
                    String rel = relative(oracleHomePath, pas[k].getParentFilePath(oracleHomePath));
                    if (rel == null || !seen.add(rel))
                    {
                        continue;
                    }
                    File f = new File(oracleHomePath, rel);
                    if (f.isFile())
                    {
                        SystemCall.backupFile(f, new File(backup, "home" + File.separator + rel));
                    }
                    else if (!f.exists())
                    {
                        newFiles.append(rel).append('\n');
                    }
                }
            }
        }
        try
        {
            FileWriter fw = new FileWriter(new File(backup, NEW_FILES));
            fw.write(newFiles.toString());
            fw.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-68513", new Object[] { backup.getPath() }), e);
        }
        backedUpEntries = (OneOffEntry[])entries.toArray(new OneOffEntry[entries.size()]);
    }

    private static String relative(String oracleHomePath, String path)
    {
        String home = new File(oracleHomePath).getAbsolutePath() + File.separator;
        String abs = path.equals("") ? "" : new File(path).getAbsolutePath();
        return abs.startsWith(home) ? abs.substring(home.length()) : null;
    }

    /**
     * Puts the home and its inventory back as backupForRestore kept them, and removes the patch
     * storage of the given patches of the session.
     *
     * @return true when all was put back (or nothing had changed)
     */
    public boolean restoreOH(String oracleHomePath, OneOffEntry[] entries)
    {
        File backup = new File(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID));
        if (!Rules.SystemWrite_continue())
        {
            return true;
        }
        if (!backup.isDirectory())
        {
            return false;
        }
        OLogger.println(OLogger.getString("OUI-68514", new Object[] { oracleHomePath }));
        boolean errors = false;
        try
        {
            List newFiles = Files.readAllLines(new File(backup, NEW_FILES).toPath());
            for (int i = 0; i < newFiles.size(); i++)
            {
                File f = new File(oracleHomePath, (String)newFiles.get(i));
                errors |= f.exists() && !f.delete();
            }
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog(OLogger.WARNING, e.getMessage());
            errors = true;
        }
        File home = new File(backup, "home");
        errors |= home.isDirectory() && SystemCall.copyRecurse(home, new File(oracleHomePath), true, false);

        // the inventory folder is put back whole, but for the lock this session holds
        File inventory = new File(oracleHomePath, "inventory");
        File lock = new File(oracleHomePath, OHILock.LOCK_FILE);
        File[] current = inventory.listFiles();
        for (int i = 0; current != null && i < current.length; i++)
        {
            errors |= !current[i].equals(lock) && !OPatchSessionHelper.deleteRecurse(current[i].getPath());
        }
        File[] kept = new File(backup, "inventory").listFiles();
        for (int i = 0; kept != null && i < kept.length; i++)
        {
            if (!kept[i].getName().equals(lock.getName()))
            {
                errors |= SystemCall.copyRecurse(kept[i], new File(inventory, kept[i].getName()), true, false);
            }
        }
        for (int i = 0; entries != null && i < entries.length; i++)
        {
            OPatchSessionHelper.deleteRecurse(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, entries[i].getPatchID()));
        }
        if (rwServices != null)
        {
            try
            {
                rwServices.reloadInventory();
            }
            catch (RuntimeException e)
            {
                OLogger.printlnOnLog(OLogger.WARNING, e.getMessage());
                errors = true;
            }
        }
        return !errors;
    }

    /**
     * Puts the home back as restoreOH(home, entries) does, for the patches that backupForRestore kept.
     */
    public boolean restoreOH(String oracleHomePath)
    {
        return restoreOH(oracleHomePath, backedUpEntries);
    }

    /**
     * Runs the make actions of the given patches once each (the same makefile and target of two
     * patches run once), after all of them are applied.
     *
     * @throws RuntimeException if a make fails
     */
    public void invokeConsolidatedMake(String oracleHomePath, PatchObject[] patches) throws RuntimeException
    {
        Set done = new LinkedHashSet();
        for (int i = 0; i < patches.length; i++)
        {
            PatchComponent[] comps = patches[i].getIncludedPatchComponents();
            for (int j = 0; j < comps.length; j++)
            {
                for (int k = 0; k < comps[j].makeList.size(); k++)
                {
                    MakeAction make = (MakeAction)comps[j].makeList.get(k);
                    if (done.add(make.getRawActionEntry()))
                    {
                        make.apply(oracleHomePath, patches[i].getPatchLocation());
                    }
                }
            }
        }
    }

    /**
     * Regenerates the symbol index of each archive that the given patches changed, once, after
     * all of them are applied. The archive is kept in the session's rlib folder first and put
     * back when its regeneration fails.
     */
    public void invokeConsolidatedRLib(String oracleHomePath, PatchObject[] patches)
    {
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        Set archives = new LinkedHashSet();
        for (int i = 0; i < patches.length; i++)
        {
            PatchComponent[] comps = patches[i].getIncludedPatchComponents();
            for (int j = 0; j < comps.length; j++)
            {
                for (int k = 0; k < comps[j].archiveList.size(); k++)
                {
                    archives.add(((ArchiveAction)comps[j].archiveList.get(k)).getParentFilePath(oracleHomePath));
                }
            }
        }
        String rlib = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID) + File.separator + "rlib";
        for (Object o : archives)
        {
            File archive = new File((String)o);
            if (!archive.isFile())
            {
                continue;
            }
            File kept = new File(rlib, archive.getName());
            SystemCall.backupFile(archive, kept);
            if (SystemCall.process("ar s '" + archive.getPath() + "'", null) != 0)
            {
                OLogger.warn("OUI-68515", new Object[] { archive.getPath() });
                SystemCall.backupFile(kept, archive);
            }
        }
    }

    private PatchObject[] getAllPatches()
    {
        PatchObject[] all = new PatchObject[applyPatches.length + rollbackPatches.length];
        System.arraycopy(applyPatches, 0, all, 0, applyPatches.length);
        System.arraycopy(rollbackPatches, 0, all, applyPatches.length, rollbackPatches.length);
        return all;
    }
}
