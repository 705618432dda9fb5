/*
 * Turns registrations into the check-in cards that match a given room code, and sends the check-in
 * request for one card. Each registration becomes a SHA-256 hex digest of its division, see date,
 * cost code, time division and either its room number or a fixed literal. It is kept only if that
 * digest equals the room code passed in. Registrations come either from an already loaded task
 * list or from the register query API, which also keeps only those whose see date is today.
 * Results are posted to one main-looper Handler, which calls back the CheckInView.
 */
package org.pelnolia.app.checkIn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.register.CheckInTask;
import org.pelnolia.app.registration.QueryRegisterTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;

public class CheckInPresenter {
  private static final String TAG = CheckInPresenter.class.getName();
  /**
   * Message codes for the handler below; they only need to differ from each other within this
   * class.
   */
  private final int MAPPING_RESULT = 11;
  private final int API_CHECK_IN_SUCCESS = 22;
  private final int API_FAIL = 33;

  /**
   * Bound to the main looper, so view callbacks run on the UI thread whichever thread posts the
   * message.
   */
  private Handler mHandler;
  private Context mContext;
  private CheckInView checkInView;

  public CheckInPresenter(CheckInView checkInView, Context mContext) {
    this.mContext = mContext;
    this.checkInView = checkInView;
    this.mHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // MAPPING_RESULT carries a list of CheckInModel items, cast to List<Object> to fit the
        // view's signature; the success message also carries the card's list position in arg1.
        switch (msg.what) {
          case MAPPING_RESULT:
            checkInView.updateList((List<Object>) msg.obj);
            break;
          case API_CHECK_IN_SUCCESS:
            checkInView.checkInSuccess((CheckInModel)msg.obj, msg.arg1);
            break;
          case API_FAIL:
            checkInView.checkInFail((CheckInTask.Result) msg.obj);
            break;
          default:
            super.handleMessage(msg);
        }
      }
    };
  }

  /**
   * Computes a digest for each task the same way as the query path and posts the matching tasks as
   * CheckInModel items, with no date check. An empty task list posts an empty list. roomObj, the
   * division number and the cost number must be non-null, or the comparison or the switch throws.
   */
  public void mappingCheckList(List<HomeGetTasks.Result.DataBean.TasksBean> checkInList, String roomObj) {
    List<CheckInModel> mappingList = new ArrayList<>();
    for (int i = 0; i < checkInList.size(); i++){
      String divisionNo = checkInList.get(i).getOutpatient_info().getDivisionno();
      String costNo = checkInList.get(i).getOutpatient_info().getCostno();
      String timeDivisionNo = checkInList.get(i).getOutpatient_info().getTimedivisionno();
      DebugLog.v("nick", divisionNo + "-" + costNo + "-" + timeDivisionNo);
      String code = "-";

      // Division 005 renumbers its time division before hashing, for example 2 becomes 7, while
      // the model built below keeps the original value.
      if (divisionNo.equals("005")){
        timeDivisionNo = changeTimeDivisionNoFor005(timeDivisionNo);
      }
      // Cost codes AH100, CH100, DH100 and EAH00 hash the literal aaa in place of the room number,
      // so every room under those costs gives the same digest; for division 005, cost AH100 and
      // time 2 the hashed text is 005-<seedate>-AH100-7-aaa.
      switch (costNo){
        case "AH100":
        case "CH100":
        case "DH100":
        case "EAH00":
          DebugLog.v("nick",
              divisionNo + "-" + checkInList.get(i).getSeedate() + "-" + costNo + "-" + timeDivisionNo + "-" + "aaa");
          code = shaEncrypt(divisionNo + "-" + checkInList.get(i).getSeedate()+ "-" + costNo + "-" + timeDivisionNo + "-" + "aaa");
          break;
          default:
            DebugLog.v("nick",
                divisionNo + "-" + checkInList.get(i).getSeedate() + "-" + costNo + "-" + timeDivisionNo + "-" + checkInList.get(i).getOutpatient_info().getRoomno());
          code = shaEncrypt(divisionNo + "-" + checkInList.get(i).getSeedate() + "-" + costNo + "-" + timeDivisionNo + "-" + checkInList.get(i).getOutpatient_info().getRoomno());
            DebugLog.v("nick_com", code);
            break;
      }
      // shaEncrypt returns null only when SHA-256 is unavailable, and then no task matches.
      if (roomObj.equals(code)) {
        // The owner's meta id fills the patient-id slot and the outpatient cost name the fourth
        // slot.
        mappingList.add(
            new CheckInModel(
                checkInList.get(i).getOutpatient_info().getDivisionno(),
                checkInList.get(i).getOwner().getMeta_owner_id(),
                checkInList.get(i).getChartname(),
                checkInList.get(i).getOutpatient_info().getCostname(),
                checkInList.get(i).getOutpatient_info().getDrname(),
                checkInList.get(i).getOutpatient_info().getRegno(),
                checkInList.get(i).getOutpatient_info().getRoomlocation(),
                checkInList.get(i).getOutpatient_info().getRoomno(),
                checkInList.get(i).getOutpatient_info().getTimedivisionno(),
                checkInList.get(i).getOutpatient_info().getRegaccount(),
                checkInList.get(i).getOutpatient_info().isCheckin(),
                String.valueOf(checkInList.get(i).getOutpatient_info().getOutpatient_status_code()))
        );
      }
    }

    // Posting instead of calling the view directly keeps the list update on the main thread.
    Message msg = new Message();
    msg.what = MAPPING_RESULT;
    msg.obj = mappingList;
    mHandler.sendMessage(msg);
  }

  /**
   * Fetches every registration for u_id across all hospitals from the register query endpoint,
   * keeps those seen today whose digest equals roomObj, and posts the result. Every failure
   * callback posts the list as it stands, so the view is still refreshed.
   */
  public void queryQueryRegisterAPIAndMapping(String u_id, String roomObj){
    List<CheckInModel> mappingList = new ArrayList<>();
    // Round-tripping through Integer.parseInt drops any leading zeros and throws
    // NumberFormatException if the formatted text is not an integer; the result is compared as a
    // string with each registration's see date.
    String nowDate = String.valueOf(Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance())));

    try {
      ArrayMap<String, String> map = new ArrayMap<>();
      map.put("u_id", u_id);
      map.put("favorite_hospital_id", "ALL");

      new QueryRegisterTask(mContext, IRequest.Method.POST, map, new AbstractRequest.ResultReceivedListener() {
        @Override public void resultSuccess(Object result) {
          // Gson writes the untyped result back to JSON and parses it into the typed Result,
          // whatever object the request layer produced.
          QueryRegisterTask.Result queryRegisterResult = new Gson().fromJson(new Gson().toJson(result),QueryRegisterTask.Result.class);

          // Only return code 1 fills the list; any other code posts an empty one.
          if(queryRegisterResult.getRtn_code() == 1){
            for (int i = 0; i < queryRegisterResult.getData().getRegdata().size(); i++){
              String code = "----";
              String divisionNo = queryRegisterResult.getData().getRegdata().get(i).getDivisionno();
              String costNo = queryRegisterResult.getData().getRegdata().get(i).getCostno();
              String timeDivisionNo = queryRegisterResult.getData().getRegdata().get(i).getTimedivisionno();

              if (divisionNo.equals("005")){
                timeDivisionNo = changeTimeDivisionNoFor005(timeDivisionNo);
              }
              switch (costNo){
                case "AH100":
                case "CH100":
                case "DH100":
                case "EAH00":
                  DebugLog.v("nick",
                      divisionNo + "-" + queryRegisterResult.getData().getRegdata().get(i).getSeedate() + "-" + costNo + "-" + timeDivisionNo + "-" + "aaa");
                  code = shaEncrypt(divisionNo + "-" + queryRegisterResult.getData().getRegdata().get(i).getSeedate()+ "-" + costNo + "-" + timeDivisionNo + "-" + "aaa");
                  break;
                default:
                  DebugLog.v("nick",
                      divisionNo + "-" + queryRegisterResult.getData().getRegdata().get(i).getSeedate() + "-" + costNo + "-" + timeDivisionNo + "-" + queryRegisterResult.getData().getRegdata().get(i).getRoomno());
                  code = shaEncrypt(divisionNo + "-" + queryRegisterResult.getData().getRegdata().get(i).getSeedate() + "-" + costNo + "-" + timeDivisionNo + "-" + queryRegisterResult.getData().getRegdata().get(i).getRoomno());
                  DebugLog.v("nick_com", code);
                  break;
              }

              // Both the see date and the digest must match.
              if (nowDate.equals(queryRegisterResult.getData().getRegdata().get(i).getSeedate()) && roomObj.equals(code)) {
                // Here the chart number fills the second slot and the department name the fourth,
                // where mappingCheckList passes the owner id and the cost name.
                mappingList.add(
                    new CheckInModel(
                        queryRegisterResult.getData().getRegdata().get(i).getDivisionno(),
                        queryRegisterResult.getData().getRegdata().get(i).getChartno(),
                        queryRegisterResult.getData().getRegdata().get(i).getChartname(),
                        queryRegisterResult.getData().getRegdata().get(i).getDeptname(),
                        queryRegisterResult.getData().getRegdata().get(i).getDrname(),
                        queryRegisterResult.getData().getRegdata().get(i).getRegno(),
                        queryRegisterResult.getData().getRegdata().get(i).getRoomlocation(),
                        queryRegisterResult.getData().getRegdata().get(i).getRoomno(),
                        queryRegisterResult.getData().getRegdata().get(i).getTimedivisionno(),
                        queryRegisterResult.getData().getRegdata().get(i).getRegaccount(),
                        queryRegisterResult.getData().getRegdata().get(i).getCheckin(),
                        queryRegisterResult.getData().getRegdata().get(i).getOutpatient_status_code())
                );
              }
            }
          }
          DebugLog.v("nick", new Gson().toJson(mappingList));
          Message msg = new Message();
          msg.what = MAPPING_RESULT;
          msg.obj = mappingList;
          mHandler.sendMessage(msg);
        }

        // Posts mappingList unchanged; no failure path adds to it, so it is normally empty.
        @Override public void resultFail(Object result) {
          Message msg = new Message();
          msg.what = MAPPING_RESULT;
          msg.obj = mappingList;
          mHandler.sendMessage(msg);
        }
        // Every transport or parsing failure is routed to resultFail with null.
        @Override public void initConnectionFail() { resultFail(null); }
        @Override public void errorStatusCode(int i) { resultFail(null); }
        @Override public void certificateVerifyFail() { resultFail(null); }
        @Override public void jsonParsingFail(int errorStatusCode, String errorMsg) { resultFail(null); }
        @Override public void sessionTimeout(Object data) { resultFail(null); }
      }, null, true, "v1", "reg/queryregister").execute();
    } catch (UnsupportedEncodingException e) {
      // An encoding failure while building the request is only logged and no message is posted, so
      // the view is not refreshed.
      DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
    }
  }

  /**
   * Sends the check-in for one card and reports through the handler. Return code 1 posts success
   * with the model and itemPosition, so the view can update that row. -1 posts failure with the
   * server result, and any other code posts nothing.
   */
  public void callCheckInTask(CheckInModel checkInModel, int itemPosition) {
    try {
      ArrayMap<String, String> map = new ArrayMap<>();

      // The division number is converted by DivisionUtils before being sent as
      // favorite_hospital_id.
      map.put("favorite_hospital_id", DivisionUtils.parserDivisionCode(checkInModel.getDivNo()));
      map.put("u_id", checkInModel.getPatientId());
      map.put("roomno", checkInModel.getRoomNo());
      map.put("timedivisionno", checkInModel.getTimeDivisionNo());
      map.put("regaccount", checkInModel.getRegAccount());
      DebugLog.v("nick", new Gson().toJson(map));

      new CheckInTask(mContext, map, new AbstractRequest.ResultReceivedListener() {
        @Override public void resultSuccess(Object result) {
          CheckInTask.Result checkInResult = new Gson().fromJson(new Gson().toJson(result),
              CheckInTask.Result.class);
          Message msg = new Message();
          switch (checkInResult.getRtn_code()) {
            case -1:
              msg.what = API_FAIL;
              msg.obj = checkInResult;
              mHandler.sendMessage(msg);
              break;
            case 1:
              // A separate message is built for success; the one created above is sent only for
              // -1.
              Message msgSuccess = new Message();
              msgSuccess.what = API_CHECK_IN_SUCCESS;
              msgSuccess.obj = checkInModel;
              msgSuccess.arg1 = itemPosition;
              mHandler.sendMessage(msgSuccess);
              break;
          }
        }


        // Every failure becomes a CheckInTask.Result whose title is the failure message, so the
        // view handles a single failure type; result must be an AbstractRequest.FailResult or the
        // cast throws.
        @Override public void resultFail(Object result) {
          CheckInTask.Result failResult = new CheckInTask.Result();
          failResult.setRtn_msg_title(((AbstractRequest.FailResult) result).getMessage());
          mHandler.obtainMessage(API_FAIL, failResult).sendToTarget();
        }

        // Each transport failure wraps a localized message in a fail-result object for resultFail;
        // a certificate failure reuses the connection-failure text.
        @Override public void initConnectionFail() {
          resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
        }

        @Override public void errorStatusCode(int i) {
          resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, i)));
        }

        @Override public void certificateVerifyFail() {
          resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
        }

        @Override public void jsonParsingFail(int errorStatusCode, String errorMsg) {
          resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, errorStatusCode)));
        }

        // The timeout payload is passed on unchanged, so it goes through the same FailResult cast.
        @Override public void sessionTimeout(Object data) {
          resultFail(data);
        }
      }, null).execute();
    } catch (UnsupportedEncodingException e) {
      // An encoding failure only prints the stack trace, and neither callback reaches the view.
      e.printStackTrace();
    }
  }

  /**
   * Returns the SHA-256 digest of the string's bytes, in the platform default charset, as 64
   * lowercase hex characters, or null if the algorithm is unavailable.
   */
  public static String shaEncrypt(String string) {
    byte[] bt = string.getBytes();
    MessageDigest sha1 = null;
    try {
      sha1 = MessageDigest.getInstance("SHA-256");
      sha1.update(bt);
      return bytes2Hex(sha1.digest());
    } catch (NoSuchAlgorithmException e) {
    }
    return null;
  }

  /**
   * Turns each byte into two lowercase hex digits. Masking with 0xFF turns byte -1 into 255,
   * giving ff, and byte 10 gives a, which is padded to 0a. An empty array gives an empty string.
   */
  public static String bytes2Hex(byte[] bts) {
    String des = "";
    String tmp = null;
    for (int i = 0; i < bts.length; i++) {
      tmp = (Integer.toHexString(bts[i] & 0xFF));
      if (tmp.length() == 1) {
        des += "0";
      }
      des += tmp;
    }
    return des;
  }

  /**
   * Maps time division 1, 2 and 3 to 5, 7 and 9 for division 005 digests; any other value is
   * returned unchanged, and null throws in the switch.
   */
  public String changeTimeDivisionNoFor005(String nowTimeDivision){
    switch (nowTimeDivision){
      case "1":
        return "5";
      case "2":
        return "7";
      case "3":
        return "9";
      default:
        return nowTimeDivision;
    }
  }
}
