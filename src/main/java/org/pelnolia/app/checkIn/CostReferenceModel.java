/*
 * Plain data holder for one cost entry: group name, cost number, fixcostno and cost name. Each
 * field has a getter and a setter, with no validation, and stays null until set.
 */
package org.pelnolia.app.checkIn;

public class CostReferenceModel {

  private String costgroupName;
  private String costno;
  private String fixcostno;
  private String costname;

  public String getCostname() {
    return costname;
  }

  public void setCostname(String costname) {
    this.costname = costname;
  }

  public String getCostgroupName() {
    return costgroupName;
  }

  public void setCostgroupName(String costgroupName) {
    this.costgroupName = costgroupName;
  }

  public String getCostno() {
    return costno;
  }

  public void setCostno(String costno) {
    this.costno = costno;
  }

  public String getFixcostno() {
    return fixcostno;
  }

  public void setFixcostno(String fixcostno) {
    this.fixcostno = fixcostno;
  }

}
