/*
 * Runs the napply command end to end against a home built in a temporary folder and registered in
 * an inventory with one oracle.server 12.2.0.1.0 component, with a base folder holding patches
 * 1001 and 1002. Each test builds its arguments through napply(), runs the tool through
 * OPatch.main, OPatch.process or a child JVM from runTool, then checks the home's files,
 * inventory, patch storage or the exit code. The tool's environment settings (inherited from
 * OPatchEnv) and IPM.INSTANCE outlive a run, so setUp clears the home and silent settings before
 * each test and tearDown resets the services and flags after it.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.registerHome;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.ipm.IPM;

/** The start: napply from the command line, its errors, and the out-of-place run. */
public class OPatchTest extends OPatchEnv
{
    /**
     * Gives each test a fresh root folder, removed after the test, so homes and patches never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Oracle home being patched; it is passed to the tool as -oh.
     */
    private File home;
    /**
     * The patch base folder given as napply's first argument, with one subfolder per patch id.
     */
    private File base;
    /**
     * Path of the inventory pointer file returned by registerHome, passed as -invPtrLoc.
     */
    private String pointer;

    /**
     * Reads a file by its path relative to the home.
     */
    private String read(String path) throws IOException
    {
        return TestHomes.read(new File(home, path));
    }

    @Before
    public void setUp() throws IOException
    {
        home = tmp.newFolder("home");
        base = tmp.newFolder("patches");
        File inventory = tmp.newFolder("oraInventory");
        // The same inventory folder is passed for both of registerHome's folder arguments.
        pointer = registerHome(home, inventory, inventory, "<homeInventory><component name=\"oracle.server\""
              + " version=\"12.2.0.1.0\"/></homeInventory>", "n1").getPath();
        // The file patch 1001 overwrites; its content "old" is what the storage backup and the
        // failing runs are checked against.
        write(new File(home, "lib/libx.so"), "old");
        // The installer folder; the out-of-place test removes it to show the run refuses a home
        // without it.
        write(new File(home, "oui/README"), "installer");
        // Each patch gets a patch.xml with one copy action into lib and a payload under files/,
        // e.g. 1002 copies files/1002.so to lib/1002.so.
        for (String id : new String[] {"1001", "1002"})
        {
            write(new File(base, id + "/etc/config/patch.xml"), "<patch id=\"" + id + "\"><bug number=\"" + id
                  + "\"/><component name=\"oracle.server\" version=\"12.2.0.1.0\"><copy name=\"" + id
                  + ".so\" path=\"lib\" file=\"" + id + ".so\"/></component></patch>");
            write(new File(base, id + "/files/" + id + ".so"), "patch " + id);
        }
        // Replaces 1001's metadata so its copy targets the existing lib/libx.so from source
        // 1001.so, making the apply overwrite a file and back it up.
        write(new File(base, "1001/etc/config/patch.xml"), "<patch id=\"1001\"><bug number=\"1001\"/><component"
              + " name=\"oracle.server\" version=\"12.2.0.1.0\"><copy name=\"libx.so\" path=\"lib\""
              + " file=\"1001.so\"/></component></patch>");
        // Clears settings an earlier run may have left, so the home comes only from the -oh
        // argument.
        setOracleHome("");
        setSilent(false);
    }

    @After
    public void tearDown()
    {
        // Drops the read/write services and home operations set during a run, so the next test
        // starts without a provider home.
        IPM.INSTANCE.getRWServices().destroy();
        IPM.INSTANCE.getReadServices().setHomeOperations(null);
        setIsCupSupported(false);
        setOracleHome("");
        setCmdOracleHome("");
        setOOPStatus(false);
        setRestarted(false);
    }

    /**
     * Builds seven fixed words plus the given options, e.g. napply("-oop") gives eight words
     * ending in -oop. Index 1 is the base and index 3 the home, which
     * wrongArgumentsAnEmptyBaseOrAMissingHomeFail overwrites, and index 6 is -silent, which the
     * prompt test cuts off.
     */
    private String[] napply(String... options)
    {
        String[] args = {"napply", base.getPath(), "-oh", home.getPath(), "-invPtrLoc", pointer, "-silent"};
        String[] all = Arrays.copyOf(args, args.length + options.length);
        System.arraycopy(options, 0, all, args.length, options.length);
        return all;
    }

    @Test
    public void napplyFromTheCommandLineAppliesBothPatches() throws IOException
    {
        // main is called here, unlike the other tests, so no exit code is checked; the result is
        // judged only by the home's files.
        OPatch.main(napply());
        assertEquals("patch 1001", read("lib/libx.so"));
        assertEquals("patch 1002", read("lib/1002.so"));
        String inventory = read("inventory/home_inventory.xml");
        assertTrue(inventory.contains("id=\"1001\"") && inventory.contains("id=\"1002\""));
        // The backup of the overwritten libx.so is stored under the source file name 1001.so and
        // keeps the old content.
        assertEquals("old", read(".patch_storage/1001/files/1001.so"));
    }

