/*
 * Shows a medicine search screen that switches between past searches and live results. On creation
 * it asks FindMedicinePresenter for the stored history. Pressing the keyboard action sends the
 * typed text as a search, and clearing the text brings the history back. The presenter answers on
 * the main thread through the FindMedicineView methods, which fill the shared adapter and swap the
 * empty-state icon for the list. Tapping a row records it in the history and opens its page in
 * DummyWebViewActivity.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.inquire.QueryMedicine;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.KeyboardUtils;

public class FindMedicineFragment extends StateFragment implements FindMedicineView, MedicineInfoAdapter.OnItemClickListener {
    FindMedicinePresenter findMedicinePresenter;
    EditText etFoundMedicine;
    ImageButton ibClear;
    TextView tvCancel, tvFindResult, tvClear, tvIconContent;
    ImageView ivIcon;
    RecyclerView recyclerView;
    MedicineInfoAdapter adapter;
    List<QueryMedicine.Result.DataBean> datalist;

    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_medicine, container, false);

        ibClear = view.findViewById(R.id.ib_clear);
        tvCancel = view.findViewById(R.id.tv_cancel);
        etFoundMedicine = view.findViewById(R.id.et_found_medcine);
        ivIcon = view.findViewById(R.id.iv_icon);
        tvFindResult = view.findViewById(R.id.tv_find_result);
        tvClear = view.findViewById(R.id.tv_clear);
        tvIconContent = view.findViewById(R.id.tv_icon_content);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter starts empty, and rows arrive only through refreshData calls made by the
        // view callbacks below.
        adapter = new MedicineInfoAdapter(context, new ArrayList<QueryMedicine.Result.DataBean>());
        adapter.setOnItemClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the TextValidator below, and because the text is now
                // blank it reloads the history.
                etFoundMedicine.setText("");
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the fragment is popped, so it does not stay over
                // the screen underneath.
                KeyboardUtils.hideKeyboard(etFoundMedicine, context);
                onBackPressed();
            }
        });

        findMedicinePresenter = new FindMedicinePresenter(this, context);
        // History is read on a background thread and comes back through LoadEverMedicineAdapter.
        findMedicinePresenter.queryEverMedcineInfo();

        etFoundMedicine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action sends the current text, even blank text, not only the search
                // key. Returning true consumes the action. When offline the presenter sends
                // nothing, so the list stays unchanged.
                String query = v.getText().toString();
                findMedicinePresenter.callQueryMedicineAPI(query);

                return true;
            }
        });

        etFoundMedicine.addTextChangedListener(new TextValidator(etFoundMedicine) {
            @Override
            public void validate(TextView textView, String text) {

                // isBlank also treats whitespace-only text such as "  " as blank, so that text
                // shows the history too.
                if (StringUtils.isBlank(text)) {
                  findMedicinePresenter.queryEverMedcineInfo();
                }
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter clears the stored table first and then calls
                // clearEverMedicineTable through its handler.
                findMedicinePresenter.clearEverMedicine();
            }
        });
        return view;
    }

    public void onBackPressed() {
        // This pops the top back-stack entry, which is the fragment added when this screen was
        // opened.
        getFragmentManager().popBackStack();
    }

    /**
     * The presenter calls this on the main thread for search results. A non-empty list shows the
     * rows under the results heading. An empty list, which every failure path also produces, shows
     * the no-record icon with a "not found, check your input" hint. The history clear button is
     * hidden in both cases.
     */
    @Override
    public void updateMedicineAdapter(List<QueryMedicine.Result.DataBean> medicinedata) {

        if (!medicinedata.isEmpty()) {
            adapter.refreshData(medicinedata);
            ivIcon.setVisibility(View.GONE);
            tvIconContent.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
            tvFindResult.setVisibility(View.VISIBLE);
            tvFindResult.setText("查詢結果");
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tvFindResult.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(R.drawable.ic_no_record);
            tvIconContent.setVisibility(View.VISIBLE);
            //確認看看資料是否輸入正確吧！
            tvIconContent.setText("找不到相關資料" + "\n" +"確認看看資料是否輸入正確吧！");
        }

    }

    /**
     * This works like updateMedicineAdapter but uses the history heading and makes the clear
     * button visible only when history exists. An empty history shows a prompt to type a keyword.
     */
    @Override
    public void LoadEverMedicineAdapter(List<QueryMedicine.Result.DataBean> medicinedata) {
        if(!medicinedata.isEmpty()) {
            adapter.refreshData(medicinedata);
            ivIcon.setVisibility(View.GONE);
            tvIconContent.setVisibility(View.GONE);
            tvClear.setVisibility(View.VISIBLE);
            tvFindResult.setVisibility(View.VISIBLE);
            tvFindResult.setText("曾經找過");
            recyclerView.setVisibility(View.VISIBLE);

        }else{
            tvFindResult.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(R.drawable.ic_no_record);
            tvIconContent.setVisibility(View.VISIBLE);
            //輸入關鍵字 \n找尋相關藥品資訊吧！
            tvIconContent.setText("輸入關鍵字 \n找尋相關藥品資訊吧！");
        }

    }

    /**
     * Only the rows are emptied. The headings, icon and clear button keep whatever visibility the
     * last load gave them.
     */
    @Override
    public void clearEverMedicineTable() {
        datalist = new ArrayList<>();
        adapter.refreshData((ArrayList) datalist);
    }

    @Override
    public void onItemClick(View v, QueryMedicine.Result.DataBean data) {

        // The history insert runs on the main thread and finishes before the page opens. The page
        // loads the row's content URL with an empty title, an exit control and close_connection
        // set.
        findMedicinePresenter.insertMedcineInfo(data);
        Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("url", data.getContentUrl());
        bundle.putString("title", "");
        bundle.putBoolean("show_exit", true);
        bundle.putBoolean("close_connection", true);

        intent.putExtras(bundle);
        startActivity(intent);

    }



    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }
}
