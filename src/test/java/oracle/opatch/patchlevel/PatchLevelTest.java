/*
 * Tests check that PatchLevelFactory parses level text and compares two levels. Levels compare
 * part by part as numbers only on the same branch; a differing leading part, a different count of
 * parts or an empty level gives DIFFERENT_BRANCH. Text that is blank, null, or holds a non-number
 * or empty part gives no level at all.
 */
package oracle.opatch.patchlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PatchLevelTest
{
    private static PatchLevelRelation compare(String a, String b)
    {
        return PatchLevelFactory.createPatchLevelInstance(a).compare(PatchLevelFactory.createPatchLevelInstance(b));
    }

    @Test
    public void levelsCompareOnlyOnTheSameBranch()
    {
        assertEquals(PatchLevelRelation.SAME, compare("3", "3"));
        // The comparison is numeric: 2 is lower than 10, although the text "10" sorts before "2".
        assertEquals(PatchLevelRelation.LOWER, compare("2", "10"));
        // The leading parts 19.3 match, and the last part 10 beats 9.
        assertEquals(PatchLevelRelation.HIGHER, compare("19.3.10", "19.3.9"));
        // The second parts 4 and 3 differ, so the levels are on different branches rather than
        // higher or lower.
        assertEquals(PatchLevelRelation.DIFFERENT_BRANCH, compare("19.4.1", "19.3.9"));
        assertEquals(PatchLevelRelation.DIFFERENT_BRANCH, compare("3", "3.1"));
        assertEquals(PatchLevelRelation.DIFFERENT_BRANCH, compare("3", ""));
    }

    @Test
    public void textThatIsNoLevelGivesNone()
    {
        assertNull(PatchLevelFactory.createPatchLevelInstance(null));
        assertNull(PatchLevelFactory.createPatchLevelInstance(" "));
        assertNull(PatchLevelFactory.createPatchLevelInstance("3.a"));
        // An empty part between two dots makes the text no level.
        assertNull(PatchLevelFactory.createPatchLevelInstance("3..1"));
        // A FileVersion built with empty version text has no patch level.
        assertNull(new FileVersion("", "update").getPl());
    }
}