    @Test
    public void napplyOnAProviderHomeRecordsThePatchesThroughTheProvider() throws IOException
    {
        // A home_operations.xml in the inventory makes the home a provider home; the patches must
        // then appear both there and in home_inventory.xml.
        write(new File(home, "inventory/home_operations.xml"), "<homeOperations version=\"1\"><component"
              + " name=\"oracle.server\" version=\"12.2.0.1.0\" patchLevel=\"1\"/></homeOperations>");
        OPatch.process(napply());
        String provider = read("inventory/home_operations.xml");
        assertTrue(provider, provider.contains("id=\"1001\"") && provider.contains("id=\"1002\""));
        assertTrue(read("inventory/home_inventory.xml").contains("id=\"1002\""));
    }

    @Test
    public void napplyTakesEachAnswerPipedToItsPrompt() throws IOException
    {
        java.io.InputStream in = System.in;
        // an answer it does not know, then yes
        System.setIn(new java.io.ByteArrayInputStream("x\ny\n".getBytes()));
        try
        {
            // Keeping only the first six words drops -silent, so the tool prompts and reads the
            // piped answers; a zero exit code with 1001 applied shows the unknown "x" did not end
            // the run.
            assertEquals(0, OPatch.process(Arrays.copyOf(napply(), 6)));
        }
        finally
        {
            // Restores the real standard input even when the assertion fails, so later tests do
            // not read the leftover bytes.
            System.setIn(in);
        }
        assertEquals("patch 1001", read("lib/libx.so"));
    }

    @Test
    public void wrongArgumentsAnEmptyBaseOrAMissingHomeFail() throws IOException
    {
        // Four failing cases in turn: the command alone, an unknown option, an empty patch base,
        // and a home path that does not exist.
        assertNotEquals(0, OPatch.process(new String[] {"napply"}));
        assertNotEquals(0, OPatch.process(napply("-nosuchoption")));
        File empty = tmp.newFolder("empty");
        String[] args = napply();
        args[1] = empty.getPath();
        assertNotEquals(0, OPatch.process(args));
        // Clears the home recorded by the earlier runs, so the last case can only take the missing
        // folder from -oh.
        setOracleHome("");
        args = napply();
        args[3] = new File(tmp.getRoot(), "nohome").getPath();
        assertNotEquals(0, OPatch.process(args));
        // None of the failed runs changed the home.
        assertEquals("old", read("lib/libx.so"));
    }

    /** Runs the tool in a new JVM, as the opatch script does, with the stand-ins' record file; its exit code. */
    private int runTool(File record, String... options) throws Exception
    {
        // Starts the java binary of the running JRE with this JVM's class path and OPatch as main
        // class, followed by the napply arguments and the options.
        java.util.List<String> cmd = new java.util.ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"),
            "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), "oracle.opatch.OPatch"));
        cmd.addAll(Arrays.asList(napply(options)));
        // Standard error is merged into standard output and both go to out.txt, so the child never
        // blocks on a full pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "out.txt"));
        // The environment points the SQL client and home registration commands at scripts under
        // stubs/bin, with OPATCH_STUB_RECORD naming the file they write; the expected record below
        // shows the lines they produce.
        pb.environment().put("OPATCH_SQL_CLIENT", new File("stubs/bin/sqlclient").getAbsolutePath());
        pb.environment().put("OPATCH_OCM_REGISTER", new File("stubs/bin/ocm-register").getAbsolutePath());
        pb.environment().put("OPATCH_STUB_RECORD", record.getPath());
        // Blocks until the child JVM ends and returns its exit code.
        return pb.start().waitFor();
    }

