package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: users' trips and their photos (served by the image host), a trip's detail
 * with its photos (trip, paged), new and edited trips (trip/create, trip/edit), descriptions, photo
 * deletion and photo comments (user/delete_photo, trip/description, photo/description, comments
 * and comments/create by pid). A comment leaves a message for the photo's owner in messages.
 */
public final class Photos {

	public static final class Trip {
		public String id, uid, title, startTime, duration, description = "";
		public final List<Photo> photos = new ArrayList<Photo>();
	}

	public static final class Photo {
		public String id, uid, url, createTime, description = "";
		public Trip trip;
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static final class Comment {
		public String id, uid, atUid = "", body, createTime;
	}

	/** A message for a user, in the form the message list hands it out. */
	public static final class Message {
		public String toUid;
		public JSONObject json;
	}

	private final Backend backend;
	public final List<Trip> trips = new ArrayList<Trip>();
	public final List<Message> messages = new ArrayList<Message>();

	Photos(Backend backend) {
		this.backend = backend;
		backend.route("user/delete_photo", req -> {
			Photo p = photo(req.get("id"));
			if (p == null || !p.uid.equals(backend.accounts.uid(req))) {
				return Backend.fail("no such photo of yours");
			}
			p.trip.photos.remove(p);
			return Backend.ok(null);
		});
		backend.route("trip", req -> {
			Trip t = trip(req.get("tid"));
			if (t == null) {
				return Backend.fail("no such trip");
			}
			boolean owner = t.uid.equals(backend.accounts.uid(req));
			int offset = Math.max(0, req.getInt("offset", 0));
			JSONArray page = new JSONArray();
			for (int i = offset; i < t.photos.size() && i < offset + req.getInt("size", 30); i++) {
				Photo p = t.photos.get(i);
				// 每张照片带最近的两条回复
				JSONArray comments = new JSONArray();
				for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - 2), p.comments.size())) {
					comments.put(toJson(c, "avatar"));
				}
				page.put(new JSONObject().put("id", p.id).put("url", p.url + "!c600").put("description", p.description)
						.put("comments_count", String.valueOf(p.comments.size())).put("comments", comments));
			}
			// 只有行程的主人拿到照片空间的 policy 与 signature
			return Backend.ok(null).put("title", t.title).put("start_time", t.startTime).put("duration", t.duration)
					.put("description", t.description).put("notify_policy", owner ? policy(t) : "")
					.put("notify_sign", owner ? sign(t) : "").put("photos", page);
		});
		backend.route("trip/create", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			String wrong = u == null ? "please log in first" : wrongTrip(req);
			if (wrong != null) {
				return Backend.fail(wrong);
			}
			Trip t = addTrip(u.uid, req.get("title").trim(), req.get("start_time").trim(), req.get("duration").trim());
			return Backend.ok(null).put("tid", t.id).put("notify_policy", policy(t)).put("notify_sign", sign(t));
		});
		backend.route("trip/edit", req -> {
			Trip t = trip(req.get("tid"));
			String wrong = t == null || !t.uid.equals(backend.accounts.uid(req)) ? "no such trip of yours" : wrongTrip(req);
			if (wrong != null) {
				return Backend.fail(wrong);
			}
			t.title = req.get("title").trim();
			t.startTime = req.get("start_time").trim();
			t.duration = req.get("duration").trim();
			return Backend.ok(null);
		});
		backend.route("trip/description", req -> {
			Trip t = trip(req.get("tid"));
			if (t == null || !t.uid.equals(backend.accounts.uid(req))) {
				return Backend.fail("no such trip of yours");
			}
			t.description = req.get("description");
			return Backend.ok(null);
		});
		backend.route("photo/description", req -> {
			Photo p = photo(req.get("pid"));
			if (p == null || !p.uid.equals(backend.accounts.uid(req))) {
				return Backend.fail("no such photo of yours");
			}
			p.description = req.get("description");
			return Backend.ok(null);
		});
		backend.route("comments", req -> {
			Photo p = photo(req.get("pid"));
			if (p == null) {
				return Backend.fail("no such photo");
			}
			int offset = Math.max(0, req.getInt("offset", 0));
			JSONArray page = new JSONArray();
			for (int i = offset; i < p.comments.size() && i < offset + req.getInt("size", 30); i++) {
				page.put(toJson(p.comments.get(i), "avatar_mini"));
			}
			return Backend.ok(page).put("image", p.url);
		});
		backend.route("comments/create", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			Photo p = photo(req.get("pid"));
			Comment to = req.get("to_cid").isEmpty() ? null : comment(p, req.get("to_cid"));
			if (u == null) {
				return Backend.fail("please log in");
			} else if (p == null || (to == null && !req.get("to_cid").isEmpty())) {
				return Backend.fail("no such photo or comment");
			} else if (req.get("body").trim().isEmpty()) {
				return Backend.fail("the reply is empty");
			}
			Comment c = new Comment();
			c.id = backend.newId();
			c.uid = u.uid;
			c.atUid = to == null ? "" : to.uid;
			c.body = req.get("body");
			c.createTime = Backend.now();
			p.comments.add(c);
			if (!p.uid.equals(u.uid)) {
				Message m = new Message();
				m.toUid = p.uid;
				m.json = new JSONObject().put("id", backend.newId()).put("type", "2").put("uid", u.uid)
						.put("screen_name", u.nickname).put("avatar", u.avatar).put("cid", c.id)
						.put("ref_cid", req.get("to_cid")).put("content", c.body).put("ref_content", p.url)
						.put("sid", "").put("pid", p.id).put("create_time", c.createTime).put("readed", "0");
				messages.add(m);
				backend.accounts.byUid(p.uid).unreadMessages++;
			}
			return Backend.ok(new JSONObject().put("cid", c.id));
		});
	}

	/** Adds a trip for a user (the trip screens and tests make trips through this). */
	public synchronized Trip addTrip(String uid, String title, String startTime, String duration) {
		Trip t = new Trip();
		t.id = backend.newId();
		t.uid = uid;
		t.title = title;
		t.startTime = startTime;
		t.duration = duration;
		trips.add(t);
		return t;
	}

	/** Adds a photo to a trip; the image host serves its bytes. */
	public synchronized Photo addPhoto(Trip trip, byte[] image) {
		Photo p = new Photo();
		p.id = backend.newId();
		p.uid = trip.uid;
		p.trip = trip;
		p.url = backend.putImage(image);
		p.createTime = Backend.now();
		trip.photos.add(p);
		return p;
	}

	/** The photo bucket's upload policy a trip hands out (notify_policy): base64 of bucket and trip. */
	public static String policy(Trip t) {
		// Unlike the photo host's form upload API, whose policy also carries an expiration time
		// and a save key, this policy holds only the bucket name and the trip id, so a trip's
		// policy and signature never expire.
		String p = "{\"bucket\":\"photo-bucket\",\"trip\":\"" + t.id + "\"}";
		return Base64.getEncoder().encodeToString(p.getBytes(StandardCharsets.UTF_8));
	}

	/** The policy's signature (notify_sign): md5 of "policy&secret", as the bucket's form API signs. */
	public static String sign(Trip t) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest((policy(t) + "&bucket-secret").getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5));
	}

	public Trip trip(String id) {
		for (Trip t : trips) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public Photo photo(String id) {
		for (Trip t : trips) {
			for (Photo p : t.photos) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	private static Comment comment(Photo p, String id) {
		for (Comment c : p == null ? new ArrayList<Comment>() : p.comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** What is wrong with a trip's place, start day (epoch seconds, not after now) and days, or null. */
	private static String wrongTrip(Backend.Req req) {
		String start = req.get("start_time").trim();
		if (req.get("title").trim().isEmpty()) {
			return "the place is empty";
		} else if (!start.matches("\\d{1,12}") || Long.parseLong(start) > System.currentTimeMillis() / 1000) {
			return "the day is not valid or after today";
		}
		return req.get("duration").trim().matches("\\d{1,4}") ? null : "the duration must be a number of days";
	}

	/** A comment; the comment list and the trip's photos name the avatar field differently. */
	private JSONObject toJson(Comment c, String avatarKey) throws Exception {
		Accounts.User u = backend.accounts.byUid(c.uid);
		Accounts.User at = c.atUid.isEmpty() ? null : backend.accounts.byUid(c.atUid);
		return new JSONObject().put("id", c.id).put("uid", c.uid).put("screen_name", u.nickname)
				.put(avatarKey, u.avatar).put("at_uid", c.atUid)
				.put("at_screen_name", at == null ? "" : at.nickname).put("create_time", c.createTime)
				.put("body", c.body);
	}
}
