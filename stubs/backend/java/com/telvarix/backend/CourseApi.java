/*
 * Registers request handlers on a BackendServer that all read and change one shared State: course
 * lists, enrolments with their expiry, payment and renewal fields, exam attempts, comments, and
 * ratings keyed "courseId:userId". Handlers reach an enrolment through own, which answers 400
 * unless the caller holds it, it is neither left nor disabled, and it matches any non-zero course
 * id given. They reach a course through course, which answers 404 for an unknown id. Results are
 * Gson trees or plain strings, and outcomes such as "-2" or "0;0" are coded into those strings.
 */
package com.telvarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvarix.backend.BackendServer.Call;
import com.telvarix.backend.BackendServer.HttpError;
import com.telvarix.backend.State.Account;
import com.telvarix.backend.State.Enrolment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.telvarix.backend.BackendServer.array;
import static com.telvarix.backend.BackendServer.empty;
import static com.telvarix.backend.BackendServer.lowerFirst;
import static com.telvarix.backend.BackendServer.num;
import static com.telvarix.backend.BackendServer.plain;
import static com.telvarix.backend.BackendServer.str;

/**
 * Stand-in backend, courses (not the real service): /api/CourseManagement/... (home, catalogue,
 * enrolment, content progress, exams, payment codes, renewal, certificates, comments and ratings)
 * and the v2 /api/courses/... lists. No payment is taken here: only a discount code that makes
 * the fee 0 marks an enrolment paid.
 */
final class CourseApi
{
    private static final String CM = "/api/CourseManagement/";
    private static final String V2 = "/api/courses/";

    private CourseApi() { }

