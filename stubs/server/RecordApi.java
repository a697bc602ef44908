// Stand-in for the app's backend (not the real service): the orders (双录单), rooms, task scripts,
// recordings and their quality check, and the in-room calls (RoomService, LoggerService).
// Order status: 0 to record, 1 to upload, 2 in quality check, 3 rejected (re-record),
// 4 rejected (supplement), 5 done, 6 closed. List tabs: 0 all, 1 to record (0/3/4), 2 to upload (1),
// 3 in check (2), 4 finished (5/6). The quality check here is the automatic one: it reads what
// finishRecord reported per step; a human check (statuses 3-5) exists only in the seed data.
// Face matching and handwriting recognition can't be had: faceCheckByPhoto only checks that a
// stored picture was given for a person of the room, recHandWriteWord that strokes were drawn and
// a picture sent for a character of the step's risk words.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static server.Store.*;

final class RecordApi {
    static final int[][] TABS = {{}, {0, 3, 4}, {1}, {2}, {5, 6}};
    static final String[] RELATIONS = {"本人", "配偶", "子女", "父母", "其他"};
    static final String[] QC_TYPES = {"未定义", "未同框", "未做肯定回复", "语音识别API调用错误", "语音内容不匹配", "存在人员掉线", "出现电话干扰"};
    /** Characters RiskWordStep skips when it asks for one copy per character. */
    static final String RISK_SKIP = "\n`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？";
    static final JsonObject RESP_HEADER = o("errmsg", "", "errmsg_b", false, "errno", 0, "errno_b", false);

    record Handwriting(int stepId, String word, boolean match) {}

    private final Store s;
    private final ObjectStore oss;
    private final Map<String, Handwriting> handwriting = new HashMap<>();
    private int logItems;
    /** The data of every run-log item received, in order. */
    final List<String> runLog = java.util.Collections.synchronizedList(new ArrayList<>());

    RecordApi(Store s, ObjectStore oss) { this.s = s; this.oss = oss; }

    void routes(Map<String, Route> m) {
        m.put("/DRecord/GetDRecordList", new Route(true, this::list));
        m.put("/DRecord/GetDRecordDetail", new Route(true, this::orderDetail));
        m.put("/DRecord/CreateRoom", new Route(true, this::createRoom));
        m.put("/DRecord/EnterRoom", new Route(true, this::enterRoom));
        m.put("/DRecord/GetRoomTaskInfo", new Route(true, r -> {
            Room room = room(r, i(r.body(), "roomId"));
            return ok(o("taskInfo", task(s.orders.get(room.drId), room, r.base())));
        }));
        m.put("/dRecord/touchRecordUrl", new Route(true, this::touch));
        m.put("/DRecord/FinishUpload", new Route(true, this::finishUpload));
        m.put("/DRecord/GetAIQCInfo", new Route(true, this::recordingDetail));
        m.put("/DRecord/GetRecordingDetail", new Route(true, this::recordingDetail));
        m.put("/DRecord/GetRecordingList", new Route(true, this::history));
        m.put("/DRecord/GetTermBriefInfo", new Route(true, this::termBrief));
        m.put("/DRecord/BeginRecord", new Route(true, this::begin));
        m.put("/DRecord/cancelRecord", new Route(true, this::cancel));
        m.put("/DRecord/finishRecord", new Route(true, this::finish));
        m.put("/DRecord/uploadPicture", new Route(true, this::uploadPicture));
        m.put("/DRecord/faceCheckByPhoto", new Route(true, this::faceCheck));
        m.put("/DRecord/signFile", new Route(true, this::signFile));
        m.put("/DRecord/recHandWriteWord", new Route(true, this::handwrite));
        m.put("/DRecord/reportRiskCopyResult", new Route(true, this::riskCopy));
        m.put("/DRecord/report", new Route(false, r -> {
            JsonArray items = arr(r.body(), "body");
            logItems += items.size();
            items.forEach(e -> runLog.add(str(e, "data")));
            System.out.println("[log] received " + items.size() + " run-log items (" + logItems + " in all)");
            return ok(new JsonArray());
        }));
    }

    // ---- lookups ----

    /** The agent's own order; one whose recording window has passed is closed first. */
    private JsonObject order(Req r, int drId) {
        JsonObject o = s.orders.get(drId);
        if (o == null || !str(o, "agent").equals(str(r.agent(), "uid"))) throw new Fail(10090, "双录单不存在");
        expire(o);
        return o;
    }

    private static void expire(JsonObject o) {
        if (isIn(i(o, "status"), 0, 3, 4) && num(o, "expireTime") > 0 && num(o, "expireTime") < now()) {
            o.addProperty("status", 6);
            o.addProperty("closeTime", now());
            o.addProperty("statusChangeReason", "超过录制期限，已关闭");
        }
    }

