/*
 * Registers question-and-answer handlers that keep posts in State maps and give each new post a
 * rising Seq taken from st.qaSeq. getQuestions stores the current counter per user and course in
 * qaSeen, and CheckNewActivity reports any post by someone else whose Seq is above that stored
 * value. Each answer's votes live in st.votes, which AddAnswer seeds so that Scoring and answer
 * listing can read them. Edits and answer deletion check the author through mine, answering 400
 * for anyone else.
 */
package com.telvarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvarix.backend.BackendServer.Call;
import com.telvarix.backend.BackendServer.HttpError;
import com.telvarix.backend.State.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.telvarix.backend.BackendServer.empty;
import static com.telvarix.backend.BackendServer.num;
import static com.telvarix.backend.BackendServer.str;

/**
 * Stand-in backend, course questions and answers (not the real service): /api/CourseQuestions/...
 * Questions and answers come newest first, a page at a time; a question can be deleted only while
 * it has no answers; votes are 1 like, 0 dislike, 2 none.
 */
final class QaApi
{
    private static final String QA = "/api/CourseQuestions/";

    private QaApi() { }

    static void register(BackendServer s)
    {
        final State st = s.state();
        s.route("POST", QA + "getQuestions", c -> {
            Account me = c.user();
            JsonObject o = c.obj();
            long courseId = CourseApi.course(st, num(o, "CourseId")).get("CourseID").getAsLong();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : st.questions.values())
                if (q.get("CourseId").getAsLong() == courseId)
                    list.add(0, question(st, q, me));
            st.qaSeen.put(me.id + ":" + courseId, st.qaSeq);
            JsonObject result = new JsonObject();
            result.add("Questions", page(list, o));
            return result;
        });
        s.route("POST", QA + "getAnswers", c -> {
            Account me = c.user();
            JsonObject o = c.obj();
            long questionId = question(st, num(o, "QuestionId")).get("Id").getAsLong();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.answers.values())
                if (a.get("QuestionId").getAsLong() == questionId)
                    list.add(0, answer(st, a, me));
            JsonObject result = new JsonObject();
            result.add("Answers", page(list, o));
            result.addProperty("TotalCount", list.size());
            return result;
        });
        s.route("GET", QA + "CheckNewActivity", c -> {
            Account me = c.user();
            long courseId = c.qLong("courseId");
            Long seen = st.qaSeen.get(me.id + ":" + courseId);
            for (JsonObject q : st.questions.values())
                if (q.get("CourseId").getAsLong() == courseId && newFor(q, me, seen))
                    return "true";
            for (JsonObject a : st.answers.values()) {
                JsonObject q = st.questions.get(a.get("QuestionId").getAsLong());
                if (q != null && q.get("CourseId").getAsLong() == courseId && newFor(a, me, seen))
                    return "true";
            }
            return "false";
        });
        s.route("POST", QA + "AddQuestion", c -> {
            Account me = c.user();
            JsonObject o = c.obj();
            long courseId = CourseApi.course(st, num(o, "CourseId")).get("CourseID").getAsLong();
            if (empty(str(o, "Title")))
                throw new HttpError(400);
            long id = st.next("question");
            JsonObject q = post(st, me, "Id", id);
            q.addProperty("CourseId", courseId);
            q.addProperty("Title", str(o, "Title").trim());
            q.addProperty("Description", str(o, "Description") == null ? "" : str(o, "Description").trim());
            st.questions.put(id, q);
            return String.valueOf(id);
        });
        s.route("POST", QA + "EditQuestion", c -> {
            JsonObject o = c.obj();
            JsonObject q = mine(question(st, num(o, "Id")), c);
            if (empty(str(o, "Title")))
                throw new HttpError(400);
            q.addProperty("Title", str(o, "Title").trim());
            q.addProperty("Description", str(o, "Description") == null ? "" : str(o, "Description").trim());
            return "1";
        });
        s.route("POST", QA + "DeleteQuestion", c -> {
            Account me = c.user();
            JsonObject q = st.questions.get(num(c.obj(), "Id"));
            if (q == null || q.get("UserID").getAsLong() != me.id)
                return result(false, "Only your own questions can be deleted.");
            if (answerCount(st, q.get("Id").getAsLong()) > 0)
                return result(false, "A question that has answers cannot be deleted.");
            st.questions.remove(q.get("Id").getAsLong());
            return result(true, "The question was deleted.");
        });
        s.route("POST", QA + "AddAnswer", c -> {
            Account me = c.user();
            JsonObject o = c.obj();
            long questionId = question(st, num(o, "QuestionId")).get("Id").getAsLong();
            if (empty(str(o, "Answer")))
                throw new HttpError(400);
            long id = st.next("answer");
            JsonObject a = post(st, me, "Id", id);
            a.addProperty("QuestionId", questionId);
            a.addProperty("UserType", 0);
            a.addProperty("Answer", str(o, "Answer").trim());
            st.answers.put(id, a);
            st.votes.put(id, new HashMap<Long, Integer>());
            return String.valueOf(id);
        });
        s.route("POST", QA + "EditAnswer", c -> {
            JsonObject o = c.obj();
            JsonObject a = mine(answer(st, num(o, "Id")), c);
            if (empty(str(o, "Answer")))
                throw new HttpError(400);
            a.addProperty("Answer", str(o, "Answer").trim());
            return "1";
        });
        s.route("POST", QA + "DeleteAnswer", c -> {
            JsonObject a = mine(answer(st, num(c.obj(), "Id")), c);
            st.answers.remove(a.get("Id").getAsLong());
            st.votes.remove(a.get("Id").getAsLong());
            return "1";
        });
        s.route("POST", QA + "Scoring", c -> {
            Account me = c.user();
            JsonObject o = c.obj();
            long answerId = answer(st, num(o, "AnswerId")).get("Id").getAsLong();
            long liked = num(o, "Liked");
            if (liked < 0 || liked > 2)
                throw new HttpError(400);
            Map<Long, Integer> v = st.votes.get(answerId);
            if (liked == 2)
                v.remove(me.id);
            else
                v.put(me.id, (int) liked);
            return result(true, String.valueOf(score(v)));
        });
    }

    private static JsonObject question(State st, long id)
    {
        JsonObject q = st.questions.get(id);
        if (q == null)
            throw new HttpError(400);
        return q;
    }

    private static JsonObject answer(State st, long id)
    {
        JsonObject a = st.answers.get(id);
        if (a == null)
            throw new HttpError(400);
        return a;
    }

    private static JsonObject mine(JsonObject post, Call c)
    {
        if (post.get("UserID").getAsLong() != c.user().id)
            throw new HttpError(400);
        return post;
    }

    /** A new question or answer by the user, numbered for CheckNewActivity. */
    private static JsonObject post(State st, Account me, String idName, long id)
    {
        JsonObject p = new JsonObject();
        p.addProperty(idName, id);
        p.addProperty("UserID", me.id);
        p.addProperty("Name", me.fullName());
        p.addProperty("Date", State.date(new Date()));
        p.addProperty("Seq", ++st.qaSeq);
        return p;
    }

    private static boolean newFor(JsonObject post, Account me, Long seen)
    {
        return post.get("UserID").getAsLong() != me.id && (seen == null || post.get("Seq").getAsLong() > seen);
    }

    private static int answerCount(State st, long questionId)
    {
        int n = 0;
        for (JsonObject a : st.answers.values())
            if (a.get("QuestionId").getAsLong() == questionId)
                n++;
        return n;
    }

    private static int score(Map<Long, Integer> votes)
    {
        int score = 0;
        for (int v : votes.values())
            score += v == 1 ? 1 : -1;
        return score;
    }

    /** Page (0, 1, ...) of Count items, 8 when no count is given. */
    private static JsonArray page(List<JsonObject> list, JsonObject body)
    {
        int count = num(body, "Count") > 0 ? (int) num(body, "Count") : 8;
        JsonArray a = new JsonArray();
        for (int i = (int) num(body, "Page") * count; i >= 0 && i < list.size() && a.size() < count; i++)
            a.add(list.get(i));
        return a;
    }

    private static JsonObject result(boolean success, String message)
    {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", success);
        o.addProperty("Message", message);
        return o;
    }

    /** Author, avatar, date and time of a post, as both questions and answers show them. */
    private static JsonObject byline(State st, JsonObject post)
    {
        long user = post.get("UserID").getAsLong();
        Account author = st.accounts.get(user);
        Date date = State.parse(post.get("Date").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("Id", post.get("Id").getAsLong());
        o.addProperty("Name", author != null ? author.fullName() : post.get("Name").getAsString());
        o.addProperty("ProfileUrl", "/assets/img/user/" + user + "/" + user + ".jpg");
        o.addProperty("PersianDate", State.jalali(date));
        o.addProperty("Time", new SimpleDateFormat("HH:mm", Locale.US).format(date));
        return o;
    }

    private static JsonObject question(State st, JsonObject q, Account me)
    {
        JsonObject o = byline(st, q);
        o.add("Title", q.get("Title"));
        o.add("Description", q.get("Description"));
        o.addProperty("Count", answerCount(st, q.get("Id").getAsLong()));
        o.addProperty("IsMyQuestion", q.get("UserID").getAsLong() == me.id);
        return o;
    }

    private static JsonObject answer(State st, JsonObject a, Account me)
    {
        JsonObject o = byline(st, a);
        Map<Long, Integer> v = st.votes.get(a.get("Id").getAsLong());
        Integer mine = v.get(me.id);
        o.add("UserQuestionId", a.get("QuestionId"));
        o.addProperty("Score", score(v));
        o.add("UserType", a.get("UserType"));
        o.add("Answer", a.get("Answer"));
        o.addProperty("MyScore", mine == null ? 2 : mine);
        o.addProperty("IsMyAnswer", a.get("UserID").getAsLong() == me.id);
        return o;
    }
}
