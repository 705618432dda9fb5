/*
 * Sends the v1 medicine/remind request and turns its JSON reply into a Parcelable Result tree. The
 * constructor passes method, parameters, listeners and the body flag to AbstractRequest and then
 * adds a language entry. parseResponse receives the reply and picks a branch by rtn_code. For 1
 * and -1 it tells the listener first and then calls mergeResult. On rtn_code 1, Gson fills Result,
 * whose Data holds the visit and doctor fields, an optional NextSeeBean period and a list of
 * DataBean drugs. The nested classes hold no logic beyond Parcel round trips and getters, plus
 * setAlertTime on DataBean.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 藥袋查詢：以藥袋條碼、身分證、生日取得該次處方的用藥與回診資訊
 */
public class MedicineRemind extends AbstractRequest {
    /**
     * Log tag used only in the JSON parse failure path below.
     */
    private static final String TAG = MedicineRemind.class.getName();

    /**
     * Both constants go to the superclass constructor along with the caller's arguments; this
     * class does not read them again.
     */
    private static final String ACTION_NAME = "medicine/remind";
    private static final String API_VERSION = "v1";

    public MedicineRemind(Context context, IRequest.Method method, ArrayMap<String, String> params,
                          ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener, boolean paramSetBody) {
        super(context, method, params, resultReceivedListener, processStateListener, paramSetBody, API_VERSION, ACTION_NAME);
        // Runs after super, so the inherited params field is already set. Every request of this
        // kind then carries a _lan entry from getLangs, replacing any _lan already in that map.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object obj) {
        // Any reply that is not a JSONObject, null included, fails the instanceof test. It is
        // thrown as a programming error instead of being reported to the listener.
        if (!(obj instanceof JSONObject)) {
            throw new IllegalStateException("MedicineRemind should return " + JSONObject.class.getName() + " result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // A reply without rtn_code falls through untouched: no listener method is called and
            // nothing is merged.
            if (jsonObject.has("rtn_code")) {
                // getInt accepts a number or a numeric string such as "1". It throws JSONException
                // when the value cannot be read as an int, which lands in the catch below.
                switch (jsonObject.getInt("rtn_code")) {
                    case 1:
                        // Gson maps the whole reply by key, so rtn_code, rtn_msg and data fill the
                        // matching Result fields. An absent key leaves its field null, or 0 for
                        // rtn_code; for example, a reply with no data gives getData() == null.
                        Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            // The listener hears of the result before mergeResult receives the
                            // same object.
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    case -1:
                        // -1 is the failure code: parseRtnMsgToFailResult builds the FailResult
                        // from the reply, which then goes to resultFail and to mergeResult in the
                        // same order as the success path.
                        FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    default:
                        // Every other code, -2 included, goes to the shared superclass handling,
                        // and this class adds nothing for it. MessageQueryTask instead treats -2
                        // as success.
                        handleCommonStatusCode(jsonObject);
                        break;
                }
            }
        } catch (JSONException e) {
            // The stack trace is logged and a JsonParsingFailResult is merged; this catch calls no
            // listener method.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        // Returns null, so this request supplies no intent action.
        return null;
    }

    /**
     * Passed as the "medicine_remind_result" Parcelable and also stored as Gson JSON in the local
     * DB, so field names are both the reply keys and the stored keys. Each Parcel constructor
     * reads in the order its writeToParcel writes.
     */
    public static class Result implements Parcelable {

        /**
         * Copied from the reply's rtn_code; on the success path it is always 1, since it comes
         * from the same JSON the switch read.
         */
        private int rtn_code;
        /**
         * Has no getter; it is only filled by Gson and carried through the Parcel.
         */
        private String rtn_msg;
        private Data data;

        public int getRtn_code() {
            return rtn_code;
        }

        public Data getData() {
            return data;
        }

        /**
         * This is the only constructor, so Gson has no no-argument one to call and allocates the
         * object without running any constructor. Field values therefore come only from the JSON
         * keys.
         */
        protected Result(Parcel in) {
            rtn_code = in.readInt();
            rtn_msg = in.readString();
            // readParcelable gives null when writeToParcel wrote a null data, so a Result without
            // data survives the round trip as null.
            data = in.readParcelable(Data.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors; the same holds for every
            // describeContents in this file.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rtn_code);
            dest.writeString(rtn_msg);
            dest.writeParcelable(data, flags);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        /**
         * visitDate : yyyyMMdd 就醫日; nextSee is null when there is no 回診 (refill) information.
         */
        public static class Data implements Parcelable {

            /**
             * Gson fills this from the reply's datas array, building one DataBean per element.
             */
            private List<DataBean> datas;
            private String chartName;
            private String costName;
            private String costNo;
            private String divisionNo;
            private String drName;
            private String drNo;
            private NextSeeBean nextSee;
            private String u_id;
            private String visitDate;

            protected Data(Parcel in) {
                // createTypedArrayList pairs with writeTypedList and returns null when a null list
                // was written. An absent datas therefore stays null instead of becoming an empty
                // list.
                datas = in.createTypedArrayList(DataBean.CREATOR);
                chartName = in.readString();
                costName = in.readString();
                costNo = in.readString();
                divisionNo = in.readString();
                drName = in.readString();
                drNo = in.readString();
                // A null nextSee (no refill information) is written as null by writeParcelable and
                // read back as null here.
                nextSee = in.readParcelable(NextSeeBean.class.getClassLoader());
                u_id = in.readString();
                visitDate = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The list is written first, so the constructor must read it first. A new field
                // needs the same position in both methods, or every later string is read into the
                // wrong field.
                dest.writeTypedList(datas);
                dest.writeString(chartName);
                dest.writeString(costName);
                dest.writeString(costNo);
                dest.writeString(divisionNo);
                dest.writeString(drName);
                dest.writeString(drNo);
                dest.writeParcelable(nextSee, flags);
                dest.writeString(u_id);
                dest.writeString(visitDate);
            }

            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    return new Data(in);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };

            public List<DataBean> getDatas() {
                return datas;
            }

            public String getChartName() {
                return chartName;
            }

            public String getCostName() {
                return costName;
            }

            public String getCostNo() {
                return costNo;
            }

            public String getDivisionNo() {
                return divisionNo;
            }

            public String getDrName() {
                return drName;
            }

            public String getDrNo() {
                return drNo;
            }

            public NextSeeBean getNextSee() {
                return nextSee;
            }

            public String getU_id() {
                return u_id;
            }

            public String getVisitDate() {
                return visitDate;
            }
        }

        /**
         * 回診 / 領慢箋 期間: startDate and endDate are yyyyMMdd (compared as integers).
         */
        public static class NextSeeBean implements Parcelable {

            private String costName;
            private String costNo;
            private String drName;
            private String drNo;
            private String startDate;
            private String startTime;
            private String endDate;
            private String endTime;
            private String endTimeCode;

            /**
             * Each of the nine fields is one readString in declared order, one for one with
             * writeToParcel; a null string comes back as null.
             */
            protected NextSeeBean(Parcel in) {
                costName = in.readString();
                costNo = in.readString();
                drName = in.readString();
                drNo = in.readString();
                startDate = in.readString();
                startTime = in.readString();
                endDate = in.readString();
                endTime = in.readString();
                endTimeCode = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(costName);
                dest.writeString(costNo);
                dest.writeString(drName);
                dest.writeString(drNo);
                dest.writeString(startDate);
                dest.writeString(startTime);
                dest.writeString(endDate);
                dest.writeString(endTime);
                dest.writeString(endTimeCode);
            }

            /**
             * Used by Data's readParcelable path to rebuild the period object.
             */
            public static final Creator<NextSeeBean> CREATOR = new Creator<NextSeeBean>() {
                @Override
                public NextSeeBean createFromParcel(Parcel in) {
                    return new NextSeeBean(in);
                }

                @Override
                public NextSeeBean[] newArray(int size) {
                    return new NextSeeBean[size];
                }
            };

            public String getCostName() {
                return costName;
            }

            public String getCostNo() {
                return costNo;
            }

            public String getDrName() {
                return drName;
            }

            public String getDrNo() {
                return drNo;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getEndTimeCode() {
                return endTimeCode;
            }
        }

        /**
         * One drug of the bag. periodDay / periodTimes are strings ("1" allows a reminder),
         * alertTime is a "0"/"1" string where a "1" at index i means remind at i 點, and
         * isSelfBuy is "0" (not self-paid) or another value.
         */
        public static class DataBean implements Parcelable {

            private String medicineName;
            private String productName;
            private String scientificName;
            private String title;
            private String dose;
            private String frequency;
            private String periodDay;
            private String periodTimes;
            private String startDate;
            private String endDate;
            /**
             * The only field with a setter, so it may differ from the reply after a change.
             * Whatever it holds at write time is what the Parcel and any later Gson serialization
             * carry.
             */
            private String alertTime;
            private String memo;
            private String isSelfBuy;
            private String contentUrl;

            /**
             * Fourteen strings read in the same order writeToParcel writes them; inserting or
             * moving one shifts all the fields after it.
             */
            protected DataBean(Parcel in) {
                medicineName = in.readString();
                productName = in.readString();
                scientificName = in.readString();
                title = in.readString();
                dose = in.readString();
                frequency = in.readString();
                periodDay = in.readString();
                periodTimes = in.readString();
                startDate = in.readString();
                endDate = in.readString();
                alertTime = in.readString();
                memo = in.readString();
                isSelfBuy = in.readString();
                contentUrl = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(medicineName);
                dest.writeString(productName);
                dest.writeString(scientificName);
                dest.writeString(title);
                dest.writeString(dose);
                dest.writeString(frequency);
                dest.writeString(periodDay);
                dest.writeString(periodTimes);
                dest.writeString(startDate);
                dest.writeString(endDate);
                dest.writeString(alertTime);
                dest.writeString(memo);
                dest.writeString(isSelfBuy);
                dest.writeString(contentUrl);
            }

            /**
             * Data's createTypedArrayList uses this creator to rebuild each drug of the list.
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

            public String getMedicineName() {
                return medicineName;
            }

            public String getProductName() {
                return productName;
            }

            public String getScientificName() {
                return scientificName;
            }

            public String getTitle() {
                return title;
            }

            public String getDose() {
                return dose;
            }

            public String getFrequency() {
                return frequency;
            }

            public String getPeriodDay() {
                return periodDay;
            }

            public String getPeriodTimes() {
                return periodTimes;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getAlertTime() {
                return alertTime;
            }

            /**
             * No length or character check is made, so callers must keep the per-hour "0"/"1" form
             * described above.
             */
            public void setAlertTime(String alertTime) {
                this.alertTime = alertTime;
            }

            public String getMemo() {
                return memo;
            }

            public String getIsSelfBuy() {
                return isSelfBuy;
            }

            public String getContentUrl() {
                return contentUrl;
            }
        }
    }
}
