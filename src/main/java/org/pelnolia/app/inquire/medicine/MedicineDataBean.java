/*
 * Row data for a list that expands and collapses. type marks the bean as a PARENT_ITEM or
 * CHILD_ITEM, isExpand records the open state, and a parent can carry one nested MedicineDataBean
 * as its child. The date, title, detail and ID strings are stored as given, with no checks.
 */
package org.pelnolia.app.inquire.medicine;

public class MedicineDataBean {

    // 0 for parent, 1 for child
    public static final int PARENT_ITEM = 0 ;
    public static final int CHILD_ITEM = 1 ;
    private String DateMedicine ;

    private String MedicineNameDetail ;

    private String TitleMedicine ;

    private boolean isExpand;

    private int type;

    private String ID ;

    /**
     * Holds a single nested bean, not a list, so each parent has at most one child.
     */
    private MedicineDataBean childBean;

    private String childRightTxt;

    public String getTitleMedicine() {
        return TitleMedicine;
    }

    public void setTitleMedicine(String titleMedicine) {
        TitleMedicine = titleMedicine;
    }

    public String getMedicineNameDetail() {
        return MedicineNameDetail;
    }

    public void settMedicineNameDetail(String medicineNameDetail) {
        MedicineNameDetail = medicineNameDetail;
    }

    public String getDateMedicine() {
        return DateMedicine;
    }

    public void setDateMedicine(String dateMedicine) {
        DateMedicine = dateMedicine;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public MedicineDataBean getChildBean() {
        return childBean;
    }

    public void setChildBean(MedicineDataBean childBean) {
        this.childBean = childBean;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

}
