/*
 * Shows the name and introduction of one CostIntroductionData, passed in through the fragment
 * arguments under TAG_DIVISION_INFO. onCreate reads the object, and onCreateView puts its two
 * strings into the title and body views. onResume installs the layout's toolbar as the action bar
 * with an empty title and a back arrow that pops the back stack. It also hides the main bottom
 * navigation.
 */
package org.pelnolia.app.registration.donotknow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;

public class DivisionIntroFragment extends StateFragment {

    public static final String TAG_DIVISION_INFO = "division_info";
    private Toolbar toolBar;
    private TextView tvDivisionTittle;
    private TextView tvDivisionInfo;

    private CostIntroductionData costIntroductionData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding a CostIntroductionData under this
        // key, because onCreateView uses the object without a null check.
        costIntroductionData = getArguments().getParcelable(TAG_DIVISION_INFO);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_division_intro, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        tvDivisionTittle = view.findViewById(R.id.tv_division_tittle);
        tvDivisionInfo = view.findViewById(R.id.tv_introduction);

        tvDivisionTittle.setText(costIntroductionData.getCostName());
        tvDivisionInfo.setText(costIntroductionData.getIntroduction());

        return view;
    }

    /**
     * Nothing is saved, since all of the displayed data comes from the arguments.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Because this runs in onResume, the toolbar is reinstalled each time the fragment returns
        // to the foreground. The host must also be a MainActivity for the cast at the end of this
        // block.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            //替换title
            TextView title = toolBar.findViewById(R.id.title);
            title.setText("");
            activity.getSupportActionBar().setTitle("");

            //显示返回箭头
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ((MainActivity) context).hideBottomNavigation();//隐藏bottom
        }
    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

}
