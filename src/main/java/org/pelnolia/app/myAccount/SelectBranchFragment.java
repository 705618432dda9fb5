/*
 * Lets the user pick a favourite hospital branch from a fixed radio list and stores it.
 * onCreateView reads the stored code, maps it to a list position and builds a nested adapter that
 * checks that row. Radio clicks update selectedDivision through the listener, and the save button
 * maps the position back to a code, writes it through SharedPreferencesUtils, and reports a result
 * to the target fragment before popping the back stack. Positions 0 to 3 correspond to codes A, D,
 * C and E, and the two mapping methods must stay inverses for a saved choice to reappear checked.
 */
package org.pelnolia.app.myAccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.firstTime.BranchData;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class SelectBranchFragment extends StateFragment {

    private static final String TAG = "org.pelnolia.app.myAccount.SelectBranchFragment";

    private Toolbar toolBar;
    /**
     * Array order defines positions 0 to 3, which both code-mapping switches depend on; reordering
     * or adding entries needs matching cases.
     */
    private String[] hospitalShortName = {"台北總院", "汐止國泰", "新竹國泰", "內湖國泰診所"};
    private RecyclerView rvBranch;
    private Button btnSave;
    /**
     * Position of the chosen branch; -1 means nothing is chosen, and no radio button is then
     * checked.
     */
    private int selectedDivision = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Define View

        View fragmentView = inflater.inflate(R.layout.fragment_select_branch, container, false);

        toolBar = fragmentView.findViewById(R.id.toolbar);

        rvBranch = (RecyclerView) fragmentView.findViewById(R.id.rv_branch);
        rvBranch.setHasFixedSize(true);
        // context is inherited from StateFragment.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvBranch.setLayoutManager(linearLayoutManager);

        btnSave = (Button) fragmentView.findViewById(R.id.btn_save);

        // Add Button Listener
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before the target check, so it is stored even without a
                // target; with nothing chosen, -1 hits the default case and "A" is saved.
                SharedPreferencesUtils
                        .setFavoriteHospital(context, parserFavoriteHospital(String.valueOf(selectedDivision)));

                // Without a target there is no one to notify, and the fragment also stays on
                // screen because onBackPressed is skipped.
                if (getTargetFragment() == null)
                    return;

                // The result carries refresh_division set to true and is delivered by calling the
                // target's onActivityResult directly with its request code, after which this
                // fragment pops itself.
                Intent returnIntent = new Intent();
                Bundle extras =new Bundle();
                extras.putBoolean("refresh_division", true);
                returnIntent.putExtras(extras);

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                onBackPressed();
            }
        });

        // The stored code becomes a position string, e.g. "D" becomes "1" and row 1 is checked; a
        // blank value gives -1. This must be set before populateRecyclerView, which checks the row
        // at this position.
        String favoriteHospital = getFavoriteHospital(SharedPreferencesUtils.getFavoriteHospital(context));
        selectedDivision = StringUtils.isBlank(favoriteHospital) ? -1 : Integer.parseInt(favoriteHospital);

        // Fill RecyclerView
        populateRecyclerView();

        return fragmentView;
    }

    /**
     * Maps a position string to the stored branch code: "2" gives "C"; any other value, including
     * "-1", gives "A".
     */
    private String parserFavoriteHospital(String preParse) {
        switch (preParse) {
            case "0":
                return "A";
            case "1":
                return "D";
            case "2":
                return "C";
            case "3":
                return "E";
            default:
                return "A";
        }
    }

    /**
     * Inverse of parserFavoriteHospital, e.g. "E" gives "3"; values it does not know pass through
     * unchanged to the parseInt in onCreateView.
     */
    private String getFavoriteHospital(String preParse) {
        switch (preParse) {
            case "A":
                return "0";
            case "D":
                return "1";
            case "C":
                return "2";
            case "E":
                return "3";
            default:
                return preParse;
        }
    }

    private void populateRecyclerView() {
        // One BranchData per short name in array order, so list positions line up with the code
        // mapping.
        final ArrayList<BranchData> initData = new ArrayList<>();
        for (String aHospitalShortName : hospitalShortName)
            initData.add(new BranchData(aHospitalShortName));

        BranchRecyclerViewAdapter branchRecyclerViewAdapter = new BranchRecyclerViewAdapter(initData);

        branchRecyclerViewAdapter.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position) {
                // Keeps the fragment's selection in step with the adapter so the save button
                // stores the latest click.
                selectedDivision = position;
            }
        });

        rvBranch.setAdapter(branchRecyclerViewAdapter);
        // Runs after setAdapter so the initial check reflects the stored choice; -1 leaves every
        // row unchecked.
        branchRecyclerViewAdapter.rbPerformClick(selectedDivision);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installs the toolbar as the activity's action bar on each resume, clears the built-in
        // title and writes the heading into the toolbar's own title view; the up arrow pops this
        // fragment. Nothing happens when the host is not an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");

            TextView tvTitle = (TextView) toolBar.findViewById(R.id.title);
            tvTitle.setText("常用院區");

            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    interface OnCheckedChangeListener {
        void onCheckedChanged(int position);
    }

    /**
     * Single-choice radio list: the checked row is tracked in preSelectedPosition rather than in
     * the recycled RadioButtons, and each bind checks only the row equal to it.
     */
    class BranchRecyclerViewAdapter extends RecyclerView.Adapter<BranchRecyclerViewAdapter.BranchViewHolder> {

        private ArrayList<BranchData> branchList;
        /**
         * Starts at 0 but is overwritten by rbPerformClick right after the adapter is attached.
         */
        private int preSelectedPosition = 0;
        private OnCheckedChangeListener onCheckedChangeListener;

        class BranchViewHolder extends RecyclerView.ViewHolder {

            private RadioButton branch;

            public BranchViewHolder(View selectBranchView) {
                super(selectBranchView);
                branch = (RadioButton) selectBranchView.findViewById(R.id.rb_patient);
                // Clicking the already-checked row does nothing; a new row becomes the selection,
                // all rows rebind so the old one unchecks, and the listener receives the new
                // position.
                branch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int afterSelectedPosition = getAdapterPosition();
                        if (preSelectedPosition != afterSelectedPosition) {
                            preSelectedPosition = afterSelectedPosition;
                            notifyDataSetChanged();

                            if (onCheckedChangeListener != null)
                                onCheckedChangeListener.onCheckedChanged(afterSelectedPosition);
                        }
                    }
                });
            }
        }

        public BranchRecyclerViewAdapter(ArrayList<BranchData> branchList) {
            this.branchList = branchList;
        }

        @Override
        public BranchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View selectBranchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_layout, parent, false);
            return new BranchViewHolder(selectBranchView);
        }

        @Override
        public void onBindViewHolder(BranchViewHolder holder, int position) {
            holder.branch.setText(branchList.get(position).getBranchName());
            holder.branch.setChecked(preSelectedPosition == position);
        }

        @Override
        public int getItemCount() {
            return branchList.size();
        }

        public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener;
        }

        /**
         * Sets the checked row without calling the listener, so restoring the stored choice does
         * not look like a user click.
         */
        public void rbPerformClick(int preSelectedPosition) {
            this.preSelectedPosition = preSelectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Pops the top back-stack entry, used both after saving and by the toolbar's up arrow.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Both state hooks are empty; the selection is rebuilt from preferences in onCreateView
     * instead.
     */
    @Override
    protected void onSaveState(Bundle outState) { }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) { }
}
