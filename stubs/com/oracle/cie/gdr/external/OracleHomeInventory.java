/*
 * Replacement of an outside library for next-generation homes, written for this repository: a
 * small working stand-in with only the members that the tool calls.
 */
package com.oracle.cie.gdr.external;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The distributions installed in a next-generation home, read from the plain XML file
 * &lt;home&gt;/inventory/distributions.xml (README.md describes it).
 */
public class OracleHomeInventory
{
    public static final String DISTRIBUTIONS_FILE = "inventory" + File.separator + "distributions.xml";

    private List<Distribution> distributions = new ArrayList<Distribution>();

    /**
     * Reads the distributions of a home.
     * 
     * @throws FileNotFoundException if the home has no distributions file
     */
    public OracleHomeInventory(File oracleHome) throws IOException
    {
        File file = new File(oracleHome, DISTRIBUTIONS_FILE);
        if (!file.exists())
            throw new FileNotFoundException(file.getPath());
        NodeList list;
        try
        {
            list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement().getElementsByTagName("distribution");
        }
        catch (Exception e)
        {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        for (int i = 0; i < list.getLength(); i++)
        {
            Element d = (Element) list.item(i);
            Distribution distribution = new Distribution(d.getAttribute("name"), d.getAttribute("version"));
            NodeList mappings = d.getElementsByTagName("mapping");
            for (int j = 0; j < mappings.getLength(); j++)
            {
                Element m = (Element) mappings.item(j);
                distribution.getDirectoryMap().add(new Mapping(m.getAttribute("symbol"), m.getAttribute("directory")));
            }
            distributions.add(distribution);
        }
    }

    public Collection<Distribution> getInstalledDistributions()
    {
        return distributions;
    }
}
