// Part of the stand-in API server (see ApiServer): accounts and sessions (User), friendships and
// invitations (Friend) and private messages (Msgboard). Passwords are mailed, not chosen: sign-up
// and password reset put a new password in the outbox (ApiServer.lastMail) and print it.
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.ApiServer.*;

class UserApi {
    /** Fields a user may not set through Register or Update. */
    private static final Set<String> FIXED = Set.of("m", "a", "os", "sid", "username", "password", "Image",
            "profileimg", "regdate", "lastupdate");

    private final ApiServer s;
    private final List<JsonObject> users, friends, messages, universities;
    private final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    UserApi(ApiServer server) {
        s = server;
        JsonObject d = s.load("people.json");
        users = rows(d, "users");
        friends = rows(d, "friends");   // {from, to, approved}: from invited to; approved once accepted
        messages = rows(d, "messages"); // {msgid, sender, receiver, msg, senddate}
        universities = rows(s.load("reference.json"), "University");

        s.on("User/Login", r -> {
            JsonObject u = checkPassword(r);
            String sid = token(32);
            sessions.put(sid, str(u, "username"));
            JsonObject out = ok(row(u));
            out.addProperty("SID", sid);
            return out;
        });
        s.on("User/Logout", r -> {
            String name = str(checkPassword(r), "username");
            sessions.values().removeIf(name::equals);
            return ok();
        });
        s.on("User/CheckName", r -> {
            checkNewName(r.get("username"));
            return ok();
        });
        s.on("User/Register", r -> {
            String name = r.get("username");
            checkNewName(name);
            String email = checkEmail(r.need("email"), null);
            r.need("nickname");
            r.need("birthday");
            JsonObject u = new JsonObject();
            u.addProperty("username", name);
            setFields(u, r);
            u.addProperty("email", email);
            u.addProperty("Image", s.domain() + "/files/avatar.png");
            u.addProperty("profileimg", "");
            u.addProperty("regdate", now());
            u.addProperty("userStatus", "N");
            users.add(u);
            mailPassword(u, "Welcome, " + name + ".");
            return ok();
        });
        s.on("User/Update", r -> {
            JsonObject u = user(me(r));
            if (r.has("email")) checkEmail(r.get("email"), u);
            setFields(u, r);
            return ok(u.deepCopy());
        });
        // email and birthday (yyyy-MM-dd) must both match one user; a new password is mailed.
        s.on("User/ForgetPassword", r -> {
            String email = r.need("email"), birthday = r.need("birthday");
            for (JsonObject u : users) {
                if (str(u, "email").equalsIgnoreCase(email) && str(u, "birthday").startsWith(birthday)) {
                    mailPassword(u, "Your password has been reset.");
                    return ok();
                }
            }
            throw new ApiError("EMAIL_BIRTHDAY_NOT_MATCH");
        });
        // multipart: sid, profileImg (file); served back at /profilepic/<username>.jpg, put in Image.
        s.on("User/ProfileImage", r -> {
            JsonObject u = user(me(r));
            byte[] img = r.files.get("profileImg");
            if (img == null || img.length == 0) throw new ApiError("NO_IMAGE");
            String path = "/profilepic/" + str(u, "username") + ".jpg";
            s.uploads.put(path, img);
            u.addProperty("Image", s.domain() + path);
            u.addProperty("profileimg", s.domain() + path);
            u.addProperty("lastupdate", now());
            return ok(u.deepCopy());
        });
        s.on("User/Select", r -> {
            JsonObject u = user(r.need("username")).deepCopy();
            u.remove("password");
            return ok(u);
        });
        // The points page's remote login (a WebView GET): on valid credentials, on to r.
        s.on("RemoteLogin/", r -> {
            checkPassword(r);
            r.redirect = r.need("r");
            return ok();
        });

        // My friends ("true") and the people I invited who have not answered ("false").
        s.on("Friend/List", r -> {
            String me = me(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : friends) {
                boolean approved = f.get("approved").getAsBoolean();
                if (str(f, "from").equals(me)) out.add(person(str(f, "to"), approved ? "true" : "false"));
                else if (approved && str(f, "to").equals(me)) out.add(person(str(f, "from"), "true"));
            }
            return page(out, r);
        });
        // Invitations to me not yet answered.
        s.on("Friend/Request", r -> {
            String me = me(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : friends) {
                if (str(f, "to").equals(me) && !f.get("approved").getAsBoolean()) out.add(person(str(f, "from"), "false"));
            }
            return page(out, r);
        });
        s.on("Friend/Approve", r -> {
            request(me(r), r.need("username")).addProperty("approved", true);
            return ok();
        });
        s.on("Friend/RequestDelete", r -> {
            friends.remove(request(me(r), r.need("username")));
            return ok();
        });
        // People not yet friends who have not invited me, matching Keyword; approved "0" once I invited them, else "".
        s.on("Friend/Suggest", r -> {
            String me = me(r), kw = r.get("Keyword");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : users) {
                String name = str(u, "username");
                if (name.equals(me) || !(kw.isEmpty() || contains(name + "\n" + str(u, "nickname"), kw))) continue;
                JsonObject mine = link(me, name), theirs = link(name, me);
                if (theirs != null || (mine != null && mine.get("approved").getAsBoolean())) continue;
                out.add(person(name, mine == null ? "" : "0"));
            }
            return page(out, r);
        });
        // An invitation to someone who already invited me makes us friends.
        s.on("Friend/Invite", r -> {
            String me = me(r), name = user(r.need("username")).get("username").getAsString();
            if (name.equals(me)) throw new ApiError("CANNOT_INVITE_SELF");
            JsonObject mine = link(me, name), theirs = link(name, me);
            if (friendsWith(me, name)) throw new ApiError("ALREADY_FRIENDS");
            if (mine != null) throw new ApiError("ALREADY_INVITED");
            if (theirs != null) {
                theirs.addProperty("approved", true);
            } else {
                JsonObject f = new JsonObject();
                f.addProperty("from", me);
                f.addProperty("to", name);
                f.addProperty("approved", false);
                friends.add(f);
            }
            return ok();
        });

