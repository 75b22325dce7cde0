/*
 * Keeps the caller's list reference as given, with no copy, so later changes to that list show
 * through the getter.
 */
package com.zqhy.sdk.model;

import java.util.List;

public class SDKInfo {
    private List<String> reportPackageNames;

    /**
     * The packages that may receive report Intents, in order; null until the SDK's caller sets it.
     */
    public List<String> getReportPackageNames() {
        return reportPackageNames;
    }

    public void setReportPackageNames(List<String> reportPackageNames) {
        this.reportPackageNames = reportPackageNames;
    }
}
