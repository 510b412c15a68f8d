/*
 * Keeps invites and their comments in memory and registers the request handlers that list, show,
 * create, edit, close, refresh and delete them. match reverses the stored order, then sorts by
 * comment count for "hot", by the bump counter for "create" and by start time otherwise. It keeps
 * invites whose text holds the to and from keywords and whose trip meets the date filter, counting
 * matches to skip offset before filling up to size. The bump counter rises on add and on
 * sticker/refresh, so a refreshed invite sorts as newest under "create". The comments routes
 * return null when no sid is given. With a sid, comments/create appends a comment; if the
 * commenter is not the owner, it also adds a message for the owner to the photos message store and
 * raises the owner's unread count.
 */
package backend;

import static backend.Backend.now;
import static backend.Backend.num;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: invites (stickies) and their comments. match (order create/hot/start time,
 * keyword to/from, date and range filter, paging), sticker, sticker/create, edit, close, refresh,
 * delete, and comments and comments/create by sid (by pid they stay with Photos). A comment leaves
 * a message for the invite's owner in Photos' message store.
 */
public final class Invites {

	public static final class Invite {
		public String id, uid, startLocation, locations, body, startTime, duration, cost, qq, tel;
		public String createTime, lastUpdate, status = "0", reasonCode = "", reasonText = "";
		/** Creation or last refresh order, the "create" sort key. */
		public long bumped;
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static final class Comment {
		public String id, uid, atUid = "", body, createTime;
	}

	private final Backend backend;
	public final List<Invite> invites = new ArrayList<Invite>();
	private long bumps;

	Invites(Backend backend) {
		this.backend = backend;
		backend.route("match", req -> {
			List<Invite> list = new ArrayList<Invite>(invites);
			Collections.reverse(list);
			String order = req.get("order");
			list.sort("hot".equals(order) ? Comparator.comparingInt((Invite i) -> -i.comments.size())
					: "create".equals(order) ? Comparator.comparingLong((Invite i) -> -i.bumped)
					: Comparator.comparingLong((Invite i) -> num(i.startTime)));
			JSONArray page = new JSONArray();
			int offset = Math.max(0, req.getInt("offset", 0)), size = req.getInt("size", 30), n = 0;
			for (Invite i : list) {
				// to: destination or text, from: start place or text
				boolean found = contains(i.locations + " " + i.body, req.get("to"))
						&& contains(i.startLocation + " " + i.body, req.get("from"))
						&& inRange(i, req.get("date"), req.get("range"));
				if (found && n++ >= offset && page.length() < size) {
					page.put(listJson(i));
				}
			}
			return Backend.ok(page);
		});
		backend.route("sticker", req -> {
			Invite i = invite(req.get("sid"));
			if (i == null) {
				return Backend.fail("no such invite");
			}
			Accounts.User u = backend.accounts.byUid(i.uid);
			return Backend.ok(new JSONObject().put("sticker_id", i.id).put("uid", i.uid).put("nickname", u.nickname)
					.put("user_sex", u.sex).put("avatar_big", u.avatar).put("avatar_mid", u.avatar)
					.put("avatar_mini", u.avatar).put("status", i.status).put("create_time", i.createTime)
					.put("sticker_starttime", i.startTime).put("start_location", i.startLocation)
					.put("location_name", i.locations).put("sticker_body", i.body).put("duration", i.duration)
					.put("cost", i.cost).put("qq", i.qq).put("tel", i.tel));
		});
		backend.route("sticker/create", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			String check = check(req);
			if (u == null || check != null) {
				return Backend.fail(u == null ? "please log in first" : check);
			}
			Invite i = add(u.uid, "", "", "", "");
			fill(i, req);
			return Backend.ok(new JSONObject().put("sid", i.id));
		});
		backend.route("sticker/edit", req -> {
			Invite i = mine(req);
			String check = check(req);
			if (i == null || check != null) {
				return Backend.fail(i == null ? "no such invite of yours" : check);
			}
			fill(i, req);
			return Backend.ok(null);
		});
		backend.route("sticker/close", req -> {
			Invite i = mine(req);
			if (i == null) {
				return Backend.fail("no such invite of yours");
			}
			i.status = "1".equals(req.get("over")) ? "1" : "0";
			i.reasonCode = req.get("reason_code");
			i.reasonText = req.get("reason_txt");
			return Backend.ok(null);
		});
		backend.route("sticker/refresh", req -> {
			Invite i = mine(req);
			if (i == null) {
				return Backend.fail("no such invite of yours");
			}
			refresh(i);
			return Backend.ok(null);
		});
		backend.route("sticker/delete", req -> {
			Invite i = mine(req);
			if (i == null) {
				return Backend.fail("no such invite of yours");
			}
			invites.remove(i);
			return Backend.ok(null);
		});
		// 按 sid 的评论归邀约；没有 sid 时返回 null，交给先注册的 Photos（按 pid）
		backend.route("comments", req -> {
			if (!req.params.containsKey("sid")) {
				return null;
			}
			Invite i = invite(req.get("sid"));
			if (i == null) {
				return Backend.fail("no such invite");
			}
			int offset = Math.max(0, req.getInt("offset", 0));
			JSONArray page = new JSONArray();
			for (int c = offset; c < i.comments.size() && c < offset + req.getInt("size", 30); c++) {
				page.put(commentJson(i.comments.get(c)));
			}
			return Backend.ok(page).put("total", i.comments.size());
		});
		backend.route("comments/create", req -> {
			if (!req.params.containsKey("sid")) {
				return null;
			}
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			Invite i = invite(req.get("sid"));
			Comment to = null;
			for (Comment c : i == null ? new ArrayList<Comment>() : i.comments) {
				to = c.id.equals(req.get("to_cid")) ? c : to;
			}
			if (u == null) {
				return Backend.fail("please log in first");
			} else if (i == null || (to == null && !req.get("to_cid").isEmpty())) {
				return Backend.fail("no such invite or comment");
			} else if (req.get("body").trim().isEmpty()) {
				return Backend.fail("the reply is empty");
			}
			Comment c = comment(i, u.uid, to, req.get("body"));
			if (!i.uid.equals(u.uid)) {
				// 1 回应邀约，3 回应其中一条评论
				Photos.Message m = new Photos.Message();
				m.toUid = i.uid;
				m.json = new JSONObject().put("id", backend.newId()).put("type", to == null ? "1" : "3")
						.put("uid", u.uid).put("screen_name", u.nickname).put("avatar", u.avatar).put("cid", c.id)
						.put("ref_cid", req.get("to_cid")).put("content", c.body)
						.put("ref_content", to == null ? i.body : to.body).put("sid", i.id).put("pid", "")
						.put("create_time", c.createTime).put("readed", "0");
				backend.photos.messages.add(m);
				backend.accounts.byUid(i.uid).unreadMessages++;
			}
			// SendReplay reads cid at the top level
			return Backend.ok(new JSONObject().put("cid", c.id)).put("cid", c.id);
		});
	}

