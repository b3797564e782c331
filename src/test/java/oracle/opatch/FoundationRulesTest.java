/*
 * JUnit tests of behaviours of the tool's foundation classes (OPatchEnv, OPatchOOPHelper,
 * CopyAction, OPatchACL), each working on files built in a fresh TemporaryFolder. Some tests
 * change process-wide state: the home system property, or the settings held statically in
 * OPatchEnv. They put that state back in finally blocks, so later tests run with the values they
 * expect.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.read;
import static oracle.opatch.TestHomes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FoundationRulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zippedPatchIsExtractedToItsTopFolder() throws Exception
    {
        File home = tmp.newFolder("home");
        File zip = new File(tmp.getRoot(), "p12345.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The entry's path puts everything under one top folder, 12345, which the assertion below
        // expects to become the patch location.
        out.putNextEntry(new ZipEntry("12345/etc/config/patch.xml"));
        out.write("<patch/>".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        // The old value is saved so that the finally block can restore it, or clear the property
        // when it was unset.
        String oldHome = System.getProperty("OPatch.ORACLE_HOME");
        System.setProperty("OPatch.ORACLE_HOME", home.getPath());
        try
        {
            OPatchEnv.setPatchloc(zip.getPath());
            String loc = OPatchEnv.getPatchloc();
            // Given a zip, the patch location must be its top folder under OPatchEnv's unzip
            // location, not the zip itself.
            assertEquals(new File(OPatchEnv.getPatchUnzipLocation(), "12345").getPath(), loc);
            assertTrue(new File(loc, "etc/config/patch.xml").isFile());
        }
        finally
        {
            OPatchEnv.setPatchloc("");
            if (oldHome == null)
                System.clearProperty("OPatch.ORACLE_HOME");
            else
                System.setProperty("OPatch.ORACLE_HOME", oldHome);
        }
    }

    @Test
    public void homeCopyFailsOnlyWhenAFileCannotBeCopied() throws Exception
    {
        File src = tmp.newFolder("src");
        write(new File(src, "lib/a.jar"), "a");
        // A plain copy into a new folder must succeed and keep the file's content.
        File dst = OPatchOOPHelper.copyOPatchHome(src, new File(tmp.getRoot(), "dst"));
        assertEquals("a", read(new File(dst, "lib/a.jar")));

        File blocked = tmp.newFolder("blocked");
        // Making lib/a.jar a folder with a child keeps the copy from writing a file there, so this
        // second copy must fail.
        new File(blocked, "lib/a.jar/x").mkdirs();
        try
        {
            OPatchOOPHelper.copyOPatchHome(src, blocked);
            fail("a file that cannot be copied must fail the copy");
        }
        catch (OPatchException e)
        {
            // The message is compared exactly, so changing its text breaks this test.
            assertEquals("Errors occurred while copying files.", e.getMessage());
        }
    }

    @Test
    public void emptyFolderOfAnEntryAddsNoSeparator() throws Exception
    {
        // a folder read from metadata is a new string, not the "" literal
        CopyAction ca = new CopyAction(null, "lib.so", new String(""), "lib.so", 1);
        // With an empty folder, the path is the home, one separator and the file name: for "/oh"
        // and "lib.so" that is "/oh/lib.so" on Unix, with no doubled separator.
        assertEquals("/oh" + File.separator + "lib.so", ca.getParentFilePath("/oh"));
    }

    @Test
    public void silentProductChoiceQuitsOnlyWithForce() throws Exception
    {
        ArrayList product = new ArrayList(Arrays.asList("db"));
        ArrayList version = new ArrayList(Arrays.asList("19.0.0.0.0"));
        try
        {
            OPatchEnv.setSilent(true);
            OPatchEnv.setForce(true);
            // In silent mode with -force, the product choice returns true instead of asking the
            // user.
            assertTrue(OPatchEnv.promptUserSelections(product, version, "/oh"));
            OPatchEnv.setForce(false);
            try
            {
                // Without -force, the same call must throw, and its message must name the home's
                // product.xml.
                OPatchEnv.promptUserSelections(product, version, "/oh");
                fail("silent mode without -force cannot choose a product");
            }
            catch (RuntimeException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("/oh" + File.separator + "product.xml"));
            }
        }
        finally
        {
            OPatchEnv.setSilent(false);
            OPatchEnv.setForce(false);
        }
    }

    @Test
    public void loggerIsReachedOnlyFromTheToolsPackage() throws Exception
    {
        try
        {
            // A plain Object as caller lies outside oracle.opatch, so the call must throw
            // IllegalAccessException.
            OPatchACL.invokeOLogger(new Object(), "getLogFileName", null);
            fail("a caller outside oracle.opatch must be refused");
        }
        catch (IllegalAccessException e)
        {
            // refused
        }
    }
}
