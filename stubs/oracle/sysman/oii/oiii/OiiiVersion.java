/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

/**
 * A dotted version such as "11.2.0.4.0". It keeps the string it was built from; two versions are
 * compared field by field, numerically where both fields are numbers, and a missing field counts
 * as 0 (so "11.2" equals "11.2.0").
 */
public class OiiiVersion
{
    private String verString;
    private String[] fields;

    public OiiiVersion(String version)
    {
        verString = (version == null) ? "" : version.trim();
        fields = verString.length() == 0 ? new String[0] : verString.split("\\.");
    }

    public String getVerString()
    {
        return verString;
    }

    /**
     * @return true if this version is later than the given one
     */
    public boolean laterThan(OiiiVersion other)
    {
        return compareTo(other) > 0;
    }

    private int compareTo(OiiiVersion other)
    {
        int size = Math.max(fields.length, other.fields.length);
        for (int i = 0; i < size; i++)
        {
            int c = compareField(field(i), other.field(i));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private String field(int i)
    {
        return i < fields.length ? fields[i].trim() : "0";
    }

    private static int compareField(String a, String b)
    {
        if (a.matches("\\d+") && b.matches("\\d+"))
            return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
        return a.compareTo(b);
    }

    public boolean equals(Object o)
    {
        return (o instanceof OiiiVersion) && compareTo((OiiiVersion) o) == 0;
    }

    public int hashCode()
    {
        // trailing zero fields do not change the version, so they do not change the hash
        int last = fields.length - 1;
        while (last >= 0 && field(last).matches("0+"))
            last--;
        int hash = 0;
        for (int i = 0; i <= last; i++)
        {
            String f = field(i);
            hash = 31 * hash + (f.matches("\\d+") ? new java.math.BigInteger(f).hashCode() : f.hashCode());
        }
        return hash;
    }

    public String toString()
    {
        return verString;
    }
}
