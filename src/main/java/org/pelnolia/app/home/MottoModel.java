/*
 * Holds one motto row as plain strings, filled through setters; getters return the doctor's name,
 * title, department name and sentence.
 */
package org.pelnolia.app.home;

/**
 * db.sqlite motto 表的一筆 (首頁的醫師勉勵語)。
 */
public class MottoModel {
    private String emp_no;      //醫師代碼
    private String emp_name;    //醫師姓名
    private String category;    //職稱
    private String cost_name;   //科別名稱
    private String sentence;    //勉勵語

    /**
     * Every field stays null until its setter is called.
     */
    public MottoModel() {
    }

    public void setEmp_no(String emp_no) {
        this.emp_no = emp_no;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCost_name() {
        return cost_name;
    }

    public void setCost_name(String cost_name) {
        this.cost_name = cost_name;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
