package backend;

import static backend.Backend.page;
import static backend.Backend.num;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: the invite lists over the invites that Invites keeps. user/stickies (a user's
 * invites), user/replys (the invites a user commented on, by the latest comment), stickies/similar
 * (the invites sharing the start place or a destination with one invite) and stickies/home (the
 * home feed: invites, trips with photos (Photos) and meets (Spaces), newest last_update first,
 * paged by the before cursor).
 */
public final class Lists {

	private final Backend backend;

	Lists(Backend backend) {
		this.backend = backend;
		backend.route("user/stickies", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Invites.Invite i : backend.invites.invites) {
				if (i.uid.equals(req.get("uid"))) {
					Accounts.User u = backend.accounts.byUid(i.uid);
					list.add(0, new JSONObject().put("uid", i.uid).put("nickname", u.nickname).put("avatar_mid", u.avatar)
							.put("sticker_id", i.id).put("status", i.status).put("sticker_starttime", i.startTime)
							.put("location_name", i.locations).put("start_location", i.startLocation)
							.put("sticker_body", i.body));
				}
			}
			return Backend.ok(page(list, req, 30));
		});
		backend.route("user/replys", req -> {
			List<Invites.Invite> list = new ArrayList<Invites.Invite>();
			for (Invites.Invite i : backend.invites.invites) {
				if (lastComment(i, req.get("uid")) > 0) {
					list.add(i);
				}
			}
			list.sort(Comparator.comparingLong((Invites.Invite i) -> -lastComment(i, req.get("uid"))));
			return Backend.ok(page(inviteJson(list), req, 30));
		});
		backend.route("stickies/similar", req -> {
			Invites.Invite one = backend.invites.invite(req.get("sid"));
			if (one == null) {
				return Backend.fail("no such invite");
			}
			List<Invites.Invite> list = new ArrayList<Invites.Invite>();
			for (Invites.Invite i : backend.invites.invites) {
				if (i != one && (same(i.startLocation, one.startLocation) || shared(i.locations, one.locations))) {
					list.add(0, i);
				}
			}
			return Backend.ok(page(inviteJson(list), req, 30));
		});
		backend.route("stickies/home", req -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Invites.Invite i : backend.invites.invites) {
				// 邀约行：dep（从出发地发起），应用把 dep 与 des 同样显示
				all.add(feed("dep", i.id, i.uid, i.lastUpdate).put("title", i.locations).put("body", i.body)
						.put("comments_count", String.valueOf(i.comments.size())));
			}
			for (Photos.Trip t : backend.photos.trips) {
				// 行程在有照片后出现，时间是最新一张照片的时间
				if (!t.photos.isEmpty()) {
					JSONArray photos = new JSONArray();
					for (Photos.Photo p : t.photos) {
						photos.put(new JSONObject().put("url", p.url));
					}
					all.add(feed("trip", t.id, t.uid, t.photos.get(t.photos.size() - 1).createTime).put("title", t.title)
							.put("photos", photos));
				}
			}
			for (Spaces.Meet m : backend.spaces.meets) {
				all.add(feed("meet", m.id, m.uid, m.createTime).put("location", m.at).put("start_time", m.from));
			}
			all.sort(Comparator.comparingLong((JSONObject o) -> -num(o.optString("last_update"))));
			long before = req.params.containsKey("before") ? num(req.get("before")) : Long.MAX_VALUE;
			JSONArray page = new JSONArray();
			String last = "";
			for (JSONObject o : all) {
				// a page ends between two times, so the next page's cursor skips none of a time
				if (num(o.optString("last_update")) < before && (page.length() < 30 || last.equals(o.optString("last_update")))) {
					page.put(o);
					last = o.optString("last_update");
				}
			}
			return Backend.ok(page);
		});
	}

	private JSONObject feed(String type, String id, String uid, String lastUpdate) throws Exception {
		Accounts.User u = backend.accounts.byUid(uid);
		return new JSONObject().put("type", type).put("sub_id", id).put("uid", uid).put("screen_name", u.nickname)
				.put("avatar", u.avatar).put("last_update", lastUpdate);
	}

	/** Invites as the invite lists hand them out (data/AllInvite), with their two latest comments. */
	private List<JSONObject> inviteJson(List<Invites.Invite> invites) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Invites.Invite i : invites) {
			Accounts.User u = backend.accounts.byUid(i.uid);
			JSONArray comments = new JSONArray();
			for (int c = i.comments.size() - 1; c >= 0 && comments.length() < 2; c--) {
				Invites.Comment cm = i.comments.get(c);
				Accounts.User at = cm.atUid.isEmpty() ? null : backend.accounts.byUid(cm.atUid);
				comments.put(new JSONObject().put("lastc_body", cm.body)
						.put("lastc_from_nickname", backend.accounts.byUid(cm.uid).nickname).put("lastc_ref_uid", cm.atUid)
						.put("lastc_ref_nickname", at == null ? "" : at.nickname));
			}
			list.add(new JSONObject().put("uid", i.uid).put("nickname", u.nickname).put("user_sex", u.sex)
					.put("sticker_body", i.body).put("avatar_big", u.avatar).put("avatar_mid", u.avatar)
					.put("avatar_mini", u.avatar).put("sticker_id", i.id).put("create_time", i.createTime)
					.put("status", i.status).put("sticker_starttime", i.startTime).put("location_name", i.locations)
					.put("start_location", i.startLocation).put("comments_list", comments));
		}
		return list;
	}

	/** The id of the user's latest comment on the invite (ids grow with time), 0 when there is none. */
	private static long lastComment(Invites.Invite i, String uid) {
		long last = 0;
		for (int c = 0; c < i.comments.size(); c++) {
			last = i.comments.get(c).uid.equals(uid) ? Long.parseLong(i.comments.get(c).id) : last;
		}
		return last;
	}

	private static boolean same(String a, String b) {
		return !a.trim().isEmpty() && a.trim().equalsIgnoreCase(b.trim());
	}

	/** Whether two comma-separated destination lists name a place in common. */
	private static boolean shared(String a, String b) {
		for (String x : a.split(",")) {
			for (String y : b.split(",")) {
				if (same(x, y)) {
					return true;
				}
			}
		}
		return false;
	}
}
