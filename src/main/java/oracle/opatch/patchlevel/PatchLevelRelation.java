package oracle.opatch.patchlevel;

/**
 * How one patch level stands to another: the same, lower or higher on the same branch, or on
 * another branch (not comparable).
 */
public enum PatchLevelRelation
{
    SAME, LOWER, HIGHER, DIFFERENT_BRANCH
}
