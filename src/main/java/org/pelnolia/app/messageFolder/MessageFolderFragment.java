/*
 * Shows the user's messages in a RecyclerView and drives read, unread and delete requests for
 * them, using the user id kept by SharedPreferencesUtils. Each request starts with context cast to
 * AppCompatActivity. Its success callback posts a code to resultHandler on the main thread: a
 * query reply refills the list, a read change triggers a new query, and a delete removes the
 * affected rows locally. getCheckedPositions and updateEditViews read the check flags the adapter
 * writes into messageDataList. onCreateView must run first, because it builds the adapter and
 * starts the first query.
 */
package org.pelnolia.app.messageFolder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestProcessStateListener;
import org.pelnolia.app.CGHAPIRequestResultReceivedListener;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.message.MessageDeleteTask;
import org.pelnolia.app.network.api.message.MessageQueryTask;
import org.pelnolia.app.network.api.message.MessageReadedTask;
import org.pelnolia.app.network.api.message.MessageUnreadTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * The user's message folder. Lists the messages from MessageQueryTask; a row opens MessageFragment,
 * sliding a row offers delete and read/unread, and edit mode deletes the checked rows together.
 * Delete, read and unread send a "json_array" of {id, sendDate} as MessageFragment does.
 */
public class MessageFolderFragment extends StateFragment implements MessageSlideMenuAdapter.OnClickListener {

    private static final String TAG = MessageFolderFragment.class.getName();

    /**
     * Message codes understood by resultHandler.
     */
    private final int QUERY_API_SUCCESS = 1;
    private final int CHANGE_READ_API_SUCCESS = 2;
    private final int DELETE_API_SUCCESS = 3;

    private Toolbar toolBar;
    private TextView tvEdit;
    private TextView tvEmpty;
    private RecyclerView rvMessage;
    private LinearLayout llButton;
    private Button btnDelete;

    private MessageSlideMenuAdapter adapter;
    /**
     * Held by the adapter by reference, so it always mirrors the rows shown.
     */
    private List<MessageData> messageDataList = new ArrayList<>();
    /**
     * Switches the adapter into checkbox mode and shows the bottom delete bar. It is forced back
     * to false on each onCreateView and whenever the list empties while editing.
     */
    private boolean isEdit = false;

    /**
     * Bound to the main looper, because request callbacks arrive on a worker thread.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The view may be gone if the reply arrives after the screen closed.
            if (getView() == null) {
                return;
            }
            // A read change is confirmed by a full reload, while a delete is applied locally
            // without asking the server for the list again.
            switch (msg.what) {
                case QUERY_API_SUCCESS:
                    showMessages((MessageQueryTask.Result) msg.obj);
                    break;
                case CHANGE_READ_API_SUCCESS:
                    callMessageQueryAPI();
                    break;
                case DELETE_API_SUCCESS:
                    // The only sender of this code is callMessageDeleteAPI, which puts its
                    // positions list in obj, so the cast matches what was sent.
                    deleteRows((List<Integer>) msg.obj);
                    break;
                default:
                    // Unknown codes fall through to Handler's own handleMessage, which does
                    // nothing by default.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /*------------------------Life Cycle----------------------------*/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_folder, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        tvEdit = view.findViewById(R.id.tv_edit);
        tvEmpty = view.findViewById(R.id.tv_empty);
        rvMessage = view.findViewById(R.id.recycler_view);
        llButton = view.findViewById(R.id.ll_button);
        btnDelete = view.findViewById(R.id.btn_delete_selected);

