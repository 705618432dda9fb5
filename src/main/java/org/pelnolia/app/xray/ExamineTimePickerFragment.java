/*
 * Shows a list of three choices through SingleSelectionAdapter, with a confirm button that becomes
 * usable once a row is picked. The adapter's listener enables the button on the first selection.
 * setItems clears any selection, so the button starts disabled. Pressing the button reads the
 * adapter's selected item and puts its id in an Intent under "selected_id".
 */
package org.pelnolia.app.xray;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.widget.singlechoose.SelectableItem;
import org.pelnolia.app.widget.singlechoose.SingleSelectionAdapter;

public class ExamineTimePickerFragment extends StateFragment {

    private RecyclerView recyclerView;
    private Button confirmButton;
    private SingleSelectionAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_selection, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        confirmButton = rootView.findViewById(R.id.button_confirm);

        // 創建監聽器
        adapter = new SingleSelectionAdapter(selectedItem -> {
            // 當選取變化時，啟用按鈕
            confirmButton.setEnabled(true);
        });
        // The listener ignores which item was picked; since nothing in the adapter clears a
        // choice, the button stays enabled once a row has been chosen.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // 設置初始狀態
        confirmButton.setEnabled(false);

        // 設置按鈕點擊事件
        confirmButton.setOnClickListener(v -> {
            SelectableItem selectedItem = adapter.getSelectedItem();
            // getSelectedItem is null only before any row is chosen, a case the disabled button
            // already prevents.
            if (selectedItem != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("selected_id", selectedItem.getId());
            }
        });

        // 設置測試資料
        List<SelectableItem> items = Arrays.asList(
                new SelectableItem("1", "時間選項 1"),
                new SelectableItem("2", "時間選項 2"),
                new SelectableItem("3", "時間選項 3")
        );
        // Arrays.asList gives a fixed-size list, which is enough because the adapter only reads
        // items and sets their flags.
        adapter.setItems(items);

        return rootView;
    }


    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
