package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.opatch.OneOffEntry;

/**
 * A set of patch entries, kept in the order they were given (an entry equal to an earlier one is
 * left out).
 */
public class PrereqSet
{
    private ArrayList elements = new ArrayList();

    public PrereqSet()
    {
    }

    public PrereqSet(OneOffEntry[] entries)
    {
        for (int i = 0; entries != null && i < entries.length; i++)
        {
            if (!elements.contains(entries[i]))
            {
                elements.add(entries[i]);
            }
        }
    }

    public OneOffEntry[] getAllElements()
    {
        return (OneOffEntry[])elements.toArray(new OneOffEntry[elements.size()]);
    }
}
