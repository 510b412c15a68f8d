/*
 * Registers request handlers on the backend that serve one-to-one chats, user search, a user's
 * notification messages and a mobile presence ping, all from in-memory lists. send appends a
 * Record to records and, for each of the two users, moves the other to the end of that user's
 * contact list with the latest text, then raises the recipient's unread count, which chat/records
 * clears. chat/contacts reverses the contact list so the latest comes first, pages it by offset
 * and size, and adds any peers named in ids that fall outside the page. The message routes read
 * and remove entries in the photos message store whose toUid matches the caller, and message marks
 * each entry it lists as read.
 */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: chats between users (chat/contacts, chat/records, chat/send,
 * chat/remove_contact), the user search (user/search), a user's messages from the store that
 * Photos (and the invites' comments) fill (message, message/delete, message/readed_delete), and
 * the mobile presence ping (im/status_mobile).
 */
public final class Chats {

	public static final class Record {
		public String id, from, to, message, sent;
	}

	/** One side of a conversation: the peer, the last message and how many are unread. */
	public static final class Contact {
		public String peer, message, sent;
		public int unread;
	}

	private final Backend backend;
	public final List<Record> records = new ArrayList<Record>();
	/** The contacts of each user by uid, the latest talked to last. */
	public final Map<String, List<Contact>> contacts = new HashMap<String, List<Contact>>();
	/** When each uid last reported itself present on mobile (ms). */
	public final Map<String, Long> presence = new HashMap<String, Long>();

	Chats(Backend backend) {
		this.backend = backend;
		backend.route("chat/contacts", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			if (u == null) {
				return Backend.fail("please log in");
			}
			List<Contact> list = new ArrayList<Contact>(contactsOf(u.uid));
			Collections.reverse(list);
			List<String> ids = Arrays.asList(req.get("ids").split(","));
			int offset = Math.max(0, req.getInt("offset", 0)), size = req.getInt("size", 28);
			JSONArray page = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				Contact c = list.get(i);
				// 分页之外，ids 里的联系人（有新消息的）也一并返回
				if (i >= offset && i < offset + size || ids.contains(c.peer)) {
					Accounts.User p = backend.accounts.byUid(c.peer);
					page.put(new JSONObject().put("uid", c.peer).put("nick_name", p.nickname)
							.put("avatar_mid", p.avatar).put("message", c.message).put("sent", c.sent)
							.put("unread", String.valueOf(c.unread)));
				}
			}
			return Backend.ok(page);
		});
		backend.route("chat/records", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			if (u == null) {
				return Backend.fail("please log in");
			}
			String peer = req.get("uid");
			long before = req.getInt("before", Integer.MAX_VALUE);
			JSONArray page = new JSONArray();
			for (int i = records.size() - 1; i >= 0 && page.length() < req.getInt("size", 30); i--) {
				Record r = records.get(i);
				boolean between = r.from.equals(u.uid) && r.to.equals(peer) || r.from.equals(peer) && r.to.equals(u.uid);
				if (between && Long.parseLong(r.id) < before) {
					page.put(new JSONObject().put("id", r.id).put("sent_time", r.sent).put("from", r.from)
							.put("message", r.message).put("avatar", backend.accounts.byUid(r.from).avatar));
				}
			}
			Contact c = contact(u.uid, peer, false);
			if (c != null) {
				c.unread = 0;
			}
			return Backend.ok(page);
		});
		backend.route("chat/send", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			Accounts.User to = backend.accounts.byUid(req.get("uid"));
			// SendChatRequest 在表单编码之前已经 URL 编码过一次
			String message = URLDecoder.decode(req.get("message"), "UTF-8");
			if (u == null) {
				return Backend.fail("please log in");
			} else if (to == null || to == u) {
				return Backend.fail("no such user");
			} else if (message.trim().isEmpty()) {
				return Backend.fail("the message is empty");
			}
			return Backend.ok(new JSONObject().put("comet_id", send(u, to, message).id));
		});
		backend.route("chat/remove_contact", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			Contact c = u == null ? null : contact(u.uid, req.get("uid"), false);
			if (c == null) {
				return Backend.fail("no such contact");
			}
			contactsOf(u.uid).remove(c);
			return Backend.ok(null);
		});
		backend.route("user/search", req -> {
			Accounts.User me = backend.accounts.byToken(req.get("token"));
			String name = req.get("name").trim().toLowerCase();
			int offset = Math.max(0, req.getInt("offset", 0));
			JSONArray page = new JSONArray();
			int found = 0;
			for (Accounts.User u : backend.accounts.users) {
				if (u != me && u.nickname.toLowerCase().contains(name) && found++ >= offset
						&& page.length() < req.getInt("size", 30)) {
					page.put(new JSONObject().put("uid", u.uid).put("avatar", u.avatar).put("sex", u.sex)
							.put("screen_name", u.nickname));
				}
			}
			return Backend.ok(page);
		});
		backend.route("message", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			if (u == null) {
				return Backend.fail("please log in");
			}
			List<Photos.Message> mine = messagesOf(u.uid);
			int offset = Math.max(0, req.getInt("offset", 0));
			JSONArray page = new JSONArray();
			// 最新的在前；列出的消息此后算作已读
			for (int i = mine.size() - 1 - offset; i >= 0 && page.length() < req.getInt("size", 30); i--) {
				page.put(new JSONObject(mine.get(i).json.toString()));
				mine.get(i).json.put("readed", "1");
			}
			u.unreadMessages = 0;
			return Backend.ok(page);
		});
		backend.route("message/delete", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			for (Photos.Message m : u == null ? new ArrayList<Photos.Message>() : messagesOf(u.uid)) {
				if (m.json.optString("id").equals(req.get("id"))) {
					backend.photos.messages.remove(m);
					return Backend.ok(null);
				}
			}
			return Backend.fail("no such message");
		});
		backend.route("message/readed_delete", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			if (u == null) {
				return Backend.fail("please log in");
			}
			for (Photos.Message m : messagesOf(u.uid)) {
				if ("1".equals(m.json.optString("readed"))) {
					backend.photos.messages.remove(m);
				}
			}
			return Backend.ok(null);
		});
		backend.route("im/status_mobile", req -> {
			if (backend.accounts.byUid(req.get("uid")) == null) {
				return Backend.fail("no such user");
			}
			presence.put(req.get("uid"), System.currentTimeMillis());
			return Backend.ok(null);
		});
	}

	/** Stores a message for both sides; each becomes a contact of the other, unread for to. */
	public synchronized Record send(Accounts.User u, Accounts.User to, String message) {
		Record r = new Record();
		r.id = backend.newId();
		r.from = u.uid;
		r.to = to.uid;
		r.message = message;
		r.sent = Backend.now();
		records.add(r);
		for (String[] side : new String[][] { { u.uid, to.uid }, { to.uid, u.uid } }) {
			Contact c = contact(side[0], side[1], true);
			c.message = message;
			c.sent = r.sent;
			contactsOf(side[0]).remove(c);
			contactsOf(side[0]).add(c);
		}
		contact(to.uid, u.uid, false).unread++;
		return r;
	}

	private List<Contact> contactsOf(String uid) {
		return contacts.computeIfAbsent(uid, k -> new ArrayList<Contact>());
	}

	/** The contact peer of uid; with create, made when missing. */
	private Contact contact(String uid, String peer, boolean create) {
		for (Contact c : contactsOf(uid)) {
			if (c.peer.equals(peer)) {
				return c;
			}
		}
		if (!create) {
			return null;
		}
		Contact c = new Contact();
		c.peer = peer;
		contactsOf(uid).add(c);
		return c;
	}

	private List<Photos.Message> messagesOf(String uid) {
		List<Photos.Message> mine = new ArrayList<Photos.Message>();
		for (Photos.Message m : backend.photos.messages) {
			if (m.toUid.equals(uid)) {
				mine.add(m);
			}
		}
		return mine;
	}
}
