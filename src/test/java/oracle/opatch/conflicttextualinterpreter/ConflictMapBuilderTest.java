/*
 * Checks how ConflictMapBuilder relates incoming patches to the patches recorded in a temporary
 * home, and how it relates the home's own patches to each other. Each test records installed
 * patches with install() and writes incoming patch folders with incoming(). It then loads the
 * recorded entries through installed() and passes both to build, or passes the recorded entries
 * alone to buildOH. The relations in the resulting map are flattened by show() into "from->to DEF
 * items" strings and compared with expected text. setUp registers a fresh home and points
 * OPatch.ORACLE_HOME at it, and every load destroys the read services first so entries come from
 * disk.
 */
package oracle.opatch.conflicttextualinterpreter;

import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.CopyAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;

public class ConflictMapBuilderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    /**
     * Holds every oneoff element recorded so far in the current test; install() writes all of it
     * out each time, so earlier patches stay in the home inventory. JUnit makes a new test
     * instance per test method, so each test starts with it empty.
     */
    private StringBuffer oneoffs = new StringBuffer();

    /** A home registered in its own central inventory; its patches are added with install(). */
    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home");
        registerHome(home, tmp.newFolder("oraInventory"), tmp.getRoot(), null, "node1");
        System.setProperty("OPatch.ORACLE_HOME", home.getPath());
        // Destroys the read services so the next load starts from the home registered above, not
        // from inventory loaded by an earlier test.
        IPM.INSTANCE.getReadServices().destroy();
    }

    @After
    public void tearDown()
    {
        // Turns off the CUP flag that withPatchLevelsDeclaredRelationsReplaceTheConflicts switches
        // on, so later tests build their maps without it.
        OPatchEnv.setIsCupSupported(false);
        IPM.INSTANCE.getRWServices().destroy();
        IPM.INSTANCE.getReadServices().destroy();
    }

    /** Patch metadata: attrs of the patch, its bugs, and files ("name" or "name@version") copied to lib/. */
    private static String metadata(String id, String attrs, String level, String bugs, String files)
    {
        // attrs is spliced raw into the opening tag, so callers pass ready attribute text such as
        // uniqueId="5900", or "" for none.
        StringBuffer xml = new StringBuffer("<patch id=\"" + id + "\" " + attrs + ">");
        // An empty bugs string still yields one bug element with an empty number, because
        // "".split(",") returns one empty string.
        for (String bug : bugs.split(","))
        {
            xml.append("<bug number=\"").append(bug).append("\"/>");
        }
        xml.append("<component name=\"oracle.server\" version=\"12.2.0.1.0\" patchLevel=\"" + level + "\">");
        for (String file : files.split(","))
        {
            // Because "".split(",") returns one empty string, a files value of "" reaches this
            // check once and is skipped, giving a component with no copy actions.
            if (!file.equals(""))
            {
                String[] nameVersion = (file + "@").split("@");
                xml.append("<copy name=\"").append(nameVersion[0]).append("\" path=\"lib\" version=\"")
                   .append(nameVersion.length > 1 ? nameVersion[1] : "").append("\"/>");
            }
        }
        return xml.append("</component></patch>").toString();
    }

    /** Records an installed patch with its saved metadata; subsets are the ids it supersedes. */
    private void install(String id, String attrs, String bugs, String files, String subsets) throws IOException
    {
        // Saves the metadata at patch level 1 in the home's oneoffs folder, so the recorded patch
        // has its bugs and copied files on disk like an applied one.
        write(new File(home, "inventory/oneoffs/" + id + "/etc/config/patch.xml"), metadata(id, attrs, "1", bugs, files));
        oneoffs.append("<oneoff id=\"" + id + "\" bugs=\"" + bugs + "\" subsets=\"" + subsets + "\"/>");
        // Rewrites the whole home inventory: one top-level oracle.server 12.2.0.1.0, matching the
        // component in the metadata, followed by every oneoff recorded so far with its bugs and
        // subsets.
        write(new File(home, "inventory/home_inventory.xml"), "<homeInventory>"
              + "<component name=\"oracle.server\" version=\"12.2.0.1.0\" languages=\"en\" topLevel=\"true\"/>"
              + oneoffs + "</homeInventory>");
    }

    private IPatch incoming(String id, String attrs, String level, String bugs, String files) throws Exception
    {
        File dir = new File(tmp.getRoot(), "patches/" + id);
        write(new File(dir, "etc/config/patch.xml"), metadata(id, attrs, level, bugs, files));
        // The incoming metadata lives under tmp/patches/id, outside the home, and is turned into
        // an entry for this home; it is wrapped with false, while installed() wraps its entries
        // with true.
        return new Patch(new PatchObject(dir.getPath()).toOneOffEntry(home.getPath()), false);
    }

    private Collection<IPatch> installed(boolean withInactive)
    {
        List<IPatch> pohs = new ArrayList<IPatch>();
        // Each call reloads the inventory, so patches that install() added since the previous call
        // are seen.
        IPM.INSTANCE.getReadServices().destroy();
        // getInstalledPatches leaves out superseded patches
        // (inactivePatchesJoinTheMapAndNewOnesAreReported gets one entry from two recorded
        // patches), while getAllInstalledPatches, used by the PSU test, includes them.
        OneOffEntry[] entries = withInactive ? PrereqSession.getReadServices(home.getPath()).getAllInstalledPatches()
                                             : PrereqSession.getReadServices(home.getPath()).getInstalledPatches();
        for (OneOffEntry e : entries)
        {
            pohs.add(new Patch(e, true));
        }
        return pohs;
    }

    /**
     * Returns null when no patch has the id, which the PSU test relies on to show that a patch was
     * taken out of the collection.
     */
    private static IPatch find(Collection<IPatch> patches, String id)
    {
        for (IPatch p : patches)
        {
            if (p.getPatchId().equals(id))
            {
                return p;
            }
        }
        return null;
    }

    /** "from->to DEF items" for each relation. */
    private static String show(Collection<NPatchRelation> relations)
    {
        StringBuffer buff = new StringBuffer();
        for (NPatchRelation r : relations)
        {
            // A separator goes only before the second and later relations; an empty collection
            // gives "", which the tests compare against to assert that there are no relations.
            buff.append(buff.length() == 0 ? "" : "; ").append(r.from().getPatchId()).append("->")
                .append(r.to().getPatchId()).append(' ').append(r.getDef()).append(' ').append(r.getItems());
        }
        return buff.toString();
    }

    private static List<IPatch> list(IPatch... patches)
    {
        List<IPatch> l = new ArrayList<IPatch>();
        for (IPatch p : patches)
        {
            l.add(p);
        }
        return l;
    }

    @Test
    public void findsBugAndFileConflictsAndASubsetAgainstTheHome() throws Exception
    {
        // Each incoming patch overlaps one installed patch in exactly one way: 2001 shares bug 2
        // with 900, 2002 copies b.so like 901, and 2003's only bug, 7, lies within 902's bugs 7
        // and 8.
        install("900", "", "1,2", "a.so", "");
        install("901", "", "5", "b.so", "");
        install("902", "", "7,8", "c.so", "");
        IPatch bugConflict = incoming("2001", "", "1", "2,3", "d.so");
        IPatch fileConflict = incoming("2002", "", "1", "6", "b.so");
        IPatch subset = incoming("2003", "", "1", "7", "");
        Collection<IPatch> pohs = installed(false);

        IConflictMap map = ConflictMapBuilder.getInstance().build(list(bugConflict, fileConflict, subset), pohs);

        assertTrue(map.isPohExist());
        assertEquals("2001->900 BUG_CONFLICT [2]", show(map.getRelations(bugConflict).getConflicts()));
        assertEquals("900->2001 BUG_CONFLICT [2]", show(map.getRelations(find(pohs, "900")).getConflicts()));
        // File conflicts are reported by full target path, here home/lib/b.so, since metadata()
        // gives every copy the path lib.
        String b = home.getPath() + File.separator + "lib" + File.separator + "b.so";
        assertEquals("2002->901 FILE_CONFLICT [" + b + "]", show(map.getRelations(fileConflict).getConflicts()));
        // The subset is reported on both sides, as a subset of 2003 and as a better of 902, and
        // the last check shows it adds no conflict.
        assertEquals("2003->902 BUG_SUBSET [7]", show(map.getRelations(subset).getSubsets()));
        assertEquals("902->2003 BUG_SUPERSET [7]", show(map.getRelations(find(pohs, "902")).getBetters()));
        assertEquals("", show(map.getRelations(subset).getConflicts()));
    }

    @Test
    public void thePatchAgainIsADuplicateOrABetterBuild() throws Exception
    {
        // The same id 900 is used again below; the two incoming builds differ from each other only
        // in uniqueId and bugs.
        install("900", "uniqueId=\"5900\"", "1", "a.so", "");

        // the same build: a duplicate, which also keeps the shared file from counting as a conflict
        IPatch same = incoming("900", "uniqueId=\"5900\"", "1", "1", "a.so");
        IConflictMap map = ConflictMapBuilder.getInstance().build(list(same), installed(false));
        assertEquals("900->900 DUPLICATE []", show(map.getRelations(same).getDuplicates()));
        assertEquals("", show(map.getRelations(same).getConflicts()));

        // another build that fixes more supersedes the installed one
        IPatch newer = incoming("900", "uniqueId=\"6900\"", "1", "1,2", "a.so");
        // Bugs 1 and 2 against the installed bug 1 give SUPERSET with the shared bug [1] as items,
        // and the shared a.so again counts as no conflict.
        map = ConflictMapBuilder.getInstance().build(list(newer), installed(false));
        assertEquals("900->900 SUPERSET [1]", show(map.getRelations(newer).getBetters()));
        assertEquals("", show(map.getRelations(newer).getConflicts()));
    }

    @Test
    public void inactivePatchesJoinTheMapAndNewOnesAreReported() throws Throwable
    {
        install("900", "", "1", "a.so", "");
        // Listing 900 as a subset while fixing all of its bugs makes 900 inactive, so
        // installed(false) returns only 901.
        install("901", "", "1,2", "b.so", "900");
        Collection<IPatch> pohs = installed(false);
        assertEquals(1, pohs.size());

        // The incoming 2001 shares nothing with the home, yet build adds the inactive 900 to pohs,
        // so find() below can return it although pohs held only 901 before.
        IConflictMap map = ConflictMapBuilder.getInstance().build(list(incoming("2001", "", "1", "3", "")), pohs);
        IPatch inactive = find(pohs, "900");
        assertEquals("900->901 SUBSET []", show(map.getRelations(inactive).getSubsets()));
        assertEquals("901->900 SUPERSET []", show(map.getRelations(find(pohs, "901")).getBetters()));

        // recording 902, which supersedes 901, makes 901 inactive; 900 was inactive already
        IPM.INSTANCE.getReadServices().destroy();
        // Records 902 the way an apply does: lock, add, savePatch, then release, with the read
        // services destroyed before and after so both the lock and the later message work from
        // disk.
        IIPMRWServices rw = OPatchSessionHelper.lockInventory(home.getPath());
        File dir = new File(tmp.getRoot(), "patches/902");
        write(new File(dir, "etc/config/patch.xml"), metadata("902", "", "1", "1,2,3", "b.so"));
        PatchObject po = new PatchObject(dir.getPath());
        rw.add(po);
        rw.savePatch(po);
        OPatchSessionHelper.releaseInventory(rw);
        IPM.INSTANCE.getReadServices().destroy();

        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures standard output for the message, and the finally block restores the console
        // even when printing throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            OracleHomeConflictMap.printToInActivePatchMessage();
        }
        finally
        {
            System.setOut(console);
        }
        // The expected text is built from the same message key with 901 and 902 as arguments, so
        // the check follows the key rather than fixed wording.
        assertEquals(OLogger.getString("OUI-68300", new Object[] { "901", "902" }), out.toString().trim());
    }

    @Test
    public void homePSUsTakeInTheirSubPatchesAndAreRelatedToEachOther() throws Exception
    {
        // 940 has bug 12 and is listed as a subset of the composite 950. The composites 960 and
        // 970 share bug 13, and 960's bug 12 meets 950 only through 940.
        install("940", "", "12", "q.so", "");
        install("950", "composite=\"true\"", "10,11", "p.so", "940");
        install("960", "composite=\"true\"", "12,13", "q.so", "");
        install("970", "composite=\"true\"", "13,14", "r.so", "");
        Collection<IPatch> pohs = installed(true);
        IPatch psu = find(pohs, "950");

        // buildOH relates the home's patches to each other, with no incoming patches.
        IConflictMap map = ConflictMapBuilder.getInstance().buildOH(pohs);

        // Once 950 takes in its sub patch 940, 940 is gone from pohs, and 950 carries bug 12 from
        // it.
        assertEquals(null, find(pohs, "940"));
        assertTrue(psu.getBugs().contains("12"));
        assertEquals("950->960 BUG_CONFLICT [12]", show(map.getRelations(psu).getConflicts()));
        // with three PSUs each is related to each
        assertEquals("970->960 BUG_CONFLICT [13]", show(map.getRelations(find(pohs, "970")).getConflicts()));
        // 950's conflict with 960 is not among its single conflicts.
        assertEquals("", show(map.getRelations(psu).getSingleConflicts()));
    }

    @Test
    public void withPatchLevelsDeclaredRelationsReplaceTheConflicts() throws Exception
    {
        // Installed 3000 carries a.so and x.so at version 4.2 with bugs 20 and 22. Incoming 3001
        // is an upgrade at level 3 with bugs 20 and 21, and 3002 is an update at level 1 carrying
        // the same x.so 4.2.
        install("3000", "subtype=\"upgrade\"", "20,22", "a.so,x.so@4.2", "");
        Collection<IPatch> pohs = installed(false);
        IPatch cup = incoming("3001", "subtype=\"upgrade\"", "3", "20,21", "b.so");
        IPatch plo = incoming("3002", "subtype=\"update\"", "1", "30", "x.so@4.2");
        // CUP support is switched on only after both incoming patches are built and before build;
        // tearDown switches it off.
        OPatchEnv.setIsCupSupported(true);

        IConflictMap map = ConflictMapBuilder.getInstance().build(list(cup, plo), pohs);

        // Although 3001 lacks 3000's bug 22, it is reported as a SUPERSET with no items and not as
        // a conflict.
        assertEquals("3001->3000 SUPERSET []", show(map.getRelations(cup).getBetters()));
        assertEquals("", show(map.getRelations(cup).getConflicts()));
        // the update patch at the home CUP's level overlays it
        assertEquals("[3000]", java.util.Arrays.toString(plo.getOneOffEntry().getOverLayPatchIDs()));
        // the file both carry in the same version is no conflict, and the update copies it
        assertFalse(map.getRelations(plo).isConflictOf(find(pohs, "3000")));
        // The update has one component whose only copy is x.so, so index 0 of the first component
        // picks that copy action.
        CopyAction copy = (CopyAction)plo.getOneOffEntry().getAllComponents()[0].getCopyList().get(0);
        assertTrue(copy.getCopyFlagBasedOnFileVersion());
    }
}
