package oracle.opatch.util.perfmonitor;

/**
 * The stages of a run whose time is tracked.
 */
public enum TrackerTags
{
    PREREQ
}
