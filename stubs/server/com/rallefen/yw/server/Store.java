package com.rallefen.yw.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands for the app's own backend database: the catalogue a real backend has before any user
 * (stubs/server/seed.json: cities, shops, dishes, dish properties, tags, topics, activities,
 * advertisements, base data) and everything members create through calls, all in memory; plus
 * the views that turn it into the reply models the app reads (field names = model field names).
 */
final class Store {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String SEED = "stubs/server/seed.json";
	/** the points a member gains for a share, a comment, a like (and loses when they go) */
	static final int SHARE_POINTS = 5, COMMENT_POINTS = 2, AWARD_POINTS = 1;

	// ---- what the catalogue and the members' calls hold ----

	static final class Member {
		String id, mobile = "", pwd = "", name = "", ico = "", sinaName = "";
		int sex = 1, points, first = 1;
		boolean admin, pwdChanged;
		double lat, lon;
		long created;
		final Set<String> follows = new LinkedHashSet<>();
		final List<String> tags = new ArrayList<>();
		final Set<String> favDishes = new LinkedHashSet<>(), favShops = new LinkedHashSet<>();
		/** snsType -> openID */
		final Map<String, String> sns = new LinkedHashMap<>();
	}

	static final class Share {
		String id, memberId, shopId = "", shopName = "", dishId = "", dishName = "", desc = "", photo = "",
				video = "", activityId = "", cityId = "", taste = "0", texture = "0", impressions = "0";
		double lat, lon;
		long time, recommended;
		final List<String> tagIds = new ArrayList<>();
		/** member id -> time of the like, oldest first */
		final Map<String, Long> likes = new LinkedHashMap<>();
	}

	static final class Comment {
		String id, memberId, shareId = "", topicId = "", dishId = "", text;
		long time;
	}

	/** message_type: 1 like, 2 comment (status 1 on my share, 2 a reply to me), 3 follow, 6 share recommended */
	static final class Notice {
		String id, to, from, shareId = "", comment = "";
		int type, status;
		long time;
		boolean read;
	}

	static final class City { String id, name; double lat, lon; }
	static final class Shop { String id, name, address = "", phone = "", spend = "", city = "", photo = ""; double lat, lon; }
	static final class Dish {
		String id, name, shop = "", photo = "";
		List<String> properties = new ArrayList<>();
		/** the members who liked the dish itself, on its comment page */
		final Set<String> likes = new LinkedHashSet<>();
	}
	static final class PropertyType { String id, key, name, photo; }
	static final class Property { String id, type, name; }
	static final class Tag { String id, name, desc = "", image = ""; int topic; }
	static final class TopicType { String id, name, image; }
	static final class TopicDish { String dish, desc = "", foreword = "", peroration = ""; }
	static final class Topic {
		String id, type, name, foreword = "", peroration = "", image = "";
		List<TopicDish> dishes = new ArrayList<>();
		final Set<String> likes = new LinkedHashSet<>();
	}
	static final class Level { int points; String name; }

	/** the seed file's shape */
	static final class Seed {
		List<City> cities = new ArrayList<>();
		List<Shop> shops = new ArrayList<>();
		List<Dish> dishes = new ArrayList<>();
		List<PropertyType> property_types = new ArrayList<>();
		List<Property> properties = new ArrayList<>();
		List<Tag> tags = new ArrayList<>();
		List<TopicType> topic_types = new ArrayList<>();
		List<Topic> topics = new ArrayList<>();
		List<JsonObject> activities = new ArrayList<>();
		List<JsonObject> advertisements = new ArrayList<>();
		List<String> interest_tags = new ArrayList<>();
		List<String> admins = new ArrayList<>();
		List<Level> levels = new ArrayList<>();
		JsonObject base_data = new JsonObject(), version = new JsonObject(), log_config = new JsonObject(),
				pages = new JsonObject();
		List<JsonObject> apps = new ArrayList<>();
	}

