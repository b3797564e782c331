/*
 * Holds one component that a patch changes, with its actions sorted by kind into seven public
 * lists. The metadata constructor reads a component element and passes each child element to
 * readAction, which files the new action in the list for its kind and stamps it with a running
 * number shared by all components of the patch. getAllActions merges the lists and sorts them by
 * that stamp, which restores the metadata order. getProductDirectories resolves the component's
 * symbol through the distributions installed in a home.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.Mapping;

import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.patchlevel.FileVersion;
import oracle.opatch.patchlevel.PatchLevel;
import oracle.opatch.patchlevel.PatchLevelFactory;

/**
 * A component that a patch changes (name, version, required or optional, patch level) with the
 * actions the patch carries out on it, one list per kind of action.
 */
public class PatchComponent
{
    /**
     * PatchObject reads copyList, preScriptList, makeList and postScriptList directly to choose
     * and order the actions to run, so each action must sit in the list for its kind.
     */
    public List copyList = new ArrayList();
    public List jarList = new ArrayList();
    public List archiveList = new ArrayList();
    public List deleteList = new ArrayList();
    public List makeList = new ArrayList();
    public List preScriptList = new ArrayList();
    public List postScriptList = new ArrayList();

    private String name;
    private String version;
    private boolean required;
    /**
     * These stay "" and patchObject stays null when the simple constructor is used; the metadata
     * constructor also gets "" for any absent attribute, because DOM getAttribute returns "" for
     * one.
     */
    private String patchLevel = "";
    private String language = "";
    private String symbolName = "";
    private PatchObject patchObject = null;

    public PatchComponent(String name, String version, boolean required)
    {
        this.name = name;
        this.version = version;
        this.required = required;
    }

