package com.rallefen.yw.server;

import static com.rallefen.yw.server.Store.arr;
import static com.rallefen.yw.server.Store.flag;
import static com.rallefen.yw.server.Store.obj;
import static com.rallefen.yw.server.Store.page;
import static com.rallefen.yw.server.Store.toDouble;
import static com.rallefen.yw.server.Store.toInt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rallefen.yw.server.Store.Comment;
import com.rallefen.yw.server.Store.Dish;
import com.rallefen.yw.server.Store.Member;
import com.rallefen.yw.server.Store.Notice;
import com.rallefen.yw.server.Store.Property;
import com.rallefen.yw.server.Store.PropertyType;
import com.rallefen.yw.server.Store.Share;
import com.rallefen.yw.server.Store.Shop;
import com.rallefen.yw.server.Store.Tag;
import com.rallefen.yw.server.Store.Topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands for the app's own backend behind the api URL (jms/fetchData.do): the procedures the app
 * calls with procedureName, parameters (JSON) and memberId, each on the in-memory state.
 * Paging follows the callers: _start is an offset, _end a count (0 = all).
 */
final class Procedures extends Api {
	/** the pair that names the calling member on every procedure call */
	private static final String ME = "memberId";
	private static final Pattern MENTION = Pattern.compile("@([^\\s@：:]+)");

	Procedures(Store st) {
		super(st);
	}

	@Override
	void register(YWServer server) {
		Map<String, YWServer.Handler> p = server.procedures;
		p.put("app_bind_device", this::bindDevice);
		p.put("app_advertisement_detail", c -> obj("advertisement_name", advertisements()));
		p.put("getCommondData", c -> obj("app_discover_city_list", cities(), "tag_list", tags(c)));
		p.put("app_discover_city_list", c -> obj("app_discover_city_list", cities()));
		p.put("app_device_position", this::devicePosition);
		p.put("app_member_other_notice", c -> notices(c, false));
		p.put("app_member_award_notice", c -> notices(c, true));
		p.put("getDishInfo", this::dishInfo);
		p.put("addFavorite", this::addFavorite);
		p.put("getCommentList", this::dishComments);
		p.put("addComment", this::dishComment);
		p.put("award", this::dishAward);
		p.put("app_share_award", this::shareAward);
		p.put("app_member_page", c -> memberPage(c, "share"));
		p.put("app_member_page_award", c -> memberPage(c, "award"));
		p.put("app_member_page_subscribe", c -> memberPage(c, "subscribe"));
		p.put("app_member_page_fans", c -> memberPage(c, "fans"));
		p.put("app_member_subscribe", this::subscribe);
		p.put("app_share_tag_list", c -> obj("tag_list", tags(c)));
		p.put("app_share_dish_search", c -> dishSearch(c, c.p("_shop_id")));
		p.put("app_search_dish", c -> dishSearch(c, ""));
		p.put("app_search_shop", this::searchShop);
		p.put("app_report_offense", this::report);
		p.put("app_delete_comment", this::deleteComment);
		p.put("getMemberCommentList", this::myComments);
		p.put("getMemberFavoriteDishList", this::myFavoriteDishes);
		p.put("getMemberFavoriteShopList", this::myFavoriteShops);
		p.put("getMemberAwardList", this::myAwards);
		p.put("getMemberOperationCount", this::operationCount);
		p.put("app_share_be_awarded_members", this::awardedMembers);
		p.put("app_share_shop_detail", this::shopDetail);
		p.put("app_share_hot_shop", this::hotShops);
		p.put("app_topic_index", this::topicIndex);
		p.put("app_topic_topic_list", c -> obj("topic_item", topics(c, t -> t.type.equals(c.p("_type_id")))));
		p.put("app_topic_topic_detail_new", this::topicDetail);
		p.put("app_topic_award", this::topicAward);
		p.put("app_topic_comment", this::topicComment);
		p.put("app_topic_tag_list", this::topicTags);
		p.put("app_discover_index", this::discoverIndex);
		p.put("app_discover_nearby", this::nearby);
		p.put("getTopBrandDish", c -> dishes(c, d -> true));
		p.put("customQuery", this::customQuery);
		p.put("query", c -> dishes(c, d -> d.name.contains(c.p("key")) || shopName(d).contains(c.p("key"))));
		p.put("app_member_ranking", this::ranking);
		p.put("app_get_member_by_member_ids", this::membersByIds);
		p.put("app_share_add_new", this::addShare);
		p.put("app_share_edit", this::editShare);
		p.put("app_share_comment_new", this::comment);
		p.put("app_discover_share_search", c -> obj("app_discover_share_search",
				shares(c, st.shares(s -> st.matches(s, c.p("_name"))))));
		p.put("app_index_num", this::indexNum);
		p.put("app_subscribe_member_search_by_name", this::searchMembers);
		p.put("app_subscribe_member_recommand_list", this::recommendMembers);
	}

