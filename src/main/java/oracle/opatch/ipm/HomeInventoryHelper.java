package oracle.opatch.ipm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Keeps an installed patch's metadata in the home: a copy of the patch's etc/config folder under
 * &lt;home&gt;/inventory/oneoffs/&lt;patch id&gt;/etc/config.
 */
public class HomeInventoryHelper
{
    /**
     * Saves the metadata of a patch in the home's inventory, replacing an earlier copy.
     */
    public static void savePatchMetaFileToInventory(String oracleHomePath, PatchObject patchObject)
            throws Exception
    {
        String relConfig = "etc" + File.separator + "config";
        File source = new File(patchObject.getPatchLocation(), relConfig);
        File dir = new File(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchObject.getTripletPatchID()));
        StringBuffer buff = new StringBuffer("HomeInventoryHelper::savePatchMetaFileToInventory() copies ");
        buff.append(source);
        buff.append(" to ");
        buff.append(dir);
        OLogger.debug(buff);
        if (dir.exists())
        {
            removePatchDirectoryStructure(dir.getPath());
        }
        copy(source, new File(dir, relConfig));
    }

    private static void copy(File source, File target) throws IOException
    {
        if (source.isDirectory())
        {
            if (!target.isDirectory() && !target.mkdirs())
            {
                throw new IOException("cannot create " + target);
            }
            String[] names = source.list();
            for (int i = 0; i < names.length; i++)
            {
                copy(new File(source, names[i]), new File(target, names[i]));
            }
        }
        else
        {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /**
     * Deletes a folder with all it holds; a folder that does not exist is left as it is.
     */
    public static void removePatchDirectoryStructure(String dir) throws Exception
    {
        File file = new File(dir);
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
        {
            String[] names = file.list();
            for (int i = 0; i < names.length; i++)
            {
                removePatchDirectoryStructure(new File(file, names[i]).getPath());
            }
        }
        if ((file.exists() || Files.isSymbolicLink(file.toPath())) && !file.delete())
        {
            throw new IOException("cannot delete " + file);
        }
    }
}
