// Part of the stand-in for the app's backend server (stubs/server): not the app's code.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The stand-in's state, in memory, loaded from the seed files (UTF-8 JSON, `//` comments allowed)
 * in stubs/server/seed/ relative to the working directory, or in the directory named by the system
 * property `standin.seedDir`. Each server has its own store, so each test starts from the seed.
 */
public class Store {

	public static class User {
		public String userName;
		public String password;
		public String nameCn;
		/** "1" male, "2" female. */
		public String sex;
		public String mobile;
		/** "4" student, "3" college manager, "2" department manager. */
		public String userLevel;
		public String academyName;
		public String academyNameCn;
		public String departmentId;
		public String credit;
		/** A path of this server (see {@link Call#url}). */
		public String headPic;
	}

	public static class Message {
		public String id;
		public String userName;
		public String type;
		public String title;
		public String content;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String time;
		public boolean read;
	}

	public static class Settings {
		/** The app version the stand-in holds as current, "major.minor.build". */
		public String version;
		public String updatePath;
		public int commentWordNumMin;
		public int commentWordNumMax;
	}

	private static class Session {
		final User user;
		final long issued;

		Session(User user, long issued) {
			this.user = user;
			this.issued = issued;
		}
	}

	final File seedDir = new File(System.getProperty("standin.seedDir", "stubs/server/seed"));

	public final List<User> users = load("users.json", new TypeToken<List<User>>() {}.getType());
	public final List<Message> messages = load("messages.json", new TypeToken<List<Message>>() {}.getType());
	public final Settings settings = load("settings.json", Settings.class);
	/** Files served under /files/ that are not in the seed's files/ directory, by path. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** 0 = tokens never expire. */
	private long tokenLifetimeMs = Long.getLong("standin.tokenLifetimeMs", 0L);

	/** Reads a seed file into the given type. */
	public <T> T load(String file, Type type) {
		try (Reader in = new InputStreamReader(new FileInputStream(new File(seedDir, file)), "UTF-8")) {
			return new Gson().fromJson(in, type);
		} catch (IOException e) {
			throw new IllegalStateException("seed file " + file + " in " + seedDir.getAbsolutePath(), e);
		}
	}

	/** A file served at the path ("/files/…"), or null. */
	public byte[] file(String path) {
		byte[] data = files.get(path);
		if (data == null && !path.contains("..")) {
			File f = new File(seedDir, path.substring(1));
			if (f.isFile()) {
				try {
					data = Files.readAllBytes(f.toPath());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return data;
	}

	public synchronized void setTokenLifetimeMs(long tokenLifetimeMs) {
		this.tokenLifetimeMs = tokenLifetimeMs;
	}

	public User user(String userName) {
		for (User user : users) {
			if (user.userName.equals(userName)) {
				return user;
			}
		}
		return null;
	}

	public synchronized String issueToken(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new Session(user, System.currentTimeMillis()));
		return token;
	}

	public synchronized void dropToken(String token) {
		sessions.remove(token);
	}

	/** The token's user; −3 when the token is unknown, −5 when it is older than the token lifetime. */
	public synchronized User userOfToken(String token) {
		Session session = token == null ? null : sessions.get(token);
		if (session == null) {
			throw new Call.Failure(-3, "登录信息已失效，请重新登录");
		}
		if (tokenLifetimeMs > 0 && System.currentTimeMillis() - session.issued > tokenLifetimeMs) {
			throw new Call.Failure(-5, "登录已过期，请重新登录");
		}
		return session.user;
	}

	/** The user's messages, newest first. */
	public List<Message> messagesOf(User user) {
		List<Message> list = new ArrayList<Message>();
		for (Message message : messages) {
			if (message.userName.equals(user.userName)) {
				list.add(message);
			}
		}
		list.sort((a, b) -> b.time.compareTo(a.time));
		return list;
	}

	public int unreadCount(User user) {
		int count = 0;
		for (Message message : messagesOf(user)) {
			if (!message.read) {
				count++;
			}
		}
		return count;
	}
}