	final String base;
	final Seed seed;
	final Map<String, Member> members = new LinkedHashMap<>();
	final Map<String, Share> shares = new LinkedHashMap<>();
	final Map<String, Comment> comments = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final Map<String, Shop> shops = new LinkedHashMap<>();
	final Map<String, Dish> dishes = new LinkedHashMap<>();
	final Map<String, Property> properties = new LinkedHashMap<>();
	final Map<String, Tag> tags = new LinkedHashMap<>();
	final Map<String, Topic> topics = new LinkedHashMap<>();
	final Map<String, JsonObject> activities = new LinkedHashMap<>();
	final List<String> interestTags = new ArrayList<>();
	/** session id -> member id */
	final Map<String, String> sessions = new HashMap<>();
	/** sessions this server ended (logout, a new password): a call that still carries one is logged out */
	final Set<String> endedSessions = new HashSet<>();
	/** mobile -> last code issued; mobiles whose code checkVerifyCode accepted */
	final Map<String, String> codes = new HashMap<>();
	final Set<String> verified = new LinkedHashSet<>();
	/** device key -> {token, type, member, lat, lon} */
	final Map<String, JsonObject> devices = new LinkedHashMap<>();
	/** member id (or "device:" + device key) -> push messages not yet fetched */
	final Map<String, List<JsonObject>> pushes = new HashMap<>();
	/** member id + "/" + activity id -> cut-price id */
	final Map<String, String> cutPrices = new LinkedHashMap<>();
	/** uploaded files by stored name */
	final Map<String, byte[]> files = new HashMap<>();
	final List<String> logs = new ArrayList<>();
	final List<JsonObject> feedbacks = new ArrayList<>(), reports = new ArrayList<>();
	private final Map<String, Integer> seq = new HashMap<>();

	Store(String base) {
		this.base = base;
		seed = readSeed();
		seed.shops.forEach(s -> shops.put(s.id, s));
		seed.dishes.forEach(d -> dishes.put(d.id, d));
		seed.properties.forEach(p -> properties.put(p.id, p));
		seed.tags.forEach(t -> tags.put(t.id, t));
		seed.topics.forEach(t -> topics.put(t.id, t));
		seed.activities.forEach(a -> activities.put(a.get("activity_id").getAsString(), a));
		interestTags.addAll(seed.interest_tags);
		seq.put("shop", maxId(shops.keySet()));
		seq.put("dish", maxId(dishes.keySet()));
		seq.put("tag", maxId(tags.keySet()));
	}

	private static Seed readSeed() {
		Path path = Paths.get(System.getProperty("yw.server.seed", SEED));
		try (Reader in = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8)) {
			return GSON.fromJson(new JsonParser().parse(in), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("seed file not found: " + path.toAbsolutePath(), e);
		}
	}

	private static int maxId(Collection<String> ids) {
		int max = 0;
		for (String id : ids) {
			max = Math.max(max, toInt(id, 0));
		}
		return max;
	}

	String next(String kind) {
		return String.valueOf(seq.merge(kind, 1, Integer::sum));
	}

	// ---- small helpers ----