    private Room room(Req r, int roomId) {
        Room room = s.rooms.get(roomId);
        if (room == null) throw new Fail(10099, "房间不存在");
        order(r, room.drId);
        return room;
    }

    private Term term(String termId) {
        Term t = s.terms.get(termId);
        if (t == null) throw new Fail(10100, "终端不存在");
        return t;
    }

    private JsonObject person(String manId) { return s.people.get(manId); }

    private JsonObject agentOf(JsonObject o) { return s.agent("uid", str(o, "agent")); }

    private JsonObject product(JsonObject o) { return s.products.get(str(o, "product")); }

    private List<String> insured(JsonObject o) {
        List<String> l = new ArrayList<>();
        arr(o, "insured").forEach(e -> l.add(str(e, "manId")));
        return l;
    }

    /** The person taking a role on the order (1 agent, 2 applicant, 3 insured, 4 guardian), or null. */
    private String manFor(JsonObject o, int role) {
        return switch (role) {
            case 1 -> str(agentOf(o), "manId");
            case 2 -> str(o, "applicant");
            case 3 -> insured(o).isEmpty() ? null : insured(o).get(0);
            case 4 -> arr(o, "guardian").isEmpty() ? null : arr(o, "guardian").get(0).getAsString();
            default -> null;
        };
    }

    private String nameOf(JsonObject o, String manId) {
        JsonObject a = agentOf(o);
        return manId.equals(str(a, "manId")) ? str(a, "name") : str(person(manId), "name");
    }

    /** Everyone on the order with their roles; a person with two roles (applicant and insured) is one man. */
    private JsonArray allMan(JsonObject o) {
        Map<String, TreeSet<Integer>> roles = new LinkedHashMap<>();
        roles.computeIfAbsent(manFor(o, 1), k -> new TreeSet<>()).add(1);
        roles.computeIfAbsent(str(o, "applicant"), k -> new TreeSet<>()).add(2);
        insured(o).forEach(m -> roles.computeIfAbsent(m, k -> new TreeSet<>()).add(3));
        strings(arr(o, "guardian")).forEach(m -> roles.computeIfAbsent(m, k -> new TreeSet<>()).add(4));
        JsonArray all = new JsonArray();
        roles.forEach((man, types) -> {
            String phone = types.contains(1) ? str(agentOf(o), "mobile") : str(person(man), "phone");
            all.add(o("manId", man, "name", nameOf(o, man), "phone", phone, "partRoleTypeList", types, "roleTypeList", types));
        });
        return all;
    }

    private JsonObject man(JsonObject o, String manId) {
        for (JsonElement e : allMan(o)) if (str(e, "manId").equals(manId)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject lastRecording(int drId) {
        return s.recordings.values().stream().filter(x -> i(x, "drId") == drId && i(x, "status") >= 1)
                .max(Comparator.comparingInt(x -> i(x, "taskId"))).orElse(null);
    }

    private JsonObject step(int stepId) {
        for (JsonArray script : s.scripts.values())
            for (JsonElement m : script) for (JsonElement p : arr(m, "procList")) for (JsonElement st : arr(p, "stepList"))
                if (i(st, "stepId") == stepId) return st.getAsJsonObject();
        throw new Fail(10096, "步骤不存在");
    }

    private JsonObject step(int stepId, int... types) {
        JsonObject st = step(stepId);
        if (!isIn(i(st, "stepType"), types)) throw new Fail(10096, "步骤类型不符");
        return st;
    }

    // ---- task script ----

    private Map<String, String> vars(JsonObject o, String base) {
        Map<String, String> v = new HashMap<>();
        v.put("base", base);
        v.put("company", str(s.company, "brandName"));
        v.put("agent", str(agentOf(o), "name"));
        v.put("applicant", nameOf(o, str(o, "applicant")));
        v.put("insured", String.join("、", insured(o).stream().map(m -> nameOf(o, m)).toList()));
        v.put("guardian", String.join("、", strings(arr(o, "guardian")).stream().map(m -> nameOf(o, m)).toList()));
        v.put("product", str(product(o), "productName"));
        v.put("premium", str(o.getAsJsonObject("plan"), "premium"));
        return v;
    }

    private static JsonElement fill(JsonElement e, Map<String, String> v) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String t = e.getAsString();
            for (var x : v.entrySet()) t = t.replace("{" + x.getKey() + "}", x.getValue());
            return new JsonPrimitive(t);
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(fill(x, v)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject j = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> j.add(x.getKey(), fill(x.getValue(), v)));
            return j;
        }
        return e;
    }

