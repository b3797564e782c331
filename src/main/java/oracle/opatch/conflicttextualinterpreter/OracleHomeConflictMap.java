package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The inactive patches of the home (OPatchEnv.getOracleHome()), those that another installed patch
 * supersedes, each with its supersets, as the home's inventory records them. Read from the
 * inventory on first use, and again for another home.
 */
public class OracleHomeConflictMap
{
    private static OracleHomeConflictMap instance;

    private String oracleHome;
    private LinkedHashMap<IPatch, Collection<IPatch>> supersetsOf = new LinkedHashMap<IPatch, Collection<IPatch>>();

    private OracleHomeConflictMap(String oracleHome, OneOffEntry[] installed, OneOffEntry[] inactive)
    {
        this.oracleHome = oracleHome;
        for (int i = 0; i < inactive.length; i++)
        {
            Collection<String> supersetIDs = inactive[i].getSupersetPatchIDs();
            Collection<IPatch> supersets = new ArrayList<IPatch>();
            for (int j = 0; j < installed.length; j++)
            {
                if (supersetIDs.contains(installed[j].getPatchID()))
                {
                    supersets.add(new Patch(installed[j], true));
                }
            }
            supersetsOf.put(new Patch(inactive[i], true), supersets);
        }
    }

    /**
     * The map of the current home, or null when the home or its inventory cannot be read.
     */
    public static OracleHomeConflictMap getInstance()
    {
        if (instance == null || !instance.oracleHome.equals(currentHome()))
        {
            instance = read();
        }
        return instance;
    }

    private static String currentHome()
    {
        try
        {
            return OPatchEnv.getOracleHome();
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    private static OracleHomeConflictMap read()
    {
        String oracleHome = currentHome();
        try
        {
            IIPMReadServices readServices = PrereqSession.getReadServices(oracleHome);
            return new OracleHomeConflictMap(oracleHome, readServices.getAllInstalledPatches(),
                                             readServices.getInactivePatches());
        }
        catch (Throwable t)
        {
            OLogger.debug("OracleHomeConflictMap::read() cannot read the patches of \"" + oracleHome + "\": " + t.getMessage());
            return null;
        }
    }

    /**
     * The inactive patches of the home.
     */
    public Collection<IPatch> getSubsetIPatches()
    {
        return supersetsOf.keySet();
    }

    /**
     * The installed patches that supersede the given inactive patch.
     */
    public Collection<IPatch> getSupersetPatches(IPatch inactivePatch)
    {
        Collection<IPatch> supersets = supersetsOf.get(inactivePatch);
        return supersets == null ? new ArrayList<IPatch>() : supersets;
    }

    private boolean isInactive(String patchID)
    {
        for (IPatch p : supersetsOf.keySet())
        {
            if (p.getPatchId().equals(patchID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the home again and tells the user which patches are inactive now that were not when the
     * map was last read (all of them when it was not read before), with the patches that supersede
     * each.
     */
    public static void printToInActivePatchMessage()
    {
        OracleHomeConflictMap before = instance;
        instance = read();
        if (instance == null)
        {
            return;
        }
        for (IPatch inactivePatch : instance.getSubsetIPatches())
        {
            if (before != null && before.oracleHome.equals(instance.oracleHome) && before.isInactive(inactivePatch.getPatchId()))
            {
                continue;
            }
            StringBuffer ids = new StringBuffer();
            for (IPatch superset : instance.getSupersetPatches(inactivePatch))
            {
                ids.append(ids.length() == 0 ? "" : ", ").append(superset.getPatchId());
            }
            OLogger.info("OUI-68300", new Object[] { inactivePatch.getPatchId(), ids.toString() });
        }
    }
}
