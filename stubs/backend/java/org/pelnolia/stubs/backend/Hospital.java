// Stand-in for the hospital's backend, which can't be had here: its data (data.json), its state and its answers.
package org.pelnolia.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every answer is computed from the request, data.json and what earlier requests changed (registrations,
 * OTPs, login sessions, bookings, replies, read/deleted messages), kept while the server runs.
 * Envelope: {rtn_code, rtn_msg_title, rtn_msg, data}; a wrong request gets -99 with a title and message,
 * a request that needs a logged-in user whose session is unknown or idle for 30 minutes gets -100.
 */
final class Hospital {
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DASHED = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final long OTP_MILLIS = 10 * 60_000L;
    private static final long SESSION_MILLIS = 30 * 60_000L;

    private final JsonObject data;
    private final File files;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JsonObject> patients = new LinkedHashMap<>();
    private final List<Reg> regs = new ArrayList<>();
    private final Map<String, String[]> otps = new HashMap<>();      // serial_no -> {u_id, code, sent at}
    private final Map<String, String> lastOtp = new HashMap<>();     // u_id -> code
    private final Map<String, Long> sessions = new HashMap<>();      // u_id -> last use
    private final Set<String> loggedInOnce = new HashSet<>();
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private final Map<String, JsonObject> reserves = new HashMap<>(); // admission barcode -> reservation
    private final Map<String, String[]> replies = new HashMap<>();    // msg_no -> {Y/N, yyyyMMdd, HHmmss}
    private final Map<String, String[]> examBookings = new HashMap<>(); // order barcode -> {date, HHmm, slot key}
    private final Set<String> takenExamSlots = new HashSet<>();
    private final Map<String, String> refills = new HashMap<>();      // term_treat_code -> booking date
    private final List<JsonObject> surveys = new ArrayList<>();
    private int serial;
    private int account;

    /** A registration made through v1/reg/register or v1/reg/insertfirstreg. */
    private static final class Reg {
        String uuid, regaccount, uId, branch, costno, drno, seedate, time, roomno;
        int regno;
        boolean checkin;
    }