    /** The order's script with each process bound to the person of its role; processes whose role nobody takes are left out. */
    private JsonArray mainProcs(JsonObject o, String base) {
        Map<String, String> v = vars(o, base);
        JsonArray mains = new JsonArray();
        for (JsonElement m : s.scripts.get(str(product(o), "script"))) {
            JsonArray procs = new JsonArray();
            for (JsonElement p : arr(m, "procList")) {
                int role = i(p, "roleType");
                String man = manFor(o, role);
                if (man == null) continue;
                v.put("role", nameOf(o, man));
                JsonArray steps = new JsonArray();
                for (JsonElement st : arr(p, "stepList")) {
                    JsonObject step = fill(st, v).getAsJsonObject();
                    JsonObject cfg = step.has("stepCfg") ? step.getAsJsonObject("stepCfg") : new JsonObject();
                    if (!cfg.has("isSilence")) cfg.addProperty("isSilence", false);
                    if (i(step, "stepType") == 2 && !cfg.has("faceCheckCfg")) cfg.add("faceCheckCfg", arr(man));
                    JsonObject cert = cfg.getAsJsonObject("certificateCfg");
                    if (i(step, "stepType") == 3 && cert != null && !cert.has("showFileList"))
                        cert.add("showFileList", i(cert, "certificateType") == 33
                                ? arr(o("order", 1, "type", 33, "url", base + "/static/img/license-" + str(agentOf(o), "uid") + ".jpg"))
                                : arr(o("order", 1, "type", 1, "url", base + "/static/img/id-" + man + "-front.jpg"),
                                      o("order", 2, "type", 2, "url", base + "/static/img/id-" + man + "-back.jpg")));
                    step.add("stepCfg", cfg);
                    steps.add(step);
                }
                procs.add(o("procId", i(p, "procId"), "procName", str(p, "procName"), "procType", i(p, "procType"),
                        "roleType", role, "roleManId", man, "stepList", steps));
            }
            if (!procs.isEmpty()) mains.add(o("mainProcId", i(m, "mainProcId"), "mainProcName", str(m, "mainProcName"),
                    "mainProcIdx", mains.size() + 1, "procList", procs));
        }
        return mains;
    }

    private JsonObject task(JsonObject o, Room room, String base) {
        return o("remoteType", room.remoteType, "taskId", room.taskId, "canImmAdditRecord", 1,
                "checkInABoxCfg", o("checkInterval", 30, "notifyFailCnt", 3, "abortFailCnt", 6), "mainProcList", mainProcs(o, base));
    }

    // ---- quality check ----

    /** Per main process and process: passed unless one of its steps reported a problem or never ran. */
    private JsonArray qcList(JsonObject rec, JsonObject o) {
        JsonObject errors = rec.getAsJsonObject("errors");
        Set<String> reported = rec.has("reported") ? new HashSet<>(strings(rec.getAsJsonArray("reported"))) : null;
        JsonArray out = new JsonArray();
        for (JsonElement m : mainProcs(o, "")) {
            JsonArray procs = new JsonArray();
            boolean mainOk = true;
            for (JsonElement p : arr(m, "procList")) {
                List<String> msgs = new ArrayList<>();
                for (JsonElement st : arr(p, "stepList")) {
                    String id = str(st, "stepId");
                    if (errors.has(id)) msgs.addAll(strings(errors.getAsJsonArray(id)));
                    else if (reported != null && !reported.contains(id)) msgs.add("步骤未完成");
                }
                mainOk &= msgs.isEmpty();
                procs.add(o("errMsg", String.join("；", new TreeSet<>(msgs)), "procId", i(p, "procId"), "procIdx", procs.size() + 1,
                        "procName", str(p, "procName"), "procQcId", i(rec, "taskId") * 10000 + i(p, "procId"), "status", msgs.isEmpty()));
            }
            out.add(o("loopIdx", i(rec, "loopIdx"), "mainProcId", i(m, "mainProcId"), "mainProcIdx", i(m, "mainProcIdx"),
                    "mainProcName", str(m, "mainProcName"), "procList", procs, "status", mainOk));
        }
        return out;
    }

    /** {processes with problems, all processes, main processes with problems}. */
    private static int[] counts(JsonArray qc) {
        int[] c = new int[3];
        for (JsonElement m : qc) {
            for (JsonElement p : arr(m, "procList")) { c[1]++; if (!p.getAsJsonObject().get("status").getAsBoolean()) c[0]++; }
            if (!m.getAsJsonObject().get("status").getAsBoolean()) c[2]++;
        }
        return c;
    }

