// Stand-in for the app's backend (test code): its state, kept in memory, and one method per operation.
package com.calvevo.etcast.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.calvevo.etcast.stub.server.Json.obj;

final class Backend {

	/** A live that neither polls comments nor reports for this long is taken as ended (the back key sends no stopLive). */
	static final long LIVE_TIMEOUT_MS = 120 * 1000;

	static final class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	static final class User {
		int id;
		String userName, pwd, nickName, logoImgUrl = "", email = "", phone = "", address = "", remark1 = "";
		String userType = "0", openId = "", eqNumber = "", loginWay = "1", templatePath = "";
		boolean vipPast;
	}

	static final class Video {
		int id, isLive, playCount, praiseCount;
		User owner;
		String type, vgId, shareWay, title, describe, server = "", playUrl = "", cover = "", playTime = "", space = "0", liveTemplatePath, pwd = "";
		long created = System.currentTimeMillis(), lastSeen = created;
	}

	static final class Comment {
		int id;
		Video video;
		User user;
		String content;
		long date = System.currentTimeMillis();
		List<Object> replies = new ArrayList<Object>();
	}

	static final class FriendRequest {
		int id;
		User from, to;
		String msg;
	}

	static final class Image {
		int id;
		User owner;
		String url, def;
	}

	static final class UserGroup {
		int id;
		User owner;
		String name, remark;
		List<Integer> members = new ArrayList<Integer>();
	}

	private final File home;
	private final String base, host;
	private final Random random = new Random();
	private int nextId = 1, nextFile = 1;

	// the catalogue the app only reads, made at start
	private final List<Map<String, Object>> videoGroups = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> liveServers = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> channels = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> liveTemplates = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> screenTemplates = new ArrayList<Map<String, Object>>();

	// what requests make
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final List<Video> videos = new ArrayList<Video>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<FriendRequest> requests = new ArrayList<FriendRequest>();
	private final Set<String> friendships = new LinkedHashSet<String>();
	private final Map<String, String> remarks = new HashMap<String, String>();
	private final List<UserGroup> groups = new ArrayList<UserGroup>();
	private final List<Image> images = new ArrayList<Image>();
	private final Map<String, String[]> bindCodes = new HashMap<String, String[]>();
	private final Map<String, String> sent = new LinkedHashMap<String, String>();
	private final Set<Integer> vipApplications = new LinkedHashSet<Integer>();
	private final Map<String, int[]> newsVotes = new HashMap<String, int[]>();
	private String lastSent;
	private User lastLogin;