	// ---- helpers ----

	private Share share(String id) {
		Share s = st.shares.get(id);
		if (s == null) throw Call.fail("该分享已删除");
		return s;
	}

	private Topic topic(String id) {
		Topic t = st.topics.get(id);
		if (t == null) throw Call.fail("话题不存在");
		return t;
	}

	private JsonArray shares(Call c, List<Share> list) {
		return st.shareList(page(list, c.i("_start", 0), c.i("_end", 0)), viewer(c, ME));
	}

	private String shopName(Dish d) {
		Shop s = st.shops.get(d.shop);
		return s == null ? "" : s.name;
	}

	private JsonArray cities() {
		return arr(st.seed.cities, city -> obj("city_id", city.id, "city_name", city.name, "selected", 0));
	}

	/** tags, most used first */
	private JsonArray tags(Call c) {
		List<Tag> list = new ArrayList<>(st.tags.values());
		list.sort(Comparator.comparingInt((Tag t) -> -st.tagUse(t, "")).thenComparingInt(t -> toInt(t.id, 0)));
		return arr(page(list, c.i("_start", 0), c.i("_end", 0)), t -> obj("tag_id", toInt(t.id, 0), "tag_name", t.name));
	}

	/** advertisements not yet over */
	private JsonArray advertisements() {
		long now = System.currentTimeMillis();
		List<JsonObject> list = st.seed.advertisements.stream()
				.filter(a -> Store.parseTime(a.get("end_time").getAsString()) > now).collect(Collectors.toList());
		return arr(list, a -> obj("start_time", a.get("start_time").getAsString(), "end_time",
				a.get("end_time").getAsString(), "url", st.url(a.get("url").getAsString())));
	}

	// ---- devices, notices ----

	private Object bindDevice(Call c) {
		String key = c.p("_device_key");
		if (key.isEmpty()) throw Call.fail("设备号为空");
		JsonObject device = st.devices.computeIfAbsent(key, k -> new JsonObject());
		device.addProperty("token", c.p("_client_token"));
		device.addProperty("type", c.p("_device_type"));
		Member m = viewer(c, ME);
		if (m != null) device.addProperty("member", m.id);
		return new JsonPrimitive(key);
	}

	private Object devicePosition(Call c) {
		double lat = toDouble(c.p("_latpoint")), lon = toDouble(c.p("_longpoint"));
		if (Store.located(lat, lon)) {
			JsonObject device = st.devices.computeIfAbsent(c.p("_device_id"), k -> new JsonObject());
			device.addProperty("lat", lat);
			device.addProperty("lon", lon);
			Member m = viewer(c, ME);
			if (m != null) {
				m.lat = lat;
				m.lon = lon;
			}
		}
		return new JsonPrimitive("");
	}

	/** the member's notices of one kind, newest first; reading them clears their unread count */
	private Object notices(Call c, boolean awards) {
		Member m = me(c, ME);
		List<Notice> list = st.notices.stream().filter(n -> n.to.equals(m.id) && (n.type == 1) == awards)
				.collect(Collectors.toList());
		Collections.reverse(list);
		list.forEach(n -> n.read = true);
		return obj("app_member_notice", arr(page(list, c.i("_start", 0), c.i("_end", 0)), st::notice));
	}