        // My conversations, newest first, each as its last message.
        s.on("Msgboard/List", r -> {
            String me = me(r);
            Map<String, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : newestFirst()) {
                String other = str(m, "sender").equals(me) ? str(m, "receiver") : str(m, "receiver").equals(me) ? str(m, "sender") : null;
                if (other != null && !last.containsKey(other)) last.put(other, record(m, me));
            }
            return page(new ArrayList<>(last.values()), r);
        });
        // name "a//b" (one of them me): that conversation, newest first.
        s.on("Msgboard/Detail", r -> {
            String me = me(r);
            String[] pair = r.need("name").split("//");
            if (pair.length != 2 || !(pair[0].equals(me) || pair[1].equals(me))) throw new ApiError("INVALID_CHAT");
            String other = pair[0].equals(me) ? pair[1] : pair[0];
            user(other);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : newestFirst()) {
                if (between(m, me, other)) out.add(record(m, me));
            }
            return page(out, r);
        });
        s.on("Msgboard/Add", r -> {
            String me = me(r), to = str(user(r.need("receiver")), "username");
            String text = r.get("msg");
            if (text.isEmpty()) throw new ApiError("EMPTY_MESSAGE");
            if (!friendsWith(me, to)) throw new ApiError("NOT_FRIENDS");
            int id = 0;
            for (JsonObject m : messages) id = Math.max(id, Integer.parseInt(str(m, "msgid")));
            JsonObject m = new JsonObject();
            m.addProperty("msgid", String.valueOf(id + 1));
            m.addProperty("sender", me);
            m.addProperty("receiver", to);
            m.addProperty("msg", r.p.get("msg"));
            m.addProperty("senddate", now());
            messages.add(m);
            return ok(record(m, me));
        });
    }

    private JsonObject checkPassword(Req r) {
        for (JsonObject u : users) {
            if (str(u, "username").equals(r.get("username")) && !r.get("password").isEmpty()
                    && str(u, "password").equals(r.p.get("password"))) return u;
        }
        throw new ApiError("LOGIN_FAILED");
    }

    /**
     * The user's row as Login returns it (read by InfoType*Activity's edit mode): the yes/no fields
     * as "true"/"false", and without a country (type 2 sends only a university) its university's.
     */
    private JsonObject row(JsonObject u) {
        JsonObject o = u.deepCopy();
        for (String k : new String[]{"cansupport", "sendmail"}) o.addProperty(k, String.valueOf(str(u, k).matches("1|true")));
        for (JsonObject un : universities) {
            if (str(u, "countrycode").isEmpty() && str(un, "uid").equals(str(u, "uid"))) o.addProperty("countrycode", str(un, "country_code"));
        }
        return o;
    }

    /** The user the sid's session belongs to. */
    private String me(Req r) {
        String name = sessions.get(r.get("sid"));
        if (name == null) throw new ApiError("INVALID_SESSION");
        return name;
    }

    private JsonObject user(String name) {
        for (JsonObject u : users) if (str(u, "username").equals(name)) return u;
        throw new ApiError("USER_NOT_FOUND");
    }

    private void checkNewName(String name) {
        if (name.length() < 4 || name.length() > 20 || !name.matches("[A-Za-z0-9_.@-]+")) throw new ApiError("USERNAME_INVALID");
        for (JsonObject u : users) if (str(u, "username").equalsIgnoreCase(name)) throw new ApiError("USERNAME_EXISTS");
    }

    /** A well-formed address no other user has. */
    private String checkEmail(String email, JsonObject self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("EMAIL_INVALID");
        for (JsonObject u : users) if (u != self && str(u, "email").equalsIgnoreCase(email)) throw new ApiError("EMAIL_EXISTS");
        return email;
    }

    /** Copies the sent profile fields; birthday yyyy-MM-dd is kept as yyyy-MM-ddT00:00:00. */
    private static void setFields(JsonObject u, Req r) {
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (FIXED.contains(e.getKey())) continue;
            String v = e.getValue().trim();
            u.addProperty(e.getKey(), e.getKey().equals("birthday") && v.length() == 10 ? v + "T00:00:00" : v);
        }
        u.addProperty("lastupdate", now());
    }

    private void mailPassword(JsonObject u, String intro) {
        String password = token(8);
        u.addProperty("password", password);
        String mail = intro + " Username: " + str(u, "username") + " Password: " + password;
        outbox.put(str(u, "email").toLowerCase(), mail);
        System.out.println("[mail to " + str(u, "email") + "] " + mail);
    }

    private String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private JsonObject link(String from, String to) {
        for (JsonObject f : friends) if (str(f, "from").equals(from) && str(f, "to").equals(to)) return f;
        return null;
    }

    private boolean friendsWith(String a, String b) {
        JsonObject f = link(a, b) != null ? link(a, b) : link(b, a);
        return f != null && f.get("approved").getAsBoolean();
    }

    /** The unanswered invitation from name to me. */
    private JsonObject request(String me, String name) {
        JsonObject f = link(name, me);
        if (f == null || f.get("approved").getAsBoolean()) throw new ApiError("REQUEST_NOT_FOUND");
        return f;
    }

    private JsonObject person(String name, String approved) {
        JsonObject u = user(name), o = new JsonObject();
        o.addProperty("username", name);
        o.addProperty("nickname", str(u, "nickname"));
        o.addProperty("Image", str(u, "Image"));
        o.addProperty("approved", approved);
        return o;
    }

    /** The messages newest first; those sent in the same second by msgid, the later first. */
    private List<JsonObject> newestFirst() {
        List<JsonObject> out = new ArrayList<>(messages);
        out.sort(Comparator.comparing((JsonObject m) -> str(m, "senddate")).thenComparing(m -> Integer.parseInt(str(m, "msgid"))).reversed());
        return out;
    }

    private static boolean between(JsonObject m, String a, String b) {
        return (str(m, "sender").equals(a) && str(m, "receiver").equals(b)) || (str(m, "sender").equals(b) && str(m, "receiver").equals(a));
    }

    /** A message as the app reads it; name is the conversation, "other//me". */
    private JsonObject record(JsonObject m, String me) {
        String sender = str(m, "sender"), receiver = str(m, "receiver");
        JsonObject o = new JsonObject();
        o.addProperty("msgid", str(m, "msgid"));
        o.addProperty("name", (sender.equals(me) ? receiver : sender) + "//" + me);
        o.addProperty("sender", sender);
        o.addProperty("receiver", receiver);
        o.addProperty("sendernickname", str(user(sender), "nickname"));
        o.addProperty("receivernickname", str(user(receiver), "nickname"));
        o.addProperty("senderImage", str(user(sender), "Image"));
        o.addProperty("receiverImage", str(user(receiver), "Image"));
        o.addProperty("msg", str(m, "msg"));
        o.addProperty("senddate", str(m, "senddate"));
        o.addProperty("receivedate", str(m, "senddate"));
        return o;
    }
}
