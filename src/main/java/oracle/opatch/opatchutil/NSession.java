package oracle.opatch.opatchutil;

/**
 * A util session that patches a home with several patches at once (napply). OPatchACL lets such a
 * session reach the apply session and the settings it may change while it runs.
 */
public class NSession
{
}
