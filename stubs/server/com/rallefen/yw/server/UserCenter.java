/*
 * Maps request paths and path prefixes on the server to handlers that read the call's parameters
 * and uploaded files, read and change the shared Store (members, shares, codes, sessions, files),
 * and reply with JSON, text or a raw body; a refused request is raised through Call.fail with a
 * message for the user. Password reset needs calls in order: issueCode saves a fresh six-digit
 * code for the mobile and clears its verified mark, checkCode marks the mobile verified, and
 * resetPassword needs that mark and then clears both.
 */
package com.rallefen.yw.server;

import static com.rallefen.yw.server.Store.arr;
import static com.rallefen.yw.server.Store.flag;
import static com.rallefen.yw.server.Store.obj;
import static com.rallefen.yw.server.Store.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rallefen.yw.server.Store.Dish;
import com.rallefen.yw.server.Store.Member;
import com.rallefen.yw.server.Store.Share;
import com.rallefen.yw.server.Store.Shop;
import com.rallefen.yw.server.Store.Tag;
import com.rallefen.yw.server.Store.Topic;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stands for the app's own backend behind the user-centre URL (user/*.do, appIndex/*.do,
 * shareDetail/*.do, the legacy User/* paths that have callers), the PMH and framework Sys/* paths,
 * the log server, the upload servlet, the files and images it serves and the web pages the app
 * links to. The Sina/QQ web sign-in (User/WeiboAuthorizeRequest) is a plain stand-in: it signs in
 * the account of that platform and device at once. Paging follows the callers: start is an
 * offset, pageSize a count.
 */
final class UserCenter extends Api {
	private static final SecureRandom RANDOM = new SecureRandom();
	private final Map<String, byte[]> mImages = new HashMap<>();

	UserCenter(Store st) {
		super(st);
	}

