/*
 * Holds one branch name shown in the branch selection list.
 */
package org.pelnolia.app.firstTime;

public class BranchData {
    public String branchName;
    public BranchData(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchName() {
        return branchName;
    }
}
