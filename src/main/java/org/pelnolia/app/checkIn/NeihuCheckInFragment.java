/*
 * Shows a campus check-in screen built from a task list passed in the fragment arguments. onCreate
 * reads the list. onCreateView inflates the layout, creates the presenter and titles the screen
 * from the first task's time division. When hosted in an AppCompatActivity, onResume installs the
 * toolbar as the action bar with a back button. The presenter reports each check-in outcome
 * through the two dialog callbacks.
 */
package org.pelnolia.app.checkIn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.register.CheckInTask;
import org.pelnolia.app.widget.dialog.DialogTools;

public class NeihuCheckInFragment extends StateFragment implements NeihuCheckInView{
  /**
   * Argument key under which the caller stores the serializable task list.
   */
  public static final String INTENT_KEY_CHECK_IN_LIST = "check_in_list";

  private NeihuCheckInPresenter checkInPresenter;
  private Toolbar toolBar;
  private RecyclerView rvCheckIn;
  private TextView tvCheckInTitle;
  private CheckInAdapter adapter;
  private List<HomeGetTasks.Result.DataBean.TasksBean> tasksBeanList;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getArguments must be non-null; if the key is absent, tasksBeanList stays null and
    // onCreateView throws when it reads the first task.
    if (getArguments().getSerializable(INTENT_KEY_CHECK_IN_LIST) != null) {
      tasksBeanList = (List<HomeGetTasks.Result.DataBean.TasksBean>) getArguments().getSerializable(INTENT_KEY_CHECK_IN_LIST);
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (context instanceof AppCompatActivity) {
      AppCompatActivity activity = (AppCompatActivity) context;
      // The toolbar is assigned in onCreateView, which runs before onResume, so it is set by now.
      activity.setSupportActionBar(toolBar);
      ((TextView) toolBar.findViewById(R.id.title)).setText("報到");
      // The default title is blanked so only the custom title view inside the toolbar shows text.
      activity.getSupportActionBar().setTitle("");
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setHomeButtonEnabled(true);

      toolBar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Back navigation finishes the whole activity rather than popping this fragment.
          getActivity().finish();
        }
      });
    }
  }

  /**
   * Nothing is saved or restored here; the task list is read again from the arguments, which the
   * framework keeps across recreation.
   */
  @Override protected void onRestoreState(Bundle savedInstanceState) {

  }

  @Override protected void onSaveState(Bundle outState) {

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_neihu_check_in, container, false);

    toolBar = v.findViewById(R.id.toolbar);
    rvCheckIn = v.findViewById(R.id.rv_check_in);
    tvCheckInTitle = v.findViewById(R.id.tv_check_in_title);
    // The presenter gets this fragment as its view, so its dialog callbacks land here.
    checkInPresenter = new NeihuCheckInPresenter(this, context);
    // Requires a non-empty task list; the heading reflects only the first task's time division.
    tvCheckInTitle.setText(String.format("內湖院區 %s (點選下方資訊卡報到)", parseTimeDivision(tasksBeanList.get(0).getOutpatient_info().getTimedivisionno())));

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    rvCheckIn.setLayoutManager(linearLayoutManager);
    rvCheckIn.setAdapter(adapter);

    return v;
  }

  /**
   * Maps time division 1, 2 and 3 to session labels; any other code gives an empty label, and null
   * throws in the switch.
   */
  private String parseTimeDivision(String timeDivisionno){
    String tdStr = "";
    switch (timeDivisionno){
      case "1":
        tdStr = "上午診";
        break;
      case "2":
        tdStr = "下午診";
        break;
      case "3":
        tdStr = "夜診";
        break;
    }
    return tdStr;
  }

  /**
   * Shows the server's message title in a celebration dialog with empty body text.
   */
  @Override public void showSuccessDialog(CheckInTask.Result checkInResult) {
    DialogTools.showCelebrateIKnowDialog(getFragmentManager(), checkInResult.getRtn_msg_title(), "", null);
  }

  /**
   * Shows the server's message title in an error dialog with empty body text.
   */
  @Override public void showFailDialog(CheckInTask.Result checkInResult) {
    DialogTools.showErrorIKnowDialog(getFragmentManager(), checkInResult.getRtn_msg_title(), "", null);
  }
}
