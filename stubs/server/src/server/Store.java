// Stand-in for the chat web service's data: the accounts, sessions, messages, media, contacts and
// reports it keeps (here in memory), and its configurations, countries and departments (read from
// the data files beside the server).
package server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class Store {

	/** One registered profile; its persistent id is "TchatchePass" + profileId. */
	static class Account {
		int profileId;
		String guid;
		String nickname, password, email;
		int sex;
		LocalDate birthDate;
		String country, department;
		boolean sendMailWSite, optinPartner;
		int idRole;
		int height, weight;
		int serviceType = -1;
		Integer datingSex, datingType;
		String comment = "";
		List<String> interests = new ArrayList<>();
		Date registered = new Date(), connectionDate = new Date(), previousLogin;
		String npdsChannelId, mobileIdentifier;
		Long volatileId;
		boolean connected, deleted;
		String latitude, longitude;
		/** an account is activated by the link of its activation mail; until then each sign-in counts a reminder */
		boolean activated;
		String activationKey;
		int activationReminders;
		Media picture;
		Set<String> buddies = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
		/** persistent id of each user who added this one as a buddy, with the date */
		Map<String, Date> followers = new LinkedHashMap<>();
		/** product id -> purchase token, and product id -> last RTDN state */
		Map<String, String> purchaseTokens = new HashMap<>();
		Map<String, Integer> rtdnStates = new HashMap<>();

		String persistentId() {
			return "TchatchePass" + profileId;
		}

		int age() {
			return birthDate == null ? 0 : java.time.Period.between(birthDate, LocalDate.now()).getYears();
		}

		boolean hasGps() {
			return latitude != null && longitude != null;
		}
	}

	/** An uploaded picture, sound or album image; albumId 0 = none (profile picture or message), 1 private, 2 public. */
	static class Media {
		long databaseId;
		int owner;
		int type;
		int albumId;
		String description;
		byte[] bytes;
		boolean censored;
	}

	static class Msg {
		long id;
		int from, to;
		String text;
		Date date = new Date();
		int priority;
		long originalMessageId;
		boolean read, automatic;
		List<Media> contents = new ArrayList<>();
		Set<Integer> hiddenFor = new LinkedHashSet<>();
	}

	static class Session {
		String guid;
		int profileId;
		String configurationId;
	}

	final Map<Integer, Account> accounts = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Long, Msg> messages = new LinkedHashMap<>();
	final Map<Long, Media> media = new HashMap<>();
	/** moderation reports, hotline mails and the mails sent to users (identifiers, activation), each kept as its values */
	final List<Map<String, String>> reports = new ArrayList<>();
	final List<Map<String, String>> hotlineMails = new ArrayList<>();
	final List<Map<String, String>> userMails = new ArrayList<>();
	int nextProfileId = 1, nextVolatileId = 1;
	long nextMessageId = 1, nextMediaId = 1;

	/** configuration id -> its values (keys of configurations.properties without the id prefix) */
	final Map<String, Properties> configurations = new HashMap<>();
	/** iso3, English label, French label */
	final List<String[]> countries = new ArrayList<>();
	/** iso3, identifier, label, latitude, longitude */
	final List<String[]> departments = new ArrayList<>();

	Store(Path dataDir) throws IOException {
		Properties all = new Properties();
		try (Reader r = Files.newBufferedReader(dataDir.resolve("configurations.properties"), StandardCharsets.UTF_8)) {
			all.load(r);
		}
		for (String key : all.stringPropertyNames()) {
			int dot = key.lastIndexOf('.');
			configurations.computeIfAbsent(key.substring(0, dot), k -> new Properties())
					.setProperty(key.substring(dot + 1), all.getProperty(key).trim());
		}
		countries.addAll(readLines(dataDir.resolve("countries.txt")));
		departments.addAll(readLines(dataDir.resolve("departments.txt")));
	}

	/** Lines of a ;-separated file, without blank lines and # comments. */
	private static List<String[]> readLines(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split(";", -1));
		}
		return rows;
	}

	Account byPersistentId(String persistentId) {
		if (persistentId != null && persistentId.startsWith("TchatchePass")) {
			try {
				return live(accounts.get(Integer.parseInt(persistentId.substring(12))));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	Account byVolatileId(long volatileId) {
		for (Account a : accounts.values())
			if (!a.deleted && a.volatileId != null && a.volatileId == volatileId)
				return a;
		return null;
	}

	Account byNickname(String nickname) {
		for (Account a : accounts.values())
			if (a.nickname.equalsIgnoreCase(nickname))
				return a;
		return null;
	}

	Account byEmail(String email) {
		for (Account a : accounts.values())
			if (a.email != null && a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	Account live(Account a) {
		return a == null || a.deleted ? null : a;
	}
}
