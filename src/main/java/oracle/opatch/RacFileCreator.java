package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Writes and finds the lists under &lt;home&gt;/.patch_storage/&lt;id&gt;/rac that tell how the
 * remote nodes of a cluster are brought to the state of the local home after a session: the
 * files and folders to copy to them (FP, DP), the files and folders to remove there (FR, DR),
 * the makes to run (MP) and the other commands to run (RC). Each list is a text file of one
 * entry a line, written under a temporary name and renamed to its final name when complete, so
 * a list that exists is whole.
 */
public class RacFileCreator
{
    private static final String FP = "files_to_propagate.txt";
    private static final String DP = "dirs_to_propagate.txt";
    private static final String FR = "files_to_remove.txt";
    private static final String DR = "dirs_to_remove.txt";
    private static final String MP = "make_list.txt";
    private static final String RC = "remote_commands.txt";

    /**
     * Writes the lists of a session that applied the given patches and rolled back the others.
     * Every file the patches' actions touch goes to FP when the home has it now and to FR when
     * it is gone; the home's inventory folder and the applied patches' storage go to DP, the
     * storage of the rolled back patches to DR when it is gone. MP holds each make once as
     * "makefile TAB target", RC the post scripts kept in the applied patches' storage.
     */
    public static void createRacFiles(String oracleHomePath, String patchStorageRac, PatchObject[] applied,
                                      PatchObject[] rolledBack) throws IOException
    {
        File dir = new File(patchStorageRac);
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException(OLogger.getString("OUI-68400", new Object[] { patchStorageRac }));
        }
        Collection files = new LinkedHashSet();
        Collection removed = new LinkedHashSet();
        Collection dirs = new LinkedHashSet();
        Collection removedDirs = new LinkedHashSet();
        Collection makes = new LinkedHashSet();
        Collection commands = new LinkedHashSet();
        dirs.add(oracleHomePath + File.separator + "inventory");
        PatchObject[][] sets = { applied, rolledBack };
        for (int s = 0; s < sets.length; s++)
        {
            for (int p = 0; sets[s] != null && p < sets[s].length; p++)
            {
                PatchObject po = sets[s][p];
                String storage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, po.getPatchID());
                if (s == 0 && new File(storage).isDirectory())
                {
                    dirs.add(storage);
                    File[] post = new File(storage + File.separator + "scripts" + File.separator + "post").listFiles();
                    for (int i = 0; post != null && i < post.length; i++)
                    {
                        commands.add(post[i].getPath());
                    }
                }
                else if (s == 1 && !new File(storage).exists())
                {
                    removedDirs.add(storage);
                }
                PatchComponent[] comps = po.getIncludedPatchComponents();
                for (int c = 0; c < comps.length; c++)
                {
                    PatchAction[] actions = po.getPatchActionsForComponent(comps[c]);
                    for (int a = 0; a < actions.length; a++)
                    {
                        if (actions[a] instanceof MakeAction)
                        {
                            makes.add(actions[a].getParentFilePath(oracleHomePath) + "\t" + ((MakeAction)actions[a]).getTarget());
                            continue;
                        }
                        String path = (actions[a] instanceof RemoteShellPropagate)
                            ? ((RemoteShellPropagate)actions[a]).getFilePathToPropagate(oracleHomePath)
                            : actions[a].getParentFilePath(oracleHomePath);
                        if (path != null && !path.equals(""))
                        {
                            (new File(path).exists() ? files : removed).add(path);
                        }
                    }
                }
            }
        }
        write(dir, FP, files);
        write(dir, DP, dirs);
        write(dir, FR, removed);
        write(dir, DR, removedDirs);
        write(dir, MP, makes);
        write(dir, RC, commands);
    }

    /** Writes a list that has entries; an empty one leaves no file. */
    private static void write(File dir, String name, Collection lines) throws IOException
    {
        File last = new File(dir, name);
        last.delete();
        if (lines.isEmpty())
        {
            return;
        }
        File tmp = new File(dir, name + ".tmp");
        PrintWriter out = new PrintWriter(new FileWriter(tmp));
        try
        {
            for (Iterator it = lines.iterator(); it.hasNext();)
            {
                out.println(it.next());
            }
        }
        finally
        {
            out.close();
        }
        if (out.checkError() || !tmp.renameTo(last))
        {
            throw new IOException(OLogger.getString("OUI-68401", new Object[] { last.getPath() }));
        }
        OLogger.debug(new StringBuffer("RacFileCreator::write() ").append(last).append(" ").append(lines));
    }

    /**
     * Checks that the folder of the lists is there and readable and that no list was left
     * unfinished.
     */
    public static void checkPsRac(String patchStorageRac) throws IOException
    {
        File dir = new File(patchStorageRac);
        if (!dir.isDirectory() || !dir.canRead())
        {
            throw new IOException(OLogger.getString("OUI-68400", new Object[] { patchStorageRac }));
        }
        String[] names = dir.list();
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].endsWith(".tmp"))
            {
                throw new IOException(OLogger.getString("OUI-68401", new Object[] { new File(dir, names[i]).getPath() }));
            }
        }
    }

    private static String finalName(String patchStorageRac, String name)
    {
        File f = new File(patchStorageRac, name);
        return f.isFile() ? f.getPath() : null;
    }

    /** The list of files to copy to the remote nodes, or null when there is none. */
    public static String getFPFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, FP);
    }

    /** The list of folders to copy to the remote nodes, or null when there is none. */
    public static String getDPFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, DP);
    }

    /** The list of files to remove on the remote nodes, or null when there is none. */
    public static String getFRFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, FR);
    }

    /** The list of folders to remove on the remote nodes, or null when there is none. */
    public static String getDRFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, DR);
    }

    /** The make list of the remote nodes, or null when there is none. */
    public static String getMPFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, MP);
    }

    /** The other commands to run on the remote nodes, or null when there are none. */
    public static String getRCFinalName(String patchStorageRac)
    {
        return finalName(patchStorageRac, RC);
    }
}