    private JsonObject recordingRow(JsonObject rec, JsonObject o, boolean detail) {
        int[] c = counts(qcList(rec, o));
        long oper = Math.max(num(rec, "qc"), Math.max(num(rec, "upload"), num(rec, "finish")));
        JsonObject row = o("addtime", num(rec, "begin"), "drId", i(rec, "drId"), "operTime", oper, "qcAddtime", num(rec, "finish"),
                "qcId", i(rec, "taskId"), "qcIssueCnt", c[0], "qcOper", str(rec, "qcOper").isEmpty() ? "AI质检" : str(rec, "qcOper"),
                "remoteType", i(rec, "remoteType"), "status", i(rec, "status"), "taskId", i(rec, "taskId"), "taskType", i(rec, "taskType"));
        if (detail) row.addProperty("qcProcCnt", c[1]);
        else row.addProperty("recordBeginTime", String.valueOf(num(rec, "begin")));
        return row;
    }

    // ---- orders ----

    JsonObject list(Req r) {
        int tab = i(r.body(), "status"), page = Math.max(1, i(r.body(), "page"));
        int size = i(r.body(), "pageSize") <= 0 ? 10 : Math.min(50, i(r.body(), "pageSize"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : s.orders.values()) {
            if (!str(o, "agent").equals(str(r.agent(), "uid"))) continue;
            expire(o);
            if (tab <= 0 || tab >= TABS.length || isIn(i(o, "status"), TABS[tab])) mine.add(o);
        }
        mine.sort(Comparator.comparingLong((JsonObject o) -> num(o, "addtime")).reversed());
        JsonArray rows = new JsonArray();
        mine.stream().skip((long) (page - 1) * size).limit(size).forEach(o -> rows.add(orderRow(o)));
        return ok(o("drInfoList", rows));
    }

    private JsonObject orderRow(JsonObject o) {
        JsonObject last = lastRecording(i(o, "drId"));
        JsonObject p = product(o);
        return o("LastQcIssueProcMainCnt", last == null ? 0 : counts(qcList(last, o))[2], "addtime", num(o, "addtime"),
                "applicantName", nameOf(o, str(o, "applicant")), "buyId", num(o, "buyId"), "currTaskType", i(o, "currTaskType"),
                "dealRemoteType", last == null ? 0 : i(last, "remoteType"), "drId", i(o, "drId"), "remoteTypeList", o.get("remoteTypeList"),
                "expireTime", num(o, "expireTime"), "lastQcTime", last == null ? 0 : num(last, "qc"),
                "lastRecordBeginTime", last == null ? 0 : num(last, "begin"), "lastRecordUploadTime", last == null ? 0 : num(last, "upload"),
                "productName", str(p, "productName"), "status", i(o, "status"), "progress", 0, "itemName", str(p, "itemName"), "isUploading", false);
    }

    JsonObject orderDetail(Req r) {
        JsonObject o = order(r, i(r.body(), "drId"));
        String base = r.base();
        JsonObject a = agentOf(o), p = product(o), plan = o.getAsJsonObject("plan"), last = lastRecording(i(o, "drId"));
        List<String> minors = insured(o).stream().filter(m -> age(str(person(m), "birthDate")) < 18).toList();
        String guardian = manFor(o, 4);
        JsonArray insureds = new JsonArray(), guardians = new JsonArray();
        for (JsonElement e : arr(o, "insured")) {
            String m = str(e, "manId");
            insureds.add(personEntity(m, i(e, "relation"), minors.contains(m) ? guardian : null, new JsonArray(), base));
        }
        for (String g : strings(arr(o, "guardian"))) {
            JsonArray rel = new JsonArray();
            minors.forEach(rel::add);
            guardians.add(personEntity(g, 3, null, rel, base));
        }
        JsonArray relIns = new JsonArray();
        insured(o).forEach(relIns::add);
        JsonArray cat = p.getAsJsonArray("category");
        JsonObject category = o("firstLevel", cat.get(0).getAsInt(), "firstLevelName", cat.get(1).getAsString(), "secondLevel", cat.get(2).getAsInt(),
                "secondLevelName", cat.get(3).getAsString(), "thirdLevel", cat.get(4).getAsInt(), "thirdLevelName", cat.get(5).getAsString());
        int[] c = last == null ? new int[3] : counts(qcList(last, o));
        long modified = Math.max(num(o, "addtime"), last == null ? 0 : Math.max(num(last, "qc"), Math.max(num(last, "upload"), num(last, "finish"))));
        JsonObject drInfo = o(
                "agent", o("companyInstName", str(s.company, "brandName") + str(s.company, "branchName"), "identityId", str(a, "certificate"),
                        "identityType", 1, "instAddr", str(a, "instAddr"), "instCode", str(a, "institution_code"), "instName", str(a, "institution_name"),
                        "instSaleAddr", new JsonArray(), "licence", str(a, "license_code"), "manId", str(a, "manId"), "name", str(a, "name"), "phone", str(a, "mobile")),
                "applicant", personEntity(str(o, "applicant"), 0, null, relIns, base),
                "comm", o("buyId", num(o, "buyId"), "buyStatus", 1, "owner", str(a, "name"), "platform", 1, "policySn", str(o, "policySn"), "policyType", 1,
                        "remoteType", last == null ? o.getAsJsonArray("remoteTypeList").get(0).getAsInt() : i(last, "remoteType"),
                        "remoteTypeList", o.get("remoteTypeList"), "underwriteTime", 0),
                "company", o("branchId", i(s.company, "branchId"), "branchName", str(s.company, "branchName"), "brandName", str(s.company, "brandName"),
                        "companyId", i(s.company, "companyId"), "extInfo", o("officialWebsite", str(s.company, "officialWebsite"), "phone", str(s.company, "phone"))),
                "drComm", o("LastQcIssueProcMainCnt", c[2], "addtime", num(o, "addtime"), "closeTime", num(o, "closeTime"), "currTaskType", i(o, "currTaskType"),
                        "drId", i(o, "drId"), "expireTime", num(o, "expireTime"), "lastAiQcStatus", last == null ? 0 : c[0] == 0 ? 1 : 2,
                        "lastQcOper", last == null ? "" : str(last, "qcOper"), "lastQcTime", last == null ? 0 : num(last, "qc"),
                        "lastRecordBeginTime", last == null ? 0 : num(last, "begin"), "lastRecordUploadTime", last == null ? 0 : num(last, "upload"),
                        "lastRemoteType", last == null ? 0 : i(last, "remoteType"), "modifyTime", Instant.ofEpochSecond(modified).atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' '),
                        "status", i(o, "status"), "statusChangeReason", str(o, "statusChangeReason")),
                "guardian", guardians, "insured", insureds,
                "plan", o("chargePeriod", i(plan, "chargePeriod"), "chargeTime", i(plan, "chargePeriod") + "年", "chargeTimeDesc", str(plan, "chargeTimeDesc"),
                        "extInfo", o("exRiskList", arr(plan, "exRiskList"), "secondYearRefundFee", str(plan, "secondYearRefundFee")), "hasDeathDuty", 1,
                        "insuredTime", str(plan, "insuredTime"), "insuredTimeDesc", "保障期间：" + str(plan, "insuredTime"), "mainPremium", i(plan, "mainPremium"),
                        "premium", i(plan, "premium"), "transPremium", String.format("%.2f", num(plan, "premium") * 1.0), "transMainPremium", String.format("%.2f", num(plan, "mainPremium") * 1.0)),
                "product", o("itemId", i(p, "itemId"), "itemName", str(p, "itemName"), "productCategory", category, "productCategoryInter", category.deepCopy(),
                        "productDuraType", i(p, "productDuraType"), "productExtInfo", o("hesitationDesc", str(p, "hesitationDesc")), "productId", i(p, "productId"),
                        "productName", str(p, "productName"), "productRecordName", str(p, "productRecordName"), "versionId", i(p, "versionId")));
        List<String> who = new ArrayList<>();
        who.add("投保人：" + nameOf(o, str(o, "applicant")));
        who.add("被保险人：" + vars(o, base).get("insured"));
        if (guardian != null) who.add("监护人：" + vars(o, base).get("guardian"));
        return ok(o("showParticipant", String.join("；", who), "drInfo", drInfo));
    }

