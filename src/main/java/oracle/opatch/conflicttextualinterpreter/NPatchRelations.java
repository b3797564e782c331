package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The relations that start at one patch of a ConflictMap, grouped as its callers read them:
 * conflicts, subsets (this patch is contained in the other), betters (this patch supersedes the
 * other) and duplicates. The single groups keep only the relations to single, that is
 * non-composite, patches.
 */
public class NPatchRelations
{
    private ArrayList<NPatchRelation> relations = new ArrayList<NPatchRelation>();

    /**
     * Adds the relation unless one of the same kind to the same patch is already recorded.
     */
    void addRelation(NPatchRelation relation)
    {
        for (NPatchRelation r : relations)
        {
            if (r.to() == relation.to() && r.getDef() == relation.getDef())
            {
                return;
            }
        }
        relations.add(relation);
    }

    Collection<NPatchRelation> getAllRelations()
    {
        return relations;
    }

    public boolean isGenericRelation(IPatch other)
    {
        for (NPatchRelation r : relations)
        {
            if (r.to() == other && r.getDef().isGeneric())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isConflictOf(IPatch other)
    {
        for (NPatchRelation r : relations)
        {
            if (r.to() == other && r.getDef().getGroup() == NPatchRelationDefinition.Group.CONFLICT)
            {
                return true;
            }
        }
        return false;
    }

    public Collection<NPatchRelation> getConflicts()
    {
        return select(NPatchRelationDefinition.Group.CONFLICT, false);
    }

    public Collection<NPatchRelation> getSubsets()
    {
        return select(NPatchRelationDefinition.Group.SUBSET, false);
    }

    public Collection<NPatchRelation> getBetters()
    {
        return select(NPatchRelationDefinition.Group.SUPERSET, false);
    }

    public Collection<NPatchRelation> getDuplicates()
    {
        return select(NPatchRelationDefinition.Group.DUPLICATE, false);
    }

    public Collection<NPatchRelation> getSingleConflicts()
    {
        return select(NPatchRelationDefinition.Group.CONFLICT, true);
    }

    public Collection<NPatchRelation> getSingleSubsets()
    {
        return select(NPatchRelationDefinition.Group.SUBSET, true);
    }

    public Collection<NPatchRelation> getSingleSupersets()
    {
        return select(NPatchRelationDefinition.Group.SUPERSET, true);
    }

    private Collection<NPatchRelation> select(NPatchRelationDefinition.Group group, boolean singleOnly)
    {
        ArrayList<NPatchRelation> result = new ArrayList<NPatchRelation>();
        for (NPatchRelation r : relations)
        {
            if (r.getDef().getGroup() == group && !(singleOnly && r.to().isComposite()))
            {
                result.add(r);
            }
        }
        return result;
    }
}
