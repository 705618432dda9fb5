/*
 * Shows a list of medicine videos under a toolbar and opens a tapped video in a web view.
 * onCreateView builds an empty adapter and starts a VideoListPresenter query from the fragment
 * arguments: one class name, or several when "multipleMode" is set. The presenter later calls back
 * on the main thread through the VideoListView methods, and those fill the adapter. onResume hands
 * the toolbar to the host activity and makes its navigation button pop this fragment off the back
 * stack.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;

public class VideoListFragment extends StateFragment implements VideoListView, MedicineVideoAdapter.OnItemClickListener{

    private List<MedicineVideoModel> medicineVideoModelList;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private VideoListPresenter videoListPresenter;
    private MedicineVideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_videolist, container, false);
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbarTitle = (TextView)rootView.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);

        // The adapter starts empty; rows appear only when the presenter's callback arrives.
        adapter = new MedicineVideoAdapter(context,new ArrayList<VideoListItem>());
        adapter.setOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The "title" argument does two jobs: it is the toolbar text and, in single mode, the
        // class name to query.
        String classname = (String) getArguments().get("title");
        toolbarTitle.setText(classname);

        videoListPresenter = new VideoListPresenter(this,context);

        // Check if we should use multiple mode
        boolean multipleMode = getArguments().getBoolean("multipleMode", false);
        // Multiple mode needs a "classNames" list; if that argument is missing, no query starts
        // and the list stays empty.
        if (multipleMode) {
            java.util.ArrayList<String> classNames = getArguments().getStringArrayList("classNames");
            if (classNames != null) {
                videoListPresenter.queryMultipleMedicineVideoByClassNames(classNames);
            }
        } else {
            videoListPresenter.queryMedicineVideoByClassName(classname);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the toolbar is handed back to the activity each time the
        // fragment returns to the front. The action bar title is blanked because the toolbar_title
        // TextView already shows the text, and the bottom navigation is hidden while this screen
        // is shown.
        if(context instanceof AppCompatActivity){
            final AppCompatActivity activity = (AppCompatActivity)context;
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((MainActivity)context).hideBottomNavigation();

        }
    }


    /**
     * Popping the parent manager's back stack takes the user back to the screen that added this
     * fragment.
     */
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    protected void onSaveState(Bundle savedInstanceState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(View view, MedicineVideoModel medicineVideoModel) {
        // Opens the web view activity with the video URL, an empty title, and the show_exit and
        // close_connection flags both set to true.
        Intent nextPage = new Intent(getActivity(), DummyWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", medicineVideoModel.getVideoUrl());
        bundle.putString("title", "");
        bundle.putBoolean("show_exit", true);
        bundle.putBoolean("close_connection",true);
        nextPage.putExtras(bundle);
        startActivity(nextPage);
    }

    @Override
    public void updateVideoListAdapter(List<MedicineVideoModel> medicineVideoList) {
        // A null result is ignored, so rows already shown stay in place.
        if (medicineVideoList != null) {
            adapter.refreshDataWithModels(medicineVideoList);
        }
    }

    @Override
    public void updateVideoListAdapterWithHeaders(List<VideoListItem> videoListItems) {
        // Header mode replaces the rows with the presenter's mixed header and video list exactly
        // as given.
        if (videoListItems != null) {
            adapter.refreshData(videoListItems);
        }
    }
}