    /**
     * Reads a <component> element of the patch metadata: its attributes, then its actions in
     * document order; lineNumber counts the actions of the whole patch.
     */
    PatchComponent(PatchObject po, Element comp, int[] lineNumber) throws Exception
    {
        // Required unless the attribute reads "false" in any case: required="FALSE" gives false,
        // while "no" or an absent attribute gives true.
        this(comp.getAttribute("name"), comp.getAttribute("version"),
             !"false".equalsIgnoreCase(comp.getAttribute("required")));
        // This must be set before the actions are read, because readAction takes the patch
        // location and subtype from patchObject.
        this.patchObject = po;
        this.patchLevel = comp.getAttribute("patchLevel");
        this.language = comp.getAttribute("language");
        this.symbolName = comp.getAttribute("symbol");
        // The check runs after this(...) has stored the values; the exception reaches PatchObject,
        // which turns it into a PatchValidationException, so one bad component fails the whole
        // patch.
        if (name.equals("") || version.equals(""))
        {
            throw new Exception("component without name or version");
        }
        // Whitespace and other non-element children are skipped; only elements become actions.
        NodeList children = comp.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof Element)
            {
                Element e = (Element)children.item(i);
                // Post-increment on the shared counter: PatchObject starts it at 1, so a first
                // component with two actions numbers them 1 and 2 and the next component starts at
                // 3.
                OrderedPatchAction action = readAction(e, lineNumber[0]++);
                action.setRawActionEntry(rawEntry(e));
            }
        }
    }

    private OrderedPatchAction readAction(Element e, int line) throws Exception
    {
        String kind = e.getTagName();
        String actName = e.getAttribute("name");
        String path = e.getAttribute("path");
        if (kind.equals("copy"))
        {
            String file = e.getAttribute("file");
            if (file.equals(""))
            {
                // With no file attribute the file is built from path and name: path "lib" and name
                // "a.so" give "lib/a.so", and an empty path gives "a.so".
                file = path.equals("") ? actName : path + "/" + actName;
            }
            String ver = e.getAttribute("version");
            String archive = e.getAttribute("archive");
            CopyAction ca;
            if (!archive.equals(""))
            {
                String files = patchObject.getPatchLocation() + File.separator + "files" + File.separator;
                // Only a lowercase ".zip" at the end is removed: archive "x.zip" gives
                // <patch>/files/x as the target folder.
                String dstDir = files + archive.replaceFirst("\\.zip$", "");
                ca = new CopyAction(this, actName, path, file, line, ver, isTrue(e, "retainPermission", true),
                                    !ver.equals(""), isTrue(e, "updateTimeStamp", false), dstDir, files + archive, dstDir, true);
            }
            else
            {
                ca = new CopyAction(this, actName, path, file, line, isTrue(e, "updateTimeStamp", false), ver,
                                    e.getAttribute("diag"), isTrue(e, "retainPermission", true),
                                    e.getAttribute("permission"), !ver.equals(""));
            }
            // Only a copy with a version gets a version object, built with the patch's subtype.
            if (!ver.equals(""))
            {
                ca.setFileVersionObject(new FileVersion(ver, patchObject.getPatchSubType()));
            }
            copyList.add(ca);
            return ca;
        }
        if (kind.equals("jar"))
        {
            JarAction ja = new JarAction(this, actName, path, e.getAttribute("class"), line);
            jarList.add(ja);
            return ja;
        }
        if (kind.equals("archive"))
        {
            ArchiveAction aa = new ArchiveAction(this, actName, path, e.getAttribute("member"), line);
            archiveList.add(aa);
            return aa;
        }
        if (kind.equals("delete"))
        {
            DeleteAction da = new DeleteAction(this, actName, path, e.getAttribute("version"), line);
            deleteList.add(da);
            return da;
        }
        if (kind.equals("make"))
        {
            MakeAction ma = new MakeAction(this, e.getAttribute("makefile"), path, e.getAttribute("target"), line);
            makeList.add(ma);
            return ma;
        }
        if (kind.equals("prescript"))
        {
            PreScriptAction pa = new PreScriptAction(this, e.getAttribute("file"), line);
            preScriptList.add(pa);
            return pa;
        }
        if (kind.equals("postscript"))
        {
            PostScriptAction pa = new PostScriptAction(this, e.getAttribute("file"), line);
            postScriptList.add(pa);
            return pa;
        }
        // Any other tag name aborts the reading of the component and, through the constructor, of
        // the whole patch.
        throw new Exception("unknown action <" + kind + ">");
    }

    private static boolean isTrue(Element e, String attr, boolean dflt)
    {
        String v = e.getAttribute(attr);
        // An absent or empty attribute gives the default; otherwise only "true" in any case counts
        // as true, so "yes" gives false.
        return v.equals("") ? dflt : Boolean.parseBoolean(v);
    }

    private static String rawEntry(Element e)
    {
        // Only the tag and its attributes are written out, as a self-closing element; child nodes
        // are not included.
        StringBuffer buff = new StringBuffer("<").append(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Node a = attrs.item(i);
            buff.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"');
        }
        return buff.append("/>").toString();
    }

    public PatchObject getPatchObject()
    {
        return patchObject;
    }

    public String getName()
    {
        return name;
    }

    public String getID()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isRequired()
    {
        return required;
    }

    public String getPatchLevel()
    {
        return patchLevel;
    }

    /**
     * The patch level as an object, or null when the component has none.
     */
    public PatchLevel getPatchLevelObj()
    {
        return PatchLevelFactory.createPatchLevelInstance(patchLevel);
    }

    /**
     * The languages of the component, comma-separated ("" for none).
     */
    public String getLanguage()
    {
        return language;
    }

    public boolean hasSymbol()
    {
        return symbolName != null && !symbolName.equals("");
    }

    public String getSymbolName()
    {
        return symbolName;
    }

    /**
     * The directories of the home that the installed distributions map the component's symbol to
     * and that exist; none when the home has no such mapping or its inventory cannot be read.
     */
    public String[] getProductDirectories(String oracleHomePath)
    {
        // The linked set drops a directory that several distributions map to, and keeps the order
        // in which directories were first found.
        Set<String> dirs = new LinkedHashSet<String>();
        try
        {
            Collection<Distribution> dists = NGOUIInventoryFactory.getOracleHomeInventory(oracleHomePath).getInstalledDistributions();
            for (Distribution d : dists)
            {
                List<Mapping> mappings = d.getDirectoryMap().getMappings(new String[] { symbolName });
                // A null mapping list counts as no mappings.
                for (int i = 0; mappings != null && i < mappings.size(); i++)
                {
                    File dir = new File(mappings.get(i).getDirectory());
                    // A relative mapped directory is taken under the home: "lib" becomes
                    // <home>/lib.
                    if (!dir.isAbsolute())
                    {
                        dir = new File(oracleHomePath, dir.getPath());
                    }
                    if (dir.isDirectory())
                    {
                        dirs.add(dir.getPath());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Directories gathered before the failure are still returned.
            OLogger.debug("PatchComponent::getProductDirectories(): " + e.getMessage());
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    public List getCopyList()
    {
        return copyList;
    }

    /**
     * Every action of the component, in the order of the metadata.
     */
    public PatchAction[] getAllActions()
    {
        // The lists are merged and then sorted by their stamps; a component built with the simple
        // constructor and no actions gives an empty array.
        List all = new ArrayList();
        all.addAll(preScriptList);
        all.addAll(copyList);
        all.addAll(jarList);
        all.addAll(archiveList);
        all.addAll(deleteList);
        all.addAll(makeList);
        all.addAll(postScriptList);
        Collections.sort(all, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                // Every element has to be an OrderedPatchAction, or this cast fails.
                return ((OrderedPatchAction)a).getLineNumber() - ((OrderedPatchAction)b).getLineNumber();
            }
        });
        return (PatchAction[])all.toArray(new PatchAction[all.size()]);
    }

    public String toString()
    {
        return name + " " + version;
    }
}
