// Stand-in for the Parse server's REST API, the subset the Parse Android SDK calls for this app:
// sign up, log in, log out, current user fetch and update, password reset, log-in with authData
// (facebook, google) and installations (channels, GCMSenderId), kept in memory. Replies and errors
// have Parse's shapes ({"code":n,"error":"text"}); its session tokens are the ones the business
// stand-in checks.
package stubserver;

import com.sun.net.httpserver.Headers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;

final class ParseServer {
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, JSONObject> installations = new LinkedHashMap<>();

    private ParseServer() {
    }

    static void clear() {
        users.clear();
        sessions.clear();
        installations.clear();
    }

    static Reply handle(String method, String path, Map<String, String> query, Headers headers, String body) throws JSONException {
        try {
            // The SDK sends GET requests with parameters as POST with "_method":"GET" in the body.
            JSONObject in = body.trim().isEmpty() ? new JSONObject(query) : new JSONObject(body);
            if (in.has("_method")) {
                method = (String) in.remove("_method");
            }
            String token = headers.getFirst("X-Parse-Session-Token");
            String route = method + " " + path;
            String id = route.substring(route.lastIndexOf('/') + 1);
            if (token != null && !route.equals("POST logout") && userForSession(token) == null) {
                throw new Fail(209, "Invalid session token");
            }
            if (route.equals("POST users")) {
                return in.has("password") || in.optJSONObject("authData") == null || in.getJSONObject("authData").length() == 0
                        ? created(in) : logInWith(in);
            }
            if (route.equals("GET login")) {
                return logIn(in);
            }
            if (route.equals("POST logout")) {
                sessions.remove(token);
                return new Reply(200, new JSONObject());
            }
            if (route.equals("POST requestPasswordReset")) {
                return requestPasswordReset(in.optString("email"));
            }
            if (route.startsWith("GET classes/_User/")) {
                return new Reply(200, output(existing(users, id)));
            }
            if (route.startsWith("PUT classes/_User/")) {
                if (userForSession(token) != existing(users, id)) {
                    throw new Fail(206, "Cannot modify user " + id + ".");
                }
                return new Reply(200, new JSONObject().put("updatedAt", apply(users.get(id), in)));
            }
            if (route.equals("POST classes/_Installation")) {
                return saveInstallation(in);
            }
            if (route.startsWith("GET classes/_Installation/")) {
                return new Reply(200, existing(installations, id));
            }
            if (route.startsWith("PUT classes/_Installation/")) {
                return new Reply(200, new JSONObject().put("updatedAt", apply(existing(installations, id), in)));
            }
            System.err.println("stub Parse server: unsupported " + route + " " + body);
            throw new Fail(404, 119, "unsupported: " + route);
        } catch (Fail f) {
            return new Reply(f.status, new JSONObject().put("code", f.code).put("error", f.getMessage()));
        }
    }

    static JSONObject userForSession(String token) {
        return token == null || !sessions.containsKey(token) ? null : users.get(sessions.get(token));
    }

    static void setField(JSONObject user, String key, Object value) throws JSONException {
        user.put(key, value).put("updatedAt", StubServer.now());
    }

    /** Finds the user that has one of the given authData ids, or makes a new one with a random username. */
    private static Reply logInWith(JSONObject in) throws JSONException {
        JSONObject user = findByAuthData(in.getJSONObject("authData"), null);
        if (user != null) {
            apply(user, new JSONObject().put("authData", in.getJSONObject("authData")));
            return new Reply(200, output(user).put("sessionToken", newSession(user)));
        }
        if (!in.has("username")) {
            in.put("username", StubServer.newId("", 25));
        }
        // A new social user takes the e-mail and name its provider gives (and the reply tells them);
        // an e-mail that already belongs to an account fails (203), to be linked to that account instead.
        JSONObject authData = in.getJSONObject("authData");
        JSONObject profile = authData.optJSONObject(authData.keys().next());
        for (String key : new String[] {"email", "name"}) {
            if (profile != null && !profile.optString(key).isEmpty()) {
                in.put(key, profile.getString(key));
            }
        }
        return new Reply(201, created(in).body.put("email", in.opt("email")).put("name", in.opt("name")));
    }

    private static Reply logIn(JSONObject params) throws JSONException {
        for (JSONObject user : users.values()) {
            if (params.optString("username").equals(user.optString("username")) && params.optString("password").equals(user.optString("password"))) {
                return new Reply(200, output(user).put("sessionToken", newSession(user)));
            }
        }
        throw new Fail(404, 101, "Invalid username/password.");
    }

    private static Reply requestPasswordReset(String email) throws JSONException {
        if (email.isEmpty()) {
            throw new Fail(204, "you must provide an email");
        }
        for (JSONObject user : users.values()) {
            if (email.equalsIgnoreCase(user.optString("email"))) {
                return new Reply(200, new JSONObject());
            }
        }
        throw new Fail(205, "No user found with email " + email + ".");
    }