    static void register(BackendServer s)
    {
        final State st = s.state();
        s.route("GET", CM + "GetHomeData", c -> {
            JsonObject home = new JsonObject();
            home.add("MostViews", page(st, sorted(st, 2, 0), 0, 12));
            home.add("Newest", page(st, sorted(st, 1, 0), 0, 12));
            JsonArray news = new JsonArray();
            for (JsonObject n : ContentApi.visibleNews(st, 0))
                if (news.size() < 5)
                    news.add(n);
            home.add("News", news);
            return home;
        });
        s.route("GET", CM + "SearchCourses", c -> {
            String group = c.q("groupId");
            long groupId = empty(group) || group.equals("null") ? 0 : c.qLong("groupId");
            return page(st, sorted(st, c.q("orderBy") == null ? 1 : (int) c.qLong("orderBy"), groupId),
                    c.q("skip") == null ? 0 : (int) c.qLong("skip"), c.q("take") == null ? 12 : (int) c.qLong("take"));
        });
        s.route("GET", CM + "GetUserCourses", c -> {
            Account a = c.user();
            JsonArray list = new JsonArray();
            for (Enrolment e : st.enrolments.values())
                if (e.userId == a.id && !e.left && !e.disabled)
                    list.add(st.enrolmentJson(e));
            return list;
        });
        s.route("GET", CM + "GetCoursePrice", c -> String.valueOf(course(st, c.qLong("courseID")).get("CourseFee").getAsInt()));
        s.route("GET", CM + "EnrolUserToCourse", c -> enrol(st, c));
        s.route("GET", CM + "GetUserCourseLastUpdate", c -> {
            Account a = c.user();
            JsonObject course = course(st, c.qLong("courseID"));
            Enrolment e = st.enrolments.get(c.qLong("enrolID"));
            String courseDate = course.get("CourseLastUpdate").getAsString();
            boolean mine = e != null && e.userId == a.id && e.courseId == c.qLong("courseID");
            return courseDate + ";" + (mine ? State.date(e.lastUpdate) : courseDate);
        });
        s.route("GET", CM + "GetDetailsProgress", c -> st.progressDetails(own(st, c, "enrolID", 0)));
        s.route("GET", CM + "GetCourseSessionDetails", c -> st.userSessions(own(st, c, "enrolID", c.qLong("courseID"))));
        s.route("GET", CM + "GetUserCourseContentAndSessions", c -> {
            Enrolment e = own(st, c, "enrolID", c.qLong("courseID"));
            JsonObject o = new JsonObject();
            JsonArray courses = new JsonArray();
            courses.add(st.enrolmentJson(e));
            o.add("UserCourses", courses);
            o.add("UserSessions", st.userSessions(e));
            o.add("UserCourseContents", st.userContents(e));
            return o;
        });
        s.route("GET", CM + "GetExam", c -> exam(st, c.qLong("examID")));
        s.route("POST", CM + "PostUserCourseContent", c -> passContents(st, c));
        s.route("POST", CM + "PostUserExamInfo", c -> {
            Account a = c.user();
            JsonObject o = c.obj();
            own(st, c, num(o, "EnrolID"), 0);
            if (!st.exams.containsKey(num(o, "ExamID")))
                throw new HttpError(400);
            long id = st.next("userExam");
            JsonObject attempt = o.deepCopy();
            attempt.addProperty("UserExamID", id);
            attempt.addProperty("UserID", a.id);
            attempt.add("Details", new JsonArray());
            st.userExams.put(id, attempt);
            return String.valueOf(id);
        });
        s.route("POST", CM + "UpdateUserExamInfo", c -> {
            JsonObject o = c.obj();
            JsonObject attempt = attempt(st, c, num(o, "UserExamID"));
            attempt.addProperty("Overall", BackendServer.dbl(o, "Overall"));
            attempt.addProperty("ExamDate", str(o, "ExamDate"));
            return String.valueOf(num(o, "UserExamID"));
        });
        s.route("POST", CM + "PostUserExamDetails", c -> {
            JsonElement body = c.json();
            if (!body.isJsonArray())
                throw new HttpError(400);
            for (JsonElement d : body.getAsJsonArray())
                attempt(st, c, num(d.getAsJsonObject(), "UserExamID")).getAsJsonArray("Details").add(d);
            return "true";
        });
        s.route("GET", CM + "GetCoursePayment", c -> payment(st, own(st, c, "enrolID", 0), c.q("discountCode")));
        s.route("GET", CM + "PurchaseUnpayableEnrol", c -> {
            Enrolment e = own(st, c, "enrolID", 0);
            String code = c.q("discountCode");
            if (!"6".equals(payment(st, e, code)))
                return "0";
            e.paid = true;
            e.paymentDate = e.lastUpdate = new Date();
            e.paymentId = "code:" + code.trim().toUpperCase(Locale.ROOT);
            if (e.renewal != null) {
                e.expire = e.renewal;
                e.renewal = null;
            }
            return "1";
        });
        s.route("GET", CM + "GetEnrolIsPayStatus", c -> String.valueOf(own(st, c, "enrolId", 0).paid));
        s.route("GET", CM + "RenewCourse", c -> {
            Enrolment e = own(st, c, "enrolID", c.qLong("courseID"));
            JsonObject course = st.courses.get(e.courseId);
            if (e.expire == null)
                throw new HttpError(400);
            if (e.paid && e.renewal != null) {   // called again once a paid renewal is paid
                e.expire = e.renewal;
                e.renewal = null;
                e.lastUpdate = new Date();
                return State.date(e.expire);
            }
            Date from = e.expire.getTime() > System.currentTimeMillis() ? e.expire : new Date();
            Date until = State.plusDays(from, course.get("CourseLengthDay").getAsInt());
            e.lastUpdate = new Date();
            if (course.get("CourseFee").getAsInt() == 0) {
                e.expire = until;
            } else {
                e.paid = false;
                e.price = course.get("CourseFee").getAsInt();
                e.renewal = until;
            }
            return State.date(until);
        });
        s.route("GET", CM + "DisableEnrol", c -> {
            Enrolment e = own(st, c, "enrolID", 0);
            e.disabled = true;
            e.lastUpdate = new Date();
            return "1";
        });
        s.route("GET", CM + "LeaveSession", c -> {
            Account a = c.user();
            Enrolment e = st.enrolments.get(c.qLong("enrolId"));
            if (e == null || e.userId != a.id || e.left)
                return "0";
            e.left = true;
            e.lastUpdate = new Date();
            return "1";
        });
        s.route("GET", CM + "CertificateIssued", c -> {
            Enrolment e = own(st, c, "enrolID", 0);
            if (!certifiable(st, e))
                return "0;0";
            return "1;" + (profileComplete(c.user()) ? "1" : "0");
        });
        s.route("GET", CM + "GenerateCertificate", c -> {
            issue(st, c, own(st, c, "enrolID", 0));
            return c.base() + "/certificates/" + c.qLong("enrolID") + ".png";
        });
        s.route("GET", "/api/user/UpdateProfileAndCertificate", c -> {
            issue(st, c, own(st, c, "enrolId", 0));
            return "1";
        });
        s.route("GET", CM + "GetAllCommentsCourse", c -> {
            long courseId = course(st, c.qLong("courseID")).get("CourseID").getAsLong();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : st.comments)
                if (m.get("CourseID").getAsLong() == courseId) {
                    JsonObject o = m.deepCopy();
                    long user = m.get("UserID").getAsLong();
                    Integer rating = st.ratings.get(courseId + ":" + user);
                    o.addProperty("UserImageUrl", user + "/" + user + ".jpg");
                    o.addProperty("Rating", rating == null ? 0 : rating);
                    list.add(0, o);
                }
            return array(list);
        });
        s.route("POST", CM + "InsertCommentForCourse", c -> {
            Account a = c.user();
            JsonObject o = c.obj();
            long courseId = course(st, num(o, "CourseID")).get("CourseID").getAsLong();
            if (empty(str(o, "Comment")))
                throw new HttpError(400);
            long id = st.next("comment");
            JsonObject m = new JsonObject();
            m.addProperty("CourseID", courseId);
            m.addProperty("UserID", a.id);
            m.addProperty("FullName", a.fullName());
            m.addProperty("Comment", str(o, "Comment").trim());
            m.addProperty("CommentDate", State.jalali(new Date()));
            m.addProperty("LikeComment", 0);
            m.addProperty("DisLikeComment", 0);
            st.comments.add(m);
            return String.valueOf(id);
        });
        s.route("POST", CM + "InsertRatingForCourse", c -> {
            Account a = c.user();
            JsonObject o = c.obj();
            long courseId = course(st, num(o, "CourseID")).get("CourseID").getAsLong();
            long rating = num(o, "Rating");
            if (rating < 1 || rating > 5)
                throw new HttpError(400);
            st.ratings.put(courseId + ":" + a.id, (int) rating);
            return "1";
        });
        s.route("GET", CM + "GetUserRatingCourse", c -> {
            Integer r = st.ratings.get(c.qLong("courseId") + ":" + c.user().id);
            return String.valueOf(r == null ? 0 : r);
        });

