/*
 * Shows a paybill list passed in through fragment arguments, or an empty-state message when no
 * usable items arrive. onCreateView filters the serialized list down to PaybillItem entries and
 * hands them to PaybillListAdapter. onResume installs this fragment's toolbar as the activity's
 * action bar, sets the title, hides bottom navigation and shows a shared close button, which
 * onPause hides again. The back arrow pops the fragment back stack, while the close button
 * finishes the whole activity. The state hooks are empty, so the list always comes from the
 * arguments each time the view is created.
 */
package org.pelnolia.app.payment;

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

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.payment.PaybillListTask;

public class PaybillListFragment extends StateFragment {

    public static final String TAG = "paybill_list_fragment";
    /**
     * The value stored under this key must be an ArrayList; elements that are not PaybillItem are
     * ignored.
     */
    public static final String KEY_PAYBILL_LIST = "paybill_list";

    private Toolbar toolBar;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paybill_list,  container, false);

        toolBar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvEmpty = view.findViewById(R.id.tv_empty);

        // Receive data from arguments
        List<PaybillListTask.PaybillItem> dataList = new ArrayList<>();
        if (getArguments() != null) {
            // Any non-null value that is not an ArrayList would fail this cast.
            ArrayList<?> rawList = (ArrayList<?>) getArguments().getSerializable(KEY_PAYBILL_LIST);
            if (rawList != null) {
                for (Object obj : rawList) {
                    // Foreign elements are skipped silently, so a list holding none of the
                    // expected type leads to the empty state.
                    if (obj instanceof PaybillListTask.PaybillItem) {
                        dataList.add((PaybillListTask.PaybillItem) obj);
                    }
                }
            }
        }

        // The layout manager and adapter are attached only when there is data to show.
        if (dataList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new PaybillListAdapter(context, dataList));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only under an AppCompatActivity host, and the later cast further expects that
        // host to be MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity context = (AppCompatActivity) this.context;
            context.setSupportActionBar(toolBar);
            TextView actionTitle = toolBar.findViewById(R.id.title);
            actionTitle.setText("門診已繳費紀錄查詢");
            // The built-in title is blanked so that only the custom title view inside the toolbar
            // shows text.
            context.getSupportActionBar().setTitle("");
            context.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            context.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(view1 -> onBackPressed());
            ((MainActivity) this.context).hideBottomNavigation();

            // Show "關閉" on right side
            View appBarLayout = (View) toolBar.getParent();
            TextView tvCancel = appBarLayout.findViewById(R.id.tv_cancel);
            tvCancel.setText("關閉");
            tvCancel.setVisibility(View.VISIBLE);
            // Unlike the navigation icon, this ends the activity rather than popping one fragment.
            tvCancel.setOnClickListener(view1 -> getActivity().finish());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The close button lives in a shared app bar, so it is hidden on pause; the checks skip
        // this when the toolbar was never created or is detached.
        if (toolBar != null && toolBar.getParent() != null) {
            View appBarLayout = (View) toolBar.getParent();
            TextView tvCancel = appBarLayout.findViewById(R.id.tv_cancel);
            tvCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is saved; the arguments alone rebuild the list.
     */
    @Override
    protected void onSaveState(Bundle bundle) {
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
    }

    public void onBackPressed() {
        // Pops the top back-stack entry, returning to whatever fragment was shown before this one.
        getFragmentManager().popBackStack();
    }
}
