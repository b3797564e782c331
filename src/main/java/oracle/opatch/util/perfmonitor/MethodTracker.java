/*
 * Hands out one MethodTrackerObj per tag, made on first request and reused after that, so the
 * start and end of a stage reach the same object. Synchronized guards the shared map.
 */
package oracle.opatch.util.perfmonitor;

import java.util.EnumMap;

/**
 * The time trackers of the run, one for each tag.
 */
public class MethodTracker
{
    private static EnumMap<TrackerTags, MethodTrackerObj> trackers =
        new EnumMap<TrackerTags, MethodTrackerObj>(TrackerTags.class);

    public static synchronized MethodTrackerObj getTracker(TrackerTags tag)
    {
        MethodTrackerObj tracker = trackers.get(tag);
        if (tracker == null)
        {
            tracker = new MethodTrackerObj(tag);
            trackers.put(tag, tracker);
        }
        return tracker;
    }
}
