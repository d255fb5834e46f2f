package com.obmenix.isxc.cannedreports.tests;

import org.eclipse.core.expressions.PropertyTester;

/** Test contribution: the flag property is what the activeWhen test expects. */
public class TestPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        return Boolean.TRUE.equals(expectedValue);
    }
}
