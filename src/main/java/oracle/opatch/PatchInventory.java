package oracle.opatch;

import java.util.ArrayList;
import java.util.List;

/**
 * What a patch's metadata says about the patch as a whole: its ID, unique ID, description,
 * language, bugs fixed, platforms and creation date. Filled by PatchObject from the metadata, or
 * by the inventory for a patch known only from the home.
 */
public class PatchInventory
{
    public String patchID = "";
    public List bugsToFix = new ArrayList();
    public List supportedPlatforms = new ArrayList();

    public String uniquePatchID = "";
    String patchDescription = "";
    String patchLanguage = "en";
    boolean sqlMigrate = false;
    private String creationTime = "";
    private String rawCreationDate = "";
    private String formatCreationDate = "";

    /**
     * The unique ID (UPI) of the patch; the patch ID when the metadata gives none.
     */
    public String getPSENumber()
    {
        return uniquePatchID.equals("") ? patchID : uniquePatchID;
    }

    public String getPatchDescription()
    {
        return patchDescription;
    }

    public String getPatchLanguage()
    {
        return patchLanguage;
    }

    /**
     * Whether the patch's SQL is run in migrate mode.
     */
    public boolean isSqlMigrate()
    {
        return sqlMigrate;
    }

    /**
     * Records the creation time from its parts: date, time, time zone, day of week and year.
     */
    public void setCreationTime(String date, String time, String zone, String day, String year)
    {
        StringBuffer buff = new StringBuffer();
        String[] parts = { day, date, time, zone, year };
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i] != null && !parts[i].equals(""))
            {
                buff.append(buff.length() == 0 ? "" : " ").append(parts[i]);
            }
        }
        this.creationTime = buff.toString();
    }

    public void setRawCreationDate(String date)
    {
        this.rawCreationDate = date;
    }

    public void setFormatCreationDate(String date)
    {
        this.formatCreationDate = date;
    }
}
