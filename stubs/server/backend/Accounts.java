package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Backend stand-in: accounts and tokens (user/register, user/login).
 */
public final class Accounts {

	public static final class User {
		public String uid;
		public String email;
		public String password;
		public String nickname;
		public String sex = "1";
		public String remark = "";
		public String avatar = "";
		public String bgImage = "";
		public String mediaType = "0";
		public String token;
		public int unreadMessages;

		public JSONObject toJson() throws Exception {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("sex", sex);
			o.put("screen_name", nickname);
			o.put("remark", remark);
			o.put("avatar_mid", avatar);
			o.put("avatar_big", avatar);
			o.put("real_avatar", avatar);
			o.put("bg_image", bgImage);
			o.put("media_type", mediaType);
			o.put("unread_messages", String.valueOf(unreadMessages));
			return o;
		}

		/** The account as login and register hand it out, with its token. */
		public JSONObject withToken() throws Exception {
			return toJson().put("token", token);
		}
	}

	private final Backend backend;
	public final List<User> users = new ArrayList<User>();

	Accounts(Backend backend) {
		this.backend = backend;
		backend.route("user/register", req -> {
			String email = req.get("email").trim();
			String nick = req.get("nick_name").trim();
			if (email.isEmpty() || req.get("password").isEmpty() || nick.isEmpty()) {
				return Backend.fail("email, password and nickname are required");
			}
			for (User u : users) {
				if (u.email.equalsIgnoreCase(email)) {
					return Backend.fail("this email is already registered");
				}
				if (u.nickname.equals(nick)) {
					return Backend.fail("this nickname is taken");
				}
			}
			User u = new User();
			u.uid = backend.newId();
			u.email = email;
			u.password = req.get("password");
			u.nickname = nick;
			u.token = newToken();
			users.add(u);
			return Backend.ok(u.withToken());
		});
		backend.route("user/login", req -> {
			User u = byEmail(req.get("account_id").trim());
			if (u == null || !u.password.equals(req.get("password"))) {
				return Backend.fail("wrong account or password");
			}
			u.token = newToken();
			return Backend.ok(u.withToken());
		});
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public User byEmail(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	public User byToken(String token) {
		for (User u : users) {
			if (u.token != null && u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	public User byUid(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}
}