	@Override
	void register(YWServer server) {
		Map<String, YWServer.Handler> p = server.paths;
		p.put("user/login.do", this::login);
		p.put("user/getMemberInfo.do", c -> st.userInfo(me(c, "memberID")));
		p.put("user/register.do", this::register);
		p.put("user/getVerifyCode.do", c -> issueCode(c, "1"));
		p.put("user/getVerifyCodeByFindPwd.do", c -> issueCode(c, "2"));
		p.put("user/getBindMobileCode.do", c -> issueCode(c, "3"));
		p.put("user/checkVerifyCode.do", this::checkCode);
		p.put("user/resetPwd.do", this::resetPassword);
		p.put("user/updateUserInfo.do", this::updateUserInfo);
		p.put("user/bindMobile.do", this::bindMobile);
		p.put("user/updateUserIco.do", this::updateIcon);
		p.put("user/loginForThird.do", this::loginForThird);
		p.put("user/bindSina.do", this::bindSns);
		p.put("user/unbindSina.do", this::unbindSns);
		p.put("user/deleteShare.do", this::deleteShare);
		p.put("user/recommendShare.do", this::recommendShare);
		p.put("user/getPushMsg.do", this::pushMessages);
		p.put("user/getlisence", c -> html("用户协议", text("license")));
		p.put("appIndex/getIndexMessage.do", this::indexMessage);
		p.put("appIndex/getSubscribeList.do", this::subscribeList);
		p.put("appIndex/getMemberShareList.do", this::memberShares);
		p.put("appIndex/getShareCommentList.do", c -> arr(st.commentsOf(x -> x.shareId.equals(share(c).id)), st::comment));
		p.put("appIndex/getShareDishListByProperty.do", c -> obj("app_share_dish_list_by_property", shares(c, s -> {
			Dish d = st.dishes.get(s.dishId);
			return d != null && d.properties.contains(c.p("dishPropertyId"));
		})));
		p.put("appIndex/getLatestShare.do", c -> obj("index_latest_Share", shares(c, s -> true)));
		p.put("appIndex/getShareListByTagId.do", c -> obj("app_share_list_by_tag_id",
				shares(c, s -> s.tagIds.contains(c.p("tagId")))));
		p.put("appIndex/getToptenzShare.do", this::topTen);
		p.put("appIndex/getShareHot.do", this::sameDish);
		p.put("appIndex/getShareNoShopByName.do", c -> obj("app_share_no_shop_by_name",
				shares(c, s -> s.shopId.isEmpty() && !s.shopName.isEmpty() && s.shopName.equals(c.p("shopName")))));
		p.put("appIndex/getDiscoverShareSearch.do", c -> obj("app_discover_share_search",
				shares(c, s -> st.matches(s, c.p("name")))));
		p.put("appIndex/getTopicTagDetail.do", this::topicTagDetail);
		p.put("appIndex/getActivityDetail.do", this::activityDetail);
		p.put("appIndex/getActivityCutPriceId.do", this::cutPriceId);
		p.put("appIndex/getMemberTagList.do", this::memberTags);
		p.put("appIndex/saveMemberTagList.do", this::saveMemberTags);
		p.put("appIndex/getRecommandMember.do", this::recommendMembers);
		p.put("appIndex/batchMemberSubscribe.do", this::batchSubscribe);
		p.put("appIndex/getMemberByMoible.do", this::membersByMobile);
		p.put("shareDetail/getMemberShareDetail.do", this::shareDetail);
		p.put("User/Logout", this::logout);
		p.put("User/ChangeForThirdUser", this::changeForThirdUser);
		p.put("User/WeiboAuthorizeRequest", this::snsAuthorize);
		p.put("User/SnsCallBack", c -> html("授权", "授权完成"));
		p.put("User/IsChangedPWD", this::isPasswordChanged);
		p.put("Sys/RecordFeedback", this::feedback);
		p.put("Sys/CheckVersion", this::checkVersion);
		p.put("Sys/GetAppInfo", this::appInfo);
		p.put("Sys/GetAppList", c -> obj("AppList", arr(st.seed.apps, this::app)));
		p.put("Sys/GetBaseData3", this::baseData);
		p.put("Common/Log/RecrodAppLogs", this::recordLogs);
		p.put("Common/Log/CheckConfigUpdate", this::checkLogConfig);
		p.put("uploadServlet", this::upload);
		p.put("activity/points/showHelp.kq", c -> html("积分说明", text("points_help")));
		Map<String, YWServer.Handler> ids = server.prefixes;
		ids.put("/upload/", this::file);
		ids.put("/img/", c -> new Call.Raw(200, imageType(c.p("id")), image(c.p("id")), null));
		ids.put("/download/", c -> new Call.Raw(200, "application/vnd.android.package-archive",
				("YW stand-in package " + c.p("id")).getBytes(StandardCharsets.UTF_8), null));
		ids.put("shareDetail/", this::sharePage);
		ids.put("subjectDetail/", this::topicPage);
		ids.put("activityDetail/", this::activityPage);
		ids.put("cutPrice/", this::cutPricePage);
	}

	// ---- helpers ----

	private Share share(Call c) {
		Share s = st.shares.get(c.p("memberShareId"));
		if (s == null) throw Call.fail("该分享已删除");
		return s;
	}

	/** shares the filter keeps in the caller's city, newest first, one page */
	private JsonArray shares(Call c, Predicate<Share> keep) {
		return list(c, st.shares(Store.inCity(c.p("cityId")).and(keep)));
	}

