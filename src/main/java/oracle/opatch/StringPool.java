package oracle.opatch;

/**
 * A pool of strings: equal strings share one instance, the interned one, so that callers may
 * compare pooled strings by reference.
 */
public class StringPool
{
    public String getValue(String s)
    {
        return (s == null) ? null : s.intern();
    }
}
