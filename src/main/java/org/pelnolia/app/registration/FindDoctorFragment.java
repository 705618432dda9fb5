/*
 * Search screen that looks up doctors by name as the user types and opens a doctor's intro page on
 * tap. Every text change goes through a TextValidator: blank text shows the no-inquiry panel,
 * while other text shows the list and asks FindDoctorPresenter to query with the favourite
 * hospital's division number. The presenter answers through updateFindDoctorAdapter. Each branch
 * sets the three panels so that only one of no-inquiry, result list and no-result is visible.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.KeyboardUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class FindDoctorFragment extends StateFragment implements FindDoctorView, FindDoctorAdapter.OnItemClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = FindDoctorFragment.class.getName();
    private FindDoctorPresenter findDoctorPresenter;
    private RecyclerView recyclerView;
    private FindDoctorAdapter adapter;
    private ArrayList<FindDoctorModel> findDoctorModels = new ArrayList<>();
    private EditText etSearchKeyword;
    private ImageButton ibClear;
    private TextView tvCancel;
    private LinearLayout llNoInquiry;
    private LinearLayout llNoResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_doctor, container, false);
        // The presenter calls back into this fragment through FindDoctorView.
        findDoctorPresenter = new FindDoctorPresenter(FindDoctorFragment.this, context);
        llNoInquiry = rootView.findViewById(R.id.ll_no_inquiry);
        llNoResult = rootView.findViewById(R.id.ll_no_result);
        recyclerView = rootView.findViewById(R.id.rv_find_doctor);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts from an empty list, which the adapter then keeps and refills on each result.
        adapter = new FindDoctorAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Before any input, only the no-inquiry panel is visible.
        recyclerView.setVisibility(View.GONE);
        llNoInquiry.setVisibility(View.VISIBLE);
        llNoResult.setVisibility(View.GONE);


        // 查詢輸入框
        etSearchKeyword = rootView.findViewById(R.id.et_search_keyword);
        etSearchKeyword.setHint("輸入姓名找醫師");
        // 依常用院區取得科別代碼
        String divisionNo = DivisionUtils.TransformIdToNo(SharedPreferencesUtils.getFavoriteHospital(context));

        TextValidator textValidator = new TextValidator(etSearchKeyword) {
            @Override
            public void validate(TextView textView, String text) {
                // Every non-blank change starts a new query; the presenter drops results from
                // older queries that finish later.
                if (StringUtils.isBlank(text)) {
                    llNoInquiry.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    llNoResult.setVisibility(View.GONE);
                } else {
                    llNoInquiry.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    llNoResult.setVisibility(View.GONE);
                    findDoctorPresenter.queryDoctorData(text, divisionNo);
                }
            }
        };
        etSearchKeyword.addTextChangedListener(textValidator);


        // 清除按鈕
        ibClear = rootView.findViewById(R.id.ib_clear);
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the registered text watcher, which returns the screen
                // to the no-inquiry state.
                etSearchKeyword.setText("");
            }
        });


        // 取消按鈕
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the back stack is popped so it does not stay open
                // over the previous page.
                KeyboardUtils.hideKeyboard(etSearchKeyword, context);
                /* Go Back Fragment Page！！ */
                onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(View itemView, DoctorDataModel item) {
        doctorItemClick(item);
    }

    /**
     * recycleView部分ItemClick || 轉去個人資訊頁面
     */
    private void doctorItemClick(DoctorDataModel item) {
        Bundle doctorBundle = new Bundle();
        // DoctorIntroFragment reads both of these argument keys.
        doctorBundle.putBoolean("show_buttom_button", true);
        doctorBundle.putParcelable("registration_doctor", item);
        DoctorIntroFragment fragment = new DoctorIntroFragment();
        fragment.setArguments(doctorBundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        //add transaction to back stack
        ft.replace(((ViewGroup) getView().getParent()).getId(), fragment, "doctor_intro_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to MainActivity to show the bottom navigation again whenever this screen
        // resumes.
        if (context instanceof AppCompatActivity) ((MainActivity) context).showBottomNavigation();
    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }


    @Override
    public void updateFindDoctorAdapter(List<Object> data) {
        // An empty list means no doctor matched, because the presenter adds its header only when
        // results exist. The adapter keeps its old rows, but the list is hidden behind the
        // no-result panel.
        if (!data.isEmpty()) {
            adapter.refreshData(data);
        } else {
            llNoResult.setVisibility(View.VISIBLE);
            llNoInquiry.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
