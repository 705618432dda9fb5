/*
 * Sends a check-in request for one task and turns the server's reply into a success or failure
 * dialog on the fragment. callCheckInTask goes through the app's CheckInTask request and posts the
 * parsed result to a main-looper Handler, which calls the view. callCheckInTestIP posts the same
 * five fields as a form body over a plain HttpURLConnection on its own thread and reads the reply
 * with is2String.
 */
package org.pelnolia.app.checkIn;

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
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.register.CheckInTask;
import org.json.JSONObject;

public class NeihuCheckInPresenter {

  private static final String TAG = NeihuCheckInPresenter.class.getName();
  /**
   * Message codes for the handler below; they only need to differ from each other.
   */
  private final int API_SUCCESS = 11;
  private final int API_FAIL = 12;
  private Handler mHandler;
  private Context mContext;
  private NeihuCheckInView checkInView;

  NeihuCheckInPresenter(NeihuCheckInView checkInView, Context mContext) {
    this.mContext = mContext;
    this.checkInView = checkInView;
    // Bound to the main looper, so the dialogs are shown on the UI thread.
    this.mHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case API_SUCCESS:
            checkInView.showSuccessDialog((CheckInTask.Result) msg.obj);
            break;
          case API_FAIL:
            checkInView.showFailDialog((CheckInTask.Result) msg.obj);
            break;
          default:
            super.handleMessage(msg);
        }
      }
    };
  }

  /**
   * Builds the check-in form from the task's outpatient info and owner id; the division number is
   * sent unchanged as favorite_hospital_id, unlike CheckInPresenter, which converts it first.
   */
  void callCheckInTask(HomeGetTasks.Result.DataBean.TasksBean tasksBean) {
    try {
      ArrayMap<String, String> map = new ArrayMap<>();

      map.put("favorite_hospital_id", tasksBean.getOutpatient_info().getDivisionno());
      map.put("u_id", tasksBean.getOwner().getMeta_owner_id());
      map.put("roomno", tasksBean.getOutpatient_info().getRoomno());
      map.put("timedivisionno", tasksBean.getOutpatient_info().getTimedivisionno());
      map.put("regaccount", tasksBean.getOutpatient_info().getRegaccount());

      new CheckInTask(mContext, map, new AbstractRequest.ResultReceivedListener() {
        @Override public void resultSuccess(Object result) {
          // Gson writes the untyped result back to JSON and parses it into the typed Result.
          CheckInTask.Result checkInResult = new Gson().fromJson(new Gson().toJson(result),
              CheckInTask.Result.class);
          Message msg = new Message();
          // Return code 1 shows the success dialog and -1 the failure dialog, both with the server
          // result; any other code shows nothing.
          switch (checkInResult.getRtn_code()) {
            case -1:
              msg.what = API_FAIL;
              msg.obj = checkInResult;
              mHandler.sendMessage(msg);
              break;
            case 1:
              msg.what = API_SUCCESS;
              msg.obj = checkInResult;
              mHandler.sendMessage(msg);
              break;
          }
        }


        @Override public void resultFail(Object result) {
        }

        @Override public void initConnectionFail() {

        }

        @Override public void errorStatusCode(int i) {

        }

        @Override public void certificateVerifyFail() {

        }

        @Override public void jsonParsingFail(int errorStatusCode, String errorMsg) {

        }

        @Override public void sessionTimeout(Object data) {

        }
      }, null).execute();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  void callCheckInTestIP(HomeGetTasks.Result.DataBean.TasksBean tasksBean){
    // Runs on a new thread because Android does not allow network I/O on the main thread.
    new Thread(new Runnable() {
      @Override public void run() {
        String result = "";
        HttpURLConnection conn = null;
        try {
          URL url = new URL(" http://203.0.113.37/v1/checkin");
          conn = (HttpURLConnection) url.openConnection();
          // Connecting and reading each give up after 5000 ms, and the resulting exception is
          // caught below.
          conn.setConnectTimeout(5000);
          conn.setReadTimeout(5000);
          conn.setRequestMethod("POST");
          conn.setDoOutput(true);
          conn.setDoInput(true);

          // Fields are joined as name=value pairs with &, using the same names and order as the
          // map in callCheckInTask.
          String param = "favorite_hospital_id=" + tasksBean.getOutpatient_info().getDivisionno() + "&u_id=" + tasksBean.getOwner().getMeta_owner_id() + "&roomno=" + tasksBean.getOutpatient_info().getRoomno() + "&timedivisionno=" + tasksBean.getOutpatient_info().getTimedivisionno() + "&regaccount=" + tasksBean.getOutpatient_info().getRegaccount();
          OutputStream os = conn.getOutputStream();
          os.write(param.getBytes());
          os.close();
          conn.connect();

          // The body is read only for HTTP 200; any other status leaves result empty.
          int code = conn.getResponseCode();
          if(code == 200){
            InputStream is = conn.getInputStream();
            result = is2String(is);
            is.close();
            JSONObject object = new JSONObject(result);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The connection is released whether the request succeeded or threw.
          if (conn != null) {
            conn.disconnect();
          }
        }

      }
    }).start();
  }

  /**
   * Reads the stream line by line as UTF-8, joins the lines with no separator and trims the ends,
   * so a body of a, newline, b becomes ab. An empty stream gives an empty string, and a read error
   * stops early and returns what was read so far.
   */
  public String is2String(InputStream is) {
    String s = "";
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(is, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    StringBuffer buffer = new StringBuffer();
    while (true) {
      try {
        if (!((s = br.readLine()) != null)) break;
      } catch (IOException e) {
        e.printStackTrace();
        break;
      }
      buffer.append(s);
    }
    return buffer.toString().trim();
  }
}
