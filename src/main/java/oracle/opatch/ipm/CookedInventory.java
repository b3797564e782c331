package oracle.opatch.ipm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.oracle.cie.gdr.external.Distribution;

import oracle.opatch.NGOUIInventoryFactory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiReleaseLevels;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * The home's inventory as the tool uses it: its patches as OneOffEntry and its components as
 * InstalledComponent. A patch whose metadata was saved under &lt;home&gt;/inventory/oneoffs/&lt;id&gt;
 * is read from there. A patch is inactive when another installed patch supersedes it (lists it
 * among its subsets); the others are active.
 */
public class CookedInventory
{
    private static CookedInventory instance = null;

    private RawInventory rawInventory;
    private List<OneOffEntry> allPatches;
    private List<OneOffEntry> activePatches;
    private List<OneOffEntry> inactivePatches;
    private List<OneOffEntry> inactivePSUTrain;

    private CookedInventory()
    {
    }

    public static synchronized CookedInventory getInstance(RawInventory rawInventory)
    {
        if (instance == null || instance.rawInventory != rawInventory)
        {
            instance = new CookedInventory().reload(rawInventory);
        }
        return instance;
    }

    /**
     * Builds the view again from the given raw inventory.
     */
    public CookedInventory reload(RawInventory rawInventory)
    {
        this.rawInventory = rawInventory;
        String oh = rawInventory.getOracleHomePath();
        Vector entries = rawInventory.getOneoffInvEntries();
        if (entries == null)
        {
            entries = new Vector();
        }
        allPatches = new ArrayList<OneOffEntry>();
        Map<String, OneOffEntry> byID = new HashMap<String, OneOffEntry>();
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            OiiiInstallOneoffInvEntry e = (OiiiInstallOneoffInvEntry) it.next();
            OneOffEntry entry;
            File meta = new File(OPatchEnv.getPatchFilemapInfoLoc(oh, e.getPatchID()));
            if (meta.isDirectory())
            {
                entry = new PatchObject(meta.getPath()).toOneOffEntry(oh);
            }
            else
            {
                // no saved metadata: the patch is rebuilt from its entry (bugs and files)
                oracle.opatch.PatchInventory patchInventory = new oracle.opatch.PatchInventory();
                LinkedList comps = new LinkedList();
                IPM.INSTANCE.getReadServices().populatePatchInventoryAndComps(oh, e.getPatchID(), patchInventory, comps);
                patchInventory.uniquePatchID = e.getUniqueID();
                entry = new PatchObject(meta.getPath(), patchInventory,
                    (PatchComponent[]) comps.toArray(new PatchComponent[comps.size()])).toOneOffEntry(oh);
                entry.setPatchDesc(e.getDescription());
                StringBuffer langs = new StringBuffer();
                for (Object lang : e.getLanguages())
                {
                    langs.append(langs.length() == 0 ? "" : ",").append(lang);
                }
                entry.setPatchLanguage(langs.toString());
            }
            entry.setAppliedDate(e.getAppliedDate());
            for (Object subset : e.getSubsetIDs())
            {
                entry.setSubsetPatchID((String) subset);
            }
            allPatches.add(entry);
            byID.put(e.getPatchID(), entry);
        }
        for (OneOffEntry entry : allPatches)
        {
            for (String subsetID : entry.getSubsetPatchIDs())
            {
                OneOffEntry subset = byID.get(subsetID);
                if (subset != null)
                {
                    subset.setSupersetPatchID(entry.getPatchID());
                }
            }
        }
        activePatches = new ArrayList<OneOffEntry>();
        inactivePatches = new ArrayList<OneOffEntry>();
        inactivePSUTrain = new ArrayList<OneOffEntry>();
        for (OneOffEntry entry : allPatches)
        {
            if (!isSuperseded(entry, byID))
            {
                activePatches.add(entry);
                continue;
            }
            inactivePatches.add(entry);
            // a superseded patch that superseded others, or whose superseding patch is itself
            // superseded, is a station of a train of cumulative patches
            boolean inTrain = !entry.getSubsetPatchIDs().isEmpty();
            for (String supersetID : entry.getSupersetPatchIDs())
            {
                inTrain = inTrain || isSuperseded(byID.get(supersetID), byID);
            }
            if (inTrain)
            {
                inactivePSUTrain.add(entry);
            }
        }
        StringBuffer buff = new StringBuffer("CookedInventory::reload() ");
        buff.append(activePatches.size()).append(" active and ");
        buff.append(inactivePatches.size()).append(" inactive patches in ").append(oh);
        OLogger.debug(buff);
        return this;
    }

    private static boolean isSuperseded(OneOffEntry entry, Map<String, OneOffEntry> byID)
    {
        for (String supersetID : entry.getSupersetPatchIDs())
        {
            if (byID.containsKey(supersetID))
            {
                return true;
            }
        }
        return false;
    }

    public void clearInventory()
    {
        rawInventory = null;
        allPatches = activePatches = inactivePatches = inactivePSUTrain = null;
        synchronized (CookedInventory.class)
        {
            if (instance == this)
            {
                instance = null;
            }
        }
    }

    /**
     * @return the active patches, in inventory order
     */
    public OneOffEntry[] getInstalledPatches()
    {
        return activePatches.toArray(new OneOffEntry[activePatches.size()]);
    }

    /**
     * @return every recorded patch, in inventory order
     */
    public OneOffEntry[] getAllInstalledPatches()
    {
        return allPatches.toArray(new OneOffEntry[allPatches.size()]);
    }

    public OneOffEntry[] getInactivePatches()
    {
        return inactivePatches.toArray(new OneOffEntry[inactivePatches.size()]);
    }

    /**
     * @return the inactive patches that belong to a train of cumulative patches
     */
    public OneOffEntry[] getInactivePSUTrain()
    {
        return inactivePSUTrain.toArray(new OneOffEntry[inactivePSUTrain.size()]);
    }

    /**
     * @return the active patches followed by the inactive ones
     */
    public OneOffEntry[] getInstalledPatchesIncludeInactive()
    {
        List<OneOffEntry> result = new ArrayList<OneOffEntry>(activePatches);
        result.addAll(inactivePatches);
        return result.toArray(new OneOffEntry[result.size()]);
    }

    /**
     * @return the installed components, or null if the home has no inventory
     */
    public InstalledComponent[] getInstalledComponents()
    {
        return components(false);
    }

    /**
     * @return the installed top-level components, or null if the home has no inventory
     */
    public InstalledComponent[] getTopLevelInstalledComponents()
    {
        return components(true);
    }

    private InstalledComponent[] components(boolean topLevelOnly)
    {
        Vector comps = rawInventory.getCompInvEntries();
        if (comps == null)
        {
            return null;
        }
        List<InstalledComponent> result = new ArrayList<InstalledComponent>();
        for (Object o : comps)
        {
            OiiiInstallCompInvEntry comp = (OiiiInstallCompInvEntry) o;
            if (!topLevelOnly || comp.isTopLevel())
            {
                result.add(new InstalledComponent(comp.getCompInstallID(), comp.isTopLevel()));
            }
        }
        return result.toArray(new InstalledComponent[result.size()]);
    }

    /**
     * @return one component per distribution of a next-generation home, or null if the home has
     *         no distributions file
     */
    public InstalledComponent[] getNextGenInstalledDistributions()
    {
        List<InstalledComponent> result = new ArrayList<InstalledComponent>();
        try
        {
            for (Distribution d : NGOUIInventoryFactory.getOracleHomeInventory(
                    rawInventory.getOracleHomePath()).getInstalledDistributions())
            {
                OiiiCompInstallID id = new OiiiCompInstallID(d.getName(), new OiiiVersion(d.getVersion()),
                        new Vector(), new OiiiVersion("0.0.0.0.0"), 1, 2, OiiiReleaseLevels.DefaultReleaseLevel());
                result.add(new InstalledComponent(id, true));
            }
        }
        catch (Exception e)
        {
            OLogger.debug(new StringBuffer("CookedInventory::getNextGenInstalledDistributions() " + e.getMessage()));
            return null;
        }
        return result.toArray(new InstalledComponent[result.size()]);
    }

    /**
     * @return the installed components of a next-generation home (one with distributions), or
     *         null for any other home
     */
    public InstalledComponent[] getNextGenInstalledComponents()
    {
        if (getNextGenInstalledDistributions() == null)
        {
            return null;
        }
        return getInstalledComponents();
    }

    /**
     * @return true if the locked home is registered in the central inventory and has its own
     *         inventory
     */
    public boolean isDesiredHome()
    {
        return rawInventory.getOracleHomeName() != null && rawInventory.getCompInvEntries() != null;
    }
}
