/*
 * Tests check that napply refuses or stops before it changes the home. setUp registers a home with
 * patch 900 listed in its inventory, stores 900's patch.xml under oneoffs, and sets lib/a.txt to
 * "patch 900". Each test writes incoming patches into the base folder and runs napply(), which
 * turns any exception into "SimpleName: message" text. assertNothingApplied then checks that the
 * home is as setUp left it. answer() turns silent mode off and feeds prompt replies through
 * System.in, and tearDown restores stdin and every flag that the tests change.
 */
package oracle.opatch.opatchutil;

import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.ExitOPatchException;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchValidationException;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.TestHomes;
import oracle.opatch.ipm.IPM;

/**
 * The checks napply makes before it changes the home. The home has patch 900 installed (bug 900,
 * it copies lib/a.txt); it extends OPatchEnv to make the settings the start makes.
 */
public class NApplyChecksTest extends OPatchEnv
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File base;
    /**
     * System.in is global; it is saved when the test object is made, because answer replaces it
     * and tearDown puts it back.
     */
    private InputStream stdin = System.in;

    /**
     * Each patch gets one component with one copy into lib; bugs is comma separated, so "900,1001"
     * gives two bug elements.
     */
    private static String patchXml(String id, String bugs, String component, String file)
    {
        StringBuffer xml = new StringBuffer("<patch id=\"" + id + "\">");
        for (String bug : bugs.split(","))
        {
            xml.append("<bug number=\"" + bug + "\"/>");
        }
        // The + on the StringBuffer uses its toString, so the result is a plain String.
        return xml + "<component name=\"" + component + "\" version=\"12.2.0.1.0\"><copy name=\"" + file
            + "\" path=\"lib\" file=\"" + file + "\"/></component></patch>";
    }

    /** Adds a patch to the patch base directory. */
    private void patch(String id, String bugs, String component, String file) throws IOException
    {
        write(new File(base, id + "/etc/config/patch.xml"), patchXml(id, bugs, component, file));
        // The payload text is "patch <id>", so an incoming 900 carries the same a.txt content as
        // the installed one.
        write(new File(base, id + "/files/" + file), "patch " + id);
    }

    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home");
        base = tmp.newFolder("patches");
        File inventory = tmp.newFolder("oraInventory");
        registerHome(home, inventory, inventory, "<homeInventory><component name=\"oracle.server\""
              + " version=\"12.2.0.1.0\" languages=\"en\" topLevel=\"true\"/><oneoff id=\"900\" bugs=\"900\""
              + " languages=\"en\"><base name=\"oracle.server\" version=\"12.2.0.1.0\"/></oneoff></homeInventory>", "n1");
        // This is 900's saved metadata; the hand-described conflict test deletes it to leave only
        // the inventory entry.
        write(new File(home, "inventory/oneoffs/900/etc/config/patch.xml"),
              patchXml("900", "900", "oracle.server", "a.txt"));
        write(new File(home, "lib/a.txt"), "patch 900");
        setOracleHome(home.getPath());
        setNApplyBaseDir(base.getPath());
        setSilent(true);
        setDBSids(new String[0]);
        setDBNodes(new String[0]);
    }

    @After
    public void tearDown()
    {
        IPM.INSTANCE.getRWServices().destroy();
        System.setIn(stdin);
        setSkipDuplicate(false);
        setForceConflict(false);
        // Silent mode is set back on because answer turns it off.
        setSilent(true);
        setUserSuppliedPatchIDs(null);
    }

    private String read(String path) throws IOException
    {
        return TestHomes.read(new File(home, path));
    }

    /** Runs napply and returns the message of the exception it stops with ("" for none). */
    private String napply()
    {
        try
        {
            NApply.process(home.getPath());
            return "";
        }
        catch (Exception e)
        {
            // A PrereqFailedException, for example, gives "PrereqFailedException: ..." and the
            // tests match the start with startsWith; a null message ends in "null".
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    /** Answers the prompts with the given lines, one line per prompt. */
    private void answer(String lines) throws IOException
    {
        // Prompts read System.in only when silent mode is off.
        setSilent(false);
        final InputStream in = new ByteArrayInputStream(lines.getBytes("UTF-8"));
        System.setIn(new InputStream()
        {
            public int read() throws IOException
            {
                return in.read();
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                // At most one byte is returned per call, so input is handed over byte by byte and
                // never in one block; a zero length gives 0, as InputStream's contract needs.
                return len == 0 ? 0 : in.read(b, off, 1);
            }
        });
    }

    private void assertNothingApplied() throws IOException
    {
        assertEquals("patch 900", read("lib/a.txt"));
        assertFalse(new File(home, "lib/b.txt").exists());
        // Splitting on "<oneoff " gives one more piece than there are entries: only 900 listed
        // gives 2 pieces, so 1.
        assertEquals(1, read("inventory/home_inventory.xml").split("<oneoff ").length - 1);
    }

    @Test
    public void patchNeedingAMissingComponentIsReportedAndNothingIsApplied() throws Exception
    {
        // The home has no oracle.absent, so the run ends without an exception but keeps no patch
        // to apply.
        patch("2001", "2001", "oracle.absent", "b.txt");
        assertEquals("", napply());
        assertEquals(0, OPatchEnv.getNapplyData().getApPatchObjects().length);
        assertNothingApplied();
    }

    @Test
    public void installedPatchIsADuplicateUnlessSkipped() throws Exception
    {
        // The incoming patch has the same id as the installed 900.
        patch("900", "900", "oracle.server", "a.txt");
        String msg = napply();
        assertTrue(msg, msg.startsWith(PrereqFailedException.class.getSimpleName()) && msg.contains("duplicate of patch 900"));
        assertNothingApplied();

        // tearDown resets the flags halfway through the test so the second run starts fresh; with
        // skip-duplicate the run ends normally and applies nothing.
        tearDown();
        setSkipDuplicate(true);
        assertEquals("", napply());
        assertNothingApplied();
    }

    /** 1001 fixes 900's bug and more, and changes 900's file: 900 is rolled back, no conflict. */
    @Test
    public void installedSubsetIsMarkedForRollback() throws Exception
    {
        patch("1001", "900,1001", "oracle.server", "a.txt");
        // "n" declines the prompt that comes after the rollback is decided, so the run stops with
        // ExitOPatchException.
        answer("n\n");
        assertRollsBack900AndStopsAtThePrompt();
    }

    private void assertRollsBack900AndStopsAtThePrompt() throws IOException
    {
        String msg = napply();
        assertTrue(msg, msg.startsWith(ExitOPatchException.class.getSimpleName()));
        // The auto-rollback list must hold exactly one entry, patch 900.
        OneOffEntry[] rollback = OPatchUtilHelper.getAutoRollbackOneOffs();
        assertEquals(1, rollback.length);
        assertEquals("900", rollback[0].getPatchID());
        assertNothingApplied();
    }

    @Test
    public void conflictWithTheHomeStopsTheRun() throws Exception
    {
        // 1002 does not fix 900's bug but changes 900's a.txt, so it conflicts with the home and
        // the message points at -force_conflict.
        patch("1002", "1002", "oracle.server", "a.txt");
        String msg = napply();
        assertTrue(msg, msg.startsWith(PrereqFailedException.class.getSimpleName()) && msg.contains("-force_conflict"));
        assertNothingApplied();

        // -force_conflict: the user goes on at the conflict prompt, and 900 is to be rolled back
        tearDown();
        setForceConflict(true);
        // "y" goes on at the conflict prompt, and "n" stops at the next one.
        answer("y\nn\n");
        assertRollsBack900AndStopsAtThePrompt();
    }

    /** 900 described by hand, with no saved metadata: the files of its entry conflict too. */
    @Test
    public void conflictWithAPatchDescribedByHandStopsTheRun() throws Exception
    {
        // File.delete removes only empty folders, so the patch.xml goes first and the folders
        // follow, deepest first.
        new File(home, "inventory/oneoffs/900/etc/config/patch.xml").delete();
        new File(home, "inventory/oneoffs/900/etc/config").delete();
        new File(home, "inventory/oneoffs/900/etc").delete();
        new File(home, "inventory/oneoffs/900").delete();
        // 900's inventory entry is given a file element for lib/a.txt, so its file list now comes
        // only from the inventory.
        write(new File(home, "inventory/home_inventory.xml"), read("inventory/home_inventory.xml")
              .replace("</oneoff>", "<file path=\"lib/a.txt\" parentDir=\"lib\"/></oneoff>"));
        patch("1002", "1002", "oracle.server", "a.txt");
        String msg = napply();
        assertTrue(msg, msg.startsWith(PrereqFailedException.class.getSimpleName()) && msg.contains("-force_conflict"));
        assertNothingApplied();
    }

    @Test
    public void conflictAmongTheIncomingPatchesStopsTheRun() throws Exception
    {
        // Both incoming patches copy lib/b.txt and neither is installed, so they conflict only
        // with each other.
        patch("1003", "1003", "oracle.server", "b.txt");
        patch("1004", "1004", "oracle.server", "b.txt");
        String msg = napply();
        assertTrue(msg, msg.startsWith(PrereqFailedException.class.getSimpleName()) && msg.contains("1003") && msg.contains("1004"));
        assertNothingApplied();
    }

    /** -id picks folders of the patch base; a folder that is not a patch is refused. */
    @Test
    public void patchListComesFromTheBaseDirectory() throws Exception
    {
        // With no ids set, every folder of the base is taken, and "notes" has no patch.xml, so the
        // error names it.
        patch("2001", "2001", "oracle.absent", "b.txt");
        new File(base, "notes").mkdir();
        String msg = napply();
        assertTrue(msg, msg.startsWith(PatchValidationException.class.getSimpleName()) && msg.contains("notes"));

        setUserSuppliedPatchIDs(new String[] { "2001" });
        // 2001 alone passes the list check and ends as the missing-component case did.
        assertEquals("", napply());
        setUserSuppliedPatchIDs(new String[] { "3001" });
        // 3001 has no folder in the base, and the message names it.
        msg = napply();
        assertTrue(msg, msg.contains("3001"));
    }
}