	private Object indexNum(Call c) {
		Member v = viewer(c, ME);
		int maxShare = toInt(c.p("_member_share_id"), 0), maxSub = toInt(c.p("_sub_member_share_id"), 0);
		int maxTopic = toInt(c.p("_topic_id"), 0);
		long since = Store.parseTime(c.p("_recommand_time"));
		long shares = st.shares.values().stream().filter(Store.inCity(c.p("_city_id")))
				.filter(s -> toInt(s.id, 0) > maxShare && (v == null || !s.memberId.equals(v.id))).count();
		long sub = v == null ? 0 : st.shares.values().stream()
				.filter(s -> v.follows.contains(s.memberId) && toInt(s.id, 0) > maxSub).count();
		long topics = st.topics.keySet().stream().filter(id -> toInt(id, 0) > maxTopic).count();
		long recommended = st.shares.values().stream().filter(s -> s.recommended > since).count();
		long awards = v == null ? 0 : st.notices.stream().filter(n -> n.to.equals(v.id) && !n.read && n.type == 1).count();
		long others = v == null ? 0 : st.notices.stream().filter(n -> n.to.equals(v.id) && !n.read && n.type != 1).count();
		return obj("app_index_num", obj("result_count", others, "award_count", awards, "topic_count", topics,
				"sub_count", sub, "share_count", shares, "recommand_count", recommended));
	}

	// ---- shares: post, edit, like, comment, report ----

	private Object addShare(Call c) {
		Member m = me(c, ME);
		if (c.p("_main_photo_url").isEmpty()) throw Call.fail("请先上传图片");
		// the app sends "0" when the post belongs to no activity
		String activity = c.p("_activity_id").equals("0") ? "" : c.p("_activity_id");
		if (!activity.isEmpty() && !st.activities.containsKey(activity)) throw Call.fail("活动不存在");
		Share s = new Share();
		s.id = st.next("share");
		s.memberId = m.id;
		s.time = System.currentTimeMillis();
		s.activityId = activity;
		s.video = c.p("_video_url");
		fill(s, c);
		st.shares.put(s.id, s);
		m.points += Store.SHARE_POINTS;
		return obj("result", obj("share_id", s.id, "member_points", String.valueOf(Store.SHARE_POINTS)));
	}

	private Object editShare(Call c) {
		Member m = me(c, ME);
		Share s = share(c.p("_member_share_id"));
		if (!s.memberId.equals(m.id)) throw Call.fail("只能编辑自己的分享");
		fill(s, c);
		return obj("is_fav_dish", flag(m.favDishes.contains(s.dishId)), "share_id", s.id);
	}

	/** shop, dish (created at a known shop on first use), text, place, photo and tags of a share */
	private void fill(Share s, Call c) {
		Shop shop = st.shops.get(c.p("_shop_id"));
		s.shopId = shop == null ? "" : shop.id;
		s.shopName = shop != null ? shop.name : c.p("_shop_name");
		s.lat = toDouble(c.p("_latitude"));
		s.lon = toDouble(c.p("_longitude"));
		if (!Store.located(s.lat, s.lon) && shop != null) {
			s.lat = shop.lat;
			s.lon = shop.lon;
		}
		s.cityId = shop != null ? shop.city : st.cityAt(s.lat, s.lon);
		if (!c.p("_main_photo_url").isEmpty()) s.photo = c.p("_main_photo_url");
		String dishName = c.p("_dish_name");
		Dish dish = st.dishes.get(c.p("_dish_id"));
		if (dish == null && shop != null && !dishName.isEmpty()) {
			dish = st.dishes.values().stream().filter(d -> d.shop.equals(shop.id) && d.name.equals(dishName))
					.findFirst().orElse(null);
			if (dish == null) {
				dish = new Dish();
				dish.id = st.next("dish");
				dish.name = dishName;
				dish.shop = shop.id;
				dish.photo = s.photo;
				st.dishes.put(dish.id, dish);
			}
		}
		s.dishId = dish == null ? "" : dish.id;
		s.dishName = dish != null ? dish.name : dishName;
		s.desc = c.p("_desc");
		s.taste = c.p("_taste_score").isEmpty() ? "0" : c.p("_taste_score");
		s.texture = c.p("_texture_score").isEmpty() ? "0" : c.p("_texture_score");
		s.impressions = c.p("_impressions_score").isEmpty() ? "0" : c.p("_impressions_score");
		s.tagIds.clear();
		for (String part : c.p("_tag_list").split("[#@]")) {
			String name = part.substring(part.indexOf(';') + 1).trim();
			if (!name.isEmpty() && !s.tagIds.contains(st.tag(name).id)) s.tagIds.add(st.tag(name).id);
		}
	}

