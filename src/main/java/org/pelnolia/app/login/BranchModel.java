/*
 * Plain holder for one branch row, filled through setters. Only the short name, address and tel
 * can be read back; the division number, full name and registerLocate are only stored.
 */
package org.pelnolia.app.login;

/**
 * 院區 (db.sqlite branch)。
 */
public class BranchModel {
    private String divisionNo;
    private String fullName;
    private String shortName;
    private String address;
    private String tel;
    private String registerLocate;

    /**
     * All six fields start null, so a getter called before its setter returns null.
     */
    public BranchModel() {
    }

    public void setDivisionNo(String divisionNo) {
        this.divisionNo = divisionNo;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setRegisterLocate(String registerLocate) {
        this.registerLocate = registerLocate;
    }
}
