package com.telvarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (not the real service): one small HTTP server on 127.0.0.1 that
 * answers every path the app calls, from in-memory state seeded by backend-data.json. It runs in
 * the same JVM as the app; the caller points the system property telvarix.server at url().
 * Mails, pushes and payments are not sent anywhere: they are written to the log instead.
 */
public final class BackendServer
{
    /** A route: computes a reply (String = text, JsonElement = JSON, Reply = as is) from a call. */
    interface Handler
    {
        Object handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile State state;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile boolean reachable = true;
    private volatile String failing;
    private volatile int failStatus;

    private BackendServer(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        reset();
    }

    /** Forgets every change: the state is read again from the data file. */
    public synchronized void reset() throws IOException
    {
        State fresh = new State(this, readData());
        synchronized (exact) {
            exact.clear();
            prefixes.clear();
            state = fresh;
            UserApi.register(this);
            CourseApi.register(this);
            ContentApi.register(this);
            QaApi.register(this);
            Web.register(this);
        }
        log.clear();
        received.clear();
        reachable = true;
        failing = null;
    }

    /** While false, every connection is closed unanswered, as if this host could not be reached. */
    public void setReachable(boolean reachable)
    {
        this.reachable = reachable;
    }

    /**
     * Until reset, a request whose path contains pathPart (null: none) gets this status a second
     * late: 0 is its usual answer, -1 a reply cut off before its body.
     */
    public void fail(String pathPart, int status)
    {
        failStatus = status;
        failing = pathPart;
    }

    /** Starts a server on the given port of 127.0.0.1, or on a free one for 0. */
    public static BackendServer start(int port) throws IOException
    {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        pool.shutdownNow();
    }

    public State state()
    {
        return state;
    }

