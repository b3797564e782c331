/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

import java.util.Date;
import java.util.Vector;

/**
 * A one-off patch recorded in a home's inventory: its ids, description, whether it can be rolled
 * back, languages, the bugs it fixes, the ids of the installed patches it supersedes (subsets),
 * the components it applies to, the files it changed and when it was applied.
 */
public class OiiiInstallOneoffInvEntry
{
    private String patchID;
    private String uniqueID;
    private String description;
    private boolean rollbackable;
    private Vector languages;
    private Vector bugs;
    private Vector subsetIDs;
    private Vector baseComps = new Vector();
    private Vector filesPatched = new Vector();
    private Date appliedDate;
    private int homeIndex;

    OiiiInstallOneoffInvEntry(String patchID, String uniqueID, String description,
            boolean rollbackable, Vector languages, Vector bugs, Vector subsetIDs, int homeIndex)
    {
        this.patchID = patchID;
        this.uniqueID = (uniqueID == null) ? "" : uniqueID;
        this.description = (description == null) ? "" : description;
        this.rollbackable = rollbackable;
        this.languages = (languages == null) ? new Vector() : languages;
        this.bugs = bugs;
        this.subsetIDs = subsetIDs;
        this.homeIndex = homeIndex;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public String getUniqueID()
    {
        return uniqueID;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isRollbackable()
    {
        return rollbackable;
    }

    /**
     * @return the patch languages, as Locales
     */
    public Vector getLanguages()
    {
        return languages;
    }

    /**
     * @return the numbers (Strings) of the bugs the patch fixes
     */
    public Vector getBugs()
    {
        return bugs;
    }

    /**
     * @return the patch ids (Strings) of the installed patches this one supersedes
     */
    public Vector getSubsetIDs()
    {
        return subsetIDs;
    }

    /**
     * @return the components (OiiiCompIdOhPair) the patch applies to
     */
    public Vector getBaseComps()
    {
        return baseComps;
    }

    public void addBaseComp(OiiiCompIdOhPair pair)
    {
        baseComps.add(pair);
    }

    /**
     * @return the files (OiiiFileMapFileEntry) the patch changed
     */
    public Vector getFilesPatched()
    {
        return filesPatched;
    }

    /**
     * @return when the patch was recorded in the inventory, or null if not yet
     */
    public Date getAppliedDate()
    {
        return appliedDate;
    }

    void setAppliedDate(Date appliedDate)
    {
        this.appliedDate = appliedDate;
    }

    int getHomeIndex()
    {
        return homeIndex;
    }
}
