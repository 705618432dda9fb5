/*
 * Fetches the schedule days and time slots for an exam room and hands them to a RoomAndTimeView on
 * the main thread. Each query method builds a parameter map, runs a QueryScheduleListDayTask or
 * QueryScheduleListTimeTask, and converts the listener's untyped result into the task's Result
 * type through a Gson round trip. It then posts the result to a main-looper Handler under a
 * message code, and the handler calls getDateList or getTimeList on the view. Two further methods
 * exercise the day path, one from a built-in JSON sample and one from a raw HttpURLConnection
 * request on a worker thread that only logs what it parses.
 */
package org.pelnolia.app.xray;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.ctmri.QueryScheduleListDayTask;
import org.pelnolia.app.network.api.ctmri.QueryScheduleListTimeTask;
import org.pelnolia.app.util.DebugLog;

public class RoomAndTimePresenter {

    private static final String TAG = RoomAndTimePresenter.class.getName();
    /**
     * Message codes shared only between the query callbacks and the handler below, so their values
     * just need to differ from each other.
     */
    private final int API_QUERY_DATE = 11;
    private final int API_QUERY_TIME = 12;
    private final int API_FAIL = 13;

    /**
     * Passed to each task constructor when a query is built.
     */
    private Context mContext;
    private Handler mHandler;

    private RoomAndTimeView roomAndTimeView;


