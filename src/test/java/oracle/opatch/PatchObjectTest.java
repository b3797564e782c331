/*
 * Exercises PatchObject, which reads a patch folder's etc/config/patch.xml into components and
 * their actions, together with the actions it returns. metadata() writes patch 1001 with one
 * oracle.server component wrapping the given action XML, and the jar and ar helpers build and read
 * zip and static archives inside the home. The main test applies every kind of action with
 * backups, verifies them, then rolls them back and checks the home returns to its first state. The
 * other tests cover bad metadata, a missing copy source, disabled steps, the one-off entry's
 * relations and versioned deletes in two-phase mode.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;

public class PatchObjectTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Target home for the actions; backups go under its .patch_storage folder.
     */
    private File home;
    /**
     * The patch folder is named 1001, matching the id that metadata() writes.
     */
    private File patch;

    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home");
        patch = tmp.newFolder("1001");
    }

    /**
     * Writes the patch's metadata; uniqueId 5001 and prereq 900 are what the one-off entry test
     * reads back.
     */
    private void metadata(String components) throws IOException
    {
        write(new File(patch, "etc/config/patch.xml"), "<patch id=\"1001\" uniqueId=\"5001\" description=\"test\">"
              + "<bug number=\"1001\" description=\"crash\"/><prereq id=\"900\"/>"
              + "<component name=\"oracle.server\" version=\"12.2.0.1.0\" patchLevel=\"2\">" + components
              + "</component></patch>");
    }

    /**
     * Runs ar in the home, so relative paths such as lib/libx.a resolve there, and requires a zero
     * exit code.
     */
    private void ar(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList("ar"));
        cmd.addAll(Arrays.asList(args));
        File out = tmp.newFile();
        assertEquals(0, new ProcessBuilder(cmd).directory(home).redirectOutput(out).start().waitFor());
    }

    /**
     * "ar p" prints the member to standard output, which is read back from a temporary file; the
     * exit code is not checked here.
     */
    private String arMember(String archive, String member) throws Exception
    {
        File out = tmp.newFile();
        new ProcessBuilder("ar", "p", archive, member).directory(home).redirectOutput(out).start().waitFor();
        return read(out);
    }

    /**
     * Writes a zip with a manifest entry first and one further entry; the manifest is checked
     * again after rollback.
     */
    private void jar(File f, String entry, String text) throws IOException
    {
        f.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        out.write("Manifest-Version: 1.0\n".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry(entry));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Returns null when the entry is absent, otherwise reads the entry byte by byte and decodes it
     * as UTF-8; the zip is closed in every case.
     */
    private String jarEntry(File f, String entry) throws IOException
    {
        ZipFile zip = new ZipFile(f);
        try
        {
            ZipEntry e = zip.getEntry(entry);
            if (e == null)
            {
                return null;
            }
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            java.io.InputStream in = zip.getInputStream(e);
            for (int c = in.read(); c != -1; c = in.read())
            {
                buff.write(c);
            }
            return buff.toString("UTF-8");
        }
        finally
        {
            zip.close();
        }
    }

    /**
     * Reads a patch of every kind of action, applies it to a home, verifies it, and rolls it back.
     */
    @Test
    public void appliesVerifiesAndRollsBackAPatch() throws Exception
    {
        // Home files for each action: a library to overwrite, a file to delete, and a makefile
        // whose all target copies lib.so into built.
        write(new File(home, "lib/lib.so"), "old lib");
        write(new File(home, "lib/old.so"), "to delete");
        write(new File(home, "lib/ins.mk"), "all:\n\tcat lib.so > built\n");
        // A jar holding a class and a static archive holding x.o; the loose x.o is removed so the
        // object exists only inside libx.a.
        jar(new File(home, "jlib/app.jar"), "pkg/Main.class", "old class");
        write(new File(home, "lib/x.o"), "old object");
        ar("rc", "lib/libx.a", "lib/x.o");
        new File(home, "lib/x.o").delete();

        // Payload paths under files/ mirror home paths; a jar or archive member sits under a
        // folder named after its archive, e.g. files/lib/libx.a/x.o.
        write(new File(patch, "files/lib/lib.so"), "new lib");
        write(new File(patch, "files/doc/new.txt"), "new doc");
        write(new File(patch, "files/jlib/app.jar/pkg/Main.class"), "new class");
        write(new File(patch, "files/lib/libx.a/x.o"), "new object");
        jar(new File(patch, "files/docs.zip"), "x.txt", "packed doc");
        // The script writes a marker when its first argument is apply and removes it otherwise, so
        // apply and rollback can both be seen.
        write(new File(patch, "custom/pre.sh"),
              "if [ \"$1\" = apply ]; then echo applied > \"$ORACLE_HOME/marker\"; else rm \"$ORACLE_HOME/marker\"; fi\n");
        // Eight actions: one prescript, three copies (one taken from docs.zip), a jar, an archive,
        // a delete and a make.
        metadata("<prescript file=\"custom/pre.sh\"/>"
                 + "<copy name=\"lib.so\" path=\"lib\"/><copy name=\"new.txt\" path=\"doc\"/>"
                 + "<copy name=\"x.txt\" path=\"doc\" file=\"x.txt\" archive=\"docs.zip\"/>"
                 + "<jar name=\"app.jar\" path=\"jlib\" class=\"pkg/Main.class\"/>"
                 + "<archive name=\"libx.a\" path=\"lib\" member=\"x.o\"/>"
                 + "<delete name=\"old.so\" path=\"lib\"/><make makefile=\"ins.mk\" path=\"lib\" target=\"all\"/>");

        PatchObject po = new PatchObject(patch.getPath());
        String oh = home.getPath();
        String loc = po.getPatchLocation();
        PatchAction[] actions = po.getImmediatePatchActionsToExecuteForComponent(po.getIncludedPatchComponents()[0]);
        assertEquals(8, actions.length);
        // Each action is checked, backed up under the cooked patch id, then applied in the
        // returned order; make runs after lib.so is copied, so built gets "new lib".
        for (PatchAction pa : actions)
        {
            assertTrue(pa.getApplicableDesc(oh, "oracle.server"), pa.applicable(oh, loc));
            pa.backupForRollback(oh, po.getCookedPatchID(), loc);
            pa.apply(oh, loc);
        }
        // Only actions implementing Verifiable are verified.
        for (PatchAction pa : actions)
        {
            assertTrue(pa.getActionName(), !(pa instanceof Verifiable) || ((Verifiable)pa).verify(oh, loc));
        }
        assertEquals("new lib", read(new File(home, "lib/lib.so")));
        assertEquals("new doc", read(new File(home, "doc/new.txt")));
        assertEquals("packed doc", read(new File(home, "doc/x.txt")));
        assertEquals("new class", jarEntry(new File(home, "jlib/app.jar"), "pkg/Main.class"));
        assertEquals("new object", arMember("lib/libx.a", "x.o"));
        assertFalse(new File(home, "lib/old.so").exists());
        assertEquals("new lib", read(new File(home, "lib/built")));
        assertTrue(new File(home, "marker").exists());
        // Backups keep the old content under the same relative path; new.txt had no earlier file,
        // so nothing was stored for it.
        File storage = new File(home, ".patch_storage/1001/files");
        assertEquals("old lib", read(new File(storage, "lib/lib.so")));
        assertEquals("old class", read(new File(storage, "jlib/app.jar/pkg/Main.class")));
        assertEquals("old object", read(new File(storage, "lib/libx.a/x.o")));
        assertEquals("to delete", read(new File(storage, "lib/old.so")));
        assertFalse(new File(storage, "doc/new.txt").exists());

        // Rollback runs in the same order as apply; because lib.so is restored before make runs
        // again, built ends up as "old lib".
        for (PatchAction pa : actions)
        {
            assertTrue(pa.getRollbackableDesc(oh, "oracle.server"), pa.rollbackable(oh, po.getCookedPatchID()));
            pa.rollback(oh, po.getCookedPatchID());
        }
        assertEquals("old lib", read(new File(home, "lib/lib.so")));
        assertFalse(new File(home, "doc/new.txt").exists());
        // Files that the patch added are removed, the one taken from the zip included.
        assertFalse(new File(home, "doc/x.txt").exists());
        assertEquals("old class", jarEntry(new File(home, "jlib/app.jar"), "pkg/Main.class"));
        // Replacing the class back left the jar's manifest as it was.
        assertEquals("Manifest-Version: 1.0\n", jarEntry(new File(home, "jlib/app.jar"), "META-INF/MANIFEST.MF"));
        assertEquals("old object", arMember("lib/libx.a", "x.o"));
        assertEquals("to delete", read(new File(home, "lib/old.so")));
        assertEquals("old lib", read(new File(home, "lib/built")));
        assertFalse(new File(home, "marker").exists());
    }

    @Test
    public void refusesAFolderWithNoOrBadMetadata() throws Exception
    {
        // With no patch.xml the constructor throws with message OUI-67840, filled with the patch
        // folder and the expected patch.xml path.
        try
        {
            new PatchObject(patch.getPath());
            fail();
        }
        catch (PatchValidationException e)
        {
            assertEquals(OLogger.getString("OUI-67840", new Object[] { patch.getPath(),
                         new File(patch, "etc/config/patch.xml").getPath() }), e.getMessage());
        }
        // A component holding a link action is refused, and the message names the element.
        metadata("<link name=\"a\"/>");
        try
        {
            new PatchObject(patch.getPath());
            fail();
        }
        catch (PatchValidationException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("<link>"));
        }
    }

    @Test
    public void aCopyWithNoSourceFileIsNotApplicable() throws Exception
    {
        // A copy without a file attribute takes its source from files/<path>/<name>, here
        // files/lib/lib.so, which does not exist, so the action is not applicable and its
        // description names that path.
        metadata("<copy name=\"lib.so\" path=\"lib\"/>");
        PatchObject po = new PatchObject(patch.getPath());
        CopyAction ca = po.getAllIncludedCopyActions()[0];
        assertFalse(ca.applicable(home.getPath(), patch.getPath()));
        String desc = ca.getApplicableDesc(home.getPath(), "oracle.server");
        assertTrue(desc, desc.contains(new File(patch, "files/lib/lib.so").getPath()));
    }

    @Test
    public void disabledStepsLeaveTheApplyAndTheCommandsNeeded() throws Exception
    {
        // Actions are written as postscript, make, copy, prescript; the returned order puts the
        // prescript first, then copy, make, and the postscript last.
        metadata("<postscript file=\"post.sh\"/><make makefile=\"ins.mk\" path=\"lib\"/>"
                 + "<copy name=\"a\" path=\"\"/><prescript file=\"pre.sh\"/>");
        PatchObject po = new PatchObject(patch.getPath());
        PatchComponent pc = po.getPatchComponents()[0];
        PatchAction[] order = po.getImmediatePatchActionsToExecuteForComponent(pc);
        assertTrue(order[0] instanceof PreScriptAction);
        assertTrue(order[1] instanceof CopyAction);
        assertTrue(order[2] instanceof MakeAction);
        assertTrue(order[3] instanceof PostScriptAction);
        // The executables needed are sh for the scripts and make.
        assertArrayEquals(new String[] { "sh", "make" }, po.getExecutables(home.getPath()));

        // After disabling make and the pre/post steps only the copy remains to run, while
        // getPatchActionsForComponent still returns all four.
        po.disableMakeAction();
        po.disablePrePostInit();
        order = po.getImmediatePatchActionsToExecuteForComponent(pc);
        assertEquals(1, order.length);
        assertEquals(4, po.getPatchActionsForComponent(pc).length);
        // Turning off the system command check leaves no executables to look for.
        po.disableSystemCommandCheck();
        assertEquals(0, po.getExecutables(home.getPath()).length);
    }

    @Test
    public void theEntryKeepsTheRelationsFoundForThePatch() throws Exception
    {
        metadata("");
        PatchObject po = new PatchObject(patch.getPath());
        // The entry takes its id from uniqueId (5001) and its patch id from the patch id (1001).
        OneOffEntry entry = po.toOneOffEntry(home.getPath());
        assertEquals("5001", entry.getID());
        assertEquals("1001", entry.getPatchID());
        // Prereqs added through two entries from separate toOneOffEntry calls reach the same
        // patch: 900 from patch.xml appears once although added again, followed by 901 and 902.
        entry.addPrereqPatchIDs(new String[] { "901" });
        po.toOneOffEntry(home.getPath()).addPrereqPatchIDs(new String[] { "900", "902" });
        // The second subset id is kept alongside the first rather than replacing it.
        entry.setSubsetPatchID("7");
        entry.setSubsetPatchID("8");
        assertArrayEquals(new String[] { "900", "901", "902" }, po.getPrereqOneOffs());
        assertEquals(Arrays.asList("7", "8"), new ArrayList<String>(po.getOneOffEntryObj().getSubsetPatchIDs()));
        // An entry built from 1001 and 5001 equals this entry, and one built from 1001 and 1001
        // does not.
        assertTrue(new ArrayList<OneOffEntry>(Arrays.asList(new OneOffEntry("1001", "5001"))).contains(entry));
        assertFalse(entry.equals(new OneOffEntry("1001", "1001")));
    }

    @Test
    public void aVersionedDeleteWaitsForItsVersionInTwoPhaseMode() throws Exception
    {
        write(new File(home, "lib/old.so"), "x");
        metadata("<delete name=\"old.so\" path=\"lib\" version=\"2.0\"/>");
        // Takes the first delete action straight from the component's delete list.
        DeleteAction da = (DeleteAction)new PatchObject(patch.getPath()).getPatchComponents()[0].deleteList.get(0);
        // Maps the action's file name to the versions available; with only 1.0 present, the delete
        // asking for 2.0 leaves the file and marks the apply failed in two-phase mode.
        java.util.HashMap versions = new java.util.HashMap();
        versions.put(da.getFilename(), Arrays.asList("1.0"));
        DeleteAction.setEnvDeleteActVer(versions);
        OPatchEnv.setFATwoPhase();
        try
        {
            da.apply(home.getPath(), patch.getPath());
            assertTrue(new File(home, "lib/old.so").exists());
            assertTrue(da.isApplyFailed());
            // Once 2.0 is listed the delete goes ahead and records 2.0 as the version done.
            versions.put(da.getFilename(), Arrays.asList("1.0", "2.0"));
            da.apply(home.getPath(), patch.getPath());
            assertFalse(new File(home, "lib/old.so").exists());
            assertEquals("2.0", DeleteAction.getDoneDeleteActVer().get(da.getFilename()));
        }
        finally
        {
            // Two-phase mode and the version map are shared settings, so both are reset even when
            // an assertion fails.
            OPatchEnv.unsetFATwoPhase();
            DeleteAction.setEnvDeleteActVer(new java.util.HashMap());
        }
    }
}
