/*
 * Supplies table rows from a collection input by copying it to an array in the collection's
 * iteration order; any other input gives no rows.
 */
package com.obmenix.isxc.cannedreports.contentProviders;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider of a report table. The input is the list of reports the table shows, and its
 * elements are the list's elements in list order.
 *
 */
public class ReportsContentProvider implements IStructuredContentProvider
{
    /**
     * Any input that is not a collection of reports gives an empty table.
     */
    public Object[] getElements( Object inputElement )
    {
        if ( inputElement instanceof Collection )
        {
            return ( (Collection<?>) inputElement ).toArray();
        }

        // Null input also ends up here, because instanceof is false for null.
        return new Object[0];
    }
}
