package oracle.opatch;

import java.util.Vector;

/**
 * Stands in a list of checked components for a patch component installed in the home, but not
 * in all the languages of the patch.
 */
public class PatchComponentMissingLang extends PatchComponentMissing
{
    public PatchComponentMissingLang(String name, String foundVersion, boolean required,
            String patchLanguages, Vector installedLanguages)
    {
        super(name, foundVersion, required);
    }
}
