/*
 * Builds a POST request for the v1 msgfolder/query action with the body flag set and a language
 * entry added, then turns the JSON reply into a Result holding the message list. parseResponse
 * picks a branch by rtn_code. For 1 and -2 it runs Gson into Result and calls resultSuccess. For
 * -1 it builds a FailResult for resultFail, and it leaves other codes to the superclass's common
 * handling. The success and -1 branches end in mergeResult. Result and Data are plain Gson
 * targets, while DataBean also implements Parcelable for passing single messages on.
 */
package org.pelnolia.app.network.api.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the v1 msgfolder/query action to list the user's messages. The delete, readed and
 * unread tasks parse their replies into this Result as well.
 */
public class MessageQueryTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "msgfolder/query";

    /**
     * Key for the user id that callers put into the params map; this class never reads it itself.
     */
    public static final String PARAMS_U_ID = "u_id";

    private static final String TAG = MessageQueryTask.class.getName();

    public MessageQueryTask(@NonNull Context context, @NonNull ArrayMap<String, String> params,
                            ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // Method is fixed to POST and paramSetBody to true, whereas MedicineRemind takes both from
        // its caller.
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, API_VERSION, ACTION_NAME);
        // Runs after super so the inherited params field exists; the _lan entry from getLangs
        // replaces any _lan already there.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object result) {
        // Any reply that is not a JSONObject, null included, is thrown as an IllegalStateException
        // instead of reaching a listener.
        if (!(result instanceof JSONObject)) {
            throw new IllegalStateException("MessageQueryTask should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) result;
        try {
            // A reply without rtn_code is ignored: no listener call and no mergeResult.
            if (response.has("rtn_code")) {
                int rtnCode = response.getInt("rtn_code");
                switch (rtnCode) {
                    case 1:
                    // -2 counts as success, as in the delete, readed and unread tasks.
                    case -2:
                        Gson gson = new Gson();
                        // Gson fills only rtn_code and data. Other reply keys such as rtn_msg are
                        // dropped, because Result has no field for them.
                        Result messages = gson.fromJson(response.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(messages);
                        }
                        mergeResult(messages);
                        break;

                    case -1:
                        // -1 is the failure code: the FailResult built from the reply goes to
                        // resultFail before mergeResult.
                        FailResult fail = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(fail);
                        }
                        mergeResult(fail);
                        break;

                    default:
                        // Any other code goes to the shared superclass handling; as the last case
                        // it needs no break.
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            // A JSONException, for example a non-numeric rtn_code, is logged and a
            // JsonParsingFailResult is merged; no listener method is called here.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * data.datas is the user's message list; a reply without "data" leaves it null.
     */
    public static class Result implements Serializable {

        /**
         * Filled by Gson but has no getter, so callers cannot tell a 1 reply from a -2 reply
         * through this class.
         */
        private int rtn_code;
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data implements Serializable {
            private List<DataBean> datas;

            public List<DataBean> getDatas() {
                return datas;
            }
        }

        /**
         * type : "official" or a free label, sendDate : yyyyMMdd, isReaded : "Y" / "N".
         * Passed to MessageFragment as a Parcelable.
         */
        public static class DataBean implements Parcelable {

            private String id;
            private String title;
            private String body;
            private String type;
            private String sendDate;
            private String isReaded;

            /**
             * The only constructor, so Gson allocates DataBean without calling it. It reads the
             * six strings in the order writeToParcel writes them.
             */
            protected DataBean(Parcel in) {
                id = in.readString();
                title = in.readString();
                body = in.readString();
                type = in.readString();
                sendDate = in.readString();
                isReaded = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(title);
                dest.writeString(body);
                dest.writeString(type);
                dest.writeString(sendDate);
                dest.writeString(isReaded);
            }

            /**
             * Rebuilds a DataBean from the Parcel when a single message is passed on as a
             * Parcelable.
             */
            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel in) {
                    return new DataBean(in);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getBody() {
                return body;
            }

            public String getType() {
                return type;
            }

            public String getSendDate() {
                return sendDate;
            }

            public String getIsReaded() {
                return isReaded;
            }
        }
    }
}
