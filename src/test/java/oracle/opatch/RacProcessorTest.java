/*
 * Exercises patching of the remote nodes of a cluster home and the choice of patch order. setUp
 * builds a local home, mirrors nodes n2 and n3 under a nodes folder, writes the apply and rollback
 * files for applying patch 1001 over rolled-back patch 900, and sets a remote shell that runs a
 * script under stubs/bin with the nodes folder in its environment. patchRemoteNodes passes those
 * files with a chosen order, so the tests can check which node is patched first, which files reach
 * the nodes, and how an unreachable node, a refused shutdown or no remote shell end the run. The
 * make in 1001 appends each node's home path to order.txt, which records the order the nodes were
 * patched in.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.opatchlogger.OLogger;

public class RacProcessorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File nodes;
    private File order;
    private String psRac;

    /**
     * Maps a home path onto a node by appending the home's absolute path to the node's folder,
     * e.g. nodes/n2 followed by the full home path and lib/a.txt; an empty path gives the node's
     * home.
     */
    private File onNode(String node, String path)
    {
        return new File(nodes, node + new File(home, path).getPath());
    }

    /**
     * Creates a patch folder named after the id with one oracle.server component holding the given
     * actions.
     */
    private PatchObject patch(String id, String actions) throws IOException
    {
        File dir = tmp.newFolder(id);
        write(new File(dir, "etc/config/patch.xml"), "<patch id=\"" + id + "\"><component name=\"oracle.server\""
              + " version=\"12.2.0.1.0\">" + actions + "</component></patch>");
        return new PatchObject(dir.getPath());
    }

    /**
     * A home after patch 1001 (a file and a make that writes the node's home into a shared file)
     * replaced patch 900, whose old.txt is gone; nodes n2 and n3 still hold old.txt.
     */
    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home");
        nodes = tmp.newFolder("nodes");
        order = new File(tmp.getRoot(), "order.txt");
        write(new File(home, "lib/a.txt"), "new");
        // "$$" stops make from expanding the variable, so the shell appends the node's own
        // ORACLE_HOME to order.txt.
        write(new File(home, "lib/ins.mk"), "all:\n\techo \"$$ORACLE_HOME\" >> '" + order + "'\n");
        write(new File(home, "inventory/home_inventory.xml"), "<homeInventory/>");
        for (String node : new String[] { "n2", "n3" })
        {
            write(onNode(node, "lib/old.txt"), "old");
            // Each node gets the same makefile as the local home.
            write(onNode(node, "lib/ins.mk"), new String(Files.readAllBytes(new File(home, "lib/ins.mk").toPath())));
        }
        // The storage folder for patch 1001 where the apply and rollback files are written, named
        // after home and patch id.
        psRac = OPatchEnv.getPatchStorageRacDirectoryPath(home.getPath(), "1001");
        RacFileCreator.createRacFiles(home.getPath(), psRac,
            new PatchObject[] { patch("1001", "<copy name=\"a.txt\" path=\"lib\" file=\"a.txt\"/>"
                                              + "<make makefile=\"ins.mk\" path=\"lib\" target=\"all\"/>") },
            new PatchObject[] { patch("900", "<copy name=\"old.txt\" path=\"lib\" file=\"old.txt\"/>") });
        // The remote shell runs the script with OPATCH_REMOTE_NODES set to the nodes folder.
        RacProcessor.setRemoteShell("env OPATCH_REMOTE_NODES='" + nodes + "' sh '"
                                    + new File("stubs/bin/opatch-remote").getAbsolutePath() + "'");
    }

    @After
    public void tearDown()
    {
        // The remote shell is shared, so it is cleared for other tests.
        RacProcessor.setRemoteShell(null);
        OPatchEnv.setSilent(false);
    }

    /**
     * Patches n2 and n3 with the given order and shutdown flag, using the file names for psRac;
     * first names the nodes picked to go first in minimum-downtime mode.
     */
    private void patchRemoteNodes(Rules.RacPatchOrder order, String[] first, boolean shutdown)
    {
        RacProcessor.patchRemoteNodes(home.getPath(), new String[] { "n2", "n3" }, order,
            RacFileCreator.getFPFinalName(psRac), RacFileCreator.getDPFinalName(psRac),
            RacFileCreator.getFRFinalName(psRac), RacFileCreator.getDRFinalName(psRac),
            RacFileCreator.getMPFinalName(psRac), RacFileCreator.getRCFinalName(psRac), shutdown, "NApply",
            new RacProcessor.MinDowntimeNodeSelection(first), true, false, true, psRac, "", null, null, "n1",
            true, true);
    }

    @Test
    public void orderFollowsTheModes()
    {
        // A cluster with one remote node and a single node with none. Each assertion pins one
        // combination of the five flags, e.g. false, true, true, false, false gives MIN_DOWNTIME
        // while false, true, false, false, true gives ROLLING.
        Rac.RacType cluster = new Rac.RacType("n1", new String[] { "n2" }, false, "");
        Rac.RacType single = new Rac.RacType("n1", new String[0], false, "");
        assertEquals(Rules.RacPatchOrder.LOCAL, Rules.getRacPatchOrder(cluster, true, true, false, false, false));
        assertEquals(Rules.RacPatchOrder.LOCAL, Rules.getRacPatchOrder(single, false, true, false, false, false));
        assertEquals(Rules.RacPatchOrder.ALL_NODE, Rules.getRacPatchOrder(cluster, false, true, true, true, false));
        assertEquals(Rules.RacPatchOrder.MIN_DOWNTIME, Rules.getRacPatchOrder(cluster, false, true, true, false, false));
        assertEquals(Rules.RacPatchOrder.ALL_NODE, Rules.getRacPatchOrder(cluster, false, true, true, false, true));
        assertEquals(Rules.RacPatchOrder.ROLLING, Rules.getRacPatchOrder(cluster, false, true, false, false, true));
        assertEquals(Rules.RacPatchOrder.ALL_NODE, Rules.getRacPatchOrder(cluster, false, false, false, false, false));
    }

    /** The chosen node goes first; present files are copied, the rolled back patch's gone file removed. */
    @Test
    public void minimumDowntimePatchesTheChosenNodesFirst() throws Exception
    {
        // With n3 chosen, order.txt shows n3's make ran before n2's.
        patchRemoteNodes(Rules.RacPatchOrder.MIN_DOWNTIME, new String[] { "n3" }, false);
        assertEquals(onNode("n3", "") + "\n" + onNode("n2", "") + "\n", new String(Files.readAllBytes(order.toPath())));
        for (String node : new String[] { "n2", "n3" })
        {
            assertEquals("new", new String(Files.readAllBytes(onNode(node, "lib/a.txt").toPath())));
            // The home inventory reaches each node, and old.txt from the rolled-back 900 is
            // removed.
            assertTrue(onNode(node, "inventory/home_inventory.xml").isFile());
            assertFalse(onNode(node, "lib/old.txt").exists());
        }
    }

    @Test
    public void stopsWhenANodeCannotBeReachedOrTheUserSaysNo() throws Exception
    {
        InputStream in = System.in;
        // Answers no to the shutdown prompt; rolling mode asks for n2 first, so the run stops with
        // OUI-68405 naming n2 before n2 is patched.
        System.setIn(new ByteArrayInputStream("n\n".getBytes()));
        try
        {
            patchRemoteNodes(Rules.RacPatchOrder.ROLLING, null, true);
            fail("a no to the shutdown of n2 stops the run");
        }
        catch (ExitOPatchException e)
        {
            assertEquals(OLogger.getString("OUI-68405", new Object[] { "n2" }), e.getMessage());
            assertFalse(onNode("n2", "lib/a.txt").exists());
        }
        finally
        {
            System.setIn(in);
        }
        // Moving n3's folder away makes n3 unreachable; n2 is still patched and the error names
        // n3.
        onNode("n3", "").renameTo(new File(nodes, "gone"));
        try
        {
            patchRemoteNodes(Rules.RacPatchOrder.ALL_NODE, null, false);
            fail("n3 has no folder");
        }
        catch (OPatchException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The remote node n3 could not be patched"));
            assertTrue(onNode("n2", "lib/a.txt").isFile());
        }
        // With no remote shell the run fails with OUI-68407.
        RacProcessor.setRemoteShell(null);
        try
        {
            patchRemoteNodes(Rules.RacPatchOrder.ALL_NODE, null, false);
            fail("no remote shell is set");
        }
        catch (OPatchException e)
        {
            assertEquals(OLogger.getString("OUI-68407"), e.getMessage());
        }
    }
}