	private JsonArray list(Call c, List<Share> shares) {
		return st.shareList(page(shares, c.i("start", 0), c.i("pageSize", 0)), viewer(c, "memberId"));
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Member newMember() {
		Member m = new Member();
		m.id = st.next("member");
		m.created = System.currentTimeMillis();
		st.members.put(m.id, m);
		return m;
	}

	/** a member name (Base64 as the app sends it) that no other member has */
	private void rename(Member m, String name) {
		Member other = st.byName(Store.decode(name));
		if (other != null && other != m) throw Call.fail("该昵称已被使用");
		m.name = name;
	}

	private void checkMobile(String mobile) {
		if (!mobile.matches("1\\d{10}")) throw Call.fail("手机号格式不正确");
	}

	/** the code last issued to the mobile; a wrong one fails */
	private void checkCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(st.codes.get(mobile))) throw Call.fail("验证码错误");
	}

	/** the uploaded file, kept under a name of this server: a video stays .mp4, an image is named .jpg */
	private String save(Call.Upload upload) {
		String name = st.next("file") + (upload.name.toLowerCase().endsWith(".mp4") ? ".mp4" : ".jpg");
		st.files.put(name, upload.bytes);
		return st.url("upload/" + name);
	}

	private String text(String key) {
		return st.seed.pages.has(key) ? st.seed.pages.get(key).getAsString() : "";
	}

	private static Call.Raw html(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
				+ escape(title) + "</h3>" + body + "</body></html>";
		return new Call.Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- accounts ----

	private Object login(Call c) {
		String account = c.p("mobile"), pwd = c.p("userPwd");
		if (account.isEmpty() || pwd.isEmpty()) throw Call.fail("请输入帐号和密码");
		Member m = st.byMobile(account);
		if (m == null) throw Call.fail("该帐号未注册");
		if (!m.pwd.equalsIgnoreCase(pwd)) throw Call.fail("密码错误");
		startSession(c, m);
		JsonObject info = st.userInfo(m);
		m.first = 0;
		return info;
	}

	/** type 1: register (mobile not yet a member's), 2: find password (a member's), 3: bind (nobody's) */
	private Object issueCode(Call c, String type) {
		String mobile = c.p("mobile");
		checkMobile(mobile);
		Member owner = st.byMobile(mobile);
		if (type.equals("1") && owner != null) throw Call.fail("该手机号已注册");
		if (type.equals("2") && owner == null) throw Call.fail("该手机号未注册");
		if (type.equals("3") && owner != null) throw Call.fail("该手机号已绑定其他帐号");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.codes.put(mobile, code);
		st.verified.remove(mobile);
		// stands for the text message
		System.out.println("SMS " + mobile + ": 验证码 " + code);
		return new JsonPrimitive("验证码已发送");
	}

	private Object checkCode(Call c) {
		checkCode(c.p("mobile"), c.p("verifyCode"));
		st.verified.add(c.p("mobile"));
		return new JsonPrimitive("验证码正确");
	}

	private Object register(Call c) {
		String mobile = c.p("mobile"), pwd = c.p("userPwd");
		checkMobile(mobile);
		if (st.byMobile(mobile) != null) throw Call.fail("该手机号已注册");
		checkCode(mobile, c.p("verifyCode"));
		if (pwd.isEmpty()) throw Call.fail("密码不能为空");
		String name = c.p("memberName").isEmpty() ? Store.encode("用户" + mobile.substring(7)) : c.p("memberName");
		if (st.byName(Store.decode(name)) != null) throw Call.fail("该昵称已被使用");
		Member m = newMember();
		m.mobile = mobile;
		m.pwd = pwd.toLowerCase();
		m.pwdChanged = true;
		m.name = name;
		m.sex = Store.toInt(c.p("sex"), 1);
		m.admin = st.seed.admins.contains(mobile);
		if (!c.files.isEmpty()) m.ico = save(c.files.get(0));
		st.codes.remove(mobile);
		st.verified.remove(mobile);
		startSession(c, m);
		return st.userInfo(m);
	}

	/** a new password for the mobile whose code checkVerifyCode accepted */
	private Object resetPassword(Call c) {
		String mobile = c.p("mobile");
		Member m = st.byMobile(mobile);
		if (m == null) throw Call.fail("该手机号未注册");
		if (!st.verified.contains(mobile)) throw Call.fail("请先验证手机号");
		if (c.p("userPwd").isEmpty()) throw Call.fail("密码不能为空");
		m.pwd = c.p("userPwd").toLowerCase();
		m.pwdChanged = true;
		st.verified.remove(mobile);
		st.codes.remove(mobile);
		endSessions(m);
		return new JsonPrimitive("密码已重置");
	}

	/** a new password (the old one must match; it ends the member's sessions), name or sex */
	private Object updateUserInfo(Call c) {
		Member m = me(c, "memberID");
		if (!c.p("userPwd").isEmpty()) {
			if (!m.pwd.equalsIgnoreCase(c.p("oldUserPwd"))) throw Call.fail("原密码错误");
			m.pwd = c.p("userPwd").toLowerCase();
			m.pwdChanged = true;
			endSessions(m);
		}
		if (!c.p("memberName").isEmpty()) rename(m, c.p("memberName"));
		if (!c.p("sex").isEmpty()) m.sex = Store.toInt(c.p("sex"), m.sex);
		return st.userInfo(m);
	}

	private Object bindMobile(Call c) {
		Member m = me(c, "memberID");
		String mobile = c.p("mobile");
		checkMobile(mobile);
		checkCode(mobile, c.p("verifyCode"));
		Member owner = st.byMobile(mobile);
		if (owner != null && owner != m) throw Call.fail("该手机号已绑定其他帐号");
		m.mobile = mobile;
		st.codes.remove(mobile);
		return st.userInfo(m);
	}

	private Object updateIcon(Call c) {
		Member m = me(c, "memberID");
		if (c.files.isEmpty()) throw Call.fail("请选择头像");
		m.ico = save(c.files.get(0));
		return new JsonPrimitive(m.ico);
	}

	private static String snsName(String type) {
		return type.equals("1") ? "微博用户" : type.equals("2") ? "QQ用户" : type.equals("4") ? "微信用户" : "用户";
	}

	/** signs in the member of that platform account, made on its first sign-in */
	private Object loginForThird(Call c) {
		String openId = c.p("openID"), type = c.p("snsType");
		if (openId.isEmpty() || type.isEmpty()) throw Call.fail("授权信息不完整");
		Member m = st.bySns(type, openId);
		if (m == null) {
			m = newMember();
			m.sns.put(type, openId);
			m.name = Store.encode(snsName(type) + m.id);
			if (type.equals("1")) m.sinaName = snsName(type) + m.id;
		}
		startSession(c, m);
		JsonObject info = st.userInfo(m);
		m.first = 0;
		return info;
	}

	private Object bindSns(Call c) {
		Member m = me(c, "memberId");
		String openId = c.p("openID"), type = c.p("snsType");
		if (openId.isEmpty() || type.isEmpty()) throw Call.fail("授权信息不完整");
		Member other = st.bySns(type, openId);
		if (other != null && other != m) throw Call.fail("该帐号已绑定其他用户");
		m.sns.put(type, openId);
		if (type.equals("1")) m.sinaName = snsName(type) + openId.substring(Math.max(0, openId.length() - 4));
		return new JsonPrimitive("绑定成功");
	}

	/** a member who has no mobile and no password keeps the last platform account it can sign in with */
	private Object unbindSns(Call c) {
		Member m = me(c, "memberId");
		String type = c.p("snsType");
		if (!m.sns.containsKey(type)) throw Call.fail("未绑定该帐号");
		if (m.mobile.isEmpty() && !m.pwdChanged && m.sns.size() == 1) throw Call.fail("请先绑定手机号，以免无法登录");
		m.sns.remove(type);
		if (type.equals("1")) m.sinaName = "";
		return new JsonPrimitive("解绑成功");
	}

	/** a name and, for a member who never set one, a password (else the old one must match) */
	private Object changeForThirdUser(Call c) {
		Member m = me(c, "UserId");
		if (!c.p("memberName").isEmpty()) rename(m, c.p("memberName"));
		String pwd = c.p("UserPwd"), old = c.p("oldUserPwd");
		if (!pwd.isEmpty()) {
			if (m.pwdChanged && !(m.pwd.equalsIgnoreCase(old) || m.pwd.equals(md5(old)))) throw Call.fail("原密码错误");
			m.pwd = md5(pwd);
			m.pwdChanged = true;
		}
		return st.userInfo(m);
	}

	/** stands for the platform's web sign-in: signs in (or, AuthorizeType 2, binds) the account of this platform and device */
	private Object snsAuthorize(Call c) {
		String type = c.p("WeiboType"), openId = "web-" + type + "-" + c.p("terminalSign");
		Member m;
		if (c.p("AuthorizeType").equals("2")) {
			m = me(c, "UserId");
			Member other = st.bySns(type, openId);
			if (other != null && other != m) throw Call.fail("该帐号已绑定其他用户");
		} else {
			m = st.bySns(type, openId);
			if (m == null) m = newMember();
			startSession(c, m);
		}
		m.sns.put(type, openId);
		String account = m.name.isEmpty() ? "" : Store.decode(m.name);
		return new Call.Raw(302, "text/html; charset=UTF-8", new byte[0], st.url("User/SnsCallBack?Status=1&UserId="
				+ m.id + "&UserAccount=" + URLEncoder.encode(account, StandardCharsets.UTF_8)));
	}

	private Object isPasswordChanged(Call c) {
		Member m = st.member(c.p("UserId"));
		if (m == null) throw Call.fail("用户不存在");
		return obj("IsChanged", flag(m.pwdChanged));
	}

	private Object logout(Call c) {
		if (c.session != null && st.sessions.remove(c.session) != null) st.endedSessions.add(c.session);
		c.newSession = "";
		return new JsonPrimitive("已退出");
	}

	// ---- shares ----

	private Object deleteShare(Call c) {
		Member m = me(c, "memberId");
		Share s = share(c);
		if (!s.memberId.equals(m.id) && !m.admin) throw Call.fail("只能删除自己的分享");
		st.shares.remove(s.id);
		st.comments.values().removeIf(x -> x.shareId.equals(s.id));
		st.notices.removeIf(n -> n.shareId.equals(s.id));
		st.member(s.memberId).points -= Store.SHARE_POINTS;
		// the points the share had earned, as app_share_add_new names them; the app takes them off
		return obj("member_points", String.valueOf(Store.SHARE_POINTS));
	}

	private Object recommendShare(Call c) {
		Member m = me(c, "memberId");
		if (!m.admin) throw Call.fail("没有推荐权限");
		Share s = share(c);
		s.recommended = System.currentTimeMillis();
		st.notice(6, 0, st.member(s.memberId), m, s, "");
		return new JsonPrimitive("推荐成功");
	}

	/** the push messages waiting for the member (or the member the device was bound with), each once */
	private Object pushMessages(Call c) {
		Member m = viewer(c, "memberId");
		JsonObject device = st.devices.get(c.p("deviceKey"));
		if (m == null && device != null && device.has("member")) m = st.member(device.get("member").getAsString());
		List<JsonObject> list = new ArrayList<>();
		if (m != null) list.addAll(Objects.requireNonNullElse(st.pushes.remove(m.id), List.of()));
		list.addAll(Objects.requireNonNullElse(st.pushes.remove("device:" + c.p("deviceKey")), List.of()));
		return arr(list, o -> o);
	}

	/** the recommended feed: shares an editor recommended (latest first), then the others, newest first */
	private Object indexMessage(Call c) {
		List<Share> feed = st.shares(Store.inCity(c.p("cityId")));
		List<Share> latest = page(feed, 0, 10);
		feed.sort(Comparator.comparingLong((Share s) -> -s.recommended));
		List<Tag> topics = st.tags.values().stream().filter(t -> t.topic == 1).collect(Collectors.toList());
		topics.sort(Comparator.comparingInt((Tag t) -> -st.tagUse(t, "")));
		long now = System.currentTimeMillis();
		List<JsonObject> activities = st.activities.values().stream().filter(a -> !a.has("end_time")
				|| Store.parseTime(a.get("end_time").getAsString()) > now).collect(Collectors.toList());
		return obj("topic_sum", topics.size(), "app_index_recommand", list(c, feed), "index_activity_item",
				arr(activities, st::activity), "index_index_latest", arr(latest, st::photo), "app_index_topic",
				arr(page(topics, 0, 2), t -> obj("member_share_tag_id", t.id, "share_tag_name", t.name, "share_num",
						st.tagUse(t, ""))));
	}

	/** the shares of the members the caller follows, and the caller's own */
	private Object subscribeList(Call c) {
		Member m = me(c, "memberId");
		return obj("app_index_subscribe", list(c, st.shares(s -> s.memberId.equals(m.id) || m.follows.contains(s.memberId))));
	}

	private Object memberShares(Call c) {
		Member owner = st.member(c.p("memberId"));
		if (owner == null) throw Call.fail("用户不存在");
		List<Share> shares = page(st.shares(s -> s.memberId.equals(owner.id)), c.i("start", 0), c.i("pageSize", 0));
		return obj("member_share", st.shareList(shares, viewer(c, "loginMemberId")));
	}

	/** the ten most liked shares in the city */
	private Object topTen(Call c) {
		List<Share> list = st.shares(Store.inCity(c.p("cityId")));
		list.sort(Comparator.comparingInt((Share s) -> -s.likes.size()));
		return obj("app_discover_toptenz", list(c, page(list, 0, 10)));
	}

	/** the shares of the same dish, most liked first */
	private Object sameDish(Call c) {
		String dish = c.p("dishName");
		List<Share> list = st.shares(Store.inCity(c.p("cityId")).and(s -> !dish.isEmpty() && s.dishName.equals(dish)));
		list.sort(Comparator.comparingInt((Share s) -> -s.likes.size()));
		return obj("app_share_hot", list(c, list));
	}

	private Object shareDetail(Call c) {
		Share s = share(c);
		Member v = viewer(c, "memberId");
		Shop shop = st.shops.get(s.shopId);
		Dish dish = st.dishes.get(s.dishId);
		List<Share> sameDish = st.shares(x -> x != s && !s.dishName.isEmpty() && x.dishName.equals(s.dishName));
		List<Share> sameShop = st.shares(x -> x != s && shop != null && x.shopId.equals(shop.id));
		List<String> likers = new ArrayList<>(s.likes.keySet());
		Collections.reverse(likers);
		JsonObject shopItem = shop != null ? st.shopItem(shop) : obj("shop_id", "", "shop_name", s.shopName, "name",
				s.shopName, "address", "", "arg_spend", "", "latitude", String.valueOf(s.lat), "longitude",
				String.valueOf(s.lon), "sharecount", "0");
		return obj("member_share_detail", st.share(s, v), "comment_list_item",
				arr(st.commentsOf(x -> x.shareId.equals(s.id)), st::comment), "awarded_member_item",
				arr(likers, id -> st.memberItem(st.member(id), v)), "share_photo_item", arr(page(sameDish, 0, 10), st::photo),
				"share_photo_item_count", sameDish.size(), "shop_share", arr(page(sameShop, 0, 10), st::photo),
				"shop_deatil", shopItem, "shop_list_item", arr(page(st.shopsWithDish(s.dishName), 0, 10), st::shopItem),
				"dish_property_item", arr(dish == null ? new ArrayList<String>() : dish.properties,
						id -> obj("dish_property_id", id, "property_name", st.properties.get(id).name)));
	}

	private Object topicTagDetail(Call c) {
		Tag t = st.tags.get(c.p("memberShareTagId"));
		if (t == null) throw Call.fail("话题不存在");
		return obj("member_share_tag", st.tagInfo(t), "app_share_list", list(c, st.shares(s -> s.tagIds.contains(t.id))));
	}

	private JsonObject activity(String id) {
		JsonObject a = st.activities.get(id);
		if (a == null) throw Call.fail("活动不存在");
		return a;
	}

	private Object activityDetail(Call c) {
		JsonObject a = activity(c.p("activityId"));
		return obj("index_activity_item", st.activity(a), "activity_share_item",
				shares(c, s -> s.activityId.equals(c.p("activityId"))));
	}

	/** the member's own cut-price entry of a cut-price activity (activity_type 2) */
	private Object cutPriceId(Call c) {
		Member m = me(c, "memberId");
		JsonObject a = activity(c.p("activityId"));
		if (!"2".equals(a.get("activity_type").getAsString())) throw Call.fail("该活动不是砍价活动");
		String id = st.cutPrices.computeIfAbsent(m.id + "/" + c.p("activityId"), k -> st.next("cut"));
		return obj("activityCutPriceId", id);
	}

	// ---- interest tags and members ----

	private JsonElement interestTag(String name) {
		return obj("member_tag_id", String.valueOf(st.interestTags.indexOf(name) + 1), "member_tag_name", name);
	}

	private Object memberTags(Call c) {
		Member v = viewer(c, "memberId");
		String key = c.p("memberTagName");
		List<String> found = st.interestTags.stream().filter(t -> t.contains(key)).collect(Collectors.toList());
		return obj("tag_list", arr(found, this::interestTag), "checked_tag",
				arr(v == null ? new ArrayList<String>() : v.tags, this::interestTag));
	}

	/** the member's interest tags, names joined by "@"; a new name joins the catalogue */
	private Object saveMemberTags(Call c) {
		Member m = me(c, "memberId");
		m.tags.clear();
		for (String name : c.p("memberTagName").split("@")) {
			if (name.trim().isEmpty() || m.tags.contains(name.trim())) continue;
			m.tags.add(name.trim());
			if (!st.interestTags.contains(name.trim())) st.interestTags.add(name.trim());
		}
		return new JsonPrimitive(String.join("@", m.tags));
	}

	private Object recommendMembers(Call c) {
		Member v = viewer(c, "memberId");
		List<Member> list = st.members.values().stream().filter(m -> m != v && (v == null || !v.follows.contains(m.id)))
				.sorted(Comparator.comparingInt((Member m) -> -m.points).thenComparingInt(m -> -st.shareCount(m)))
				.collect(Collectors.toList());
		return obj("member", arr(page(list, 0, c.i("pageSize", 10)), m -> st.master(m, v)));
	}

	private Object batchSubscribe(Call c) {
		Member m = me(c, "memberId");
		for (String id : c.p("subscribeMemberIds").split(",")) {
			Member other = st.member(id.trim());
			if (other != null && other != m && m.follows.add(other.id)) st.notice(3, 0, other, m, null, "");
		}
		return new JsonPrimitive("关注成功");
	}

	/** the members among the phone contacts ([{mobile, name}]); mobile echoes the contact's number */
	private Object membersByMobile(Call c) {
		Member v = viewer(c, "memberId");
		JsonArray found = new JsonArray();
		JsonElement contacts = Store.json(c.p("mobileAndNames"));
		for (JsonElement e : contacts.isJsonArray() ? contacts.getAsJsonArray() : new JsonArray()) {
			JsonElement mobile = e.isJsonObject() ? e.getAsJsonObject().get("mobile") : null;
			if (mobile == null || !mobile.isJsonPrimitive()) continue;
			String number = mobile.getAsString(), digits = number.replaceAll("\\D", "");
			Member m = st.byMobile(digits.substring(Math.max(0, digits.length() - 11)));
			if (m != null && m != v) {
				JsonObject item = st.memberItem(m, v);
				item.addProperty("mobile", number);
				found.add(item);
			}
		}
		return obj("app_member_search_by_mobiles", found);
	}

	// ---- PMH and framework Sys ----

	private Object feedback(Call c) {
		if (c.p("Content").isEmpty()) throw Call.fail("反馈内容不能为空");
		st.feedbacks.add(obj("TerminalSign", c.p("TerminalSign"), "MobileType", c.p("MobileType"), "ContactInfo",
				c.p("ContactInfo"), "Content", c.p("Content"), "AppSign", c.p("AppSign"), "time",
				Store.time(System.currentTimeMillis())));
		return new JsonPrimitive("感谢您的反馈");
	}

	/** -1, 0 or 1 as version a is below, at or above b ("1.2.10" > "1.2.9") */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Store.toInt(x[i], 0) : 0, i < y.length ? Store.toInt(y[i], 0) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	/** VersionInfo only when a newer version is out; VersionRequest "1" when the caller's is below the lowest supported */
	private Object checkVersion(Call c) {
		JsonObject v = st.seed.version;
		String mine = c.p("VersionNo");
		if (mine.isEmpty() || compareVersions(mine, v.get("VersionNo").getAsString()) >= 0) return new JsonObject();
		JsonObject info = obj("VersionNo", v.get("VersionNo").getAsString(), "PubDate", v.get("PubDate").getAsString(),
				"DownloadUrl", st.url(v.get("DownloadUrl").getAsString()), "Details", v.get("Details").getAsString(),
				"AppSize", v.get("AppSize").getAsString(), "VersionRequest",
				flag(compareVersions(mine, v.get("MinVersionNo").getAsString()) < 0), "ShowDialog", 1);
		return obj("VersionInfo", info);
	}

	private JsonObject app(JsonObject a) {
		JsonObject o = Store.json(a.toString()).getAsJsonObject();
		o.addProperty("AppLogoPath", st.url(a.get("AppLogoPath").getAsString()));
		o.addProperty("AppUrl", st.url(a.get("AppUrl").getAsString()));
		return o;
	}

	private Object appInfo(Call c) {
		for (JsonObject a : st.seed.apps) {
			if (a.get("AppSign").getAsString().equals(c.p("AppSign"))) return obj("AppInfo", app(a));
		}
		throw Call.fail("应用不存在");
	}

	/** areas, trades and scopes modified after LastTime */
	private Object baseData(Call c) {
		long since = Store.parseTime(c.p("LastTime"));
		JsonObject o = new JsonObject();
		for (String key : new String[] { "AreaList", "TradeList", "ScopeList" }) {
			JsonArray changed = new JsonArray();
			for (JsonElement e : st.seed.base_data.getAsJsonArray(key)) {
				if (Store.parseTime(e.getAsJsonObject().get("ModifiedOn").getAsString()) > since) changed.add(e);
			}
			o.add(key, changed);
		}
		o.addProperty("ServerCurrentTime", Store.time(System.currentTimeMillis()));
		return o;
	}

	// ---- log server ----

	/** the form field "content": Base64 of the gzipped JSON */
	private static String unpack(String content) {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(content)))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException | IllegalArgumentException e) {
			throw Call.fail("日志格式错误");
		}
	}

	private Object recordLogs(Call c) {
		st.logs.add(unpack(c.p("content")));
		return new JsonPrimitive("");
	}

	/** new report and log policies when the caller's LastConfigTime is not the server's */
	private Object checkLogConfig(Call c) {
		JsonElement sent = Store.json(unpack(c.p("content")));
		JsonObject config = st.seed.log_config;
		String mine = sent.isJsonObject() && sent.getAsJsonObject().has("LastConfigTime")
				? sent.getAsJsonObject().get("LastConfigTime").getAsString() : "";
		if (mine.equals(config.get("LastConfigTime").getAsString())) return obj("ConfigUpdate", "No");
		return obj("ConfigUpdate", "Yes", "ReportPolicy", config.get("ReportPolicy").getAsInt(), "LogPolicy",
				config.get("LogPolicy").getAsInt(), "LastConfigTime", config.get("LastConfigTime").getAsString());
	}

	// ---- upload, files, pages ----

	/** each file's reply {"status":"1","data":{"Url":…}}, several joined by "#" in the order sent */
	private Object upload(Call c) {
		if (c.files.isEmpty()) throw Call.fail("没有上传文件");
		return c.files.stream().map(f -> YWServer.envelope("1", obj("Url", save(f)))).collect(Collectors.joining("#"));
	}

	private Object file(Call c) {
		byte[] bytes = st.files.get(c.p("id"));
		if (bytes == null) return new Call.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		return new Call.Raw(200, c.p("id").endsWith(".mp4") ? "video/mp4" : "image/jpeg", bytes, null);
	}

	private static String imageType(String name) {
		return name.endsWith(".gif") ? "image/gif" : name.endsWith(".jpg") ? "image/jpeg" : "image/png";
	}

	/** a placeholder image for a seed picture: one solid colour, told apart by its name */
	private byte[] image(String name) {
		return mImages.computeIfAbsent(name, n -> {
			String format = n.endsWith(".gif") ? "gif" : n.endsWith(".jpg") ? "jpeg" : "png";
			BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((n.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, format, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
	}

	private Object sharePage(Call c) {
		Share s = st.shares.get(c.p("id"));
		if (s == null) return html("因味", "该分享已删除");
		return html(s.dishName.isEmpty() ? "因味" : s.dishName, "<p>" + escape(s.shopName) + "</p><p>"
				+ escape(Store.decode(s.desc)) + "</p><img src=\"" + st.url(s.photo) + "\">");
	}

	private Object topicPage(Call c) {
		Topic t = st.topics.get(c.p("id"));
		if (t == null) return html("因味", "话题不存在");
		StringBuilder dishes = new StringBuilder();
		t.dishes.forEach(d -> dishes.append("<li>").append(escape(st.dishes.get(d.dish).name)).append("</li>"));
		return html(t.name, "<p>" + escape(t.foreword) + "</p><ul>" + dishes + "</ul><p>" + escape(t.peroration) + "</p>");
	}

	private Object activityPage(Call c) {
		JsonObject a = st.activities.get(c.p("id"));
		if (a == null) return html("因味", "活动不存在");
		return html(a.get("name").getAsString(), "<p>" + escape(a.get("desc").getAsString()) + "</p><p>"
				+ escape(a.get("rule").getAsString()) + "</p>");
	}

	private Object cutPricePage(Call c) {
		for (Map.Entry<String, String> e : st.cutPrices.entrySet()) {
			if (e.getValue().equals(c.p("id"))) {
				String[] memberAndActivity = e.getKey().split("/");
				JsonObject a = st.activities.get(memberAndActivity[1]);
				return html(a.get("name").getAsString(), "<p>" + escape(Store.decode(st.member(memberAndActivity[0]).name))
						+ " 邀你帮忙砍价</p><p>" + escape(a.get("rule").getAsString()) + "</p>");
			}
		}
		return html("因味", "砍价不存在");
	}
}
