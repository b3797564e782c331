/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;
import oracle.sysman.oii.oiix.OiixLanguage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The installer inventory: the central inventory (the registered homes, in
 * &lt;inventory_loc&gt;/inventory.xml, found through the inventory pointer file) and each home's
 * own inventory (&lt;home&gt;/inventory/home_inventory.xml: the home's properties, its installed
 * components and its one-off patches). Both are plain XML files; README.md describes them. A
 * home's inventory is read when first asked for and written back by saveInstallInventory. This
 * replacement keeps no mini patch sets.
 */
public class OiiiInstallInventory
{
    public static final String CENTRAL_INVENTORY_FILE = "inventory.xml";
    public static final String HOME_INVENTORY_FILE = "inventory" + File.separator + "home_inventory.xml";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Vector homes = new Vector();
    private Map<Integer, HomeData> homeData = new HashMap<Integer, HomeData>();

    /** One home's inventory as read from its file. */
    private static class HomeData
    {
        Properties properties;
        Vector comps = new Vector();
        Vector oneoffs = new Vector();
        boolean changed;
    }

    private OiiiInstallInventory()
    {
    }

    /**
     * @return true if the inventory pointer names a central inventory that can be read
     */
    public static boolean exists()
    {
        try
        {
            return new File(new OiipgPropertyLoader().getLocationFileLoc(), CENTRAL_INVENTORY_FILE).canRead();
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Reads the central inventory named by the inventory pointer.
     */
    public static OiiiInstallInventory load() throws IOException
    {
        File central = new File(new OiipgPropertyLoader().getLocationFileLoc(), CENTRAL_INVENTORY_FILE);
        OiiiInstallInventory inv = new OiiiInstallInventory();
        NodeList list = parse(central).getDocumentElement().getElementsByTagName("home");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element home = (Element) list.item(i);
            Vector nodes = new Vector();
            NodeList nodeList = home.getElementsByTagName("node");
            for (int j = 0; j < nodeList.getLength(); j++)
                nodes.add(((Element) nodeList.item(j)).getAttribute("name"));
            inv.homes.add(new OiiiOracleHomeInfo(home.getAttribute("name"), home.getAttribute("location"),
                    Boolean.parseBoolean(home.getAttribute("crs")), nodes, home.getAttribute("localNode")));
        }
        return inv;
    }

    /**
     * @return the registered homes (OiiiOracleHomeInfo), in inventory order
     */
    public Vector getHomes()
    {
        return homes;
    }

    /**
     * @return the index of the home at the given location, or -1 if it is not registered
     */
    public int getHomeIndex(String location)
    {
        String wanted = canonical(location);
        for (int i = 0; i < homes.size(); i++)
        {
            if (canonical(((OiiiOracleHomeInfo) homes.get(i)).getLocation()).equals(wanted))
                return i;
        }
        return -1;
    }

    /**
     * @return the installed components (OiiiInstallCompInvEntry) of a home, or null if the home
     *         has no inventory
     */
    public Vector getCompInvEntries(int homeIdx) throws IOException
    {
        HomeData data = getHomeData(homeIdx);
        return (data == null) ? null : data.comps;
    }

    /**
     * @return the one-off entries (OiiiInstallOneoffInvEntry) of a home, or null if the home has
     *         no inventory
     */
    public Vector getOneoffInvEntries(int homeIdx) throws IOException
    {
        HomeData data = getHomeData(homeIdx);
        return (data == null) ? null : data.oneoffs;
    }

    /**
     * @return the properties of a home (GUID, ARU_ID, ...), or null if its inventory has none
     */
    public Properties getHomeProperties(int homeIdx) throws IOException
    {
        HomeData data = getHomeData(homeIdx);
        return (data == null) ? null : data.properties;
    }

    /**
     * Builds a one-off entry for a home; addOneoffInvEntry records it. The subset entries are the
     * installed patches that the new one supersedes.
     */
    public OiiiInstallOneoffInvEntry createOneoffInvEntry(String patchID, Vector bugs,
            boolean rollbackable, String homeName, String uniqueID, String description,
            Vector languages, int homeIdx, Vector subsetEntries) throws OiiiOneoffException
    {
        checkHome(homeIdx, homeName);
        Vector bugNumbers = new Vector();
        for (Object bug : bugs)
            bugNumbers.add(String.valueOf(bug));
        Vector subsetIDs = new Vector();
        if (subsetEntries != null)
        {
            for (Object subset : subsetEntries)
                subsetIDs.add(((OiiiInstallOneoffInvEntry) subset).getPatchID());
        }
        return new OiiiInstallOneoffInvEntry(patchID, uniqueID, description, rollbackable,
                languages, bugNumbers, subsetIDs, homeIdx);
    }

    /**
     * Records an entry in its home's inventory, stamped with the current time.
     */
    public void addOneoffInvEntry(OiiiInstallOneoffInvEntry entry, String homeName)
            throws OiiiOneoffException
    {
        HomeData data = checkHome(entry.getHomeIndex(), homeName);
        if (findOneoff(data, entry.getPatchID(), null, entry.getUniqueID()) != null)
            throw new OiiiOneoffException("patch " + entry.getPatchID() + " is already in the inventory of home " + homeName);
        entry.setAppliedDate(new Date());
        data.oneoffs.add(entry);
        data.changed = true;
    }

    /**
     * Takes an entry out of its home's inventory.
     */
    public void removeOneoffInvEntry(OiiiInstallOneoffInvEntry entry) throws OiiiOneoffException
    {
        HomeData data = checkHome(entry.getHomeIndex(), null);
        if (!data.oneoffs.remove(entry))
            throw new OiiiOneoffException("patch " + entry.getPatchID() + " is not in the inventory");
        data.changed = true;
    }

    /**
     * Finds a home's one-off entry by patch id; an empty language list or unique id matches any.
     * 
     * @return the entry, or null if the home has none such
     */
    public OiiiInstallOneoffInvEntry getOneoffInvEntry(String patchID, Vector languages,
            String uniqueID, int homeIdx) throws OiiiOneoffException
    {
        return findOneoff(checkHome(homeIdx, null), patchID, languages, uniqueID);
    }

    /**
     * Sets the version of a home's installed component.
     * 
     * @return false if the home has no such component
     */
    public boolean updateCompVersion(String component, OiiiVersion version, int homeIdx)
            throws IOException
    {
        HomeData data = getHomeData(homeIdx);
        boolean found = false;
        for (int i = 0; data != null && i < data.comps.size(); i++)
        {
            OiiiInstallCompInvEntry comp = (OiiiInstallCompInvEntry) data.comps.get(i);
            if (comp.getCompInstallID().getName().equals(component))
            {
                comp.setVersion(version);
                found = true;
            }
        }
        if (found)
            data.changed = true;
        return found;
    }

    /**
     * Writes every home inventory that changed since it was read.
     */
    public void saveInstallInventory() throws IOException
    {
        for (Iterator<Map.Entry<Integer, HomeData>> it = homeData.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<Integer, HomeData> e = it.next();
            if (e.getValue() != null && e.getValue().changed)
            {
                write(e.getKey().intValue(), e.getValue());
                e.getValue().changed = false;
            }
        }
    }

    private HomeData checkHome(int homeIdx, String homeName) throws OiiiOneoffException
    {
        if (homeIdx < 0 || homeIdx >= homes.size())
            throw new OiiiOneoffException("no home with index " + homeIdx + " in the inventory");
        OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(homeIdx);
        if (homeName != null && !homeName.equals(home.getName()))
            throw new OiiiOneoffException("home " + homeName + " is not the home with index " + homeIdx);
        try
        {
            HomeData data = getHomeData(homeIdx);
            if (data == null)
                throw new OiiiOneoffException("home " + home.getLocation() + " has no inventory");
            return data;
        }
        catch (IOException e)
        {
            throw new OiiiOneoffException(e.getMessage());
        }
    }

    private static OiiiInstallOneoffInvEntry findOneoff(HomeData data, String patchID,
            Vector languages, String uniqueID)
    {
        for (Object o : data.oneoffs)
        {
            OiiiInstallOneoffInvEntry entry = (OiiiInstallOneoffInvEntry) o;
            if (!entry.getPatchID().equals(patchID))
                continue;
            if (uniqueID != null && uniqueID.length() > 0 && !uniqueID.equals(entry.getUniqueID()))
                continue;
            if (languages != null && !languages.isEmpty()
                    && !new HashSet(languages).equals(new HashSet(entry.getLanguages())))
                continue;
            return entry;
        }
        return null;
    }

    private HomeData getHomeData(int homeIdx) throws IOException
    {
        Integer key = Integer.valueOf(homeIdx);
        if (homeIdx < 0 || homeIdx >= homes.size())
            return null;
        if (!homeData.containsKey(key))
            homeData.put(key, read(homeIdx));
        return homeData.get(key);
    }

    private HomeData read(int homeIdx) throws IOException
    {
        File file = homeFile(homeIdx);
        if (!file.exists())
            return null;
        HomeData data = new HomeData();
        Element root = parse(file).getDocumentElement();
        NodeList props = root.getElementsByTagName("properties");
        if (props.getLength() > 0)
        {
            data.properties = new Properties();
            NodeList list = ((Element) props.item(0)).getElementsByTagName("property");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element p = (Element) list.item(i);
                data.properties.setProperty(p.getAttribute("name"), p.getAttribute("value"));
            }
        }
        NodeList comps = root.getElementsByTagName("component");
        for (int i = 0; i < comps.getLength(); i++)
        {
            Element c = (Element) comps.item(i);
            Vector platforms = new Vector();
            String[] ids = c.getAttribute("platforms").split(",");
            for (int j = 0; j < ids.length; j++)
            {
                if (ids[j].trim().length() > 0)
                    platforms.add(ids[j].trim());
            }
            OiiiCompInstallID id = new OiiiCompInstallID(c.getAttribute("name"),
                    new OiiiVersion(c.getAttribute("version")), platforms, new OiiiVersion("0.0.0.0.0"),
                    1, 2, OiiiReleaseLevels.DefaultReleaseLevel());
            String patchSet = c.getAttribute("patchSet");
            data.comps.add(new OiiiInstallCompInvEntry(id, OiixLanguage.strToVect(c.getAttribute("languages")),
                    Boolean.parseBoolean(c.getAttribute("topLevel")),
                    patchSet.length() == 0 ? null : new OiiiVersion(patchSet)));
        }
        NodeList oneoffs = root.getElementsByTagName("oneoff");
        for (int i = 0; i < oneoffs.getLength(); i++)
        {
            Element o = (Element) oneoffs.item(i);
            OiiiInstallOneoffInvEntry entry = new OiiiInstallOneoffInvEntry(o.getAttribute("id"),
                    o.getAttribute("uniqueId"), o.getAttribute("description"),
                    !"false".equals(o.getAttribute("rollbackable")),
                    OiixLanguage.strToVect(o.getAttribute("languages")), split(o.getAttribute("bugs")),
                    split(o.getAttribute("subsets")), homeIdx);
            if (o.getAttribute("applied").length() > 0)
            {
                try
                {
                    entry.setAppliedDate(new SimpleDateFormat(DATE_FORMAT).parse(o.getAttribute("applied")));
                }
                catch (ParseException e)
                {
                    throw new IOException(file + ": bad applied date " + o.getAttribute("applied"));
                }
            }
            NodeList bases = o.getElementsByTagName("base");
            for (int j = 0; j < bases.getLength(); j++)
            {
                Element b = (Element) bases.item(j);
                entry.addBaseComp(new OiiiCompIdOhPair(new OiiiCompInstallID(b.getAttribute("name"),
                        new OiiiVersion(b.getAttribute("version")), new Vector(), new OiiiVersion("0.0.0.0.0"),
                        1, 2, OiiiReleaseLevels.DefaultReleaseLevel()), homeIdx));
            }
            NodeList files = o.getElementsByTagName("file");
            for (int j = 0; j < files.getLength(); j++)
            {
                Element f = (Element) files.item(j);
                entry.getFilesPatched().add(new OiiiFileMapFileEntry(f.getAttribute("path"),
                        f.hasAttribute("owner") ? f.getAttribute("owner") : null,
                        f.hasAttribute("parentDir") ? f.getAttribute("parentDir") : null));
            }
            data.oneoffs.add(entry);
        }
        return data;
    }

