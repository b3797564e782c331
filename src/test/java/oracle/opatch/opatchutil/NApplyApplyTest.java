/*
 * Tests drive NApply.process end to end against a home built afresh in a JUnit temporary folder.
 * setUp registers a home with one oracle.server component and an lib/a.txt holding "orig-a", then
 * points the shared OPatchEnv settings at it. Each patch() call writes a patch folder, with its
 * patch.xml and payload files, under the base folder. napply() sets the patch ids, runs the
 * process and then calls tearDown, so a second run in the same test starts with reset flags.
 * Assertions read the home's files, its inventory XML, the .patch_storage backups and the oneoffs
 * folders.
 */
package oracle.opatch.opatchutil;

import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.ipm.IPM;

/** napply's backup, apply, automatic rollback, restore and report run; it extends OPatchEnv to make the settings the start makes. */
public class NApplyApplyTest extends OPatchEnv
{
    /**
     * TemporaryFolder makes a new root for each test and deletes it afterwards, so homes and
     * patches never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File base;

    /** A patch in the base folder that fixes the given bugs and copies each file given as "path/name=text". */
    private void patch(String id, String bugs, String extra, String... files) throws IOException
    {
        // The XML is built by plain concatenation with no escaping, so ids, bug numbers and paths
        // must hold no quotes or angle brackets.
        StringBuffer xml = new StringBuffer("<patch id=\"" + id + "\">");
        // bugs is comma separated: "11,13" gives two bug elements, 11 and 13.
        for (String bug : bugs.split(","))
        {
            xml.append("<bug number=\"" + bug + "\"/>");
        }
        xml.append("<component name=\"oracle.server\" version=\"12.2.0.1.0\">");
        for (String f : files)
        {
            // Each spec is split at its first '=': "lib/a.txt=a-1001" gives path lib/a.txt and
            // text a-1001.
            String path = f.substring(0, f.indexOf('='));
            File file = new File(path);
            // The copy element takes the last path segment as name and the folder as path:
            // lib/a.txt gives name a.txt and path lib.
            xml.append("<copy name=\"" + file.getName() + "\" path=\"" + file.getParent() + "\" file=\"" + path + "\"/>");
            write(new File(base, id + "/files/" + path), f.substring(f.indexOf('=') + 1));
        }
        // extra lands inside the component, after the copy elements, so a caller can add an action
        // such as a postscript.
        write(new File(base, id + "/etc/config/patch.xml"), xml.append(extra).append("</component></patch>").toString());
    }

    @Before
    public void setUp() throws IOException
    {
        home = tmp.newFolder("home");
        base = tmp.newFolder("patches");
        File inventory = tmp.newFolder("oraInventory");
        // The home is registered with the given inventory XML and the single node n1.
        registerHome(home, inventory, inventory, "<homeInventory><component name=\"oracle.server\""
              + " version=\"12.2.0.1.0\" languages=\"en\" topLevel=\"true\"/></homeInventory>", "n1");
        // "orig-a" is the content that backups and rollbacks must bring back, and the tests
        // compare against it.
        write(new File(home, "lib/a.txt"), "orig-a");
        // These OPatchEnv settings are shared state that NApply.process reads; silent mode keeps
        // the run from waiting on prompts.
        setOracleHome(home.getPath());
        setNApplyBaseDir(base.getPath());
        setSilent(true);
        setDBSids(new String[0]);
        setDBNodes(new String[0]);
    }

    @After
    public void tearDown()
    {
        // IPM.INSTANCE is one object for the whole JVM, so its read-write services are released
        // here to keep one run's state out of the next.
        IPM.INSTANCE.getRWServices().destroy();
        setReport(false);
        setUserSuppliedPatchIDs(null);
        setLocal(false);
    }

    private void napply(String... ids) throws Exception
    {
        setUserSuppliedPatchIDs(ids);
        NApply.process(home.getPath());
        // When process throws, this line is skipped, which is why the failing tests call tearDown
        // in their catch blocks.
        tearDown();
    }

    private String inventory() throws IOException
    {
        // The inventory is read as text, and tests look for patch ids with contains.
        return read(new File(home, "inventory/home_inventory.xml"));
    }