    /** An installation is created once per installationId; saving it again updates it. */
    private static Reply saveInstallation(JSONObject in) throws JSONException {
        JSONObject installation = null;
        for (JSONObject one : installations.values()) {
            if (one.optString("installationId").equals(in.optString("installationId", null))) {
                installation = one;
            }
        }
        int status = installation == null ? 201 : 200;
        if (installation == null) {
            installation = newObject();
            installations.put(installation.getString("objectId"), installation);
        }
        apply(installation, in);
        return new Reply(status, new JSONObject().put("objectId", installation.get("objectId"))
                .put("createdAt", installation.get("createdAt")).put("updatedAt", installation.get("updatedAt")));
    }

    private static Reply created(JSONObject in) throws JSONException {
        JSONObject user = newObject();
        unique(user, "username", in.optString("username"));
        apply(user, in);
        users.put(user.getString("objectId"), user);
        return new Reply(201, new JSONObject().put("objectId", user.get("objectId")).put("createdAt", user.get("createdAt"))
                .put("username", user.get("username")).put("sessionToken", newSession(user)));
    }

    private static JSONObject newObject() throws JSONException {
        return new JSONObject().put("objectId", StubServer.newId("", 10)).put("createdAt", StubServer.now());
    }

    private static String newSession(JSONObject user) throws JSONException {
        String token = StubServer.newId("r:", 32);
        sessions.put(token, user.getString("objectId"));
        return token;
    }

    private static JSONObject existing(Map<String, JSONObject> objects, String id) {
        if (!objects.containsKey(id)) {
            throw new Fail(404, 101, "Object not found.");
        }
        return objects.get(id);
    }

    private static JSONObject findByAuthData(JSONObject authData, JSONObject except) throws JSONException {
        for (JSONObject user : users.values()) {
            JSONObject own = user.optJSONObject("authData");
            for (Iterator<String> it = authData.keys(); own != null && user != except && it.hasNext(); ) {
                String provider = it.next();
                JSONObject given = authData.optJSONObject(provider);
                if (given != null && own.optJSONObject(provider) != null
                        && given.optString("id").equals(own.getJSONObject(provider).optString("id"))) {
                    return user;
                }
            }
        }
        return null;
    }

    private static JSONObject output(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject(user.toString());
        out.remove("password");
        return out;
    }

    /** Applies a Parse update body (values or {"__op": ...}) to a stored object and returns its new updatedAt. */
    private static String apply(JSONObject target, JSONObject in) throws JSONException {
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = in.get(key);
            JSONObject op = value instanceof JSONObject ? (JSONObject) value : null;
            if (key.matches("objectId|createdAt|updatedAt|sessionToken")) {
                continue;
            } else if (key.equals("authData")) {
                if (op != null) {
                    linkAuthData(target, op);
                }
            } else if (key.equals("username") || key.equals("email")) {
                unique(target, key, in.getString(key));
                target.put(key, in.getString(key));
            } else if (op != null && op.optString("__op").equals("Delete")) {
                target.remove(key);
            } else if (op != null && op.has("__op")) {
                target.put(key, arrayOp(target.optJSONArray(key), op));
            } else {
                target.put(key, value);
            }
        }
        String now = StubServer.now();
        target.put("updatedAt", now);
        return now;
    }

    private static JSONArray arrayOp(JSONArray array, JSONObject op) throws JSONException {
        JSONArray result = array == null ? new JSONArray() : new JSONArray(array.toString());
        JSONArray objects = op.getJSONArray("objects");
        for (int i = 0; i < objects.length(); i++) {
            int at = -1;
            for (int j = 0; j < result.length(); j++) {
                if (result.get(j).toString().equals(objects.get(i).toString())) {
                    at = j;
                }
            }
            if (op.getString("__op").equals("Remove") && at >= 0) {
                result.remove(at);
            } else if (op.getString("__op").equals("AddUnique") && at < 0) {
                result.put(objects.get(i));
            }
        }
        return result;
    }

    /** A provider linked here is taken off any other user that had the same id, so the latest link wins. */
    private static void linkAuthData(JSONObject user, JSONObject authData) throws JSONException {
        JSONObject own = user.optJSONObject("authData");
        if (own == null) {
            user.put("authData", own = new JSONObject());
        }
        for (Iterator<String> it = authData.keys(); it.hasNext(); ) {
            String provider = it.next();
            if (authData.optJSONObject(provider) == null) {
                own.remove(provider);
                continue;
            }
            JSONObject one = new JSONObject().put(provider, authData.getJSONObject(provider));
            for (JSONObject other; (other = findByAuthData(one, user)) != null; ) {
                other.getJSONObject("authData").remove(provider);
            }
            own.put(provider, authData.getJSONObject(provider));
        }
    }

    private static void unique(JSONObject user, String key, String value) throws JSONException {
        for (JSONObject other : users.values()) {
            if (other != user && !value.isEmpty() && value.equalsIgnoreCase(other.optString(key))) {
                throw key.equals("email") ? new Fail(203, "Account already exists for this email address.")
                        : new Fail(202, "Account already exists for this username.");
            }
        }
    }
}
