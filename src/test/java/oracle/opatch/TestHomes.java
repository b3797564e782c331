package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Files and central inventory registrations the tests set their homes up with. */
public class TestHomes
{
    public static void write(File f, String text) throws IOException
    {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    public static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Registers home as OraHome1 on the given nodes, the first one local, in the central inventory folder,
     * writes homeInventory (unless null) as its inventory/home_inventory.xml, and writes the pointer file
     * oraInst.loc to pointerDir and points oracle.installer.invPtrLoc at it.
     *
     * @return the pointer file
     */
    public static File registerHome(File home, File inventory, File pointerDir, String homeInventory, String... nodes)
        throws IOException
    {
        StringBuffer xml = new StringBuffer("<inventory><home name=\"OraHome1\" location=\"" + home
                                            + "\" crs=\"false\" localNode=\"" + nodes[0] + "\">");
        for (String node : nodes)
        {
            xml.append("<node name=\"" + node + "\"/>");
        }
        write(new File(inventory, "inventory.xml"), xml.append("</home></inventory>").toString());
        if (homeInventory != null)
        {
            write(new File(home, "inventory/home_inventory.xml"), homeInventory);
        }
        File pointer = new File(pointerDir, "oraInst.loc");
        write(pointer, "inventory_loc=" + inventory + "\n");
        System.setProperty("oracle.installer.invPtrLoc", pointer.getPath());
        return pointer;
    }
}