	private Object shareAward(Call c) {
		Member m = me(c, ME);
		Share s = share(c.p("_share_id"));
		if ("1".equals(c.p("_active"))) {
			if (!s.likes.containsKey(m.id)) {
				s.likes.put(m.id, System.currentTimeMillis());
				m.points += Store.AWARD_POINTS;
				st.notice(1, 0, st.member(s.memberId), m, s, "");
			}
		} else if (s.likes.remove(m.id) != null) {
			m.points -= Store.AWARD_POINTS;
		}
		return obj("is_award", flag(s.likes.containsKey(m.id)), "award_count", String.valueOf(s.likes.size()));
	}

	/** a comment on a share: a notice to the share's author and one to each member the text names with @ */
	private Object comment(Call c) {
		Member m = me(c, ME);
		Share s = share(c.p("_share_id"));
		Comment comment = newComment(c, m);
		comment.shareId = s.id;
		Member author = st.member(s.memberId);
		st.notice(2, 1, author, m, s, comment.text);
		Matcher at = MENTION.matcher(Store.decode(comment.text));
		while (at.find()) {
			Member named = st.byName(at.group(1));
			if (named != author) st.notice(2, 2, named, m, s, comment.text);
		}
		return obj("comment_id", comment.id);
	}

	/** the comment as the app sends it: Base64 in _comment_base64, else the plain _comment encoded */
	private Comment newComment(Call c, Member m) {
		String text = c.p("_comment_base64").isEmpty() ? Store.encode(c.p("_comment")) : c.p("_comment_base64");
		if (Store.decode(text).trim().isEmpty()) throw Call.fail("评论内容不能为空");
		Comment comment = new Comment();
		comment.id = st.next("comment");
		comment.memberId = m.id;
		comment.text = text;
		comment.time = System.currentTimeMillis();
		st.comments.put(comment.id, comment);
		m.points += Store.COMMENT_POINTS;
		return comment;
	}

	private Object deleteComment(Call c) {
		Member m = me(c, ME);
		Comment comment = st.comments.get(c.p("_comment_id"));
		if (comment == null) throw Call.fail("该评论已删除");
		Share s = st.shares.get(comment.shareId);
		if (!comment.memberId.equals(m.id) && !m.admin && (s == null || !s.memberId.equals(m.id))) {
			throw Call.fail("只能删除自己的评论");
		}
		st.comments.remove(comment.id);
		Member author = st.member(comment.memberId);
		if (author != null) author.points -= Store.COMMENT_POINTS;
		return obj("app_delete_comment", obj("result_code", "1"));
	}

	/** _op_type 1: a share, 2: a comment */
	private Object report(Call c) {
		Member m = me(c, ME);
		String id = c.p("_share_or_comment_id"), type = c.p("_op_type");
		if (!("1".equals(type) ? st.shares.containsKey(id) : st.comments.containsKey(id))) {
			throw Call.fail("举报的内容不存在");
		}
		st.reports.add(obj("member_id", m.id, "id", id, "op_type", type, "time", Store.time(System.currentTimeMillis())));
		return obj("app_report_offense", obj("result_code", "1"));
	}

	private Object awardedMembers(Call c) {
		Share s = share(c.p("_member_share_id"));
		Member v = viewer(c, ME);
		List<String> ids = new ArrayList<>(s.likes.keySet());
		Collections.reverse(ids);
		return obj("app_share_be_awarded_members", arr(ids, id -> st.memberItem(st.member(id), v)));
	}

	// ---- favourites and the member's own lists ----

	private Object addFavorite(Call c) {
		Member m = me(c, ME);
		boolean on = "1".equals(c.p("_active"));
		String dishId = c.p("_dish_id");
		if (!dishId.isEmpty()) {
			Dish d = dish(dishId);
			if (on) m.favDishes.add(d.id); else m.favDishes.remove(d.id);
			long count = st.members.values().stream().filter(o -> o.favDishes.contains(d.id)).count();
			return obj("is_fav_dish", flag(m.favDishes.contains(d.id)), "dish_fav_count", count);
		}
		Shop shop = st.shops.get(c.p("_shop_id"));
		if (shop == null) throw Call.fail("店铺不存在");
		if (on) m.favShops.add(shop.id); else m.favShops.remove(shop.id);
		return obj("is_fav_shop", flag(m.favShops.contains(shop.id)));
	}

