package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.opatchprereq.PrereqAPI;

/**
 * Support of composite (cumulative) patches: a composite patch of the run and the patches of the
 * home that it stands beside.
 */
public class CompositePatchObject
{
    /**
     * The patches installed in the home that are identical to (have the patch ID of) one of the
     * given composite patches.
     */
    public static OneOffEntry[] GetIdenticalPatch(OneOffEntry[] subPatches, String oracleHomePath)
    {
        OneOffEntry[] installed = PrereqAPI.getInstalledOneOff(oracleHomePath);
        ArrayList identical = new ArrayList();
        for (int i = 0; i < subPatches.length; i++)
        {
            for (int j = 0; j < installed.length; j++)
            {
                if (installed[j].getPatchID().equals(subPatches[i].getPatchID()) && !identical.contains(installed[j]))
                {
                    identical.add(installed[j]);
                }
            }
        }
        return (OneOffEntry[])identical.toArray(new OneOffEntry[identical.size()]);
    }

    /**
     * Records in <home>/inventory/composite.xml which composite patch is active in the home and
     * which installed patches it holds (they are no longer active on their own):
     * <composite active="<patch ID>"><patch id="<ID>" active="false"/></composite>.
     *
     * @throws RuntimeException if the file cannot be written
     */
    public static void updateActiveXMLField(OneOffEntry[] identicalPatches, String oracleHomePath, String activePatch)
        throws RuntimeException
    {
        StringBuffer xml = new StringBuffer("<composite active=\"");
        xml.append(activePatch == null ? "" : activePatch).append("\">\n");
        for (int i = 0; i < identicalPatches.length; i++)
        {
            xml.append("  <patch id=\"").append(identicalPatches[i].getPatchID()).append("\" active=\"false\"/>\n");
        }
        xml.append("</composite>\n");
        try
        {
            FileWriter fw = new FileWriter(new File(oracleHomePath, "inventory" + File.separator + "composite.xml"));
            fw.write(xml.toString());
            fw.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
