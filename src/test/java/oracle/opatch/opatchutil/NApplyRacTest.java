/*
 * Tests run napply with a rolling patch on a home registered for several cluster nodes and check
 * which homes were patched and in what order. Each run builds its own home, node folders, order
 * file and patch base under the temporary folder. The patch's make step appends $ORACLE_HOME to
 * the order file, so the file's lines list each home the make ran in, in turn. Remote steps go
 * through the command set in the OPatch.REMOTE_SHELL system property, here the script
 * stubs/bin/opatch-remote given the node-folder root.
 */
package oracle.opatch.opatchutil;

import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ipm.IPM;

/** napply on a cluster home; it extends OPatchEnv to make the settings the start makes. */
public class NApplyRacTest extends OPatchEnv
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File nodes;
    private File order;

    private File onNode(String node, String path)
    {
        // A node's copy sits at the node folder plus the home's full path: onNode("n2",
        // "lib/ins.mk") gives nodes/n2 followed by the home's path and /lib/ins.mk; an empty path
        // gives that node's home root.
        return new File(nodes, node + new File(home, path).getPath());
    }

    private String order() throws IOException
    {
        // An empty string means the make never ran.
        return order.exists() ? read(order) : "";
    }

    /**
     * Applies patch 1001 (it copies lib/a.txt and runs a make that writes the home it runs in to
     * the order file) to a new home on node n1, the first of the given nodes its central inventory
     * lists; the folders of n2 and n3 hold their copy of the home's makefile.
     */
    private void napply(String name, String... clusterNodes) throws Exception
    {
        home = tmp.newFolder(name);
        nodes = tmp.newFolder(name + "-nodes");
        // The order file sits outside the home and the node folders, so every make, local or
        // remote, appends to the same file.
        order = new File(tmp.getRoot(), name + "-order.txt");
        // In make, $$ becomes a literal $, so the shell expands ORACLE_HOME; the recipe line must
        // start with a tab.
        String makefile = "all:\n\techo \"$$ORACLE_HOME\" >> '" + order + "'\n";
        write(new File(home, "lib/ins.mk"), makefile);
        write(onNode("n2", "lib/ins.mk"), makefile);
        write(onNode("n3", "lib/ins.mk"), makefile);
        File inventoryDir = tmp.newFolder(name + "-oraInventory");
        registerHome(home, inventoryDir, inventoryDir, "<homeInventory><component name=\"oracle.server\""
              + " version=\"12.2.0.1.0\" languages=\"en\" topLevel=\"true\"/></homeInventory>", clusterNodes);
        File base = tmp.newFolder(name + "-patches");
        write(new File(base, "1001/etc/config/patch.xml"), "<patch id=\"1001\" rolling=\"true\"><bug number=\"1001\"/>"
              + "<component name=\"oracle.server\" version=\"12.2.0.1.0\"><copy name=\"a.txt\" path=\"lib\" file=\"a.txt\"/>"
              + "<make makefile=\"ins.mk\" path=\"lib\" target=\"all\"/></component></patch>");
        write(new File(base, "1001/files/a.txt"), "patched");
        // The remote shell command passes the node-folder root to the script in
        // OPATCH_REMOTE_NODES; tearDown clears the property because system properties are
        // JVM-wide.
        System.setProperty("OPatch.REMOTE_SHELL", "env OPATCH_REMOTE_NODES='" + nodes + "' sh '"
                           + new File("stubs/bin/opatch-remote").getAbsolutePath() + "'");
        setOracleHome(home.getPath());
        setNApplyBaseDir(base.getPath());
        setSilent(true);
        setDBSids(new String[0]);
        setDBNodes(new String[0]);
        setCreateRacFile(true);
        NApply.process(home.getPath());
        tearDown();
    }

    @After
    public void tearDown()
    {
        IPM.INSTANCE.getRWServices().destroy();
        setLocal(false);
        System.clearProperty("OPatch.REMOTE_SHELL");
    }

    @Test
    public void napplyPatchesEachRemoteNodeInTurn() throws Exception
    {
        napply("home", "n1", "n2", "n3");
        // The local home runs first, then n2, then n3, each on its own line.
        assertEquals(home + "\n" + onNode("n2", "") + "\n" + onNode("n3", "") + "\n", order());
        for (String node : new String[] { "n2", "n3" })
        {
            assertEquals("patched", read(onNode(node, "lib/a.txt")));
            assertTrue(onNode(node, "inventory/oneoffs/1001").isDirectory());
        }
    }

    @Test
    public void localRunOrSingleNodeHomeLeavesTheNodesAlone() throws Exception
    {
        // With a local run, only the home on n1 is patched, even though the inventory lists three
        // nodes.
        setLocal(true);
        napply("local", "n1", "n2", "n3");
        assertEquals(home + "\n", order());
        assertTrue(new File(home, "lib/a.txt").isFile());
        assertFalse(onNode("n2", "lib/a.txt").exists() || onNode("n3", "lib/a.txt").exists());

        // Each name gets its own order file, so this check sees only the single-node run.
        napply("single", "n1");
        assertEquals(home + "\n", order());
        assertFalse(onNode("n2", "lib/a.txt").exists());
    }
}
