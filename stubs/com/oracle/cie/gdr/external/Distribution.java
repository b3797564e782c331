/*
 * Replacement of an outside library for next-generation homes, written for this repository: a
 * small working stand-in with only the members that the tool calls.
 */
package com.oracle.cie.gdr.external;

/**
 * A distribution installed in a next-generation home: name, version and directory mappings.
 */
public class Distribution
{
    private String name;
    private String version;
    private DirectoryMap directoryMap = new DirectoryMap();

    Distribution(String name, String version)
    {
        this.name = name;
        this.version = version;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public DirectoryMap getDirectoryMap()
    {
        return directoryMap;
    }
}
