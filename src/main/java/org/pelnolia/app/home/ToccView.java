/*
 * Callback that lets ToccPresenter show a dialog with a title, a description and a message.
 */
package org.pelnolia.app.home;

public interface ToccView {
    void showDialog(String title, String description, String message);
}
