/*
 * Writes a BIRT report as comma-separated text. It collects the text of each outermost row's cells
 * and writes the row as one line when the row ends. BIRT calls start first, then the row, cell and
 * text callbacks in nesting order, and end last. The callbacks share the current row's cell list,
 * the cell text being gathered and the row depth, and text of rows nested in a cell is folded into
 * that outer cell.
 */
package com.obmenix.isxc.cannedreports.csv;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.content.ICellContent;
import org.eclipse.birt.report.engine.content.IReportContent;
import org.eclipse.birt.report.engine.content.IRowContent;
import org.eclipse.birt.report.engine.content.ITextContent;
import org.eclipse.birt.report.engine.emitter.ContentEmitterAdapter;
import org.eclipse.birt.report.engine.emitter.EmitterUtil;
import org.eclipse.birt.report.engine.emitter.IEmitterServices;

/**
 * BIRT emitter for the "csv" format. Each table row becomes one line, and text outside table rows
 * is not written.
 */
public class CSVReportEmitter extends ContentEmitterAdapter
{
    private static final String OUTPUT_FORMAT_CSV = "csv"; //$NON-NLS-1$

    private static final String DEFAULT_OUTPUT_FILE = "report.csv"; //$NON-NLS-1$

    private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    private static final String QUOTE = "\""; //$NON-NLS-1$

    private IEmitterServices services;

    private CSVWriter writer;

    /**
     * Cell texts of the current outermost row, in order; cleared when such a row starts.
     */
    private final List<String> rowCells = new ArrayList<String>();

    /**
     * Builder for the outermost cell being read; it is null outside such a cell, so text there is
     * dropped.
     */
    private StringBuilder cellText;

    /**
     * Depth of nested rows; only rows of depth 1 become lines, inner tables go into their cell.
     */
    private int rowDepth;

    @Override
    public void initialize( IEmitterServices services ) throws BirtException
    {
        // Kept so that start can get the output stream from the services.
        this.services = services;
    }

    @Override
    public String getOutputFormat()
    {
        return OUTPUT_FORMAT_CSV;
    }

    @Override
    public void start( IReportContent report ) throws BirtException
    {
        // The stream comes from the render option, or a file is opened for its output file name.
        OutputStream out = EmitterUtil.getOuputStream( services, DEFAULT_OUTPUT_FILE );
        writer = new CSVWriter();
        writer.open( out, ENCODING );
        writer.startWriter();
    }

    @Override
    public void end( IReportContent report ) throws BirtException
    {
        // Closes the stream only if BIRT opened it or was asked to close it.
        writer.close();
    }

    @Override
    public void startRow( IRowContent row ) throws BirtException
    {
        rowDepth++;
        // Only an outermost row resets the cell list; a nested row leaves the outer row's
        // collected cells in place.
        if ( rowDepth == 1 )
        {
            rowCells.clear();
        }
    }

    @Override
    public void endRow( IRowContent row ) throws BirtException
    {
        if ( rowDepth == 1 )
        {
            for ( int i = 0; i < rowCells.size(); i++ )
            {
                if ( i > 0 )
                {
                    // The separator goes before every cell except the first, so cells a, b and c
                    // give a,b,c and then the line break.
                    writer.closeTag( CSVTags.TAG_SEPARATOR );
                }
                writer.closeTag( quote( rowCells.get( i ) ) );
            }
            // A row with no cells still writes an empty line.
            writer.closeTag( CSVTags.TAG_CR );
        }
        // Decremented after the check, so the ending row is judged at its own depth.
        rowDepth--;
    }

    @Override
    public void startCell( ICellContent cell ) throws BirtException
    {
        if ( rowDepth == 1 )
        {
            cellText = new StringBuilder();
        }
    }

    @Override
    public void endCell( ICellContent cell ) throws BirtException
    {
        // Nested cells at depth 2 and more add nothing, so their text stays in the outer cell's
        // builder until that cell ends.
        if ( rowDepth == 1 && cellText != null )
        {
            rowCells.add( cellText.toString() );
            // Reset so that text between cells is not collected.
            cellText = null;
        }
    }

    /**
     * Labels and data items come here too, through the adapter.
     */
    @Override
    public void startText( ITextContent text ) throws BirtException
    {
        if ( cellText != null && text.getText() != null )
        {
            // Texts are appended with no separator, so the items ab and cd in one cell give abcd.
            cellText.append( text.getText() );
        }
    }

    /**
     * Quotes a value only when it holds the separator, a quote or a line break; inner quotes are
     * doubled.
     */
    private static String quote( String value )
    {
        // Example: the value say "hi" becomes "say ""hi""" with surrounding quotes, while 12.5 is
        // written unchanged.
        if ( value.contains( CSVTags.TAG_SEPARATOR ) || value.contains( QUOTE ) || value.indexOf( '\n' ) >= 0
                || value.indexOf( '\r' ) >= 0 )
        {
            return QUOTE + value.replace( QUOTE, QUOTE + QUOTE ) + QUOTE;
        }
        return value;
    }
}
