package com.telvarix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvarix.backend.BackendServer.Call;
import com.telvarix.backend.BackendServer.HttpError;
import com.telvarix.backend.BackendServer.Reply;
import com.telvarix.backend.State.Account;
import com.telvarix.backend.State.Enrolment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.telvarix.backend.BackendServer.empty;
import static com.telvarix.backend.BackendServer.str;

/**
 * Stand-in backend, accounts (not the real service): /token, /api/users/... (sign-up, activation,
 * password, profile, photo) and /api/user/... (messages, contact form, device and push-token
 * registration). Mails go to the log.
 */
final class UserApi
{
    private static final String[] PROFILE = {"FirstName", "LastName", "FirstNameEn", "LastNameEn", "CellPhone",
            "Phone", "PostalCode", "Address", "City", "NationalCode", "Gender"};

    private UserApi() { }

    static void register(BackendServer s)
    {
        final State st = s.state();
        s.route("POST", "/token", c -> token(st, c));
        s.route("POST", "/api/users/signup", c -> signUp(st, c));
        s.route("GET", "/api/users/confirm/", c -> confirm(st, c));
        s.route("GET", "/api/users/resend/", c -> {
            Account a = st.account(c.tail);
            if (a == null || a.active)
                return "0";
            mailActivation(st, c, a);
            return "1";
        });
        s.route("POST", "/api/users/forget", c -> {
            String email = str(c.obj(), "Email");
            if (empty(email) || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new HttpError(400);
            Account a = st.account(email.trim());
            if (a == null)
                return "-1";
            st.log("mail to " + a.email + ": reset your password at " + c.base() + "/api/users/reset/" + st.mailCode(a, "reset"));
            return "1";
        });
        s.route("GET", "/api/users/reset/", c -> {
            Long id = st.mailCodes.remove("reset " + c.tail);
            if (id == null)
                return Reply.html(404, page("<p>This link is not valid any more.</p>"));
            Account a = st.accounts.get(id);
            a.password = UUID.randomUUID().toString().substring(0, 8);
            st.log("password of " + a.email + " reset by link");
            return Reply.html(page("<p>Your new password is <b>" + a.password + "</b>.</p>"));
        });
        s.route("POST", "/api/users/change", c -> {
            Account a = c.user();
            JsonObject o = c.obj();
            String newPass = str(o, "newPass");
            if (!a.password.equals(str(o, "oldPass")) || empty(newPass) || newPass.length() < 6)
                throw new HttpError(400);
            a.password = newPass;
            return "1";
        });
        s.route("GET", "/api/users/userinfo", c -> profile(c.user()));
        s.route("POST", "/api/users/update", c -> update(st, c));
        s.route("POST", "/api/users/photo", c -> {
            Account a = c.user();
            try {
                a.photo = Base64.getMimeDecoder().decode(str(c.obj(), "Image"));
            } catch (RuntimeException e) {
                throw new HttpError(400);
            }
            if (a.photo.length == 0)
                throw new HttpError(400);
            return "1";
        });

        s.route("GET", "/api/user/getusermessages", c -> {
            Account a = c.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : st.messages.values())
                if (m.get("ToUser").getAsLong() == a.id && !m.has("Deleted"))
                    mine.add(m);
            mine.sort((x, y) -> y.get("DateMessage").getAsString().compareTo(x.get("DateMessage").getAsString()));
            return BackendServer.array(mine);
        });
        s.route("GET", "/api/user/postusermessagesstatus", c -> {
            JsonObject m = st.messages.get(c.qLong("msgID"));
            if (m == null)
                throw new HttpError(400);
            m.addProperty("IsRead", true);
            return "1";
        });
        s.route("GET", "/api/user/deleteusermessages", c -> {
            Account a = c.user();
            JsonObject m = st.messages.get(c.qLong("msgID"));
            if (m == null || m.get("ToUser").getAsLong() != a.id || m.has("Deleted"))
                return "false";
            m.addProperty("Deleted", true);
            return "true";
        });
        s.route("POST", "/api/user/postcontactus", c -> {
            JsonObject o = c.obj();
            long id = st.next("contact");
            JsonObject m = new JsonObject();
            m.addProperty("ContactID", id);
            m.addProperty("UserID", BackendServer.num(o, "UserID"));
            m.addProperty("UserName", str(o, "UserName"));
            m.addProperty("Email", str(o, "Email"));
            m.addProperty("Message", str(o, "Message"));
            m.addProperty("ContactDate", State.date(new Date()));
            st.contacts.add(m);
            st.log("contact form " + id + " from " + str(o, "UserName") + " <" + str(o, "Email") + ">: " + str(o, "Message")
                    + " (kept here; no staff inbox)");
            return String.valueOf(id);
        });
        s.route("POST", "/api/user/firstrun", c -> {
            JsonObject o = c.obj();
            String key = str(o, "DeviceID");
            if (empty(key))
                key = empty(str(o, "Imei")) ? c.body : str(o, "Imei");
            Long id = st.devices.get(key);
            if (id == null)
                st.devices.put(key, id = st.next("device"));
            return String.valueOf(id);
        });
        s.route("GET", "/api/user/getuserlastupdate", c -> {
            Account a = c.user();
            Date last = a.signUp;
            for (Enrolment e : st.enrolments.values())
                if (e.userId == a.id && e.lastUpdate.after(last))
                    last = e.lastUpdate;
            return State.date(last);
        });
        s.route("GET", "/api/user/updatetoken", c -> {
            String token = c.q("token");
            if (empty(token))
                throw new HttpError(400);
            Long id = st.pushTokens.get(token);
            if (id == null)
                st.pushTokens.put(token, id = st.next("push"));
            Account a = c.optionalUser();
            if (a != null)
                a.pushToken = token;
            return String.valueOf(id);
        });
    }