        s.route("GET", V2 + "course/", c -> st.courseJson(course(st, c.tailLong(0))));
        s.route("GET", V2 + "group/", c -> lowerFirst(byKey(st, "GroupID", c.tailLong(0))));
        s.route("GET", V2 + "teacher/", c -> lowerFirst(byKey(st, "TeacherID", c.tailLong(0))));
        s.route("GET", V2 + "content/points/", c -> {
            long courseId = c.tailLong(0), session = c.tailLong(1);
            JsonArray a = new JsonArray();
            for (JsonObject p : st.points)
                if (p.get("CourseID").getAsLong() == courseId && p.get("Session").getAsLong() == session) {
                    JsonObject o = new JsonObject();
                    o.add("Point", p.get("Point"));
                    a.add(o);
                }
            return lowerFirst(a);
        });
    }

    static JsonObject course(State st, long id)
    {
        JsonObject c = st.courses.get(id);
        if (c == null)
            throw new HttpError(404);
        return c;
    }

    /** The signed-in user's current enrolment named by the query parameter (400 otherwise). */
    private static Enrolment own(State st, Call c, String param, long courseId)
    {
        return own(st, c, c.qLong(param), courseId);
    }

    private static Enrolment own(State st, Call c, long enrolId, long courseId)
    {
        Account a = c.user();
        Enrolment e = st.enrolments.get(enrolId);
        if (e == null || e.userId != a.id || e.left || e.disabled || (courseId != 0 && e.courseId != courseId))
            throw new HttpError(400);
        return e;
    }

    /** Courses in order: 1 newest, 2 most viewed, 3 free (newest first); only those of a group and its sub-groups when given. */
    static List<JsonObject> sorted(State st, int orderBy, long groupId)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.courses.values())
            if ((groupId == 0 || inGroup(st, c.get("GroupID").getAsLong(), groupId))
                    && (orderBy != 3 || c.get("CourseFee").getAsInt() == 0))
                list.add(c);
        Comparator<JsonObject> newest = Comparator.comparingLong(c -> -c.get("CourseID").getAsLong());
        list.sort(orderBy == 2 ? Comparator.comparingLong(c -> -c.get("Views").getAsLong()) : newest);
        return list;
    }

    private static boolean inGroup(State st, long group, long ancestor)
    {
        for (long g = group; g != 0; ) {
            if (g == ancestor)
                return true;
            JsonObject o = st.groups.get(g);
            g = o == null ? 0 : o.get("Parent").getAsLong();
        }
        return false;
    }

    static JsonArray page(State st, List<JsonObject> courses, int skip, int take)
    {
        JsonArray a = new JsonArray();
        for (int i = Math.max(skip, 0); i < courses.size() && a.size() < take; i++)
            a.add(st.courseJson(courses.get(i)));
        return a;
    }

    private static JsonArray byKey(State st, String key, long id)
    {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.courses.values())
            if (c.get(key).getAsLong() == id)
                a.add(st.courseJson(c));
        return a;
    }

    /** -4 account pending, -3 no such course, -1 graduated, -2 already enrolled, else the new enrolment. */
    private static Object enrol(State st, Call c)
    {
        Account a = c.user();
        if (!a.active)
            return "-4";
        JsonObject course = st.courses.get(c.qLong("courseId"));
        if (course == null)
            return "-3";
        long courseId = course.get("CourseID").getAsLong();
        for (Enrolment e : st.enrolments.values())
            if (e.userId == a.id && e.courseId == courseId && !e.left && !e.disabled) {
                int status = st.status(e);
                if (status == 3)
                    return "-1";
                if (status != 4)
                    return "-2";
            }
        if (st.contentsOf(courseId).isEmpty())
            return "[]";
        Enrolment e = new Enrolment(st.next("enrol"), a.id, courseId);
        e.start = e.lastUpdate = new Date();
        if (!course.get("UnLimit").getAsBoolean())
            e.expire = State.plusDays(e.start, course.get("CourseLengthDay").getAsInt());
        e.price = course.get("CourseFee").getAsInt();
        e.paid = e.price == 0;
        st.enrolments.put(e.id, e);
        JsonArray list = new JsonArray();
        list.add(st.enrolmentJson(e));
        return list;
    }

    /** Records passed items (UserCourseContent rows) and answers "<progress>,<score>" of the first row's enrolment. */
    private static Object passContents(State st, Call c)
    {
        JsonElement body = c.json();
        if (!body.isJsonArray() || body.getAsJsonArray().size() == 0)
            throw new HttpError(400);
        Enrolment first = null;
        for (JsonElement item : body.getAsJsonArray()) {
            JsonObject o = item.getAsJsonObject();
            Enrolment e = own(st, c, num(o, "EnrolID"), 0);
            long id = num(o, "CourseConentID") != 0 ? num(o, "CourseConentID") : num(o, "ID");
            boolean known = false;
            for (JsonObject content : st.contentsOf(e.courseId)) {
                // without a row id (e.g. a session's points) the item is named by ContentID and Type
                if (id == 0 && content.get("ContentID").getAsLong() == num(o, "ContentID") && content.get("Type").getAsLong() == num(o, "Type"))
                    id = content.get("ID").getAsLong();
                known |= content.get("ID").getAsLong() == id;
            }
            if (!known)
                throw new HttpError(400);
            if (BackendServer.field(o, "Passed") == null || BackendServer.bool(o, "Passed")) {
                e.scores.put(id, (float) Math.max(0, Math.min(100, BackendServer.dbl(o, "Score"))));
                e.visits.put(id, empty(str(o, "LastVisit")) ? State.date(new Date()) : str(o, "LastVisit"));
                e.lastUpdate = new Date();
                st.checkGraduation(e);
            }
            if (first == null)
                first = e;
        }
        return plain(st.progress(first)) + "," + plain(st.score(first));
    }

    private static JsonObject attempt(State st, Call c, long userExamId)
    {
        JsonObject attempt = st.userExams.get(userExamId);
        if (attempt == null || attempt.get("UserID").getAsLong() != c.user().id)
            throw new HttpError(400);
        return attempt;
    }

    /** An exam as the app's Base: Exam, Question, Answer and ExamQuestion lists. */
    private static JsonObject exam(State st, long examId)
    {
        JsonObject exam = st.exams.get(examId);
        if (exam == null)
            throw new HttpError(404);
        JsonArray questions = new JsonArray(), answers = new JsonArray(), links = new JsonArray(), exams = new JsonArray();
        JsonObject e = BackendServer.without(exam, "Questions");
        e.addProperty("NumberOfQuestion", exam.getAsJsonArray("Questions").size());
        exams.add(e);
        for (JsonElement qe : exam.getAsJsonArray("Questions")) {
            JsonObject q = qe.getAsJsonObject();
            long qid = q.get("QuestionID").getAsLong();
            JsonObject qo = BackendServer.without(q, "Answers");
            qo.addProperty("Creator", exam.get("Creator").getAsString());
            qo.add("CreateDate", exam.get("CreateDate"));
            questions.add(qo);
            JsonObject link = new JsonObject();
            link.addProperty("ExamID", examId);
            link.addProperty("QuestionID", qid);
            links.add(link);
            int order = 0;
            for (JsonElement ae : q.getAsJsonArray("Answers")) {
                JsonObject ao = ae.getAsJsonObject().deepCopy();
                ao.addProperty("QuestionID", qid);
                ao.addProperty("AnswerOrder", ++order);
                ao.add("Creator", exam.get("Creator"));
                ao.add("CreateDate", exam.get("CreateDate"));
                answers.add(ao);
            }
        }
        JsonObject base = new JsonObject();
        base.add("Exam", exams);
        base.add("Question", questions);
        base.add("Answer", answers);
        base.add("ExamQuestion", links);
        return base;
    }

    /**
     * What a payment of the enrolment with this code comes to: the fee alone without a code;
     * 1 unknown code, 2 used, 4 locked, 6 nothing left to pay; else "fee;discount;payable".
     */
    static String payment(State st, Enrolment e, String code)
    {
        int fee = st.courses.get(e.courseId).get("CourseFee").getAsInt();
        if (empty(code))
            return String.valueOf(fee);
        JsonObject d = st.discountCodes.get(code.trim().toUpperCase(Locale.ROOT));
        if (d == null)
            return "1";
        String status = d.get("Status").getAsString();
        if (status.equals("used"))
            return "2";
        if (status.equals("locked"))
            return "4";
        int discount = Math.round(fee * d.get("Percent").getAsFloat() / 100f);
        if (fee - discount <= 0)
            return "6";
        return fee + ";" + discount + ";" + (fee - discount);
    }

    private static boolean certifiable(State st, Enrolment e)
    {
        JsonObject course = st.courses.get(e.courseId);
        return course.get("HasCertificate").getAsBoolean() && st.score(e) >= course.get("MinScore").getAsFloat();
    }

    /** A certificate needs the name in English and the national code. */
    private static boolean profileComplete(Account a)
    {
        return !empty(a.profileText("FirstNameEn")) && !empty(a.profileText("LastNameEn")) && !empty(a.profileText("NationalCode"));
    }

    private static void issue(State st, Call c, Enrolment e)
    {
        if (!certifiable(st, e) || !profileComplete(c.user()))
            throw new HttpError(400);
        if (!e.certificate) {
            e.certificate = true;
            st.log("certificate issued for enrolment " + e.id + " (" + c.user().profileText("FirstNameEn") + " "
                    + c.user().profileText("LastNameEn") + ")");
        }
    }
}
