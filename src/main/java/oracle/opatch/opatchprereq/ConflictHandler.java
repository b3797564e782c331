package oracle.opatch.opatchprereq;

import oracle.opatch.ipm.InstalledComponent;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * Checks of a patch against what the home holds.
 */
public class ConflictHandler
{
    public ConflictHandler()
    {
    }

    /**
     * Finds the installed component that a patch component applies to: the same name and version.
     * 
     * @return its install ID, or null if the home has no such component
     */
    public OiiiCompInstallID getComponentInstallID(InstalledComponent[] installedComponents,
            PatchComponent patchComponent)
    {
        OiiiVersion version = new OiiiVersion(patchComponent.getVersion());
        for (int i = 0; installedComponents != null && i < installedComponents.length; i++)
        {
            OiiiCompInstallID id = installedComponents[i].getCompInstallID();
            if (id.getName().equals(patchComponent.getName()) && id.getVersion().equals(version))
            {
                return id;
            }
        }
        return null;
    }

    /**
     * Describes the conflicts of an action with the given installed patches: one line for each
     * patch whose actions also change the action's file in the home; "" when there is none.
     */
    public static String checkCommonConflict(String oracleHomePath, OneOffEntry[] oneoffs, PatchAction pa)
    {
        String file = pa.getParentFilePath(oracleHomePath);
        StringBuffer buff = new StringBuffer();
        for (int i = 0; oneoffs != null && i < oneoffs.length; i++)
        {
            PatchComponent[] comps = oneoffs[i].getAllComponents();
            boolean found = false;
            for (int j = 0; !found && j < comps.length; j++)
            {
                PatchAction[] actions = comps[j].getAllActions();
                for (int k = 0; !found && k < actions.length; k++)
                {
                    for (String[] touched : actions[k].getFilesTouched(oracleHomePath))
                    {
                        found = found || file.equals(touched[1]);
                    }
                }
            }
            if (found)
            {
                buff.append(buff.length() == 0 ? "" : "\n");
                buff.append(OLogger.getString("OUI-67845", new Object[] { file, oneoffs[i].getPatchID() }));
            }
        }
        return buff.toString();
    }
}
