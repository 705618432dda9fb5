/*
 * Callbacks the presenter calls on the main thread after database writes and cancel results.
 */
package org.pelnolia.app.registration;

public interface RegistrationSuccessView {
    void insertRegDBSuccess();

    void insertPatientDBSuccess();

    void cancelRegSuccess(String msg);

    void cancelRegError(String msg);
}
