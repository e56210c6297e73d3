// Stand-in forum for the start and the tests (the real forum server can't be had here): a small HTTP
// server on the loopback address that does the forum's side of the app's JSON protocol for real, from
// forum.json and the avatar images beside it.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {

    /** The forum's data: settings, members and threads with their posts. */
    public final JSONObject data;
    /** How many requests each API path had. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        JSONObject member;
        String token;
    }

    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public ForumServer(int port) throws IOException, JSONException {
        try (InputStream in = ForumServer.class.getResourceAsStream("forum.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::api);
        server.createContext("/avatars/", this::avatar);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** One request at a time: a caller that holds this server keeps its clients waiting. */
    private synchronized void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.merge(path, 1, Integer::sum);
        Session session = session(exchange);
        int status = 200;
        JSONObject reply;
        try {
            reply = answer(path, session, exchange);
        } catch (Refused refused) {
            status = refused.status;
            reply = message(refused.getMessage());
        } catch (JSONException ex) {
            status = 400;
            reply = message("Bad request.");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, status, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, Session session, HttpExchange exchange) throws Refused, JSONException, IOException {
        switch (path) {
            case "settings":
                return data.getJSONObject("settings");
            case "signin": {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject member = member(request.optString("username"));
                if (member == null || !member.getString("password").equals(request.optString("password")))
                    throw new Refused(403, "Wrong user name or password.");
                session.member = member;
                session.token = UUID.randomUUID().toString();
                return new JSONObject().put("token", session.token);
            }
            case "user": {
                JSONObject member = signedIn(session, exchange);
                return new JSONObject().put("userName", member.getString("name")).put("userId", member.getLong("id"))
                        .put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatars/" + member.getString("avatar"))
                        .put("canUseMessages", member.getBoolean("messages"))
                        .put("canUseConversations", member.getBoolean("conversations"))
                        .put("restricted", member.getBoolean("restricted"));
            }
            case "signout":
                signedIn(session, exchange);
                sessions.remove(session.id);
                return new JSONObject();
            case "statistics":
                if (session.member == null && !"1".equals(data.getJSONObject("settings").optString("guestCanViewStatistics")))
                    throw new Refused(403, "Guests may not view the statistics.");
                return statistics();
            default:
                throw new Refused(404, "Not found.");
        }
    }

    private JSONObject statistics() throws JSONException {
        JSONArray threads = data.getJSONArray("threads");
        int posts = 0;
        Set<Integer> authors = new HashSet<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int j = 0; j < threadPosts.length(); j++)
                authors.add(threadPosts.getJSONObject(j).getInt("author"));
        }
        long guests = sessions.values().stream().filter(s -> s.member == null).count();
        return new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", data.getJSONArray("members").length()).put("activeMembers", authors.size())
                .put("totalOnline", sessions.size()).put("guestOnline", guests);
    }

    /** The client's session from its cookie; a client without one gets a new session and its cookie. */
    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String cookie : cookies.split(";")) {
                Session session = sessions.get(cookie.trim().replaceFirst("^session=", ""));
                if (session != null)
                    return session;
            }
        Session session = new Session();
        sessions.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + session.id + "; HttpOnly");
        return session;
    }

    /** The session's member, when the request carries the token that signing in gave. */
    private static JSONObject signedIn(Session session, HttpExchange exchange) throws Refused {
        if (session.member == null || !session.token.equals(exchange.getRequestHeaders().getFirst("X-Session-Token")))
            throw new Refused(401, "Not signed in.");
        return session.member;
    }

    private JSONObject member(String name) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (members.getJSONObject(i).getString("name").equals(name))
                return members.getJSONObject(i);
        return null;
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void avatar(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/avatars/".length());
        try (InputStream in = name.contains("/") ? null : ForumServer.class.getResourceAsStream("avatars/" + name)) {
            if (in == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            send(exchange, 200, in.readAllBytes());
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
