/*
 * Tests split napply into a phase that prepares and a phase that applies, with the CAS repository
 * path set to the home, and they also cover the FA two-phase mode that keeps file versions. setUp
 * builds the home and a patch 1001 whose prescript writes pre-ran into the home, so that file
 * shows whether the prescript ran. napply(phase, ids) clears both phase flags before it sets one.
 * tearDown clears the napply data, the ids, the local flag and the static casRepoPath, the last
 * through reflection.
 */
package oracle.opatch.opatchutil;

import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ipm.IPM;

/**
 * napply in two phases over a CAS repository (the home's folder), and the FA two-phase file
 * versions; it extends OPatchEnv to make the settings the start makes.
 */
public class NApplyTwoPhaseTest extends OPatchEnv
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File base;

    /** A patch in the base folder for oracle.server with the given actions; "files" are "path=text". */
    private void patch(String id, String actions, String... files) throws IOException
    {
        // The bug number is the patch id, and actions go inside the oracle.server component.
        write(new File(base, id + "/etc/config/patch.xml"), "<patch id=\"" + id + "\"><bug number=\"" + id
              + "\"/><component name=\"oracle.server\" version=\"12.2.0.1.0\">" + actions + "</component></patch>");
        for (String f : files)
        {
            write(new File(base, id + "/files/" + f.substring(0, f.indexOf('='))), f.substring(f.indexOf('=') + 1));
        }
    }

    @Before
    public void setUp() throws IOException
    {
        home = tmp.newFolder("home");
        base = tmp.newFolder("patches");
        File inventory = tmp.newFolder("oraInventory");
        registerHome(home, inventory, inventory, "<homeInventory><component name=\"oracle.server\""
              + " version=\"12.2.0.1.0\" languages=\"en\" topLevel=\"true\"/></homeInventory>", "n1");
        write(new File(home, "lib/a.txt"), "orig-a");
        setOracleHome(home.getPath());
        setNApplyBaseDir(base.getPath());
        setSilent(true);
        setDBSids(new String[0]);
        setDBNodes(new String[0]);
        patch("1001", "<copy name=\"a.txt\" path=\"lib\" file=\"lib/a.txt\"/><prescript file=\"pre.sh\"/>",
              "lib/a.txt=a-1001");
        // The marker file appears in the home only if the prescript runs.
        write(new File(base, "1001/pre.sh"), "echo ran > \"$ORACLE_HOME/pre-ran\"\n");
    }

    @After
    public void tearDown() throws Exception
    {
        IPM.INSTANCE.getRWServices().destroy();
        setUserSuppliedPatchIDs(null);
        setLocal(false);
        // The napply data would otherwise carry one test's prepared run into the next.
        setNapplyData(null);
        Field repo = OPatchEnv.class.getDeclaredField("casRepoPath");
        repo.setAccessible(true);
        // set(null, null) works because casRepoPath is static; clearing it keeps a repository path
        // from leaking into the next test.
        repo.set(null, null);
    }

    /** A napply of the patches over the CAS repository; phase is 1 or 2 for that phase alone, 0 for both. */
    private void napply(int phase, String... ids) throws Exception
    {
        setCasRepoPath(home.getPath());
        // Both flags are unset first because they persist between runs in one test; phase 0 leaves
        // both unset and does both phases.
        unsetCASPhase1();
        unsetCASPhase2();
        if (phase == 1)
        {
            setCASPhase1();
        }
        else if (phase == 2)
        {
            setCASPhase2();
        }
        setUserSuppliedPatchIDs(ids);
        NApply.process(home.getPath());
        // Only the IPM services are released here; the phase state kept in OPatchEnv stays for a
        // later phase.
        IPM.INSTANCE.getRWServices().destroy();
    }

    private String inventory() throws IOException
    {
        return read(new File(home, "inventory/home_inventory.xml"));
    }

    @Test
    public void oneRunDoesPhaseOneThenPhaseTwo() throws Exception
    {
        napply(0, "1001");
        assertEquals("a-1001", read(new File(home, "lib/a.txt")));
        assertTrue(inventory().contains("id=\"1001\""));
        assertEquals("orig-a", read(new File(home, ".patch_storage/1001/files/lib/a.txt")));
        // The CAS flow applied the patch without running its prescript.
        assertFalse(new File(home, "pre-ran").exists());
        // A full run leaves no napply.properties in the CAS cache.
        assertFalse(new File(home, ".patch_storage/cas/napply.properties").exists());
    }

    @Test
    public void phaseOneChangesNothingAndALaterPhaseTwoApplies() throws Exception
    {
        // installed 1000 is superseded by 1001, which fixes its bug too: phase two rolls it back
        patch("1000", "<copy name=\"b.txt\" path=\"lib\" file=\"b.txt\"/>", "b.txt=b-1000");
        setUserSuppliedPatchIDs(new String[] { "1000" });
        // 1000 is installed by an ordinary run, because tearDown had cleared the repository path.
        NApply.process(home.getPath());
        IPM.INSTANCE.getRWServices().destroy();
        File xml = new File(base, "1001/etc/config/patch.xml");
        // 1001 now fixes bug 1000 as well, so it supersedes the installed 1000.
        write(xml, read(xml).replace("<bug number=\"1001\"/>", "<bug number=\"1000\"/><bug number=\"1001\"/>"));
        String before = inventory();
        napply(1, "1001");
        assertEquals("orig-a", read(new File(home, "lib/a.txt")));
        assertEquals(before, inventory());
        // Phase one wrote no backup storage for 1001.
        assertFalse(new File(home, ".patch_storage/1001").exists());

        // a later run keeps nothing in memory: phase two applies what phase one kept in the CAS cache
        setNapplyData(null);
        // Both in-memory results are cleared, so phase two has only what phase one stored on disk.
        setAutoRollbackList(null);
        napply(2, "1001");
        assertEquals("a-1001", read(new File(home, "lib/a.txt")));
        assertTrue(inventory().contains("id=\"1001\""));
        // Phase two rolled back 1000: it is gone from the inventory and its b.txt is removed.
        assertFalse(inventory().contains("id=\"1000\"") || new File(home, "lib/b.txt").exists());
        assertFalse(new File(home, "pre-ran").exists());
        assertFalse(new File(home, ".patch_storage/cas/napply.properties").exists());
    }

    @Test
    public void aPhaseOneThatFailsDropsTheResultKeptBefore() throws Exception
    {
        napply(1, "1001");
        // Phase one keeps its result in napply.properties under the CAS cache.
        assertTrue(new File(home, ".patch_storage/cas/napply.properties").exists());
        try
        {
            // 9999 has no folder in the base, so this phase one throws.
            napply(1, "9999");
            fail("a missing patch was prepared");
        }
        catch (RuntimeException e)
        {
            IPM.INSTANCE.getRWServices().destroy();
        }
        assertFalse(new File(home, ".patch_storage/cas/napply.properties").exists());
        // The failed phase removed both the stored file and the in-memory data from the earlier
        // phase one.
        assertNull(getNapplyData());
    }

    @Test
    public void phaseTwoWithoutPhaseOneFallsBackToTheLegacyPath() throws Exception
    {
        // Phase two finds no stored phase-one result.
        napply(2, "1001");
        assertEquals("a-1001", read(new File(home, "lib/a.txt")));
        assertTrue(inventory().contains("id=\"1001\""));
        // the legacy path runs out of the CAS flow: the patch's pre script runs
        assertTrue(new File(home, "pre-ran").exists());
    }

    @Test
    public void faRunAppliesWithTheFileVersionsItCached() throws Exception
    {
        // an earlier FA apply recorded the home's x.so at version 2.0; y.so has no recorded version
        File cache = new File(home, "inventory/oneoffs");
        // Each line of fv_oh.txt is path=version, here lib/x.so at 2.0.
        write(new File(cache, "fv_oh.txt"), "lib/x.so=2.0\n");
        write(new File(home, "lib/x.so"), "x");
        write(new File(home, "lib/y.so"), "y");
        // The patch deletes x.so and y.so at version 1.0 and copies z.so at version 3.0.
        patch("5001", "<delete name=\"x.so\" path=\"lib\" version=\"1.0\"/><delete name=\"y.so\" path=\"lib\""
              + " version=\"1.0\"/><copy name=\"z.so\" path=\"lib\" file=\"lib/z.so\" version=\"3.0\"/>", "lib/z.so=z");
        setFATwoPhase();
        setUserSuppliedPatchIDs(new String[] { "5001" });
        NApply.process(home.getPath());
        // x.so stays, with its recorded 2.0 not the 1.0 the delete names, while y.so, with no
        // recorded version, is deleted.
        assertTrue(new File(home, "lib/x.so").exists());
        assertFalse(new File(home, "lib/y.so").exists());
        assertEquals("z", read(new File(home, "lib/z.so")));
        assertTrue(inventory().contains("id=\"5001\""));
        String versions = read(new File(cache, "fv_oh.txt"));
        // The version file keeps x.so at 2.0 and gains z.so at 3.0.
        assertTrue(versions.contains("lib/x.so=2.0") && versions.contains("lib/z.so=3.0"));
        assertFalse(new File(cache, "fv_delta_delete.txt").exists());
        // After the run, the delta-delete file is gone and the FA two-phase flag is off.
        assertFalse(isFATwoPhase());
    }
}
