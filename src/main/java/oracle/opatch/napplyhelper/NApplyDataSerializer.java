package oracle.opatch.napplyhelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads and writes the napply cache files: the unchanged-file list of a patch
 * (<home>/.patch_storage/<id>/unchanged_files.txt) and the file-version files of two-phase
 * patching (fv_*.txt). All are properties files keyed by the file's relative path: the value is
 * "true" in the unchanged list, a version, or a comma-separated list of versions.
 */
public class NApplyDataSerializer
{
    /**
     * The unchanged files; an empty map when the list does not exist.
     */
    public Map<String, Boolean> deserializeUnchangedFile(String path) throws IOException
    {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        if (!new File(path).exists())
        {
            return map;
        }
        Properties p = load(path);
        for (String key : p.stringPropertyNames())
        {
            map.put(key, Boolean.valueOf(p.getProperty(key)));
        }
        return map;
    }

    public void serializeUnchangedFile(String path, Map<String, Boolean> map) throws IOException
    {
        Properties p = new Properties();
        for (Map.Entry<String, Boolean> e : map.entrySet())
        {
            p.setProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        File f = new File(path);
        if (f.getParentFile() != null)
        {
            f.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(f);
        try
        {
            p.store(out, "files unchanged by apply");
        }
        finally
        {
            out.close();
        }
    }

    /**
     * File -> version; a missing file is an error.
     */
    public Map<String, String> deserializeFileVersion(String path) throws IOException
    {
        Properties p = load(path);
        Map<String, String> map = new HashMap<String, String>();
        for (String key : p.stringPropertyNames())
        {
            map.put(key, p.getProperty(key));
        }
        return map;
    }

    /**
     * File -> list of versions; a missing file is an error.
     */
    public Map<String, List<String>> deserializeFileVersionList(String path) throws IOException
    {
        Properties p = load(path);
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (String key : p.stringPropertyNames())
        {
            map.put(key, new ArrayList<String>(Arrays.asList(p.getProperty(key).split(","))));
        }
        return map;
    }

    public void serializeFileVersion(String path, Map<String, String> map) throws IOException
    {
        Properties p = new Properties();
        p.putAll(map);
        store(path, p);
    }

    public void serializeFileVersionList(String path, Map<String, List<String>> map) throws IOException
    {
        Properties p = new Properties();
        for (Map.Entry<String, List<String>> e : map.entrySet())
        {
            StringBuffer versions = new StringBuffer();
            for (String v : e.getValue())
            {
                versions.append(versions.length() == 0 ? "" : ",").append(v);
            }
            p.setProperty(e.getKey(), versions.toString());
        }
        store(path, p);
    }

    private static void store(String path, Properties p) throws IOException
    {
        OutputStream out = new FileOutputStream(path);
        try
        {
            p.store(out, "file versions");
        }
        finally
        {
            out.close();
        }
    }

    private static Properties load(String path) throws IOException
    {
        Properties p = new Properties();
        InputStream in = new FileInputStream(path);
        try
        {
            p.load(in);
        }
        finally
        {
            in.close();
        }
        return p;
    }
}
