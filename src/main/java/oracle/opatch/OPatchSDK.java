package oracle.opatch;

/**
 * Types that the tool hands to programs using it as a library.
 */
public class OPatchSDK
{
    /**
     * A home registered in the central inventory.
     */
    public static class OracleHome
    {
        private String name;
        private String location;

        public OracleHome(String name, String location)
        {
            this.name = name;
            this.location = location;
        }

        public String getName()
        {
            return name;
        }

        public String getLocation()
        {
            return location;
        }
    }
}