    Hospital(File dataFile, File files) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.files = files;
        for (JsonElement p : data.getAsJsonArray("patients")) patients.put(s(p, "id"), p.getAsJsonObject().deepCopy());
        for (JsonElement m : data.getAsJsonArray("messages")) {
            JsonObject msg = m.getAsJsonObject().deepCopy();
            msg.addProperty("sendDate", ymd(today().plusDays(msg.get("day").getAsInt())));
            messages.put(s(msg, "id"), msg);
        }
    }

    synchronized String otp(String serialNo) {
        String[] o = otps.get(serialNo);
        return o == null ? null : o[1];
    }

    synchronized String lastOtp(String uId) {
        return lastOtp.get(uId);
    }

    /** The answer to path (e.g. "v1/reg/dept"), or null when there is no such endpoint. */
    synchronized JsonObject answer(String path, Map<String, String> p, JsonElement json) {
        switch (path) {
            case "v1/appVer": return appVer(p);
            case "v1/settings": return settings(p);
            case "v2/user": return user(p);
            case "v1/otp/sending": return otpSending(p);
            case "v1/otp/verification": return otpVerification(p);
            case "v1/user/logout": return logout(p);
            case "v2/tasks": return tasks(p);
            case "v1/tasks/outpatient": return outpatient(p);
            case "v1/lab/examination_related": return examinationRelated(p);
            case "v1/msgfolder/notice": return msgNotice(p);
            case "v1/msgfolder/query": return msgQuery(p);
            case "v1/msgfolder/readed": return msgChange(json, "readed");
            case "v1/msgfolder/unread": return msgChange(json, "unread");
            case "v1/msgfolder/delete": return msgChange(json, "delete");
            case "v1/reg/dept": return dept(p);
            case "v3/reg/drschedule": return drSchedule(p);
            case "v1/reg/register": return register(p, false);
            case "v1/reg/insertfirstreg": return register(p, true);
            case "v1/reg/cancelregister": return cancel(p);
            case "v1/reg/queryregister": return queryRegister(p);
            case "v1/checkin": return checkin(p);
            case "v1/regprogress": return regProgress(p);
            case "v1/regprogress/detail": return regProgressDetail(p);
            case "v1/lab/blood": return counters(p.get("divno"), "blood", true);
            case "v1/lab/checkroom": return counters(p.get("favorite_hospital_id"), "checkroom", false);
            case "v1/medicine/receive": return counters(p.get("divno"), "medicine", false);
            case "v1/medicine/query": return medicineQuery(p);
            case "v1/medicine/remind": return medicineRemind(p);
            case "v1/oph/date": return refillDates(p);
            case "v1/oph": return refillApply(p);
            case "v1/admission/info": return admissionInfo(p);
            case "v1/admission/reserve": return admissionReserve(p);
            case "v1/admission/reply": return admissionReply(p);
            case "v1/breast-us-booking/QueryPatientOrder": return usOrder(p);
            case "v1/breast-us-booking/QueryScheduleListDay": return usDays(p);
            case "v1/breast-us-booking/QueryScheduleListTime": return usTimes(p);
            case "v1/breast-us-booking/InsertToSch": return usBook(p);
            case "v1/risbooking/QueryPatientOrder": return risOrder(p);
            case "v1/risbooking/QueryScheduleListDay": return risDays(p);
            case "v1/risbooking/QueryScheduleListTime": return risTimes(p);
            case "v1/risbooking/InsertToSchList": return risBook(p);
            case "v1/paybill/list": return paybill(p);
            case "v1/hedu-bot/ask": return healthBot(p);
            case "v2/more/satisfaction": return satisfaction(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- start-up

    private JsonObject appVer(Map<String, String> p) {
        return ok(o("app_version", appVersion(p.get("app_current_version")), "bulletin", bulletin()));
    }

    private JsonObject settings(Map<String, String> p) {
        JsonObject app = data.getAsJsonObject("app");
        JsonArray web = new JsonArray();
        for (Map.Entry<String, JsonElement> e : app.getAsJsonObject("webview_functions").entrySet()) {
            web.add(o("fun_id", e.getKey(), "url", e.getValue().getAsString()));
        }
        List<String> all = new ArrayList<>();
        for (JsonElement b : data.getAsJsonArray("branches")) all.add(s(b, "divisionno"));
        JsonObject pages = app.getAsJsonObject("home_pages");
        JsonObject d = o("webview_functions", web,
                "sqlite", download("sqlite", p.get("app_sqlite_version")),
                "local_html", download("local_html", p.get("app_local_html_version")),
                "satisfaction_survey", o("flag", false, "startdate", ymd(today().minusDays(1)), "enddate", ymd(today().plusDays(30))),
                "special_register", o("flag", true, "url", "https://reg.hospital.example/special/register"),
                "check_tocc", o("flag", true, "booking_url", s(pages.get("tocc"), "booking_url"), "query_url", s(pages.get("tocc"), "query_url")),
                "covid19_exm_report", o("flag", false, "url", ""),
                "videoODP", o("flag", true, "booking_url", "https://reg.hospital.example/video/booking", "query_url", "https://reg.hospital.example/video/query", "name", "視訊門診預約"),
                "medical_experience", o("flag", true, "url", "https://app.medical.example/survey/experience.html", "divisionno", a(all.toArray())),
                "cancerreservation", o("flag", true, "url", "https://hospital.example/ec99/rwd102/cancer_reservation.asp", "divisionno", a(all.toArray())),
                "emptempandtocc", o("flag", true, "url", "https://app.medical.example/staff/tocc.html"),
                "querytpmi", o("flag", false, "url", ""),
                "anesthesiaBean", o("flag", true, "url", "https://reg.hospital.example/anesthesia", "name", "麻醉評估", "divisionno", a(all.toArray())),
                "payfunc", o("flag", true, "divisionno", a(all.toArray())),
                "covidvideoODP", o("flag", true, "url", "https://reg.hospital.example/covid/video", "name", "COVID 視訊門診", "divisionno", a(all.toArray())),
                "checkin", o("flag", true, "name", "門診報到", "divisionno", a(all.toArray())),
                "inhospitalinfo", o("flag", true, "name", "住院資訊", "divisionno", a(all.toArray())),
                "preevaluation", o("flag", true, "url", "https://reg.hospital.example/pre-evaluation", "name", "術前評估", "divisionno", a(all.toArray())),
                "directorwords", o("flag", true, "url", "", "divisionno", a(all.toArray())),
                "chartrecordsurvey", o("flag", true, "url", "https://app.medical.example/survey/chart.html", "divisionno", a(all.toArray())),
                "preventiveexam", page(pages, "preventiveexam", all),
                "faq", page(pages, "faq", all),
                "strengtheninginfo", page(pages, "strengtheninginfo", all),
                "shuttlereservation", o("flag", false, "name", "", "url", "", "divisionno", a()),
                "admissionReservation", o("flag", true, "name", "住院申請", "divisionno", a(all.toArray())),
                "outpatientPaymentRecords", o("flag", true, "name", "門診繳費紀錄", "divisionno", a(all.toArray())),
                "ctMriReservation", o("flag", true, "name", "CT/MRI 檢查預約", "divisionno", a(all.toArray())),
                "breastUsReservation", o("flag", true, "name", "乳房超音波預約", "divisionno", a(all.toArray())),
                "app_version", appVersion(null),
                "bulletin", bulletin());
        return ok(d);
    }

    /** A home-tab web page from data.json (app.home_pages), shown at every branch. */
    private JsonObject page(JsonObject pages, String key, List<String> all) {
        return o("flag", true, "name", s(pages.get(key), "name"), "url", s(pages.get(key), "url"), "divisionno", a(all.toArray()));
    }

    /** The announcement of a newer version goes only to an app that says it runs an older one. */
    private JsonObject appVersion(String current) {
        String latest = s(data.getAsJsonObject("app"), "latest_version");
        boolean older = false;
        if (current != null && current.matches("\\d+(\\.\\d+)*")) {
            String[] c = current.split("\\."), l = latest.split("\\.");
            for (int i = 0; i < l.length; i++) {
                int ci = i < c.length ? Integer.parseInt(c[i]) : 0, li = Integer.parseInt(l[i]);
                if (ci != li) {
                    older = ci < li;
                    break;
                }
            }
        }
        return o("latest_version", latest, "is_forced_update", false,
                "announcement", older ? o("title", "新版本通知", "message", "App 已有新版本 " + latest + "，請更新後使用。") : null);
    }

    private JsonElement bulletin() {
        JsonElement b = data.getAsJsonObject("app").get("bulletin");
        return b == null ? JsonNull.INSTANCE : b;
    }

    /** sqlite / local_html: is_update only when the app's version (e.g. "v0") is below the one held and its file is there. */
    private JsonObject download(String kind, String appVersion) {
        JsonObject f = data.getAsJsonObject("app").getAsJsonObject("files").getAsJsonObject(kind);
        String version = s(f, "version");
        File file = new File(files, s(f, "file"));
        if (!file.isFile()) return o("is_update", false, "download_url", "", "checksum", "", "version", version);
        boolean older = versionNumber(appVersion) < versionNumber(version);
        return o("is_update", older, "download_url", "https://app.medical.example/files/" + file.getName(),
                "checksum", md5(file), "version", version);
    }

    private static int versionNumber(String v) {
        String digits = v == null ? "" : v.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String md5(File f) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- member

    private JsonObject user(Map<String, String> p) {
        JsonObject pt = patient(p.get("u_id"));
        if (pt == null) return fail("查無資料", "查無此身分證字號的就診紀錄，請確認後再輸入。");
        String birthday = p.get("Birthday");
        if (birthday != null && !birthday.equals(s(pt, "birthday"))) return fail("資料不符", "身分證字號與出生日期不符，請確認後再輸入。");
        JsonArray phones = new JsonArray();
        for (JsonElement c : pt.getAsJsonArray("cellphones")) phones.add(o("phone_key", s(c, "phone_key"), "number", mask(s(c, "number"))));
        boolean byOtp = phones.size() > 0;
        JsonObject d = o("id", s(pt, "id"), "name", s(pt, "name"), "is_new_user", !loggedInOnce.contains(s(pt, "id")),
                "is_login_by_otp", byOtp, "cellphones", phones);
        return byOtp ? ok(d) : env(1, "無法以簡訊驗證登入", "本院沒有您的手機號碼，請至掛號櫃檯更新聯絡資料後再登入。", d);
    }

    private JsonObject otpSending(Map<String, String> p) {
        JsonObject pt = patient(p.get("u_id"));
        if (pt == null) return fail("查無資料", "查無此身分證字號的就診紀錄。");
        String number = null;
        for (JsonElement c : pt.getAsJsonArray("cellphones")) {
            if (s(c, "phone_key").equals(p.get("phone_key"))) number = s(c, "number");
        }
        if (number == null) return fail("手機號碼錯誤", "請選擇本院留存的手機號碼。");
        String serialNo = String.format("S%08d", ++serial);
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(serialNo, new String[]{s(pt, "id"), code, String.valueOf(System.currentTimeMillis())});
        lastOtp.put(s(pt, "id"), code);
        return env(1, "驗證碼已發送", "", o("serial_no", serialNo, "text_msg", "驗證碼已傳送至 " + mask(number) + "，10 分鐘內有效。"));
    }

    private JsonObject otpVerification(Map<String, String> p) {
        String[] sent = otps.get(p.get("serial_no"));
        String uId = up(p.get("u_id"));
        if (sent == null || !sent[0].equals(uId) || System.currentTimeMillis() - Long.parseLong(sent[2]) > OTP_MILLIS) {
            return fail("驗證失敗", "驗證碼已失效，請重新發送驗證碼。");
        }
        if (!sent[1].equals(p.get("verify_otp"))) return fail("驗證碼錯誤", "您輸入的驗證碼不正確，請重新輸入。");
        otps.remove(p.get("serial_no"));
        sessions.put(uId, System.currentTimeMillis());
        boolean first = loggedInOnce.add(uId);
        JsonObject pt = patients.get(uId);
        JsonObject r = env(1, first ? "歡迎使用" : "登入成功", first ? "您已完成登入，可開始使用掛號、查詢等服務。" : "",
                o("id", uId, "name", s(pt, "name")));
        r.add("verify_msg", new JsonArray());
        return r;
    }

    private JsonObject logout(Map<String, String> p) {
        JsonObject timeout = needsLogin(p.get("u_id"));
        if (timeout != null) return timeout;
        sessions.remove(up(p.get("u_id")));
        return env(1, "", "已登出", o("id", up(p.get("u_id"))));
    }

    /** -100 unless u_id is logged in (OTP verified, not logged out, used within 30 minutes); touches the session. */
    private JsonObject needsLogin(String uId) {
        Long last = sessions.get(up(uId));
        long now = System.currentTimeMillis();
        if (last == null || now - last > SESSION_MILLIS) {
            sessions.remove(up(uId));
            return env(-100, "登入逾時", "您的登入已逾時，請重新登入。", null);
        }
        sessions.put(up(uId), now);
        return null;
    }

    // ---------------------------------------------------------------- home

    private JsonObject tasks(Map<String, String> p) {
        JsonArray list = new JsonArray();
        String id = up(p.get("ID"));
        if (id.isEmpty()) {
            list.add(task("suggest-login", "suggest-login", "", "", null, "登入後可查看您的看診、檢查提醒",
                    "登入後即可在首頁看到您與家人的掛號、檢查及住院提醒。"));
            return ok(o("datas", list));
        }
        List<String> ids = new ArrayList<>();
        ids.add(id);
        for (String f : nz(p.get("family_id")).split(",")) if (!f.trim().isEmpty()) ids.add(up(f));
        List<JsonObject> found = new ArrayList<>();
        String today = ymd(today());
        for (String uId : ids) {
            JsonObject pt = patients.get(uId);
            if (pt == null) continue;
            for (Reg r : regs) {
                if (!r.uId.equals(uId) || r.seedate.compareTo(today) < 0) continue;
                JsonObject t = task("outpatient", r.uuid, r.seedate, r.seedate, pt,
                        String.format("%s %s %s醫師", deptName(r.costno), timeName(r.time), s(doctor(r.drno), "drname")), "");
                fillOutpatient(t, r);
                found.add(t);
            }
            for (Map.Entry<String, String[]> b : examBookings.entrySet()) {
                JsonObject order = examOrder(b.getKey());
                if (!s(order, "u_id").equals(uId) || b.getValue()[0].compareTo(today) < 0) continue;
                String type = s(order, "exam_type_name").isEmpty() ? s(order, "examtypename") : s(order, "exam_type_name");
                JsonObject t = task("examination", "exam-" + b.getKey(), b.getValue()[0], "", pt, type, "");
                JsonObject br = branch(order.has("branch") ? s(order, "branch") : s(order, "requestno").substring(0, 1));
                t.add("examination_info", o("examination_date", b.getValue()[0], "examination_time", b.getValue()[1],
                        "examination_type_name", type, "divisionno", s(br, "divisionno"), "resourcelocation", examLocation(order),
                        "examination_type_no", order.has("examtypeno") ? s(order, "examtypeno") : "US"));
                found.add(t);
            }
            found.addAll(hospitalTasks(pt));
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("admissions").entrySet()) {
                JsonObject n = e.getValue().getAsJsonObject();
                if (!s(n, "u_id").equals(uId) || !reserves.containsKey(e.getKey()) || !n.has("arranged")) continue;
                JsonObject arr = n.getAsJsonObject("arranged");
                String[] reply = replies.getOrDefault(s(n, "msg_no"), new String[]{"", "", ""});
                JsonObject t = task("admission_reply", "adm-" + s(n, "msg_no"), today, "", pt, "住院床位安排", "");
                t.add("admission_info", o("division_no", s(branch(s(n, "branch")), "divisionno"), "msg_no", s(n, "msg_no"),
                        "bed_rank", s(arr, "bed_rank"), "arrange_date", ymd(today().plusDays(arr.get("date").getAsInt())),
                        "arrange_time", s(arr, "time"), "reply_status", reply[0], "update_date", reply[1], "update_time", reply[2],
                        "contact", n.get("admission_center"), "reply_notice", s(n, "reply_notice")));
                found.add(t);
            }
        }
        found.sort(Comparator.comparing(t -> s(t, "meta_task_date")));
        for (JsonObject t : found) list.add(t);
        if (list.size() == 0) list.add(task("empty", "empty", today, "", null, "目前沒有待辦事項", "您近期沒有掛號、檢查或住院提醒。"));
        return ok(o("datas", list));
    }

    /**
     * The patient's tasks from the hospital's own records (data.json): exams it booked, reports completed in the last
     * week (with the patient's next visit to that doctor, if booked), pre-orders and the refill pick-up window of
     * bags with a next visit. (Take-medicine cards the app makes itself from the bags it stored.)
     */
    private List<JsonObject> hospitalTasks(JsonObject pt) {
        List<JsonObject> list = new ArrayList<>();
        String uId = s(pt, "id");
        LocalDate today = today();
        for (JsonElement e : data.getAsJsonArray("exam_appointments")) {
            LocalDate d = today.plusDays(e.getAsJsonObject().get("day").getAsInt());
            if (!s(e, "u_id").equals(uId) || d.isBefore(today)) continue;
            String name = s(data.getAsJsonObject("exam_related").get(s(e, "type")), "examtypeName");
            JsonObject t = task("examination", "exam-" + s(e, "id"), ymd(d), "", pt, name, s(e, "notice"));
            t.add("examination_info", o("examination_date", ymd(d), "examination_time", s(e, "time"), "examination_type_name", name,
                    "divisionno", s(branch(s(e, "branch")), "divisionno"), "resourcelocation", s(e, "location"), "examination_type_no", s(e, "type")));
            list.add(t);
        }
        for (JsonElement e : data.getAsJsonArray("reports")) {
            LocalDate d = today.plusDays(e.getAsJsonObject().get("day").getAsInt());
            if (!s(e, "u_id").equals(uId) || d.isBefore(today.minusDays(7)) || d.isAfter(today)) continue;
            JsonObject doc = doctor(s(e, "drno"));
            Reg next = null;
            for (Reg r : regs) {
                if (r.uId.equals(uId) && r.drno.equals(s(e, "drno")) && r.seedate.compareTo(ymd(today)) >= 0 && (next == null || r.seedate.compareTo(next.seedate) < 0)) next = r;
            }
            JsonObject t = task("report-completed", "report-" + s(e, "id"), ymd(d), "", pt, s(e, "type"), "報告已完成，請回診由醫師為您說明檢查結果。");
            t.add("inspection_report_info", o("report_completed_date", ymd(d), "report_completed_time", s(e, "time"),
                    "report_completed_type", s(e, "type"), "costno", s(doc, "costno"), "costname", deptName(s(doc, "costno")),
                    "drname", s(doc, "drname"), "drno", s(doc, "drno"), "divisionno", s(branch(s(e, "branch")), "divisionno"),
                    "isregistered", next == null ? "尚未掛號回診" : "已掛號回診",
                    "regtime", next == null ? "立即掛號" : String.format("%s/%s/%s %s", next.seedate.substring(0, 4), next.seedate.substring(4, 6),
                            next.seedate.substring(6), timeName(next.time)), "uuid", next == null ? null : next.uuid));
            list.add(t);
        }
        for (JsonElement e : data.getAsJsonArray("pre_orders")) {
            LocalDate d = today.plusDays(e.getAsJsonObject().get("day").getAsInt());
            if (!s(e, "u_id").equals(uId) || d.isBefore(today)) continue;
            JsonObject t = task("pre_order", "pre-" + s(e, "order_no"), ymd(d), "", pt, s(e, "card_type_title"), "");
            t.add("pre_order_info", o("card_type", s(e, "card_type"), "order_name", s(e, "order_name"), "exe_place", s(e, "exe_place"),
                    "chartno", s(pt, "chartno"), "card_type_title", s(e, "card_type_title"), "order_no", s(e, "order_no"),
                    "exec_cost_name", deptName(s(e, "exec_costno")), "print_memo", s(e, "print_memo"), "request_no", s(e, "request_no")));
            list.add(t);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("medicine_bags").entrySet()) {
            JsonObject bag = e.getValue().getAsJsonObject();
            if (!s(bag, "u_id").equals(uId)) continue;
            JsonObject doc = doctor(s(bag, "drno"));
            if (!bag.get("next_see").isJsonArray()) continue;
            LocalDate start = today.plusDays(bag.getAsJsonArray("next_see").get(0).getAsInt());
            LocalDate end = today.plusDays(bag.getAsJsonArray("next_see").get(1).getAsInt());
            if (end.isBefore(today)) continue;
            JsonObject t = task("take-prescription", "refill-" + e.getKey(), ymd(today), "", pt, "慢性處方箋領藥", "");
            t.add("prescriptionsreminder_info", o("costName", deptName(s(doc, "costno")), "costNo", s(doc, "costno"), "drName", s(doc, "drname"),
                    "drNo", s(doc, "drno"), "endDate", ymd(end), "endTime", "1700", "endTimeCode", "2", "medicineNumber", e.getKey(),
                    "startDate", ymd(start), "startTime", "0800", "startTimeCode", "1", "u_id", uId, "chartName", s(pt, "name"),
                    "divisionNo", s(branch(s(bag, "branch")), "divisionno")));
            list.add(t);
        }
        return list;
    }

    private JsonObject task(String type, String uuid, String date, String seedate, JsonObject owner, String title, String description) {
        JsonObject t = o("seedate", seedate, "arrivetime", "", "priority", "1", "chartname", owner == null ? "" : s(owner, "name"),
                "startseetime", "", "meta_task_type", type, "meta_task_date", date, "meta_task_uuid", uuid,
                "title", title, "description", description);
        if (owner != null) t.add("owner", o("meta_owner_id", s(owner, "id"), "owner_name", s(owner, "name")));
        return t;
    }

    private void fillOutpatient(JsonObject t, Reg r) {
        JsonObject br = branch(r.branch);
        JsonObject[] slot = slotOf(r);
        Progress pr = progress(r);
        t.addProperty("arrivetime", arriveTime(r));
        t.addProperty("startseetime", startTime(r.time));
        t.add("location", location(br, r.roomno));
        t.add("outpatient_info", o("regno", String.valueOf(r.regno), "nowregno", String.valueOf(pr.now), "divisionno", s(br, "divisionno"),
                "timedivisionno", r.time, "roomlocation", s(slot[1], "location"), "roomno", r.roomno, "costname", deptName(r.costno),
                "costno", r.costno, "regaccount", r.regaccount, "drname", s(slot[0], "drname"), "is_substituted", false,
                "substitution_message", "", "appointment_number", String.valueOf(r.regno), "outpatient_status_code", pr.code,
                "outpatient_status_description", pr.description, "current_progress_number", String.valueOf(pr.now),
                "coverdrname", "", "isCheckin", r.checkin, "isVideoODP", false));
    }

    private JsonObject location(JsonObject br, String room) {
        return o("meta_hospital_branch_id", s(br, "divisionno"), "meta_latitude", s(br, "lat"), "meta_longitude", s(br, "lng"),
                "hospital_branch", s(br, "name"), "branch_room", room);
    }

    private JsonObject outpatient(Map<String, String> p) {
        Reg r = regByUuid(p.get("uuid"));
        if (r == null) return fail("查無資料", "查無此門診資料，可能已取消掛號。");
        JsonObject pt = patients.get(r.uId);
        JsonObject br = branch(r.branch);
        JsonObject[] slot = slotOf(r);
        Progress pr = progress(r);
        boolean cancelable = !r.checkin && (r.seedate.compareTo(ymd(today())) > 0 || (r.seedate.equals(ymd(today())) && pr.code == 0));
        JsonArray numbers = new JsonArray();
        for (String[] n : queue(r.branch, r.seedate, r.time, r.roomno)) {
            boolean mine = n[0].equals(String.valueOf(r.regno));
            numbers.add(o("number", n[0], "is_owner", mine, "is_check_in", !"0".equals(n[1]), "is_waiting", !"2".equals(n[1]),
                    "status", mine && !"2".equals(n[1]) ? "3" : n[1]));
        }
        String start = startTime(r.time);
        JsonObject detail = o("costname", deptName(r.costno), "chartname", s(pt, "name"), "regaccount", r.regaccount,
                "arrivetime", arriveTime(r), "roomlocation", s(slot[1], "location"), "roomno", r.roomno, "drname", s(slot[0], "drname"),
                "nowregno", String.valueOf(pr.now), "regno", String.valueOf(r.regno), "drno", r.drno, "constname", deptName(r.costno),
                "timedivisionno", r.time, "divisionno", s(br, "divisionno"), "startseetime", start, "date", r.seedate,
                "meta_suggesting_time", arriveTime(r).replace(":", ""), "suggesting_time", arriveTime(r),
                "suggesting_time_memo", "請於建議就診時間前 15 分鐘到診間報到", "division_doctor", deptName(r.costno) + " " + s(slot[0], "drname"),
                "meta_doctor_id", r.drno, "meta_division_id", r.costno, "is_cancelable", cancelable,
                "cancel_question", "確定要取消這個掛號嗎？", "is_substituted", false, "substitution_message", "",
                "opening_time", start.substring(0, 2) + ":" + start.substring(2), "appointment_number", String.valueOf(r.regno),
                "outpatient_status_code", String.valueOf(pr.code), "outpatient_status_description", pr.description,
                "current_progress_number", String.valueOf(pr.now), "memo", "", "coverdrname", "", "isVideoODP", false,
                "progress_numbers", numbers);
        return ok(o("meta_owner_id", r.uId, "title", deptName(r.costno) + " " + s(slot[0], "drname") + "醫師", "description", "",
                "outpatient_detail_info", detail, "location", location(br, r.roomno),
                "owner", o("meta_owner_id", r.uId, "owner_name", s(pt, "name"))));
    }

    private JsonObject examinationRelated(Map<String, String> p) {
        JsonObject e = data.getAsJsonObject("exam_related").getAsJsonObject(nz(p.get("examtypeNo")).toUpperCase(Locale.ROOT));
        if (e == null || branch(p.get("divno")) == null) return fail("查無資料", "查無此檢查項目的說明。");
        return ok(e);
    }

    // ---------------------------------------------------------------- messages

    private JsonObject msgNotice(Map<String, String> p) {
        JsonObject timeout = needsLogin(p.get("u_id"));
        if (timeout != null) return timeout;
        int unread = 0;
        for (JsonObject m : messages.values()) if (s(m, "u_id").equals(up(p.get("u_id"))) && "N".equals(s(m, "isReaded"))) unread++;
        JsonObject r = env(1, "", "", null);
        r.addProperty("notice", unread);
        return r;
    }

    private JsonObject msgQuery(Map<String, String> p) {
        JsonObject timeout = needsLogin(p.get("u_id"));
        if (timeout != null) return timeout;
        return ok(o("datas", messagesOf(up(p.get("u_id")))));
    }

    /** Body [{"id","sendDate"}]: marks the messages read or unread, or deletes them; answers the owner's folder. */
    private JsonObject msgChange(JsonElement json, String change) {
        if (json == null || !json.isJsonArray() || json.getAsJsonArray().size() == 0) return fail("資料錯誤", "請選擇訊息。");
        String owner = null;
        for (JsonElement e : json.getAsJsonArray()) {
            JsonObject m = messages.get(s(e, "id"));
            if (m == null) return fail("查無訊息", "此訊息已不存在。");
            owner = s(m, "u_id");
        }
        for (JsonElement e : json.getAsJsonArray()) {
            if (change.equals("delete")) messages.remove(s(e, "id"));
            else messages.get(s(e, "id")).addProperty("isReaded", change.equals("readed") ? "Y" : "N");
        }
        return ok(o("datas", messagesOf(owner)));
    }

    private JsonArray messagesOf(String uId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : messages.values()) if (s(m, "u_id").equals(uId)) mine.add(m);
        mine.sort(Comparator.comparing((JsonObject m) -> s(m, "sendDate")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject m : mine) {
            list.add(o("id", s(m, "id"), "title", s(m, "title"), "body", s(m, "body"), "type", s(m, "type"),
                    "sendDate", s(m, "sendDate"), "isReaded", s(m, "isReaded")));
        }
        return list;
    }

    // ---------------------------------------------------------------- registration

    private JsonObject dept(Map<String, String> p) {
        if (branch(p.get("favorite_hospital_id")) == null) return fail("院區錯誤", "請選擇院區。");
        JsonArray list = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("departments")) {
            list.add(o("deptName", s(d, "deptName"), "deptGroupID", s(d, "deptGroupID"), "deptGroupName", s(d, "deptGroupName"), "deptID", s(d, "deptID")));
        }
        return ok(o("datas", list));
    }

    private JsonObject drSchedule(Map<String, String> p) {
        String hospital = nz(p.get("favorite_hospital_id"));
        if (!hospital.equals("ALL") && branch(hospital) == null) return fail("院區錯誤", "請選擇院區。");
        LocalDate start = parse(p.get("startdate"));
        if (start == null || start.isBefore(today())) start = today();
        LocalDate end = today().plusDays(data.get("schedule_days").getAsInt());
        JsonArray list = new JsonArray();
        for (LocalDate d = start; d.isBefore(end); d = d.plusDays(1)) {
            for (JsonElement b : data.getAsJsonArray("branches")) {
                String id = s(b, "id");
                if (!hospital.equals("ALL") && !id.equals(branch(hospital).get("id").getAsString())) continue;
                for (JsonObject[] slot : slots(id, d)) {
                    JsonObject doc = slot[0];
                    if (p.get("drno") != null && !p.get("drno").equals(s(doc, "drno"))) continue;
                    if (p.get("costno") != null && !sameCost(p.get("costno"), s(doc, "costno"))) continue;
                    if (p.get("timedivisionno") != null && !p.get("timedivisionno").equals(s(slot[1], "time"))) continue;
                    list.add(schedule(id, d, slot));
                }
            }
        }
        return ok(o("datas", list));
    }

    private JsonObject schedule(String branchId, LocalDate d, JsonObject[] slot) {
        JsonObject doc = slot[0], ses = slot[1];
        String time = s(ses, "time");
        int count = count(branchId, ymd(d), time, s(ses, "room"), ses.get("booked").getAsInt());
        int limit = ses.get("limit").getAsInt();
        String full = count >= limit ? "1" : "0";
        Progress pr = progress(branchId, ymd(d), time, s(ses, "room"), count);
        return o("divisionno", s(branch(branchId), "divisionno"), "precount", String.valueOf(count), "reservelimit", String.valueOf(limit),
                "memo", "", "drno", s(doc, "drno"), "roomstate", "0", "timedivisionno", time, "nowregno", String.valueOf(pr.now),
                "startseetime", startTime(time), "regdepartno", s(doc, "costno"), "isfull", full, "costno", s(doc, "costno"),
                "seedate", ymd(d), "RegCount", String.valueOf(count), "roomno", s(ses, "room"),
                "costname", deptName(s(doc, "costno")), "coverdrname", "", "drname", s(doc, "drname"), "isfullCurrent", full,
                "coverDrNo", "", "week", String.valueOf(d.getDayOfWeek().getValue()), "aveseeduration", ave() + "",
                "drnosex", s(doc, "sex"), "coverdrnosex", "", "drimagepath", "", "chartname", "", "jobtitle", s(doc, "jobtitle"),
                "isspecialroom", false, "finaltime", s(data.getAsJsonObject("times").getAsJsonObject(time), "final"),
                "patientName", "", "patientID", "");
    }

    /** The sessions held at a branch on a day: {doctor, {time, room, limit, booked, location}}. */
    private List<JsonObject[]> slots(String branchId, LocalDate d) {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonElement de : data.getAsJsonArray("doctors")) {
            JsonObject doc = de.getAsJsonObject();
            if (!contains(doc.getAsJsonArray("branches"), branchId)) continue;
            for (JsonElement se : doc.getAsJsonArray("sessions")) {
                JsonArray s = se.getAsJsonArray();
                if (s.get(0).getAsInt() != d.getDayOfWeek().getValue()) continue;
                list.add(new JsonObject[]{doc, o("time", s.get(1).getAsString(), "room", s.get(2).getAsString(), "limit", s.get(3).getAsInt(),
                        "booked", s.get(4).getAsInt(), "location", dept(s(doc, "costno")).get("location").getAsString())});
            }
        }
        list.sort(Comparator.comparing((JsonObject[] x) -> s(x[1], "time")).thenComparing(x -> s(x[1], "room")));
        return list;
    }

    private JsonObject[] slot(String branchId, String date, String drno, String time, String room) {
        LocalDate d = parse(date);
        if (d == null || branch(branchId) == null) return null;
        for (JsonObject[] sl : slots(branchId, d)) {
            if (s(sl[0], "drno").equals(drno) && s(sl[1], "time").equals(time) && s(sl[1], "room").equals(room)) return sl;
        }
        return null;
    }

    private JsonObject[] slotOf(Reg r) {
        return slot(r.branch, r.seedate, r.drno, r.time, r.roomno);
    }

    private int count(String branchId, String date, String time, String room, int booked) {
        int n = booked;
        for (Reg r : regs) if (r.branch.equals(branchId) && r.seedate.equals(date) && r.time.equals(time) && r.roomno.equals(room)) n++;
        return n;
    }

    /** u_id = the patient; registerid = the logged-in user making it (or ""). insertfirstreg also makes the patient's chart. */
    private JsonObject register(Map<String, String> p, boolean first) {
        String uId = up(p.get("u_id"));
        JsonObject br = branch(p.get("favorite_hospital_id"));
        JsonObject[] slot = br == null ? null : slot(s(br, "id"), p.get("seedate"), p.get("drno"), p.get("timedivisionno"), p.get("roomno"));
        if (slot == null) return env(-3, "掛號失敗", "查無此門診時段，請重新選擇。", null);
        if (parse(p.get("seedate")).isBefore(today())) return env(-3, "掛號失敗", "此門診時段已過，請重新選擇。", null);
        JsonObject pt = patients.get(uId);
        if (first) {
            if (pt != null) return env(-2, "已有病歷", "您已是本院病患，請使用一般掛號。", null);
            if (uId.isEmpty() || nz(p.get("name")).isEmpty() || parse(p.get("birthday")) == null) {
                return env(-3, "資料不完整", "請填寫身分證字號、姓名及出生日期。", null);
            }
            pt = o("id", uId, "name", p.get("name"), "birthday", p.get("birthday"), "sex", nz(p.get("sex")),
                    "chartno", String.format("%010d", 9000000 + patients.size()), "family", new JsonArray(),
                    "cellphones", nz(p.get("phone")).isEmpty() ? new JsonArray() : a(o("phone_key", "1", "number", p.get("phone"))));
        } else if (pt == null) {
            return env(4, "初診", "您是第一次到本院就診，請填寫初診資料。", null);
        }
        String time = p.get("timedivisionno");
        for (Reg r : regs) {
            if (r.uId.equals(uId) && r.branch.equals(s(br, "id")) && r.seedate.equals(p.get("seedate")) && r.time.equals(time) && r.roomno.equals(p.get("roomno"))) {
                return env(-2, "重複掛號", "您已掛過此門診時段。", null);
            }
        }
        int count = count(s(br, "id"), p.get("seedate"), time, p.get("roomno"), slot[1].get("booked").getAsInt());
        if (count >= slot[1].get("limit").getAsInt()) return env(3, "本診額滿", "此門診時段已額滿，請選擇其他時段。", null);
        if (first) patients.put(uId, pt);
        Reg r = new Reg();
        r.uuid = UUID.randomUUID().toString();
        r.regaccount = String.format("R%08d", ++account);
        r.uId = uId;
        r.branch = s(br, "id");
        r.costno = s(slot[0], "costno");
        r.drno = s(slot[0], "drno");
        r.seedate = p.get("seedate");
        r.time = time;
        r.roomno = p.get("roomno");
        r.regno = count + 1;
        regs.add(r);
        JsonObject d = o("chartno", s(pt, "chartno"), "chartname", s(pt, "name"), "drno", r.drno, "deptname", deptName(r.costno),
                "drname", s(slot[0], "drname"), "seedate", r.seedate, "startseetime", startTime(time), "roomno", r.roomno,
                "regno", String.valueOf(r.regno), "roomlocation", s(slot[1], "location"), "timedivisionno", time, "uuid", r.uuid,
                "arrivetime", arriveTime(r), "regaccount", r.regaccount,
                "description", String.format("%s %s 第 %d 號，請於 %s 前報到。", deptName(r.costno), s(slot[0], "drname"), r.regno, arriveTime(r)));
        return env(1, "掛號成功", "您已完成掛號。", d);
    }

    private JsonObject cancel(Map<String, String> p) {
        Reg r = regByUuid(p.get("uuid"));
        if (r == null) for (Reg x : regs) if (x.regaccount.equals(p.get("regaccount"))) r = x;
        if (r == null || !owns(r, p.get("u_id"))) return fail("取消失敗", "查無此掛號資料。");
        if (r.checkin) return fail("取消失敗", "您已完成報到，請至櫃檯辦理取消。");
        if (r.seedate.compareTo(ymd(today())) < 0) return fail("取消失敗", "已過看診日期，無法取消。");
        regs.remove(r);
        return env(1, "取消成功", "您的掛號已取消。", null);
    }

    private JsonObject queryRegister(Map<String, String> p) {
        JsonArray list = new JsonArray();
        JsonObject pt = patients.get(up(p.get("u_id")));
        if (pt == null) return env(-99, "查無資料", "查無此身分證字號的掛號資料。", o("regdata", list));
        String hospital = nz(p.get("favorite_hospital_id"));
        JsonObject br = branch(hospital);
        for (Reg r : regs) {
            if (!r.uId.equals(s(pt, "id")) || r.seedate.compareTo(ymd(today())) < 0) continue;
            if (!hospital.equals("ALL") && (br == null || !s(br, "id").equals(r.branch))) continue;
            JsonObject[] slot = slotOf(r);
            list.add(o("regaccount", r.regaccount, "seedate", r.seedate, "divisionno", s(branch(r.branch), "divisionno"),
                    "deptname", deptName(r.costno), "drname", s(slot[0], "drname"), "drno", r.drno, "chartname", s(pt, "name"),
                    "chartno", s(pt, "chartno"), "uuid", r.uuid, "regno", String.valueOf(r.regno), "timedivisionno", r.time,
                    "costno", r.costno, "roomno", r.roomno, "roomlocation", s(slot[1], "location"), "checkin", r.checkin,
                    "outpatient_status_code", String.valueOf(progress(r).code)));
        }
        return env(1, "", "", o("regdata", list));
    }

    private JsonObject checkin(Map<String, String> p) {
        Reg r = null;
        for (Reg x : regs) if (x.regaccount.equals(p.get("regaccount")) && owns(x, p.get("u_id"))) r = x;
        JsonObject br = branch(p.get("favorite_hospital_id"));
        if (r == null || br == null || !s(br, "id").equals(r.branch) || !r.roomno.equals(p.get("roomno")) || !r.time.equals(p.get("timedivisionno"))) {
            return env(-1, "報到失敗", "查無此掛號資料。", null);
        }
        if (!r.seedate.equals(ymd(today()))) return env(-1, "報到失敗", "僅限看診當日報到。", null);
        if (r.checkin) return env(1, "已報到", "您已完成報到，請留意叫號。", null);
        r.checkin = true;
        return env(1, "報到成功", String.format("您已完成報到，看診號碼 %d 號。", r.regno), null);
    }

    // ---------------------------------------------------------------- progress and queues

    private static final class Progress {
        int now, code;
        String description;
    }

    private Progress progress(Reg r) {
        JsonObject[] slot = slotOf(r);
        return progress(r.branch, r.seedate, r.time, r.roomno, count(r.branch, r.seedate, r.time, r.roomno, slot[1].get("booked").getAsInt()));
    }

    /** Numbers called so far: one every aveseeduration minutes from the session's start, today only. */
    private Progress progress(String branchId, String date, String time, String room, int total) {
        Progress pr = new Progress();
        pr.code = 0;
        pr.description = "尚未開診";
        if (date.equals(ymd(today()))) {
            long minutes = java.time.Duration.between(LocalTime.parse(startTime(time), DateTimeFormatter.ofPattern("HHmm")), LocalTime.now()).toMinutes();
            if (minutes >= 0) {
                int n = (int) (minutes / ave()) + 1;
                if (n > total) {
                    pr.now = total;
                    pr.code = 2;
                    pr.description = "已結束看診";
                } else {
                    pr.now = n;
                    pr.code = 1;
                    pr.description = "看診中";
                }
            }
        } else if (date.compareTo(ymd(today())) < 0) {
            pr.now = total;
            pr.code = 2;
            pr.description = "已結束看診";
        }
        return pr;
    }

    /** The session's numbers still to be seen: {number, status} (1 waiting checked in, 0 not checked in, 2 now, 4 passed without checking in). */
    private List<String[]> queue(String branchId, String date, String time, String room) {
        JsonObject[] slot = null;
        for (JsonObject[] sl : slots(branchId, parse(date))) if (s(sl[1], "time").equals(time) && s(sl[1], "room").equals(room)) slot = sl;
        List<String[]> list = new ArrayList<>();
        if (slot == null) return list;
        int booked = slot[1].get("booked").getAsInt();
        Progress pr = progress(branchId, date, time, room, count(branchId, date, time, room, booked));
        if (pr.code == 2) return list;
        Map<Integer, Reg> ours = new HashMap<>();
        for (Reg r : regs) if (r.branch.equals(branchId) && r.seedate.equals(date) && r.time.equals(time) && r.roomno.equals(room)) ours.put(r.regno, r);
        int total = count(branchId, date, time, room, booked);
        for (int n = 1; n <= total; n++) {
            Reg r = ours.get(n);
            boolean checked = r == null || r.checkin;
            if (pr.code == 1 && n == pr.now) list.add(new String[]{String.valueOf(n), "2"});
            else if (pr.code == 1 && n < pr.now) { if (!checked) list.add(new String[]{String.valueOf(n), "4"}); }
            else list.add(new String[]{String.valueOf(n), checked ? "1" : "0"});
        }
        return list;
    }

    private JsonObject regProgress(Map<String, String> p) {
        JsonObject br = branch(p.get("favorite_hospital_id"));
        if (br == null) return fail("院區錯誤", "請選擇院區。");
        JsonArray list = new JsonArray();
        for (JsonObject[] sl : slots(s(br, "id"), today())) {
            if (p.get("costno") != null && !sameCost(p.get("costno"), s(sl[0], "costno"))) continue;
            if (p.get("timedivisionno") != null && !p.get("timedivisionno").equals(s(sl[1], "time"))) continue;
            int total = count(s(br, "id"), ymd(today()), s(sl[1], "time"), s(sl[1], "room"), sl[1].get("booked").getAsInt());
            Progress pr = progress(s(br, "id"), ymd(today()), s(sl[1], "time"), s(sl[1], "room"), total);
            list.add(o("drsex", s(sl[0], "sex"), "drimagepath", "", "drno", s(sl[0], "drno"), "timedivisionno", s(sl[1], "time"),
                    "roomno", s(sl[1], "room"), "costname", deptName(s(sl[0], "costno")), "drname", s(sl[0], "drname"),
                    "nowregno", String.valueOf(pr.now), "room_status_description", String.valueOf(pr.code), "aveseeduration", String.valueOf(ave())));
        }
        return ok(o("progresslist", list));
    }

    private JsonObject regProgressDetail(Map<String, String> p) {
        JsonObject br = branch(p.get("favorite_hospital_id"));
        boolean held = false;
        if (br != null) for (JsonObject[] sl : slots(s(br, "id"), today())) held |= s(sl[1], "time").equals(p.get("timedivisionno")) && s(sl[1], "room").equals(p.get("roomno"));
        if (!held) return env(-1, "", "今日此診間無看診", null);
        JsonArray numbers = new JsonArray();
        for (String[] n : queue(s(br, "id"), ymd(today()), p.get("timedivisionno"), p.get("roomno"))) numbers.add(o("status", n[1], "number", n[0]));
        JsonObject r = env(1, "", "", null);
        r.add("progress_numbers", numbers);
        r.addProperty("aveseeduration", String.valueOf(ave()));
        return r;
    }

    /** Counters call numbers at their hourly rate from opening time; closed outside opening hours. The medicine
     *  counters' flag is is_available, as ReceiveMedicine's sample shows. */
    private JsonObject counters(String hospital, String kind, boolean blood) {
        if (branch(hospital) == null) return fail("院區錯誤", "請選擇院區。");
        JsonObject c = data.getAsJsonObject("counters");
        LocalTime now = LocalTime.now();
        LocalTime open = LocalTime.parse(s(c, "open"), DateTimeFormatter.ofPattern("HHmm"));
        boolean isOpen = !now.isBefore(open) && now.isBefore(LocalTime.parse(s(c, "close"), DateTimeFormatter.ofPattern("HHmm")));
        long minutes = java.time.Duration.between(open, now).toMinutes();
        JsonArray list = new JsonArray();
        int waiting = 0;
        for (JsonElement e : c.getAsJsonArray(kind)) {
            JsonArray k = e.getAsJsonArray();
            int called = isOpen ? (int) (minutes * k.get(1).getAsInt() / 60) : 0;
            waiting += isOpen ? Math.max(1, k.get(1).getAsInt() / 10) : 0;
            list.add(o("counter", k.get(0).getAsString(), "number", isOpen ? String.valueOf(k.get(2).getAsInt() + called) : "",
                    "medicine".equals(kind) ? "is_available" : "isAvailable", isOpen));
        }
        JsonObject d = o("datas", list);
        if (blood) {
            d.addProperty("checkTime", now.format(DateTimeFormatter.ofPattern("HH:mm")));
            d.addProperty("beforeMealBT", String.valueOf(waiting));
            d.addProperty("afterMealBT", String.valueOf(waiting / 2));
            d.addProperty("specialBT", String.valueOf(waiting / 4));
            d.addProperty("modifyDate", ymd(today()));
            d.addProperty("modifyTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        }
        return ok(d);
    }

    // ---------------------------------------------------------------- medicine

    private JsonObject medicineQuery(Map<String, String> p) {
        String k = nz(p.get("keyword")).trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return fail("請輸入關鍵字", "請輸入藥品名稱。");
        JsonArray list = new JsonArray();
        for (JsonElement m : data.getAsJsonArray("medicines")) {
            String all = (s(m, "productName") + " " + s(m, "scientificName") + " " + s(m, "medicineName")).toLowerCase(Locale.ROOT);
            if (all.contains(k)) list.add(m);
        }
        if (list.size() == 0) return env(-1, "查無資料", "查無符合「" + p.get("keyword") + "」的藥品。", null);
        return ok(o("datas", list));
    }

    private JsonObject medicineRemind(Map<String, String> p) {
        JsonObject bag = obj(data.getAsJsonObject("medicine_bags"), nz(p.get("barcode")).trim());
        if (bag == null) return fail("查無藥袋", "查無此藥袋條碼，請確認後再掃描。");
        JsonObject pt = patients.get(s(bag, "u_id"));
        if (!s(pt, "id").equals(up(p.get("u_id"))) || !s(pt, "birthday").equals(p.get("birthday"))) {
            return fail("資料不符", "藥袋資料與您輸入的身分證字號或出生日期不符。");
        }
        JsonObject doc = doctor(s(bag, "drno"));
        LocalDate visit = today().plusDays(bag.get("visit").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonElement e : bag.getAsJsonArray("datas")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject med = medicine(s(m, "medicineID"));
            list.add(o("medicineName", s(med, "medicineName"), "productName", s(med, "productName"), "scientificName", s(med, "scientificName"),
                    "title", s(m, "title"), "dose", s(m, "dose"), "frequency", s(m, "frequency"), "periodDay", s(m, "periodDay"),
                    "periodTimes", s(m, "periodTimes"), "startDate", ymd(visit), "endDate", ymd(visit.plusDays(Integer.parseInt(s(m, "days")) - 1)),
                    "alertTime", s(m, "alertTime"), "memo", s(m, "memo"), "isSelfBuy", s(m, "isSelfBuy"), "contentUrl", s(med, "contentUrl")));
        }
        JsonObject d = o("datas", list, "chartName", s(pt, "name"), "costName", deptName(s(doc, "costno")), "costNo", s(doc, "costno"),
                "divisionNo", s(branch(s(bag, "branch")), "divisionno"), "drName", s(doc, "drname"), "drNo", s(doc, "drno"),
                "u_id", s(pt, "id"), "visitDate", ymd(visit));
        if (bag.get("next_see").isJsonArray()) {
            JsonArray n = bag.getAsJsonArray("next_see");
            d.add("nextSee", o("costName", deptName(s(doc, "costno")), "costNo", s(doc, "costno"), "drName", s(doc, "drname"), "drNo", s(doc, "drno"),
                    "startDate", ymd(today().plusDays(n.get(0).getAsInt())), "startTime", "0800",
                    "endDate", ymd(today().plusDays(n.get(1).getAsInt())), "endTime", "1700", "endTimeCode", "2"));
        }
        return ok(d);
    }

    /** Refill pick-up days: the next 14 days, Sundays closed. */
    private JsonObject refillDates(Map<String, String> p) {
        if (branch(p.get("divisionno")) == null) return fail("院區錯誤", "請選擇院區。");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 14; i++) {
            LocalDate d = today().plusDays(i);
            list.add(o("date", d.format(DASHED), "isholiday", d.getDayOfWeek() == DayOfWeek.SUNDAY));
        }
        JsonObject r = env(1, "", "", null);
        r.add("data", list);
        return r;
    }

    private JsonObject refillApply(Map<String, String> p) {
        JsonObject pt = patients.get(up(p.get("u_id")));
        if (pt == null || !s(pt, "birthday").equals(p.get("birthday"))) return fail("資料不符", "身分證字號與出生日期不符。");
        JsonObject bag = obj(data.getAsJsonObject("refill_prescriptions"), nz(p.get("term_treat_code")));
        if (bag == null || !s(bag, "u_id").equals(s(pt, "id"))) return fail("查無處方箋", "查無您可預約領藥的慢性處方箋。");
        LocalDate d = parse(p.get("bookingdate"));
        if (d == null || !d.isAfter(today()) || d.isAfter(today().plusDays(14)) || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return fail("日期錯誤", "請選擇可領藥的日期。");
        }
        if (refills.containsKey(p.get("term_treat_code"))) return fail("已預約", "此處方箋已預約於 " + refills.get(p.get("term_treat_code")) + " 領藥。");
        refills.put(p.get("term_treat_code"), ymd(d));
        JsonObject doc = doctor(s(bag, "drno"));
        return env(1, "預約成功", "您已完成預約領藥。", o("costno", s(doc, "costno"), "costname", deptName(s(doc, "costno")),
                "accumulatetimes", s(bag, "times"), "drugnotenoz", p.get("term_treat_code"), "bookingdate", ymd(d)));
    }

    // ---------------------------------------------------------------- admission

    private JsonObject admissionInfo(Map<String, String> p) {
        String barcode = nz(p.get("barcode")).trim();
        JsonObject n = obj(data.getAsJsonObject("admissions"), barcode);
        if (n == null) return fail("查無資料", "查無此住院通知單，請確認條碼。");
        JsonObject pt = patients.get(s(n, "u_id"));
        if (!s(pt, "id").equals(up(p.get("u_id"))) || !s(pt, "birthday").equals(p.get("Birthday"))) {
            return fail("資料不符", "住院通知單與您輸入的身分證字號或出生日期不符。");
        }
        JsonObject res = reserves.getOrDefault(barcode, new JsonObject());
        JsonArray ranks = new JsonArray();
        for (JsonElement r : n.getAsJsonArray("bed_rank_info")) ranks.add(o("bed_rank_no", r.getAsJsonArray().get(0).getAsString(), "bed_rank_name", r.getAsJsonArray().get(1).getAsString()));
        JsonArray contacts = new JsonArray();
        String phone1 = res.has("contact_phone1") ? s(res, "contact_phone1") : pt.getAsJsonArray("cellphones").size() > 0 ? s(pt.getAsJsonArray("cellphones").get(0), "number") : "";
        contacts.add(o("sequence_no", "1", "contact_phone", phone1));
        if (res.has("contact_phone2")) contacts.add(o("sequence_no", "2", "contact_phone", s(res, "contact_phone2")));
        return ok(o("division_no", s(branch(s(n, "branch")), "divisionno"), "reserve_notice", s(n, "reserve_notice"),
                "admission_center", n.get("admission_center"),
                "reserve_in_date", res.has("reserve_in_date") ? s(res, "reserve_in_date") : ymd(today().plusDays(n.get("reserve_in_date").getAsInt())),
                "bed_rank_no1", nz(str(res, "bed_rank_no1")), "bed_rank_no2", nz(str(res, "bed_rank_no2")), "bed_rank_no3", nz(str(res, "bed_rank_no3")),
                "bed_rank_no4", nz(str(res, "bed_rank_no4")), "mf_same_room_will", nz(str(res, "mf_same_room_will")),
                "contacts", contacts, "bed_rank_info", ranks));
    }

    private JsonObject admissionReserve(Map<String, String> p) {
        String barcode = nz(p.get("barcode")).trim();
        JsonObject n = obj(data.getAsJsonObject("admissions"), barcode);
        if (n == null) return fail("查無資料", "查無此住院通知單。");
        JsonObject center = o("admission_center", n.get("admission_center"));
        boolean rank = false;
        for (JsonElement r : n.getAsJsonArray("bed_rank_info")) rank |= r.getAsJsonArray().get(0).getAsString().equals(p.get("bed_rank_no1"));
        LocalDate d = parse(p.get("reserve_in_date"));
        if (!rank) return env(-2, "申請失敗", "請選擇第一順位床等。", center);
        if (d == null || !d.isAfter(today())) return env(-2, "申請失敗", "請選擇明天以後的入院日期。", center);
        if (nz(p.get("contact_phone1")).isEmpty()) return env(-2, "申請失敗", "請填寫聯絡電話。", center);
        JsonObject res = new JsonObject();
        for (String k : new String[]{"reserve_in_date", "bed_rank_no1", "bed_rank_no2", "bed_rank_no3", "bed_rank_no4", "mf_same_room_will", "contact_phone1", "contact_phone2"}) {
            if (p.get(k) != null) res.addProperty(k, p.get(k));
        }
        reserves.put(barcode, res);
        return env(1, "申請完成", "", o("success_msg", "您已完成住院申請，床位安排後將以簡訊及 App 通知您。",
                "inpatient_instructions_title", "住院須知", "inpatient_instructions_url", "https://hospital-app.example/admission/instructions.html",
                "inpatient_consent_title", "住院同意書", "inpatient_consent_url", "https://hospital-app.example/admission/consent.html"));
    }

    private JsonObject admissionReply(Map<String, String> p) {
        JsonObject n = null;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("admissions").entrySet()) {
            if (s(e.getValue(), "msg_no").equals(p.get("msg_no"))) n = e.getValue().getAsJsonObject();
        }
        if (n == null || !s(n, "u_id").equals(up(p.get("user_id")))) return fail("回覆失敗", "查無此床位安排通知。");
        if (!"Y".equals(p.get("reply")) && !"N".equals(p.get("reply"))) return fail("回覆失敗", "請選擇同意或不同意。");
        LocalDateTime now = LocalDateTime.now();
        replies.put(p.get("msg_no"), new String[]{p.get("reply"), ymd(now.toLocalDate()), now.format(DateTimeFormatter.ofPattern("HHmmss"))});
        return env(1, "回覆完成", "Y".equals(p.get("reply")) ? "您已同意床位安排。" : "您已不同意床位安排。", o("reply_status", p.get("reply")));
    }

    // ---------------------------------------------------------------- exams (breast ultrasound, CT/MRI)

    private JsonObject examOrder(String barcode) {
        JsonObject o = obj(data.getAsJsonObject("breast_us_orders"), barcode);
        return o != null ? o : obj(data.getAsJsonObject("ct_mri_orders"), barcode);
    }

    private String examLocation(JsonObject order) {
        return order.has("location") ? s(order, "location") : order.getAsJsonArray("resource").get(0).getAsJsonArray().get(2).getAsString();
    }

    private String barcodeOf(JsonObject orders, String field, String value) {
        for (Map.Entry<String, JsonElement> e : orders.entrySet()) if (s(e.getValue(), field).equals(value)) return e.getKey();
        return null;
    }

    /** Others' bookings: a slot is taken by someone else on a fixed pattern of day and time; ours are kept as made. */
    private boolean taken(String key, LocalDate d, int timeIndex) {
        return takenExamSlots.contains(key) || (d.getDayOfMonth() + timeIndex) % 4 == 0;
    }

    private JsonObject usOrder(Map<String, String> p) {
        JsonObject order = obj(data.getAsJsonObject("breast_us_orders"), nz(p.get("barcode_no")).trim());
        if (order == null) return fail("查無檢查單", "查無此檢查單條碼，請確認後再掃描。");
        JsonObject br = branch(s(order, "branch"));
        if (!s(br, "divisionno").equals(p.get("division_no")) && !s(br, "id").equals(p.get("division_no"))) {
            return fail("院區不符", "此檢查單須於" + s(br, "name") + "預約。");
        }
        JsonObject pt = patients.get(s(order, "u_id"));
        JsonArray phones = pt.getAsJsonArray("cellphones");
        return ok(o("division_no", s(br, "divisionno"), "request_no", s(order, "request_no"), "exam_no", s(order, "exam_no"),
                "exam_type_name", s(order, "exam_type_name"), "chart_name", s(pt, "name"), "chart_no", s(pt, "chartno"),
                "cellphone", phones.size() > 0 ? s(phones.get(0), "number") : "", "order_no", s(order, "order_no"),
                "tr_room_no", s(order, "tr_room_no"), "dig_date", ymd(today().plusDays(order.get("dig_date").getAsInt()))));
    }

    private List<String[]> usFree(String room, LocalDate d) {
        List<String[]> free = new ArrayList<>();
        if (d.getDayOfWeek().getValue() > 5) return free;
        JsonArray times = data.getAsJsonArray("breast_us_times");
        for (int i = 0; i < times.size(); i++) {
            String no = times.get(i).getAsJsonArray().get(0).getAsString();
            if (!taken("US|" + room + "|" + ymd(d) + "|" + no, d, i)) free.add(new String[]{no, times.get(i).getAsJsonArray().get(1).getAsString()});
        }
        return free;
    }

    private JsonObject usDays(Map<String, String> p) {
        if (barcodeOf(data.getAsJsonObject("breast_us_orders"), "order_no", p.get("order_no")) == null) return fail("查無檢查單", "查無此檢查單。");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 14; i++) {
            LocalDate d = today().plusDays(i);
            if (!usFree(p.get("tr_room_no"), d).isEmpty()) list.add(o("week", d.getDayOfWeek().getValue(), "day", ymd(d)));
        }
        return ok(o("datas", list));
    }

    private JsonObject usTimes(Map<String, String> p) {
        LocalDate d = parse(p.get("tr_date"));
        if (d == null || barcodeOf(data.getAsJsonObject("breast_us_orders"), "order_no", p.get("order_no")) == null) return fail("查無檢查單", "查無此檢查單。");
        JsonArray list = new JsonArray();
        for (String[] t : usFree(p.get("tr_room_no"), d)) list.add(o("time_division_no", t[0], "start_time", t[1]));
        return ok(o("datas", list));
    }

    private JsonObject usBook(Map<String, String> p) {
        String barcode = barcodeOf(data.getAsJsonObject("breast_us_orders"), "request_no", p.get("request_no"));
        if (barcode == null) return fail("查無檢查單", "查無此檢查單。");
        if (examBookings.containsKey(barcode)) return fail("已預約", "此檢查單已完成預約。");
        LocalDate d = parse(p.get("tr_date"));
        String time = null;
        if (d != null && d.isAfter(today()) && !d.isAfter(today().plusDays(14))) {
            for (String[] t : usFree(p.get("tr_room_no"), d)) if (t[0].equals(p.get("time_division_no"))) time = t[1];
        }
        if (time == null) return fail("時段已額滿", "此時段已被預約，請選擇其他時段。");
        String key = "US|" + p.get("tr_room_no") + "|" + ymd(d) + "|" + p.get("time_division_no");
        takenExamSlots.add(key);
        examBookings.put(barcode, new String[]{ymd(d), time, key});
        JsonObject order = data.getAsJsonObject("breast_us_orders").getAsJsonObject(barcode);
        return env(1, "預約成功", "", o("checkin_notice", String.format("請於 %s/%s/%s %s:%s 前 15 分鐘至%s報到。", ymd(d).substring(0, 4),
                ymd(d).substring(4, 6), ymd(d).substring(6), time.substring(0, 2), time.substring(2), s(order, "location"))));
    }

    private JsonObject risOrder(Map<String, String> p) {
        String barcode = nz(p.get("barcodeno")).trim();
        JsonObject order = obj(data.getAsJsonObject("ct_mri_orders"), barcode);
        if (order == null) return fail("查無檢查單", "查無此檢查單條碼，請確認後再掃描。");
        JsonObject pt = patients.get(s(order, "u_id"));
        JsonArray resources = new JsonArray();
        for (JsonElement r : order.getAsJsonArray("resource")) {
            JsonArray x = r.getAsJsonArray();
            resources.add(o("resourceno", x.get(0).getAsString(), "resourcename", x.get(1).getAsString(), "resourcelocation", x.get(2).getAsString()));
        }
        JsonArray phones = pt.getAsJsonArray("cellphones");
        return ok(o("examtypeno", s(order, "examtypeno"), "examtypename", s(order, "examtypename"), "chartname", s(pt, "name"),
                "orderno", s(order, "orderno"), "requestno", s(order, "requestno"), "examno", s(order, "examno"),
                "sourcefrom", s(order, "sourcefrom"), "cellphone", phones.size() > 0 ? s(phones.get(0), "number") : "", "resource", resources));
    }

    /** CT/MRI slots: schno = "resource-yyyyMMdd-HHmm"; Monday to Saturday. */
    private List<String[]> risFree(String resource, LocalDate d) {
        List<String[]> free = new ArrayList<>();
        if (d.getDayOfWeek() == DayOfWeek.SUNDAY) return free;
        JsonArray times = data.getAsJsonArray("ct_mri_times");
        for (int i = 0; i < times.size(); i++) {
            String schno = resource + "-" + ymd(d) + "-" + times.get(i).getAsString();
            if (!taken("RIS|" + schno, d, i)) free.add(new String[]{schno, times.get(i).getAsString()});
        }
        return free;
    }

    private boolean risResource(String type, String resource) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("ct_mri_orders").entrySet()) {
            if (!s(e.getValue(), "examtypeno").equalsIgnoreCase(nz(type))) continue;
            for (JsonElement r : e.getValue().getAsJsonObject().getAsJsonArray("resource")) if (r.getAsJsonArray().get(0).getAsString().equals(resource)) return true;
        }
        return false;
    }

    private JsonObject risDays(Map<String, String> p) {
        if (branch(p.get("favorite_hospital_id")) == null || !risResource(p.get("examtypeno"), p.get("examresourceno"))) return fail("查無檢查", "查無此檢查項目。");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 14; i++) {
            LocalDate d = today().plusDays(i);
            if (!risFree(p.get("examresourceno"), d).isEmpty()) list.add(o("week", d.getDayOfWeek().getValue(), "day", ymd(d)));
        }
        return ok(o("datas", list));
    }

    private JsonObject risTimes(Map<String, String> p) {
        LocalDate d = parse(p.get("schdate"));
        if (d == null || !risResource(p.get("examtypeno"), p.get("examresourceno"))) return fail("查無檢查", "查無此檢查項目。");
        JsonArray list = new JsonArray();
        for (String[] t : risFree(p.get("examresourceno"), d)) list.add(o("schno", t[0], "time", t[1]));
        return ok(o("datas", list));
    }

    private JsonObject risBook(Map<String, String> p) {
        String barcode = barcodeOf(data.getAsJsonObject("ct_mri_orders"), "examno", p.get("examno"));
        if (barcode == null) return fail("查無檢查單", "查無此檢查單。");
        if (examBookings.containsKey(barcode)) return fail("已預約", "此檢查單已完成預約。");
        String[] parts = nz(p.get("schno")).split("-");
        LocalDate d = parse(p.get("schdate"));
        boolean free = false;
        if (parts.length == 3 && d != null && d.isAfter(today()) && !d.isAfter(today().plusDays(14)) && parts[1].equals(ymd(d))) {
            for (String[] t : risFree(parts[0], d)) free |= t[0].equals(p.get("schno"));
        }
        if (!free) return fail("時段已額滿", "此時段已被預約，請選擇其他時段。");
        takenExamSlots.add("RIS|" + p.get("schno"));
        examBookings.put(barcode, new String[]{ymd(d), parts[2], "RIS|" + p.get("schno")});
        JsonObject order = data.getAsJsonObject("ct_mri_orders").getAsJsonObject(barcode);
        return env(1, "預約成功", "", o("mriConsentUrl", "MRI".equals(s(order, "examtypeno")) ? s(data, "mri_consent_url") : ""));
    }

    // ---------------------------------------------------------------- payment, health bot, satisfaction

    private JsonObject paybill(Map<String, String> p) {
        JsonObject pt = patients.get(up(p.get("u_id")));
        if (pt == null || !s(pt, "birthday").equals(p.get("Birthday"))) return fail("資料不符", "身分證字號與出生日期不符。");
        JsonObject br = branch(p.get("favorite_hospital_id"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement b : data.getAsJsonArray("bills")) {
            if (s(b, "u_id").equals(s(pt, "id")) && (br == null || s(br, "id").equals(s(b, "branch")))) mine.add(b.getAsJsonObject());
        }
        mine.sort(Comparator.comparing((JsonObject b) -> b.get("day").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        int seq = 0;
        for (JsonObject b : mine) {
            list.add(o("seq", String.valueOf(++seq), "in_date", ymd(today().plusDays(b.get("day").getAsInt())), "time_division", timeName(s(b, "time")),
                    "cost_name", deptName(s(b, "costno")), "dr_name", s(doctor(s(b, "drno")), "drname"), "pay_amount", s(b, "amount")));
        }
        return env(1, "", list.size() == 0 ? "查無繳費紀錄" : "", o("list", list));
    }

    private JsonObject healthBot(Map<String, String> p) {
        String q = nz(p.get("question")).trim();
        if (q.isEmpty()) {
            JsonObject r = fail("請輸入問題", "請輸入您想詢問的健康問題。");
            r.addProperty("rtn_title", "請輸入問題");
            return r;
        }
        JsonObject r = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("healthbot")) {
            for (JsonElement k : e.getAsJsonObject().getAsJsonArray("keywords")) {
                if (!q.toLowerCase(Locale.ROOT).contains(k.getAsString().toLowerCase(Locale.ROOT))) continue;
                JsonArray sources = new JsonArray();
                for (JsonElement f : e.getAsJsonObject().getAsJsonArray("sources")) sources.add(o("file_name", f.getAsString()));
                r.addProperty("rtn_code", 1);
                r.addProperty("rtn_title", "");
                r.addProperty("rtn_msg", "");
                r.add("data", o("answer", s(e, "answer"), "sources", sources));
                return r;
            }
        }
        r.addProperty("rtn_code", 0);
        r.addProperty("rtn_title", "");
        r.addProperty("rtn_msg", "");
        r.add("data", o("answer", "很抱歉，我目前無法回答這個問題，建議您諮詢醫師或藥師。", "sources", new JsonArray()));
        return r;
    }

    private JsonObject satisfaction(Map<String, String> p) {
        JsonElement answers;
        try {
            answers = JsonParser.parseString(nz(p.get("data")));
        } catch (RuntimeException e) {
            answers = null;
        }
        if (answers == null || !(answers.isJsonObject() || answers.isJsonArray())) return fail("送出失敗", "問卷資料不完整。");
        surveys.add(o("u_id", nz(p.get("u_id")), "uuid", nz(p.get("uuid")), "favorite_hospital_id", nz(p.get("favorite_hospital_id")), "data", answers));
        return env(1, "", "感謝您的填寫", null);
    }

    // ---------------------------------------------------------------- reference data

    private JsonObject patient(String uId) {
        return patients.get(up(uId));
    }

    /** A branch by letter ("A") or division number ("001"); null if unknown. */
    private JsonObject branch(String id) {
        for (JsonElement b : data.getAsJsonArray("branches")) {
            if (s(b, "id").equals(id) || s(b, "divisionno").equals(id)) return b.getAsJsonObject();
        }
        return null;
    }

    private JsonObject dept(String costno) {
        for (JsonElement d : data.getAsJsonArray("departments")) if (sameCost(costno, s(d, "deptID"))) return d.getAsJsonObject();
        return null;
    }

    /**
     * The app (DivisionDetailFragment.costNoTransform) sends a department's deptID with its first character
     * replaced by the branch letter ("AB200" at branch C goes as "CB200"), so that form matches too; branch E
     * names a department "EA" + its letter + "00" (DoNotKnowPresenrer "EAB00", CheckInPresenter "EAH00").
     */
    private boolean sameCost(String sent, String costno) {
        return costno.equals(sent) || (sent.length() == costno.length() && branch(sent.substring(0, 1)) != null && sent.substring(1).equals(costno.substring(1)))
                || sent.equals("EA" + costno.charAt(1) + "00");
    }

    private String deptName(String costno) {
        JsonObject d = dept(costno);
        return d == null ? "" : s(d, "deptName");
    }

    private JsonObject doctor(String drno) {
        for (JsonElement d : data.getAsJsonArray("doctors")) if (s(d, "drno").equals(drno)) return d.getAsJsonObject();
        return new JsonObject();
    }

    private JsonObject medicine(String id) {
        for (JsonElement m : data.getAsJsonArray("medicines")) if (s(m, "medicineID").equals(id)) return m.getAsJsonObject();
        return new JsonObject();
    }

    /** The patient of a registration, named by id or (as QueryRegFragment sends it) by chart number. */
    private boolean owns(Reg r, String patient) {
        return r.uId.equals(up(patient)) || s(patients.get(r.uId), "chartno").equals(patient);
    }

    private Reg regByUuid(String uuid) {
        for (Reg r : regs) if (r.uuid.equals(uuid)) return r;
        return null;
    }

    private int ave() {
        return Integer.parseInt(data.get("aveseeduration").getAsString());
    }

    private String startTime(String time) {
        return s(data.getAsJsonObject("times").getAsJsonObject(time), "start");
    }

    /** Suggested arrival: the session's start plus aveseeduration minutes for each number before this one. */
    private String arriveTime(Reg r) {
        LocalTime t = LocalTime.parse(startTime(r.time), DateTimeFormatter.ofPattern("HHmm")).plusMinutes((long) (r.regno - 1) * ave());
        return t.format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static String timeName(String time) {
        switch (time) {
            case "1": return "上午";
            case "2": return "下午";
            case "3": return "晚上";
            default: return "";
        }
    }

    private static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 4) + "***" + number.substring(7);
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    private static String ymd(LocalDate d) {
        return d.format(YMD);
    }

    private static LocalDate parse(String yyyyMMdd) {
        try {
            return LocalDate.parse(nz(yyyyMMdd).replace("-", ""), YMD);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject ok(JsonElement data) {
        return env(1, "", "", data);
    }

    private static JsonObject fail(String title, String message) {
        return env(-99, title, message, null);
    }

    private static JsonObject env(int code, String title, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("rtn_code", code);
        r.addProperty("rtn_msg_title", title);
        r.addProperty("rtn_msg", message);
        if (data != null) r.add("data", data);
        return r;
    }

    /** An object from key/value pairs: String, Number, Boolean, JsonElement or null. */
    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], json(kv[i + 1]));
        return r;
    }

    private static JsonArray a(Object... items) {
        JsonArray r = new JsonArray();
        for (Object x : items) r.add(json(x));
        return r;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v.toString());
    }

    private static String s(JsonElement o, String key) {
        JsonElement v = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || !v.isJsonObject() ? null : v.getAsJsonObject();
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String up(String s) {
        return nz(s).trim().toUpperCase(Locale.ROOT);
    }
}
