package oracle.opatch;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The SQL scripts of a patch, named in its <patch>/etc/config/patchmd.xml:
 * <patchmd><sql apply="apply.sql" rollback="rollback.sql"/></patchmd>, each relative to that
 * folder. For an installed patch the folder is its kept copy under
 * <home>/.patch_storage/<patch ID>/original_patch.
 */
public class PatchmdXml
{
    private String sqlPath = "";

    /**
     * Reads the patch's metadata in patchLocation.
     *
     * @param isApply true for the apply script, false for the rollback script
     */
    public PatchmdXml(String oracleHomePath, String patchLocation, boolean isApply, CopyAction[] copyActions, String patchID)
    {
        File config = new File(patchLocation, "etc" + File.separator + "config");
        File xml = new File(config, "patchmd.xml");
        if (!xml.isFile())
        {
            return;
        }
        try
        {
            NodeList sql = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                .getDocumentElement().getElementsByTagName("sql");
            String name = sql.getLength() == 0 ? "" : ((Element)sql.item(0)).getAttribute(isApply ? "apply" : "rollback");
            if (name.equals(""))
            {
                return;
            }
            sqlPath = new File(config, name).getPath();
        }
        catch (Exception e)
        {
            OLogger.printlnOnLog(OLogger.WARNING, "PatchmdXml: cannot read " + xml + " of patch " + patchID + ": " + e.getMessage());
        }
    }

    /**
     * The path of the script, or "" when the patch has none.
     */
    public String getSqlPath()
    {
        return sqlPath;
    }
}
