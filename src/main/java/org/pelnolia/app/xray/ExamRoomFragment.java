/*
 * Inflates the exam-room layout and does nothing more; it holds no fields, so the state hooks have
 * nothing to save or restore.
 */
package org.pelnolia.app.xray;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;

public class ExamRoomFragment extends StateFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_room, container, false);
        return view;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
