package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Common functionality for all the Birt exports.
 *
 *
 */

public abstract class AbstractExportAction extends Action {

	/**
	 * Filter patterns in "*.ext" form. run() accepts a typed extension only when "*." plus it equals
	 * one of these, so "csv" matches "*.csv". getFileFromUser treats null as a cancel.
	 */
	private String[] fileExtensions;
	private String defaultFileExtension;
	protected final IBirtReportView view;
	private ExportMenuAction exportMenu;
		
	private static final Logger LOGGER = Logger.getLogger(AbstractExportAction.class);
		
	/**
	 * Constructor with no parent treeViewer
	 * 
	 * @param viewer
	 *          viewer that is to be constructed with
	 */
	protected AbstractExportAction(IBirtReportView viewer, ExportMenuAction exportMenu)
	{
		this.view = viewer;
		this.exportMenu = exportMenu;
	}

	/**
	 * Constructor with style
	 * 
	 * @param viewer
	 *          viewer that is to be constructed with
	 * @param style
	 *          style supported in int
	 */
	public AbstractExportAction(IBirtReportView viewer, int style)
	{
		super(null, style);
		this.view = viewer;
	}

	public void run()
	{
		// Null means the dialog was cancelled or the extensions are not configured; the default
		// action is still updated below.
		String fileString = getFileFromUser();
		if(fileString != null)
		{
			String fileExtension = getFileExtension(fileString);
			
			//  Boolean to hold the result.  If there's no file extension on the filename selected
			//  we'll add the extension.
			boolean fix = true;
			
			//  First, make sure there's not another file extension on the filename about to<br>
			//  be created.  If there is an extension, we'll skip to the end and assume that<br>
			//  we're good, even if the extension is wrong (watch out, they can overwrite the file).
			
			if (fileExtension != null)
			{
				int i = 0;
			
				//  Need to verify what's in fileExtension.  If it's an admissable file
				//  extension, we'll continue, else we'll skip to the fix at the end
				
				for (i = 0; i < fileExtensions.length; i++)
				{
					// Example: "report.csv" yields "csv", and "*.csv" equals "*.csv", so nothing is
					// appended. A trailing dot ("") or a part of an extension ("sv") does not match.
					if (fileExtensions[i].equals("*." + fileExtension) ) //$NON-NLS-1$
					{
						// we've found the file extension, so address the need
						// to add the default
					
						fix = false;
						break;
					}
				}
			}
			
			//   If we arrive here and no file extension was found, append with default fileExtension
			
			if (fix)
			{
				// The default has no dot, so one is added here: "report" becomes "report.csv" and
				// "report.txt" becomes "report.txt.csv".
				fileString += ('.' + defaultFileExtension);
			}
						
			//  Verify the directory specified exists, if it does not, provide an error message
			//  and 'warp' out of this space
			
			File file = new File(fileString);
			String fname = file.getName();
			String dirstring = file.getPath();
			
			// With no directory part, getName equals getPath and nothing is stripped. Otherwise
			// "C:\temp\r.csv" becomes "C:\temp\", keeping the trailing separator.
			if(!fname.equals(dirstring))
			{
				dirstring = dirstring.substring(0, (dirstring.length() - fname.length()));
			}
			
			File dirtest = new File(dirstring);
			if (dirtest.exists())
			{	
				try
				{
					// Any failure, including a rethrown engine error, is logged and shown to the
					// user.
					export(file);
				}
				catch (Throwable e)
				{
					LOGGER.error("Error exporting", e); //$NON-NLS-1$
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.errorTitle, Messages.errorExportingReportMessage);
				}
			}
			else
			{
				LOGGER.error("Directory doesn't exist: " + dirtest.getAbsolutePath());
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.errorTitle, Messages.exportErrorMessage);
			}
		}
		
		//  Inform the exportMenu what our default action should be.  Theoretically, 
		//  thats being this last action requested by the user.  An action built with the
		//  style constructor has no exportMenu.
		if (exportMenu != null)
		{
			exportMenu.setDefaultAction(this);
		}

	}

	/**
	 * Obtain the file to put output to
	 * 
	 * @return the file specified by the user
	 */
	private String getFileFromUser()
	{
		// Loops until the user cancels or picks a name that is new or confirmed for overwrite.
		// Declining the overwrite reopens the dialog, on the shell that was active at the start:
		// right after the question closes there may be no active shell yet.
		boolean cancel = false;
		String resultFile = null;
		Shell shell = Display.getCurrent().getActiveShell();
		do
		{
			FileDialog dlg = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
			//  Eventually, this should be set to a user preferenced default directory
			String directory ="C:\\temp";
			dlg.setFilterPath(directory);
			if(fileExtensions != null)
			{
				dlg.setFilterExtensions(fileExtensions);
			}
			String fileString = dlg.open();

			// Missing extension settings end the loop the same way a cancel does.
			if(fileString == null || defaultFileExtension == null || fileExtensions == null)
			{
				cancel = true;
			}
			else
			{
				File file = new File(fileString);
				if(!file.exists())
				{
					resultFile = fileString;
				}
				else if(file.exists()
						&& MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
								Messages.confirmationDialogTitle, Messages.confirmOverwriteFileMessage))
				{
					resultFile = fileString;
				}
			}
		}
		while(!cancel && resultFile == null);

		return resultFile;
	}

	/**
	 * Export to output stream
	 * 
	 * @param file
	 *          file to export to
	 * @throws Throwable
	 *          exception from engine
	 */
	protected void export(final File file) throws Throwable
	{
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try
		{
			// fork=false runs the render on the UI thread; cancelable=true lets the dialog record
			// CANCEL, which is checked below.
			dialog.run(false, true, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						long totalPages = view.getReportDocument().getPageCount();
						// The page count is narrowed to int by parsing. A count above
						// Integer.MAX_VALUE throws NumberFormatException, which the outer catch
						// wraps.
						monitor.beginTask(Messages.exportingReportMessage,  Integer.parseInt(String.valueOf(totalPages)));
						
//						  attempt to open the output stream; a file that cannot be opened ends
//						  the export with its error through the catch below
						FileOutputStream outputStream = new FileOutputStream(file);

//						 create a new report document from another
//						 open a document for rendering
						IReportDocument openReportDocument = view.getEngine().openReportDocument(
								view.getReportDocument().getName());

//						 create task to render it
						IRenderTask renderTask = view.getEngine().createRenderTask(openReportDocument);
						IRenderOption renderOptions = getRenderOptions(file);
						renderOptions.setOutputStream(outputStream);
						// The format is passed both in the render options and as the task
						// parameter "outputFormat".
						renderTask.setParameterValue("outputFormat", renderOptions.getOutputFormat());
						renderTask.setRenderOption(renderOptions);
						try
						{
							renderTask.render();
							
//							 flush the output stream
							outputStream.flush();
						}
						finally
						{
							// The render task, the document and the stream are closed even when
							// render() or flush() throws; the failure goes on to the catch below.
							renderTask.close();
							openReportDocument.close();
							try
							{
								outputStream.close();
							}
							catch (IOException ioe)
							{
								LOGGER.warn(ioe);
							}
						}
					}
					catch (Throwable e)
					{
						LOGGER.warn(e);
						// Wrapping lets dialog.run rethrow the failure to export's caller.
						throw new InvocationTargetException(e);
					}
					finally
					{
						monitor.done();
					}
				}
			});
		}
		catch (InvocationTargetException e)
		{
			// Failures are swallowed when the user cancelled the dialog.
			if(dialog.getReturnCode() != ProgressMonitorDialog.CANCEL)
			{
				throw e;
			}
		}
		catch (InterruptedException e)
		{
			if(dialog.getReturnCode() != ProgressMonitorDialog.CANCEL)
			{
				throw e;
			}
		}
		finally
		{
			// A cancelled export deletes the partially written file.
			if(dialog.getReturnCode() == ProgressMonitorDialog.CANCEL)
			{
				file.delete();
			}
		}
	}

	/**
	 * @return the render options specific for the output method
	 */
	protected abstract IRenderOption getRenderOptions(File file);

	public void setDefaultFileExtension(String defaultFileExtension)
	{
		this.defaultFileExtension = defaultFileExtension;
	}

	public void setFileExtensions(String[] fileExtensions)
	{
		this.fileExtensions = fileExtensions;
	}
	
	/**
	 * Returns the text after the last '.' anywhere in the path. Example: "a.b.csv" gives "csv". No
	 * dot or a null input gives null, and a trailing dot gives "".
	 */
	private static String getFileExtension(String str) 
	{	
		String extension = null;

		if (str != null)
		{	int i = 0;
		
			i = str.lastIndexOf('.');
		
			if (i != -1)
			{
				extension = str.substring(i + 1);
			}
		}
				
		return extension;
	}

	/**
	 * Exporting needs a rendered report document in the view.
	 */
	protected boolean calculateEnabled()
	{
		return view.getReportDocument() != null;
	}

}