	static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static long parseTime(String s) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s.trim()).getTime();
			} catch (ParseException | RuntimeException e) {
				// try the next form
			}
		}
		return 0;
	}

	static String timeTips(long ms) {
		long s = Math.max(0, (System.currentTimeMillis() - ms) / 1000);
		if (s < 60) return "刚刚";
		if (s < 3600) return s / 60 + "分钟前";
		if (s < 86400) return s / 3600 + "小时前";
		if (s < 30 * 86400) return s / 86400 + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** Base64 text as the app's YWBase64 writes it, decoded for searches and texts the server writes */
	static String decode(String b64) {
		try {
			return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return b64;
		}
	}

	static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** metres between two points */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** a point the app really sent: it sends 0 or -1 for both when it has no fix */
	static boolean located(double lat, double lon) {
		return (lat != 0 || lon != 0) && (lat != -1 || lon != -1) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
	}

	/** the part of a list that a caller's start and count ask for; a count of 0 or less means the rest */
	static <T> List<T> page(List<T> list, int start, int count) {
		int from = Math.max(0, Math.min(start, list.size()));
		int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
		return new ArrayList<>(list.subList(from, to));
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else o.addProperty(k, v == null ? "" : v.toString());
		}
		return o;
	}

	static <T> JsonArray arr(Collection<T> items, Function<T, ? extends JsonElement> view) {
		JsonArray a = new JsonArray();
		for (T item : items) {
			a.add(view.apply(item));
		}
		return a;
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** a path of this server as an absolute URL; absolute URLs (uploads answered earlier) stay */
	String url(String rel) {
		if (rel == null || rel.isEmpty() || rel.startsWith("http")) return rel == null ? "" : rel;
		return base + (rel.startsWith("/") ? rel.substring(1) : rel);
	}

	// ---- lookups ----

	Member member(String id) {
		return id == null ? null : members.get(id);
	}

	Member byMobile(String mobile) {
		for (Member m : members.values()) {
			if (!mobile.isEmpty() && mobile.equals(m.mobile)) return m;
		}
		return null;
	}

	/** a member by the plain text of the name */
	Member byName(String plain) {
		for (Member m : members.values()) {
			if (!plain.isEmpty() && plain.equals(decode(m.name))) return m;
		}
		return null;
	}

	Member bySns(String type, String openId) {
		for (Member m : members.values()) {
			if (openId.equals(m.sns.get(type))) return m;
		}
		return null;
	}

	List<Member> fans(Member m) {
		return members.values().stream().filter(o -> o.follows.contains(m.id)).collect(Collectors.toList());
	}

	/** shares newest first, those the filter keeps */
	List<Share> shares(Predicate<Share> keep) {
		List<Share> list = shares.values().stream().filter(keep).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	static Predicate<Share> inCity(String cityId) {
		boolean all = cityId == null || cityId.isEmpty() || cityId.equals("0") || cityId.equals("-1");
		return s -> all || cityId.equals(s.cityId);
	}

	List<Comment> commentsOf(Predicate<Comment> keep) {
		List<Comment> list = comments.values().stream().filter(keep).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	int likesReceived(Member m) {
		return shares.values().stream().filter(s -> s.memberId.equals(m.id)).mapToInt(s -> s.likes.size()).sum();
	}

	int shareCount(Member m) {
		return (int) shares.values().stream().filter(s -> s.memberId.equals(m.id)).count();
	}

	/** the seed city nearest to a point, within 100 km */
	String cityAt(double lat, double lon) {
		String best = "";
		double bestDistance = 100000;
		for (City c : seed.cities) {
			double d = distance(lat, lon, c.lat, c.lon);
			if (located(lat, lon) && d < bestDistance) {
				bestDistance = d;
				best = c.id;
			}
		}
		return best;
	}

	/** the tag of that name, created on first use */
	Tag tag(String name) {
		for (Tag t : tags.values()) {
			if (t.name.equals(name)) return t;
		}
		Tag t = new Tag();
		t.id = next("tag");
		t.name = name;
		tags.put(t.id, t);
		return t;
	}

	int tagUse(Tag t, String cityId) {
		return (int) shares.values().stream().filter(inCity(cityId)).filter(s -> s.tagIds.contains(t.id)).count();
	}

	/** a share matches a search text by dish, shop, tag, dish property or description */
	boolean matches(Share s, String key) {
		if (key.isEmpty()) return false;
		Dish d = dishes.get(s.dishId);
		List<String> words = new ArrayList<>(List.of(s.dishName, s.shopName, decode(s.desc)));
		s.tagIds.forEach(id -> words.add(tags.get(id).name));
		if (d != null) d.properties.forEach(id -> words.add(properties.get(id).name));
		return words.stream().anyMatch(w -> w.contains(key));
	}

	long count(Shop shop, String dishName) {
		return shares.values().stream().filter(s -> s.shopId.equals(shop.id) && s.dishName.equals(dishName)).count();
	}

	/** the shops where a dish (by name) was shared, most shared first */
	List<Shop> shopsWithDish(String dishName) {
		List<Shop> list = shops.values().stream().filter(s -> !dishName.isEmpty() && count(s, dishName) > 0)
				.collect(Collectors.toList());
		list.sort(Comparator.comparingLong((Shop s) -> -count(s, dishName)));
		return list;
	}

	int dishLikes(Dish d) {
		return d.likes.size() + shares.values().stream().filter(s -> s.dishId.equals(d.id)).mapToInt(s -> s.likes.size()).sum();
	}

	Level level(Member m) {
		Level level = new Level();
		level.points = 1;
		level.name = "";
		List<Level> levels = seed.levels;
		for (int i = 0; i < levels.size(); i++) {
			if (m.points >= levels.get(i).points) {
				level.points = i + 1;
				level.name = levels.get(i).name;
			}
		}
		return level;
	}

	/** a notice for a member, and the push message the app's polling fetches for it */
	void notice(int type, int status, Member to, Member from, Share share, String comment) {
		if (to == null || from == null || to == from) return;
		Notice n = new Notice();
		n.id = next("notice");
		n.to = to.id;
		n.from = from.id;
		n.type = type;
		n.status = status;
		n.shareId = share == null ? "" : share.id;
		n.comment = comment == null ? "" : comment;
		n.time = System.currentTimeMillis();
		notices.add(n);
		String who = decode(from.name);
		String text = type == 1 ? who + " 赞了你的分享" : type == 3 ? who + " 关注了你"
				: type == 6 ? "你的分享已被推荐" : who + (status == 2 ? " 回复了你" : " 评论了你的分享");
		push(to.id, text, n.id, 4, toInt(n.id, 0), "");
	}

	/**
	 * a push message the app's polling fetches, for a member id or "device:" and a device key: its text, and its
	 * action (1 a topic, 2 an activity, 3 a link, 4 the messages) with the topic's or activity's id and the link
	 */
	void push(String to, String text, String messageId, int type, int id, String url) {
		pushes.computeIfAbsent(to, k -> new ArrayList<>()).add(obj("push_message", text, "push_message_id", messageId,
				"action", String.valueOf(type), "action_data", obj("id", id, "type", type, "name", text, "url", url,
						"share_url", "", "activity_type", 0)));
	}

	// ---- views: the app's reply models ----

	JsonObject userInfo(Member m) {
		JsonArray weibo = new JsonArray();
		m.sns.forEach((type, openId) -> weibo.add(obj("StatusCode", "1", "WeiboAccount",
				type.equals("1") ? m.sinaName : openId, "WeiboType", type)));
		return obj("member_id", m.id, "member_name", m.name, "mobile", m.mobile, "sex", m.sex, "member_points",
				m.points, "ico", url(m.ico), "big_ico", url(m.ico), "sina_name", m.sinaName, "is_admin",
				flag(m.admin), "is_first", m.first, "WeiboList", weibo);
	}

	/** MemberListModel; the flags say whether the viewer follows the member and the member the viewer */
	JsonObject memberItem(Member m, Member v) {
		return obj("member_id", m.id, "member_id_sub", m.id, "member_name", m.name, "ico", url(m.ico), "mobile",
				m.mobile, "share_sum", String.valueOf(shareCount(m)), "fans_sum", String.valueOf(fans(m).size()),
				"subscribe", flag(v != null && v.follows.contains(m.id)), "be_subscribe",
				flag(v != null && m.follows.contains(v.id)));
	}

	/** MasterMemberModel: the photos are the member's last ten shares, oldest first */
	JsonObject master(Member m, Member v) {
		List<Share> last = page(shares(s -> s.memberId.equals(m.id)), 0, 10);
		Collections.reverse(last);
		Level level = level(m);
		return obj("member_id", m.id, "member_name", m.name, "ico", url(m.ico), "level", String.valueOf(level.points),
				"member_level_name", level.name, "member_points", m.points, "subscribe",
				v != null && v.follows.contains(m.id) ? 1 : 0, "be_subscribe", v != null && m.follows.contains(v.id) ? 1 : 0,
				"award_sum", likesReceived(m), "share_sum", shareCount(m), "photo_url_list",
				last.stream().map(s -> url(s.photo)).collect(Collectors.joining(",")), "member_share_id_list",
				last.stream().map(s -> s.id).collect(Collectors.joining(",")));
	}

	/** MemberPageInfoModel; award_sum counts the shares the member liked, the list behind it */
	JsonObject pageInfo(Member m, Member v) {
		Level level = level(m);
		boolean subscribe = v != null && v.follows.contains(m.id);
		// active: the member's account is open (the app shows no page otherwise)
		return obj("member_id", m.id, "member_name", m.name, "ico", url(m.ico), "gender", String.valueOf(m.sex),
				"level", String.valueOf(level.points), "member_level_name", level.name, "member_points",
				String.valueOf(m.points), "share_sum", String.valueOf(shareCount(m)), "award_sum",
				String.valueOf(shares(s -> s.likes.containsKey(m.id)).size()), "fans_sum", String.valueOf(fans(m).size()), "subscribe_sum",
				String.valueOf(m.follows.size()), "subscribe", flag(subscribe), "be_subscribe",
				flag(v != null && m.follows.contains(v.id)), "active", 1, "member_tag_list",
				String.join(",", m.tags));
	}

	JsonObject comment(Comment c) {
		Member m = member(c.memberId);
		return obj("comment_id", c.id, "comment", c.text, "member_id", c.memberId, "member_name",
				m == null ? "" : m.name, "ico", m == null ? "" : url(m.ico), "time_tips", timeTips(c.time));
	}

	JsonObject photo(Share s) {
		return obj("member_share_id", s.id, "dish_id", s.dishId, "main_photo_url", url(s.photo), "video_url", url(s.video));
	}

	/** TopicDetailInfoModel */
	JsonObject tagInfo(Tag t) {
		return obj("member_share_tag_id", t.id, "share_tag_name", t.name, "desc", t.desc, "image_url", url(t.image),
				"is_topic", t.topic);
	}

	/** SharedModel as the viewer sees it */
	JsonObject share(Share s, Member v) {
		Member author = member(s.memberId);
		Shop shop = shops.get(s.shopId);
		List<Member> likers = new ArrayList<>();
		s.likes.keySet().forEach(id -> likers.add(member(id)));
		Collections.reverse(likers);
		List<Tag> shareTags = s.tagIds.stream().map(tags::get).collect(Collectors.toList());
		int distance = v != null && located(v.lat, v.lon) && located(s.lat, s.lon)
				? (int) distance(v.lat, v.lon, s.lat, s.lon) : 0;
		return obj("member_share_id", s.id, "member_id", s.memberId, "member_name", author.name, "ico", url(author.ico),
				"main_photo_url", url(s.photo), "video_url", url(s.video), "share_desc", s.desc, "dish_id", s.dishId,
				"dish_name", s.dishName, "shop_id", s.shopId, "shop_name", s.shopName, "address",
				shop == null ? "" : shop.address, "distance", distance, "tag_list",
				shareTags.stream().map(t -> t.id + ";" + t.name).collect(Collectors.joining("@")), "taste_score",
				s.taste, "texture_score", s.texture, "impressions_score", s.impressions, "award_count",
				String.valueOf(s.likes.size()), "comment_count",
				String.valueOf(commentsOf(c -> c.shareId.equals(s.id)).size()), "is_award",
				flag(v != null && s.likes.containsKey(v.id)), "subscribe",
				flag(v != null && v.follows.contains(author.id)), "be_subscribe",
				flag(v != null && author.follows.contains(v.id)), "time", time(s.time), "time_tips", timeTips(s.time),
				"recommand_time", s.recommended == 0 ? "" : time(s.recommended), "award_model",
				arr(page(likers, 0, 10), m -> memberItem(m, v)), "comment_model",
				arr(page(commentsOf(c -> c.shareId.equals(s.id)), 0, 3), this::comment), "member_share_tag",
				arr(shareTags, this::tagInfo));
	}

	JsonArray shareList(List<Share> list, Member v) {
		return arr(list, s -> share(s, v));
	}

	/** ShopListModel */
	JsonObject shopItem(Shop s) {
		long count = shares.values().stream().filter(x -> x.shopId.equals(s.id)).count();
		return obj("shop_id", s.id, "shop_name", s.name, "name", s.name, "address", s.address, "arg_spend", s.spend,
				"latitude", String.valueOf(s.lat), "longitude", String.valueOf(s.lon), "sharecount", String.valueOf(count));
	}

	/** DishListModel */
	JsonObject dishItem(Dish d) {
		return obj("dish_id", d.id, "dish_name", d.name, "name", d.name, "url", url(d.photo), "url_thumb", url(d.photo),
				"award_count", dishLikes(d));
	}

	/** SearchResultModel, the distance from the viewer's last position */
	JsonObject searchResult(Dish d, Member v) {
		Shop shop = shops.get(d.shop);
		double distance = v != null && shop != null && located(v.lat, v.lon) ? distance(v.lat, v.lon, shop.lat, shop.lon) : 0;
		return obj("dish_id", d.id, "name", d.name, "shop_name", shop == null ? "" : shop.name, "url_thumb", url(d.photo),
				"distance", Math.round(distance), "shop_award_count", dishLikes(d));
	}

	/** TopicListModel */
	JsonObject topicItem(Topic t, Member v) {
		return obj("topic_id", t.id, "topic_name", t.name, "member_id", "", "foreword", t.foreword, "peroration",
				t.peroration, "url", url(t.image), "is_award", flag(v != null && t.likes.contains(v.id)));
	}

	/** ActivityItemModel: the seed's fields, URLs on this server, member count and out-of-date flag from the state */
	JsonObject activity(JsonObject a) {
		JsonObject o = new JsonObject();
		a.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		for (String key : new String[] { "image_url", "image_gif_url", "activity_url" }) {
			if (a.has(key)) o.addProperty(key, url(a.get(key).getAsString()));
		}
		String id = a.get("activity_id").getAsString();
		long joined = shares.values().stream().filter(s -> s.activityId.equals(id)).map(s -> s.memberId).distinct().count();
		o.addProperty("member_count", String.valueOf(joined));
		long end = a.has("end_time") ? parseTime(a.get("end_time").getAsString()) : 0;
		o.addProperty("_is_out_date", flag(end != 0 && end < System.currentTimeMillis()));
		return o;
	}

	/** MessageListModel */
	JsonObject notice(Notice n) {
		Member from = member(n.from);
		Share s = shares.get(n.shareId);
		return obj("message_type", String.valueOf(n.type), "message_status", String.valueOf(n.status), "member_id",
				n.from, "member_name", from == null ? "" : from.name, "ico", from == null ? "" : url(from.ico),
				"member_share_id", n.shareId, "main_photo_url", s == null ? "" : url(s.photo), "comment", n.comment,
				"time_tips", timeTips(n.time), "activity_id", "", "activity_type", 0, "activity_url", "", "share_url", "",
				"topic_id", "", "topicOrActivityName", "");
	}

	/** JSON text a caller sent; text that is no JSON fails the call */
	static JsonElement json(String text) {
		try {
			return text == null ? new JsonPrimitive("") : new JsonParser().parse(text);
		} catch (JsonParseException e) {
			throw Call.fail("参数格式错误");
		}
	}
}