	private Object dishInfo(Call c) {
		Dish d = dish(c.p("_dish_id"));
		Member v = viewer(c, "memberID");
		long count = st.members.values().stream().filter(o -> o.favDishes.contains(d.id)).count();
		return obj("dish_id", d.id, "dish_name", d.name, "url", st.url(d.photo), "shop_id", d.shop, "shop_name",
				shopName(d), "is_fav_dish", flag(v != null && v.favDishes.contains(d.id)), "dish_fav_count", count,
				"award_count", st.dishLikes(d));
	}

	private Dish dish(String id) {
		Dish d = st.dishes.get(id);
		if (d == null) throw Call.fail("菜品不存在");
		return d;
	}

	/** CommentInfoModel: the dish, its likes and the comments on the dish itself, oldest first */
	private Object dishComments(Call c) {
		Dish d = dish(c.p("_dish_id"));
		Member v = viewer(c, "_member_id");
		List<Comment> said = st.comments.values().stream().filter(x -> x.dishId.equals(d.id)).collect(Collectors.toList());
		return obj("dish_id", d.id, "dish_name", d.name, "shop_id", d.shop, "shop_name", shopName(d), "award_count",
				st.dishLikes(d), "is_award", flag(v != null && d.likes.contains(v.id)), "comment_list", arr(said, st::comment));
	}

	private Object dishComment(Call c) {
		Dish d = dish(c.p("_dish_id"));
		Comment comment = newComment(c, me(c, "_member_id"));
		comment.dishId = d.id;
		return obj("comment_id", comment.id);
	}

	private Object dishAward(Call c) {
		Dish d = dish(c.p("_dish_id"));
		Member m = me(c, "_member_id");
		if ("1".equals(c.p("_active"))) d.likes.add(m.id); else d.likes.remove(m.id);
		return obj("is_award", flag(d.likes.contains(m.id)));
	}

	private Object myComments(Call c) {
		Member m = me(c, ME);
		return arr(page(st.commentsOf(x -> x.memberId.equals(m.id)), c.i("_start", 0), c.i("_end", 0)), st::comment);
	}

	private Object myFavoriteDishes(Call c) {
		Member m = me(c, ME);
		List<String> ids = new ArrayList<>(m.favDishes);
		Collections.reverse(ids);
		return arr(page(ids, c.i("_start", 0), c.i("_end", 0)), id -> st.searchResult(st.dishes.get(id), m));
	}

	/** ShopDishListModel: the shop and the last three comments on its shares (names Base64) */
	private Object myFavoriteShops(Call c) {
		Member m = me(c, ME);
		List<String> ids = new ArrayList<>(m.favShops);
		Collections.reverse(ids);
		return arr(page(ids, c.i("_start", 0), c.i("_end", 0)), id -> {
			Shop shop = st.shops.get(id);
			List<Share> at = st.shares(s -> s.shopId.equals(id));
			List<Comment> said = st.commentsOf(x -> at.stream().anyMatch(s -> s.id.equals(x.shareId)));
			JsonObject o = obj("shop_id", shop.id, "dish_id", "", "name", shop.name, "address", shop.address,
					"is_fav_shop", 1, "is_award", at.stream().anyMatch(s -> s.likes.containsKey(m.id)) ? 1 : 0,
					"member_comment_count", said.size(), "award_count", at.stream().mapToInt(s -> s.likes.size()).sum());
			for (int i = 0; i < 3; i++) {
				Comment x = i < said.size() ? said.get(i) : null;
				o.addProperty("comment" + (i + 1), x == null ? "" : x.text);
				o.addProperty("name" + (i + 1), x == null ? "" : st.member(x.memberId).name);
			}
			return o;
		});
	}

	/** the shares the member liked, last liked first */
	private List<Share> liked(Member m) {
		List<Share> list = st.shares(s -> s.likes.containsKey(m.id));
		list.sort(Comparator.comparingLong((Share s) -> -s.likes.get(m.id)));
		return list;
	}

