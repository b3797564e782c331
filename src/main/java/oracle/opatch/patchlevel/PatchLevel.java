package oracle.opatch.patchlevel;

/**
 * The patch level of a component or a file: dotted numbers such as "3" or "19.3.2". All numbers
 * but the last name the branch, the last one is the level on that branch; levels compare only on
 * the same branch. Made by PatchLevelFactory.
 */
public class PatchLevel
{
    private int[] numbers;
    private String text;

    PatchLevel(String text, int[] numbers)
    {
        this.text = text;
        this.numbers = numbers;
    }

    /**
     * Relation of this level to the other one: LOWER means this level is lower. A null other, or
     * one on another branch, gives DIFFERENT_BRANCH.
     */
    public PatchLevelRelation compare(PatchLevel other)
    {
        if (other == null || other.numbers.length != numbers.length)
        {
            return PatchLevelRelation.DIFFERENT_BRANCH;
        }
        int last = numbers.length - 1;
        for (int i = 0; i < last; i++)
        {
            if (numbers[i] != other.numbers[i])
            {
                return PatchLevelRelation.DIFFERENT_BRANCH;
            }
        }
        if (numbers[last] == other.numbers[last])
        {
            return PatchLevelRelation.SAME;
        }
        return numbers[last] < other.numbers[last] ? PatchLevelRelation.LOWER : PatchLevelRelation.HIGHER;
    }

    public String toString()
    {
        return text;
    }
}
