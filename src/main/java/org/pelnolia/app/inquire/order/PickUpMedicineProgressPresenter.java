/*
 * Loads a hospital's medicine-pickup counter progress and decides whether a chosen entry is
 * accepting at the current time, then reports both to a PickUpMedicineProgressView. Request
 * results, the branch list and the acceptance verdict are each posted as a message code to a
 * main-looper Handler, and that Handler calls the matching view method. As a result the view is
 * updated on the UI thread even when a request callback runs elsewhere. getList reshapes the
 * request's counter rows into display models, and the time check runs through belongCalendar, the
 * two parse methods and belongTime.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.inquire.ReceiveMedicine;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class PickUpMedicineProgressPresenter {

    private Context mContext;
    private PickUpMedicineProgressView pickUpMedicineProgressView;
    /**
     * Holds the last verdict from judgeIsAcceptByTime; the handler reads the copy carried in the
     * message's arg1, not this field.
     */
    private  Boolean isAccept;
    private List<ReceiveMedicine.Result.DataBean> windowProgressDataBean;
    /**
     * Holds the rows sent to the view on API_OK. It starts empty, so a failure before any success
     * delivers an empty list, and a later failure delivers the last successful rows again.
     */
    private ArrayList<WindowProgressModel> medicineWindowData = new ArrayList<>();
    //初始化資料
    private final static int init_Data = 0x01;
    //判斷是否為有效時間
    private final static int judgeIsAccept = 0x02;
    //調用API
    private final static int API_OK = 0x0a;
    private static final String TAG = PickUpMedicineProgressPresenter.class.getName();
    /**
     * Branch names filled by initData and handed to the view through the init_Data message.
     */
    private List<String> list = new ArrayList<>();


    public PickUpMedicineProgressPresenter(Context mContext, PickUpMedicineProgressView pickUpMedicineProgressView) {

        this.mContext = mContext;
        this.pickUpMedicineProgressView = pickUpMedicineProgressView;
    }

    boolean checkNetwork(){
        if (NetworkUtils.isNetworkConnected(mContext)) {
            return true;
        }
        else {
            return false;
        }
    }

    //調用領藥進度API
    void callReceiveMedicineAPI(String div_no){
        // When offline, no request is made and no message is posted, so the view gets no API_OK
        // update.
        if (NetworkUtils.isNetworkConnected(mContext)) {


            ArrayMap<String, String> params = new ArrayMap<>();
            // The division number is sent as the only "divno" parameter of a GET request.
            params.put("divno", div_no);
            try {
                ReceiveMedicine receiveMedicineTask = new ReceiveMedicine(mContext,
                        IRequest.Method.GET, params, new AbstractRequest.ResultReceivedListener()
                {
                            @Override
                            public void resultSuccess(Object response) {
                                // The response object is serialised back to JSON and then parsed
                                // as ReceiveMedicine.Result, which turns whatever shape the
                                // request layer produced into the typed result.
                                String responseStr = new Gson().toJson(response);
                                Gson gson = new Gson();
                                ReceiveMedicine.Result receiveMedicineResult =
                                        gson.fromJson(responseStr, ReceiveMedicine.Result.class);

                                windowProgressDataBean = new ArrayList<>();

                                for (int i = 0; i < receiveMedicineResult.getData().getDatas().size(); i++) {
                                    windowProgressDataBean.add(receiveMedicineResult.getData().getDatas().get(i));
                                }

                                // Assigned before the message is posted so the handler reads the
                                // new rows.
                                medicineWindowData = getList(windowProgressDataBean);

                                mHandler.sendEmptyMessage(API_OK);

                            }

                            @Override
                            public void resultFail(Object response) {
                                // Failure paths also post API_OK, so the view reloads with the
                                // previous medicineWindowData.
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            // Session timeout and certificate failure post nothing, so the view
                            // receives no update for these outcomes.
                            @Override
                            public void sessionTimeout(Object response) {
                            }

                            @Override
                            public void initConnectionFail() {
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            @Override
                            public void certificateVerifyFail() {
                            }

                            @Override
                            public void jsonParsingFail(int statusCode, String data) {
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            @Override
                            public void errorStatusCode(int statusCode)  {
                                mHandler.sendEmptyMessage(API_OK);
                            }


                        }, null);
                // Any exception thrown while building or starting the request is caught and
                // ignored, and no message is posted.
                receiveMedicineTask.execute();
            }
            catch (Exception e){

            }

        }
    }


    void showDialog(View.OnClickListener certainListener){
        pickUpMedicineProgressView.showDialog(certainListener);
    }


    /**
     * Clears the list first so repeated calls do not duplicate names, fills it with four fixed
     * branch names, then posts init_Data.
     */
    void initData(){
        list.clear();
        list.add("台北總院");
        list.add("汐止國泰");
        list.add("新竹國泰");
        list.add("內湖國泰診所");

        mHandler.sendEmptyMessage(init_Data);
    }

    void judgeIsAcceptByTime(String name){
        DebugLog.v("isMedicineProgressAccept","1");

        // Only "E" is checked against the clock; any other name is accepted. Example: "E" on a
        // Sunday gives false, while "S" at any time gives true.
        if(name.equals("E")){
            isAccept = belongCalendar(name);
        }
        else{
            isAccept = true;
        }
        DebugLog.v("isMedicineProgressAccept","2");
        // The name travels in obj and the verdict as 1 or 0 in arg1, so this message needs no
        // shared state.
        Message msg = new Message();
        msg.what = judgeIsAccept;
        msg.obj = name;
        msg.arg1 = isAccept ? 1 : 0;
        mHandler.sendMessage(msg);
    }


    /**
     * Splits rows by counter code: "H" and "V" become rows with fixed department titles, and every
     * other code becomes an untitled row. Untitled rows come first and titled rows after, each
     * group in input order.
     */
    private ArrayList<WindowProgressModel> getList(List<ReceiveMedicine.Result.DataBean> list){
        ArrayList<WindowProgressModel> arrayList = new ArrayList<>();
        ArrayList<WindowProgressModel> data1 = new ArrayList<>();
        ArrayList<WindowProgressModel> data2 = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).getCounter().equals("H")){
                data2.add(new WindowProgressModel("眼科",true,list.get(i).getCounter(),list.get(i).getNumber(), list.get(i).isAvailable()));
            }
            else if(list.get(i).getCounter().equals("V")){
                data2.add(new WindowProgressModel("皮膚科",true,list.get(i).getCounter(),list.get(i).getNumber(), list.get(i).isAvailable()));
            }
            else{
                data1.add(new WindowProgressModel(null,false,list.get(i).getCounter(),list.get(i).getNumber(), list.get(i).isAvailable()));
            }
        }


        // An odd count of untitled rows gets one blank padding row with null window and number and
        // status false. For example, three general counters become four rows, followed by the
        // titled ones.
        if(data1.size()%2 !=0){
            data1.add(new WindowProgressModel(null,false,null,null, false));
        }
        arrayList.addAll(data1);
        arrayList.addAll(data2);

        return arrayList;
    }

    /**
     * Sunday is always outside. Other days compare the current clock time with a window that runs
     * from 8:00 to 21:00, or to 12:00 on Saturday. Example: Saturday 11:30 gives true, Saturday
     * 12:30 gives false.
     */
    private Boolean belongCalendar(String name) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.setTime(new Date());
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
        Date nowTime = null, beginTime = null, endTime = null;
        if (dayWeek != Calendar.SUNDAY) {

            String startTime = parseBeginTimeByID(name);
            String stopTime = parseEndTimeByID(name, dayWeek);
            try {
                // Formatting and then parsing with "HH:mm" drops the date, so all three values
                // fall on the same day and only the time of day is compared.
                nowTime = df.parse(df.format(new Date()));
                beginTime = df.parse(startTime);
                endTime = df.parse(stopTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugLog.v("parseEndTimeByID", startTime + "/" + stopTime);
            return belongTime(nowTime, beginTime,
                    endTime);

        }
        else {
            return false;
        }
    }

    /**
     * Every id branch returns the same value, so only the day decides: 12:00 on Saturday, 21:00
     * otherwise.
     */
    private String parseEndTimeByID(String id , int dayWeek) {
        DebugLog.v("parseEndTimeByID", dayWeek + "");
        if (dayWeek == Calendar.SATURDAY){
            switch (id) {
                case "E": {
                    return "12:00";
                }
                default: {
                    return "12:00";
                }
            }
        } else {
            switch (id) {
                case "E": {
                    return "21:00";
                }
                default: {
                    return "21:00";
                }
            }
        }


    }

    private String parseBeginTimeByID(String id) {
        switch (id) {
            case "S": {
                return "8:00";
            }
            case "E": {
                return "8:00";
            }
            default: {
                return "8:00";
            }
        }
    }


    /**
     * Both bounds are exclusive, so a time exactly at the start or end is outside. Example: begin
     * 08:00, end 21:00, now 21:00 gives false.
     */
    public static boolean belongTime(Date nowTime, Date beginTime, Date endTime) {
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        return date.after(begin) && date.before(end);

    }



    /**
     * Bound to the main looper, so every view call below runs on the UI thread, whatever thread
     * posted the message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cases match the message codes above. medicineWindowData is read here, so it must
            // be set before its message is sent; the acceptance value travels in arg1.
            switch (msg.what) {
                case init_Data:
                    pickUpMedicineProgressView.initData(list);
                    break;
                case judgeIsAccept:
                    DebugLog.v("isMedicineProgressAccept","3");
                    pickUpMedicineProgressView.isMedicineProgressAccept(msg.arg1 == 1 , msg.obj);
                    break;
                case API_OK:
                    pickUpMedicineProgressView.loadMedicineProgressInfo(medicineWindowData);
            }
        }
    };


}
