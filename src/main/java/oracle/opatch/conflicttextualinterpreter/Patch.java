/*
 * Turns one OneOffEntry into the bug and file sets that the conflict map compares. Both sets are
 * computed once in the constructor, and the getters then hand out those same collections. Bugs
 * come from the entry's patch object when it has one, and overlays from its overlay ids. Files
 * come from every action of each included component, resolved against the current home. The inOh
 * flag answers both isInOh and isPoh and is the first test in isTopLevelPSU; the other getters
 * read the entry on each call.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.ArchiveAction;
import oracle.opatch.JarAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;

/**
 * An incoming or installed patch for the conflict map, made from its entry: the bugs of its
 * metadata and the files its included components' actions touch in the home
 * (OPatchEnv.getOracleHome()). A member that a jar or archive action replaces is written
 * "jar:member".
 */
public class Patch implements IPatch
{
    private OneOffEntry oneOff;
    private boolean inOh;
    /**
     * These are hash sets, so a bug or file reported twice is kept once, and the getters return
     * these live sets rather than copies.
     */
    private Collection<String> bugs = new HashSet<String>();
    private Set<String> files = new HashSet<String>();
    private Collection<String> overlays = new HashSet<String>();
    private Collection<IPatch> subPatches = new ArrayList<IPatch>();

    public Patch(OneOffEntry oneOff, boolean inOh)
    {
        this.oneOff = oneOff;
        this.inOh = inOh;
        if (oneOff.getPatchObject() != null)
        {
            bugs.addAll(Arrays.asList(oneOff.getPatchObject().getBugsToFixAsString()));
        }
        overlays.addAll(Arrays.asList(oneOff.getOverLayPatchIDs()));
        String oracleHome = OPatchEnv.getOracleHome();
        PatchComponent[] comps = oneOff.getIncludedPatchComponents();
        for (int i = 0; i < comps.length; i++)
        {
            PatchAction[] actions = comps[i].getAllActions();
            for (int j = 0; j < actions.length; j++)
            {
                // Jar and archive actions report a member inside a file, so for them the pair
                // becomes "file:member"; for example the pair {"a/B.class", "/oh/lib/x.jar"} is
                // stored as "/oh/lib/x.jar:a/B.class". Any other action keeps pair[1] alone.
                boolean member = (actions[j] instanceof ArchiveAction) || (actions[j] instanceof JarAction);
                List<String[]> touched = actions[j].getFilesTouched(oracleHome);
                for (String[] pair : touched)
                {
                    files.add(member ? pair[1] + ":" + pair[0] : pair[1]);
                }
            }
        }
    }

    public OneOffEntry getOneOffEntry()
    {
        return oneOff;
    }

    public Collection<String> getBugs()
    {
        return bugs;
    }

    public Set<String> getFiles()
    {
        return files;
    }

    public String getTripletId()
    {
        return oneOff.getTripletID();
    }

    public String getPatchId()
    {
        return oneOff.getPatchID();
    }

    public boolean isComposite()
    {
        return oneOff.getIsComposite();
    }

    public boolean isInOh()
    {
        return inOh;
    }

    public boolean isPoh()
    {
        return inOh;
    }

    public boolean isTopLevelPSU()
    {
        // The superset ids are those that the inventory records as superseding this patch, so an
        // empty list means that no installed patch supersedes it.
        return inOh && isComposite() && oneOff.getSupersetPatchIDs().isEmpty();
    }

    public Collection<String> getOverlaysID()
    {
        return overlays;
    }

    public Collection<IPatch> getSubPatches()
    {
        return subPatches;
    }
}