	Backend(File home, String host, String base) {
		this.home = home;
		this.host = host;
		this.base = base;
		String[][] vg = { { "街拍", "Street" }, { "新闻", "News" }, { "体育", "Sports" }, { "娱乐", "Entertainment" } };
		for (int i = 0; i < vg.length; i++) {
			videoGroups.add(obj("id", "" + (i + 1), "grName", vg[i][0], "grEnName", vg[i][1]));
		}
		for (int i = 1; i <= 2; i++) {
			liveServers.add(obj("id", "" + i, "serverName", "RTMP-" + i, "rtmp", "rtmp://" + host + "/live" + i));
			channels.add(obj("id", "" + i, "name", "Channel " + i));
		}
		channels.add(obj("id", "3", "name", "Channel 3"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Color[] colors = { Color.RED, Color.BLUE, Color.GREEN };
		for (int i = 1; i <= 3; i++) {
			String file = "live" + i + ".png";
			liveTemplates.add(obj("id", "" + i, "createDate", today, "userid", "1",
					"templatePath", picture(file, colors[i - 1], new int[0][]), "fileName", file));
		}
		int[][][] layouts = { { { 0, 0, 960, 1080 }, { 960, 0, 960, 1080 } },
				{ { 0, 0, 960, 540 }, { 960, 0, 960, 540 }, { 0, 540, 960, 540 }, { 960, 540, 960, 540 } },
				{ { 0, 0, 1920, 1080 }, { 1280, 720, 640, 360 } } };
		String[] names = { "2 windows", "4 windows", "Picture in picture" };
		for (int t = 0; t < layouts.length; t++) {
			List<Object> wins = new ArrayList<Object>();
			for (int w = 0; w < layouts[t].length; w++) {
				int[] r = layouts[t][w];
				wins.add(obj("id", w + 1, "winX", r[0], "winY", r[1], "winW", r[2], "winH", r[3]));
			}
			screenTemplates.add(obj("id", t + 1, "tName", names[t],
					"thumbnail", picture("screen" + (t + 1) + ".png", Color.DARK_GRAY, layouts[t]), "templateWin", wins));
		}
		String[][] people = { { "carl", "Carl" }, { "dan", "Dan" }, { "erin", "Erin" } };
		for (int i = 0; i < people.length; i++) {
			User u = newUser(people[i][0], "123456", people[i][1]);
			u.phone = "1390000000" + (i + 1);
			u.email = people[i][0] + "@example.com";
		}
	}

	/** Draws a catalogue image (a template frame, a layout of windows on 1920x1080, or an upload's cover); returns its URL. */
	private String picture(String name, Color color, int[][] windows) {
		BufferedImage img = new BufferedImage(192, 108, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.drawRect(0, 0, 191, 107);
		for (int[] r : windows) {
			g.fillRect(r[0] / 10 + 2, r[1] / 10 + 2, r[2] / 10 - 4, r[3] / 10 - 4);
		}
		g.dispose();
		File f = new File(home, "tpl/" + name);
		f.getParentFile().mkdirs();
		try {
			ImageIO.write(img, "png", f);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return base + "tpl/" + name;
	}

	// ------------------------------------------------------------------ test hooks

	boolean makeVip(String who, String userType) {
		User u = findUser(who);
		if (u == null) {
			return false;
		}
		u.userType = userType;
		u.vipPast = false;
		vipApplications.remove(u.id);
		return true;
	}

	boolean setPlayPassword(int videoId, String pwd) {
		Video v = video(videoId + "");
		if (v != null) {
			v.pwd = pwd;
		}
		return v != null;
	}

	List<Integer> vipApplications() {
		return new ArrayList<Integer>(vipApplications);
	}

	String lastCode() {
		return lastSent;
	}

	String lastCodeTo(String destination) {
		return sent.get(destination);
	}

	private User findUser(String who) {
		for (User u : users.values()) {
			if (who.equals(u.id + "") || who.equals(u.userName)) {
				return u;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ dispatch

	Reply handle(String op, Form f) throws IOException {
		expireLives();
		switch (op) {
		case "":
			return bare(f);
		case "AppUserAction!appLogin.action":
			return appLogin(f);
		case "AppUserAction!accreditLogin.action":
			return accreditLogin(f);
		case "AndroidAction!getActivateCode.action":
			return activateCode(f);
		case "AppUserAction!retrievePwd.action":
			return retrievePwd(f);
		case "AppUserAction!getValidateCode.action":
			return bindCode(f, "phone");
		case "AppUserAction!sendEmailValidateCode.action":
			return bindCode(f, "email");
		case "AppUserAction!boundPhone.action":
			return bind(f, "phone");
		case "AppUserAction!boundEmail.action":
			return bind(f, "email");
		case "AppUserAction!modifyUserNick.action":
			return modifyNick(f);
		case "AppUserAction!modifyUserLogo.action":
			return modifyLogo(f);
		case "AndroidAction!getUserInfoCount.action":
			return userInfoCount(f);
		case "AndroidAction!getUserPhotos.action":
			return userPhotos(f);
		case "AndroidAction!getAllUser.action":
			return allUsers(f);
		case "AndroidAction!getQueryFriendsByParm1.action":
			return queryUsers(f);
		case "AndroidAction!getUserSpaceList.action":
			return userSpace(f, f.get("type", ""), f.get("isList", "1"));
		case "AndroidAction!getUserSpaceLists.action":
			return userSpace(f, "1", "1");
		case "AndroidAction!setUserSpace.action":
			return setUserSpace(f);
		case "AppFriendAction!getMyFriendList.action":
			return friendList(f);
		case "AppFriendAction!getWaitFriendList.action":
			return waitList(f);
		case "AppFriendAction!searchFriends.action":
			return searchFriends(f);
		case "AppFriendAction!addFriend.action":
			return addFriend(f);
		case "AppFriendAction!setFriendStatus.action":
			return setFriendStatus(f);
		case "AppFriendAction!delFriend.action":
			return delFriend(f);
		case "AppFriendAction!getFriendVideoList.action":
			return friendVideos(f);
		case "userGroup!addGroup.action":
			return addGroup(f);
		case "AndroidAction!getUserGroup.action":
			return userGroups(f);
		case "AppMainAction!getVideoGroupList.action":
			return ok("list", videoGroups);
		case "AppMainAction!getVideoList.action":
			return videoList(f);
		case "AppMainAction!searchVideoList.action":
			return searchVideos(f);
		case "AppMyAction!getMyVideoList.action":
			return myVideos(f);
		case "AppMyAction!delMyLiveVideo.action":
			return deleteVideo(f);
		case "AndroidAction!setLiveVideoName.action":
			return editVideo(f.get("rid"), f.get("name"), null, null);
		case "AppLiveAction!setShareWay.action":
			return editVideo(f.get("lid"), null, null, f.get("shareWay"));
		case "AppLiveAction!setTitleOrRemark.action":
			return editVideo(f.get("lid"), f.get("title"), f.get("remark"), null);
		case "AppLiveAction!setPlayCount.action":
			return count(f, false);
		case "AppLiveAction!setPraiseCount.action":
			return count(f, true);
		case "AppLiveAction!getRtmpAddr.action":
			return ok("id", leastUsedServer().get("id"));
		case "AppLiveAction!getLiveServerList.action":
			return liveServerList(f);
		case "live!list.action":
			return channelList(f);
		case "AppLiveAction!startLive.action":
			return startLive(f);
		case "AppLiveAction!isLive.action":
			return isLive(f);
		case "AppLiveAction!stopLive.action":
			return stopLive(f);
		case "AppLiveAction!upLiveImg.action":
			return upLiveImg(f);
		case "AppLiveAction!setExternalLive.action":
			return externalLive(f);
		case "AndroidAction!getLiveTemplate.action":
			return ok("list", liveTemplates);
		case "AndroidAction!setLiveTemplate.action":
			return setLiveTemplate(f);
		case "AppLiveAction!addLiveComment.action":
			return addComment(f);
		case "AppLiveAction!getLiveComment.action":
			return commentList(f);
		case "AndroidAction!setLiveCommentReply.action":
			return reply(f);
		case "AndroidAction!getRecommend.action":
			return recommend(f);
		case "AndroidAction!getRecommendList.action":
			return recommendList(f);
		case "AppLiveAction!upLiveVideo.action":
			return upLiveVideo(f);
		case "AppUserAction!regVip.action":
			return regVip(f);
		case "AppUserAction!setVipStat.action":
			return setVipStat(f);
		case "AppUserAction!vipUserUpImgs.action":
			return uploadImages(f);
		case "AppUserAction!delVipUserImgs.action":
			return deleteImage(f);
		case "AppMultiScreenAction!getTemplateList.action":
			return user(f.get("uid")) == null ? fail("unknown user") : ok("list", screenTemplates);
		case "AppMultiScreenAction!setMultiScreen.action":
			return multiScreen(f);
		default:
			return new Reply(404, obj("success", false, "msg", "unknown operation " + op));
		}
	}

	/** Six requests post to the bare base URL; their parts tell them apart. */
	private Reply bare(Form f) {
		if (f.parts.isEmpty()) {
			return pastVips();
		}
		if (f.has("user.userName")) {
			return register(f);
		}
		if (f.has("remark_name")) {
			return remark(f);
		}
		if ("praise".equals(f.get("type")) || "dislike".equals(f.get("type"))) {
			return newsVote(f);
		}
		if (f.has("uid") && f.all("").size() == 2) {
			return changePassword(f);
		}
		if (f.has("uid") && f.parts.size() == 1) {
			return vipImages(f);
		}
		return fail("unknown request");
	}

	// ------------------------------------------------------------------ accounts

	private User newUser(String userName, String pwd, String nickName) {
		User u = new User();
		u.id = nextId++;
		u.userName = userName;
		u.pwd = pwd;
		u.nickName = nickName;
		users.put(u.id, u);
		return u;
	}

	private Reply loggedIn(User u, Form f) {
		u.eqNumber = f.get("user.eqNumber", u.eqNumber);
		lastLogin = u;
		return ok("msg", "ok", "user", userJson(u));
	}

	private Reply appLogin(Form f) {
		String name = f.get("user.userName", "");
		String pwd = f.get("user.userPwd", "");
		for (User u : users.values()) {
			boolean named = name.equals(u.userName) || name.equals(u.phone) || name.equals(u.email);
			if (name.length() > 0 && named && u.pwd != null && u.pwd.equals(pwd)) {
				return loggedIn(u, f);
			}
		}
		return fail("wrong user name or password");
	}

	private Reply accreditLogin(Form f) {
		String openId = f.get("user.openId", "");
		if (openId.length() == 0) {
			return fail("third-party login gave no openId");
		}
		for (User u : users.values()) {
			if (openId.equals(u.openId)) {
				return loggedIn(u, f);
			}
		}
		String nick = f.get("user.nickName", "");
		User u = newUser(f.get("user.userName", nick), null, nick);
		u.openId = openId;
		u.loginWay = f.get("user.loginWay", "2");
		u.logoImgUrl = f.get("user.logoImgUrl", "");
		return loggedIn(u, f);
	}

	private Reply register(Form f) {
		String name = f.get("user.userName", "").trim();
		String pwd = f.get("user.userPwd", "");
		if (name.length() == 0 || pwd.length() == 0) {
			return fail("user name and password are required");
		}
		for (User u : users.values()) {
			if (name.equals(u.userName) || name.equals(u.phone)) {
				return fail("user already exists");
			}
		}
		User u = newUser(name, pwd, name);
		u.phone = name.matches("\\+?\\d+") ? name : "";
		u.email = f.get(" user.userEmail", f.get("user.userEmail", ""));
		return ok("msg", "registered");
	}

	private String send(String destination, String text) {
		// Nothing reaches a phone or mailbox: the text is only kept, by destination and as the
		// latest, for lastCodeTo and lastCode.
		sent.put(destination, text);
		lastSent = text;
		return text;
	}

	private String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private Reply activateCode(Form f) {
		String phone = f.get("phone", "");
		if (phone.length() == 0) {
			return fail("phone number is required");
		}
		for (User u : users.values()) {
			if (phone.equals(u.phone) || phone.equals(u.userName)) {
				return fail("this phone number is already registered");
			}
		}
		return ok("code", send(f.get("areaCode", "") + phone, newCode()));
	}

	private Reply retrievePwd(Form f) {
		String name = f.get("uName", "");
		boolean byPhone = "1".equals(f.get("type"));
		for (User u : users.values()) {
			boolean match = byPhone ? name.equals(u.phone) : name.equals(u.email);
			if (name.length() > 0 && match && u.pwd != null) {
				send(name, u.pwd);
				return ok("msg", byPhone ? "password sent by SMS" : "password sent by mail");
			}
		}
		return fail(byPhone ? "no account has this phone number" : "no account has this mailbox");
	}

	private Reply changePassword(Form f) {
		User u = user(f.get("uid"));
		List<Form.Part> pw = f.all("");
		if (u == null || u.pwd == null || !u.pwd.equals(pw.get(0).text)) {
			return fail("old password is wrong");
		}
		if (pw.get(1).text.length() == 0) {
			return fail("new password is empty");
		}
		u.pwd = pw.get(1).text;
		return ok("msg", "password changed");
	}

	private Reply bindCode(Form f, String kind) {
		User u = user(f.get("uid"));
		String to = f.get(kind, "");
		if (u == null || to.length() == 0) {
			return fail("unknown user or empty " + kind);
		}
		String code = send(to, newCode());
		bindCodes.put(u.id + kind, new String[] { to, code });
		// the code goes to the phone or mailbox only; bind() checks it
		return ok("msg", "code sent");
	}

	private Reply bind(Form f, String kind) {
		User u = user(f.get("uid"));
		String value = f.get(kind, "");
		String[] issued = u == null ? null : bindCodes.get(u.id + kind);
		// the code was sent to area code + number; the bind call carries the bare number
		if (issued == null || value.length() == 0 || !issued[0].endsWith(value) || !issued[1].equals(f.get("code"))) {
			return fail("verification code is wrong");
		}
		bindCodes.remove(u.id + kind);
		if (kind.equals("phone")) {
			u.phone = value;
		} else {
			u.email = value;
		}
		return ok("msg", kind + " bound");
	}

	private Reply modifyNick(Form f) {
		User u = user(f.get("uid"));
		String nick = f.get("nick", "").trim();
		if (u == null || nick.length() == 0) {
			return fail("unknown user or empty nickname");
		}
		u.nickName = nick;
		return ok("msg", "nickname changed");
	}

	private Reply modifyLogo(Form f) throws IOException {
		User u = user(f.get("uid"));
		Form.Part file = f.file("myUpload");
		if (u == null || file == null) {
			return fail("unknown user or no image");
		}
		u.logoImgUrl = save("img", "logo" + u.id, file);
		return ok("logoImgUrl", u.logoImgUrl);
	}

	private Map<String, Object> userJson(User u) {
		return obj("id", u.id, "userName", u.userName, "nickName", u.nickName, "logoImgUrl", u.logoImgUrl,
				"email", u.email, "phone", u.phone, "address", u.address, "remark1", u.remark1, "userType", u.userType,
				"openId", u.openId, "eqNumber", u.eqNumber, "loginWay", u.loginWay, "templatePath", u.templatePath,
				"liveTemplatePath", u.templatePath, "eqLiveUrl", "rtmp://" + host + "/live/u" + u.id, "titlePrefix", "");
	}

	private Map<String, Object> mini(User u) {
		return obj("id", u.id, "userName", u.userName, "logoImgUrl", u.logoImgUrl, "nickName", u.nickName);
	}

	// ------------------------------------------------------------------ users, space, album

	private Reply userInfoCount(Form f) {
		User u = user(f.get("uid"));
		if (u == null) {
			return fail("unknown user");
		}
		int[] byType = new int[6];
		for (Video v : videos) {
			if (v.owner == u && v.type.matches("[1-5]")) {
				byType[Integer.parseInt(v.type)]++;
			}
		}
		return ok("user_logo", u.logoImgUrl, "user_remark", u.remark1, "user_live", "" + byType[1],
				"user_zb", "" + byType[3], "user_db", "" + byType[2], "user_friends", "" + friendsOf(u).size(),
				"user_photo", "" + imagesOf(u, null).size(), "user_NickName", u.nickName, "user_Address", u.address,
				"level", "1", "integral", "0");
	}

	private Reply userPhotos(Form f) {
		User u = user(f.get("uid"));
		if (u == null) {
			return fail("unknown user");
		}
		List<Object> list = new ArrayList<Object>();
		for (Image i : imagesOf(u, null)) {
			list.add(obj("id", i.id, "imgPath", i.url, "userid", "" + u.id));
		}
		return ok("list", list);
	}

	private Reply allUsers(Form f) {
		List<User> all = new ArrayList<User>(users.values());
		int from = Math.min(num(f.get("start"), 0), all.size());
		// the app sends limit as the end index
		int to = Math.max(from, Math.min(num(f.get("limit"), all.size()), all.size()));
		List<Object> list = new ArrayList<Object>();
		for (User u : all.subList(from, to)) {
			list.add(Arrays.asList(u.id, u.userName, u.logoImgUrl, u.nickName, u.remark1, u.address));
		}
		return ok("list", list);
	}

	private boolean matches(User u, String key) {
		for (String s : new String[] { u.userName, u.nickName, u.phone, u.email }) {
			if (s != null && s.length() > 0 && s.toLowerCase().contains(key.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private Reply queryUsers(Form f) {
		List<Object> list = new ArrayList<Object>();
		for (User u : users.values()) {
			if (matches(u, f.get("parm", ""))) {
				list.add(obj("", u.id, "userName", u.userName, "phone", u.phone, "logoImgUrl", u.logoImgUrl,
						"remark1", u.remark1, "nickName", u.nickName, "remark2", u.address));
			}
		}
		return ok("list", list);
	}

	private Reply userSpace(Form f, String type, String isList) {
		User u = user(f.get("uid"));
		if (u == null) {
			return fail("unknown user");
		}
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			if (v.owner == u && v.type.equals(type) && v.space.equals(isList)) {
				list.add(v);
			}
		}
		return ok("list", spaceList(list, num(f.get("start"), 0), num(f.get("limit"), 10)));
	}

	private Reply setUserSpace(Form f) {
		User u = user(f.get("uid"));
		String space = "1".equals(f.get("space")) ? "1" : "0";
		boolean moved = false;
		for (String id : f.get("lids", "").split("[,;\\s]+")) {
			Video v = video(id);
			if (v != null && v.owner == u) {
				v.space = space;
				moved = true;
			}
		}
		// a request that names none of the user's videos is refused
		return moved ? ok("msg", "ok") : fail("no video of this user");
	}

	// ------------------------------------------------------------------ friends and user groups

	private static String pair(User a, User b) {
		return Math.min(a.id, b.id) + ":" + Math.max(a.id, b.id);
	}

	private List<User> friendsOf(User u) {
		List<User> out = new ArrayList<User>();
		for (User o : users.values()) {
			if (o != u && friendships.contains(pair(u, o))) {
				out.add(o);
			}
		}
		return out;
	}

	private Video liveOf(User u) {
		for (Video v : newestFirst()) {
			if (v.owner == u && v.isLive == 1) {
				return v;
			}
		}
		return null;
	}

	private Reply friendList(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Object> list = new ArrayList<Object>();
		for (User o : friendsOf(me)) {
			Video live = liveOf(o);
			String remark = remarks.get(me.id + ":" + o.id);
			list.add(obj("id", o.id, "userName", o.userName, "logoImgUrl", o.logoImgUrl, "nickName", o.nickName,
					"isLive", live == null ? "0" : "1", "liveImgUrl", live == null ? "" : live.cover, "phone", o.phone,
					"remark1", o.remark1, "remarkName", remark == null ? "" : remark));
		}
		return ok("list", list);
	}

	private Reply waitList(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Object> waitMe = new ArrayList<Object>(), iWait = new ArrayList<Object>();
		for (FriendRequest r : requests) {
			if (r.to == me) {
				waitMe.add(obj("id", r.id, "uId", r.from.id, "msg", r.msg, "fId", mini(r.from)));
			} else if (r.from == me) {
				iWait.add(obj("id", r.id, "uId", me.id, "msg", r.msg, "fId", mini(r.to)));
			}
		}
		return ok("totalSize", waitMe.size(), "wait_me", waitMe, "i_wait", iWait);
	}

	private Reply searchFriends(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Object> list = new ArrayList<Object>();
		for (User o : users.values()) {
			if (o != me && !friendships.contains(pair(me, o)) && matches(o, f.get("key", ""))) {
				list.add(mini(o));
			}
		}
		int limit = num(f.get("limit"), 50);
		return ok("list", page(list, (Math.max(num(f.get("start"), 1), 1) - 1) * limit, limit));
	}

	/** The friend request SendAddFriendMsg sends: uid (me), fid (the person asked), msg. */
	private Reply addFriend(Form f) {
		User me = user(f.get("uid"));
		User other = user(f.get("fid"));
		if (me == null || other == null || me == other) {
			return fail("unknown user");
		}
		if (friendships.contains(pair(me, other))) {
			return fail("already friends");
		}
		for (FriendRequest r : requests) {
			if (pair(r.from, r.to).equals(pair(me, other))) {
				return fail("a request is already waiting");
			}
		}
		FriendRequest r = new FriendRequest();
		r.id = nextId++;
		r.from = me;
		r.to = other;
		r.msg = f.get("msg", "");
		requests.add(r);
		return ok("id", r.id);
	}

	private Reply setFriendStatus(Form f) {
		int id = num(f.get("ufid"), -1);
		for (FriendRequest r : requests) {
			if (r.id == id) {
				requests.remove(r);
				if ("1".equals(f.get("stat"))) {
					friendships.add(pair(r.from, r.to));
				}
				return ok("msg", "ok");
			}
		}
		return fail("no such friend request");
	}

	private Reply delFriend(Form f) {
		User me = user(f.get("uid"));
		User other = user(f.get("fid"));
		if (me == null || other == null || !friendships.remove(pair(me, other))) {
			return fail("not friends");
		}
		remarks.remove(me.id + ":" + other.id);
		remarks.remove(other.id + ":" + me.id);
		return ok("msg", "friend removed");
	}

	/** The app sends only the friend's id; the remark belongs to the user who logged in last. */
	private Reply remark(Form f) {
		User friend = user(f.get("uid"));
		if (friend == null || lastLogin == null || !friendships.contains(pair(lastLogin, friend))) {
			return fail("not a friend");
		}
		remarks.put(lastLogin.id + ":" + friend.id, f.get("remark_name", ""));
		return ok("msg", "remark saved");
	}

	private Reply friendVideos(Form f) {
		User friend = user(f.get("fid"));
		if (friend == null) {
			return fail("unknown user");
		}
		// the caller is not named, so group-shared videos are shown as friend-shared ones
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			if (v.owner == friend && v.shareWay.matches("[234]")) {
				list.add(v);
			}
		}
		return ok("list", byPage(list, f));
	}

	private Reply addGroup(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		UserGroup g = new UserGroup();
		g.id = nextId++;
		g.owner = me;
		g.name = f.get("ug.name", "");
		g.remark = f.get("ug.remark", "");
		for (String id : f.get("members", "").split("[,\\s]+")) {
			User m = user(id);
			if (m != null && friendships.contains(pair(me, m))) {
				g.members.add(m.id);
			}
		}
		groups.add(g);
		return ok("gid", "" + g.id);
	}

	private Reply userGroups(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Object> list = new ArrayList<Object>();
		for (UserGroup g : groups) {
			if (g.owner == me) {
				list.add(obj("id", "" + g.id, "name", g.name, "remark", g.remark, "members", g.members));
			}
		}
		return ok("list", page(list, num(f.get("start"), 0), num(f.get("limit"), 100)));
	}

	// ------------------------------------------------------------------ videos

	private Video newVideo(User owner, String type, Form f) {
		Video v = new Video();
		v.id = nextId++;
		v.owner = owner;
		v.type = type;
		v.vgId = f.get("liveVideoInfo.vgId", "1");
		v.shareWay = f.get("liveVideoInfo.shareWay", "4");
		v.title = f.get("liveVideoInfo.title", "");
		v.describe = f.get("liveVideoInfo.describe", "");
		v.liveTemplatePath = owner.templatePath;
		videos.add(v);
		return v;
	}

	private List<Video> newestFirst() {
		List<Video> list = new ArrayList<Video>(videos);
		Collections.reverse(list);
		return list;
	}

	private String groupName(String vgId) {
		for (Map<String, Object> g : videoGroups) {
			if (g.get("id").equals(vgId)) {
				return (String) g.get("grName");
			}
		}
		return "";
	}

	/** One record in every shape the app reads (feed, space, recommend). */
	private Map<String, Object> videoJson(Video v) {
		User o = v.owner;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(v.created));
		int commentCount = 0;
		for (Comment c : comments) {
			if (c.video == v) {
				commentCount++;
			}
		}
		return obj("id", v.id, "title", v.title, "name", v.title, "type", v.type, "liveTime", obj("time", date),
				"date", date, "playTime", v.playTime, "describe", v.describe, "playCount", "" + v.playCount,
				"praiseCount", "" + v.praiseCount, "commentCount", "" + commentCount, "shareWay", v.shareWay,
				"isLive", v.isLive, "vgId", v.vgId, "liveUrl", v.playUrl, "videoUrl", v.playUrl, "zbFilePath", v.playUrl,
				"playWebPath", v.playUrl, "liveImgUrl", v.cover, "screenShotsImgUrl", v.cover, "logoImgUrl", o.logoImgUrl,
				"nickName", o.nickName, "userName", o.userName, "user", obj("logoImgUrl", o.logoImgUrl, "nickName",
						o.nickName, "userName", o.userName), "liveTemplatePath", v.liveTemplatePath, "pwd", v.pwd,
				"chName", groupName(v.vgId), "chImg", "");
	}

	private List<Object> videoList(List<Video> list, int offset, int limit) {
		List<Object> out = new ArrayList<Object>();
		for (Object v : page(list, offset, limit)) {
			out.add(videoJson((Video) v));
		}
		return out;
	}

	/** The space shape (space lists, recommend) shows liveTime as it comes: the date, not the feed's {"time": ...}. */
	private List<Object> spaceList(List<Video> list, int offset, int limit) {
		List<Object> out = videoList(list, offset, limit);
		for (Object o : out) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) o;
			m.put("liveTime", m.get("date"));
		}
		return out;
	}

	/** Paging by page number (1, 2, 3, ...). */
	private List<Object> byPage(List<Video> list, Form f) {
		int limit = num(f.get("limit"), 10);
		return videoList(list, (Math.max(num(f.get("start"), 1), 1) - 1) * limit, limit);
	}

	private static List<Object> page(List<?> list, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), list.size());
		return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + Math.max(limit, 0))));
	}

	private Reply videoList(Form f) {
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			if (v.shareWay.equals("4") && v.vgId.equals(f.get("vgid"))) {
				list.add(v);
			}
		}
		Collections.sort(list, new Comparator<Video>() {
			public int compare(Video a, Video b) {
				return b.isLive - a.isLive;
			}
		});
		return ok("list", byPage(list, f));
	}

