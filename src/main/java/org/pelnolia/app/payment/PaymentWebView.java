/*
 * Callbacks that a payment web view host uses to show dialogs, refresh or close.
 */
package org.pelnolia.app.payment;

public interface PaymentWebView {
	void showDialog(String title, String message, String dialogType);
	void refreshWebView();
	void closeWebView();
}