    RoomAndTimePresenter(RoomAndTimeView roomAndTimeView, Context context) {


        // Bound to the main looper, so the view methods run on the UI thread whatever thread posts
        // the message.
        mHandler = new Handler(Looper.getMainLooper()) {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case API_QUERY_DATE:
                        roomAndTimeView.getDateList((QueryScheduleListDayTask.Result) msg.obj);
                        break;
                    case API_QUERY_TIME:
                        roomAndTimeView.getTimeList((QueryScheduleListTimeTask.Result) msg.obj);
                        break;
                    case API_FAIL:

                        break;
                    default:
                        // Codes this handler does not know fall through to Handler's default
                        // handling.
                        super.handleMessage(msg);
                        break;
                }
            }

        };

        // The handler above reads the constructor parameter captured by its anonymous class, not
        // this field, so it works even though the field is assigned after the handler is created.
        this.roomAndTimeView = roomAndTimeView;
        this.mContext = context;
    }

    /**
     * Runs the day-list path with no network call: it parses a fixed three-entry JSON sample and
     * posts it exactly as a successful server reply would be posted.
     */
    public void callQueryScheduleListDayTask_Test() {

        String tempJson = "{\n" +
                "    \"rtn_code\": 1,\n" +
                "    \"rtn_msg_title\": \"success\",\n" +
                "    \"rtn_msg\": \"查詢完成\",\n" +
                "    \"data\": {\n" +
                "        \"datas\": [\n" +
                "            {\n" +
                "                \"week\": 3,\n" +
                "                \"day\": \"20240327\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"week\": 4,\n" +
                "                \"day\": \"20240328\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"week\": 5,\n" +
                "                \"day\": \"20240329\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";
        // Gson maps rtn_code and the nested data.datas entries onto the Result fields by name.
        QueryScheduleListDayTask.Result scheduleResult = new Gson().fromJson(tempJson, QueryScheduleListDayTask.Result.class);
        DebugLog.v("nick", new Gson().toJson(scheduleResult));
        Message message = new Message();
        // An rtn_code of 1 is the only success value; anything else, such as 0 or -1, posts
        // API_FAIL with no payload.
        if (scheduleResult.rtn_code == 1) {
            message.what = API_QUERY_DATE;
            message.obj = scheduleResult;
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(API_FAIL);
        }
    }

    /**
     * Requests the bookable days for one exam type and resource at a hospital; the three arguments
     * go into the request under the keys the server expects, and the outcome reaches the view only
     * through the handler.
     */
    public void callQueryScheduleListDayTask(String favoriteHospitalId, String examtypeNo, String examresourceNo) {

        ArrayMap<String, String> params = new ArrayMap<>();

        params.put("favorite_hospital_id", favoriteHospitalId);
        params.put("examtypeno", examtypeNo);
        params.put("examresourceno", examresourceNo);


        DebugLog.v("nick", new Gson().toJson(params));

        QueryScheduleListDayTask queryScheduleDayTask = new QueryScheduleListDayTask(mContext,
                params,
                new AbstractRequest.ResultReceivedListener() {

                    @Override
                    public void resultSuccess(Object result) {
                        // The listener hands back a plain Object, so it is serialized and parsed
                        // again to get a typed Result; this relies on the object's JSON field
                        // names matching those of Result.
                        QueryScheduleListDayTask.Result scheduleResult = new Gson().fromJson(new Gson().toJson(result), QueryScheduleListDayTask.Result.class);
                        Message message = new Message();
                        if (scheduleResult.rtn_code == 1) {
                            message.what = API_QUERY_DATE;
                            message.obj = scheduleResult;
                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessage(API_FAIL);
                        }
                    }

                    @Override
                    public void resultFail(Object result) {

                    }

                    @Override
                    public void errorStatusCode(int i) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void initConnectionFail() {

                    }

                    @Override
                    public void jsonParsingFail(int i, String s) {

                    }

                    @Override
                    public void sessionTimeout(Object o) {

                    }
                }, null);

        // The checked UnsupportedEncodingException from execute is rethrown unchecked, so it
        // propagates to the caller instead of being swallowed.
        try {
            queryScheduleDayTask.execute();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as the day query, with schdate added to pick one day; a successful reply goes to
     * getTimeList under API_QUERY_TIME.
     */
    public void callQueryScheduleListTimeTask(String favoriteHospitalId, String examtypeNo, String examresourceNo, String schDate) {

        ArrayMap<String, String> params = new ArrayMap<>();

        params.put("favorite_hospital_id", favoriteHospitalId);
        params.put("examtypeno", examtypeNo);
        params.put("examresourceno", examresourceNo);
        params.put("schdate", schDate);

        DebugLog.v("nick", new Gson().toJson(params));
        QueryScheduleListTimeTask queryScheduleListTimeTask = new QueryScheduleListTimeTask(mContext,
                params,
                new AbstractRequest.ResultReceivedListener() {

                    @Override
                    public void resultSuccess(Object result) {
                        // Same serialize-and-parse step as the day query, here producing the
                        // time-list Result type.
                        QueryScheduleListTimeTask.Result scheduleResult = new Gson().fromJson(new Gson().toJson(result), QueryScheduleListTimeTask.Result.class);
                        Message message = new Message();
                        if (scheduleResult.rtn_code == 1) {
                            message.what = API_QUERY_TIME;
                            message.obj = scheduleResult;
                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessage(API_FAIL);
                        }
                    }

                    @Override
                    public void resultFail(Object result) {

                    }

                    @Override
                    public void errorStatusCode(int i) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void initConnectionFail() {

                    }

                    @Override
                    public void jsonParsingFail(int i, String s) {

                    }

                    @Override
                    public void sessionTimeout(Object o) {

                    }
                }, null);

        try {
            queryScheduleListTimeTask.execute();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Runs on a new thread because Android forbids network I/O on the main thread; it sends a
     * fixed form body and only logs the parsed day Result, so nothing is delivered to the view.
     */
    void callQueryScheduleListDayTaskTestIP() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {

                    URL url = new URL("http://10.19.10.37/api/risbooking/QueryPatientOrder");
                    connection = (HttpURLConnection) url.openConnection();

                    // 設置超時時間
                    connection.setConnectTimeout(5 * 1000);
                    // Both connecting and reading give up after 5 * 1000 = 5000 ms, and the
                    // timeout exception lands in the catch below.
                    connection.setReadTimeout(5 * 1000);

                    // 設置請求方式為POST
                    connection.setRequestMethod("POST");

                    // 允許輸出流
                    connection.setDoOutput(true);
                    // 允許輸入流
                    connection.setDoInput(true);
                    // Calling getOutputStream opens the connection and sends the body, so the
                    // later connect() call has no further effect.
                    connection.getOutputStream().write("favorite_hospital_id=A &examtypeNo=CT&examresourceNo=30".getBytes());

                    connection.connect();
                    int statusCode = connection.getResponseCode();


                    // Only a 200 response is read and parsed; any other status falls through with
                    // nothing logged.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        QueryScheduleListDayTask.Result scheduleResult = new Gson().fromJson(is2String(inputStream), QueryScheduleListDayTask.Result.class);
                        DebugLog.v("nick", new Gson().toJson(scheduleResult));
                    }
                } catch (Exception e) {
                    // Every failure, including timeouts and parse errors, is only printed; the
                    // finally block still releases the connection.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Reads the stream as UTF-8 line by line; readLine drops line terminators, so lines are joined
     * with no separator, and trim strips outer whitespace. For example, the input "{\n
     * \"a\":1\n}" yields "{  \"a\":1}".
     */
    public String is2String(InputStream is) {

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        String line = "";
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so a caller's catch of Exception still sees
            // it.
            throw new RuntimeException(e);
        }
        return sb.toString().trim();
    }
}
