package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Backend stand-in: accounts and tokens (user/register, user/login), password and profile
 * changes (user/change_pass, user/edit), avatar and space background (user/upload_avatar,
 * user/upload_bg_image).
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
		backend.route("user/change_pass", req -> {
			User u = byToken(req.get("token"));
			if (u == null) {
				return Backend.fail("please log in first");
			}
			if (!u.password.equals(req.get("oldpass"))) {
				return Backend.fail("the old password is wrong");
			}
			if (req.get("newpass").isEmpty()) {
				return Backend.fail("the new password is empty");
			}
			u.password = req.get("newpass");
			u.token = newToken();
			return Backend.ok(new JSONObject().put("token", u.token));
		});
		backend.route("user/edit", req -> {
			User u = byToken(req.get("token"));
			if (u == null) {
				return Backend.fail("please log in first");
			}
			String nick = req.get("nickname").trim();
			for (User o : users) {
				if (o != u && o.nickname.equals(nick)) {
					return Backend.fail("this nickname is taken");
				}
			}
			if (!nick.isEmpty()) {
				u.nickname = nick;
			}
			if (req.params.containsKey("sex")) {
				u.sex = req.get("sex");
			}
			if (req.params.containsKey("remark")) {
				u.remark = req.get("remark");
			}
			return Backend.ok(null);
		});
		// 上传的图片放到图片服务上，它的地址成为头像或空间背景
		backend.route("user/upload_avatar", req -> upload(req, "avatar"));
		backend.route("user/upload_bg_image", req -> upload(req, "photo"));
	}

	private Object upload(Backend.Req req, String part) throws Exception {
		User u = byToken(req.get("token"));
		byte[] image = req.files.get(part);
		if (u == null) {
			return Backend.fail("please log in first");
		}
		if (image == null || image.length == 0) {
			return Backend.fail("no image was sent");
		}
		if (part.equals("avatar")) {
			u.avatar = backend.putImage(image);
		} else {
			u.bgImage = backend.putImage(image);
		}
		return Backend.ok(null);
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

	/** The uid the request's token logs in, or "" without a login. */
	public String uid(Backend.Req req) {
		User u = byToken(req.get("token"));
		return u == null ? "" : u.uid;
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
