/*
 * Shows a hospital picker and a sectioned grid of divisions for checking outpatient consulting
 * progress, and opens a per-division status screen. The spinner's selection drives
 * ConsultingProgressPresenter.call_Dept_API, which reports back through the ConsultingProgressView
 * callbacks: upDateSectionRecyclerView refills the adapter, while responseErrorDialog and
 * showNoNetworkDialog raise dialogs. Tapping a division reaches onItemClick. It packs the division
 * and the selected hospital's code into arguments for ConsultingProgressStatusFragment and swaps
 * that fragment into the inquire tab container on the back stack. onBackPressed and the toolbar's
 * navigation button pop that stack again.
 */
package org.pelnolia.app.inquire.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.ItemRecyclerViewAdapter;
import org.pelnolia.app.registration.RecyclerViewType;
import org.pelnolia.app.registration.SectionModel;
import org.pelnolia.app.registration.SectionRecyclerViewAdapter;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class ConsultingProgressFragment extends StateFragment implements ConsultingProgressView, ItemRecyclerViewAdapter.OnItemClickListener {

    private static final String TAG = ConsultingProgressFragment.class.getName();
    private RecyclerView recyclerView;
    private SectionRecyclerViewAdapter adapter;
    private ConsultingProgressPresenter  consultingProgressPresenter;

    private Toolbar toolBar;
    private Spinner spinLocation;
    /**
     * Hospital labels in spinner order; onItemClick reads the label at the spinner's current
     * position and getHospitalCode turns it into a code, and the same position is what
     * call_Dept_API receives, so the spinner index is the shared key between label, code and
     * request.
     */
    List<String> list;
    ArrayAdapter<String> spinnerAdapter ;
    private Boolean isFirstLoad = true;
    /**
     * Spinner index of the chosen hospital; -1 means no choice yet, which makes onCreateView fall
     * back to the saved favourite hospital. Every selection overwrites it, so a view rebuilt while
     * this fragment object lives reopens on the last pick.
     */
    private int selectedPosition = -1;


    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_consulting_progress, container, false);

        toolBar = layout.findViewById(R.id.toolbar);

        spinLocation = layout.findViewById(R.id.spin_location);
        // Passing text1 as the field id binds each String into that TextView of the platform item
        // layout; the labels themselves are only added further down, after the listener is
        // attached.
        spinnerAdapter = new ArrayAdapter<> (getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);

        // First creation converts the favourite hospital id from shared preferences into a spinner
        // index through DivisionUtils; later creations reuse the index remembered from the last
        // selection.
        if (selectedPosition == -1) {
            selectedPosition = DivisionUtils.TransformIdToIdx(SharedPreferencesUtils.getFavoriteHospital(context));
            spinLocation.setSelection(selectedPosition);
        } else {
            spinLocation.setSelection(selectedPosition);
        }

        spinLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The index is recorded before the request so a rebuilt view selects the same
                // hospital; the visible label is child 0 of the spinner and is restyled to white
                // 18sp on every selection.
                selectedPosition = position;
                ((TextView) arg0.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) arg0.getChildAt(0)).setTextSize(18);
                // Asks for the divisions of this hospital index; the answer comes back through
                // upDateSectionRecyclerView or one of the dialog callbacks below.
                consultingProgressPresenter.call_Dept_API(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        list = new ArrayList<String>();
        list.add("台北總院");
        list.add("汐止國泰");
        list.add("新竹國泰");
        list.add("內湖國泰診所");

        // getHospitalCode recognises exactly these four labels, so adding or reordering entries
        // here changes which code onItemClick sends.
        spinnerAdapter.addAll(list);
        spinnerAdapter.notifyDataSetChanged();
        recyclerView = layout.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        consultingProgressPresenter = new ConsultingProgressPresenter(this, context);
        ArrayList<SectionModel> divisionList = new ArrayList<>();
        // Starts with an empty list; sections appear only when the presenter calls
        // upDateSectionRecyclerView with data.
        adapter = new SectionRecyclerViewAdapter(context, RecyclerViewType.GRID, divisionList);
        recyclerView.setAdapter(adapter);
        // Item taps are routed to this fragment's onItemClick, which expects
        // GetFindDivisionTask.Result.Data items.
        adapter.setOnItemClickListener(this);

        return layout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is installed as the action bar again each time this
        // screen returns to the foreground, for example after popping back from the status screen;
        // the block is skipped entirely when the context is not an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            // The action bar's own title is blanked so that only the custom title TextView inside
            // the toolbar shows text.
            activity.getSupportActionBar().setTitle("");
            TextView tvTitle = toolBar.findViewById(R.id.title);
            tvTitle.setText("看診進度");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // The up button pops this fragment manager's back stack instead of going through the
            // activity.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).showBottomNavigation();

        }
    }

    private void populateRecyclerView () {
        String[] medicalInterior = { 
                "一般內科",
                "心臟內科",
                "胃腸科",
                "血液腫瘤科",
                "風濕免疫科",
                "腎臟內科",
                "內分泌科",
                "感染科",
                "呼吸胸腔科",
                "肝臟中心",
                "神經內科"
        };

        String[] medicalSurgery = {
                "一般外科",
                "心臟血管外科",
                "腦神經外科",
                "整形外科",
                "直腸外科",
                "胸腔外科",
                "骨科",
                "泌尿科"
        };

        String[] medicalOther = { 

                "疼痛科",
                "家庭醫學科",
                "高血壓門診",
                "職業醫學科",
                "小兒科",
                "婦產科",
                "耳鼻喉科",
                "眼科",
                "醫學美容中心\n(自費)",
                "牙科",
                "口腔顎面外科",
                "齒顎矯正科",
                "皮膚科",
                "復健科",
                "放射腫瘤科",
                "精神科"
        };

        LinkedHashMap<String, ArrayList<String>> allDivisionsMap = new LinkedHashMap<String, ArrayList<String>>();
        allDivisionsMap.put("內科", new ArrayList<String>(Arrays.asList(medicalInterior)));
        allDivisionsMap.put("外科", new ArrayList<String>(Arrays.asList(medicalSurgery)));
        allDivisionsMap.put("其他專科", new ArrayList<String>(Arrays.asList(medicalOther)));


        ArrayList<SectionModel> divisionList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> entry: allDivisionsMap.entrySet()){
            divisionList.add(new SectionModel(entry.getKey(), entry.getValue()));
        }

        // set adapter
        SectionRecyclerViewAdapter adapter = new SectionRecyclerViewAdapter(context, RecyclerViewType.GRID, divisionList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("division_name", String.valueOf(item));
                    ConsultingProgressStatusFragment consultingProgressStatusFragment = new ConsultingProgressStatusFragment();
                    consultingProgressStatusFragment.setArguments(bundle);
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.tab_inquire_container, consultingProgressStatusFragment, "consulting_progress_status_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Pops the latest back-stack entry of the fragment manager holding this fragment, returning to
     * whatever screen was shown before the last committed transaction.
     */
    public void onBackPressed () {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void upDateSectionRecyclerView(ArrayList<SectionModel> divisionData) {
        // Replaces the adapter's sections with the presenter's result; adapter is created in
        // onCreateView, so this callback needs the view to exist.
        adapter.upDataAdapter(divisionData);
    }




    @Override
    public void responseErrorDialog(int responseCode, String errorMsg) {

        // responseCode is not used here; only errorMsg reaches the dialog, under a fixed title.
        DialogTools.showAPIErrorDialog(context, getFragmentManager(), "異常", errorMsg,  true);
    }

    @Override
    public void showNoNetworkDialog() {
        // The retry listener asks again for whichever hospital the spinner shows when the button
        // is clicked, not necessarily the one from the failed request.
        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultingProgressPresenter.call_Dept_API(spinLocation.getSelectedItemPosition());
            }
        });
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        // Checked before navigating; without a connection the retry dialog is shown and the screen
        // does not change.
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNoNetworkDialog();
        } else {

            Bundle bundle = new Bundle();
            // Items from the section adapter must be GetFindDivisionTask.Result.Data; any other
            // type makes this cast throw ClassCastException.
            GetFindDivisionTask.Result.Data division = (GetFindDivisionTask.Result.Data ) item;
            bundle.putString("division_name", division.getDeptName());
            // The code follows the spinner's current label: position 2 gives the third label,
            // which getHospitalCode maps to C.
            bundle.putString("hospital_code",  getHospitalCode( list.get( spinLocation.getSelectedItemPosition())));
            bundle.putParcelable("division", (GetFindDivisionTask.Result.Data ) item);
            ConsultingProgressStatusFragment consultingProgressStatusFragment = new ConsultingProgressStatusFragment();
            consultingProgressStatusFragment.setArguments(bundle);

            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Replacing the tab container and adding the transaction to the back stack lets
            // onBackPressed bring this picker back with its fields intact.
            transaction.replace(R.id.tab_inquire_container, consultingProgressStatusFragment, "consulting_progress_status_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Maps a spinner label to a one-letter hospital code: positions 0 to 3 give A, D, C and E. Any
     * label that matches no case keeps the initial value and yields A.
     */
    private String getHospitalCode(String hospital) {
        String code = "A";
        switch (hospital) {
            case "台北總院":
                code = "A";
                break;
            case "汐止國泰":
                code = "D";
                break;
            case "新竹國泰":
                code = "C";
                break;
            case "內湖國泰診所":
                code = "E";
                break;
        }
        return code;
    }
}
