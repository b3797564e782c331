package oracle.opatch.ipm;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * The installer inventory as read for one locked home: the homes of the central inventory, and
 * the components and one-off entries of this home. It is opened under the session of an OHILock
 * and can only be saved while that session holds the writer lock.
 */
public class RawInventory
{
    private static RawInventory instance = null;

    private String oracleHomePath;
    private OHILock session;
    private OiiiInstallInventory installInventory;
    private int index;
    private Vector comps;
    private Vector oneoffs;
    private Properties properties;

    private RawInventory(String oracleHomePath, OHILock session)
    {
        this.oracleHomePath = oracleHomePath;
        this.session = session;
    }

    /**
     * Gives the inventory of a home. A writable inventory is always read anew from disk, under
     * the writer lock; a read-only one is kept while the same home is asked for.
     */
    public static synchronized RawInventory getInstance(String oracleHomePath, OHILock session,
            boolean writable) throws IOException
    {
        if (writable && !session.isWriterLock())
        {
            throw new IOException(OLogger.getString("OUI-68203", new Object[] { oracleHomePath }));
        }
        if (instance == null || writable || !instance.oracleHomePath.equals(oracleHomePath))
        {
            RawInventory inv = new RawInventory(oracleHomePath, session);
            inv.load();
            instance = inv;
        }
        instance.session = session;
        return instance;
    }

    private void load() throws IOException
    {
        try
        {
            installInventory = OiiiInstallInventory.load();
            index = installInventory.getHomeIndex(oracleHomePath);
            comps = installInventory.getCompInvEntries(index);
            oneoffs = installInventory.getOneoffInvEntries(index);
            properties = installInventory.getHomeProperties(index);
        }
        catch (IOException e)
        {
            throw new IOException(OLogger.getString("OUI-68202", new Object[] { oracleHomePath, e.getMessage() }), e);
        }
        StringBuffer buff = new StringBuffer("RawInventory::load() home ");
        buff.append(oracleHomePath);
        buff.append(" has index ");
        buff.append(index);
        OLogger.debug(buff);
    }

    /**
     * @return the index of the loaded home in the central inventory, -1 if it is not registered
     */
    public static Integer getIndex()
    {
        return Integer.valueOf(instance == null ? -1 : instance.index);
    }

    /**
     * @return true if an inventory is loaded or the inventory pointer names one that can be read
     */
    public static boolean isInstallInventoryExist()
    {
        return instance != null || OiiiInstallInventory.exists();
    }

    /**
     * @return the one-off entries of the loaded home (empty if it has none or no inventory)
     */
    public static Vector getAllOneoffInvEntries()
    {
        Vector entries = null;
        if (instance != null)
        {
            entries = instance.oneoffs;
        }
        return (entries == null) ? new Vector() : entries;
    }

