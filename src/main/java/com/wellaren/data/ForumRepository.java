/*
 * Talks to the forum's JSON API over HttpURLConnection and keeps one ForumAccount per module id in
 * memory. Every request goes through call, which adds the stored cookie and token, records any new
 * cookie, and turns a non-200 reply into an IOException carrying the forum's message.
 * fetchSettings and fetchUser fill the shared account object that loadAccount returns, so screens
 * holding it see the new data. signIn sets the token that later calls send.
 */
package com.wellaren.data;

import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum's data, fetched as JSON over HTTP. The session (the forum's cookie, and the token that
 * signing in gives) goes with each request.
 */
public class ForumRepository {

	/**
	 * Holds only the name=value part of the latest Set-Cookie reply, and stays null until the
	 * forum sends one.
	 */
	public String sessionCookies;
	public String sessionToken;

	private final String forumUrl;
	private final Map<Long, ForumAccount> accounts = new HashMap<>();

	public ForumRepository(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	/** The module's account; the same object on every call. */
	public synchronized ForumAccount loadAccount(long moduleId) {
		// Synchronized, so first calls for one id from two threads still create a single account.
		return accounts.computeIfAbsent(moduleId, ForumAccount::new);
	}

	public void fetchSettings(long moduleId) throws IOException, JSONException {
		JSONObject json = call("GET", "settings", null);
		ForumAccount.Settings settings = new ForumAccount.Settings();
		// The null fallback leaves a missing setting null, which ForumAccount.canSearch counts as
		// not "1".
		settings.signUpEnabled = json.optString("signUpEnabled", null);
		settings.guestCanViewMembers = json.optString("guestCanViewMembers", null);
		settings.guestCanSearch = json.optString("guestCanSearch", null);
		loadAccount(moduleId).settings = settings;
	}

	/** Ties the session to the member; fails with the forum's words when it refuses. */
	public void signIn(String username, String password) throws IOException, JSONException {
		JSONObject body = new JSONObject().put("username", username).put("password", password);
		// getString throws JSONException when the reply has no token, leaving the earlier token in
		// place.
		sessionToken = call("POST", "signin", body).getString("token");
	}

	public boolean hasSession() {
		return sessionToken != null;
	}

	public void fetchUser(long moduleId) throws IOException, JSONException {
		JSONObject json = call("GET", "user", null);
		ForumAccount.User user = new ForumAccount.User();
		// The get calls make these fields required: a missing one throws JSONException before the
		// account is touched, and only avatarUrl may be absent.
		user.userName = json.getString("userName");
		user.userId = json.getLong("userId");
		user.avatarUrl = json.optString("avatarUrl", null);
		user.canUseMessages = json.getBoolean("canUseMessages");
		user.canUseConversations = json.getBoolean("canUseConversations");
		user.restricted = json.getBoolean("restricted");
		// The user is replaced as a whole, so isSignedIn turns true only after every field has
		// parsed.
		loadAccount(moduleId).user = user;
	}

	/** Ends the session at the forum; false when the forum did not. */
	public boolean clearSession(long moduleId) {
		try {
			// Any IOException or JSONException, including a non-200 reply, becomes false.
			call("POST", "signout", null);
			return true;
		} catch (IOException | JSONException ex) {
			return false;
		}
	}

	public Result<ForumStatistics> getStatistics(long moduleId) throws JSONException {
		Result<ForumStatistics> result = new Result<>();
		try {
			JSONObject json = call("GET", "statistics", null);
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = figure(json, "totalThreads");
			statistics.totalPosts = figure(json, "totalPosts");
			statistics.totalMembers = figure(json, "totalMembers");
			statistics.activeMembers = figure(json, "activeMembers");
			statistics.totalOnline = figure(json, "totalOnline");
			statistics.guestOnline = figure(json, "guestOnline");
			result.data = statistics;
			result.success = true;
		} catch (IOException ex) {
			result.message = ex.getMessage();
		}
		return result;
	}

	private static Integer figure(JSONObject json, String name) throws JSONException {
		// For {"totalPosts":12}, totalPosts becomes 12 and the missing totalThreads stays null. A
		// non-numeric value throws JSONException.
		return json.has(name) ? Integer.valueOf(json.getInt(name)) : null;
	}

	/** One request; a reply other than 200 fails with the forum's message. */
	private JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
		// The path is appended as is, so forumUrl must end where a path can follow, such as with a
		// slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(forumUrl + path).openConnection();
		connection.setRequestMethod(method);
		if (sessionCookies != null)
			connection.setRequestProperty("Cookie", sessionCookies);
		if (sessionToken != null)
			connection.setRequestProperty("X-Session-Token", sessionToken);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request, including any body written above, and reads the
		// status before the headers are used.
		int status = connection.getResponseCode();
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null)
			sessionCookies = cookie.split(";", 2)[0];
		JSONObject json;
		// Success and error bodies alike are parsed as JSON, so a non-JSON body throws
		// JSONException even on an error reply.
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// For a 401 with {"message":"Wrong user name or password."}, the IOException carries that
		// text, which sign-in shows as a toast. With no message field, the text is "HTTP 401".
		if (status != HttpURLConnection.HTTP_OK)
			throw new IOException(json.optString("message", "HTTP " + status));
		return json;
	}

	/**
	 * getStatistics sets success only after data is filled; message holds the IO failure text
	 * otherwise.
	 */
	public static class Result<T> {
		public boolean success;
		public String message;
		public T data;
	}
}
