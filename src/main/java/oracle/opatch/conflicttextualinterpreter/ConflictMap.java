package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The relations between a set of patches: for each patch, an NPatchRelations with the relations
 * that start at it. ConflictMapBuilder fills it.
 */
public class ConflictMap implements IConflictMap
{
    private HashMap<IPatch, NPatchRelations> relationsMap = new HashMap<IPatch, NPatchRelations>();
    private boolean pohExist = false;

    public ConflictMap(Collection<IPatch> pis)
    {
        this(pis, null);
    }

    public ConflictMap(Collection<IPatch> pis, Collection<IPatch> pohs)
    {
        addPatches(pis);
        addPatches(pohs);
    }

    private void addPatches(Collection<IPatch> patches)
    {
        if (patches == null)
        {
            return;
        }
        for (IPatch p : patches)
        {
            relationsOf(p);
        }
    }

    private NPatchRelations relationsOf(IPatch p)
    {
        NPatchRelations relations = relationsMap.get(p);
        if (relations == null)
        {
            relations = new NPatchRelations();
            relationsMap.put(p, relations);
        }
        return relations;
    }

    private void add(IPatch from, IPatch to, NPatchRelationDefinition.RelationDefinition def, ArrayList items)
    {
        relationsOf(from).addRelation(new NPatchRelation(from, to, def, items));
    }

    /**
     * Records a declared relation (SUPERSET or SUBSET), which rests on no bug or file list.
     */
    public void addGenericRelation(IPatch from, IPatch to, NPatchRelationDefinition.RelationDefinition def)
    {
        add(from, to, def, new ArrayList());
    }

    /**
     * Records that from conflicts with to on the given bugs (isBug) or files.
     */
    public void addConflictRelation(IPatch from, IPatch to, boolean isBug, ArrayList items)
    {
        add(from, to, isBug ? NPatchRelationDefinition.RelationDefinition.BUG_CONFLICT
                            : NPatchRelationDefinition.RelationDefinition.FILE_CONFLICT, items);
    }

    /**
     * Records that from fixes every given bug of to and more.
     */
    public void addSupersetRelation(IPatch from, IPatch to, ArrayList items)
    {
        addSupersetRelation(from, to, items, false);
    }

    /**
     * With declared true the relation is declared (by the home's record of inactive patches, or by
     * the same patch id) rather than found by comparing bug sets, and is kept as a generic SUPERSET.
     */
    public void addSupersetRelation(IPatch from, IPatch to, ArrayList items, boolean declared)
    {
        add(from, to, declared ? NPatchRelationDefinition.RelationDefinition.SUPERSET
                               : NPatchRelationDefinition.RelationDefinition.BUG_SUPERSET, items);
    }

    /**
     * Records that every bug of from is among the bugs of to.
     */
    public void addSubsetRelation(IPatch from, IPatch to, ArrayList items)
    {
        addSubsetRelation(from, to, items, false);
    }

    public void addSubsetRelation(IPatch from, IPatch to, ArrayList items, boolean declared)
    {
        add(from, to, declared ? NPatchRelationDefinition.RelationDefinition.SUBSET
                               : NPatchRelationDefinition.RelationDefinition.BUG_SUBSET, items);
    }

    /**
     * Records that from and to are the same patch.
     */
    void addDuplicateRelation(IPatch from, IPatch to)
    {
        add(from, to, NPatchRelationDefinition.RelationDefinition.DUPLICATE, new ArrayList());
    }

    public NPatchRelations getRelations(IPatch patch)
    {
        return relationsMap.get(patch);
    }

    public HashMap<IPatch, NPatchRelations> getRelationsMap()
    {
        return relationsMap;
    }

    public void setPohExist(boolean pohExist)
    {
        this.pohExist = pohExist;
    }

    public boolean isPohExist()
    {
        return pohExist;
    }

    /**
     * A relation that starts or ends at a sub-patch of a top-level PSU of this map is recorded
     * against the PSU as well, so that a caller reading the PSU sees what its sub-patches meet.
     */
    public void collectRelationsToTopLevelPSU()
    {
        HashMap<IPatch, IPatch> topLevelOf = new HashMap<IPatch, IPatch>();
        for (IPatch p : relationsMap.keySet())
        {
            if (p.isTopLevelPSU())
            {
                for (IPatch sub : p.getSubPatches())
                {
                    topLevelOf.put(sub, p);
                }
            }
        }
        if (topLevelOf.isEmpty())
        {
            return;
        }
        ArrayList<NPatchRelation> lifted = new ArrayList<NPatchRelation>();
        for (NPatchRelations relations : relationsMap.values())
        {
            for (NPatchRelation r : relations.getAllRelations())
            {
                IPatch from = topLevelOf.containsKey(r.from()) ? topLevelOf.get(r.from()) : r.from();
                IPatch to = topLevelOf.containsKey(r.to()) ? topLevelOf.get(r.to()) : r.to();
                if (from != to && (from != r.from() || to != r.to()))
                {
                    lifted.add(new NPatchRelation(from, to, r.getDef(), r.getItems()));
                }
            }
        }
        for (NPatchRelation r : lifted)
        {
            relationsOf(r.from()).addRelation(r);
        }
    }
}
