package backend;

import static backend.Backend.page;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: personal spaces. The profile (user), the footprints timeline (user/events,
 * from the user's invites and invite comments, trip photos and meets), trips (user/trips,
 * trip/remove), meets (user/meets, meet/remove: no other class keeps meets yet, so the store is
 * here), the app version (app_version, from the latestVersion setting, and the update file its
 * appurl points at) and the photo bucket (/photo-bucket/: a trip's photo upload, accepted with the
 * policy and signature that trip was handed out with).
 */
public final class Spaces {

	public static final class Meet {
		public String id, uid, at, from, to, createTime;
	}

	/** Where app_version's appurl points: the update file for latestVersion. */
	public static final String APK = "http://app.example/download/InvitePartner.apk";

	/** The newest version offered, and the oldest that may go on without updating (settings). */
	public String latestVersion = System.getProperty("backend.latestVersion", "1.0");
	public String minVersion = System.getProperty("backend.minVersion", "0");
	public final List<Meet> meets = new ArrayList<Meet>();
	private final Backend backend;

	Spaces(Backend backend) {
		this.backend = backend;
		backend.route("user", req -> {
			Accounts.User u = backend.accounts.byUid(req.get("uid"));
			return u == null ? Backend.fail("no such user") : Backend.ok(u.toJson());
		});
		backend.route("user/events", req -> Backend.ok(page(events(req.get("uid")), req, Integer.MAX_VALUE)));
		backend.route("user/trips", req -> {
			Accounts.User me = backend.accounts.byToken(req.get("token"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Photos.Trip t : backend.photos.trips) {
				if (t.uid.equals(req.get("uid"))) {
					list.add(0, tripJson(t, me != null && me.uid.equals(t.uid)));
				}
			}
			return Backend.ok(null).put("trips", page(list, req, Integer.MAX_VALUE));
		});
		backend.route("trip/remove", req -> {
			Photos.Trip t = backend.photos.trip(req.get("tid"));
			if (t == null || !t.uid.equals(backend.accounts.uid(req))) {
				return Backend.fail("no such trip of yours");
			}
			backend.photos.trips.remove(t);
			return Backend.ok(null);
		});
		backend.route("user/meets", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Meet m : meets) {
				if (m.uid.equals(req.get("uid"))) {
					list.add(0, new JSONObject().put("id", m.id).put("at", m.at).put("from", m.from).put("to", m.to));
				}
			}
			return Backend.ok(null).put("meets", page(list, req, Integer.MAX_VALUE));
		});
		backend.route("meet/remove", req -> {
			Meet m = null;
			for (Meet o : meets) {
				m = o.id.equals(req.get("id")) && o.uid.equals(backend.accounts.uid(req)) ? o : m;
			}
			if (m == null) {
				return Backend.fail("no such plan of yours");
			}
			meets.remove(m);
			return Backend.ok(null);
		});
		backend.route("app_version", req -> {
			boolean newer = compare(latestVersion, req.get("version")) > 0;
			return Backend.ok(new JSONObject().put("max_version", latestVersion)
					.put("has_new_version", newer ? 1 : 0)
					.put("must_update", compare(minVersion, req.get("version")) > 0 ? 1 : 0)
					.put("info", newer ? "InvitePartner " + latestVersion : "").put("appurl", newer ? APK : ""));
		});
		backend.route(APK.substring(APK.indexOf('/', 7)), req -> new Backend.Raw(
				"application/vnd.android.package-archive", apk()));
		// 又拍云表单上传的替身：policy 与 signature 须是某个行程发出的那一对
		backend.route("/photo-bucket/", req -> {
			byte[] file = req.files.get("file");
			for (Photos.Trip t : backend.photos.trips) {
				if (Photos.policy(t).equals(req.get("policy")) && Photos.sign(t).equals(req.get("signature"))) {
					if (file == null || file.length == 0) {
						return Backend.fail("no file was sent");
					}
					Photos.Photo p = backend.photos.addPhoto(t, file);
					return new JSONObject().put("code", "200")
							.put("url", p.url.substring(Backend.IMAGE_HOST.length() - 1)).put("pid", p.id);
				}
			}
			return Backend.fail("the policy or signature is not valid");
		});
	}

	/** Adds a meet (a place to go from one day to another) for a user. */
	public synchronized Meet addMeet(String uid, String at, String from, String to) {
		Meet m = new Meet();
		m.id = backend.newId();
		m.uid = uid;
		m.at = at;
		m.from = from;
		m.to = to;
		m.createTime = Backend.now();
		meets.add(m);
		return m;
	}

	/** The update file of the latest version. */
	public byte[] apk() {
		return ("InvitePartner " + latestVersion).getBytes(StandardCharsets.UTF_8);
	}

	/** The user's footprints, newest first: invites, comments on invites, photos and meets. */
	private List<JSONObject> events(String uid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Invites.Invite i : backend.invites.invites) {
			if (i.uid.equals(uid)) {
				list.add(event("s", i.createTime, i.id, i.id, i.body));
			}
			for (Invites.Comment c : i.comments) {
				if (c.uid.equals(uid)) {
					list.add(event("c", c.createTime, c.id, i.id, c.body).put("related", i.body)
							.put("related_avatar", backend.accounts.byUid(i.uid).avatar));
				}
			}
		}
		for (Photos.Trip t : backend.photos.trips) {
			for (Photos.Photo p : t.photos) {
				if (p.uid.equals(uid)) {
					list.add(event("p", p.createTime, p.id, "", p.url + "," + p.url));
				}
			}
		}
		for (Meet m : meets) {
			if (m.uid.equals(uid)) {
				list.add(event("m", m.createTime, m.id, "", m.at));
			}
		}
		list.sort(Comparator.comparingLong((JSONObject o) -> -Long.parseLong(o.optString("create_time"))));
		return list;
	}

	private static JSONObject event(String type, String time, String id, String sid, String content) throws Exception {
		return new JSONObject().put("type", type).put("create_time", time).put("id", id).put("sid", sid)
				.put("content", content).put("related", "").put("related_avatar", "");
	}

	/** A trip as the space lists it; only its owner gets the photo bucket's policy and signature. */
	private static JSONObject tripJson(Photos.Trip t, boolean owner) throws Exception {
		JSONArray photos = new JSONArray();
		for (Photos.Photo p : t.photos) {
			photos.put(new JSONObject().put("url", p.url));
		}
		return new JSONObject().put("id", t.id).put("user_id", t.uid).put("title", t.title)
				.put("start_time", t.startTime).put("duration", t.duration).put("description", t.description)
				.put("notify_policy", owner ? Photos.policy(t) : "").put("notify_sign", owner ? Photos.sign(t) : "")
				.put("photos", photos);
	}

	/** Compares dotted version numbers: 1.10 is after 1.9. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
