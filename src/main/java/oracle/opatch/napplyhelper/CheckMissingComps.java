package oracle.opatch.napplyhelper;

import java.util.Iterator;
import java.util.Map;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Checks the components of the incoming patches against the home: a patch whose required
 * component is missing or installed in another version (or whose metadata the check refuses) is
 * reported.
 */
public class CheckMissingComps
{
    public CheckMissingComps(NApplyData data)
    {
    }

    /**
     * @return true when a patch cannot be applied, so that the run ends with nothing applied
     */
    public boolean doMcCheck(String oracleHomePath, NApplyData data)
    {
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        OneOffEntry[] patches = data.getPatchesToApply();
        boolean missing = false;
        for (int i = 0; i < patches.length; i++)
        {
            PatchObject po = patches[i].getPatchObject();
            Map<PatchComponent, PatchComponentCheckResult> results = readServices.analyzePatchComponents(po, false);
            StringBuffer details = new StringBuffer();
            for (Iterator<Map.Entry<PatchComponent, PatchComponentCheckResult>> it = results.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<PatchComponent, PatchComponentCheckResult> e = it.next();
                PatchComponentCheckResult result = e.getValue();
                // a required component installed in another version (or patch level) is missing too
                if (result.getResult().isErrNotFound() || result.getResult().isMetaDataError()
                    || (result.getResult().isVersionMismatch() && e.getKey().isRequired()))
                {
                    details.append("\n   ").append(result.getDetails());
                }
            }
            if (details.length() > 0)
            {
                missing = true;
                OLogger.println(OLogger.getString("OUI-67757", new Object[] { po.getPatchID(), details.toString() }));
            }
        }
        return missing;
    }
}
