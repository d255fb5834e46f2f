package com.obmenix.isxc.cannedreports;

import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.modelobjects.ReportsModel;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * A service factory that will construct and load the ReportsModel class, which is
 * responsible for loading and holding on to the report category-group-report tree.
 */
public class ReportsServiceFactory extends
    AbstractServiceFactory {

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("rawtypes")
    public Object create(Class serviceInterface,
                         IServiceLocator parentLocator,
                         IServiceLocator locator) {

        // Only IReportsModel is served. Returning null tells the service framework that this
        // factory does not provide the requested interface.
        if (serviceInterface.equals(IReportsModel.class)) {
            ReportsModel reportsModel = new ReportsModel();

            // Loaded before returning, so callers get a model that is already populated.
            reportsModel.loadModel();

            return reportsModel;
        }

        return null;
    }
}