    /** The lines written so far: mails, pushes, payment visits and the like. */
    public List<String> log()
    {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The path and query of each request received so far, in order. */
    public List<String> received()
    {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** How many requests have arrived since the last reset, and how many are being answered now. */
    public int requestCount()
    {
        return received.size();
    }

    public int inFlight()
    {
        return inFlight.get();
    }

    void log(String line)
    {
        log.add(line);
        System.err.println("[backend] " + line);
    }

    /** Registers a handler; a path ending in '/' takes the rest of the path as Call.tail. */
    void route(String verb, String path, Handler handler)
    {
        (path.endsWith("/") ? prefixes : exact).put(verb + " " + path.toLowerCase(Locale.ROOT), handler);
    }

    private static JsonObject readData() throws IOException
    {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
        if (in == null)
            throw new IOException("backend-data.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException
    {
        received.add(ex.getRequestURI().toString());
        inFlight.incrementAndGet();
        try {
            String failing = this.failing;
            if (!reachable)
                ex.close();
            else if (failing != null && ex.getRequestURI().getPath().contains(failing))
                late(ex);
            else
                answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void late(HttpExchange ex) throws IOException
    {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failStatus == 0) {
            answer(ex);
            return;
        }
        ex.sendResponseHeaders(Math.max(failStatus, 200), failStatus < 0 ? 1 : -1);
        ex.close();
    }

    private void answer(HttpExchange ex) throws IOException
    {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            String key = ex.getRequestMethod() + " " + path.toLowerCase(Locale.ROOT);
            Handler handler;
            String tail = "";
            synchronized (exact) {
                handler = exact.get(key);
                if (handler == null) {
                    String best = null;
                    for (String p : prefixes.keySet())
                        if (key.startsWith(p) && (best == null || p.length() > best.length()))
                            best = p;
                    if (best != null) {
                        handler = prefixes.get(best);
                        tail = path.substring(best.length() - ex.getRequestMethod().length() - 1);
                    }
                }
            }
            if (handler == null) {
                reply = Reply.status(404);
            } else {
                Call call = new Call(this, ex, tail);
                Object result;
                synchronized (state) {
                    result = handler.handle(call);
                }
                reply = Reply.of(result, call.base());
            }
        } catch (HttpError e) {
            reply = e.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- request and reply

    /** One request: query, body, path tail and the signed-in account. */
    static final class Call
    {
        final BackendServer server;
        final String tail;
        final String body;
        private final HttpExchange ex;
        private final Map<String, String> query;

        Call(BackendServer server, HttpExchange ex, String tail) throws IOException
        {
            this.server = server;
            this.ex = ex;
            this.tail = tail;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(chunk)) > 0; )
                buf.write(chunk, 0, n);
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            query = form(ex.getRequestURI().getRawQuery());
        }

        /** "http://host:port" as the client named this server. */
        String base()
        {
            String host = ex.getRequestHeaders().getFirst("Host");
            return host == null ? server.url() : "http://" + host;
        }

        /** A query parameter, names compared without case; null when absent. */
        String q(String name)
        {
            return query.get(name.toLowerCase(Locale.ROOT));
        }

        long qLong(String name)
        {
            try {
                return Long.parseLong(q(name).trim());
            } catch (RuntimeException e) {
                throw new HttpError(400);
            }
        }

        /** The tail of a prefix route as a number (e.g. the 12 of /api/courses/course/12). */
        long tailLong(int segment)
        {
            try {
                return Long.parseLong(tail.split("/")[segment]);
            } catch (RuntimeException e) {
                throw new HttpError(404);
            }
        }

        /** The body parsed leniently (single quotes, raw line breaks); 400 when it isn't JSON. */
        JsonElement json()
        {
            try {
                JsonReader reader = new JsonReader(new StringReader(body));
                reader.setLenient(true);
                return new JsonParser().parse(reader);
            } catch (RuntimeException e) {
                throw new HttpError(400);
            }
        }

        JsonObject obj()
        {
            JsonElement e = json();
            if (!e.isJsonObject())
                throw new HttpError(400);
            return e.getAsJsonObject();
        }

        Map<String, String> form()
        {
            return form(body);
        }

        /** The account of a valid Bearer token, or 401. */
        State.Account user()
        {
            State.Account a = optionalUser();
            if (a == null)
                throw new HttpError(401);
            return a;
        }

        /** The account of a valid Bearer token, or null (anonymous) without one. */
        State.Account optionalUser()
        {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7))
                return null;
            return server.state.accountOfAccessToken(auth.substring(7).trim());
        }

        private static Map<String, String> form(String text)
        {
            Map<String, String> map = new HashMap<>();
            if (text == null || text.isEmpty())
                return map;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(k, "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    map.put(k.toLowerCase(Locale.ROOT), v);
                }
            }
            return map;
        }
    }

    /** A finished reply. */
    static final class Reply
    {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply status(int status)
        {
            return new Reply(status, "text/plain; charset=utf-8", new byte[0]);
        }

        static Reply text(int status, String text)
        {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html)
        {
            return html(200, html);
        }

        static Reply html(int status, String html)
        {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply of(Object result, String base)
        {
            if (result instanceof Reply)
                return (Reply) result;
            if (result instanceof JsonElement) {
                String json = absolute((JsonElement) result, base).toString();
                return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
            return text(200, String.valueOf(result));
        }
    }

    /** Thrown by a handler to answer with a status (and an optional body). */
    static final class HttpError extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        HttpError(int status)
        {
            this(Reply.status(status));
        }

        HttpError(Reply reply)
        {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A member of a request object, its name compared without case. */
    static JsonElement field(JsonObject o, String name)
    {
        for (Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull())
                return e.getValue();
        return null;
    }

    static String str(JsonObject o, String name)
    {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsString();
    }

    static long num(JsonObject o, String name)
    {
        JsonElement e = field(o, name);
        try {
            return e == null ? 0 : (long) Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            throw new HttpError(400);
        }
    }

    static double dbl(JsonObject o, String name)
    {
        JsonElement e = field(o, name);
        try {
            return e == null ? 0 : Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            throw new HttpError(400);
        }
    }

    static boolean bool(JsonObject o, String name)
    {
        JsonElement e = field(o, name);
        return e != null && e.getAsBoolean();
    }

    static boolean empty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    /** A copy of o without the given members. */
    static JsonObject without(JsonObject o, String... names)
    {
        JsonObject copy = o.deepCopy();
        for (String n : names)
            copy.remove(n);
        return copy;
    }

    static JsonArray array(Iterable<? extends JsonElement> items)
    {
        JsonArray a = new JsonArray();
        for (JsonElement e : items)
            a.add(e);
        return a;
    }

    /** The names the app's GsonHelper reads: each member name with its first letter lower-cased. */
    static JsonElement lowerFirst(JsonElement e)
    {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray())
                a.add(lowerFirst(x));
            return a;
        }
        if (!e.isJsonObject())
            return e;
        JsonObject o = new JsonObject();
        for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
            o.add(Character.toLowerCase(m.getKey().charAt(0)) + m.getKey().substring(1), lowerFirst(m.getValue()));
        return o;
    }

    /** Paths of this server inside a reply ("/media/x.png", src="/...") made absolute. */
    static JsonElement absolute(JsonElement e, String base)
    {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray())
                a.add(absolute(x, base));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                o.add(m.getKey(), absolute(m.getValue(), base));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/") && s.length() > 1 && s.indexOf(' ') < 0)
                return new JsonPrimitive(base + s);
            if (s.contains("src=\"/"))
                return new JsonPrimitive(s.replace("src=\"/", "src=\"" + base + "/"));
        }
        return e;
    }

    /** A number as short plain text: 100, 66.67. */
    static String plain(double v)
    {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
