// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Version check, login, logout, passwords, accounts of a mobile number, profile summary and pushed
 * messages; state in users.json, messages.json and settings.json.
 */
public class AccountApi {

	private final Store store;
	/** The accounts (userName) whose owners asked for a password reset, in order. */
	public final List<String> passwordResets = new ArrayList<String>();

	public AccountApi(StandInServer server) {
		store = server.store();
		server.register("/rs/global/checkvision", this::checkVersion);
		server.register("/rs/mobile/login", this::login);
		server.register("/rs/mobile/logout", this::logout);
		server.register("/rs/mobile/mobilUser", this::mobileUsers);
		server.register("/rs/mobile/myspace/forgetPassword", this::forgetPassword);
		server.register("/rs/mobile/myspace/changePassword", this::changePassword);
		server.register("/rs/mobile/myspace/myProfiles", this::myProfiles);
		server.register("/rs/mobile/message/meslist", this::messageList);
	}

	/**
	 * Versions are "major.minor.build". Same as or newer than the current one → "0"; same major.minor
	 * but an older build → "1" (optional update); an older major.minor, or no readable version → "2"
	 * (forced update).
	 */
	private void checkVersion(Call call) {
		long[] current = version(store.settings.version);
		long[] asked = version(call.str("curversion"));
		String code;
		if (asked == null || asked[0] < current[0] || asked[0] == current[0] && asked[1] < current[1]) {
			code = "2";
		} else if (asked[0] == current[0] && asked[1] == current[1] && asked[2] < current[2]) {
			code = "1";
		} else {
			code = "0";
		}
		call.put("strcode", code);
		call.put("updateUrl", call.url(store.settings.updatePath));
	}

	private static long[] version(String text) {
		String[] parts = text == null ? new String[0] : text.trim().split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			return new long[] { Long.parseLong(parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void login(Call call) {
		Store.User user = store.user(call.str("userName"));
		if (user == null || !user.password.equals(call.str("password"))) {
			throw new Call.Failure(-4, "用户名或密码错误");
		}
		JsonObject info = new JsonObject();
		info.addProperty("token", store.issueToken(user));
		info.addProperty("userName", user.userName);
		info.addProperty("nameCn", user.nameCn);
		info.addProperty("headPic", call.url(user.headPic));
		info.addProperty("credit", user.credit);
		info.addProperty("userLevel", user.userLevel);
		call.put("userInfo", info);
		call.put("commentWordNumMin", String.valueOf(store.settings.commentWordNumMin));
		call.put("commentWordNumMax", String.valueOf(store.settings.commentWordNumMax));
	}

	/** Ends the token's session. */
	private void logout(Call call) {
		call.user();
		store.dropToken(call.str("token"));
	}

	/** Notes a reset request for the account with this Chinese name and mobile number. */
	private void forgetPassword(Call call) {
		for (Store.User user : store.users) {
			if (user.nameCn.equals(call.str("nameCn")) && user.mobile.equals(call.str("mobile"))) {
				passwordResets.add(user.userName);
				return;
			}
		}
		throw new Call.Failure(-1, "姓名与手机号码不匹配");
	}

	private void changePassword(Call call) {
		Store.User user = call.user();
		String newPassword = call.str("newPassword");
		if (!user.password.equals(call.str("oldPassword"))) {
			throw new Call.Failure(-1, "原密码错误");
		}
		if (newPassword == null || newPassword.isEmpty()) {
			throw new Call.Failure(-1, "新密码不能为空");
		}
		user.password = newPassword;
	}

	private void mobileUsers(Call call) {
		String mobile = call.str("mobile");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.User user : store.users) {
			if (user.mobile.equals(mobile)) {
				JsonObject item = new JsonObject();
				item.addProperty("academy_name", user.academyName);
				item.addProperty("userName", user.userName);
				item.addProperty("user_des", user.nameCn);
				// The app shows this one as the academy's title.
				item.addProperty("username_cn", user.academyNameCn);
				item.addProperty("userlevel_", user.userLevel);
				item.addProperty("mobile", user.mobile);
				list.add(item);
			}
		}
		call.put("mobileUsersList", list);
	}

	private void myProfiles(Call call) {
		Store.User user = call.user();
		call.put("credit", user.credit);
		call.put("unReadMsgCount", String.valueOf(store.unreadCount(user)));
	}

	private void messageList(Call call) {
		Store.User user = call.user();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Store.Message message : call.page(store.messagesOf(user))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", message.id);
			item.addProperty("title", message.title);
			item.addProperty("content", message.content);
			item.addProperty("time", message.time);
			list.add(item);
		}
		call.put("sendmessageList", list);
		call.put("unReadMsgCount", store.unreadCount(user));
	}
}