    @Test
    public void napplyRunsTheSqlOnThisNodesDatabasesAndRegistersTheHome() throws Exception
    {
        // Marks both patches as SQL patches; online is true only for 1001 and sqlMigrate only for
        // 1002, e.g. 1002 gets online="false" sqlMigrate="true", and each patchmd.xml names its
        // own apply.sql.
        for (String id : new String[] {"1001", "1002"})
        {
            File config = new File(base, id + "/etc/config");
            write(new File(config, "patch.xml"), TestHomes.read(new File(config, "patch.xml")).replace("<patch id=\"" + id + "\"",
                  "<patch id=\"" + id + "\" sql=\"true\" online=\"" + id.equals("1001") + "\" sqlMigrate=\"" + id.equals("1002") + "\""));
            write(new File(config, "patchmd.xml"), "<patchmd><sql apply=\"apply.sql\"/></patchmd>");
            write(new File(config, "apply.sql"), "select " + id + ";");
        }
        // An empty custom script passed through -sqlScriptFilePath, expected to run after both
        // patches' scripts.
        File custom = tmp.newFile("custom.sql");
        File record = new File(tmp.getRoot(), "record.txt");
        File response = new File(tmp.getRoot(), "response.txt");
        // Three SIDs are paired with the node list ",n1,n2": db1 has an empty node entry, db2 has
        // n1, db3 has n2. The expected record lists db1 and db2 but never db3.
        String[] options = {"-runSql", "-DBSids", "db1,db2,db3", "-DBNodes", ",n1,n2", "-sqlScriptFilePath", custom.getPath(),
                            "-OCMResponseFileLoc", response.getPath()};
        // an unreadable response file stops the run before the home changes
        assertNotEquals(0, runTool(record, options));
        // The failed run left the home unchanged and created no record file, so nothing was
        // registered or run.
        assertEquals("old", read("lib/libx.so"));
        assertFalse(record.exists());

        write(response, "response");
        assertEquals(0, runTool(record, options));
        String sql1 = new File(base, "1001/etc/config/apply.sql").getPath();
        String sql2 = new File(base, "1002/etc/config/apply.sql").getPath();
        // The expected order is the home registration, then 1001's script in normal mode per SID,
        // then 1002's in migrate mode, then the custom script in normal mode.
        assertEquals("register home=" + home + " response=" + response + "\n"
                     + "sid=db1 script=" + sql1 + " mode=normal\nsid=db2 script=" + sql1 + " mode=normal\n"
                     + "sid=db1 script=" + sql2 + " mode=migrate\nsid=db2 script=" + sql2 + " mode=migrate\n"
                     + "sid=db1 script=" + custom + " mode=normal\nsid=db2 script=" + custom + " mode=normal\n",
                     TestHomes.read(record));
        // The SIDs used are kept in 1002's storage folder, and the online patch 1001 is recorded
        // against node n1.
        assertTrue(read(".patch_storage/1002/sqlproperties").contains("SID=db1,db2"));
        assertTrue(read(".patch_storage/OnlinePatch.properties").contains("1001=n1"));
        // the patches name no rollback script
        assertEquals("", new PatchmdXml(home.getPath(), new File(base, "1001").getPath(), false, null, "1001").getSqlPath());
    }

    @Test
    public void outOfPlaceRunRestartsFromItsCopy() throws IOException
    {
        // A JRE folder whose bin/java is a plain text file, passed as -jre.
        File jre = tmp.newFolder("jre");
        write(new File(jre, "bin/java"), "java");
        // the temporary homes go into the test's folder
        String tmpdir = System.getProperty("java.io.tmpdir");
        // Points the temporary directory at the test's folder so the copied homes are removed with
        // it; the old value is put back in finally.
        System.setProperty("java.io.tmpdir", tmp.newFolder("tmpdir").getPath());
        try
        {
            // a home without its installer folder cannot be run out of place
            new File(home, "oui/README").renameTo(new File(home, "README"));
            // The README was moved out first because File.delete removes only an empty folder.
            new File(home, "oui").delete();
            assertNotEquals(0, OPatch.process(napply("-oop", "-jre", jre.getPath())));
            // With the installer folder back, the out-of-place run proceeds; its return value is
            // not checked, only the restart command it leaves.
            write(new File(home, "oui/README"), "installer");
            OPatch.process(napply("-oop", "-jre", jre.getPath()));
        }
        finally
        {
            System.setProperty("java.io.tmpdir", tmpdir);
        }
        // The out-of-place run did not patch the home in place.
        assertEquals("old", read("lib/libx.so"));
        String restart = TestHomes.read(new File(home, "cfgtoollogs/opatch/oop_temp.out"));
        // 17 is the length of OOP_RESTART_CMD=" and the command runs up to the last quote in the
        // file.
        String command = restart.substring(restart.indexOf("OOP_RESTART_CMD=\"") + 17, restart.lastIndexOf('"'));
        // The command is split on single spaces: the first word is the program and the rest are
        // the tool's arguments.
        String[] words = command.split(" ");
        assertTrue(new File(words[0]).canExecute() && command.contains("-restart"));
        assertFalse(command.contains("-oop"));

        // Clears the home and out-of-place status, so the restarted run starts as a new process
        // would.
        setOracleHome("");
        setOOPStatus(false);
        // Runs the restart arguments without the program word; this run applies 1001 to the home.
        OPatch.process(Arrays.copyOfRange(words, 1, words.length));
        assertEquals("patch 1001", read("lib/libx.so"));
    }
}
