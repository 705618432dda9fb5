/*
 * Posts the caller's parameters to the v2 "user" action and turns the JSON reply into a FailResult
 * or a Result holding the user's id, name, login flags and phone entries. The constructor hands
 * params and listeners to AbstractRequest and adds only the language. parseResponse maps rtn_code
 * to the failure or success path, tells resultReceivedListener and stores the outcome through
 * mergeResult.
 */
package org.pelnolia.app.network.api.member;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends AbstractRequest {
    private static final String TAG = User.class.getName();

    private static final String API_VERSION = "v2";
    private static final String ACTION_NAME = "user";

    /**
     * Keys callers use when filling the params map; the constructor adds nothing under these keys.
     */
    public static final String PARAMS_U_ID = "u_id";
    public static final String PARAMS_BIRTHDAY = "Birthday";
    public static final String PARAMS_IS_FAMILY = "is_family";
    public static final String PARAMS_IS_AUTH = "_is_auth";
    public static final String PARAMS_FAVORITE_HOSPITAL_ID = "favorite_hospital_id";

    public User(final Context context, final ArrayMap<String, String> params, final ResultReceivedListener resultReceivedListener, final ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, API_VERSION, ACTION_NAME);

        this.params.put("_lan", getLangs());
    }

    @Override
    public void parseResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException(String.format("%s should return %s result", getClass().getSimpleName(), JSONObject.class.getName()));
        }

        JSONObject jsonObject = (JSONObject) response;

        try {
            // A reply without rtn_code leaves result untouched and calls no listener; an rtn_code
            // that is not an int throws JSONException, caught below.
            if (jsonObject.has("rtn_code")) {
                int returnCode = jsonObject.getInt("rtn_code");

                switch (returnCode) {
                    // Codes -403, -2 and -1 share the failure path: a FailResult is built from the
                    // reply's message, passed to the listener, then stored.
                    case -403:
                    case -2:
                    case -1: {
                        final FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    }

                    // Both 1 and 2 count as success and build the same Result; Gson also copies
                    // rtn_code, so a caller tells them apart by getRtn_code(), which returns 2 for
                    // a reply with rtn_code 2.
                    case 1:
                    case 2:
                    {
                        final Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    }
                    // Any other code goes to the shared handler, with no listener call from this
                    // class.
                    default: {
                        handleCommonStatusCode(jsonObject);
                    }
                }
            }

        } catch (JSONException e) {
            // Only JsonParsingFailResult is stored here; the exception is not logged and no
            // listener is called.
            mergeResult(new JsonParsingFailResult());
        }
    }

    /**
     * Field names match the reply's JSON keys because Gson maps by field name, so renaming one
     * drops its value; each nested bean is Serializable because Result holds it.
     */
    public static class Result implements Serializable {
        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private DataBean data;

        public int getRtn_code() {
            return rtn_code;
        }

        public void setRtn_code(int rtn_code) {
            this.rtn_code = rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public void setRtn_msg_title(String rtn_msg_title) {
            this.rtn_msg_title = rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public void setRtn_msg(String rtn_msg) {
            this.rtn_msg = rtn_msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean implements Serializable {
            private String id;
            private String name;
            /**
             * Primitive booleans stay false when the key is absent, so a missing is_new_user or
             * is_login_by_otp reads the same as false.
             */
            private boolean is_new_user;
            private boolean is_login_by_otp;
            /**
             * Gson builds one CellphonesBean per array element; without the key the list is null,
             * not empty.
             */
            private List<CellphonesBean> cellphones;

            public boolean isIs_new_user() {
                return is_new_user;
            }

            public void setIs_new_user(boolean is_new_user) {
                this.is_new_user = is_new_user;
            }

            public boolean isIs_login_by_otp() {
                return is_login_by_otp;
            }

            public void setIs_login_by_otp(boolean is_login_by_otp) {
                this.is_login_by_otp = is_login_by_otp;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<CellphonesBean> getCellphones() {
                return cellphones;
            }

            public void setCellphones(List<CellphonesBean> cellphones) {
                this.cellphones = cellphones;
            }

            public static class CellphonesBean implements Serializable {
                private String phone_key;
                private String number;

                public String getPhone_key() {
                    return phone_key;
                }

                public void setPhone_key(String phone_key) {
                    this.phone_key = phone_key;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }
            }
        }
    }

    @Override
    protected void mergeResult(Object result) {
        // Replaces any earlier value; nothing from a previous reply is kept.
        this.result = result;
    }

    @Override
    public String getIntentAction() {
        return null;
    }
}
