package org.pelnolia.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.network.api.message.MessageNoticeTask;
import org.pelnolia.app.network.api.payment.PaybillListTask;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The request path: AbstractRequest's three ways of sending params reach the backend stand-in, and its rtn_codes reach the listener. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void queryStringFormBodyAndJsonBodyReachTheBackend() throws Exception {
        // query string (GET): the departments of the branch sent
        ArrayMap<String, String> dept = new ArrayMap<>();
        dept.put("favorite_hospital_id", "C");
        Answer a = new Answer();
        new GetFindDivisionTask(context, IRequest.Method.GET, dept, a, null, false, "v1", "reg/dept").execute();
        GetFindDivisionTask.Result depts = a.await("resultSuccess");
        assertEquals(8, depts.getData().getDatas().size());
        assertEquals("AB200", depts.getData().getDatas().get(0).getDeptID());
        assertEquals("內科系", depts.getData().getDatas().get(0).getDeptGroupName());

        // form body (POST): the patient whose id and birthday were sent, with the phone the OTP can go to
        ArrayMap<String, String> user = new ArrayMap<>();
        user.put("u_id", "A123456789");
        user.put("Birthday", "19800101");
        user.put("favorite_hospital_id", "A");
        user.put("is_family", "false");
        a = new Answer();
        new User(context, user, a, null).execute();
        User.Result patient = a.await("resultSuccess");
        assertEquals("王小明", patient.getData().getName());
        assertTrue(patient.getData().isIs_login_by_otp());
        assertEquals("0912***678", patient.getData().getCellphones().get(0).getNumber());

        // raw JSON body (POST): that patient's bills at branch A, newest first
        a = new Answer();
        new PaybillListTask(context, "A123456789", "19800101", "A", a, null).execute();
        PaybillListTask.Result bills = a.await("resultSuccess");
        assertEquals(2, bills.getData().getList().size());
        assertEquals("心臟內科", bills.getData().getList().get(0).getCost_name());
        assertEquals("陳志強", bills.getData().getList().get(0).getDr_name());
    }

    @Test
    public void unknownPatientFailsAndNoSessionTimesOut() throws Exception {
        // -99: no such patient, shown with the backend's title and message
        ArrayMap<String, String> user = new ArrayMap<>();
        user.put("u_id", "Z999999999");
        user.put("Birthday", "19800101");
        user.put("is_family", "false");
        Answer a = new Answer();
        new User(context, user, a, null).execute();
        AbstractRequest.FailResult fail = a.await("resultFail");
        assertEquals("查無資料", fail.getTitle());
        assertTrue(fail.getMessage().contains("查無此身分證字號"));

        // -100: the message badge needs a logged-in session, and this patient (no cellphone, so no OTP login) has none
        ArrayMap<String, String> notice = new ArrayMap<>();
        notice.put("u_id", "B223456789");
        a = new Answer();
        new MessageNoticeTask(context, notice, a, null).execute();
        AbstractRequest.SessionTimeoutResult timeout = a.await("sessionTimeout");
        assertEquals("登入逾時", timeout.getTitle());
    }

    /** Records the first callback (they run on the request's worker thread) and hands it over with a bounded wait. */
    private static final class Answer implements AbstractRequest.ResultReceivedListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile String callback;
        private volatile Object result;

        private void end(String name, Object value) {
            if (done.getCount() == 0) return;
            callback = name;
            result = value;
            done.countDown();
        }

        @SuppressWarnings("unchecked")
        <T> T await(String expected) throws InterruptedException {
            assertTrue("no answer within 30 s", done.await(30, TimeUnit.SECONDS));
            assertEquals(expected, callback);
            return (T) result;
        }

        @Override public void initConnectionFail() { end("initConnectionFail", null); }
        @Override public void sessionTimeout(Object r) { end("sessionTimeout", r); }
        @Override public void resultSuccess(Object r) { end("resultSuccess", r); }
        @Override public void resultFail(Object r) { end("resultFail", r); }
        @Override public void errorStatusCode(int code) { end("errorStatusCode", code); }
        @Override public void certificateVerifyFail() { end("certificateVerifyFail", null); }
        @Override public void jsonParsingFail(int code, String data) { end("jsonParsingFail", data); }
    }
}