    private JsonObject personEntity(String manId, int relation, String guardian, JsonArray relateInsureds, String base) {
        JsonObject p = person(manId), g = guardian == null ? null : person(guardian);
        String[] f = {"area", "areaCode", "city", "cityCode", "detail", "province", "provinceCode"};
        JsonObject addr = new JsonObject();
        for (String k : f) addr.addProperty(k, str(p, k));
        addr.addProperty("showAddr", str(p, "province") + str(p, "city") + str(p, "area") + str(p, "detail"));
        return o("addr", addr, "extInfo", o("birthDate", str(p, "birthDate"), "calPremiumAge", age(str(p, "birthDate")), "gender", i(p, "gender"),
                        "relation", relation, "relationDesc", RELATIONS[Math.min(relation, 4)]),
                "guardianIdentityId", g == null ? "" : str(g, "identityId"), "guardianIdentityType", g == null ? 0 : 1,
                "identityId", str(p, "identityId"), "identityImg", o("back", base + "/static/img/id-" + manId + "-back.jpg", "front", base + "/static/img/id-" + manId + "-front.jpg"),
                "identityType", 1, "manId", manId, "name", str(p, "name"), "phone", str(p, "phone"),
                "relateGuardian", guardian == null ? "" : guardian, "relateInsureds", relateInsureds);
    }

    // ---- rooms ----

