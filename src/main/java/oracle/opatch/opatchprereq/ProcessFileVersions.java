package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The file versions of FA two-phase patching, cached in OPatchEnv.getPrereqResultFileLoc(home)
 * and keyed by the file's name in the patch: fv_oh.txt holds the versions of the home's files,
 * kept from one apply to the next; for the patches of a run, fv_pi_merge.txt holds the highest
 * version each file gets from them, fv_delta.txt the versions to copy (later than the home's),
 * fv_pi_delete.txt the versions they delete and fv_delta_delete.txt the versions to delete (the
 * home's version, or every one when the home records none); fv_hash.txt names the installed and
 * incoming patches that these were worked out for.
 */
public class ProcessFileVersions
{
    private static final String[] RUN_FILES = { "fv_pi_merge.txt", "fv_delta.txt", "fv_pi_delete.txt",
        "fv_delta_delete.txt", "fv_hash.txt" };

    private NApplyDataSerializer serializer = new NApplyDataSerializer();

    /**
     * True when the cached versions were worked out for these patches; otherwise they are worked
     * out again and cached, and false is returned.
     */
    public boolean validateResult(String oracleHomePath, OneOffEntry[] installed, OneOffEntry[] incoming)
    {
        String dir = OPatchEnv.getPrereqResultFileLoc(oracleHomePath);
        String hash = getHash(installed) + "|" + getHash(incoming);
        try
        {
            String hashFile = dir + File.separator + "fv_hash.txt";
            if (new File(hashFile).exists() && hash.equals(serializer.deserializeFileVersion(hashFile).get("hash")))
            {
                return true;
            }
            Map<String, String> oh = getHomeVersions(dir);
            Map<String, String> piMerge = new HashMap<String, String>();
            Map<String, List<String>> piDelete = new HashMap<String, List<String>>();
            for (int i = 0; i < incoming.length; i++)
            {
                PatchObject po = incoming[i].getPatchObject();
                PatchComponent[] comps = po == null ? new PatchComponent[0] : po.getIncludedPatchComponents();
                for (int j = 0; j < comps.length; j++)
                {
                    addCopyVersions(comps[j].copyList, piMerge);
                    addDeleteVersions(comps[j].deleteList, piDelete);
                }
            }
            Map<String, String> delta = new HashMap<String, String>();
            for (Map.Entry<String, String> e : piMerge.entrySet())
            {
                String inHome = oh.get(e.getKey());
                if (inHome == null || OPatchSessionHelper.isGreaterDecimal(e.getValue(), inHome) == 1)
                {
                    delta.put(e.getKey(), e.getValue());
                }
            }
            Map<String, List<String>> deltaDelete = new HashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> e : piDelete.entrySet())
            {
                String inHome = oh.get(e.getKey());
                if (inHome == null)
                {
                    deltaDelete.put(e.getKey(), e.getValue());
                }
                else if (e.getValue().contains(inHome))
                {
                    deltaDelete.put(e.getKey(), new ArrayList<String>(Arrays.asList(inHome)));
                }
            }
            serializer.serializeFileVersion(dir + File.separator + "fv_oh.txt", oh);
            serializer.serializeFileVersion(dir + File.separator + "fv_pi_merge.txt", piMerge);
            serializer.serializeFileVersion(dir + File.separator + "fv_delta.txt", delta);
            serializer.serializeFileVersionList(dir + File.separator + "fv_pi_delete.txt", piDelete);
            serializer.serializeFileVersionList(dir + File.separator + "fv_delta_delete.txt", deltaDelete);
            serializer.serializeFileVersion(hashFile, Collections.singletonMap("hash", hash));
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog("ProcessFileVersions: the file versions cannot be cached in " + dir + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * After an apply, the home's versions take the versions copied and lose the files deleted.
     */
    public void updateCachedFiles(String oracleHomePath)
    {
        String dir = OPatchEnv.getPrereqResultFileLoc(oracleHomePath);
        try
        {
            Map<String, String> oh = getHomeVersions(dir);
            oh.putAll(serializer.deserializeFileVersion(dir + File.separator + "fv_delta.txt"));
            oh.keySet().removeAll(DeleteAction.getDoneDeleteActVer().keySet());
            serializer.serializeFileVersion(dir + File.separator + "fv_oh.txt", oh);
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog("ProcessFileVersions: the home's file versions in " + dir + " are not updated: " + e.getMessage());
        }
    }

    /**
     * Removes the versions cached for the run; the home's versions stay.
     */
    public void cleanCachedFiles(String oracleHomePath)
    {
        String dir = OPatchEnv.getPrereqResultFileLoc(oracleHomePath);
        for (int i = 0; i < RUN_FILES.length; i++)
        {
            new File(dir, RUN_FILES[i]).delete();
        }
    }

    private Map<String, String> getHomeVersions(String dir) throws IOException
    {
        String path = dir + File.separator + "fv_oh.txt";
        return new File(path).exists() ? serializer.deserializeFileVersion(path) : new HashMap<String, String>();
    }

    private static void addCopyVersions(List copies, Map<String, String> versions)
    {
        for (int i = 0; i < copies.size(); i++)
        {
            CopyAction ca = (CopyAction)copies.get(i);
            String known = versions.get(ca.getFilename());
            if (ca.isHasFileVersion()
                && (known == null || OPatchSessionHelper.isGreaterDecimal(ca.getFileVersion(), known) == 1))
            {
                versions.put(ca.getFilename(), ca.getFileVersion());
            }
        }
    }

    private static void addDeleteVersions(List deletes, Map<String, List<String>> versions)
    {
        for (int i = 0; i < deletes.size(); i++)
        {
            DeleteAction da = (DeleteAction)deletes.get(i);
            if (da.getFileVersion().equals(""))
            {
                continue;
            }
            if (!versions.containsKey(da.getFilename()))
            {
                versions.put(da.getFilename(), new ArrayList<String>());
            }
            if (!versions.get(da.getFilename()).contains(da.getFileVersion()))
            {
                versions.get(da.getFilename()).add(da.getFileVersion());
            }
        }
    }

    /**
     * The unique IDs of the patches, in order.
     */
    private static String getHash(OneOffEntry[] entries)
    {
        TreeSet<String> ids = new TreeSet<String>();
        for (int i = 0; i < entries.length; i++)
        {
            ids.add(entries[i].getID());
        }
        return ids.toString();
    }
}
