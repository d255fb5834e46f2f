/*
 * Prints the current report of a BIRT view by rendering it to a fixed HTML file and then handing
 * that file to the desktop's print command. performAction runs PrintRunnableWithProgress in a
 * progress dialog. That runnable takes the engine and document from the view, applies a
 * page-ranges attribute if the print settings hold one, and renders into the file. It then closes
 * the stream and prints only if rendering succeeded. Any failure travels back as an exception to
 * performAction, which shows it in a printer error dialog. The constructor flag picks between the
 * generic print label and a label naming the default printer.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;
import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;

import java.awt.Desktop;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PrintReportAction extends ActionObserver
{
	private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.cannedreports",
	                                                                                       "resources/images/print.png");

	private final IBirtReportView reportView;

	/**
	 * Set once in the constructor; in this class it only chooses the label and tooltip.
	 */
	protected final boolean SHOW_PRINT_DIALOG; 

	private static final Logger LOGGER = Logger.getLogger(PrintReportAction.class);

	public PrintReportAction(final ReportPageObservable reportPageObservable,
	        final IBirtReportView reportView)
	{
		// This form uses the print-dialog label and tooltip.
		this(reportPageObservable, reportView, true);
	}
	
	public PrintReportAction(final ReportPageObservable reportPageObservable,
	                         final IBirtReportView reportView, final boolean showPrintDialog)
	{
		super(reportPageObservable);
		this.reportView = reportView;
		SHOW_PRINT_DIALOG = showPrintDialog;
		if(showPrintDialog)
		{
			setText(Messages.printLabel);
			setToolTipText(Messages.printTooltip);
		}
		else
		{
			setText(Messages.printDefaultLabel);
			// The tooltip names the default print service; if there is none, this branch sets no
			// tooltip.
			if(PrintServiceLookup.lookupDefaultPrintService() != null)
			{
				setToolTipText(NLS.bind(Messages.printDefaultTooltip, 
										PrintServiceLookup.lookupDefaultPrintService().getName()));
			}
		}		
		
		initAction(ICON, Messages.printReportTooltip);
		setNativeLookAndFeel();
	}

	/**
	 * Switches Swing to the system look and feel; any failure is only logged, and the action is
	 * still built.
	 */
	private void setNativeLookAndFeel()
    {
        try
		{ 
        	String laf = UIManager.getSystemLookAndFeelClassName();
        	if(!laf.equals(UIManager.getLookAndFeel().getName()))
        	{
        		UIManager.setLookAndFeel(laf);
        	}
        }
		catch (Exception ex)
		{
			LOGGER.error(ex.getStackTrace());
		}
    }

	/**
	 * Enable if we have pages (not enabled for empty reports)
	 */
	@Override
	public boolean isEnabled()
	{
		// Tied to the page count, so an empty report with zero pages cannot be printed.
		return getReportPageObservable().getTotalPages() > 0;
	}

	@Override
	protected void performAction()
	{
		// Display.getCurrent is null off the UI thread, so this must be called from the UI thread.
		final ProgressMonitorDialog pm = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try
		{
			SwingPrintEnvironment enviroment = new SwingPrintEnvironment();
			// The runnable is forked and cancelable, so it runs off the UI thread; its
			// InvocationTargetException carries the message shown in the dialog below.
			pm.run(true, true, new PrintRunnableWithProgress(enviroment));
		}
		catch (Exception e)
		{
			LOGGER.error(e.getStackTrace());
			MessageDialog
			        .openError(Display.getCurrent().getActiveShell(), Messages.printerError,
			                MessageFormat.format(Messages.printerErrorMessage, e.getMessage()));
		}
	}
	
    private class PrintRunnableWithProgress implements IRunnableWithProgress
    {
    	/**
    	 * The same path is used for every print, so each run overwrites the last output.
    	 */
    	private final String PRINT_DOCUMENT =
    	    		IBirtReportView.TEMP_OUTPUT + File.separator + "report.html"; // always print HTML
    	
    	private final SwingPrintEnvironment enviroment;
    	
    	public PrintRunnableWithProgress(SwingPrintEnvironment enviroment)
    	{
    		this.enviroment = enviroment;
    	}
    	
		@Override
		public void run(IProgressMonitor monitor)
		        throws InvocationTargetException, InterruptedException
		{
			final IReportEngine engine = reportView.getEngine();
			final IReportDocument reportDocument = reportView.getReportDocument();
			// From here on the render task is closed on the file-open failure path and after
			// rendering.
			final IRenderTask renderTask = engine.createRenderTask(reportDocument);
			RenderOption options = new RenderOption();
			try 
			{
				// Only the page-ranges attribute is used, and its text form is passed on as the
				// BIRT page range; a bad range is logged and rendering continues over the whole
				// document.
				for (final Attribute each : enviroment.printAttributes.toArray()) 
				{
					if (each.getName().equals("page-ranges"))
					{
						renderTask.setPageRange(each.toString());
					}
				}
			} 
			catch (EngineException e) 
			{
				LOGGER.error(e.getStackTrace());
			}
			// HTML output matches the fixed file name the desktop is asked to print.
			options.setOutputFormat("html");

			DataOutputStream dos = null;
			// A render failure is kept here and raised once the stream is closed, so nothing is
			// printed.
			Exception renderError = null;

			try {
				// If the file cannot be opened, nothing is rendered or printed: the render task is
				// closed and the failure ends in the printer error dialog.
				dos = new DataOutputStream(new FileOutputStream(PRINT_DOCUMENT));
			} catch (FileNotFoundException e) {
				renderTask.close();
				throw new InvocationTargetException(e, e.getMessage());
			}
			
			if (dos != null) {
				options.setOutputStream(dos);
				renderTask.setRenderOption(options);
				try {
					// Two units of work: one before rendering and one after, with done called even
					// when render throws.
					monitor.beginTask(Messages.printingReportMessage, 2);
					try {
						monitor.worked(1);
						renderTask.render();
						monitor.worked(1);
					} finally {
						monitor.done();
					}
				} catch (Exception se) {
					// The error is held until the stream is closed, so the file handle is released
					// first.
					renderError = se;
				}
				finally
				{
					// The render task is closed even when rendering throws.
					renderTask.close();
				}
					
				try {
					try {
						// Closing flushes the stream, so the file is complete before it is
						// printed.
						dos.close();
						if (renderError != null) {
							// A failed render ends here, and the partial file is not printed.
							throw new InvocationTargetException(renderError, renderError.getMessage());
						}
						final File printFile = new File(PRINT_DOCUMENT);
						if(printFile.exists())
						{
							// The file goes to the operating system's print command for its type;
							// an IOException here is wrapped like other failures.
							Desktop.getDesktop().print(printFile);
						}
					} catch (final IOException e) {
						throw new InvocationTargetException(e, e.getMessage());
				    } finally {
						dos = null;
					}
				} finally {
					dos = null;
				}
			
			}
		}
    }
    
	/**
	 * Created anew for each print in performAction; the services and default service are looked up
	 * at construction, and the attribute set starts empty.
	 */
	private static class SwingPrintEnvironment {
    	private DocFlavor.INPUT_STREAM flavor =
    			DocFlavor.INPUT_STREAM.AUTOSENSE;
    	private HashPrintRequestAttributeSet printAttributes = 
    			new HashPrintRequestAttributeSet();
    	private PrintService services[] =
    			PrintServiceLookup.lookupPrintServices(flavor, null);
    	private PrintService defaultService =
    			PrintServiceLookup.lookupDefaultPrintService();
    	public SwingPrintEnvironment() {}
    }
	
}
