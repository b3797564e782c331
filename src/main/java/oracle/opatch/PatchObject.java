package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * A patch read from its folder: the metadata in <patch>/etc/config/patch.xml (IDs, flags, bugs,
 * platforms, components and their actions) and the files under <patch>/files. The disable
 * switches take steps out of the apply of this patch.
 */
public class PatchObject
{
    private String patchLocation;
    private PatchInventory patchInventory = new PatchInventory();
    private PatchComponent[] patchComponents;
    private List<String> prereqs = new ArrayList<String>();
    private String patchType;
    private String patchSubType;
    private boolean rollbackable;
    private boolean online;
    private boolean sqlRelated;
    private boolean sparseCopy;
    private boolean composite;
    private boolean rolling;
    private boolean shutdown;
    private OneOffEntry oneOffEntry = null;

    private boolean fuserCheck = true;
    private boolean promptForShutdown = true;
    private boolean promptForStartup = true;
    private boolean restoreFileCreation = true;
    private boolean systemCommandCheck = true;
    private boolean makeAction = true;
    private boolean regenerateLibrary = true;
    private boolean prePostInit = true;

    /**
     * An installed patch known only from the home's inventory: its metadata and components as the
     * read services rebuild them from the patch's one-off entry (populatePatchInventoryAndComps).
     */
    public PatchObject(String patchLocation, PatchInventory patchInventory, PatchComponent[] patchComponents)
    {
        this.patchLocation = patchLocation;
        this.patchInventory = patchInventory;
        this.patchComponents = patchComponents;
        patchType = "singleton";
        patchSubType = "update";
        rollbackable = true;
        rolling = true;
    }

