package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Relates composite patches (PSUs) of the home to one another by their bugs; the bug pass of
 * ConflictMapBuilder leaves pairs of composites alone.
 */
public class CompositePatchCategorizer
{
    private CompositePatchCategorizer()
    {
    }

    /**
     * Relates every pair of the given PSUs (null slots are skipped): the one whose bugs contain all
     * of the other's is its superset, a partial overlap is a bug conflict, and two PSUs with the same
     * bugs or no bug in common get no relation.
     */
    public static void buildPSURelation(IPatch[] psus, ConflictMap conflictMap)
    {
        for (int i = 0; i < psus.length; i++)
        {
            for (int j = i + 1; j < psus.length; j++)
            {
                if (psus[i] != null && psus[j] != null)
                {
                    relate(psus[i], psus[j], conflictMap);
                }
            }
        }
    }

    private static void relate(IPatch a, IPatch b, ConflictMap conflictMap)
    {
        Collection<String> aBugs = a.getBugs();
        Collection<String> bBugs = b.getBugs();
        ArrayList sameBugs = new ArrayList(aBugs);
        sameBugs.retainAll(bBugs);
        if (sameBugs.isEmpty())
        {
            return;
        }
        boolean aHasAll = aBugs.containsAll(bBugs);
        boolean bHasAll = bBugs.containsAll(aBugs);
        if (aHasAll && !bHasAll)
        {
            conflictMap.addSupersetRelation(a, b, sameBugs);
            conflictMap.addSubsetRelation(b, a, sameBugs);
        }
        else if (bHasAll && !aHasAll)
        {
            conflictMap.addSupersetRelation(b, a, sameBugs);
            conflictMap.addSubsetRelation(a, b, sameBugs);
        }
        else if (!aHasAll)
        {
            conflictMap.addConflictRelation(a, b, true, sameBugs);
            conflictMap.addConflictRelation(b, a, true, sameBugs);
        }
    }
}
