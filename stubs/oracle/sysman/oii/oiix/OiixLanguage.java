/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiix;

import java.util.Locale;
import java.util.Vector;

/**
 * Language lists as the installer writes them.
 */
public class OiixLanguage
{
    /**
     * Turns a comma-separated list of language codes, such as "en,fr", into a Vector of Locales.
     * A null or empty list gives an empty Vector.
     */
    public static Vector strToVect(String languages)
    {
        Vector result = new Vector();
        if (languages == null)
            return result;
        String[] codes = languages.split(",");
        for (int i = 0; i < codes.length; i++)
        {
            String code = codes[i].trim();
            if (code.length() > 0)
                result.add(new Locale(code));
        }
        return result;
    }
}