	private boolean contains(Video v, String key) {
		return (v.title + "\n" + v.describe).toLowerCase().contains(key.toLowerCase());
	}

	private Reply searchVideos(Form f) {
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			if (v.shareWay.equals("4") && contains(v, f.get("key", ""))) {
				list.add(v);
			}
		}
		return ok("list", byPage(list, f));
	}

	private Reply myVideos(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			if (v.owner == me && (!f.has("key") || contains(v, f.get("key")))) {
				list.add(v);
			}
		}
		return ok("list", byPage(list, f));
	}

	private Reply deleteVideo(Form f) {
		Video v = video(f.get("liveid"));
		if (v != null) {
			videos.remove(v);
			for (Comment c : new ArrayList<Comment>(comments)) {
				if (c.video == v) {
					comments.remove(c);
				}
			}
		}
		// the app repeats this call until it succeeds, so a video already gone counts as deleted
		return ok("msg", "deleted");
	}

	private Reply editVideo(String id, String title, String describe, String shareWay) {
		Video v = video(id);
		if (v == null || (shareWay != null && !shareWay.matches("[1-4]"))) {
			return fail("unknown video or share scope");
		}
		if (title != null) {
			v.title = title;
		}
		if (describe != null) {
			v.describe = describe;
		}
		if (shareWay != null) {
			v.shareWay = shareWay;
		}
		return ok("msg", "saved");
	}

	private Reply count(Form f, boolean praise) {
		Video v = video(f.get("lid"));
		if (v == null) {
			return fail("unknown video");
		}
		if (praise) {
			v.praiseCount++;
		} else {
			v.playCount++;
		}
		return ok("playCount", "" + v.playCount, "praiseCount", "" + v.praiseCount);
	}

	// ------------------------------------------------------------------ live

	private Map<String, Object> leastUsedServer() {
		Map<String, Object> best = liveServers.get(0);
		int fewest = Integer.MAX_VALUE;
		for (Map<String, Object> s : liveServers) {
			int n = 0;
			for (Video v : videos) {
				n += v.isLive == 1 && s.get("id").equals(v.server) ? 1 : 0;
			}
			if (n < fewest) {
				fewest = n;
				best = s;
			}
		}
		return best;
	}

	private Reply liveServerList(Form f) {
		if (user(f.get("uid")) == null) {
			return fail("unknown user");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> s : liveServers) {
			list.add(obj("id", s.get("id"), "serverName", s.get("serverName")));
		}
		return ok("list", list);
	}

	private Reply channelList(Form f) {
		String gid = f.get("gid", "");
		if (!gid.startsWith("u_") || user(gid.substring(2)) == null) {
			return fail("unknown user");
		}
		return ok("list", channels);
	}

	private Reply startLive(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		Map<String, Object> server = leastUsedServer();
		for (Map<String, Object> s : liveServers) {
			if (s.get("id").equals(f.get("liveVideoInfo.lssId"))) {
				server = s;
			}
		}
		Video v = newVideo(me, "1", f);
		v.server = (String) server.get("id");
		v.isLive = 1;
		v.playUrl = server.get("rtmp") + "/u" + me.id + "-" + v.id;
		return ok("id", "" + v.id, "path", v.playUrl);
	}

	private Reply isLive(Form f) {
		Video v = video(f.get("liveid"));
		if (v == null) {
			return fail("unknown video");
		}
		v.lastSeen = System.currentTimeMillis();
		if ("1".equals(f.get("isLive"))) {
			v.isLive = 1;
		} else {
			end(v, v.lastSeen);
		}
		return ok("msg", "ok");
	}

	private Reply stopLive(Form f) {
		Video v = video(f.get("liveid"));
		if (v == null) {
			return fail("unknown video");
		}
		end(v, System.currentTimeMillis());
		return ok("msg", "stopped");
	}

	private void end(Video v, long at) {
		if (v.isLive == 1) {
			v.isLive = 0;
			long s = Math.max(0, at - v.created) / 1000;
			if (v.type.equals("1")) {
				v.playTime = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
			}
		}
	}

	private void expireLives() {
		long now = System.currentTimeMillis();
		for (Video v : videos) {
			if (v.type.equals("1") && v.isLive == 1 && now - v.lastSeen > LIVE_TIMEOUT_MS) {
				end(v, v.lastSeen);
			}
		}
	}

	private Reply upLiveImg(Form f) throws IOException {
		Video v = video(f.get("liveid"));
		Form.Part file = f.file("myUpload");
		if (v == null || file == null || !(v.owner.id + "").equals(f.get("uid"))) {
			return fail("not your video, or no image");
		}
		v.cover = save("cover", "cover" + v.id, file);
		v.lastSeen = System.currentTimeMillis();
		// the app takes the text from "http:" up to the last character: a bare JSON string
		return new Reply(200, v.cover);
	}

	private Reply externalLive(Form f) throws IOException {
		User me = user(f.get("uid"));
		String url = f.get("liveVideoInfo.liveUrl", "");
		if (me == null || !url.contains("rtmp")) {
			return fail("unknown user or not an rtmp address");
		}
		Video v = newVideo(me, "4", f);
		v.isLive = 1;
		v.playUrl = url;
		Form.Part cover = f.file("myUpload");
		if (cover != null) {
			v.cover = save("cover", "cover" + v.id, cover);
		}
		return ok("id", "" + v.id);
	}

	private Reply setLiveTemplate(Form f) {
		User me = user(f.get("uid"));
		String ltid = f.get("ltid", "");
		if (me == null) {
			return fail("unknown user");
		}
		if (ltid.length() == 0) {
			me.templatePath = "";
			return ok("msg", "template cleared");
		}
		for (Map<String, Object> t : liveTemplates) {
			if (t.get("id").equals(ltid)) {
				me.templatePath = (String) t.get("templatePath");
				return ok("msg", "template set");
			}
		}
		return fail("unknown template");
	}

	// ------------------------------------------------------------------ comments

	private Reply addComment(Form f) {
		User me = user(f.get("uid"));
		Video v = video(f.get("liveid"));
		String content = f.get("content", "");
		if (me == null || v == null || content.trim().length() == 0) {
			return fail("unknown user or video, or empty comment");
		}
		Comment c = new Comment();
		c.id = nextId++;
		c.video = v;
		c.user = me;
		c.content = content;
		comments.add(c);
		return ok("id", "" + c.id);
	}

	private Reply commentList(Form f) {
		Video v = video(f.get("liveid"));
		if (v == null) {
			return fail("unknown video");
		}
		v.lastSeen = System.currentTimeMillis();
		int after = num(f.get("start"), 0);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<Object> list = new ArrayList<Object>();
		for (Comment c : comments) {
			if (c.video == v && c.id > after) {
				list.add(obj("id", "" + c.id, "date", fmt.format(new Date(c.date)), "userImg", c.user.logoImgUrl,
						"uName", c.user.nickName, "content", c.content, "uid", "" + c.user.id, "replys", c.replies));
			}
		}
		return ok("list", list);
	}

	private Reply reply(Form f) {
		int id = num(f.get("plid"), -1);
		User me = user(f.get("huid"));
		String content = f.get("content", "");
		for (Comment c : comments) {
			if (c.id == id && me != null && content.trim().length() > 0) {
				c.replies.add(obj("huid", "" + me.id, "huName", f.get("huName", me.nickName), "buid", f.get("buid", ""),
						"buName", f.get("buName", ""), "content", content, "userImg", me.logoImgUrl,
						"date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				return ok("msg", "replied");
			}
		}
		return fail("unknown comment or user, or empty reply");
	}

	// ------------------------------------------------------------------ recommend

	private Reply recommend(Form f) {
		String type = f.get("type", "");
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			if (v.shareWay.equals("4") && (type.length() == 0 || v.type.equals(type))) {
				list.add(v);
			}
		}
		Collections.sort(list, new Comparator<Video>() {
			public int compare(Video a, Video b) {
				return (b.playCount + b.praiseCount) - (a.playCount + a.praiseCount);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Object o : spaceList(list, 0, 10)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) o;
			Map<String, Object> inner = obj("", m.get("id"));
			inner.putAll(m);
			out.add(obj("", inner));
		}
		return ok("list", out);
	}

	/** type "1": lives on air; "2": replays (ended lives and uploads); other: the rest. */
	private Reply recommendList(Form f) {
		String type = f.get("type", "");
		List<Video> list = new ArrayList<Video>();
		for (Video v : newestFirst()) {
			boolean onAir = v.type.equals("1") && v.isLive == 1;
			boolean replay = (v.type.equals("1") && v.isLive == 0) || v.type.equals("2");
			boolean match = type.equals("1") ? onAir : type.equals("2") ? replay : !onAir && !replay;
			if (v.shareWay.equals("4") && match) {
				list.add(v);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Object o : spaceList(list, num(f.get("start"), 0), num(f.get("limit"), 10))) {
			out.add(obj("lps", o));
		}
		return ok("list", out);
	}

	// ------------------------------------------------------------------ upload and multi-screen

	private Reply upLiveVideo(Form f) throws IOException {
		User me = user(f.get("uid"));
		String name = f.get("fileName", "");
		File file = new File(home, "files/" + name);
		if (me == null || name.length() == 0 || name.contains("/") || name.contains("\\") || !file.isFile()) {
			return new Reply(400, obj("success", false, "msg", "unknown user, or no such file on FTP"));
		}
		Video v = newVideo(me, f.get("liveVideoInfo.type", "2"), f);
		v.playUrl = base + "files/" + name;
		v.playTime = duration(file);
		// The app sends no picture with an upload: the backend makes the cover; this one is a plain picture.
		v.cover = picture("cover" + v.id + ".png", Color.GRAY, new int[][] { { 0, 0, 1920, 1080 } });
		return ok("id", "" + v.id);
	}

	/** The length of an MP4 (from its mvhd box) as hh:mm:ss; "00:00:00" when the file holds none. */
	private static String duration(File file) throws IOException {
		byte[] head;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			head = new byte[(int) Math.min(in.length(), 4 << 20)];
			in.readFully(head);
			if (in.length() > head.length) {
				// the moov box is often at the end
				byte[] tail = new byte[head.length];
				in.seek(in.length() - tail.length);
				in.readFully(tail);
				long s = mvhdSeconds(tail);
				if (s >= 0) {
					return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
				}
			}
		}
		long s = Math.max(0, mvhdSeconds(head));
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static long mvhdSeconds(byte[] b) {
		for (int i = 0; i + 32 < b.length; i++) {
			if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
				boolean v1 = b[i + 4] == 1;
				int at = i + 8 + (v1 ? 16 : 8);
				if (at + (v1 ? 12 : 8) > b.length) {
					return -1;
				}
				long scale = be(b, at, 4);
				long length = be(b, at + 4, v1 ? 8 : 4);
				return scale > 0 ? length / scale : -1;
			}
		}
		return -1;
	}

	private static long be(byte[] b, int at, int n) {
		long v = 0;
		for (int i = 0; i < n; i++) {
			v = (v << 8) | (b[at + i] & 0xff);
		}
		return v;
	}

	/** winStr = "<sound window>;<url>|<angle>;<url>|<angle>;..." */
	private Reply multiScreen(Form f) {
		User me = user(f.get("uid"));
		boolean known = false;
		for (Map<String, Object> t : screenTemplates) {
			known |= t.get("id").toString().equals(f.get("tid"));
		}
		String[] wins = f.get("winStr", "").split(";");
		Video source = null;
		String first = null;
		for (int i = 1; i < wins.length; i++) {
			if (wins[i].length() > 0 && first == null) {
				first = wins[i].contains("|") ? wins[i].substring(0, wins[i].lastIndexOf('|')) : wins[i];
				for (Video v : videos) {
					source = v.playUrl.equals(first) ? v : source;
				}
			}
		}
		if (me == null || !known || first == null || first.length() == 0) {
			return new Reply(400, obj("success", false, "msg", "unknown user or template, or no video"));
		}
		Video v = newVideo(me, "2", f);
		v.playUrl = first;
		if (source != null) {
			v.cover = source.cover;
			v.playTime = source.playTime;
		}
		return ok("id", "" + v.id);
	}

	// ------------------------------------------------------------------ VIP and images

	private Reply regVip(Form f) {
		User me = user(f.get("uid"));
		if (me == null || me.userType.equals("1") || me.userType.equals("2")) {
			return fail("unknown user, or already VIP");
		}
		vipApplications.add(me.id);
		return ok("msg", "application recorded, waiting for verification");
	}

	private Reply setVipStat(Form f) {
		User u = user(f.get("uid"));
		if (u == null || !(u.userType.equals("1") || u.userType.equals("2"))) {
			return fail("not a VIP");
		}
		u.userType = "0";
		u.vipPast = true;
		return ok("msg", "ok");
	}

	private Reply pastVips() {
		List<Object> list = new ArrayList<Object>();
		for (User u : users.values()) {
			if (u.vipPast || u.userType.equals("1") || u.userType.equals("2")) {
				Video live = liveOf(u);
				list.add(obj("", u.id, "userName", u.userName, "logoImgUrl", u.logoImgUrl, "nickName", u.nickName,
						"isLive", live == null ? "0" : "1", "liveImgUrl", live == null ? "" : live.cover));
			}
		}
		return new Reply(200, obj("success", "true", "vips", list));
	}

	private List<Image> imagesOf(User u, String def) {
		List<Image> out = new ArrayList<Image>();
		for (Image i : images) {
			if ((u == null || i.owner == u) && (def == null || def.equals(i.def))) {
				out.add(i);
			}
		}
		return out;
	}

	private Reply uploadImages(Form f) throws IOException {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Object> ids = new ArrayList<Object>();
		for (Form.Part p : f.all("images")) {
			if (p.fileName != null && p.data.length > 0) {
				Image i = new Image();
				i.id = nextId++;
				i.owner = me;
				i.def = f.get("def", "-1");
				i.url = save("img", "img" + i.id, p);
				images.add(i);
				ids.add(i.id);
			}
		}
		return ids.isEmpty() ? fail("no image") : ok("list", ids);
	}

	private Reply deleteImage(Form f) {
		int id = num(f.get("imgid"), -1);
		for (Image i : images) {
			if (i.id == id) {
				images.remove(i);
				new File(home, i.url.substring(base.length())).delete();
				break;
			}
		}
		// an image already gone counts as deleted
		return ok("msg", "deleted");
	}

	private Reply vipImages(Form f) {
		User me = user(f.get("uid"));
		if (me == null) {
			return fail("unknown user");
		}
		List<Object> vipimg = new ArrayList<Object>(), admdef = new ArrayList<Object>(), vipdef = new ArrayList<Object>();
		for (Image i : images) {
			Map<String, Object> m = obj("", i.id, "imgFilePath", i.url, "userid", "" + i.owner.id);
			if (i.def.equals("0")) {
				vipdef.add(m);
			} else {
				if (i.owner == me) {
					vipimg.add(m);
				}
				if (i.owner.userType.equals("1")) {
					admdef.add(m);
				}
			}
		}
		return ok("vipimg", vipimg, "admdef", admdef, "vipdef", vipdef);
	}

	private Reply newsVote(Form f) {
		String article = f.get("", "");
		int[] votes = newsVotes.get(article);
		if (votes == null) {
			newsVotes.put(article, votes = new int[2]);
		}
		votes["praise".equals(f.get("type")) ? 0 : 1]++;
		return ok("praise", votes[0], "dislike", votes[1]);
	}

	// ------------------------------------------------------------------ helpers

	private User user(String id) {
		return id == null ? null : users.get(num(id, -1));
	}

	private Video video(String id) {
		int n = num(id, -1);
		for (Video v : videos) {
			if (v.id == n) {
				return v;
			}
		}
		return null;
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Stores an uploaded file under the home and returns the URL it is served at. */
	private String save(String dir, String name, Form.Part p) throws IOException {
		String ext = p.fileName == null ? "" : p.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
		String rel = dir + "/" + name + "-" + (nextFile++) + ext;
		File f = new File(home, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), p.data);
		return base + rel;
	}

	private static Reply ok(Object... kv) {
		Map<String, Object> m = obj("success", true);
		m.putAll(obj(kv));
		return new Reply(200, m);
	}

	private static Reply fail(String msg) {
		return new Reply(200, obj("success", false, "msg", msg));
	}
}