	private Object myAwards(Call c) {
		Member m = me(c, ME);
		return arr(page(liked(m), c.i("_start", 0), c.i("_end", 0)), s -> obj("shop_id", s.shopId, "dish_id", s.dishId,
				"dish_name", s.dishName, "shop_name", s.shopName, "url", st.url(s.photo)));
	}

	private Object operationCount(Call c) {
		Member m = me(c, ME);
		return obj("award_count", String.valueOf(liked(m).size()), "comment_count",
				String.valueOf(st.commentsOf(x -> x.memberId.equals(m.id)).size()), "fav_dish_count",
				String.valueOf(m.favDishes.size()), "fav_shop_count", String.valueOf(m.favShops.size()));
	}

	// ---- members ----

	/** MemberPageModel: the member's header and one list (shares, liked shares, follows or fans) */
	private Object memberPage(Call c, String kind) {
		Member owner = st.member(c.p("_member_id"));
		// the page of nobody (a logged-out My centre asks for member "0") has no member_info
		if (owner == null && kind.equals("share") && c.p("_member_id").equals("0")) return new JsonObject();
		if (owner == null) throw Call.fail("用户不存在");
		Member v = viewer(c, ME);
		int start = c.i("_start", 0), count = c.i("_end", 0);
		JsonObject o = obj("member_info", st.pageInfo(owner, v));
		if (kind.equals("share")) {
			o.add("member_share", st.shareList(page(st.shares(s -> s.memberId.equals(owner.id)), start, count), v));
		} else if (kind.equals("award")) {
			o.add("member_share", st.shareList(page(liked(owner), start, count), v));
		} else {
			List<Member> list = kind.equals("fans") ? st.fans(owner)
					: owner.follows.stream().map(st::member).collect(Collectors.toList());
			Collections.reverse(list);
			o.add("member_subscribe", arr(page(list, start, count), m -> st.memberItem(m, v)));
		}
		return o;
	}

	private Object subscribe(Call c) {
		Member m = me(c, ME);
		Member other = st.member(c.p("_member_id_sub"));
		if (other == null) throw Call.fail("用户不存在");
		if (other == m) throw Call.fail("不能关注自己");
		if (!"1".equals(c.p("_active"))) {
			m.follows.remove(other.id);
		} else if (m.follows.add(other.id)) {
			st.notice(3, 0, other, m, null, "");
		}
		return obj("active", flag(m.follows.contains(other.id)));
	}

	/** members by points, then by likes received */
	private List<Member> ranked() {
		List<Member> list = new ArrayList<>(st.members.values());
		list.sort(Comparator.comparingInt((Member m) -> -m.points).thenComparingInt(m -> -st.likesReceived(m)));
		return list;
	}

	private Object ranking(Call c) {
		Member v = viewer(c, ME);
		return obj("member", arr(page(ranked(), c.i("_start", 0), c.i("_end", 0)), m -> st.master(m, v)));
	}

	/** ids joined by ","; chat user names ("yw" + id) are taken too */
	private Object membersByIds(Call c) {
		List<Member> list = new ArrayList<>();
		for (String id : c.p("_member_ids").split(",")) {
			Member m = st.member(id.trim().replaceFirst("^yw", ""));
			if (m != null) list.add(m);
		}
		return obj("app_get_member_by_member_ids", arr(list, m -> obj("member_id", m.id, "member_name", m.name, "ico",
				st.url(m.ico))));
	}

	private Object searchMembers(Call c) {
		Member v = viewer(c, ME);
		String key = c.p("_member_name");
		List<Member> list = st.members.values().stream()
				.filter(m -> m != v && !key.isEmpty() && Store.decode(m.name).contains(key)).collect(Collectors.toList());
		return obj("app_subscribe_member_search_by_name", arr(list, m -> st.memberItem(m, v)));
	}

	/** members the caller doesn't follow yet, best ranked first */
	private Object recommendMembers(Call c) {
		Member v = viewer(c, ME);
		List<Member> list = ranked().stream().filter(m -> m != v && (v == null || !v.follows.contains(m.id)))
				.collect(Collectors.toList());
		return obj("app_subscribe_member_recommand_list", arr(page(list, 0, 20), m -> st.memberItem(m, v)));
	}

