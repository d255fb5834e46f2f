/*
 * Supplies a flat, label-sorted list of a reports service's saved device reports to a JFace viewer
 * and keeps that viewer current. inputChanged moves one shared listener from the old service to
 * the new one, records the viewer and refreshes it. getElements then copies and sorts the
 * service's reports. Later add, remove and update notifications post a refresh, and then a shell
 * relayout, onto the display thread.
 */
package com.obmenix.isxc.cannedreports.contentProviders;

import com.obmenix.isxc.reports.model.IDeviceReportListener;
import com.obmenix.isxc.reports.model.IDeviceReportsService;
import com.netbotz.model.report.ReportEntry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Content provider listing the saved device reports of a reports model, sorted by label.
 *
 */
public class SavedReportsContentProvider implements ITreeContentProvider
{
    /**
     * Set by inputChanged and read by the observer's update, so notifications refresh whichever
     * viewer was given last.
     */
    public Viewer savedReportViewer;
    private IDeviceReportsService reportsModel;

    public Object[] getChildren( Object parentElement )
    {
        return new Object[0];
    }

    public Object[] getElements( Object inputElement )
    {
        if ( null != reportsModel )
        {
            // The service's reports are copied into a new list so sorting never reorders the
            // service's own collection.
            List<ReportEntry> savedReportList = new ArrayList<ReportEntry>( reportsModel.getDeviceReports() );
            Collections.sort( savedReportList, new ReportEntryComparator() );
            return savedReportList.toArray();
        }

        return new Object[0];
    }

    /**
     * The list is flat: no element has a parent or children.
     */
    public Object getParent( Object element )
    {
        return null;
    }

    public boolean hasChildren( Object element )
    {
        return false;
    }

    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
        // Null input is allowed and clears the model; any other type that is not a reports service
        // is rejected before any state changes.
        if ( newInput != null && !( newInput instanceof IDeviceReportsService ) )
            throw new IllegalArgumentException( "Reports model must be specified" );

        if ( null != reportsModel )
        {
            // The listener is detached first so a replaced service stops triggering refreshes.
            reportsModel.removeDeviceReportListener( reportObserver );
        }

        // The viewer and model fields are replaced only when a viewer is passed.
        if ( null != viewer )
        {
            savedReportViewer = viewer;
            reportsModel = (IDeviceReportsService) newInput;

            if ( null != reportsModel )
            {
                reportsModel.addDeviceReportListener( reportObserver );
            }

            savedReportViewer.refresh();
        }
    }

    public void dispose()
    {
    }

    /**
     * A single instance lets removeDeviceReportListener detach exactly the object that was added.
     */
    private final IDeviceReportListener reportObserver = new ReportObserver();

    private class ReportObserver implements IDeviceReportListener
    {
        public void waitForNewReport()
        {
        }

        public void deviceReportAdded( ReportEntry entry )
        {
            update();
        }

        public void deviceReportRemoved( ReportEntry entry )
        {
            update();
        }

        public void deviceReportUpdated( ReportEntry entry )
        {
            update();
        }

        /**
         * Service notifications may come from any thread, so the refresh is posted to the display
         * thread. The window is then laid out again, so the table's height follows its entries.
         */
        private void update()
        {
            Display.getDefault().asyncExec( () -> {
                // The runnable runs later, so the control may have been disposed since it was
                // posted.
                if ( !savedReportViewer.getControl().isDisposed() )
                {
                    savedReportViewer.refresh();
                    // Posted again: GTK measures the new rows only once its pending events have run.
                    Display.getDefault().asyncExec( () -> {
                        // Checked again because this second runnable runs after further events,
                        // when the control may be gone.
                        if ( !savedReportViewer.getControl().isDisposed() )
                        {
                            savedReportViewer.getControl().getShell().layout( true, true );
                        }
                    } );
                }
            } );
        }
    }

    private static class ReportEntryComparator implements Comparator<ReportEntry>
    {
        public int compare( ReportEntry o1, ReportEntry o2 )
        {
            // Labels are compared with the default-locale collator, so ordering follows locale
            // rules rather than raw character codes.
            return Collator.getInstance().compare( o1.getLabel(), o2.getLabel() );
        }
    }
}