    JsonObject createRoom(Req r) {
        JsonObject o = order(r, i(r.body(), "drId")), a = r.agent();
        int remoteType = i(r.body(), "remoteType"), taskType = i(r.body(), "taskType");
        if (!isIn(i(o, "status"), 0, 1, 3, 4) || taskType != i(o, "currTaskType")) throw new Fail(1540449, "双录单状态已变化，请刷新重试");
        if (!strings(o.getAsJsonArray("remoteTypeList")).contains(String.valueOf(remoteType))) throw new Fail(10091, "该双录单不支持此录制方式");
        if (i(a, "cert_state") != 1) throw new Fail(2130273, "您的身份证信息尚未认证，请先上传身份证完成认证");
        if (past(str(a, "cert_valid_end"))) throw new Fail(2130273, "您的身份证已过期，请重新上传身份证");
        for (JsonElement m : allMan(o)) {
            JsonObject p = person(str(m, "manId"));
            if (p != null && past(str(p, "idValidEnd"))) throw new Fail(2146657, str(p, "name") + "的身份证已过期，请更新证件后再录制");
        }
        for (Room other : s.rooms.values()) {
            JsonObject rec = s.recordings.get(other.taskId);
            if (other.drId == i(o, "drId") && rec != null && i(rec, "status") == 0 && num(rec, "begin") > now() - 1800)
                throw new Fail(360801, "上一场录制尚未结束");
        }
        Room room = new Room();
        room.roomId = s.nextRoom++;
        room.drId = i(o, "drId");
        room.remoteType = remoteType;
        room.taskType = taskType;
        room.taskId = s.nextTask++;
        room.addtime = now();
        s.rooms.put(room.roomId, room);
        String url = r.base() + "/dRecord/microAppMidPage?roomId=" + room.roomId;
        String itemName = str(product(o), "itemName");
        return ok(o("roomId", room.roomId, "remoteType", remoteType, "refreshType", 0, "itemName", itemName, "roomUrl", url,
                "roomUrlMsg", "【" + str(s.company, "brandName") + "】代理人" + str(a, "name") + "邀请您参加《" + itemName + "》的远程双录，请点击链接进入：" + url,
                "respHeader", RESP_HEADER, "allMan", allMan(o)));
    }

    JsonObject enterRoom(Req r) {
        Room room = room(r, i(r.body(), "roomId"));
        JsonObject o = s.orders.get(room.drId);
        String owner = str(r.body(), "ownerManId");
        List<String> participants = strings(arr(r.body(), "participantManId"));
        if (man(o, owner) == null || participants.stream().anyMatch(m -> man(o, m) == null)) throw new Fail(10098, "参与人不属于该双录单");
        JsonObject loc = r.body().has("location") && r.body().get("location").isJsonObject() ? r.body().getAsJsonObject("location") : null;
        String addr = loc == null ? "" : String.format("北纬%.4f，东经%.4f", decimal(loc, "latitude"), decimal(loc, "longitude"));
        String termId = "T" + room.roomId + "-" + s.nextTerm++;
        s.terms.put(termId, new Term(termId, room.roomId, owner, participants, addr, now()));
        String sig = ObjectStore.hexOf(ObjectStore.md5((termId + owner + s.start).getBytes()));
        return ok(o("termId", termId, "sigInfo", o("trtcUserSig", "usersig-" + sig, "trtcTermOwnerUserSig", "ownersig-" + sig),
                "allMan", allMan(o), "respHeader", RESP_HEADER));
    }

    JsonObject termBrief(Req r) {
        Term t = term(str(r.body(), "termId"));
        JsonObject o = order(r, s.rooms.get(t.roomId()).drId);
        JsonArray part = new JsonArray();
        for (String m : t.participants()) part.add(o("manId", m, "name", nameOf(o, m), "partRoleTypeList", man(o, m).get("partRoleTypeList")));
        return ok(o("termInfo", o("showAddr", t.showAddr(), "ownerManId", t.ownerManId(), "participant", part, "roomId", t.roomId(), "addtime", t.addtime())));
    }

    JsonObject touch(Req r) {
        Room room = room(r, i(r.body(), "roomId"));
        JsonObject o = s.orders.get(room.drId);
        List<String> ids = strings(arr(r.body(), "manIds"));
        if (ids.isEmpty()) throw new Fail(10103, "请选择要通知的人员");
        for (String m : ids) {
            JsonObject man = man(o, m);
            if (man == null || str(man, "manId").equals(manFor(o, 1))) throw new Fail(10098, "参与人不属于该双录单");
            if (str(man, "phone").isEmpty()) throw new Fail(10104, str(man, "name") + "没有登记手机号");
        }
        for (String m : ids)
            System.out.println("[sms] to " + str(man(o, m), "phone") + ": 代理人" + str(r.agent(), "name") + "邀请您参加远程双录，请点击链接进入："
                    + r.base() + "/dRecord/microAppMidPage?roomId=" + room.roomId);
        return ok(o("respHeader", RESP_HEADER));
    }

