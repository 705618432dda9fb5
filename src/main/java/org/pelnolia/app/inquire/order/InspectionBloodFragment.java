/*
 * Shows a screen of five rows about blood tests, and each row opens a web page whose title and URL
 * come from the local database. onCreateView inflates the layout, hooks the back key, loads the
 * records through initData and then wires the rows. Rows "1" to "5" each look up the record with
 * that number. onResume installs the toolbar as the host's action bar and hides the bottom
 * navigation. The back key and the toolbar's up arrow both pop the fragment back stack.
 */
package org.pelnolia.app.inquire.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;

/**
 * 血液檢查相關說明
 */
public class InspectionBloodFragment extends StateFragment {
    private static final String TAG = InspectionBloodFragment.class.getName();

    private Toolbar toolBar;
    /**
     * Each row is bound to one fixed record number: precautions "1", number pick-up "2", process
     * "3", treatment "4" and needle phobia "5".
     */
    private RelativeLayout rlPrecautions, rlNumberPickUp, rlInspectionProcess, rlTreatment, rlNeedlePhobia;

    /**
     * Records keyed by their csNo, filled by initData before any row can be clicked.
     */
    private Map<String, InspectionBloodModel> arrayMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inspection_blood, container, false);

        // The root view must be focusable in touch mode and hold focus, or its key listener would
        // not receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is consumed, so one press pops the back stack once; the
                // key-down event and all other keys are passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }

                return false; // pass on to be processed as normal
            }
        });

        toolBar = (Toolbar) rootView.findViewById(R.id.toolbar);
        rlPrecautions = (RelativeLayout) rootView.findViewById(R.id.rl_precautions);
        rlNumberPickUp = (RelativeLayout) rootView.findViewById(R.id.rl_number_pick_up);
        rlInspectionProcess = (RelativeLayout) rootView.findViewById(R.id.rl_inspection_process);
        rlTreatment = (RelativeLayout) rootView.findViewById(R.id.rl_treatment);
        rlNeedlePhobia = (RelativeLayout) rootView.findViewById(R.id.rl_needle_phobia);

        // Runs before the click listeners are set, so arrayMap is filled before the first click;
        // each row still needs the database to hold a record with its number.
        initData();

        rlPrecautions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebView(arrayMap.get("1").getCsName(), arrayMap.get("1").getCsUrl());
            }
        });

        rlNumberPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebView(arrayMap.get("2").getCsName(), arrayMap.get("2").getCsUrl());
            }
        });

        rlInspectionProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebView(arrayMap.get("3").getCsName(), arrayMap.get("3").getCsUrl());
            }
        });

        rlTreatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebView(arrayMap.get("4").getCsName(), arrayMap.get("4").getCsUrl());
            }
        });

        rlNeedlePhobia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebView(arrayMap.get("5").getCsName(), arrayMap.get("5").getCsUrl());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar setup runs only when the host is an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            appCompatActivity.setSupportActionBar(toolBar);
            // The built-in title is blanked because the text is set on the toolbar's own title
            // TextView instead.
            appCompatActivity.getSupportActionBar().setTitle("");

            TextView tvTitle = (TextView) toolBar.findViewById(R.id.title);
            tvTitle.setText("相關說明");

            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            ((MainActivity) context).hideBottomNavigation();
        }
    }

    /**
     * Passes the title and URL, plus two flags the web activity reads, through one Bundle in the
     * Intent extras.
     */
    private void goToWebView(String title, String url) {

        Intent retIt = new Intent(getActivity(), DummyWebViewActivity.class);
        Bundle bdData = new Bundle();
        bdData.putString("url", url);
        bdData.putString("title", title);
        bdData.putBoolean("show_exit", true);
        bdData.putBoolean("close_connection", true);
        retIt.putExtras(bdData);
        startActivity(retIt);
    }

    /**
     * Reads the descriptions on each view creation; a repeated csNo keeps the last record read,
     * and an empty result leaves the map empty.
     */
    private void initData() {
        CathayHospitalDBHelper db = new CathayHospitalDBHelper(context);
        List<InspectionBloodModel> dataList = db.getInspectDescription();

        arrayMap = new HashMap<>();
        for(int i = 0; i < dataList.size(); i++) {
            arrayMap.put(dataList.get(i).getCsNo(), dataList.get(i));
        }
    }

    /**
     * Nothing is saved, because the records are reloaded from the database whenever the view is
     * rebuilt.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Returns to the previous fragment by popping the back stack, not by finishing the activity.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