	/** Adds an invite of a user (sticker/create and the tests make invites through this). */
	public Invite add(String uid, String startLocation, String locations, String body, String startTime) {
		Invite i = new Invite();
		i.id = backend.newId();
		i.uid = uid;
		i.createTime = now();
		i.startLocation = startLocation;
		i.locations = locations;
		i.body = body;
		i.startTime = startTime;
		i.duration = i.cost = i.qq = i.tel = "";
		refresh(i);
		invites.add(i);
		return i;
	}

	/** Adds a user's comment to an invite, answering the comment to (null: the invite). */
	public Comment comment(Invite i, String uid, Comment to, String body) {
		Comment c = new Comment();
		c.id = backend.newId();
		c.uid = uid;
		c.atUid = to == null ? "" : to.uid;
		c.body = body;
		c.createTime = now();
		i.comments.add(c);
		return c;
	}

	/** The invite with this id, or null. */
	public Invite invite(String id) {
		for (Invite i : invites) {
			if (i.id.equals(id)) {
				return i;
			}
		}
		return null;
	}

	/** An invite as the invite lists hand it out (data/AllSearch). */
	public JSONObject listJson(Invite i) throws Exception {
		Accounts.User u = backend.accounts.byUid(i.uid);
		return new JSONObject().put("sticker_id", i.id).put("uid", i.uid).put("screen_name", u.nickname)
				.put("avatar", u.avatar).put("start_time", i.startTime).put("location", i.startLocation)
				.put("loc_name", i.locations).put("body", i.body).put("duration", i.duration)
				.put("comments_count", String.valueOf(i.comments.size())).put("last_update", i.lastUpdate);
	}

	private JSONObject commentJson(Comment c) throws Exception {
		Accounts.User u = backend.accounts.byUid(c.uid);
		Accounts.User at = c.atUid.isEmpty() ? null : backend.accounts.byUid(c.atUid);
		return new JSONObject().put("id", c.id).put("uid", c.uid).put("screen_name", u.nickname)
				.put("avatar_mini", u.avatar).put("at_uid", c.atUid)
				.put("at_screen_name", at == null ? "" : at.nickname).put("create_time", c.createTime)
				.put("body", c.body);
	}

	private Invite mine(Backend.Req req) {
		Accounts.User u = backend.accounts.byToken(req.get("token"));
		Invite i = invite(req.get("sid"));
		return u == null || i == null || !i.uid.equals(u.uid) ? null : i;
	}

	private static String check(Backend.Req req) {
		if (req.get("start_location").trim().isEmpty() || req.get("locations").trim().isEmpty()) {
			return "the start place and the destination are required";
		} else if (req.get("body").trim().isEmpty()) {
			return "the invite text is empty";
		}
		return num(req.get("start_time")) <= 0 ? "the start time is missing" : null;
	}

	private static void fill(Invite i, Backend.Req req) {
		i.startLocation = req.get("start_location").trim();
		i.locations = req.get("locations").trim();
		i.body = req.get("body").trim();
		i.startTime = req.get("start_time");
		i.duration = req.get("duration");
		i.cost = req.get("cost");
		i.qq = req.get("qq");
		i.tel = req.get("tel");
	}

	private void refresh(Invite i) {
		i.lastUpdate = now();
		i.bumped = ++bumps;
	}

	private static boolean contains(String text, String keyword) {
		return text.toLowerCase().contains(keyword.trim().toLowerCase());
	}

	/**
	 * date is a day's midnight in seconds; before/after that day, or fromto: the trip spans it. No
	 * date or 0 (SearchListResult sends 0 when no day was picked) is any day.
	 */
	private static boolean inRange(Invite i, String date, String range) {
		if (num(date) <= 0) {
			return true;
		}
		long day = num(date), start = num(i.startTime);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(start * 1000);
		end.add(Calendar.DATE, (int) Math.max(1, num(i.duration)));
		return "before".equals(range) ? start < day + 86400 : "after".equals(range) ? start >= day
				: start < day + 86400 && end.getTimeInMillis() / 1000 > day;
	}
}
