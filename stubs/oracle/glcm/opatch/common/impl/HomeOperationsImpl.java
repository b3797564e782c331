/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.SessionMode;
import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.glcm.opatch.common.api.install.HomeOperationsException;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchInfo;
import oracle.glcm.opatch.common.api.install.VersionInfo;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiix.OiixLanguage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inventory provider of a home whose inventory holds the provider file
 * {@code <home>/inventory/home_operations.xml} (see README.md): the home's components and the
 * patches recorded on them, each with the component changes its apply made, so that a rollback
 * can undo them. The file is read when the provider is made and when a session opens, and
 * written by saveInventory.
 */
public class HomeOperationsImpl implements HomeOperations
{
    /** The provider file, relative to the home. */
    public static final String FILE = "inventory" + File.separator + "home_operations.xml";

    private final String homeDir;
    private final File file;
    private boolean nextGen;
    private SessionMode mode;
    protected List<ComponentInfoImpl> components = new ArrayList<ComponentInfoImpl>();
    protected Map<String, Element> patches = new LinkedHashMap<String, Element>();
    private final Map<String, Element> removed = new LinkedHashMap<String, Element>();
    /** The patches added since the last save, and the IDs of those removed, by unique id. */
    private final Map<String, Element> addedPatches = new LinkedHashMap<String, Element>();
    private final Map<String, String> removedPatches = new LinkedHashMap<String, String>();
    private Document doc;

    public HomeOperationsImpl(String homeDir) throws HomeOperationsException
    {
        this.homeDir = homeDir;
        this.file = new File(homeDir, FILE);
        load();
    }

    /**
     * The provider of the home: one that reports inventory components when the provider file
     * says version="2", else the first version.
     */
    public static HomeOperations create(String homeDir) throws HomeOperationsException
    {
        Element root = parse(new File(homeDir, FILE)).getDocumentElement();
        return "2".equals(root.getAttribute("version")) ? new HomeOperationsImpl2(homeDir) : new HomeOperationsImpl(homeDir);
    }

