package com.telvarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import static com.telvarix.backend.BackendServer.without;

/**
 * The stand-in backend's memory (part of the stand-in, not the real service): the catalogue
 * read from backend-data.json and what requests change (accounts, tokens, enrolments, results,
 * comments, messages, Q&A). Every request runs while holding this object's lock.
 */
public final class State
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Lifetime of a new access token, in seconds. */
    public int accessTokenSeconds = 3600;

    private final BackendServer server;

    // catalogue, read-only after loading
    final Map<Long, JsonObject> courses = new LinkedHashMap<>();
    final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    final Map<Long, JsonObject> teachers = new LinkedHashMap<>();
    final Map<Long, JsonObject> institutes = new LinkedHashMap<>();
    final Map<Long, JsonObject> news = new LinkedHashMap<>();
    final Map<Long, JsonObject> exams = new LinkedHashMap<>();
    final Map<String, JsonObject> discountCodes = new HashMap<>();
    final List<JsonObject> sessions = new ArrayList<>();
    final List<JsonObject> contents = new ArrayList<>();
    final List<JsonObject> points = new ArrayList<>();
    final List<JsonObject> newsGroups = new ArrayList<>();
    final List<JsonObject> appVersions = new ArrayList<>();
    final List<JsonObject> faq = new ArrayList<>();
    final JsonObject organization;
    final Set<String> mediaPaths = new HashSet<>();

    // what requests change
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Enrolment> enrolments = new LinkedHashMap<>();
    final Map<String, long[]> accessTokens = new HashMap<>();   // token -> {userId, expiry millis}
    final Map<String, Long> refreshTokens = new HashMap<>();    // token -> userId
    final Map<String, Long> mailCodes = new HashMap<>();        // "<kind> <code>" of a mailed link -> userId
    final Map<String, Long> devices = new HashMap<>();          // device key -> registration id
    final Map<String, Long> pushTokens = new HashMap<>();       // push token -> registration id
    final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    final List<JsonObject> contacts = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, Integer> ratings = new HashMap<>();       // courseId:userId -> 1..5
    final Map<Long, JsonObject> userExams = new HashMap<>();
    final Map<Long, JsonObject> questions = new LinkedHashMap<>();
    final Map<Long, JsonObject> answers = new LinkedHashMap<>();
    final Map<Long, Map<Long, Integer>> votes = new HashMap<>(); // answerId -> userId -> 1 like / 0 dislike
    final Map<String, Long> qaSeen = new HashMap<>();           // userId:courseId -> qaSeq at the last question fetch
    long qaSeq;                                                 // counts Q&A posts; each post keeps its number as "Seq"
    private final Map<String, Long> lastIds = new HashMap<>();

    /** How many devices have registered their first run. */
    public int deviceCount()
    {
        return devices.size();
    }

    State(BackendServer server, JsonObject data)
    {
        this.server = server;
        for (JsonObject o : list(data, "courses")) courses.put(o.get("CourseID").getAsLong(), o);
        for (JsonObject o : list(data, "groups")) groups.put(o.get("GroupID").getAsLong(), o);
        for (JsonObject o : list(data, "teachers")) teachers.put(o.get("TeacherID").getAsLong(), o);
        for (JsonObject o : list(data, "institutes")) institutes.put(o.get("ID").getAsLong(), o);
        for (JsonObject o : list(data, "news")) news.put(o.get("ID").getAsLong(), o);
        for (JsonObject o : list(data, "exams")) exams.put(o.get("ExamID").getAsLong(), o);
        for (JsonObject o : list(data, "discountCodes")) discountCodes.put(o.get("Code").getAsString().toUpperCase(Locale.ROOT), o);
        sessions.addAll(list(data, "sessions"));
        contents.addAll(list(data, "contents"));
        points.addAll(list(data, "points"));
        newsGroups.addAll(list(data, "newsGroups"));
        appVersions.addAll(list(data, "appVersions"));
        faq.addAll(list(data, "faq"));
        organization = data.getAsJsonObject("organization");
        collectMedia(data);

        lastIds.put("account", 999L);
        for (JsonObject o : list(data, "accounts")) {
            Account a = new Account(o.get("UserID").getAsLong(), o.get("Email").getAsString(), o.get("Password").getAsString());
            a.active = o.get("Active").getAsBoolean();
            a.signUp = parse(o.get("SignUpDate").getAsString());
            for (Entry<String, JsonElement> m : without(o, "Password", "Active", "SignUpDate", "UserID", "Email").entrySet())
                a.profile.add(m.getKey(), m.getValue());
            accounts.put(a.id, a);
            seen("account", a.id);
        }
        for (JsonObject o : list(data, "enrolments")) {
            Enrolment e = new Enrolment(o.get("EnrolID").getAsLong(), o.get("UserID").getAsLong(), o.get("CourseID").getAsLong());
            e.start = parse(o.get("StartDate").getAsString());
            e.expire = o.has("ExpireDate") ? parse(o.get("ExpireDate").getAsString()) : null;
            e.graduated = o.has("GraduateDate") ? parse(o.get("GraduateDate").getAsString()) : null;
            e.lastUpdate = parse(o.get("LastUpdate").getAsString());
            e.paid = o.get("IsPay").getAsBoolean();
            e.price = courses.get(e.courseId).get("CourseFee").getAsInt();
            for (Entry<String, JsonElement> m : o.getAsJsonObject("Scores").entrySet())
                e.scores.put(Long.parseLong(m.getKey()), m.getValue().getAsFloat());
            enrolments.put(e.id, e);
            seen("enrol", e.id);
        }
        for (JsonObject o : list(data, "messages")) {
            messages.put(o.get("MessageID").getAsLong(), o);
            seen("message", o.get("MessageID").getAsLong());
        }
        comments.addAll(list(data, "comments"));
        for (JsonObject o : list(data, "ratings"))
            ratings.put(o.get("CourseID").getAsLong() + ":" + o.get("UserID").getAsLong(), o.get("Rating").getAsInt());
        for (JsonObject o : list(data, "questions")) {
            o.addProperty("Seq", ++qaSeq);
            questions.put(o.get("Id").getAsLong(), o);
            seen("question", o.get("Id").getAsLong());
        }
        for (JsonObject o : list(data, "answers")) {
            long id = o.get("Id").getAsLong();
            Map<Long, Integer> v = new HashMap<>();
            for (JsonElement u : o.getAsJsonArray("Likes")) v.put(u.getAsLong(), 1);
            for (JsonElement u : o.getAsJsonArray("Dislikes")) v.put(u.getAsLong(), 0);
            votes.put(id, v);
            JsonObject a = without(o, "Likes", "Dislikes");
            a.addProperty("Seq", ++qaSeq);
            answers.put(id, a);
            seen("answer", id);
        }
    }

    private static List<JsonObject> list(JsonObject data, String name)
    {
        List<JsonObject> l = new ArrayList<>();
        if (data.has(name))
            for (JsonElement e : data.getAsJsonArray(name))
                l.add(e.getAsJsonObject());
        return l;
    }

    private void collectMedia(JsonElement e)
    {
        if (e.isJsonObject())
            for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                collectMedia(m.getValue());
        else if (e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray())
                collectMedia(x);
        else if (e.isJsonPrimitive()) {
            String s = e.getAsString();
            for (int i = s.indexOf("/media/"); i >= 0; i = s.indexOf("/media/", i + 1)) {
                int end = i;
                while (end < s.length() && " \"'<>".indexOf(s.charAt(end)) < 0)
                    end++;
                mediaPaths.add(s.substring(i, end));
            }
        }
    }

    private void seen(String kind, long id)
    {
        Long last = lastIds.get(kind);
        if (last == null || id > last)
            lastIds.put(kind, id);
    }

    /** A new id of the given kind, above every id of that kind so far. */
    long next(String kind)
    {
        Long last = lastIds.get(kind);
        long id = (last == null ? 0 : last) + 1;
        lastIds.put(kind, id);
        return id;
    }

    void log(String line)
    {
        server.log(line);
    }

    // ---------------------------------------------------------------- the test API

    /** The account with this e-mail (case ignored), or null. */
    public synchronized Account account(String email)
    {
        for (Account a : accounts.values())
            if (a.email.equalsIgnoreCase(email))
                return a;
        return null;
    }

    public synchronized Enrolment enrolment(long enrolId)
    {
        return enrolments.get(enrolId);
    }

    /** The user's current (not left, not disabled) enrolment in the course, or null. */
    public synchronized Enrolment enrolment(long userId, long courseId)
    {
        Enrolment found = null;
        for (Enrolment e : enrolments.values())
            if (e.userId == userId && e.courseId == courseId && !e.left && !e.disabled)
                found = e;
        return found;
    }

    /** A message as stored (IsRead, Deleted), or null. */
    public synchronized JsonObject message(long id)
    {
        return messages.get(id);
    }

    /** Makes every access token issued so far invalid, as if it had expired. */
    public synchronized void expireAccessTokens()
    {
        for (long[] t : accessTokens.values())
            t[1] = 0;
    }

    /** Publishes a new active app version, optional or forced, as the latest one. */
    public synchronized void publishAppVersion(int versionCode, boolean forcible)
    {
        JsonObject v = appVersions.get(0).deepCopy();
        v.addProperty("ID", appVersions.size() + 1);
        v.addProperty("VersionCode", versionCode);
        v.addProperty("VersionName", versionCode + ".0");
        v.addProperty("UpdateDate", date(new Date()));
        v.addProperty("ChangeLog", "Version " + versionCode + ".");
        v.addProperty("Forcible", forcible);
        appVersions.add(v);
    }

    /** Puts a message in the user's inbox (and logs the push it would send); returns its id. */
    public synchronized long addMessage(long userId, String title, String html)
    {
        long id = next("message");
        JsonObject m = new JsonObject();
        m.addProperty("MessageID", id);
        m.addProperty("FromUser", 0);
        m.addProperty("ToUser", userId);
        m.addProperty("Sender", organization.get("Name").getAsString());
        m.addProperty("Title", title);
        m.addProperty("ContentMsg", html);
        m.addProperty("IsRead", false);
        m.addProperty("DateMessage", date(new Date()));
        m.addProperty("MessageType", 1);
        messages.put(id, m);
        log("push to user " + userId + ": {title: " + title + ", msgID: " + id + "} (not delivered: no push service here)");
        return id;
    }

    // ---------------------------------------------------------------- accounts and tokens

    /** A registered user. The profile holds the User fields under their plain names. */
    public static final class Account
    {
        public final long id;
        public String email;
        public String password;
        public boolean active;
        public final JsonObject profile = new JsonObject();
        Date signUp = new Date();
        byte[] photo;
        String pushToken;

        Account(long id, String email, String password)
        {
            this.id = id;
            this.email = email;
            this.password = password;
        }

        String profileText(String name)
        {
            JsonElement e = profile.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        String fullName()
        {
            return (profileText("FirstName") + " " + profileText("LastName")).trim();
        }
    }

    Account accountOfAccessToken(String token)
    {
        long[] t = accessTokens.get(token);
        if (t == null || t[1] < System.currentTimeMillis())
            return null;
        return accounts.get(t[0]);
    }

    /** The /token reply for a new pair of tokens. */
    JsonObject issueTokens(Account a)
    {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new long[]{a.id, System.currentTimeMillis() + accessTokenSeconds * 1000L});
        refreshTokens.put(refresh, a.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", accessTokenSeconds);
        o.addProperty("refresh_token", refresh);
        o.addProperty("userId", String.valueOf(a.id));
        o.addProperty("name", a.fullName());
        o.addProperty("userName", a.email);
        return o;
    }

    /** A new code for a mailed link of the kind ("activate", "reset"). */
    String mailCode(Account a, String kind)
    {
        String code = UUID.randomUUID().toString().replace("-", "");
        mailCodes.put(kind + " " + code, a.id);
        return code;
    }

    // ---------------------------------------------------------------- enrolments

    /** One user's enrolment in one course, with the items passed so far. */
    public static final class Enrolment
    {
        public final long id, userId, courseId;
        public Date start, expire, graduated, paymentDate, lastUpdate;
        public boolean paid, left, disabled, certificate;
        public int price;
        public String paymentId;
        /** The expiry a paid renewal grants once it is paid. */
        Date renewal;
        /** Passed content row ID -> score (0-100). */
        public final Map<Long, Float> scores = new HashMap<>();
        final Map<Long, String> visits = new HashMap<>();

        Enrolment(long id, long userId, long courseId)
        {
            this.id = id;
            this.userId = userId;
            this.courseId = courseId;
        }
    }

    List<JsonObject> sessionsOf(long courseId)
    {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : sessions)
            if (s.get("CourseID").getAsLong() == courseId)
                l.add(s);
        return l;
    }

    List<JsonObject> contentsOf(long courseId)
    {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : contents)
            if (c.get("CourseID").getAsLong() == courseId)
                l.add(c);
        return l;
    }

    /** Passed items / all items of the course, in percent. */
    float progress(Enrolment e)
    {
        return progress(e, 0);
    }

    /** Passed items / all items of the course of one type (0: of every type), in percent. */
    float progress(Enrolment e, int type)
    {
        int all = 0, passed = 0;
        for (JsonObject c : contentsOf(e.courseId))
            if (type == 0 || c.get("Type").getAsInt() == type) {
                all++;
                if (e.scores.containsKey(c.get("ID").getAsLong()))
                    passed++;
            }
        return all == 0 ? 0 : passed * 100f / all;
    }

    /**
     * The enrolment's progress in detail, as the app's Progress: the share of the course's sessions
     * passed (every item passed), and of its videos, exams and exercises passed.
     */
    JsonObject progressDetails(Enrolment e)
    {
        JsonArray sessions = userSessions(e);
        int passed = 0;
        for (JsonElement s : sessions)
            if (s.getAsJsonObject().get("Passed").getAsBoolean())
                passed++;
        JsonObject o = new JsonObject();
        o.addProperty("UserID", e.userId);
        o.addProperty("EnrolID", e.id);
        o.addProperty("CourseID", e.courseId);
        o.addProperty("Progress", progress(e));
        o.addProperty("Score", score(e));
        o.addProperty("OfflineSessionProgress", sessions.size() == 0 ? 0 : passed * 100f / sessions.size());
        o.addProperty("MovieProgress", progress(e, 1));
        o.addProperty("ExamProgress", progress(e, 2));
        o.addProperty("ExerciseProgress", progress(e, 5));
        return o;
    }

    /**
     * The course score: for videos, exams and exercises the mean score of the type's items (an item
     * not passed counts 0), weighted by the course's MovieScore, ExamScore and ExerciseScore; files
     * and points carry no score. With no weights the three types count alike.
     */
    float score(Enrolment e)
    {
        JsonObject course = courses.get(e.courseId);
        int[] types = {1, 2, 5};
        String[] weights = {"MovieScore", "ExamScore", "ExerciseScore"};
        double sum = 0, weightSum = 0, plainSum = 0;
        int plainCount = 0;
        for (int i = 0; i < types.length; i++) {
            double total = 0;
            int n = 0;
            for (JsonObject c : contentsOf(e.courseId))
                if (c.get("Type").getAsInt() == types[i]) {
                    Float s = e.scores.get(c.get("ID").getAsLong());
                    total += s == null ? 0 : s;
                    n++;
                }
            if (n == 0)
                continue;
            double w = course.get(weights[i]).getAsDouble();
            sum += w * total / n;
            weightSum += w;
            plainSum += total;
            plainCount += n;
        }
        if (weightSum > 0)
            return (float) (sum / weightSum);
        return plainCount == 0 ? 0 : (float) (plainSum / plainCount);
    }

    /** 3 graduated, 4 expired, 2 paid, 1 enrolled and not paid. */
    int status(Enrolment e)
    {
        if (e.graduated != null)
            return 3;
        if (e.expire != null && e.expire.getTime() < System.currentTimeMillis())
            return 4;
        return e.paid ? 2 : 1;
    }

    /** Marks the enrolment graduated once every item is passed and the score reaches MinScore. */
    void checkGraduation(Enrolment e)
    {
        if (e.graduated == null && progress(e) >= 100
                && score(e) >= courses.get(e.courseId).get("MinScore").getAsFloat())
            e.graduated = new Date();
    }

    /** Days left until ExpireDate (a day begun counts); 0 for unlimited or graduated ones. */
    int diff(Enrolment e)
    {
        if (e.expire == null || e.graduated != null)
            return 0;
        return (int) Math.ceil((e.expire.getTime() - System.currentTimeMillis()) / (double) DAY);
    }

    /** A course as the app's Course/UserCourses, plain names, with teacher, group and ratings filled in. */
    JsonObject courseJson(JsonObject c)
    {
        long id = c.get("CourseID").getAsLong();
        JsonObject o = without(c, "GroupID", "Views");
        JsonObject t = teachers.get(c.get("TeacherID").getAsLong());
        if (t != null) {
            o.addProperty("TeacherName", t.get("Fullname").getAsString());
            o.addProperty("TeacherTitle", t.get("ShortTitle").getAsString());
            o.addProperty("TeacherImage", t.get("ImageURL").getAsString());
        }
        JsonObject g = groups.get(c.get("GroupID").getAsLong());
        if (g != null)
            o.addProperty("GroupName", g.get("Name").getAsString());
        o.addProperty("NumberOfSession", sessionsOf(id).size());
        int count = 0, sum = 0, commentCount = 0;
        for (Entry<String, Integer> r : ratings.entrySet())
            if (r.getKey().startsWith(id + ":")) {
                count++;
                sum += r.getValue();
            }
        for (JsonObject m : comments)
            if (m.get("CourseID").getAsLong() == id)
                commentCount++;
        o.addProperty("Rating", count == 0 ? 0 : Math.round(sum * 10f / count) / 10f);
        o.addProperty("RatingCount", count);
        o.addProperty("CommentCount", commentCount);
        return o;
    }

    /** An enrolment as the app's UserCourses, plain names. */
    JsonObject enrolmentJson(Enrolment e)
    {
        JsonObject o = courseJson(courses.get(e.courseId));
        int status = status(e);
        o.addProperty("EnrolID", e.id);
        o.addProperty("UserID", e.userId);
        o.addProperty("UserStatus", status);
        o.addProperty("Diff", diff(e));
        o.addProperty("StartDate", date(e.start));
        if (e.expire != null)
            o.addProperty("ExpireDate", date(e.expire));
        if (e.paymentDate != null)
            o.addProperty("PaymentDate", date(e.paymentDate));
        if (e.paymentId != null)
            o.addProperty("PaymentID", e.paymentId);
        if (e.graduated != null)
            o.addProperty("GraduateDate", date(e.graduated));
        o.addProperty("Price", e.price);
        o.addProperty("IsPay", e.paid);
        o.addProperty("IsGraduate", status == 3);
        o.addProperty("UserProgress", progress(e));
        o.addProperty("UserScore", score(e));
        return o;
    }

    /** A session with the counts of its items by type. */
    JsonObject sessionJson(JsonObject s)
    {
        JsonObject o = s.deepCopy();
        String[] names = {"Movie", "Exam", "Files", "Point", "Exercise"};
        int[] counts = new int[5];
        for (JsonObject c : contentsOf(s.get("CourseID").getAsLong()))
            if (c.get("Session").getAsInt() == s.get("Session").getAsInt())
                counts[c.get("Type").getAsInt() - 1]++;
        for (int i = 0; i < names.length; i++)
            o.addProperty(names[i], counts[i]);
        return o;
    }

    /** The course's sessions as UserSessions of the enrolment. */
    JsonArray userSessions(Enrolment e)
    {
        JsonArray a = new JsonArray();
        for (JsonObject s : sessionsOf(e.courseId)) {
            JsonObject o = sessionJson(s);
            int all = 0, passed = 0;
            String last = null;
            for (JsonObject c : contentsOf(e.courseId)) {
                if (c.get("Session").getAsInt() != s.get("Session").getAsInt())
                    continue;
                long id = c.get("ID").getAsLong();
                all++;
                if (e.scores.containsKey(id))
                    passed++;
                String v = e.visits.get(id);
                if (v != null && (last == null || v.compareTo(last) > 0))
                    last = v;
            }
            o.addProperty("EnrolID", e.id);
            o.addProperty("UserID", e.userId);
            o.addProperty("Passed", all > 0 && passed == all);
            o.addProperty("Progress", all == 0 ? 0 : passed * 100f / all);
            if (last != null)
                o.addProperty("LastVisit", last);
            a.add(o);
        }
        return a;
    }

    /** The course's items as UserCourseContent of the enrolment. */
    JsonArray userContents(Enrolment e)
    {
        JsonArray a = new JsonArray();
        String courseName = courses.get(e.courseId).get("Name").getAsString();
        for (JsonObject c : contentsOf(e.courseId)) {
            long id = c.get("ID").getAsLong();
            JsonObject o = c.deepCopy();
            Float score = e.scores.get(id);
            o.addProperty("CourseName", courseName);
            o.addProperty("EnrolID", e.id);
            o.addProperty("UserID", e.userId);
            o.addProperty("CourseConentID", id);
            o.addProperty("Passed", score != null);
            o.addProperty("Score", score == null ? 0 : score);
            if (e.visits.containsKey(id))
                o.addProperty("LastVisit", e.visits.get(id));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- dates

    static String date(Date d)
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(d);
    }

    static Date parse(String s)
    {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in backend-data.json: " + s);
        }
    }

    static Date plusDays(Date d, int days)
    {
        return new Date(d.getTime() + days * DAY);
    }

    /** The Shamsi (Jalali) date "yyyy/MM/dd" of a day, as the app shows dates. */
    static String jalali(Date d)
    {
        String[] p = new SimpleDateFormat("yyyy-M-d", Locale.US).format(d).split("-");
        int gy = Integer.parseInt(p[0]), gm = Integer.parseInt(p[1]), gd = Integer.parseInt(p[2]);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.US, "%d/%02d/%02d", jy, jm, jd);
    }
}