    @Test
    public void napplyAppliesBacksUpAndRollsBackSupersededPatches() throws Exception
    {
        // 1001 also copies a file the home holds already: its rollback keeps that file
        write(new File(home, "lib/same.txt"), "same");
        // same.txt in 1001 holds exactly what the home already has, while a.txt is changed.
        patch("1001", "11", "", "lib/a.txt=a-1001", "lib/same.txt=same");
        patch("1002", "12", "", "lib/b.txt=b-1002");
        napply("1001", "1002");
        assertEquals("a-1001", read(new File(home, "lib/a.txt")));
        assertEquals("b-1002", read(new File(home, "lib/b.txt")));
        assertTrue(inventory().contains("id=\"1001\"") && inventory().contains("id=\"1002\""));
        // Applying 1001 kept the home's original a.txt in its storage folder.
        assertEquals("orig-a", read(new File(home, ".patch_storage/1001/files/lib/a.txt")));
        assertTrue(new File(home, "inventory/oneoffs/1002").isDirectory());

        // 1003 fixes bugs 11 and 13, which covers 1001's only bug 11, so the run rolls 1001 back;
        // 1002 with bug 12 stays.
        patch("1003", "11,13", "", "lib/c.txt=c-1003");
        napply("1003");
        // The rollback of 1001 put back the backed-up "orig-a".
        assertEquals("orig-a", read(new File(home, "lib/a.txt")));
        // same.txt keeps its content after the rollback rather than being removed.
        assertEquals("same", read(new File(home, "lib/same.txt")));
        assertEquals("c-1003", read(new File(home, "lib/c.txt")));
        assertFalse(inventory().contains("id=\"1001\""));
        assertFalse(new File(home, "inventory/oneoffs/1001").exists());
        assertTrue(inventory().contains("id=\"1002\"") && inventory().contains("id=\"1003\""));
    }

    @Test
    public void rollbackKeepsTheUnchangedFilesWhenTheirListCannotBeRead() throws Exception
    {
        write(new File(home, "lib/same.txt"), "same");
        patch("1001", "11", "", "lib/same.txt=same");
        napply("1001");
        File list = new File(home, ".patch_storage/1001/unchanged_files.txt");
        // The list file is swapped for a folder of the same name so reading it fails; both delete
        // and mkdir must succeed.
        assertTrue(list.delete() && list.mkdir());
        patch("1003", "11,13", "", "lib/c.txt=c-1003");
        try
        {
            napply("1003");
            fail("1001 was rolled back without its list");
        }
        catch (RuntimeException e)
        {
            tearDown();
        }
        // Even though the run failed, same.txt is still there with its content.
        assertEquals("same", read(new File(home, "lib/same.txt")));
    }

    @Test
    public void patchFailingPartWayLeavesTheHomeAsBefore() throws Exception
    {
        patch("2001", "21", "", "lib/a.txt=a-2001");
        // fail.sh exits with status 3, so patch 2002 fails in its postscript after its files are
        // copied.
        patch("2002", "22", "<postscript file=\"fail.sh\"/>", "lib/d.txt=d-2002");
        write(new File(base, "2002/fail.sh"), "exit 3\n");
        // The inventory text is taken before the run so it can be compared byte for byte after the
        // failure.
        String before = inventory();
        try
        {
            // 2001 comes first in this run and 2002 fails; the checks that follow show 2001's
            // changes undone too.
            napply("2001", "2002");
            fail("the failing patch was applied");
        }
        catch (RuntimeException e)
        {
            tearDown();
        }
        assertEquals("orig-a", read(new File(home, "lib/a.txt")));
        assertFalse(new File(home, "lib/d.txt").exists());
        assertEquals(before, inventory());
        assertFalse(new File(home, "inventory/oneoffs/2001").exists());

        // as the first patch of a run, the failing patch undoes its own actions
        try
        {
            // Here 2002 is the only patch of the run.
            napply("2002");
            fail("the failing patch was applied");
        }
        catch (RuntimeException e)
        {
            tearDown();
        }
        assertFalse(new File(home, "lib/d.txt").exists());
        assertEquals(before, inventory());
    }

    @Test
    public void reportLeavesHomeAndInventoryUnchanged() throws Exception
    {
        patch("3001", "31", "", "lib/a.txt=a-3001", "lib/e.txt=e-3001");
        String before = inventory();
        // Report mode: the run only reports what it would do.
        setReport(true);
        napply("3001");
        assertEquals("orig-a", read(new File(home, "lib/a.txt")));
        assertFalse(new File(home, "lib/e.txt").exists());
        assertEquals(before, inventory());
        // Not even a backup folder is made for the patch in report mode.
        assertFalse(new File(home, ".patch_storage/3001").exists());
    }

    @Test(expected = IllegalAccessException.class)
    public void onlyUtilSessionsPassTheAccessGate() throws Exception
    {
        // Passing this test object as the caller with the APPLY session must raise
        // IllegalAccessException.
        OPatchACL.processApply(this, OPatchSession.APPLY, base.getPath(), home.getPath(), null, new HashSet());
    }
}