    /**
     * Reads this home's inventory again from disk.
     */
    public RawInventory reload() throws RuntimeException
    {
        try
        {
            load();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        return this;
    }

    public void clearInventory()
    {
        installInventory = null;
        synchronized (RawInventory.class)
        {
            if (instance == this)
            {
                instance = null;
            }
        }
    }

    public String getOracleHomePath()
    {
        return oracleHomePath;
    }

    /**
     * @return the entries of an installed component, an empty Vector if it is not installed, or
     *         null if the home has no inventory
     */
    public Vector getCompInvEntries(String compName, Integer homeIdx)
    {
        return getCompInvEntries(compName, null, homeIdx);
    }

    /**
     * @return the entries of an installed component of exactly the given version (any version
     *         when null), or null if the home has no inventory
     */
    public Vector<OiiiInstallCompInvEntry> getCompInvEntries(String compName, OiiiVersion exactVer,
            Integer homeIdx)
    {
        Vector all;
        try
        {
            all = installInventory.getCompInvEntries(homeIdx.intValue());
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-68202", new Object[] { oracleHomePath, e.getMessage() }), e);
        }
        if (all == null)
        {
            return null;
        }
        Vector<OiiiInstallCompInvEntry> result = new Vector<OiiiInstallCompInvEntry>();
        for (Object o : all)
        {
            OiiiInstallCompInvEntry comp = (OiiiInstallCompInvEntry) o;
            if (comp.getCompInstallID().getName().equals(compName)
                    && (exactVer == null || comp.getVersion().equals(exactVer)))
            {
                result.add(comp);
            }
        }
        return result;
    }

    /**
     * @return all installed components of this home, or null if it has no inventory
     */
    Vector getCompInvEntries()
    {
        return comps;
    }

    /**
     * @return the one-off entries of this home, or null if it has no inventory
     */
    Vector getOneoffInvEntries()
    {
        return oneoffs;
    }

    public Vector getHomes()
    {
        return installInventory.getHomes();
    }

    /**
     * @return the GUID of the home at the given path, or null if it has none
     */
    public String getGUID(String oracleHomePath)
    {
        try
        {
            Properties props = installInventory.getHomeProperties(installInventory.getHomeIndex(oracleHomePath));
            return (props == null) ? null : props.getProperty("GUID");
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-68202", new Object[] { oracleHomePath, e.getMessage() }), e);
        }
    }

    public OPatchSDK.OracleHome[] getOracleHomes()
    {
        Vector homes = getHomes();
        OPatchSDK.OracleHome[] result = new OPatchSDK.OracleHome[homes.size()];
        for (int i = 0; i < result.length; i++)
        {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
            result[i] = new OPatchSDK.OracleHome(home.getName(), home.getLocation());
        }
        return result;
    }

    /**
     * @return true if this home's inventory records the home's properties
     */
    public boolean isOracleHomeInfoExist()
    {
        return properties != null;
    }

    public boolean isCRSHome()
    {
        OiiiOracleHomeInfo home = home();
        return home != null && home.isCRSHome();
    }

    /**
     * @return the name of this home in the central inventory, or null if it is not registered
     */
    public String getOracleHomeName()
    {
        OiiiOracleHomeInfo home = home();
        return (home == null) ? null : home.getName();
    }

    public String getLocalNode()
    {
        OiiiOracleHomeInfo home = home();
        return (home == null) ? null : home.getLocalNode();
    }

    /**
     * @return the platform ID of this home (its ARU_ID property), or null if it has none
     */
    public Integer getARUID()
    {
        String id = property("ARU_ID");
        try
        {
            return (id == null) ? null : Integer.valueOf(id.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public String getARUIDDescription()
    {
        return property("ARU_ID_DESCRIPTION");
    }

    /**
     * @return the location of this home as the central inventory records it
     */
    public String getLocation()
    {
        OiiiOracleHomeInfo home = home();
        return (home == null) ? null : home.getLocation();
    }

    public Vector getNodeList()
    {
        OiiiOracleHomeInfo home = home();
        return (home == null) ? new Vector() : home.getNodeList();
    }

    public String getAdditionalOracleHomeProperty(String propertyName)
    {
        return property(propertyName);
    }

    /**
     * @return the folder of a recorded patch's saved metadata, or null if the home has no such
     *         patch
     */
    public String getXMLInvLocation(String patchID)
    {
        Vector entries = getAllOneoffInvEntries();
        for (Object o : entries)
        {
            if (((OiiiInstallOneoffInvEntry) o).getPatchID().equals(patchID))
            {
                return OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID);
            }
        }
        return null;
    }

    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String patchID, Vector langs, String uid,
            String homeName) throws OiiiOneoffException
    {
        Vector homes = getHomes();
        for (int i = 0; i < homes.size(); i++)
        {
            if (((OiiiOracleHomeInfo) homes.get(i)).getName().equals(homeName))
            {
                return installInventory.getOneoffInvEntry(patchID, langs, uid, i);
            }
        }
        throw new OiiiOneoffException("no home named " + homeName + " in the inventory");
    }

    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String patchID, Vector langs, String uid,
            int homeIdx, String homePath) throws OiiiOneoffException
    {
        if (homeIdx != installInventory.getHomeIndex(homePath))
        {
            throw new OiiiOneoffException("home " + homePath + " is not the home with index " + homeIdx);
        }
        return installInventory.getOneoffInvEntry(patchID, langs, uid, homeIdx);
    }

    public OiiiInstallOneoffInvEntry createOneoffInvEntry(String patchID, Vector bugs,
            boolean rollbackable, String homeName, String uniqueID, String desc, Vector langs,
            int homeIdx, Vector subsetEntries) throws OiiiOneoffException
    {
        return installInventory.createOneoffInvEntry(patchID, bugs, rollbackable, homeName,
                uniqueID, desc, langs, homeIdx, subsetEntries);
    }

    public void addOneoffInvEntry(OiiiInstallOneoffInvEntry entry, String homeName)
            throws OiiiOneoffException
    {
        installInventory.addOneoffInvEntry(entry, homeName);
    }

    public void removeOneoffInvEntry(OiiiInstallOneoffInvEntry entry) throws OiiiOneoffException
    {
        installInventory.removeOneoffInvEntry(entry);
    }

    public boolean updateCompVersion(String comp, OiiiVersion ver, int homeIdx) throws IOException
    {
        return installInventory.updateCompVersion(comp, ver, homeIdx);
    }

    /**
     * Writes the changed inventory to disk; only while the writer lock is held.
     */
    public void saveInstallInventory() throws IOException
    {
        if (!session.isWriterLock())
        {
            throw new IOException(OLogger.getString("OUI-68203", new Object[] { oracleHomePath }));
        }
        installInventory.saveInstallInventory();
    }

    private OiiiOracleHomeInfo home()
    {
        return (index < 0) ? null : (OiiiOracleHomeInfo) getHomes().get(index);
    }

    private String property(String name)
    {
        return (properties == null) ? null : properties.getProperty(name);
    }
}
