/*
 * Records every image file the BIRT HTML rendering writes through this handler so the files can be
 * deleted together later. Both recording and deleting hold the list's lock, so an add and a
 * dispose never interleave.
 */
package com.obmenix.isxc.cannedreports.views;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.engine.api.HTMLCompleteImageHandler;

/**
 * Image handler of the HTML shown in the report view's browser. As BIRT's complete image handler,
 * it writes the images of the rendered page to files and links them by file URL, so they show
 * in the browser. It also remembers every file it writes, and dispose() deletes them.
 */
public class ReportHTMLImageHandler extends HTMLCompleteImageHandler {

	/**
	 * The image files written so far.
	 */
	private final List<File> imageFiles = new ArrayList<File>();

	/**
	 * Every image the handler saves -- design, file and custom (e.g. chart) images -- is written
	 * to a file created here, so remembering these files covers all it writes. Images it has
	 * already saved for the same design are reused by the base class without a new file.
	 */
	@Override
	protected File createUniqueFile(final String imageDir, final String prefix, final String postfix) {
		final File file = super.createUniqueFile(imageDir, prefix, postfix);
		synchronized (imageFiles) {
			imageFiles.add(file);
		}
		return file;
	}

	/**
	 * Deletes the image files written by this handler.
	 */
	public void dispose() {
		synchronized (imageFiles) {
			for (final File file : imageFiles) {
				// The result of delete is ignored; a file that could not be deleted is still
				// dropped from the list by the clear below.
				file.delete();
			}
			// Cleared so a second dispose does not delete again, and later images are recorded
			// afresh.
			imageFiles.clear();
		}
	}
}
