/*
 * Backend replacement: stands in for the app's backend (the server behind http/Url.java), which
 * can't be had here. A small HTTP server on 127.0.0.1 (JDK httpserver and fastjson) answering every
 * endpoint the app calls under /dev-api/api/v1/ with {"code":200,"msg":..,"data":..}, from the seed
 * file (system property backend.seed, default stubs/server/seed.json) plus the state it keeps while
 * it runs. Verification codes are printed to System.out in place of an SMS. Orders are recorded
 * unpaid, and nothing here marks an order paid, so the purchase state of every subject stays "3".
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String API = "/dev-api/api/v1/";
    private static final String[] PROFILE = {"avatar", "username", "education", "gradeId", "professionalId", "schoolName",
            "specialtyId", "subjectId", "workDepartment", "workUnits", "workYear"};

    /** One answer of a user: DAY answers are keyed by date, OUTLINE answers by paper. */
    record Ans(String user, String qid, String subject, String mode, String paperId, String date, String answer, boolean right) {}

    /** A refused request: answered with HTTP 200 and this code and msg. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer server;
    private final String base;
    private final JSONObject seed;
    private final Random random = new Random();
    // indexes over the seed
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), questions = new LinkedHashMap<>(), points = new HashMap<>(),
            outlines = new LinkedHashMap<>(), paperTypes = new HashMap<>(), papers = new HashMap<>(), bbkdChapters = new HashMap<>(),
            bbkdSections = new HashMap<>(), packs = new HashMap<>(), records = new LinkedHashMap<>();
    private final Map<String, String> sectionSubject = new HashMap<>();
    private final List<JSONObject> corpus = new ArrayList<>();
    // state kept while it runs
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Ans> current = new HashMap<>();
    private final List<Ans> log = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, Ans>> errors = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> collections = new HashMap<>();
    private final Map<String, List<String>> daily = new HashMap<>();
    private final Map<String, Integer> draws = new HashMap<>();
    private final Set<String> committed = new HashSet<>();
    private final Map<String, LinkedList<String>> history = new HashMap<>();
    private final Map<String, Long> reading = new HashMap<>();
    private final Map<String, List<JSONObject>> replies = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), UTF_8);
        seed = JSON.parseObject(text.replace("{base}", base), Feature.OrderedField);
        index();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return base; }

    /** The last verification code sent to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on " + s.baseUrl());
    }

    private void index() {
        for (JSONObject u : list(seed, "users")) users.put(u.getString("id"), u);
        for (JSONObject q : list(seed, "questions")) questions.put(q.getString("id"), q);
        for (JSONObject kb : list(seed, "knowledgeBases"))
            for (JSONObject c : list(kb, "chapters"))
                for (JSONObject s : list(c, "sections"))
                    for (JSONObject p : list(s, "points")) {
                        points.put(p.getString("id"), p);
                        corpus.add(p);
                    }
        for (JSONObject a : list(seed, "articles"))
            corpus.add(obj("id", a.getString("id"), "title", a.getString("bookTitle"), "context", a.getString("bookContext").replaceAll("<[^>]*>", "")));
        for (JSONObject o : list(seed, "outlines")) {
            outlines.put(o.getString("id"), o);
            for (JSONObject t : list(o, "paperTypes")) {
                paperTypes.put(t.getString("id"), t);
                for (JSONObject p : list(t, "papers")) papers.put(p.getString("id"), p.fluentPut("outlineId", o.getString("id")));
            }
        }
        for (JSONObject b : list(seed, "books"))
            for (JSONObject c : list(b, "chapters")) {
                bbkdChapters.put(c.getString("id"), c.fluentPut("bookId", b.getString("id")));
                for (JSONObject s : list(c, "sections")) {
                    bbkdSections.put(s.getString("id"), s.fluentPut("chapterId", c.getString("id")).fluentPut("bookId", b.getString("id")));
                    sectionSubject.put(s.getString("id"), b.getString("subjectId"));
                }
            }
        for (JSONObject p : list(seed, "vipPacks")) packs.put(p.getString("id"), p);
        for (JSONObject r : list(seed, "onlineQuestions")) {
            replies.put(r.getString("id"), new ArrayList<>(list(r, "replies")));
            r.remove("replies");
            records.put(r.getString("id"), r);
        }
        for (JSONObject h : list(seed, "answerHistory"))
            record(h.getString("userId"), questions.get(h.getString("questionId")), "DAY", "",
                    LocalDate.now().minusDays(h.getIntValue("daysAgo")).toString(), h.getString("answer"));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/static/")) {
            serveStatic(ex, path.substring(8));
            return;
        }
        Object reply;
        synchronized (this) {
            try {
                String text = new String(body, UTF_8).trim();
                JSONObject req = text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
                reply = route(path.startsWith(API) ? path.substring(API.length()) : path, req);
            } catch (Fail f) {
                reply = result(f.code, f.getMessage(), null);
            } catch (JSONException | NumberFormatException e) {
                reply = result(400, "请求格式错误", null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = result(500, "服务器内部错误", null);
            }
        }
        send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(UTF_8));
    }

    private Object route(String name, JSONObject r) {
        String uid = s(r, "userId").isEmpty() ? "1" : s(r, "userId");
        return switch (name) {
            case "base/startFigure" -> ok(seed.get("startFigures"));
            case "base/getRegionList" -> ok(seed.get("regions"));
            case "base/getSubjectList" -> ok(seed.get("subjects"));
            case "base/getProfessionalList" -> ok(seed.get("professions"));
            case "base/getGradeList" -> ok(seed.get("grades"));
            case "base/getSpecialtyList" -> ok(seed.get("specialties"));
            case "base/tryContactCustomerService" -> ok(obj("url", seed.getString("customerServiceQr")));
            case "base/verificationCode" -> verificationCode(r);
            case "user/weChatLogin" -> weChatLogin(r);
            case "user/bindweChatPhone" -> bindPhone(r);
            case "user/userInfo" -> ok(userJson(user(uid)));
            case "user/updateUserInfo" -> updateUser(r, user(uid));
            case "user/getUserVipOrderRecord" -> ok(filter(orders, o -> uid.equals(o.getString("userId"))));
            case "appInfo/getPopup" -> popup(uid, subject(r, uid));
            case "appInfo/getbooks" -> ok(filter(list(seed, "articles"), a -> s(r, "bbkdSubjectId").equals(a.getString("subjectId"))));
            case "search/searchQuestionAndknowledge" -> search(r, uid);
            case "search/userSearchHistoryList" -> ok(new ArrayList<>(history.getOrDefault(uid, new LinkedList<>())));
            case "search/userSearchHistoryClear" -> clearHistory(r, uid);
            case "questionbank/getOutlineList" -> outlineList(uid, subject(r, uid));
            case "questionbank/adailyPracticeList" -> ok(daily(uid, subject(r, uid)).stream()
                    .map(id -> question(uid, questions.get(id), current.get(key(uid, "DAY", today(), id)))).collect(Collectors.toList()));
            case "questionbank/adailyPracticeAgain" -> dailyAgain(uid, subject(r, uid));
            case "questionbank/answerQuestions" -> answer(r, uid);
            case "questionbank/practiceEnd" -> practiceEnd(r, uid);
            case "questionbank/enshrined" -> enshrine(r, uid);
            case "questionbank/enshrinedList" -> collectionList(r, uid);
            case "questionbank/errorQuestionsList" -> errorList(r, uid);
            case "questionbank/removeErrorQuestions" -> {
                errors.getOrDefault(uid, new LinkedHashMap<>()).remove(need(r, "questionBankId"));
                yield ok(null);
            }
            case "questionbank/errorQuestionsReportSubject" -> ok(errorReport(uid, "").stream().map(kb -> obj("id", kb.getString("id"), "name", kb.getString("name"))).collect(Collectors.toList()));
            case "questionbank/errorQuestionsReportChapter" -> ok(errorReport(uid, s(r, "knowledgeBaseId")).stream()
                    .flatMap(kb -> kb.getJSONArray("chapters").stream()).collect(Collectors.toList()));
            case "questionbank/getPaperTypeList" -> ok(list(find(outlines, need(r, "outlineId"), "大纲"), "paperTypes").stream()
                    .map(t -> obj("id", t.getString("id"), "name", t.getString("name"))).collect(Collectors.toList()));
            case "questionbank/getPaperList" -> paperList(uid, find(paperTypes, need(r, "paperTypeId"), "试卷类型"));
            case "questionbank/getQuestionList" -> questionList(r, uid);
            case "questionbank/answerSheet" -> answerSheet(r, uid);
            case "questionbank/again" -> { // redo the unanswered ones: the paper opens again for answering, answers given stay
                JSONObject p = find(papers, need(r, "paperId"), "试卷");
                committed.remove(uid + "|" + p.getString("id"));
                yield ok(p.getJSONArray("questions").toJavaList(String.class).stream()
                        .filter(id -> !current.containsKey(key(uid, "OUTLINE", p.getString("id"), id))).collect(Collectors.toList()));
            }
            case "bibeikaodian/getbbkdList" -> ok(list(seed, "subjects").stream()
                    .map(sub -> obj("id", sub.getString("id"), "name", sub.getString("name"), "purchase", purchase(uid, sub.getString("id"))))
                    .collect(Collectors.toList()));
            case "bibeikaodian/getbbkdBookList" -> ok(filter(list(seed, "books"), b -> s(r, "bbkdSubjectId").equals(b.getString("subjectId"))).stream()
                    .map(b -> obj("id", b.getString("id"), "name", b.getString("name"))).collect(Collectors.toList()));
            case "bibeikaodian/getbbkdChapterList" -> ok(filter(list(seed, "books"), b -> need(r, "bbkdBookId").equals(b.getString("id"))).stream()
                    .flatMap(b -> list(b, "chapters").stream()).map(c -> obj("id", c.getString("id"), "name", c.getString("name"))).collect(Collectors.toList()));
            case "bibeikaodian/getbbkdSectionList" -> ok(list(find(bbkdChapters, need(r, "bbkdChapterId"), "章节"), "sections").stream()
                    .map(sec -> sectionJson(uid, sec)).collect(Collectors.toList()));
            case "bibeikaodian/getbbkdContextList" -> sectionContext(uid, find(bbkdSections, need(r, "bbkdSectionId"), "小节"));
            case "bibeikaodian/addCumulativeDuration" -> {
                String sid = find(bbkdSections, need(r, "bbkdSectionId"), "小节").getString("id");
                long minutes = r.getLongValue("cumulativeDuration");
                if (minutes < 0) throw new Fail(400, "阅读时长不正确");
                yield ok(obj("readFlag", "true", "cumulativeDuration", String.valueOf(reading.merge(uid + "|" + sid, minutes, Long::sum))));
            }
            case "order/getVipPackBySubject" -> ok(filter(new ArrayList<>(packs.values()), p -> subject(r, uid).equals(p.getString("subjectId"))));
            case "order/createVipOrder" -> createOrder(r, uid);
            case "onlinequestion/createQuestion" -> {
                String text = need(r, "contextText");
                JSONObject q = obj("id", String.valueOf(++nextId), "userId", uid, "title", s(r, "title"), "contextText", text,
                        "contextImage", s(r, "contextImage"), "status", "0", "createTime", now());
                records.put(q.getString("id"), q);
                replies.put(q.getString("id"), new ArrayList<>());
                yield ok(q);
            }
            case "onlinequestion/questionRecordList" -> {
                List<JSONObject> mine = filter(new ArrayList<>(records.values()), q -> uid.equals(q.getString("userId")));
                Collections.reverse(mine);
                yield ok(mine);
            }
            case "onlinequestion/questionReplyList" -> replyList(find(records, need(r, "questionId"), "问题"));
            case "onlinequestion/replyQuestion" -> reply(r, uid, find(records, need(r, "questionId"), "问题"));
            default -> {
                if (!name.startsWith("base/smallhorn")) throw new Fail(404, "接口不存在：" + name);
                String sid = name.substring("base/smallhorn".length()).replace("/", "");
                yield ok(sid.isEmpty() ? null : filter(list(seed, "smallhorns"), h -> sid.equals(h.getString("subjectId"))).stream().findFirst().orElse(null));
            }
        };
    }

    // ---- users and sign-in

    private Object verificationCode(JSONObject r) {
        String phone = need(r, "userPhone");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] 验证码 " + code + " 已发送至 " + phone);
        return ok(null);
    }

    private Object weChatLogin(JSONObject r) {
        String openid = "o" + UUID.nameUUIDFromBytes(need(r, "code").getBytes(UTF_8)).toString().replace("-", "").substring(0, 24);
        JSONObject u = userBy("openid", openid);
        if (u == null) {
            u = newUser();
            u.put("openid", openid);
            u.put("username", "微信用户" + u.getString("id"));
            u.put("avatar", base + "static/wx" + u.getString("id") + ".png");
        }
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(userJson(u));
    }

    private Object bindPhone(JSONObject r) {
        String phone = need(r, "userPhone"), code = need(r, "code");
        if (!code.equals(codes.get(phone))) throw new Fail(400, "验证码错误");
        codes.remove(phone);
        JSONObject u = userBy("openid", s(r, "openid"));
        if (u == null) u = userBy("userPhone", phone);
        if (u == null) u = newUser();
        u.put("userPhone", phone);
        String[][] from = {{"openid", "openid"}, {"deviceId", "deviceId"}, {"platform", "platform"}, {"loginIp", "loginIp"},
                {"nickname", "username"}, {"headimgurl", "avatar"}};
        for (String[] f : from) if (!s(r, f[0]).isEmpty()) u.put(f[1], s(r, f[0]));
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(userJson(u));
    }

    private Object updateUser(JSONObject r, JSONObject u) {
        for (String k : PROFILE) if (r.containsKey(k)) u.put(k, s(r, k));
        return ok(userJson(u));
    }

    private JSONObject newUser() {
        JSONObject u = obj("id", String.valueOf(++nextId), "token", "", "openid", "", "userPhone", "", "deviceId", "");
        for (String k : PROFILE) u.put(k, "");
        users.put(u.getString("id"), u);
        return u;
    }

    private JSONObject userBy(String key, String value) {
        return value.isEmpty() ? null : users.values().stream().filter(u -> value.equals(u.getString(key))).findFirst().orElse(null);
    }

    private JSONObject user(String uid) { return find(users, uid, "用户"); }

    private JSONObject userJson(JSONObject u) {
        JSONObject j = new JSONObject(true);
        j.putAll(u);
        j.put("nickname", u.getString("username"));
        j.put("photo", u.getString("avatar"));
        j.put("enshrinedQuestionNum", String.valueOf(collection(u.getString("id")).size()));
        return j;
    }

    /** The subject of a request: its subjectId, else the user's saved subject, else the first subject. */
    private String subject(JSONObject r, String uid) {
        if (!s(r, "subjectId").isEmpty()) return s(r, "subjectId");
        JSONObject u = users.get(uid);
        return u != null && !s(u, "subjectId").isEmpty() ? s(u, "subjectId") : list(seed, "subjects").get(0).getString("id");
    }

    private Object popup(String uid, String subject) {
        JSONObject p = filter(list(seed, "popups"), x -> subject.equals(x.getString("subjectId"))).stream().findFirst().orElse(null);
        if (p == null) return ok(null);
        LocalDate today = LocalDate.now(), exam = MonthDay.parse("--" + p.getString("examDate")).atYear(today.getYear());
        if (exam.isBefore(today)) exam = exam.plusYears(1);
        JSONObject j = new JSONObject(true);
        j.putAll(p);
        j.put("testTime", exam.toString());
        j.put("days", String.valueOf(ChronoUnit.DAYS.between(today, exam)));
        j.put("numberQuestionsAnswered", String.valueOf(log.stream().filter(a -> a.user().equals(uid) && a.subject().equals(subject) && a.date().equals(today())).count()));
        return ok(j);
    }

    // ---- questions, answers and their counts

    private String key(String uid, String mode, String context, String qid) { return uid + "|" + mode + "|" + context + "|" + qid; }

    private Ans record(String uid, JSONObject q, String mode, String paperId, String date, String answer) {
        boolean right = labels(answer, "%").equals(labels(q.getString("correctAnswer"), ","));
        Ans a = new Ans(uid, q.getString("id"), q.getString("subjectId"), mode, paperId, date, answer, right);
        Ans old = current.put(key(uid, mode, "DAY".equals(mode) ? date : paperId, a.qid()), a);
        log.removeIf(x -> x == old);
        log.add(a);
        if (!right) {
            LinkedHashMap<String, Ans> e = errors.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            e.remove(a.qid());
            e.put(a.qid(), a);
        }
        return a;
    }

    private static Set<String> labels(String text, String sep) {
        return Arrays.stream(text.split(sep)).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toSet());
    }

    private JSONObject question(String uid, JSONObject q, Ans a) {
        JSONObject p = points.get(q.getString("knowledgeId"));
        return obj("id", q.getString("id"), "name", q.getString("name"), "nameImage", s(q, "nameImage"), "questionBankType", q.getString("questionBankType"),
                "options", q.get("options"), "correctAnswer", q.getString("correctAnswer"), "parsing", q.getString("parsing"), "vip", q.getString("vip"),
                "subjectId", q.getString("subjectId"), "knContext", obj("id", p.getString("id"), "title", p.getString("title"), "context", p.getString("context")),
                "enshrined", String.valueOf(collection(uid).contains(q.getString("id"))), "adailyQuestionBankVo", vo(a), "selectAnswer", "");
    }

    private static JSONObject vo(Ans a) {
        return a == null ? obj("answerContext", "", "isAnswer", "no", "isCorrect", "")
                : obj("answerContext", a.answer(), "isAnswer", "yes", "isCorrect", a.right() ? "ALLRIGHT" : "ERROR");
    }

    private JSONObject stats(String uid, String subject) {
        List<Ans> mine = log.stream().filter(a -> a.user().equals(uid) && a.subject().equals(subject)).collect(Collectors.toList());
        return obj("days", String.valueOf(mine.stream().map(Ans::date).distinct().count()), "problemNumber", String.valueOf(mine.size()),
                "correctNumber", String.valueOf(mine.stream().filter(Ans::right).count()));
    }

    private List<Ans> paperAnswers(String uid, String pid) {
        return current.values().stream().filter(a -> a.user().equals(uid) && pid.equals(a.paperId())).collect(Collectors.toList());
    }

    /** Today's 20 questions of a subject for a user: the same all day, drawn again by adailyPracticeAgain. */
    private List<String> daily(String uid, String subject) {
        return daily.computeIfAbsent(uid + "|" + subject + "|" + today(), k -> {
            List<String> ids = questions.values().stream().filter(q -> subject.equals(q.getString("subjectId"))).map(q -> q.getString("id")).collect(Collectors.toList());
            Collections.shuffle(ids, new Random(k.hashCode() + 7919L * draws.getOrDefault(k, 0)));
            return new ArrayList<>(ids.subList(0, Math.min(20, ids.size())));
        });
    }

    private Object dailyAgain(String uid, String subject) {
        String k = uid + "|" + subject + "|" + today();
        current.values().removeIf(a -> a.user().equals(uid) && a.mode().equals("DAY") && a.subject().equals(subject) && a.date().equals(today()));
        draws.merge(k, 1, Integer::sum);
        daily.remove(k);
        return ok(daily(uid, subject));
    }

    private Object answer(JSONObject r, String uid) {
        JSONObject q = find(questions, need(r, "questionBankId"), "试题");
        String content = need(r, "questionsContent");
        boolean outline = "OUTLINE".equals(s(r, "type"));
        String pid = outline ? find(papers, need(r, "paperId"), "试卷").getString("id") : "";
        return ok(vo(record(uid, q, outline ? "OUTLINE" : "DAY", pid, today(), content)));
    }

    private Object practiceEnd(JSONObject r, String uid) {
        String subject = subject(r, uid);
        List<Ans> done;
        if ("OUTLINE".equals(s(r, "type"))) {
            String pid = find(papers, need(r, "paperId"), "试卷").getString("id");
            committed.add(uid + "|" + pid);
            done = paperAnswers(uid, pid);
        } else {
            List<String> set = daily(uid, subject);
            done = set.stream().map(id -> current.get(key(uid, "DAY", today(), id))).filter(Objects::nonNull).collect(Collectors.toList());
        }
        long right = done.stream().filter(Ans::right).count();
        JSONObject st = stats(uid, subject);
        return ok(obj("answerCount", String.valueOf(done.size()), "correct", (done.isEmpty() ? 0 : right * 100 / done.size()) + "%",
                "days", st.getString("days"), "problemNumber", st.getString("problemNumber")));
    }

    private Object outlineList(String uid, String subject) {
        String purchase = purchase(uid, subject);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : outlines.values()) {
            if (!subject.equals(o.getString("subjectId"))) continue;
            Set<String> ids = new HashSet<>(), done = new HashSet<>();
            for (JSONObject t : list(o, "paperTypes"))
                for (JSONObject p : list(t, "papers")) {
                    ids.addAll(p.getJSONArray("questions").toJavaList(String.class));
                    paperAnswers(uid, p.getString("id")).forEach(a -> done.add(a.qid()));
                }
            rows.add(obj("outlineId", o.getString("id"), "outlineName", o.getString("name"), "probleCount", String.valueOf(ids.size()),
                    "userProblemNum", String.valueOf(done.size()), "userVip", purchase));
        }
        return ok(obj("vip", purchase, "adailyPractice", stats(uid, subject), "questionBankOutline", rows));
    }

    private Object paperList(String uid, JSONObject type) {
        return ok(list(type, "papers").stream().map(p -> obj("id", p.getString("id"), "name", p.getString("name"), "status", "0",
                "questionBankNum", String.valueOf(p.getJSONArray("questions").size()),
                "userQuestionBankNum", String.valueOf(paperAnswers(uid, p.getString("id")).size()),
                "commitPaper", String.valueOf(committed.contains(uid + "|" + p.getString("id"))))).collect(Collectors.toList()));
    }

    private Object questionList(JSONObject r, String uid) {
        JSONObject p = find(papers, need(r, "paperId"), "试卷");
        List<String> ids = p.getJSONArray("questions").toJavaList(String.class);
        int size = num(r, "size", 100), start = num(r, "start", 1);
        return ok(obj("count", String.valueOf(ids.size()), "code", "", "data", page(ids, (start - 1) * size, size).stream()
                .map(id -> question(uid, questions.get(id), current.get(key(uid, "OUTLINE", p.getString("id"), id)))).collect(Collectors.toList())));
    }

    private Object answerSheet(JSONObject r, String uid) {
        JSONObject p = find(papers, need(r, "paperId"), "试卷");
        String type = s(r, "type").isEmpty() ? "0" : s(r, "type");
        return ok(p.getJSONArray("questions").toJavaList(String.class).stream()
                .map(id -> vo(current.get(key(uid, "OUTLINE", p.getString("id"), id))).fluentPut("questionBankId", id).fluentPut("type", type))
                .collect(Collectors.toList()));
    }

    // ---- collections and the error book

    private LinkedHashSet<String> collection(String uid) { return collections.computeIfAbsent(uid, k -> new LinkedHashSet<>()); }

    private Object enshrine(JSONObject r, String uid) {
        String qid = find(questions, need(r, "questionBankId"), "试题").getString("id");
        switch (need(r, "type")) {
            case "ADD" -> { collection(uid).remove(qid); collection(uid).add(qid); }
            case "CAN" -> collection(uid).remove(qid);
            default -> throw new Fail(400, "收藏类型不正确");
        }
        return ok(obj("enshrined", String.valueOf(collection(uid).contains(qid))));
    }

    private Object collectionList(JSONObject r, String uid) {
        List<String> ids = new ArrayList<>(collection(uid));
        Collections.reverse(ids);
        int size = num(r, "size", 10);
        return ok(page(ids, num(r, "start", 0) * size, size).stream().map(id -> {
            Ans last = null;
            for (Ans a : log) if (a.user().equals(uid) && a.qid().equals(id)) last = a;
            return question(uid, questions.get(id), last);
        }).collect(Collectors.toList()));
    }

    private Object errorList(JSONObject r, String uid) {
        boolean today = !"history".equals(s(r, "type"));
        List<Ans> list = new ArrayList<>(errors.getOrDefault(uid, new LinkedHashMap<>()).values());
        Collections.reverse(list);
        list.removeIf(a -> a.date().equals(today()) != today);
        int size = num(r, "size", 10), start = num(r, "start", 1);
        return ok(obj("count", String.valueOf(list.size()), "code", "", "data", page(list, (start - 1) * size, size).stream()
                .map(a -> question(uid, questions.get(a.qid()), a)).collect(Collectors.toList())));
    }

    /** The knowledge bases (all, or the one given) with only the chapters, sections and points the user's error book touches. */
    private List<JSONObject> errorReport(String uid, String kbId) {
        Map<String, String> weak = new LinkedHashMap<>();
        for (Ans a : errors.getOrDefault(uid, new LinkedHashMap<>()).values()) weak.putIfAbsent(questions.get(a.qid()).getString("knowledgeId"), a.qid());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject kb : list(seed, "knowledgeBases")) {
            if (!kbId.isEmpty() && !kbId.equals(kb.getString("id"))) continue;
            List<JSONObject> chapters = new ArrayList<>();
            for (JSONObject c : list(kb, "chapters")) {
                List<JSONObject> sections = new ArrayList<>();
                for (JSONObject sec : list(c, "sections")) {
                    List<JSONObject> ctx = filter(list(sec, "points"), p -> weak.containsKey(p.getString("id"))).stream().map(p -> obj("id", p.getString("id"),
                            "title", p.getString("title"), "context", p.getString("context"), "knowledgeRelationshipId", weak.get(p.getString("id")))).collect(Collectors.toList());
                    if (!ctx.isEmpty()) sections.add(obj("id", sec.getString("id"), "name", sec.getString("name"), "knowledgeBaseChapterSectionContexts", ctx));
                }
                if (!sections.isEmpty()) chapters.add(obj("id", c.getString("id"), "name", c.getString("name"), "knowledgeBaseChapterSections", sections));
            }
            if (!chapters.isEmpty()) out.add(obj("id", kb.getString("id"), "name", kb.getString("name"), "chapters", chapters));
        }
        return out;
    }

    // ---- search

    private Object search(JSONObject r, String uid) {
        String kw = s(r, "kw").trim(), type = s(r, "type");
        int size = num(r, "size", 10), start = num(r, "start", 0);
        List<JSONObject> qs = new ArrayList<>(), ks = new ArrayList<>();
        if (!kw.isEmpty()) {
            if (!type.equals("knowledge")) qs = questions.values().stream().filter(q -> q.getString("name").contains(kw) || q.getString("parsing").contains(kw))
                    .map(q -> question(uid, q, null)).collect(Collectors.toList());
            if (!type.equals("question")) ks = filter(corpus, k -> k.getString("title").contains(kw) || k.getString("context").contains(kw)).stream()
                    .map(k -> obj("id", k.getString("id"), "title", k.getString("title"), "context", k.getString("context"))).collect(Collectors.toList());
            if (type.isEmpty()) {
                LinkedList<String> h = history.computeIfAbsent(uid, k -> new LinkedList<>());
                h.remove(kw);
                h.addFirst(kw);
                if (h.size() > 20) h.removeLast();
            }
        }
        return ok(obj("questionBanks", page(qs, start, size), "knowledges", page(ks, start, size),
                "questionCount", String.valueOf(qs.size()), "knowledgeCount", String.valueOf(ks.size())));
    }

    private Object clearHistory(JSONObject r, String uid) {
        LinkedList<String> h = history.computeIfAbsent(uid, k -> new LinkedList<>());
        if (s(r, "kw").isEmpty()) h.clear();
        else h.remove(s(r, "kw"));
        return ok(null);
    }

    // ---- books, VIP and orders

    private JSONObject sectionJson(String uid, JSONObject sec) {
        Long minutes = reading.get(uid + "|" + sec.getString("id"));
        return obj("id", sec.getString("id"), "name", sec.getString("name"), "vip", sec.getString("vip"),
                "readFlag", String.valueOf(minutes != null), "cumulativeDuration", String.valueOf(minutes == null ? 0 : minutes));
    }

    private Object sectionContext(String uid, JSONObject sec) {
        String sid = sec.getString("id"), subject = sectionSubject.get(sid);
        if ("true".equals(sec.getString("vip")) && !"1".equals(purchase(uid, subject))) throw new Fail(403, "该内容需开通VIP后阅读");
        return ok(obj("id", sid, "bbkdSubjectId", subject, "bbkdBookId", sec.getString("bookId"), "bbkdBookChapterId", sec.getString("chapterId"),
                "bbkdBookSectionId", sid, "context", sec.getString("context"), "createTime", sec.getString("createTime"), "status", "0"));
    }

    /** "1" only for a subject with a paid order of the user; nothing here ever marks an order paid. */
    private String purchase(String uid, String subject) {
        return orders.stream().anyMatch(o -> uid.equals(o.getString("userId")) && subject.equals(o.getString("subjectId"))
                && "1".equals(o.getString("status"))) ? "1" : "3";
    }

    private Object createOrder(JSONObject r, String uid) {
        JSONObject pack = find(packs, need(r, "vipPackId"), "VIP套餐");
        int payType = num(r, "payType", 0);
        if (payType != 1 && payType != 2) throw new Fail(400, "支付方式不正确");
        String orderNum = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", random.nextInt(10000));
        String subject = pack.getString("subjectId");
        String subjectName = filter(list(seed, "subjects"), x -> subject.equals(x.getString("id"))).stream().map(x -> x.getString("name")).findFirst().orElse("");
        orders.add(0, obj("id", String.valueOf(++nextId), "orderNum", orderNum, "userId", uid, "vipPackId", pack.getString("id"), "subjectId", subject,
                "subjectName", subjectName, "amount", "1", "amountd", pack.getString("presentPriced"), "buyDays", pack.getString("days"),
                "payTypeId", String.valueOf(payType), "status", "0", "createTime", now()));
        if (payType == 1) return ok(obj("appid", "wxlocalbackend0000", "mch_id", "0000000000", "prepay_id", "wx" + orderNum,
                "nonce_str", UUID.randomUUID().toString().replace("-", ""), "orderNum", orderNum));
        return ok("app_id=0000000000000000&method=alipay.trade.app.pay&charset=utf-8&version=1.0&timestamp=" + now() + "&biz_content="
                + JSON.toJSONString(obj("out_trade_no", orderNum, "total_amount", pack.getString("presentPriced"), "subject", pack.getString("name"))));
    }

    // ---- questions asked and their replies

    private JSONObject message(JSONObject m, String questionId) {
        JSONObject u = users.get(m.getString("userId"));
        JSONObject j = new JSONObject(true);
        j.putAll(m);
        j.put("questionId", questionId);
        j.put("avatar", u == null ? "" : u.getString("avatar"));
        return j;
    }

    private Object replyList(JSONObject q) {
        List<JSONObject> out = new ArrayList<>();
        out.add(message(obj("id", q.getString("id"), "userId", q.getString("userId"), "contextType", "1", "context", q.getString("contextText"),
                "createTime", q.getString("createTime")), q.getString("id")));
        for (JSONObject m : replies.get(q.getString("id"))) out.add(message(m, q.getString("id")));
        return ok(out);
    }

    private Object reply(JSONObject r, String uid, JSONObject q) {
        String text = need(r, "context");
        JSONObject m = obj("id", String.valueOf(++nextId), "userId", uid, "contextType", s(r, "contextType").isEmpty() ? "1" : s(r, "contextType"),
                "context", text, "createTime", now());
        replies.get(q.getString("id")).add(m);
        q.put("status", uid.equals(q.getString("userId")) ? "0" : "1");
        return ok(message(m, q.getString("id")));
    }

    // ---- helpers

    private void serveStatic(HttpExchange ex, String name) throws IOException {
        String page = seed.getJSONObject("pages").getString(name);
        if (page != null) {
            send(ex, 200, "text/html;charset=utf-8", page.getBytes(UTF_8));
        } else if (name.endsWith(".png")) {
            byte[] png = images.get(name);
            if (png == null) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
                for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                images.put(name, png = out.toByteArray());
            }
            send(ex, 200, "image/png", png);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject result(int code, String msg, Object data) { return obj("code", code, "msg", msg, "data", data); }

    private static JSONObject ok(Object data) { return result(200, "操作成功", data); }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        return o.getJSONArray(key) == null ? new ArrayList<>() : o.getJSONArray(key).stream().map(x -> (JSONObject) x).collect(Collectors.toList());
    }

    private static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, int from, int size) {
        from = Math.max(0, from);
        return from >= list.size() || size <= 0 ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static JSONObject find(Map<String, JSONObject> map, String id, String what) {
        JSONObject o = map.get(id);
        if (o == null) throw new Fail(404, what + "不存在");
        return o;
    }

    private static String s(JSONObject r, String key) {
        String v = r.getString(key);
        return v == null ? "" : v;
    }

    private static String need(JSONObject r, String key) {
        String v = s(r, key).trim();
        if (v.isEmpty()) throw new Fail(400, "缺少参数" + key);
        return v;
    }

    private static int num(JSONObject r, String key, int def) { return r.containsKey(key) ? r.getIntValue(key) : def; }

    private static String today() { return LocalDate.now().toString(); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
}
