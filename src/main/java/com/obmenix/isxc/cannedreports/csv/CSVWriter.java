package com.obmenix.isxc.cannedreports.csv;

import org.eclipse.birt.report.engine.emitter.XMLWriter;

/**
 * An implementation of the writer for CSV output.
 *
 */
public class CSVWriter extends XMLWriter
{
    /**
     * Empty, so the XML base writer adds nothing at the start.
     */
    @Override
    public void startWriter()
    {
    }

    @Override
    public void closeTag( String tagName )
    {
        // Prints the given text as is, without markup.
        print( tagName );
    }
}
