package oracle.opatch.napplyhelper;

import java.util.List;

import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchValidationException;
import oracle.opatch.Platform;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Validates the incoming patches of a napply: each fixes bugs and is made for this platform (a
 * patch that names no platform, or the generic platform 0, is made for all).
 */
public class PatchValidation
{
    public PatchValidation(NApplyData data)
    {
    }

    public void validatePatch(NApplyData data) throws PatchValidationException
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        for (int i = 0; i < patches.length; i++)
        {
            PatchObject po = patches[i].getPatchObject();
            if (po.getBugsToFix().length == 0)
            {
                throw new PatchValidationException(OLogger.getString("OUI-67753",
                    new Object[] { po.getPatchID() }));
            }
            String platformError = platformError(po);
            if (platformError != null)
            {
                throw new PatchValidationException(platformError);
            }
        }
    }

    /**
     * The tool's message when the patch is not made for this platform, else null.
     */
    public static String platformError(PatchObject po)
    {
        String current = String.valueOf(OUIReplacer.Platform.getCurrentPlatform());
        List platforms = po.getPatchInventory().supportedPlatforms;
        StringBuffer ids = new StringBuffer();
        boolean supported = platforms.isEmpty();
        for (int j = 0; j < platforms.size(); j++)
        {
            String id = ((Platform)platforms.get(j)).getID();
            supported = supported || id.equals("0") || id.equals(current);
            ids.append(j == 0 ? "" : ", ").append(id);
        }
        return supported ? null : OLogger.getString("OUI-67754", new Object[] { po.getPatchID(), ids.toString(), current });
    }
}
