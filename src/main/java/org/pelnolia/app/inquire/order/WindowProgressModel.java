/*
 * Holds one counter row for the window list: an optional group title, the counter code, its
 * current number and whether it is accepting. Only the status can change after construction.
 */
package org.pelnolia.app.inquire.order;

public class WindowProgressModel {
    private String title;
    private boolean showTitle;
    private String window;
    private String number;
    private boolean status;

    /**
     * isShow becomes showTitle; the presenter sets it true only for its titled department rows.
     */
    public WindowProgressModel(String title, boolean isShow, String window, String number , boolean status) {
        this.title = title;
        this.showTitle = isShow;
        this.window = window;
        this.number = number;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public String getWindow() {
        return window;
    }

    public String getNumber() {
        return number;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
