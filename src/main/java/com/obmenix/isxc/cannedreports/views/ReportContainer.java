/*
 * Plain holder for one report run's report, document file path and opened document. Each field is
 * set on its own with no checks, so any of them may be null until it is set.
 */
package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.cannedreports.reports.IReport;

import org.eclipse.birt.report.engine.api.IReportDocument;

/**
 * Holds what belongs to one run of a report in the report view: the report, the path of the
 * document file the run writes, and the document opened from it.
 */
public class ReportContainer {

	private IReport report;

	private String filename;

	/**
	 * It is not opened or closed here; whoever sets it manages its lifetime.
	 */
	private IReportDocument document;

	/**
	 * Returns the report that is run.
	 * 
	 * @return the report, or null if none is set
	 */
	public IReport getReport() {
		return report;
	}

	/**
	 * Sets the report that is run.
	 * 
	 * @param report
	 *            the report
	 */
	public void setReport(final IReport report) {
		this.report = report;
	}

	/**
	 * Returns the name of the report.
	 * 
	 * @return the report's name, or null if there is no report
	 */
	public String getName() {
		// The name is read from the report on every call, so it follows later changes to the
		// report's name.
		return (report != null) ? report.getName() : null;
	}

	/**
	 * Returns the path of the report document file.
	 * 
	 * @return the path, or null if none is set
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Sets the path of the report document file.
	 * 
	 * @param filename
	 *            the path
	 */
	public void setFilename(final String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the report document opened from the run.
	 * 
	 * @return the document, or null if none is set
	 */
	public IReportDocument getDocument() {
		return document;
	}

	/**
	 * Sets the report document opened from the run.
	 * 
	 * @param document
	 *            the document
	 */
	public void setDocument(final IReportDocument document) {
		this.document = document;
	}
}
