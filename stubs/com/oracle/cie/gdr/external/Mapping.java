/*
 * Replacement of an outside library for next-generation homes, written for this repository: a
 * small working stand-in with only the members that the tool calls.
 */
package com.oracle.cie.gdr.external;

/**
 * A directory of the home that a distribution maps a symbol to.
 */
public class Mapping
{
    private String symbol;
    private String directory;

    Mapping(String symbol, String directory)
    {
        this.symbol = symbol;
        this.directory = directory;
    }

    String getSymbol()
    {
        return symbol;
    }

    public String getDirectory()
    {
        return directory;
    }
}
