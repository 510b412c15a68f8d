package backend;

import static backend.Backend.page;
import static backend.Backend.num;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: plans (meets) and subscriptions, and the map service. meet/search (meets at a
 * place, or only those overlapping a start-end range, paged), meet/add (the meets are kept by
 * Spaces, which serves user/meets and meet/remove), subscribe, subscribe/add_location,
 * subscribe/remove_location, stickies/hot_location (the places of the stored invites, the most
 * used first), and the map service: /map/records_for_geo (a place's coordinates and the invites
 * and plans there) and /map/marks_in_bounds (the places with records inside a box). The places
 * and their coordinates come from places.txt.
 */
public final class Plans {

	public static final class Place {
		public double latitude, longitude;
		/** The first is the name the map shows. */
		public String[] names;
	}

	public final List<Place> places = new ArrayList<Place>();
	/** Each user's subscribed places, by uid. */
	public final Map<String, List<String>> subscriptions = new HashMap<String, List<String>>();
	private final Backend backend;

	Plans(Backend backend) throws IOException {
		this.backend = backend;
		for (String line : Files.readAllLines(Paths.get("stubs/server/backend/places.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 3);
			if (f.length == 3 && !line.startsWith("#")) {
				Place p = new Place();
				p.latitude = Double.parseDouble(f[0]);
				p.longitude = Double.parseDouble(f[1]);
				p.names = f[2].split(",");
				places.add(p);
			}
		}
		backend.route("meet/search", req -> {
			// SamePlan sends start and end: only the meets there overlapping that range
			boolean range = req.params.containsKey("start");
			long start = num(req.get("start")), end = num(req.get("end"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Spaces.Meet m : backend.spaces.meets) {
				if (m.at.equalsIgnoreCase(req.get("at").trim())
						&& (!range || num(m.from) < end && num(m.to) > start)) {
					list.add(new JSONObject().put("uid", m.uid).put("avatar", backend.accounts.byUid(m.uid).avatar)
							.put("start", m.from).put("end", m.to));
				}
			}
			list.sort(Comparator.comparingLong((JSONObject o) -> num(o.optString("start"))));
			return Backend.ok(page(list, req, 30));
		});
		backend.route("meet/add", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			long start = num(req.get("start")), end = num(req.get("end"));
			if (u == null || req.get("at").trim().isEmpty() || start <= 0 || end < start) {
				return Backend.fail(u == null ? "please log in first" : "a place and a date range are required");
			}
			Spaces.Meet m = backend.spaces.addMeet(u.uid, req.get("at").trim(), req.get("start"), req.get("end"));
			return Backend.ok(new JSONObject().put("id", m.id));
		});
		backend.route("subscribe", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			return u == null ? Backend.fail("please log in first")
					: Backend.ok(null).put("locations", new JSONArray(subscribed(u)));
		});
		backend.route("subscribe/add_location", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			String location = req.get("location").trim();
			if (u == null || location.isEmpty() || subscribed(u).contains(location)) {
				return Backend.fail(u == null ? "please log in first"
						: location.isEmpty() ? "the place is empty" : "already subscribed");
			}
			subscribed(u).add(location);
			return Backend.ok(null);
		});
		backend.route("subscribe/remove_location", req -> {
			Accounts.User u = backend.accounts.byToken(req.get("token"));
			return u != null && subscribed(u).remove(req.get("location")) ? Backend.ok(null)
					: Backend.fail("no such subscription of yours");
		});
		backend.route("stickies/hot_location", req -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Invites.Invite i : backend.invites.invites) {
				for (String p : new String[] { i.startLocation, i.locations }) {
					if (p != null && !p.trim().isEmpty()) {
						counts.merge(p.trim(), 1, Integer::sum);
					}
				}
			}
			List<String> hot = new ArrayList<String>(counts.keySet());
			hot.sort(Comparator.comparingInt((String p) -> -counts.get(p)));
			JSONArray data = new JSONArray();
			for (String p : hot) {
				data.put(new JSONObject().put("location_name", p));
			}
			return Backend.ok(data);
		});
		backend.route("/map/records_for_geo", req -> {
			Place p = place(req.get("location"));
			if (p == null) {
				return Backend.fail("no such place on the map");
			}
			return Backend.ok(null).put("latitude", p.latitude).put("longitude", p.longitude)
					.put("range_type", "city").put("list", page(records(p), req, 30));
		});
		backend.route("/map/marks_in_bounds", req -> {
			String[] sw = req.get("sw").split(","), ne = req.get("ne").split(",");
			double west, south, east, north;
			try {
				west = Double.parseDouble(sw[0]);
				south = Double.parseDouble(sw[1]);
				east = Double.parseDouble(ne[0]);
				north = Double.parseDouble(ne[1]);
			} catch (RuntimeException e) {
				return Backend.fail("sw and ne must be longitude,latitude");
			}
			JSONArray list = new JSONArray();
			for (Place p : places) {
				if (p.longitude >= west && p.longitude <= east && p.latitude >= south && p.latitude <= north
						&& !records(p).isEmpty()) {
					list.put(new JSONObject().put("latitude", p.latitude).put("longitude", p.longitude)
							.put("location", p.names[0]));
				}
			}
			return Backend.ok(null).put("list", list);
		});
	}

	/** The place one of whose names the text holds, or null. */
	public Place place(String text) {
		for (Place p : places) {
			if (at(p, text)) {
				return p;
			}
		}
		return null;
	}

	private static boolean at(Place p, String text) {
		for (String name : p.names) {
			if (text != null && text.toLowerCase().contains(name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** The invites leaving from (dep) or going to (des) the place, and the plans there, by start. */
	private List<JSONObject> records(Place p) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Invites.Invite i : backend.invites.invites) {
			String type = at(p, i.startLocation) ? "dep" : at(p, i.locations) ? "des" : null;
			if (type != null) {
				list.add(record(i.id, i.uid, i.body, i.startTime, type));
			}
		}
		for (Spaces.Meet m : backend.spaces.meets) {
			if (at(p, m.at)) {
				list.add(record(m.id, m.uid, m.at, m.from, "meet"));
			}
		}
		list.sort(Comparator.comparingLong((JSONObject o) -> num(o.optString("start_time"))));
		return list;
	}

	private JSONObject record(String id, String uid, String title, String start, String type) throws Exception {
		Accounts.User u = backend.accounts.byUid(uid);
		return new JSONObject().put("id", id).put("uid", uid).put("title", title)
				.put("start_time", String.valueOf(num(start))).put("screen_name", u.nickname).put("avatar", u.avatar)
				.put("type", type);
	}

	private List<String> subscribed(Accounts.User u) {
		return subscriptions.computeIfAbsent(u.uid, k -> new ArrayList<String>());
	}
}