    // ---- recording ----

    JsonObject begin(Req r) {
        Room room = room(r, i(r.body(), "roomId"));
        JsonObject o = s.orders.get(room.drId);
        if (!isIn(i(o, "status"), 0, 1, 3, 4)) throw new Fail(1540449, "双录单状态已变化，请刷新重试");
        JsonObject rec = s.recordings.get(room.taskId);
        if (rec != null) throw new Fail(10092, i(rec, "status") == 0 ? "录制已开始" : "本场录制已结束");
        s.recordings.put(room.taskId, o("taskId", room.taskId, "drId", room.drId, "roomId", room.roomId, "taskType", room.taskType,
                "remoteType", room.remoteType, "status", 0, "begin", now(), "finish", 0, "upload", 0, "qc", 0, "qcOper", "", "comment", "",
                "videoPath", "", "errors", new JsonObject()));
        return ok(new JsonArray());
    }

    JsonObject cancel(Req r) {
        Term t = term(str(r.body(), "termId"));
        Room room = room(r, t.roomId());
        JsonObject rec = s.recordings.get(room.taskId);
        if (rec != null && i(rec, "status") == 0) s.recordings.remove(room.taskId);
        return ok(new JsonArray());
    }

    JsonObject finish(Req r) {
        Room room = room(r, i(r.body(), "roomId"));
        JsonObject rec = s.recordings.get(room.taskId), o = s.orders.get(room.drId);
        if (rec == null || i(rec, "status") != 0) throw new Fail(10093, "录制未开始或已结束");
        JsonObject errors = new JsonObject();
        JsonArray reported = new JsonArray();
        int loop = 0;
        Map<String, Integer> latest = new HashMap<>(); // a step recorded again is judged by its latest pass
        for (JsonElement e : arr(r.body(), "stepInfo")) latest.merge(str(e, "stepId"), i(e, "loopIdx"), Math::max);
        for (JsonElement e : arr(r.body(), "stepInfo")) {
            String id = str(e, "stepId");
            reported.add(id);
            loop = Math.max(loop, i(e, "loopIdx"));
            if (i(e, "loopIdx") < latest.get(id)) continue;
            for (JsonElement q : arr(e, "aiQcInfo")) {
                int type = i(q, "aiQcType");
                String msg = str(q, "errMsg").isEmpty() ? QC_TYPES[type >= 0 && type < QC_TYPES.length ? type : 0] : str(q, "errMsg");
                if (!errors.has(id)) errors.add(id, new JsonArray());
                errors.getAsJsonArray(id).add(msg);
            }
        }
        rec.add("errors", errors);
        rec.add("reported", reported);
        rec.addProperty("loopIdx", loop);
        rec.add("videoInfo", r.body().has("videoInfo") ? r.body().get("videoInfo") : new JsonObject());
        rec.addProperty("finish", now());
        rec.addProperty("status", 1);
        for (JsonObject other : s.recordings.values())
            if (other != rec && i(other, "drId") == room.drId && i(other, "status") == 1) other.addProperty("status", 6);
        o.addProperty("status", 1);
        int[] c = counts(qcList(rec, o));
        System.out.println("[record] order " + room.drId + " task " + room.taskId + " finished: " + c[0] + " of " + c[1] + " processes with problems");
        return ok(o("refreshType", 1));
    }

    JsonObject finishUpload(Req r) {
        Room room = room(r, i(r.body(), "roomId"));
        String videoPath = str(r.body(), "videoPath");
        JsonObject rec = s.recordings.get(room.taskId), o = s.orders.get(room.drId);
        if (rec != null && i(rec, "status") == 2 && str(rec, "videoPath").equals(videoPath)) return ok(o("refreshType", 0));
        if (rec == null || i(rec, "status") != 1) throw new Fail(10094, "该录制不在待上传状态");
        byte[] video = oss.bytes(videoPath);
        if (video == null || video.length == 0) throw new Fail(10095, "未找到已上传的视频文件");
        rec.addProperty("videoPath", videoPath);
        rec.addProperty("upload", now());
        rec.addProperty("status", 2);
        o.addProperty("status", 2);
        System.out.println("[record] order " + room.drId + " task " + room.taskId + " video uploaded (" + video.length + " bytes)");
        return ok(o("refreshType", 1));
    }