	// ---- shops and dishes ----

	private Object shopDetail(Call c) {
		Shop s = st.shops.get(c.p("_shop_id"));
		if (s == null) throw Call.fail("店铺不存在");
		Member v = viewer(c, ME);
		JsonObject info = obj("shop_id", s.id, "name", s.name, "address", s.address, "phone", s.phone, "arg_spend",
				s.spend, "latitude", s.lat, "longitude", s.lon, "is_fav_shop", flag(v != null && v.favShops.contains(s.id)));
		return obj("shop_detail_item", info, "app_share_item", shares(c, st.shares(x -> x.shopId.equals(s.id))));
	}

	/** the shops where the share's dish was shared, most shared first */
	private Object hotShops(Call c) {
		Share share = share(c.p("_member_share_id"));
		return obj("app_share_hot_shop", arr(page(st.shopsWithDish(share.dishName), c.i("_start", 0), c.i("_end", 0)), s -> {
			JsonObject o = st.shopItem(s);
			o.addProperty("sharecount", String.valueOf(st.count(s, share.dishName)));
			return o;
		}));
	}

	private Object dishSearch(Call c, String shopId) {
		String name = c.p("_dish_name");
		List<Dish> list = st.dishes.values().stream().filter(d -> shopId.isEmpty() || d.shop.equals(shopId))
				.filter(d -> d.name.contains(name)).collect(Collectors.toList());
		return obj("dish_list", arr(page(list, c.i("_start", 0), c.i("_end", 0)), st::dishItem));
	}

	/** shops by name and city, nearest to the given point first */
	private Object searchShop(Call c) {
		double lat = toDouble(c.p("_latpoint")), lon = toDouble(c.p("_longpoint"));
		String name = c.p("_shop_name"), city = c.p("_city_id");
		boolean allCities = city.isEmpty() || city.equals("0") || city.equals("-1");
		List<Shop> list = st.shops.values().stream().filter(s -> s.name.contains(name))
				.filter(s -> allCities || s.city.equals(city)).collect(Collectors.toList());
		if (Store.located(lat, lon)) list.sort(Comparator.comparingDouble(s -> Store.distance(lat, lon, s.lat, s.lon)));
		return obj("shop_list", arr(page(list, c.i("_start", 0), c.i("_end", 0)), st::shopItem));
	}

	/** SearchResultModel lists: dishes the filter keeps, most liked first */
	private Object dishes(Call c, Predicate<Dish> keep) {
		Member v = viewer(c, ME);
		List<Dish> list = st.dishes.values().stream().filter(keep).collect(Collectors.toList());
		list.sort(Comparator.comparingInt((Dish d) -> -st.dishLikes(d)).thenComparingInt(d -> toInt(d.id, 0)));
		return arr(page(list, c.i("_start", 0), c.i("_end", 0)), d -> st.searchResult(d, v));
	}

	/** a custom query names a dish property: the dishes that have it */
	private Object customQuery(Call c) {
		Property p = st.properties.get(c.p("queryID"));
		if (p == null) throw Call.fail("查询不存在");
		return dishes(c, d -> d.properties.contains(p.id));
	}

	// ---- topics ----

	private JsonArray topics(Call c, Predicate<Topic> keep) {
		Member v = viewer(c, ME);
		List<Topic> list = st.topics.values().stream().filter(keep).collect(Collectors.toList());
		list.sort(Comparator.comparingInt((Topic t) -> -toInt(t.id, 0)));
		return arr(page(list, c.i("_start", 0), c.i("_end", 0)), t -> st.topicItem(t, v));
	}

	private Object topicIndex(Call c) {
		int newest = st.topics.keySet().stream().mapToInt(id -> toInt(id, 0)).max().orElse(0);
		return obj("big_topic", obj("topic_id", String.valueOf(newest)), "topic_item", topics(c, t -> true),
				"topic_type", arr(st.seed.topic_types, t -> obj("topic_type_id", t.id, "type_name", t.name, "url",
						st.url(t.image))));
	}

