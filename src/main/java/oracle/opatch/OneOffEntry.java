package oracle.opatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A patch's entry in a home: the patch an incoming PatchObject stands for, or a patch installed in
 * the home. It carries the relations that the conflict checks find (overlays, prerequisites,
 * supersets, subsets); the relation setters add to their sets. Two entries are equal when their
 * unique IDs are.
 */
public class OneOffEntry
{
    private String patchID;
    private String uniqueID;
    private String subType = "";
    private String patchDesc = "";
    private String patchLanguage = "";
    private boolean composite = false;
    private Date appliedDate = null;
    private PatchObject patchObject = null;
    private Set<String> overlayPatchIDs = new LinkedHashSet<String>();
    private Set<String> prereqPatchIDs = new LinkedHashSet<String>();
    private Set<String> supersetPatchIDs = new LinkedHashSet<String>();
    private Set<String> subsetPatchIDs = new LinkedHashSet<String>();

    /**
     * An entry with these IDs; a null unique ID takes the patch ID.
     */
    OneOffEntry(String patchID, String uniqueID)
    {
        this.patchID = patchID;
        this.uniqueID = (uniqueID == null || uniqueID.equals("")) ? patchID : uniqueID;
    }

    OneOffEntry(PatchObject po)
    {
        this(po.getPatchID(), po.getPatchUniqID());
        this.patchObject = po;
        this.subType = po.getPatchSubType();
        this.patchDesc = po.getPatchInventory().getPatchDescription();
        this.patchLanguage = po.getPatchLanguage();
        this.composite = po.isComposite();
    }

    public String getPatchID()
    {
        return patchID;
    }

    /**
     * The unique ID (UPI) of the patch.
     */
    public String getID()
    {
        return uniqueID;
    }

    public String getTripletID()
    {
        return patchID;
    }

    /**
     * "update", "upgrade", or "" when unknown.
     */
    public String getSubType()
    {
        return subType;
    }

    public String getPatchDesc()
    {
        return patchDesc;
    }

    public void setPatchDesc(String desc)
    {
        this.patchDesc = desc;
    }

    public String getPatchLanguage()
    {
        return patchLanguage;
    }

    public void setPatchLanguage(String language)
    {
        this.patchLanguage = language;
    }

    /**
     * A patch in a language other than English may be the translation of another patch.
     */
    public boolean couldBeTranslation()
    {
        return patchLanguage != null && !patchLanguage.equals("") && !patchLanguage.equalsIgnoreCase("en");
    }

    public boolean getIsComposite()
    {
        return composite;
    }

    public Date getAppliedDate()
    {
        return appliedDate;
    }

    public void setAppliedDate(Date date)
    {
        this.appliedDate = date;
    }

    /**
     * The patch of this entry: read from its metadata, or rebuilt from the home's inventory.
     */
    public PatchObject getPatchObject()
    {
        return patchObject;
    }

    public PatchComponent[] getAllComponents()
    {
        return patchObject == null ? new PatchComponent[0] : patchObject.getPatchComponents();
    }

    public PatchComponent[] getIncludedPatchComponents()
    {
        return patchObject == null ? new PatchComponent[0] : patchObject.getIncludedPatchComponents();
    }

    public void addOverlayPatchIDs(String[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            overlayPatchIDs.add(ids[i]);
        }
    }

    public String[] getOverLayPatchIDs()
    {
        return overlayPatchIDs.toArray(new String[overlayPatchIDs.size()]);
    }

    public void addPrereqPatchIDs(String[] ids)
    {
        for (int i = 0; i < ids.length; i++)
        {
            prereqPatchIDs.add(ids[i]);
        }
    }

    public String[] getPrereqPatchIDs()
    {
        return prereqPatchIDs.toArray(new String[prereqPatchIDs.size()]);
    }

    /**
     * Records that the patch with this ID is a superset of this one.
     */
    public void setSupersetPatchID(String id)
    {
        supersetPatchIDs.add(id);
    }

    public Collection<String> getSupersetPatchIDs()
    {
        return new ArrayList<String>(supersetPatchIDs);
    }

    /**
     * Records that the patch with this ID is a subset of this one (this one supersedes it).
     */
    public void setSubsetPatchID(String id)
    {
        subsetPatchIDs.add(id);
    }

    public Collection<String> getSubsetPatchIDs()
    {
        return new ArrayList<String>(subsetPatchIDs);
    }

    public boolean equals(Object o)
    {
        return (o instanceof OneOffEntry) && uniqueID.equals(((OneOffEntry)o).uniqueID);
    }

    public int hashCode()
    {
        return uniqueID.hashCode();
    }

    public String toString()
    {
        return patchID;
    }
}
