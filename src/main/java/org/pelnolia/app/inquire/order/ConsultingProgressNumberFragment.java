/*
 * Presents a dialog with a memo text and a ten-column grid of queue numbers, each tagged ON, OFF
 * or NOW. onCreateView sets up the grid and ScheduleNumberListAdapter, takes progress entries from
 * getFakeList, and converts them with parseScheduleNumber and getScheduleNumberType. It hands the
 * result to the adapter once. The entries are a fixed JSON list of seven numbers followed by a
 * random run of generated numbers, so the grid's length and check-in marks differ each time the
 * view is created.
 */
package org.pelnolia.app.inquire.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.home.ScheduleNumberData;
import org.pelnolia.app.home.ScheduleNumberListAdapter;
import org.pelnolia.app.network.api.home.HomeGetTaskOutpatient;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultingProgressNumberFragment extends DialogFragment {

    private TextView tvOutpatientMemo;
    private RecyclerView rvProgressNumber;
    private ScheduleNumberListAdapter scheduleNumberListAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulting_progress_number, container, false);
        tvOutpatientMemo =  view.findViewById(R.id.tv_outpatient_memo);
        rvProgressNumber =  view.findViewById(R.id.rv_progress_number);
        rvProgressNumber.setHasFixedSize(true);
        rvProgressNumber.setNestedScrollingEnabled(false);
        // Ten numbers per row; the seven fixed entries plus 1 to 100 generated ones give between 8
        // and 107 cells, that is one to eleven rows.
        GridLayoutManager scheduleLayoutManager = new GridLayoutManager(getActivity(), 10);

        rvProgressNumber.setLayoutManager(scheduleLayoutManager);
        scheduleNumberListAdapter = new ScheduleNumberListAdapter();
        rvProgressNumber.setAdapter(scheduleNumberListAdapter);
        List<HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean> list = getFakeList();
        // The adapter is filled once, at view creation, with the converted list.
        scheduleNumberListAdapter.refreshData(parseScheduleNumber(list));
        return view;
    }


    /**
     * Builds the entry list from a fixed JSON text holding numbers 1 to 7 with mixed owner,
     * check-in and waiting flags, then appends a random number of generated entries to the same
     * list.
     */
    private List<HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean> getFakeList() {
        String str = "{\"progress_numbers\":[\n" +
                "                    {\n" +
                "                        \"number\":\"1\",\n" +
                "                        \"is_owner\":false, \n" +
                "                        \"is_check_in\":false,\n" +
                "                        \"is_waiting\":true \n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"number\":\"2\",\n" +
                "                        \"is_owner\":true,\n" +
                "                        \"is_check_in\":true,\n" +
                "                        \"is_waiting\":true \n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"number\":\"3\",\n" +
                "                        \"is_owner\":false,\n" +
                "                        \"is_check_in\":true,\n" +
                "                        \"is_waiting\":true \n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"number\":\"4\",\n" +
                "                        \"is_owner\":false, \n" +
                "                        \"is_check_in\":true,\n" +
                "                        \"is_waiting\":true\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"number\":\"5\",\n" +
                "                        \"is_owner\":false,\n" +
                "                        \"is_check_in\":false,\n" +
                "                        \"is_waiting\":false\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"number\":\"6\",\n" +
                "                        \"is_owner\":false,\n" +
                "                        \"is_check_in\":false,\n" +
                "                        \"is_waiting\":true\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"number\":\"7\",\n" +
                "                        \"is_owner\":false,\n" +
                "                        \"is_check_in\":true,\n" +
                "                        \"is_waiting\":true \n" +
                "                    }\n" +
                "                ]}";
        try {
            // The text passes through JSONObject first, which throws JSONException on malformed
            // input, and is turned back into a string for Gson.
            JSONObject result = new JSONObject(str);
            Gson gson = new Gson();
            // Gson fills the bean from the progress_numbers array, giving seven entries numbered 1
            // to 7 before any are generated.
            HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean bean = gson.fromJson(result.toString(), HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.class);
            // Math.random() lies in [0,1), so this is 1 to 100 inclusive; for example 0.4567 gives
            // 46.67, truncated to 46 extra entries.
            int random = (int)(Math.random() * 100 + 1);
            for (int i = 0; i < random; i++) {
                HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean  progressNumbersBean = new HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean();
                // Generated numbers start at 30, so a run of 46 gives 30 to 75, with a gap after
                // the fixed 7.
                progressNumbersBean.setNumber(String.valueOf(30 + i));
                progressNumbersBean.setIs_owner(false);
                // j is 0, 1 or 2, so about one generated number in three is checked in; all are
                // waiting and none belong to the user, so they become ON or OFF, never NOW.
                int j = (int)(Math.random() * 3);
                progressNumbersBean.setIs_check_in((j == 1));
                progressNumbersBean.setIs_waiting(true);
                bean.getProgress_numbers().add(progressNumbersBean);
            }
            // The generated entries were appended to the bean's own list, so the fixed seven come
            // first in the returned list.
            return bean.getProgress_numbers();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the JSON text fails to parse.
        return null;
    }

    /**
     * Produces one ScheduleNumberData per entry, keeping source order and the number text as
     * given.
     */
    private ArrayList<ScheduleNumberData> parseScheduleNumber(List<HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean> srcList) {
        ArrayList<ScheduleNumberData> list = new ArrayList<>();
        for (HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean item : srcList) {
            list.add(new ScheduleNumberData(item.getNumber(), getScheduleNumberType(item)));
        }
        return list;
    }

    /**
     * Waiting entries become ON when checked in and OFF otherwise; an entry that is no longer
     * waiting becomes NOW whatever its check-in flag. In the fixed data, number 5 gives NOW,
     * number 2 gives ON and number 1 gives OFF.
     */
    private ScheduleNumberData.ScheduleNumberType getScheduleNumberType(HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean item) {
        ScheduleNumberData.ScheduleNumberType type = ScheduleNumberData.ScheduleNumberType.OFF;
        ScheduleNumberData.ScheduleNumberType typeCheckIn = item.isIs_check_in() ? ScheduleNumberData.ScheduleNumberType.ON : ScheduleNumberData.ScheduleNumberType.OFF;
        if (item.isIs_waiting()) {
            type = typeCheckIn;
        } else {
            type = ScheduleNumberData.ScheduleNumberType.NOW;
        }
        return type;
    }
}
