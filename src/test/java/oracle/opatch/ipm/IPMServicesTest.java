/*
 * Checks the inventory read and read-write services on a temporary home. It covers reading the
 * home name, components and patches, recording and removing a patch, the home lock, and checking a
 * patch's components. setUp saves the two properties it overwrites, registers a home with
 * oracle.server, oracle.extra and patch 900 fixing bug 1001, and writes metadata for patch 1001 in
 * a folder of its own. Tests call reread() before each read so it sees what is on disk, and
 * release each read session before a write lock is taken. tearDown destroys the read-write
 * services and puts the saved properties back.
 */
package oracle.opatch.ipm;

import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

public class IPMServicesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File patch;
    /**
     * Each earlier value is kept at the same index of keptValues; tearDown restores it or clears
     * the property if it was unset.
     */
    private String[] keptProperties = { "oracle.installer.invPtrLoc", "OPatch.ORACLE_HOME" };
    private String[] keptValues = new String[2];

    /** A home as README's "Home inventory" describes it, with patch 900 recorded by hand. */
    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home");
        for (int i = 0; i < keptProperties.length; i++)
        {
            keptValues[i] = System.getProperty(keptProperties[i]);
        }
        // Only oracle.server is top level, so two components are installed but one is top level;
        // 900 fixes bug 1001.
        registerHome(home, tmp.newFolder("oraInventory"), tmp.getRoot(), "<homeInventory>"
              + "<component name=\"oracle.server\" version=\"12.2.0.1.0\" languages=\"en\" topLevel=\"true\"/>"
              + "<component name=\"oracle.extra\" version=\"1.0\" languages=\"en\"/>"
              + "<oneoff id=\"900\" description=\"old fix\" bugs=\"1001\" languages=\"en\"/></homeInventory>", "node1");
        System.setProperty("OPatch.ORACLE_HOME", home.getPath());
        patch = tmp.newFolder("1001");
        // Patch 1001 fixes bugs 1001 and 1002, a strict superset of 900's single bug.
        write(new File(patch, "etc/config/patch.xml"), "<patch id=\"1001\" description=\"Fixes the parser\">"
              + "<bug number=\"1001\"/><bug number=\"1002\"/>"
              + "<component name=\"oracle.server\" version=\"12.2.0.1.0\"/></patch>");
    }

    @After
    public void tearDown()
    {
        IPM.INSTANCE.getRWServices().destroy();
        IPMRWServices.destroyObject();
        for (int i = 0; i < keptProperties.length; i++)
        {
            if (keptValues[i] == null)
            {
                System.clearProperty(keptProperties[i]);
            }
            else
            {
                System.setProperty(keptProperties[i], keptValues[i]);
            }
        }
    }

    private static List<String> ids(OneOffEntry[] entries)
    {
        List<String> ids = new ArrayList<String>();
        for (OneOffEntry e : entries)
        {
            ids.add(e.getPatchID());
        }
        return ids;
    }

    /** Drops what is loaded and locks the home again, so its inventory is read from disk. */
    private IIPMReadServices reread()
    {
        IPM.INSTANCE.getReadServices().destroy();
        IIPMReadServices rs = IPM.INSTANCE.getReadServices();
        // The lock loads the home's inventory; callers read from rs while it is held and end with
        // release().
        rs.lock(home.getPath());
        return rs;
    }

    @Test
    public void recordsAndRemovesAPatch() throws Throwable
    {
        IIPMReadServices rs = reread();
        assertEquals("OraHome1", rs.getOracleHomeName());
        assertEquals(2, rs.getInstalledComponents().length);
        InstalledComponent[] top = rs.getTopLevelInstalledComponents();
        assertEquals(1, top.length);
        assertEquals("oracle.server", top[0].getID());
        assertEquals("[900]", ids(rs.getInstalledPatches()).toString());
        // The read session is released before lockInventory takes the home for writing.
        rs.release();

        IIPMRWServices rw = OPatchSessionHelper.lockInventory(home.getPath());
        PatchObject po = new PatchObject(patch.getPath());
        rw.add(po);
        rw.savePatch(po);
        OPatchSessionHelper.releaseInventory(rw);

        // 1001 fixes a strict superset of 900's bugs, so it supersedes 900
        rs = reread();
        assertEquals("[1001]", ids(rs.getInstalledPatches()).toString());
        assertEquals("Fixes the parser", rs.getInstalledPatches()[0].getPatchDesc());
        // 900 is not removed but listed as inactive.
        assertEquals("[900]", ids(rs.getInactivePatches()).toString());
        assertTrue(new File(home, "inventory/oneoffs/1001/etc/config/patch.xml").isFile());
        rs.release();

        rw = OPatchSessionHelper.lockInventory(home.getPath());
        rw.remove(po);
        // Rollback takes both remove and deletePatch for node1; afterwards 900 is active again and
        // 1001's saved folder is gone.
        rw.deletePatch("node1", po);
        OPatchSessionHelper.releaseInventory(rw);

        rs = reread();
        assertEquals("[900]", ids(rs.getInstalledPatches()).toString());
        assertEquals(0, rs.getInactivePatches().length);
        assertFalse(new File(home, "inventory/oneoffs/1001").exists());
    }

    @Test
    public void aSecondWriterIsRefusedUntilTheFirstReleases() throws Exception
    {
        IIPMRWServices rw = IPM.INSTANCE.getRWServices();
        rw.lock(home.getPath());
        assertTrue(rw.isLockedAsRW());
        // The expected message is built from the same key with the home path.
        String refused = OLogger.getString("OUI-68200", new Object[] { home.getPath() });
        // While the read-write lock is held, a second lock is refused whether it asks for reading
        // or writing; if one is granted, release() frees it before fail() reports it.
        for (boolean readOnly : new boolean[] { false, true })
        {
            try
            {
                OHILock.lock(home.getPath(), readOnly).release();
                fail("a second session locked the home");
            }
            catch (IOException e)
            {
                assertEquals(refused, e.getMessage());
            }
        }
        rw.release();
        // Once the first writer releases, a new writer gets the lock, and any exception here fails
        // the test.
        OHILock.lock(home.getPath(), false).release();
    }

    @Test
    public void analyzesThePatchComponentsAgainstTheHome() throws Exception
    {
        // Rewrites 1001 with four components: one that matches, oracle.extra at 2.0 and at 0.5
        // against the installed 1.0, and an optional one the home lacks.
        write(new File(patch, "etc/config/patch.xml"), "<patch id=\"1001\">"
              + "<component name=\"oracle.server\" version=\"12.2.0.1.0\"/>"
              + "<component name=\"oracle.extra\" version=\"2.0\"/>"
              + "<component name=\"oracle.extra\" version=\"0.5\"/>"
              + "<component name=\"oracle.none\" version=\"1.0\" required=\"false\"/></patch>");
        PatchObject po = new PatchObject(patch.getPath());
        IIPMReadServices rs = reread();
        Map<PatchComponent, PatchComponentCheckResult> results = rs.analyzePatchComponents(po, false);
        List<Result> found = new ArrayList<Result>();
        // The results are read back in the patch's component order so each lines up with its
        // expected value; the optional missing component gives IGNORE_NOT_FOUND.
        for (PatchComponent pc : po.getPatchComponents())
        {
            found.add(results.get(pc).getResult());
        }
        // installed 1.0 cannot serve 2.0; it is later than 0.5, but not the same
        assertEquals("[" + Result.PROCESS_COMPONENT + ", " + Result.ERR_NOT_FOUND + ", "
                     + Result.VERSION_MISMATCH + ", " + Result.IGNORE_NOT_FOUND + "]", found.toString());
    }
}
