/*
 * Checks where the run log is put and that a message logged by key reaches both the console and
 * that log. The log path is under the home's cfgtoollogs/opatch folder with a .log suffix, and
 * OLogger.info formats OUI-67402 with a component name and version into a full sentence.
 */
package oracle.opatch;

import static oracle.opatch.TestHomes.read;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.opatch.opatchlogger.OLogger;

public class RunLogTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void messageByKeyGoesToConsoleAndRunLog() throws Exception
    {
        File home = tmp.newFolder("home");
        String logFile = OPatchEnv.getLogFileNameAndLocation(home.getPath());
        File logDir = new File(home, "cfgtoollogs" + File.separator + "opatch");
        assertTrue(logFile, new File(logFile).getParentFile().equals(logDir) && logFile.endsWith(".log"));

        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured with auto-flush on, so the text is in the buffer once info
        // returns; the real console is restored in finally.
        System.setOut(new PrintStream(out, true));
        try
        {
            OLogger.info("OUI-67402", new Object[] { "oracle.rdbms", "19.0.0.0.0" });
        }
        finally
        {
            System.setOut(console);
        }
        String expected = "The required component oracle.rdbms 19.0.0.0.0 is not installed in the home.";
        assertTrue(out.toString(), out.toString().contains(expected));
        // The same formatted text must also be in the log file named by getLogFileNameAndLocation.
        String log = read(new File(logFile));
        assertTrue(log, log.contains(expected));
    }
}
