package oracle.opatch;

import java.io.File;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Works out the location of the patch to process when the run patches online.
 */
public class OnlinePatchProcessor
{
    /** The folder of a patch that holds its online part. */
    private static final String ONLINE_DIR = "online";

    /**
     * In an online run (-online), a patch whose folder holds an online part is processed from that
     * part: holder[0] is then replaced by its path. Otherwise holder[0] stays.
     */
    public static void handleOnlinePatch(String[] holder)
    {
        if (!OPatchEnv.isOnline() || holder == null || holder.length == 0 || holder[0] == null)
        {
            return;
        }
        File online = new File(holder[0], ONLINE_DIR);
        if (online.isDirectory())
        {
            OLogger.debug("OnlinePatchProcessor::handleOnlinePatch() uses \"" + online.getPath() + "\"");
            holder[0] = online.getPath();
        }
    }
}