    private static Object token(State st, Call c)
    {
        Map<String, String> f = c.form();
        String grant = f.get("grant_type");
        Account a = null;
        if ("password".equals(grant)) {
            String user = f.get("username") == null ? "" : f.get("username").trim();
            for (Account x : st.accounts.values())
                if (x.email.equalsIgnoreCase(user) || user.equals(x.profileText("CellPhone")))
                    a = x;
            if (a != null && !a.password.equals(f.get("password")))
                a = null;
        } else if ("refresh_token".equals(grant)) {
            Long id = st.refreshTokens.remove(String.valueOf(f.get("refresh_token")));
            a = id == null ? null : st.accounts.get(id);
        } else {
            return tokenError("unsupported_grant_type");
        }
        if (a == null)
            return tokenError("invalid_grant");
        if (!a.active)
            return tokenError("user_not_active");
        return st.issueTokens(a);
    }

    private static Reply tokenError(String error)
    {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return new Reply(400, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object signUp(State st, Call c)
    {
        JsonObject o = c.obj();
        String email = str(o, "Email"), password = str(o, "strPassword");
        if (empty(email) || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || empty(password) || password.length() < 6
                || empty(str(o, "FirstName")) || empty(str(o, "LastName")))
            return "-1";
        if (st.account(email.trim()) != null)
            throw new HttpError(400);
        Account a = new Account(st.next("account"), email.trim(), password);
        for (String name : new String[]{"FirstName", "LastName", "CellPhone"})
            if (str(o, name) != null)
                a.profile.addProperty(name, str(o, name));
        st.accounts.put(a.id, a);
        mailActivation(st, c, a);
        return String.valueOf(a.id);
    }

    private static void mailActivation(State st, Call c, Account a)
    {
        st.log("mail to " + a.email + ": activate your account at " + c.base() + "/api/users/confirm/" + st.mailCode(a, "activate"));
    }

    private static Object confirm(State st, Call c)
    {
        Long id = st.mailCodes.remove("activate " + c.tail);
        Account a = id == null ? null : st.accounts.get(id);
        if (a == null)
            return Reply.html(404, page("<p>This link is not valid any more.</p>"));
        a.active = true;
        st.log("account " + a.email + " activated by link");
        return Reply.html(page("<p>Your account is active. You can sign in now.</p>"));
    }

    /** The profile as the app's User under GsonHelper names (first letter lower-cased). */
    private static JsonElement profile(Account a)
    {
        JsonObject o = a.profile.deepCopy();
        o.addProperty("UserID", a.id);
        o.addProperty("Email", a.email);
        o.addProperty("userName", a.email);
        o.addProperty("name", a.fullName());
        o.addProperty("Active", a.active);
        o.addProperty("SignUpDate", State.date(a.signUp));
        return BackendServer.lowerFirst(o);
    }

    private static Object update(State st, Call c)
    {
        Account a = c.user();
        JsonObject o = c.obj();
        String email = str(o, "Email");
        if (!empty(email) && !email.trim().equalsIgnoreCase(a.email)) {
            Account other = st.account(email.trim());
            if (other != null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new HttpError(400);
            a.email = email.trim();
        }
        for (String name : PROFILE) {
            JsonElement v = BackendServer.field(o, name);
            if (v != null)
                a.profile.add(name, v);
        }
        return "1";
    }

    static String page(String body)
    {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Telvarix</title></head><body>" + body + "</body></html>";
    }
}
