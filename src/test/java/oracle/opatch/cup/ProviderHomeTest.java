/*
 * Checks a home whose inventory folder holds a home_operations.xml provider file, written by each
 * test through provider(), next to the usual home inventory. setUp saves the two system properties
 * the tests overwrite, registers a home with four components and installed patch 1001 on
 * oracle.server.lib, and writes the library files that patches replace. Each test calls
 * OPatchEnv.checkAndSetCupFlag after writing the provider file. It then checks components and
 * records or rolls back a patch under an inventory lock, and reads the provider file and saved
 * files to see what changed. tearDown destroys the read-write services, clears the home
 * operations, the CUP flags and the CUP handler and adapter, and restores the saved properties.
 */
package oracle.opatch.cup;

import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.glcm.opatch.common.api.Result;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.cup.jaxb.ComponentInfo;
import oracle.opatch.cup.jaxb.FileInfo;
import oracle.opatch.cup.jaxb.PatchComponentInfoCUP;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;

/**
 * Homes served by the inventory provider (README "Provider homes"): patches checked and recorded
 * through the IPM services, the files an apply changed, and the uninstall check.
 */
public class ProviderHomeTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    /**
     * Names of the properties registerHome and setUp overwrite; each earlier value is kept at the
     * same index of keptValues, and tearDown restores it or clears the property if it was unset.
     */
    private String[] keptProperties = { "oracle.installer.invPtrLoc", "OPatch.ORACLE_HOME" };
    private String[] keptValues = new String[2];

    /**
     * A home with oracle.server and oracle.client 1.0, each with a library component, and the
     * installed patch 1001, which uses oracle.server.lib; the provider file is written by each
     * test.
     */
    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home");
        for (int i = 0; i < keptProperties.length; i++)
        {
            keptValues[i] = System.getProperty(keptProperties[i]);
        }
        // Patch 1001 has oracle.server.lib as its base, which is why the later component check
        // refuses to uninstall that component.
        registerHome(home, tmp.newFolder("oraInventory"), tmp.getRoot(), "<homeInventory>"
              + "<component name=\"oracle.server\" version=\"1.0\" languages=\"en\" topLevel=\"true\"/>"
              + "<component name=\"oracle.server.lib\" version=\"1.0\" languages=\"en\"/>"
              + "<component name=\"oracle.client\" version=\"1.0\" languages=\"en\"/>"
              + "<component name=\"oracle.client.lib\" version=\"1.0\" languages=\"en\"/>"
              + "<oneoff id=\"1001\" description=\"installed\" bugs=\"11\" languages=\"en\">"
              + "<base name=\"oracle.server.lib\" version=\"1.0\"/></oneoff></homeInventory>", "node1");
        System.setProperty("OPatch.ORACLE_HOME", home.getPath());
        // Saved metadata for 1001, so it loads as an installed patch.
        write(new File(home, "inventory/oneoffs/1001/etc/config/patch.xml"), "<patch id=\"1001\">"
              + "<component name=\"oracle.server.lib\" version=\"1.0\"/></patch>");
        // Version 1 contents of the two library files, which patch() supplies as version 2.
        write(new File(home, "lib/server.so"), "server 1");
        write(new File(home, "lib/client.so"), "client 1");
    }

    @After
    public void tearDown()
    {
        // Besides the read-write services, the read services' home operations are set to null, so
        // a provider from one test is not served in the next.
        IPM.INSTANCE.getRWServices().destroy();
        IPM.INSTANCE.getReadServices().setHomeOperations(null);
        OPatchEnv.setIsCupSupported(false);
        OPatchEnv.setIsCup2Supported(false);
        // CUPFileHandler and CUPAdapter are cleared so nothing from one test's provider carries
        // into the next.
        CUPFileHandler.clear();
        CUPAdapter.clear();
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

    /**
     * version becomes the provider's version attribute, which decides the flags: "2" sets both CUP
     * flags in the first test, "1" only the first in the rollback test. components and patches are
     * raw XML spliced in that order.
     */
    private void provider(String version, String components, String patches) throws IOException
    {
        write(new File(home, "inventory/home_operations.xml"), "<homeOperations version=\"" + version + "\">"
              + components + patches + "</homeOperations>");
    }

    private File patch(String id, String subtype, String components) throws IOException
    {
        // Each patch folder is named p plus the id under the temporary root, outside the home.
        File dir = tmp.newFolder("p" + id);
        write(new File(dir, "etc/config/patch.xml"), "<patch id=\"" + id + "\" subtype=\"" + subtype + "\">"
              + components + "</patch>");
        // Both replacement files are written whatever components the patch lists, so a patch
        // copies only what its copy elements name.
        write(new File(dir, "files/lib/server.so"), "server 2");
        write(new File(dir, "files/lib/client.so"), "client 2");
        return dir;
    }

    /**
     * Keys results by "name version" in a TreeMap, so the key set prints in sorted order, as the
     * assertion on all four components needs.
     */
    private static Map<String, PatchComponentCheckResult> byName(Map<PatchComponent, PatchComponentCheckResult> results)
    {
        Map<String, PatchComponentCheckResult> m = new java.util.TreeMap<String, PatchComponentCheckResult>();
        for (Map.Entry<PatchComponent, PatchComponentCheckResult> e : results.entrySet())
        {
            m.put(e.getKey().getName() + " " + e.getKey().getVersion(), e.getValue());
        }
        return m;
    }

    @Test
    public void appliesThroughTheProviderAndRefusesToUninstallAComponentInUse() throws Throwable
    {
        // Version 2 provider: oracle.server and oracle.client at level 1, each lib component
        // replacedBy its parent.
        provider("2", "<component name=\"oracle.server\" version=\"1.0\" patchLevel=\"1\"/>"
                 + "<component name=\"oracle.server.lib\" version=\"1.0\" replacedBy=\"oracle.server\"/>"
                 + "<component name=\"oracle.client\" version=\"1.0\" patchLevel=\"1\"/>"
                 + "<component name=\"oracle.client.lib\" version=\"1.0\" replacedBy=\"oracle.client\"/>", "");
        // Upgrade patch 2002 raises both parents to level 2 and copies one library file into each.
        PatchObject po = new PatchObject(patch("2002", "upgrade",
                "<component name=\"oracle.server\" version=\"1.0\" patchLevel=\"2\"><copy name=\"server.so\" path=\"lib\" file=\"lib/server.so\"/></component>"
              + "<component name=\"oracle.client\" version=\"1.0\" patchLevel=\"2\"><copy name=\"client.so\" path=\"lib\" file=\"lib/client.so\"/></component>").getPath());
        OPatchEnv.checkAndSetCupFlag(home.getPath());
        assertTrue(OPatchEnv.isCUPSupported() && OPatchEnv.isCUP2Supported());

        IIPMRWServices rw = OPatchSessionHelper.lockInventory(home.getPath());
        // All four components come back, the libs included, although the patch lists only the two
        // parents.
        Map<String, PatchComponentCheckResult> results = byName(rw.analyzePatchComponents(po, false));
        assertEquals("[oracle.client 1.0, oracle.client.lib 1.0, oracle.server 1.0, oracle.server.lib 1.0]", results.keySet().toString());
        // patching oracle.server uninstalls oracle.server.lib, which the installed patch 1001 uses
        PatchComponentCheckResult refused = results.get("oracle.server.lib 1.0");
        assertEquals(Result.METADATA_ERROR, refused.getResult());
        // Only the fixed start of the details is compared; the patch list after it is not checked.
        assertTrue(refused.getDetails(), refused.getDetails().startsWith(
                "Can't uninstall the component:  oracle.server.lib1.0 Because it is used by following patches: "));
        assertEquals(Result.PROCESS_COMPONENT, results.get("oracle.client.lib 1.0").getResult());
        assertEquals(Result.PROCESS_COMPONENT, results.get("oracle.server 1.0").getResult());

        // The apply goes ahead despite the refused component, and the checks below show what the
        // provider kept.
        rw.add(po);
        rw.savePatch(po);
        OPatchSessionHelper.releaseInventory(rw);

        // With a version 2 provider, savePatch writes files_changed_by_OUI.xml into the patch's
        // saved folder, with 2002 as both patch ID and UPI.
        PatchComponentInfoCUP saved = CUPxmlJaxbBinder.getInstance().loadFromXML(
                new File(home, "inventory/oneoffs/2002/etc/config/files_changed_by_OUI.xml"));
        assertEquals("2002 2002", saved.getPatchID() + " " + saved.getUPI());
        // one line a component with its files; the file lists components in no set order
        Set<String> lines = new TreeSet<String>();
        for (ComponentInfo c : saved.getComponent())
        {
            String line = c.getStatus() + " " + c.getName() + " " + c.getVersion();
            for (FileInfo f : c.getFile())
            {
                line += " " + f.getStatus() + " " + f.getFileLoc();
            }
            lines.add(line);
        }
        // Parents are ADD with their library MODIFIED at its home path, and libs are REMOVE with
        // no files; the TreeSet sorts the lines, so the ADD lines come first.
        assertEquals("[ADD oracle.client 1.0 MODIFIED " + new File(home, "lib/client.so") + ", ADD oracle.server 1.0 MODIFIED "
                     + new File(home, "lib/server.so") + ", REMOVE oracle.client.lib 1.0, REMOVE oracle.server.lib 1.0]",
                     lines.toString());

        // the provider kept oracle.server.lib, whose removal was refused, and raised the levels
        String inventory = read(new File(home, "inventory/home_operations.xml"));
        // The check matches name="oracle.server.lib" in any element, while the next one requires
        // that no component element names oracle.client.lib.
        assertTrue(inventory, inventory.contains("name=\"oracle.server.lib\""));
        assertFalse(inventory, inventory.contains("<component name=\"oracle.client.lib\""));
        assertTrue(inventory, inventory.contains("<component name=\"oracle.client\" patchLevel=\"2\" version=\"1.0\"/>"));
        assertTrue(inventory, inventory.contains("id=\"2002\""));
    }

    @Test
    public void rollbackUndoesWhatTheApplyDidToTheProvidersComponents() throws Throwable
    {
        // Version 1 provider with only oracle.server, at level 1, and no patches.
        provider("1", "<component name=\"oracle.server\" version=\"1.0\" patchLevel=\"1\"/>", "");
        // Patch 3003 raises oracle.server to level 2, copies server.so and deletes client.so.
        PatchObject po = new PatchObject(patch("3003", "upgrade",
                "<component name=\"oracle.server\" version=\"1.0\" patchLevel=\"2\"><copy name=\"server.so\" path=\"lib\" file=\"lib/server.so\"/>"
              + "<delete name=\"client.so\" path=\"lib\"/></component>").getPath());
        OPatchEnv.checkAndSetCupFlag(home.getPath());
        assertTrue(OPatchEnv.isCUPSupported());
        // A version 1 provider sets the first CUP flag but not the second.
        assertFalse(OPatchEnv.isCUP2Supported());
        File providerFile = new File(home, "inventory/home_operations.xml");

        IIPMRWServices rw = OPatchSessionHelper.lockInventory(home.getPath());
        rw.add(po);
        rw.savePatch(po);
        OPatchSessionHelper.releaseInventory(rw);
        String applied = read(providerFile);
        assertTrue(applied, applied.contains("<component name=\"oracle.server\" patchLevel=\"2\" version=\"1.0\"/>"));
        // The provider keeps a leveled entry holding the earlier level 1, and the rollback below
        // returns oracle.server to that level.
        assertTrue(applied, applied.contains("kind=\"leveled\"") && applied.contains("previous=\"1\""));
        // the file the patch deletes is recorded as deleted only
        String deleted = "<file path=\"" + new File(home, "lib/client.so") + "\" state=";
        assertTrue(applied, applied.contains(deleted + "\"DELETED\"") && !applied.contains(deleted + "\"MODIFIED\""));
        // only a second-version provider reports the files an apply changes
        assertFalse(new File(home, "inventory/oneoffs/3003/etc/config/files_changed_by_OUI.xml").exists());

        // Rollback is remove followed by deletePatch for node1 under a fresh lock, matching add
        // and savePatch on apply.
        rw = OPatchSessionHelper.lockInventory(home.getPath());
        rw.remove(po);
        rw.deletePatch("node1", po);
        OPatchSessionHelper.releaseInventory(rw);
        String rolledBack = read(providerFile);
        assertTrue(rolledBack, rolledBack.contains("<component name=\"oracle.server\" patchLevel=\"1\" version=\"1.0\"/>"));
        assertFalse(rolledBack, rolledBack.contains("id=\"3003\""));
    }

    @Test
    public void aHomeWithoutAProviderOrWithABrokenOneIsNotServed() throws Exception
    {
        // The flag is set by hand first, so the false below shows that checkAndSetCupFlag clears
        // it when the home has no provider file.
        OPatchEnv.setIsCupSupported(true);
        OPatchEnv.checkAndSetCupFlag(home.getPath());
        assertFalse(OPatchEnv.isCUPSupported());

        // The root tag is left unclosed, so the file cannot be parsed, and the check throws a
        // RuntimeException with a fixed message instead of turning the flag off.
        write(new File(home, "inventory/home_operations.xml"), "<homeOperations version=\"2\"");
        try
        {
            OPatchEnv.checkAndSetCupFlag(home.getPath());
            fail("a broken provider file was accepted");
        }
        catch (RuntimeException e)
        {
            assertEquals("Exception when creating HomeOperations.", e.getMessage());
        }
    }

    @Test
    public void theFilesOfAnInstalledPatchAreReadBackForTheConflictCheck() throws Exception
    {
        // Files list written by hand for installed 1001, with one ADDED, one UNCHANGED and one
        // DELETED file.
        write(new File(home, "inventory/oneoffs/1001/etc/config/files_changed_by_OUI.xml"),
              "<patchComponentInfo><patchID>1001</patchID><UPI>1001</UPI><component><name>oracle.server.lib</name>"
              + "<version>1.0</version><status>ADD</status>"
              + "<file><name>a.so</name><status>ADDED</status><fileLoc>/h/a.so</fileLoc></file>"
              + "<file><name>b.so</name><status>UNCHANGED</status><fileLoc>/h/b.so</fileLoc></file>"
              + "<file><name>c.so</name><status>DELETED</status><fileLoc>/h/c.so</fileLoc></file>"
              + "</component></patchComponentInfo>");
        OneOffEntry installed = PrereqSession.getReadServices(home.getPath()).getInstalledPatches()[0];
        // The read session is released and CUPFileHandler cleared, so the handlers below start
        // from this files list.
        IPM.INSTANCE.getReadServices().release();
        CUPFileHandler.clear();
        // Only the ADDED and DELETED files count and UNCHANGED b.so is left out; the paths go
        // through File so the separator matches the platform.
        assertEquals("[" + new File("/h/a.so") + ", " + new File("/h/c.so") + "]",
                     new CUPFileHandler().getAffectFilesForConflictCheck(installed).toString());
        // A patch with no components and no files list yields an empty set.
        assertTrue(new CUPFileHandler().getAffectFilesForConflictCheck(new PatchObject(
                patch("4004", "update", "").getPath()).getOneOffEntryObj()).isEmpty());
    }
}
