package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

/**
 * Removes the patches that are given more than once to an operation.
 */
public class PrereqFilterDuplicatePatch
{
    /**
     * The entries without those equal (the same unique ID) to an earlier one, in their order.
     */
    public static OneOffEntry[] filterDupPi(OneOffEntry[] entries)
    {
        return new PrereqSet(entries).getAllElements();
    }
}
