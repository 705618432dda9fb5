/*
 * Receives the header-plus-doctors list from FindDoctorPresenter on the main thread.
 */
package org.pelnolia.app.registration;

import java.util.List;

public interface FindDoctorView {
    void updateFindDoctorAdapter(final List<Object> data);
}