    private void write(int homeIdx, HomeData data) throws IOException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("homeInventory");
            doc.appendChild(root);
            if (data.properties != null)
            {
                Element props = doc.createElement("properties");
                root.appendChild(props);
                for (String name : data.properties.stringPropertyNames())
                {
                    Element p = doc.createElement("property");
                    p.setAttribute("name", name);
                    p.setAttribute("value", data.properties.getProperty(name));
                    props.appendChild(p);
                }
            }
            for (Object o : data.comps)
            {
                OiiiInstallCompInvEntry comp = (OiiiInstallCompInvEntry) o;
                Element c = doc.createElement("component");
                c.setAttribute("name", comp.getCompInstallID().getName());
                c.setAttribute("version", comp.getVersion().getVerString());
                c.setAttribute("languages", join(comp.getLanguages()));
                c.setAttribute("topLevel", String.valueOf(comp.isTopLevel()));
                c.setAttribute("platforms", join(comp.getCompInstallID().getPlatforms()));
                if (comp.getPatchInvEntry() != null)
                    c.setAttribute("patchSet", comp.getPatchInvEntry().toString());
                root.appendChild(c);
            }
            for (Object o : data.oneoffs)
            {
                OiiiInstallOneoffInvEntry entry = (OiiiInstallOneoffInvEntry) o;
                Element e = doc.createElement("oneoff");
                e.setAttribute("id", entry.getPatchID());
                e.setAttribute("uniqueId", entry.getUniqueID());
                e.setAttribute("description", entry.getDescription());
                e.setAttribute("rollbackable", String.valueOf(entry.isRollbackable()));
                if (entry.getAppliedDate() != null)
                    e.setAttribute("applied", new SimpleDateFormat(DATE_FORMAT).format(entry.getAppliedDate()));
                e.setAttribute("languages", join(entry.getLanguages()));
                e.setAttribute("bugs", join(entry.getBugs()));
                e.setAttribute("subsets", join(entry.getSubsetIDs()));
                for (Object b : entry.getBaseComps())
                {
                    OiiiCompInstallID id = ((OiiiCompIdOhPair) b).getCompInstallID();
                    Element base = doc.createElement("base");
                    base.setAttribute("name", id.getName());
                    base.setAttribute("version", id.getVersion().getVerString());
                    e.appendChild(base);
                }
                for (Object f : entry.getFilesPatched())
                {
                    OiiiFileMapFileEntry fe = (OiiiFileMapFileEntry) f;
                    Element file = doc.createElement("file");
                    file.setAttribute("path", fe.getFilePath());
                    if (fe.getOwnerFilePath() != null)
                        file.setAttribute("owner", fe.getOwnerFilePath());
                    if (fe.getParentDirPath() != null)
                        file.setAttribute("parentDir", fe.getParentDirPath());
                    e.appendChild(file);
                }
                root.appendChild(e);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(homeFile(homeIdx)));
        }
        catch (Exception e)
        {
            throw new IOException("cannot write " + homeFile(homeIdx) + ": " + e.getMessage(), e);
        }
    }

    private File homeFile(int homeIdx)
    {
        return new File(((OiiiOracleHomeInfo) homes.get(homeIdx)).getLocation(), HOME_INVENTORY_FILE);
    }

    private static Document parse(File file) throws IOException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    private static Vector split(String list)
    {
        Vector result = new Vector();
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].trim().length() > 0)
                result.add(items[i].trim());
        }
        return result;
    }

    private static String join(Vector items)
    {
        StringBuffer buff = new StringBuffer();
        for (Object item : items)
        {
            if (buff.length() > 0)
                buff.append(',');
            buff.append(item);
        }
        return buff.toString();
    }

    private static String canonical(String path)
    {
        try
        {
            return new File(path).getCanonicalPath();
        }
        catch (IOException e)
        {
            return new File(path).getAbsolutePath();
        }
    }
}
