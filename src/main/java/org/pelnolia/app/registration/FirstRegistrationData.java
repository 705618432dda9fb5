/*
 * A plain mutable bean with a no-argument constructor and one String getter and setter per field.
 * Nothing is validated or converted, and every field stays null until its setter is called.
 */
package org.pelnolia.app.registration;

/**
 * 初診掛號表單資料 (FirstRegRegisterTask 的參數)。
 */
public class FirstRegistrationData {
    /**
     * All nine fields are Strings, birthday and sex included, so any format rules belong to
     * whoever fills or reads them.
     */
    private String u_id;
    private String name;
    private String sex;
    private String birthday;
    private String bloodtype;
    private String phone;
    private String addressphone;
    /**
     * The field and both accessors are spelled adderss, so callers must use that exact name.
     */
    private String adderss;
    private String secretlevel;

    public FirstRegistrationData() {
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddressphone() {
        return addressphone;
    }

    public void setAddressphone(String addressphone) {
        this.addressphone = addressphone;
    }

    public String getAdderss() {
        return adderss;
    }

    public void setAdderss(String adderss) {
        this.adderss = adderss;
    }

    public String getSecretlevel() {
        return secretlevel;
    }

    public void setSecretlevel(String secretlevel) {
        this.secretlevel = secretlevel;
    }
}
