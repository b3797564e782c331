package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import oracle.opatch.OneOffEntry;

/**
 * Steps of ConflictMapBuilder that do not rest on the bug and file maps: the same patch met again,
 * the sub-patches of the home's PSUs and the overlays among the home's patches.
 */
public class ConflictMapBuilderUtil
{
    public ConflictMapBuilderUtil()
    {
    }

    /**
     * Relates each incoming patch to a home patch with the same patch id. The same unique id is a
     * duplicate; otherwise the two builds of the patch are compared by bugs: the incoming one
     * supersedes the installed one unless the installed one fixes more.
     */
    public void selectBetterPatchAgainstOH(Collection<IPatch> pis, Collection<IPatch> pohs, ConflictMap conflictMap)
    {
        for (IPatch pi : pis)
        {
            for (IPatch poh : pohs)
            {
                if (!pi.getPatchId().equals(poh.getPatchId()))
                {
                    continue;
                }
                if (pi.getOneOffEntry().getID().equals(poh.getOneOffEntry().getID()))
                {
                    conflictMap.addDuplicateRelation(pi, poh);
                    conflictMap.addDuplicateRelation(poh, pi);
                }
                else if (poh.getBugs().containsAll(pi.getBugs()) && !pi.getBugs().containsAll(poh.getBugs()))
                {
                    conflictMap.addSubsetRelation(pi, poh, new ArrayList(pi.getBugs()), true);
                    conflictMap.addSupersetRelation(poh, pi, new ArrayList(pi.getBugs()), true);
                }
                else
                {
                    conflictMap.addSupersetRelation(pi, poh, new ArrayList(poh.getBugs()), true);
                    conflictMap.addSubsetRelation(poh, pi, new ArrayList(poh.getBugs()), true);
                }
            }
        }
    }

    /**
     * Fills pohMap (patch id to patch) and gives each composite home patch the home patches it
     * holds, that is the installed patches its entry records as its subsets.
     */
    public void addSubPatchToPSU(Collection<IPatch> pohs, HashMap pohMap)
    {
        for (IPatch poh : pohs)
        {
            pohMap.put(poh.getPatchId(), poh);
        }
        for (IPatch poh : pohs)
        {
            if (!poh.isComposite())
            {
                continue;
            }
            for (String id : poh.getOneOffEntry().getSubsetPatchIDs())
            {
                IPatch sub = (IPatch)pohMap.get(id);
                if (sub != null && sub != poh && !poh.getSubPatches().contains(sub))
                {
                    poh.getSubPatches().add(sub);
                }
            }
        }
    }

    /**
     * Gives each home patch, as overlays, the installed patches (in pohMap) that its entry names as
     * overlaid or as prerequisites.
     */
    public void buildOverlayAndPrereqRelation(Collection<IPatch> pohs, HashMap pohMap)
    {
        for (IPatch poh : pohs)
        {
            OneOffEntry entry = poh.getOneOffEntry();
            addInstalled(poh, entry.getOverLayPatchIDs(), pohMap);
            addInstalled(poh, entry.getPrereqPatchIDs(), pohMap);
        }
    }

    private void addInstalled(IPatch poh, String[] ids, HashMap pohMap)
    {
        for (int i = 0; ids != null && i < ids.length; i++)
        {
            if (pohMap.containsKey(ids[i]) && !ids[i].equals(poh.getPatchId()) && !poh.getOverlaysID().contains(ids[i]))
            {
                poh.getOverlaysID().add(ids[i]);
            }
        }
    }
}
