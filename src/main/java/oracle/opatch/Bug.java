package oracle.opatch;

/**
 * A bug that a patch fixes: its number and description.
 */
public class Bug
{
    private String bugID;
    private String desc;

    public Bug(String bugID, String desc)
    {
        this.bugID = bugID;
        this.desc = desc;
    }

    public String getBugID()
    {
        return bugID;
    }

    public String getDesc()
    {
        return desc;
    }
}
