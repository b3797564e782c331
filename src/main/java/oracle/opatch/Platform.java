package oracle.opatch;

/**
 * A platform that a patch supports: its name and numeric ID ("Generic", "0" for any platform).
 */
public class Platform
{
    private String name;
    private String id;

    public Platform(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public String getID()
    {
        return id;
    }
}