	private Object topicDetail(Call c) {
		Topic t = topic(c.p("_topic_id"));
		Member v = viewer(c, ME);
		JsonArray dishes = arr(t.dishes, td -> {
			Dish d = st.dishes.get(td.dish);
			return obj("dish_id", td.dish, "dish_name", d == null ? "" : d.name, "url", d == null ? "" : st.url(d.photo),
					"shop_names", d == null ? "" : shopName(d), "desc", td.desc, "foreword", td.foreword, "peroration",
					td.peroration);
		});
		return obj("topic", st.topicItem(t, v), "dish", dishes, "comment_list_item",
				arr(st.commentsOf(x -> x.topicId.equals(t.id)), st::comment));
	}

	private Object topicAward(Call c) {
		Member m = me(c, ME);
		Topic t = topic(c.p("_topic_id"));
		if ("1".equals(c.p("_active"))) t.likes.add(m.id); else t.likes.remove(m.id);
		return obj("is_award", flag(t.likes.contains(m.id)));
	}

	private Object topicComment(Call c) {
		Member m = me(c, ME);
		Topic t = topic(c.p("_topic_id"));
		Comment comment = newComment(c, m);
		comment.topicId = t.id;
		return obj("comment_id", comment.id);
	}

	/** the tags that are topics, most shared first */
	private Object topicTags(Call c) {
		List<Tag> list = st.tags.values().stream().filter(t -> t.topic == 1).collect(Collectors.toList());
		list.sort(Comparator.comparingInt((Tag t) -> -st.tagUse(t, "")));
		return obj("app_topic_tag_list", arr(page(list, c.i("_start", 0), c.i("_end", 0)), t -> obj("share_num",
				st.tagUse(t, ""), "image_url", st.url(t.image), "share_tag_name", t.name, "member_share_tag_id", t.id)));
	}

	// ---- discover ----

	/** the three dish property groups (cuisine, taste, ingredient) and the tags most used in the city */
	private Object discoverIndex(Call c) {
		String city = c.p("_city_id");
		JsonObject o = new JsonObject();
		for (PropertyType type : st.seed.property_types) {
			List<Property> list = st.properties.values().stream().filter(p -> p.type.equals(type.id))
					.collect(Collectors.toList());
			o.add(type.key + "_item", obj("dish_property_type_id", type.id, "property_type_name", type.name,
					"type_photo_url", st.url(type.photo), "property_list",
					list.stream().map(p -> p.id + ";" + p.name).collect(Collectors.joining("@")), "property_name_list",
					list.stream().map(p -> p.name).collect(Collectors.joining("、"))));
		}
		List<Tag> hot = st.tags.values().stream().filter(t -> st.tagUse(t, city) > 0).collect(Collectors.toList());
		hot.sort(Comparator.comparingInt((Tag t) -> -st.tagUse(t, city)));
		hot = page(hot, 0, 10);
		o.add("hot_share_tag_count", obj("tag_count", String.valueOf(hot.size())));
		o.add("hot_share_tag_item", arr(hot, t -> obj("member_share_tag_id", t.id, "share_tag_name", t.name, "share_num",
				st.tagUse(t, city))));
		return o;
	}

	/** shops within 20 km of the point, nearest first, with their last ten share photos */
	private Object nearby(Call c) {
		double lat = toDouble(c.p("_latpoint")), lon = toDouble(c.p("_longpoint"));
		if (!Store.located(lat, lon)) throw Call.fail("无法获取您的位置");
		List<Shop> near = st.shops.values().stream().filter(s -> Store.distance(lat, lon, s.lat, s.lon) <= 20000)
				.sorted(Comparator.comparingDouble(s -> Store.distance(lat, lon, s.lat, s.lon)))
				.collect(Collectors.toList());
		JsonElement items = arr(page(near, c.i("_start", 0), c.i("_end", 0)), s -> {
			List<Share> at = st.shares(x -> x.shopId.equals(s.id));
			return obj("shop_id", s.id, "shop_name", s.name, "arg_spend", s.spend, "distance",
					String.valueOf(Math.round(Store.distance(lat, lon, s.lat, s.lon))), "sharecount",
					String.valueOf(at.size()), "share_url_and_id", page(at, 0, 10).stream()
							.map(x -> st.url(x.photo) + "," + x.id).collect(Collectors.joining(";")));
		});
		return obj("shop_and_url_item", items, "shop_count", obj("shop_count", String.valueOf(near.size())));
	}
}
