package oracle.opatch.util.perfmonitor;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Times one stage of the run: start and end write their time, and end the time taken, to the log.
 */
public class MethodTrackerObj
{
    private TrackerTags tag;
    private long startTime;

    MethodTrackerObj(TrackerTags tag)
    {
        this.tag = tag;
    }

    public void start()
    {
        startTime = System.currentTimeMillis();
        OLogger.printlnOnLog("[" + tag + "] started at " + new java.util.Date(startTime));
    }

    public void end()
    {
        long endTime = System.currentTimeMillis();
        OLogger.printlnOnLog("[" + tag + "] ended at " + new java.util.Date(endTime) + ", took "
            + (endTime - startTime) + " ms");
    }
}