    /**
     * Reads the patch in patchLocation; a folder with no metadata file, or with metadata that
     * cannot be read, gives a PatchValidationException with the tool's message.
     */
    public PatchObject(String patchLocation) throws PatchValidationException
    {
        this.patchLocation = patchLocation;
        File xml = new File(patchLocation, "etc" + File.separator + "config" + File.separator + "patch.xml");
        if (!xml.isFile())
        {
            throw new PatchValidationException(OLogger.getString("OUI-67840", new Object[] { patchLocation, xml.getPath() }));
        }
        try
        {
            Element patch = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
            if (!patch.getTagName().equals("patch") || patch.getAttribute("id").equals(""))
            {
                throw new Exception("no <patch> element with an id");
            }
            patchInventory.patchID = patch.getAttribute("id");
            patchInventory.uniquePatchID = patch.getAttribute("uniqueId");
            patchInventory.patchDescription = patch.getAttribute("description");
            patchInventory.patchLanguage = attr(patch, "language", "en");
            patchInventory.sqlMigrate = flag(patch, "sqlMigrate", false);
            patchInventory.setRawCreationDate(patch.getAttribute("date"));
            patchType = attr(patch, "type", "singleton");
            patchSubType = attr(patch, "subtype", "update");
            rollbackable = flag(patch, "rollbackable", true);
            online = flag(patch, "online", false);
            sqlRelated = flag(patch, "sql", false);
            sparseCopy = flag(patch, "sparse", false);
            composite = flag(patch, "composite", false);
            rolling = flag(patch, "rolling", true);
            shutdown = flag(patch, "shutdown", false);

            List<PatchComponent> comps = new ArrayList<PatchComponent>();
            int[] lineNumber = { 1 };
            NodeList children = patch.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                if (!(children.item(i) instanceof Element))
                {
                    continue;
                }
                Element e = (Element)children.item(i);
                String tag = e.getTagName();
                if (tag.equals("bug"))
                {
                    patchInventory.bugsToFix.add(new Bug(e.getAttribute("number"), e.getAttribute("description")));
                }
                else if (tag.equals("platform"))
                {
                    patchInventory.supportedPlatforms.add(new Platform(e.getAttribute("name"), e.getAttribute("id")));
                }
                else if (tag.equals("prereq"))
                {
                    prereqs.add(e.getAttribute("id"));
                }
                else if (tag.equals("component"))
                {
                    comps.add(new PatchComponent(this, e, lineNumber));
                }
                else
                {
                    throw new Exception("unknown element <" + tag + ">");
                }
            }
            patchComponents = comps.toArray(new PatchComponent[comps.size()]);
        }
        catch (Exception e)
        {
            throw new PatchValidationException(OLogger.getString("OUI-67841", new Object[] { xml.getPath(), e.getMessage() }));
        }
    }

    private static String attr(Element e, String name, String dflt)
    {
        String v = e.getAttribute(name);
        return v.equals("") ? dflt : v;
    }

    private static boolean flag(Element e, String name, boolean dflt)
    {
        return Boolean.parseBoolean(attr(e, name, String.valueOf(dflt)));
    }

    public String getPatchLocation()
    {
        return patchLocation;
    }

    public PatchInventory getPatchInventory()
    {
        return patchInventory;
    }

    public String getPatchID()
    {
        return patchInventory.patchID;
    }

    /**
     * The unique ID (UPI); the patch ID when the metadata gives none.
     */
    public String getPatchUniqID()
    {
        return patchInventory.getPSENumber();
    }

    public String getOriginalPatchID()
    {
        return getPatchID();
    }

    public String getTripletPatchID()
    {
        return getPatchID();
    }

    public String getCookedPatchID()
    {
        return getPatchID();
    }

    /**
     * "singleton" unless the metadata says otherwise ("snowball" for a language patch).
     */
    public String getPatchType()
    {
        return patchType;
    }

    /**
     * "update" unless the metadata says "upgrade".
     */
    public String getPatchSubType()
    {
        return patchSubType;
    }

    public String getPatchLanguage()
    {
        return patchInventory.getPatchLanguage();
    }

    public Bug[] getBugsToFix()
    {
        return (Bug[])patchInventory.bugsToFix.toArray(new Bug[patchInventory.bugsToFix.size()]);
    }

    public String[] getBugsToFixAsString()
    {
        Bug[] bugs = getBugsToFix();
        String[] ids = new String[bugs.length];
        for (int i = 0; i < bugs.length; i++)
        {
            ids[i] = bugs[i].getBugID();
        }
        return ids;
    }

    public Vector getBugsToFixVector()
    {
        Vector v = new Vector();
        String[] ids = getBugsToFixAsString();
        for (int i = 0; i < ids.length; i++)
        {
            v.add(ids[i]);
        }
        return v;
    }

    /**
     * The patches this one needs: those of the metadata, then those the conflict checks added to
     * the patch's entry.
     */
    public String[] getPrereqOneOffs()
    {
        Set<String> ids = new LinkedHashSet<String>(prereqs);
        if (oneOffEntry != null)
        {
            String[] added = oneOffEntry.getPrereqPatchIDs();
            for (int i = 0; i < added.length; i++)
            {
                ids.add(added[i]);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    public boolean isRollBackable()
    {
        return rollbackable;
    }

    public boolean isNotRollBackable()
    {
        return !rollbackable;
    }

    public boolean isOnlinePatch()
    {
        return online;
    }

    public boolean isSqlRelatedActions()
    {
        return sqlRelated;
    }

    public boolean isSparseCopy()
    {
        return sparseCopy;
    }

    public boolean isComposite()
    {
        return composite;
    }

    public boolean isRolling()
    {
        return rolling;
    }

    public boolean isShutdown()
    {
        return shutdown;
    }

    public PatchComponent[] getPatchComponents()
    {
        return patchComponents;
    }

    /**
     * The components this patch processes; every component of the metadata is included.
     */
    public PatchComponent[] getIncludedPatchComponents()
    {
        return patchComponents;
    }

    public PatchAction[] getPatchActionsForComponent(PatchComponent pc)
    {
        return pc.getAllActions();
    }

    /**
     * The actions of the component that the apply of this patch runs, in the order it runs them:
     * pre scripts, the file actions in metadata order, make, post scripts. Make and the scripts
     * are left out when they are disabled.
     */
    public PatchAction[] getImmediatePatchActionsToExecuteForComponent(PatchComponent pc)
    {
        List list = new ArrayList();
        if (prePostInit)
        {
            list.addAll(pc.preScriptList);
        }
        PatchAction[] all = pc.getAllActions();
        for (int i = 0; i < all.length; i++)
        {
            if (!(all[i] instanceof MakeAction) && !(all[i] instanceof ScriptAction))
            {
                list.add(all[i]);
            }
        }
        if (makeAction)
        {
            list.addAll(pc.makeList);
        }
        if (prePostInit)
        {
            list.addAll(pc.postScriptList);
        }
        return (PatchAction[])list.toArray(new PatchAction[list.size()]);
    }

    public CopyAction[] getAllIncludedCopyActions()
    {
        List list = new ArrayList();
        PatchComponent[] comps = getIncludedPatchComponents();
        for (int i = 0; i < comps.length; i++)
        {
            list.addAll(comps[i].copyList);
        }
        return (CopyAction[])list.toArray(new CopyAction[list.size()]);
    }

    /**
     * The system commands that the actions to run need in the home (make, ar, sh); none when the
     * system command check is disabled.
     */
    public String[] getExecutables(String oracleHomePath)
    {
        Set<String> exes = new LinkedHashSet<String>();
        PatchComponent[] comps = getIncludedPatchComponents();
        for (int i = 0; systemCommandCheck && i < comps.length; i++)
        {
            PatchAction[] actions = getImmediatePatchActionsToExecuteForComponent(comps[i]);
            for (int j = 0; j < actions.length; j++)
            {
                if (actions[j] instanceof MakeAction)
                {
                    exes.add("make");
                }
                else if (actions[j] instanceof ArchiveAction)
                {
                    exes.add("ar");
                }
                else if (actions[j] instanceof ScriptAction)
                {
                    exes.add("sh");
                }
            }
        }
        return exes.toArray(new String[exes.size()]);
    }

    /**
     * The patch's entry; the same entry on every call, so the relations found for it stay with
     * the patch.
     */
    public OneOffEntry toOneOffEntry(String oracleHomePath)
    {
        if (oneOffEntry == null)
        {
            oneOffEntry = new OneOffEntry(this);
        }
        return oneOffEntry;
    }

    public OneOffEntry getOneOffEntryObj()
    {
        return toOneOffEntry(null);
    }

    public void disableFuserCheck()
    {
        fuserCheck = false;
    }

    public boolean isFuserCheck()
    {
        return fuserCheck;
    }

    public void disablePromptForShutdown()
    {
        promptForShutdown = false;
    }

    public void disablePromptForStartup()
    {
        promptForStartup = false;
    }

    public void disableRestoreFileCreation()
    {
        restoreFileCreation = false;
    }

    public void disableSystemCommandCheck()
    {
        systemCommandCheck = false;
    }

    public void disableMakeAction()
    {
        makeAction = false;
    }

    public void disableRegenerateLibrary()
    {
        regenerateLibrary = false;
    }

    public void disablePrePostInit()
    {
        prePostInit = false;
    }

    /**
     * Two patch objects are equal when they stand for the same patch (the same unique ID).
     */
    public boolean equals(Object o)
    {
        return (o instanceof PatchObject) && getPatchUniqID().equals(((PatchObject)o).getPatchUniqID());
    }

    public int hashCode()
    {
        return getPatchUniqID().hashCode();
    }

    public String toString()
    {
        return getPatchID();
    }
}