    private static Document parse(File f) throws HomeOperationsException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        }
        catch (Exception e)
        {
            throw new HomeOperationsException("Cannot read " + f + ": " + e.getMessage(), e);
        }
    }

    private void load() throws HomeOperationsException
    {
        doc = parse(file);
        Element root = doc.getDocumentElement();
        nextGen = Boolean.parseBoolean(root.getAttribute("nextGen"));
        components = new ArrayList<ComponentInfoImpl>();
        patches = new LinkedHashMap<String, Element>();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (!(nodes.item(i) instanceof Element))
            {
                continue;
            }
            Element e = (Element) nodes.item(i);
            if ("component".equals(e.getTagName()))
            {
                ComponentInfoImpl c = new ComponentInfoImpl(e.getAttribute("name"), e.getAttribute("version"), e.getAttribute("patchLevel"), 0);
                c.setReplacedBy(e.getAttribute("replacedBy"));
                components.add(c);
            }
            else if ("patch".equals(e.getTagName()))
            {
                patches.put(e.getAttribute("upi"), e);
            }
        }
    }

    public void initialize(SessionMode mode) throws HomeOperationsException
    {
        load();
        this.mode = mode;
    }

    public void close()
    {
        mode = null;
    }

    public String getHomeDir()
    {
        return homeDir;
    }

    public VersionInfo getVersionInfo()
    {
        final boolean ng = nextGen;
        return new VersionInfo()
        {
            public boolean isNextGen()
            {
                return ng;
            }
        };
    }

    public Set<ComponentInfo> getPatchComponentsInOHForApply(Set<ComponentInfo> patchComponents)
    {
        Set<String> names = new HashSet<String>();
        for (ComponentInfo c : patchComponents)
        {
            names.add(c.getName());
        }
        Set<ComponentInfo> result = new HashSet<ComponentInfo>();
        for (ComponentInfoImpl c : components)
        {
            if (names.contains(c.getName()))
            {
                result.add(withRefCount(c));
            }
        }
        return result;
    }

    public Map<String, List<ComponentInfo>> getPatchComponentsInOHForRollback(List<String> patchUpis)
    {
        Map<String, List<ComponentInfo>> result = new LinkedHashMap<String, List<ComponentInfo>>();
        for (String upi : patchUpis)
        {
            Set<String> names = new HashSet<String>();
            if (patches.containsKey(upi))
            {
                for (Element c : children(patches.get(upi), "component"))
                {
                    names.add(c.getAttribute("name"));
                }
            }
            List<ComponentInfo> list = new ArrayList<ComponentInfo>();
            for (ComponentInfoImpl c : components)
            {
                if (names.contains(c.getName()))
                {
                    list.add(withRefCount(c));
                }
            }
            result.put(upi, list);
        }
        return result;
    }

    /**
     * Records the patch with the files it changes and its components, leaving out the inventory
     * components its apply removes. A patch recorded before under the same unique id is replaced.
     */
    public void addPatchToInventory(PatchInfo patch) throws HomeOperationsException
    {
        checkWritable();
        Element p = doc.createElement("patch");
        p.setAttribute("id", patch.getPatchId());
        p.setAttribute("upi", upiOf(patch));
        p.setAttribute("subType", patch.getPatchSubType() == null ? "" : patch.getPatchSubType().value());
        p.setAttribute("description", patch.getDescription() == null ? "" : patch.getDescription());
        Calendar applied = patch.getAppliedDate() == null ? Calendar.getInstance() : patch.getAppliedDate();
        p.setAttribute("applied", String.valueOf(applied.getTimeInMillis()));
        p.setAttribute("bugs", join(patch.getBugList()));
        p.setAttribute("prereqs", join(patch.getPreReqs()));
        List<String> languages = new ArrayList<String>();
        for (Locale l : patch.getLanguages())
        {
            languages.add(l.toString());
        }
        p.setAttribute("languages", join(languages));
        p.setAttribute("supersedes", join(patch.getSupersededPatches()));
        for (Map.Entry<FileState, List<File>> e : patch.getAffectedFiles().entrySet())
        {
            for (File f : e.getValue())
            {
                Element fe = doc.createElement("file");
                fe.setAttribute("state", e.getKey().name());
                fe.setAttribute("path", f.getPath());
                p.appendChild(fe);
            }
        }
        for (Map.Entry<ComponentInfo, ComponentCheckResult> e : patch.getPatchComponents().entrySet())
        {
            ComponentInfo c = e.getKey();
            if (isRemovedBy(patch, c))
            {
                continue;
            }
            Element ce = componentElement("component", c.getName(), c.getVersion(), c.getPatchLevel());
            ComponentCheckResult r = e.getValue();
            ce.setAttribute("opt", r == null || r.getComponent() == null ? "R" : r.getComponent().getOptString());
            p.appendChild(ce);
        }
        Element old = patches.put(upiOf(patch), p);
        if (old != null)
        {
            doc.getDocumentElement().removeChild(old);
        }
        doc.getDocumentElement().appendChild(p);
        addedPatches.put(upiOf(patch), p);
    }

    /** Drops the patch's record; its component changes stay known until processPatch undoes them. */
    public void removePatchFromInventory(PatchInfo patch) throws HomeOperationsException
    {
        checkWritable();
        Element p = patches.remove(upiOf(patch));
        if (p == null)
        {
            throw new HomeOperationsException("Patch " + patch.getPatchId() + " is not recorded in " + homeDir);
        }
        doc.getDocumentElement().removeChild(p);
        removed.put(upiOf(patch), p);
        addedPatches.remove(upiOf(patch));
        removedPatches.put(upiOf(patch), patch.getPatchId());
    }

    /**
     * Apply: each component to process gets the patch's patch level, or is added when the home
     * lacks it; each inventory component to remove goes. Every change is noted on the patch's
     * record. Rollback: the changes noted on the patch's record are undone, last first; a
     * component the patch added stays while another recorded patch refers to it.
     */
    public void processPatch(PatchInfo patch) throws HomeOperationsException
    {
        checkWritable();
        String upi = upiOf(patch);
        Element p = patch.isRollBack() && removed.containsKey(upi) ? removed.remove(upi) : patches.get(upi);
        if (p == null)
        {
            throw new HomeOperationsException("Patch " + patch.getPatchId() + " is not recorded in " + homeDir);
        }
        if (patch.isRollBack())
        {
            List<Element> changes = children(p, "change");
            for (int i = changes.size() - 1; i >= 0; i--)
            {
                undo(changes.get(i));
            }
            return;
        }
        for (Map.Entry<ComponentInfo, ComponentCheckResult> e : patch.getPatchComponents().entrySet())
        {
            ComponentInfo c = e.getKey();
            if (e.getValue() == null || !e.getValue().getResult().isProcessComponent() || isRemovedBy(patch, c))
            {
                continue;
            }
            ComponentInfoImpl home = find(c.getName(), c.getVersion(), null);
            if (home == null)
            {
                components.add(new ComponentInfoImpl(c.getName(), c.getVersion(), c.getPatchLevel(), 0));
                note(p, "added", c.getName(), c.getVersion(), c.getPatchLevel());
            }
            else if (c.getPatchLevel() != null && c.getPatchLevel().length() > 0 && !c.getPatchLevel().equals(home.getPatchLevel()))
            {
                note(p, "leveled", c.getName(), c.getVersion(), c.getPatchLevel()).setAttribute("previous", home.getPatchLevel());
                home.setPatchLevel(c.getPatchLevel());
            }
        }
        if (patch.getInventoryComponents() != null)
        {
            for (InventoryComponentInfo ic : patch.getInventoryComponents())
            {
                ComponentInfoImpl home = find(ic.getName(), ic.getVersion(), ic.getPatchLevel());
                if (ic.getAction().isRemove() && home != null && ic.getComponentCheckResult() != null
                        && ic.getComponentCheckResult().getResult().isProcessComponent())
                {
                    components.remove(home);
                    note(p, "removed", ic.getName(), ic.getVersion(), ic.getPatchLevel()).setAttribute("replacedBy", home.getReplacedBy());
                }
            }
        }
    }

    private void undo(Element change)
    {
        String name = change.getAttribute("name");
        String version = change.getAttribute("version");
        String pl = change.getAttribute("patchLevel");
        String kind = change.getAttribute("kind");
        if ("removed".equals(kind))
        {
            ComponentInfoImpl c = new ComponentInfoImpl(name, version, pl, 0);
            c.setReplacedBy(change.getAttribute("replacedBy"));
            components.add(c);
            return;
        }
        ComponentInfoImpl home = find(name, version, pl);
        if (home == null)
        {
            return;
        }
        if ("leveled".equals(kind))
        {
            home.setPatchLevel(change.getAttribute("previous"));
        }
        else if ("added".equals(kind) && refCount(home) == 0)
        {
            components.remove(home);
        }
    }

    /** Writes the home's components and recorded patches to the provider file. */
    public void saveInventory() throws HomeOperationsException
    {
        checkWritable();
        Element root = doc.getDocumentElement();
        for (Element c : children(root, "component"))
        {
            root.removeChild(c);
        }
        List<Element> recorded = children(root, "patch");
        Element first = recorded.isEmpty() ? null : recorded.get(0);
        for (ComponentInfoImpl c : components)
        {
            Element e = componentElement("component", c.getName(), c.getVersion(), c.getPatchLevel());
            if (c.getReplacedBy().length() > 0)
            {
                e.setAttribute("replacedBy", c.getReplacedBy());
            }
            root.insertBefore(e, first);
        }
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(file));
        }
        catch (Exception e)
        {
            throw new HomeOperationsException("Cannot write " + file + ": " + e.getMessage(), e);
        }
        saveInstallInventory();
    }

    /**
     * The provider keeps the home's installer inventory: the patches added and removed since the
     * last save get or lose their one-off entries there too.
     */
    private void saveInstallInventory() throws HomeOperationsException
    {
        if (addedPatches.isEmpty() && removedPatches.isEmpty())
        {
            return;
        }
        try
        {
            OiiiInstallInventory inventory = OiiiInstallInventory.load();
            int idx = inventory.getHomeIndex(homeDir);
            String name = ((OiiiOracleHomeInfo) inventory.getHomes().get(idx)).getName();
            for (Map.Entry<String, String> e : removedPatches.entrySet())
            {
                OiiiInstallOneoffInvEntry entry = inventory.getOneoffInvEntry(e.getValue(), new Vector(), e.getKey(), idx);
                if (entry != null)
                {
                    inventory.removeOneoffInvEntry(entry);
                }
            }
            for (Map.Entry<String, Element> e : addedPatches.entrySet())
            {
                Element p = e.getValue();
                OiiiInstallOneoffInvEntry entry = inventory.getOneoffInvEntry(p.getAttribute("id"), new Vector(), e.getKey(), idx);
                if (entry != null)
                {
                    inventory.removeOneoffInvEntry(entry);
                }
                Vector bugs = new Vector(Arrays.asList(p.getAttribute("bugs").split(",")));
                inventory.addOneoffInvEntry(inventory.createOneoffInvEntry(p.getAttribute("id"), bugs, true, name,
                    e.getKey(), p.getAttribute("description"), OiixLanguage.strToVect(p.getAttribute("languages")),
                    idx, null), name);
            }
            inventory.saveInstallInventory();
            addedPatches.clear();
            removedPatches.clear();
        }
        catch (Exception e)
        {
            throw new HomeOperationsException("Cannot record the patches in the inventory of " + homeDir + ": "
                + e.getMessage(), e);
        }
    }

    private void checkWritable() throws HomeOperationsException
    {
        if (mode == SessionMode.READ)
        {
            throw new HomeOperationsException("The inventory of " + homeDir + " is open for reading only");
        }
    }

    /** The home's component (name, version, and the patch level unless it is null). */
    protected ComponentInfoImpl find(String name, String version, String patchLevel)
    {
        for (ComponentInfoImpl c : components)
        {
            if (patchLevel == null ? c.getName().equals(name) && c.getVersion().equals(version) : c.is(name, version, patchLevel))
            {
                return c;
            }
        }
        return null;
    }

    /** How many recorded patches refer to the component. */
    protected int refCount(ComponentInfoImpl c)
    {
        int n = 0;
        for (Element p : patches.values())
        {
            for (Element pc : children(p, "component"))
            {
                if (c.is(pc.getAttribute("name"), pc.getAttribute("version"), pc.getAttribute("patchLevel")))
                {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** The option string ("R" or "O") under which the first recorded patch refers to it, else "R". */
    protected String optOf(ComponentInfoImpl c)
    {
        for (Element p : patches.values())
        {
            for (Element pc : children(p, "component"))
            {
                if (c.is(pc.getAttribute("name"), pc.getAttribute("version"), pc.getAttribute("patchLevel")))
                {
                    return pc.getAttribute("opt");
                }
            }
        }
        return "R";
    }

    private ComponentInfoImpl withRefCount(ComponentInfoImpl c)
    {
        return new ComponentInfoImpl(c.getName(), c.getVersion(), c.getPatchLevel(), refCount(c));
    }

    private boolean isRemovedBy(PatchInfo patch, ComponentInfo c)
    {
        if (patch.getInventoryComponents() != null)
        {
            for (InventoryComponentInfo ic : patch.getInventoryComponents())
            {
                if (ic.getAction().isRemove() && ic.getName().equals(c.getName()) && ic.getVersion().equals(c.getVersion()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Notes a component change on the patch's record. */
    private Element note(Element patch, String kind, String name, String version, String patchLevel)
    {
        Element e = componentElement("change", name, version, patchLevel);
        e.setAttribute("kind", kind);
        patch.appendChild(e);
        return e;
    }

    private Element componentElement(String tag, String name, String version, String patchLevel)
    {
        Element e = doc.createElement(tag);
        e.setAttribute("name", name);
        e.setAttribute("version", version);
        e.setAttribute("patchLevel", patchLevel == null ? "" : patchLevel);
        return e;
    }

    private static List<Element> children(Element parent, String tag)
    {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i) instanceof Element && tag.equals(((Element) nodes.item(i)).getTagName()))
            {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static String upiOf(PatchInfo patch)
    {
        return patch.getPatchUpi() == null ? patch.getPatchId() : patch.getPatchUpi();
    }

    private static String join(List<String> values)
    {
        StringBuilder sb = new StringBuilder();
        for (String v : values)
        {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }
}
