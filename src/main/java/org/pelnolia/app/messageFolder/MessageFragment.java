/*
 * Shows one message passed in through the fragment arguments and reports it to the server as read
 * when its read flag is "N". onCreate takes the message bean from the arguments. onCreateView
 * inflates the layout, fills the title, type, body and date through initView, then builds a
 * one-element JSON array and hands it to callMessageReadedAPI. onResume installs the layout's
 * toolbar as the activity's action bar. Both the toolbar's up arrow and the acknowledge button pop
 * the fragment back stack.
 */
package org.pelnolia.app.messageFolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.message.MessageQueryTask;
import org.pelnolia.app.network.api.message.MessageReadedTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;

public class MessageFragment extends StateFragment {

    /**
     * Argument key under which callers must place the message bean as a Parcelable; onCreate reads
     * it back with the same key.
     */
    public static final String INTENT_KEY_MESSAGE_DATA = "message_data";

    private Button btnIKnow;
    private MessageQueryTask.Result.DataBean dataBean;
    private TextView tvDate, tvMessageContent, tvMessageTitle, tvMessageType;
    private Toolbar toolBar;

    /*------------------------Life Cycle----------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must supply the bean: without arguments it stays null, and onCreateView and
        // initView both dereference it.
        if (getArguments() != null) {
            dataBean = getArguments().getParcelable(INTENT_KEY_MESSAGE_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        // Only an unread message triggers the report. The flag is compared as a string, so any
        // value other than exactly "N" counts as read.
        if (dataBean.getIsReaded().equals("N")) {
            List<MessageData> list = new ArrayList<>();
            list.add(new MessageData(dataBean.getId(), dataBean.getSendDate()));
            // Gson turns the list into a JSON array string holding one object built from the
            // MessageData fields; that string becomes the json_array request parameter.
            String jsonArray = new Gson().toJsonTree(list).getAsJsonArray().toString();
            callMessageReadedAPI(jsonArray);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar setup needs an AppCompatActivity. With any other host context the toolbar
        // keeps its inflated state and gets no navigation handler.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);

            //Toolbar Title
            TextView toolBarTitle = toolBar.findViewById(R.id.title);
            toolBarTitle.setText("訊息夾");

            // Clears the action bar's own title so only the custom title view inside the toolbar
            // shows text.
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /*------------------------Private Tasks------------------------*/

    private void initView(View v) {
        toolBar = v.findViewById(R.id.toolbar);
        tvMessageTitle = v.findViewById(R.id.tv_message_title);
        tvMessageType = v.findViewById(R.id.tv_message_type);
        tvDate = v.findViewById(R.id.tv_date);
        tvMessageContent = v.findViewById(R.id.tv_message_content);
        btnIKnow = v.findViewById(R.id.btn_i_know);
        btnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        tvMessageTitle.setText(dataBean.getTitle());
        tvMessageContent.setText(dataBean.getBody());

        // Only the "official" type gets a fixed label; any other type value is shown exactly as
        // received.
        switch (dataBean.getType()) {
            case "official":
                tvMessageType.setText("官方推播");
                break;
            default:
                tvMessageType.setText(dataBean.getType());
                break;
        }

        tvDate.setText(DateUtils.parserSlashDateFormat(dataBean.getSendDate()));

    }

    /**
     * Sends the read report in the background. Only a return code of 1 is acted on, and only by a
     * log line; every failure callback is empty, so a failed report changes nothing on screen.
     */
    private void callMessageReadedAPI(String jsonArray) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("json_array", jsonArray);

        MessageReadedTask messageReadedTask = new MessageReadedTask(context, params, new AbstractRequest.ResultReceivedListener() {
            @Override
            public void resultSuccess(Object objResult) {
                Gson gson = new Gson();
                String strResult = gson.toJson(objResult);
                // The listener receives an untyped object, so it is serialized back to JSON and
                // parsed into the task's Result type to read the return code.
                MessageReadedTask.Result messageReadedResult = gson.fromJson(strResult, MessageReadedTask.Result.class);
                if (messageReadedResult.getRtn_code() == 1) {
                    DebugLog.v("nick", "MessageReadedTask Successful");
                }
            }

            @Override
            public void resultFail(Object o) {

            }

            @Override
            public void initConnectionFail() {

            }

            @Override
            public void errorStatusCode(int i) {

            }

            @Override
            public void sessionTimeout(Object o) {

            }

            @Override
            public void certificateVerifyFail() {

            }

            @Override
            public void jsonParsingFail(int i, String s) {

            }
        }, null);
        // execute declares UnsupportedEncodingException, which is caught and printed here rather
        // than passed to the caller.
        try {
            messageReadedTask.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void onBackPressed() {
        // Throws NullPointerException when the fragment has no manager; otherwise pops the top
        // back-stack entry, the single exit path shared by the up arrow and the button.
        Objects.requireNonNull(getFragmentManager()).popBackStack();
    }


    /* ------------------------StateFragment Interface-------------------------------*/

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }

}
