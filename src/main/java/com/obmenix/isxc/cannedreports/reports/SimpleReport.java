package com.obmenix.isxc.cannedreports.reports;

/**
 * Report whose id, name and subsection are set after construction. They stay null, null and 0
 * until the setters run.
 */
public abstract class SimpleReport extends AbstractReport {

    
    
    
    /**
     * the id of the report. this id should be unique across all of the reports
     */
    private String theReportId;
    
    /**
     * The name of the report that should be displayed in the user interface
     */
    private String theReportName;

    
    
    
    /**
     * The subsection that the report lives in
     */
    private int subsection;

    
    @Override
    public String getId() {
        return theReportId;
    }
    
    public void setId (String id) {
        this.theReportId = id;
    }
    
    
    /**
     * Gets the report name
     * 
     * @return the report's name
     */
    @Override
    public String getName ()  {
        return theReportName;
    }

    public void setName (String name) {
        this.theReportName = name;
    }

    
    
    /**
     * The subsection that the report lives in.  A subsection of 0 indicates that the report is in the root category.
     */
     public int getSubsection() {
        // Defaults to 0, which places the report in the root category.
        return subsection;
    }

    /**
     * The subsection that the report lives in.  A subsection of 0 indicates that the report is in the root category.
     */
    public void setSubsection(int idx) {
        this.subsection = idx;
    }    

}
