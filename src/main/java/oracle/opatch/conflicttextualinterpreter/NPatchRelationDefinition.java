package oracle.opatch.conflicttextualinterpreter;

/**
 * The kinds of relation that a ConflictMap records from one patch to another. Each relation is read
 * as "from <description> to".
 */
public final class NPatchRelationDefinition
{
    private NPatchRelationDefinition()
    {
    }

    /**
     * CONFLICT: the two patches overlap in part; SUBSET: the from patch is contained in the to patch;
     * SUPERSET: the from patch contains, and so supersedes, the to patch; DUPLICATE: the same patch.
     */
    public enum Group
    {
        CONFLICT, SUBSET, SUPERSET, DUPLICATE
    }

    /**
     * A generic relation is one that is declared (by the patches' patch levels, the home's record of
     * inactive patches or the same patch id) rather than found by comparing bug and file lists; the
     * bug and file passes leave a pair alone once it has one.
     */
    public enum RelationDefinition
    {
        BUG_CONFLICT("has a bug conflict with", Group.CONFLICT, false),
        FILE_CONFLICT("has a file conflict with", Group.CONFLICT, false),
        BUG_SUPERSET("is a bug superset of", Group.SUPERSET, false),
        BUG_SUBSET("is a bug subset of", Group.SUBSET, false),
        SUPERSET("is a superset of", Group.SUPERSET, true),
        SUBSET("is a subset of", Group.SUBSET, true),
        DUPLICATE("is a duplicate of", Group.DUPLICATE, true);

        private final String description;
        private final Group group;
        private final boolean generic;

        private RelationDefinition(String description, Group group, boolean generic)
        {
            this.description = description;
            this.group = group;
            this.generic = generic;
        }

        public String getDescription()
        {
            return description;
        }

        /** The group under which NPatchRelations hands the relation out. */
        public Group getGroup()
        {
            return group;
        }

        public boolean isGeneric()
        {
            return generic;
        }
    }
}