    JsonObject recordingDetail(Req r) {
        JsonObject o = order(r, i(r.body(), "drId"));
        int taskId = i(r.body(), "taskId");
        JsonObject rec = taskId > 0 ? s.recordings.get(taskId) : lastRecording(i(o, "drId"));
        if (rec == null || i(rec, "drId") != i(o, "drId") || i(rec, "status") < 1) throw new Fail(10101, "录制记录不存在");
        JsonObject last = lastRecording(i(o, "drId"));
        return ok(o("isLastTask", last == rec ? 1 : 0, "qcInfoList", qcList(rec, o), "remoteTypeList", o.get("remoteTypeList"),
                "qcOperComment", str(rec, "comment"), "recording", recordingRow(rec, o, true), "videoPath", str(rec, "videoPath"),
                "currTaskType", i(o, "currTaskType")));
    }

    JsonObject history(Req r) {
        JsonObject o = order(r, i(r.body(), "drId"));
        int page = Math.max(1, i(r.body(), "page")), size = i(r.body(), "pageSize") <= 0 ? 10 : i(r.body(), "pageSize");
        JsonArray rows = new JsonArray();
        s.recordings.values().stream().filter(x -> i(x, "drId") == i(o, "drId") && i(x, "status") >= 1)
                .sorted(Comparator.comparingInt((JsonObject x) -> i(x, "taskId")).reversed())
                .skip((long) (page - 1) * size).limit(size).forEach(x -> rows.add(recordingRow(x, o, false)));
        return ok(o("recordingList", rows));
    }

    // ---- in-room checks ----

    JsonObject uploadPicture(Req r) {
        byte[] img = Pages.decodeBase64(str(r.body(), "imgData"));
        if (!Pages.isImage(img)) throw new Fail(10080, "图片无法识别");
        String day = LocalDate.now().toString().replace("-", "");
        return ok(o("picUrl", oss.put(r.base(), "picture/" + day + "/" + hex(8) + ".jpg", img, "image/jpeg")));
    }

    JsonObject faceCheck(Req r) {
        Room room = room(r, i(r.body(), "roomId"));
        if (man(s.orders.get(room.drId), str(r.body(), "manId")) == null) throw new Fail(10098, "参与人不属于该双录单");
        step(i(r.body(), "stepId"), 2);
        return ok(o("result", Pages.isImage(oss.bytes(str(r.body(), "photoUrl"))) ? 1 : 0));
    }

    JsonObject signFile(Req r) {
        step(i(r.body(), "stepId"), 5);
        if (!Pages.isImage(oss.bytes(str(r.body(), "signImgUrl")))) throw new Fail(10102, "签名图片无效，请重新签名");
        return ok(new JsonArray());
    }

    JsonObject handwrite(Req r) {
        int stepId = i(r.body(), "stepId");
        String words = str(step(stepId, 7).getAsJsonObject("stepCfg").getAsJsonObject("riskWordSignCfg"), "riskWords");
        String word = str(r.body(), "wordToMatch");
        boolean match = word.length() == 1 && words.contains(word) && strokes(str(r.body(), "handWriteTrack")) > 0
                && Pages.isImage(Pages.decodeBase64(str(r.body(), "handWriteImgBase64")));
        String logId = "HW" + hex(6).toUpperCase();
        handwriting.put(logId, new Handwriting(stepId, word, match));
        return ok(o("isMatch", match, "matchWord", match ? word : "", "logId", logId));
    }

    /** Strokes of two or more points in "x,y,x,y,...,-1,0," (-1,0 ends a stroke). */
    private static int strokes(String track) {
        int strokes = 0, points = 0;
        String[] v = track.split(",");
        for (int k = 0; k + 1 < v.length; k += 2) {
            if (v[k].trim().equals("-1") && v[k + 1].trim().equals("0")) { if (points >= 2) strokes++; points = 0; }
            else points++;
        }
        return strokes + (points >= 2 ? 1 : 0);
    }

    JsonObject riskCopy(Req r) {
        int stepId = i(r.body(), "stepId");
        String words = str(step(stepId, 7).getAsJsonObject("stepCfg").getAsJsonObject("riskWordSignCfg"), "riskWords");
        long needed = words.chars().filter(ch -> RISK_SKIP.indexOf(ch) < 0).count();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : arr(r.body(), "result")) {
            Handwriting h = handwriting.get(str(e, "logId"));
            if (h == null || h.stepId() != stepId || !h.match() || str(e, "img").isEmpty()) throw new Fail(10097, "抄录结果无效，请重新抄录");
            seen.add(str(e, "logId"));
        }
        if (seen.size() < needed) throw new Fail(10097, "风险提示语尚未抄录完整");
        return ok(new JsonArray());
    }

    // ---- small helpers ----

    private static boolean isIn(int v, int... set) {
        for (int x : set) if (x == v) return true;
        return false;
    }

    private static double decimal(JsonObject o, String k) {
        try { return Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static int age(String birth) {
        try { return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears(); } catch (RuntimeException e) { return 0; }
    }
}