        // A recreated view (back from MessageFragment) starts outside edit mode.
        isEdit = false;
        // Each view gets a fresh list and adapter, so rows from an earlier view never reappear
        // before the new query answers.
        messageDataList = new ArrayList<>();
        adapter = new MessageSlideMenuAdapter(context, messageDataList, isEdit);
        adapter.setOnClickListener(this);
        rvMessage.setLayoutManager(new LinearLayoutManager(context));
        rvMessage.setAdapter(adapter);

        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!isEdit);
            }
        });

        // The checks are read at tap time. Those positions are fixed then and reused when the
        // dialog is confirmed.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Integer> positions = getCheckedPositions();
                // Nothing happens when no row is checked; updateEditViews also disables the button
                // in that case.
                if (positions.isEmpty()) {
                    return;
                }
                // The count fills the prompt, so three checked rows ask "確定刪除 3 則訊息嗎？". The delete
                // starts only when the user confirms.
                DialogTools.showConfirmDeleteDialog(getFragmentManager(),
                        String.format("確定刪除 %d 則訊息嗎？", positions.size()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Beans are gathered in the same ascending order as positions, so
                                // the request and the later local removal cover the same rows.
                                List<MessageQueryTask.Result.DataBean> dataBeans = new ArrayList<>();
                                for (int position : positions) {
                                    dataBeans.add(messageDataList.get(position).getDataBean());
                                }
                                callMessageDeleteAPI(dataBeans, positions);
                            }
                        }, null);
            }
        });

        // This runs before any reply, with an empty list and isEdit false. The edit label, delete
        // bar and list are hidden, and tvEmpty shows until the query answers.
        updateEditViews();
        // Each view creation issues one query, and its reply arrives through resultHandler as
        // QUERY_API_SUCCESS.
        callMessageQueryAPI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title and up button are only wired when the host is an AppCompatActivity;
        // otherwise onResume does nothing beyond super.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView toolBarTitle = toolBar.findViewById(R.id.title);
            toolBarTitle.setText("訊息夾");
            // Blanking the built-in title leaves the custom R.id.title TextView as the only
            // visible title.
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            // This is the first screen of MessageFolderActivity, so up closes the activity.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /*------------------------Adapter Listener----------------------------*/

    @Override
    public void OnCheckedClick(boolean ischeck, MessageQueryTask.Result.DataBean dataBean, int position) {
        // The adapter has already stored the flag in the row data.
        updateEditViews();
    }

    @Override
    public void OnClick(MessageQueryTask.Result.DataBean dataBean) {
        // In edit mode a row tap does nothing; only the checkbox selects.
        if (isEdit) {
            return;
        }
        // Each tap creates a new MessageFragment, which carries only the tapped row's DataBean.
        MessageFragment messageFragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(MessageFragment.INTENT_KEY_MESSAGE_DATA, dataBean);
        messageFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Back returns to this list, whose view is rebuilt and queried again, so the read state
        // set by MessageFragment shows.
        fragmentTransaction.replace(R.id.message_folder_container, messageFragment, MessageFolderActivity.TAG_MESSAGE_FRAGMENT);
        fragmentTransaction.addToBackStack(null);
        // commit schedules the replacement, which runs after this callback returns rather than
        // immediately.
        fragmentTransaction.commit();
    }

    @Override
    public void OnReadClick(MessageQueryTask.Result.DataBean dataBean, int position) {
        // The button reads "已讀" on an unread row and "未讀" on a read one.
        List<MessageQueryTask.Result.DataBean> dataBeans = new ArrayList<>();
        dataBeans.add(dataBean);
        // markRead is true only for "N", so an unread row becomes read. Any other value, including
        // null, sends an unread request.
        callChangeReadAPI(dataBeans, "N".equals(dataBean.getIsReaded()));
    }

    @Override
    public void onDeleteMessage(final MessageQueryTask.Result.DataBean dataBean, final int position) {
        DialogTools.showConfirmDeleteDialog(getFragmentManager(), "確定刪除此訊息嗎？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<MessageQueryTask.Result.DataBean> dataBeans = new ArrayList<>();
                        dataBeans.add(dataBean);
                        // A one-element positions list makes deleteRows use the single-row adapter
                        // call once the server agrees.
                        List<Integer> positions = new ArrayList<>();
                        positions.add(position);
                        callMessageDeleteAPI(dataBeans, positions);
                    }
                }, null);
    }

    /*------------------------Private Tasks------------------------*/

    private void setEditMode(boolean edit) {
        isEdit = edit;
        // Leaving edit mode calls adapter.resetData before the adapter is switched; entering edit
        // mode keeps whatever checks the rows hold.
        if (!isEdit) {
            adapter.resetData();
        }
        adapter.setIsEdit(isEdit);
        updateEditViews();
    }

    private void updateEditViews() {
        tvEdit.setText(isEdit ? "完成" : "編輯");
        // The edit label hides only when the list is empty outside edit mode, so an empty list
        // while editing still shows "完成" to leave.
        tvEdit.setVisibility(messageDataList.isEmpty() && !isEdit ? View.GONE : View.VISIBLE);
        llButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Every row is rescanned on each call, so the button tracks checks made through
        // OnCheckedClick.
        btnDelete.setEnabled(!getCheckedPositions().isEmpty());
        tvEmpty.setVisibility(messageDataList.isEmpty() ? View.VISIBLE : View.GONE);
        rvMessage.setVisibility(messageDataList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Ascending positions of the checked rows, as adapter.deleteMessage(List) requires.
     */
    private List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < messageDataList.size(); i++) {
            // A null check counts as unchecked; flags true, null, true give positions 0 and 2.
            if (Boolean.TRUE.equals(messageDataList.get(i).getCheck())) {
                positions.add(i);
            }
        }
        return positions;
    }

    private void showMessages(MessageQueryTask.Result result) {
        List<MessageData> list = new ArrayList<>();
        // A null result, data or datas gives an empty list, which clears the rows and shows
        // tvEmpty.
        if (result != null && result.getData() != null && result.getData().getDatas() != null) {
            for (MessageQueryTask.Result.DataBean dataBean : result.getData().getDatas()) {
                list.add(new MessageData(dataBean));
            }
        }
        // refreshData copies into the adapter's list, which is messageDataList itself.
        adapter.refreshData(list);
        // If a reload leaves nothing while editing, edit mode ends so the delete bar does not stay
        // over an empty screen.
        if (messageDataList.isEmpty() && isEdit) {
            setEditMode(false);
        }
        updateEditViews();
    }

    private void deleteRows(List<Integer> positions) {
        // One position uses the int overload of deleteMessage. Two or more use the list overload,
        // which relies on the ascending order from getCheckedPositions.
        if (positions.size() == 1) {
            adapter.deleteMessage((int) positions.get(0));
        } else {
            adapter.deleteMessage(positions);
        }
        // A delete made in edit mode also ends edit mode. setEditMode already calls
        // updateEditViews, so the else branch covers only the slide-menu delete.
        if (isEdit) {
            setEditMode(false);
        } else {
            updateEditViews();
        }
    }

    /**
     * The server takes a JSON array of {id, sendDate}, built from header-style MessageData rows as
     * MessageFragment does.
     */
    private String toJsonArray(List<MessageQueryTask.Result.DataBean> dataBeans) {
        List<MessageData> list = new ArrayList<>();
        for (MessageQueryTask.Result.DataBean dataBean : dataBeans) {
            // Only id and sendDate are copied, so two beans give a two-element array in the same
            // order with no other message fields.
            list.add(new MessageData(dataBean.getId(), dataBean.getSendDate()));
        }
        // Gson turns the MessageData list into a JSON tree, and the array's text becomes the
        // "json_array" value.
        return new Gson().toJsonTree(list).getAsJsonArray().toString();
    }

    private CGHAPIRequestProcessStateListener newProcessStateListener() {
        // Each request gets its own process-state listener, tied to the fragment manager and the
        // message_folder_container view.
        return new CGHAPIRequestProcessStateListener(getFragmentManager(), R.id.message_folder_container);
    }

    private void callMessageQueryAPI() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // A missing user id is sent as an empty string instead of null.
        params.put(MessageQueryTask.PARAMS_U_ID, SharedPreferencesUtils.getUserId(context) == null ? "" : SharedPreferencesUtils.getUserId(context));
        try {
            new MessageQueryTask(context, params,
                    new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), false) {
                        @Override
                        public void resultSuccess(Object result) {
                            Message msg = new Message();
                            msg.what = QUERY_API_SUCCESS;
                            // The reply is converted to MessageQueryTask.Result by serializing it
                            // and parsing it back with Gson. This happens on the callback thread,
                            // before the main thread sees it.
                            msg.obj = new Gson().fromJson(new Gson().toJson(result), MessageQueryTask.Result.class);
                            resultHandler.sendMessage(msg);
                        }
                    },
                    newProcessStateListener()).execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Marks the messages read (MessageReadedTask) or unread (MessageUnreadTask), then reloads the
     * list to show the new state.
     */
    private void callChangeReadAPI(List<MessageQueryTask.Result.DataBean> dataBeans, boolean markRead) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("json_array", toJsonArray(dataBeans));
        AbstractRequest.ResultReceivedListener listener =
                new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), false) {
                    @Override
                    public void resultSuccess(Object result) {
                        // No payload is needed, because the handler just starts a new query.
                        resultHandler.sendEmptyMessage(CHANGE_READ_API_SUCCESS);
                    }
                };
        try {
            // markRead picks MessageReadedTask, otherwise MessageUnreadTask; both get the same
            // params and listener.
            if (markRead) {
                new MessageReadedTask(context, params, listener, newProcessStateListener()).execute();
            } else {
                new MessageUnreadTask(context, params, listener, newProcessStateListener()).execute();
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * positions are the rows of dataBeans, ascending; they are removed once the server agrees.
     */
    private void callMessageDeleteAPI(List<MessageQueryTask.Result.DataBean> dataBeans, final List<Integer> positions) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("json_array", toJsonArray(dataBeans));
        try {
            new MessageDeleteTask(context, params,
                    new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), false) {
                        @Override
                        public void resultSuccess(Object result) {
                            Message msg = new Message();
                            msg.what = DELETE_API_SUCCESS;
                            // The rows to remove travel with the message and are removed only from
                            // this success callback.
                            msg.obj = positions;
                            resultHandler.sendMessage(msg);
                        }
                    },
                    newProcessStateListener()).execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /* ------------------------StateFragment Interface-------------------------------*/

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }
}
