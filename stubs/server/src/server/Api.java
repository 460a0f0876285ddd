// Stand-in for the chat web service's endpoints: one small method per request the app sends,
// computing each answer from the request and from what earlier requests stored.
package server;

import server.ChatServer.Endpoint;
import server.ChatServer.Out;
import server.ChatServer.Req;
import server.ChatServer.Route;
import server.Store.Account;
import server.Store.Media;
import server.Store.Msg;
import server.Store.Session;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import static server.ChatServer.esc;

class Api {

	// Constants of the app: ACCOUNT_PSEUDO_REGEXP, ACCOUNT_PASSWORD_REGEXP, ACCOUNT_EMAIL_REGEXP
	static final String PSEUDO = "^([a-zA-Z0-9]){3,15}$";
	static final String PASSWORD = "^\\w{6,25}$";
	static final String EMAIL = "^(?!.{101})[^\\W][a-zA-Z0-9_.-]+(\\.[a-zA-Z0-9_]+)*\\@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_]+)*\\.[a-zA-Z]{2,4}$";
	/** a page of last registered profiles (the app's SEARCH_MAX_NUMBER_PER_PAGE) */
	static final int LAST_REGISTERED_MAX = 40;

	private final Store store;

	Api(Store store) {
		this.store = store;
	}

	Map<String, Route> routes() {
		Map<String, Route> r = new HashMap<>();
		chat(r, "configuration", this::configuration);
		chat(r, "ipaddress/blocked", this::ipAddressBlocked);
		chat(r, "allowedtoconnect", this::allowedToConnect);
		chat(r, "localization", this::localization);
		chat(r, "countries", this::countries);
		chat(r, "departments", this::departments);
		chat(r, "email/dns", this::emailDns);
		chat(r, "email/domain", this::emailDomain);
		chat(r, "profile/create", this::createProfile);
		chat(r, "profile/id", this::profileId);
		chat(r, "profile/identifiers", this::profileIdentifiers);
		chat(r, "profile/sendidentifiers", this::sendIdentifiers);
		chat(r, "login", this::login);
		chat(r, "npds/usermatchchannel", this::npdsUserMatchChannel);
		chat(r, "rtdn/states", this::rtdnStates);
		logged(r, "logout", this::logout);
		logged(r, "live/connect", this::connectToLive);
		logged(r, "live/gps", this::gps);
		logged(r, "live/user", this::userToLive);
		logged(r, "profile", this::profile);
		logged(r, "profile/update", this::updateProfile);
		logged(r, "profile/personalinformations", this::personalInformations);
		logged(r, "profile/description/delete", this::deleteDescription);
		logged(r, "profile/activationremindercount", this::activationReminderCount);
		logged(r, "profile/delete", this::deleteProfile);
		logged(r, "profile/state", this::profileState);
		logged(r, "profile/picture/censored", this::pictureCensored);
		logged(r, "profile/picture/delete", this::deletePicture);
		logged(r, "profile/reportabuse", this::reportAbuseUser);
		logged(r, "profiles", this::profiles);
		logged(r, "profiles/count", this::profilesCount);
		logged(r, "profiles/lastregistered", this::lastRegistered);
		logged(r, "profiles/womanfollowers", this::womanFollowers);
		logged(r, "dialog/messages/get", (q, o) -> dialogs(q, o, false));
		logged(r, "dialog/messages/get/usersonlines", (q, o) -> dialogs(q, o, true));
		logged(r, "dialog/messages/send", (q, o) -> send(q, o, false));
		logged(r, "dialog/messages/send/auto", (q, o) -> send(q, o, true));
		logged(r, "dialog/messages/read", this::markAsRead);
		logged(r, "dialog/messages/count", this::newMessagesCounter);
		logged(r, "dialog/messages/reportabuse", this::reportAbuseMessage);
		logged(r, "dialog/delete", this::deleteDialog);
		logged(r, "contacts", this::contacts);
		logged(r, "contacts/add", this::addContact);
		logged(r, "contacts/delete", this::deleteContact);
		logged(r, "content/upload", this::upload);
		logged(r, "content/declarepictureprofile", this::declarePicture);
		logged(r, "content/delete", this::deleteContent);
		logged(r, "content/move", this::moveContent);
		logged(r, "rtdn/purchasetoken", this::purchaseToken);
		logged(r, "hotline/mail", this::hotlineMail);
		return r;
	}

	private static void chat(Map<String, Route> r, String function, Endpoint e) {
		r.put(function, new Route(false, e));
	}

	private static void logged(Map<String, Route> r, String function, Endpoint e) {
		r.put(function, new Route(true, e));
	}

	// ---------------------------------------------------------------- writing entities

	private static String attrs(Object... nameValues) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
			if (nameValues[i + 1] != null)
				b.append(' ').append(nameValues[i]).append("=\"").append(esc(nameValues[i + 1].toString())).append('"');
		return b.toString();
	}

	private static String time(Date d) {
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
	}

	private String content(Req q, Media m) {
		return "<content" + attrs("base", q.mediaBase, "id", m.databaseId, "type", m.type, "databaseId", m.databaseId,
				"albumId", m.albumId, "externalUrl", q.mediaBase + "?id=" + m.databaseId) + "/>";
	}

	private List<Media> album(Account a, boolean withPrivate) {
		List<Media> list = new ArrayList<>();
		for (Media m : store.media.values())
			if (m.owner == a.profileId && (m.albumId == 2 || (withPrivate && m.albumId == 1)))
				list.add(m);
		list.sort(Comparator.comparingLong(m -> m.databaseId));
		return list;
	}

	/** The user element of a for the viewer: its albums (private ones for its owner only), interests and dating details on demand. */
	private String user(Req q, Account a, boolean albums, boolean interests, boolean details) {
		boolean self = q.me != null && q.me.profileId == a.profileId;
		List<Media> album = album(a, self);
		StringBuilder b = new StringBuilder("<user").append(attrs("persistentId", a.persistentId(), "profileId", a.profileId,
				"volatileId", a.connected ? a.volatileId : null, "nickname", a.nickname, "sex", a.sex,
				"birthDate", a.birthDate, "age", a.birthDate == null ? null : a.age(), "country", a.country,
				"department", a.department, "comment", a.comment, "withImagesInAlbums", !album.isEmpty(),
				"serviceType", details && a.serviceType > 0 ? a.serviceType : null, "height", details && a.height > 0 ? a.height : null,
				"weight", details && a.weight > 0 ? a.weight : null, "latitude", a.latitude, "longitude", a.longitude,
				"connected", a.connected, "connectionDate", time(a.connectionDate), "vip", true,
				"mail", self ? a.email : null)).append('>');
		if (a.picture != null)
			b.append(content(q, a.picture));
		if (albums) {
			b.append("<contentsAlbums>");
			for (Media m : album)
				b.append(content(q, m));
			b.append("</contentsAlbums>");
		}
		if (interests)
			for (String i : a.interests)
				b.append("<interest>").append(esc(i)).append("</interest>");
		if (details && a.datingSex != null)
			b.append("<datingInformations").append(attrs("sex", a.datingSex, "type", a.datingType)).append("/>");
		return b.append("</user>").toString();
	}

	private String user(Req q, Account a) {
		return user(q, a, false, false, true);
	}

	private void users(Req q, Out o, List<Account> list) {
		for (Account a : list)
			o.xml.append(user(q, a));
	}

	// ---------------------------------------------------------------- configuration and places

	/** The configuration named by the request (or by its session); null after setting code 2 when unknown. */
	private Properties cfg(Req q, Out o) {
		String id = q.session != null ? q.session.configurationId : q.get("configurationId");
		Properties p = id == null ? null : store.configurations.get(id);
		if (p == null)
			o.code = 2;
		return p;
	}

	private static List<String> list(Properties p, String key) {
		List<String> l = new ArrayList<>();
		for (String s : p.getProperty(key, "").split(","))
			if (!s.isBlank())
				l.add(s.trim());
		return l;
	}

	private void configuration(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p == null)
			return;
		o.xml.append("<configuration").append(attrs("allowOffline", Boolean.parseBoolean(p.getProperty("allowOffline")),
				"allowNpdsRequest", Boolean.parseBoolean(p.getProperty("allowNpdsRequest")))).append('>');
		for (String host : list(p, "dnsBlacklist"))
			o.scalar("dnsBlacklist", host);
		for (String t : list(p, "itRefreshTimers"))
			o.scalar("itRefreshTimer", t);
		for (String a : list(p, "itRefreshActions"))
			o.scalar("itRefreshAction", a);
		o.xml.append("</configuration>");
	}

	private void ipAddressBlocked(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p != null)
			o.scalar("blocked", list(p, "blockedIpAddresses").contains(q.remoteAddress));
	}

	/** The department (iso3, identifier, label, latitude, longitude) nearest to the request's latitude and longitude, or null. */
	private String[] nearestDepartment(Req q) {
		String lat = q.get("latitude"), lon = q.get("longitude");
		if (lat == null || lon == null)
			return null;
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] d : store.departments) {
			double distance = meters(lat, lon, d[3], d[4]);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = d;
			}
		}
		return best;
	}

	private void allowedToConnect(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p == null)
			return;
		String[] d = nearestDepartment(q);
		boolean allowed = d == null || !list(p, "blockedCountries").contains(d[0]);
		o.scalar("allowed", allowed);
		if (!allowed)
			o.scalar("name", p.getProperty("redirectName")).scalar("url", p.getProperty("redirectUrl"));
	}

	private void localization(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		String[] d = nearestDepartment(q);
		if (d == null)
			o.code = 1;
		else
			o.scalar("countryCode", d[0]).scalar("subdivisionId", d[1]);
	}

	private void countries(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		boolean fr = "fr".equals(q.get("language"));
		for (String[] c : store.countries)
			o.xml.append("<country").append(attrs("isoApha3Code", c[0], "label", fr ? c[2] : c[1])).append("/>");
	}

	private void departments(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		for (String[] d : store.departments)
			if (d[0].equalsIgnoreCase(q.get("country")))
				o.xml.append("<department").append(attrs("identifier", d[1], "label", d[2])).append("/>");
	}

	private static String domain(String email) {
		return email == null || email.indexOf('@') < 0 ? "" : email.substring(email.lastIndexOf('@') + 1).toLowerCase();
	}

	/** The e-mail's domain is a well-formed host name (no name server is reachable from here). */
	private void emailDns(Req q, Out o) {
		if (cfg(q, o) != null)
			o.scalar("dnsValid", domain(q.get("email")).matches("([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}"));
	}

	private void emailDomain(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p != null) {
			String domain = domain(q.get("email"));
			o.scalar("domainValid", !domain.isEmpty() && !list(p, "emailDomainBlacklist").contains(domain));
		}
	}

	// ---------------------------------------------------------------- accounts and sessions

	private static int minimumAge(Properties p) {
		return Integer.parseInt(p.getProperty("minimumAge", "18"));
	}

	private static LocalDate date(String s) {
		try {
			return s == null ? null : LocalDate.parse(s.trim());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private void createProfile(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p == null)
			return;
		String login = q.get("login"), password = q.get("password"), email = q.get("email");
		LocalDate birth = date(q.get("birthDate"));
		int sex = q.integer("sex", -1);
		if (login == null || !login.matches(PSEUDO))
			o.code = 2011;
		else if (store.byNickname(login) != null)
			o.code = 2003;
		else if (password == null || !password.matches(PASSWORD))
			o.code = 2007;
		else if (email == null || !email.matches(EMAIL))
			o.code = 2004;
		else if (store.byEmail(email) != null)
			o.code = 2005;
		else if (sex < 0 || sex > 2)
			o.code = 2008;
		else if (birth == null || birth.isAfter(LocalDate.now()))
			o.code = 2002;
		else if (java.time.Period.between(birth, LocalDate.now()).getYears() < minimumAge(p))
			o.code = 2001;
		if (o.code != 0)
			return;
		Account a = new Account();
		a.profileId = store.nextProfileId++;
		a.guid = UUID.randomUUID().toString();
		a.nickname = login;
		a.password = password.toLowerCase();
		a.email = email;
		a.sex = sex;
		a.birthDate = birth;
		a.country = q.get("country");
		a.department = q.get("department");
		a.sendMailWSite = q.bool("sendMailWSite");
		a.optinPartner = q.bool("optinPartner");
		a.height = q.integer("size", 0);
		a.weight = q.integer("millinery", 0);
		a.idRole = q.integer("idRole", 0);
		a.activationKey = UUID.randomUUID().toString();
		store.accounts.put(a.profileId, a);
		store.userMails.add(Map.of("email", a.email, "nickname", a.nickname, "activation", q.base + "activate?key=" + a.activationKey));
	}

	private void profileId(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		String nickname = q.get("nickname");
		for (Account a : store.accounts.values())
			if (!a.deleted && a.guid.equals(q.get("guid")) && (nickname == null || a.nickname.equalsIgnoreCase(nickname))) {
				o.scalar("userId", a.profileId);
				return;
			}
		o.code = 2033;
	}

	private void profileIdentifiers(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		String name = q.get("nickName");
		Account a = name == null ? null : store.live(name.contains("@") ? store.byEmail(name) : store.byNickname(name));
		if (a == null)
			o.code = 2033;
		else
			o.scalar("pseudo", a.nickname).scalar("password", a.password);
	}

	private void sendIdentifiers(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		String email = q.get("email");
		Account a = email == null ? null : store.live(store.byEmail(email));
		if (email == null || !email.matches(EMAIL))
			o.code = 2004;
		else if (a == null)
			o.code = 2016;
		else
			store.userMails.add(Map.of("email", a.email, "nickname", a.nickname, "password", a.password));
	}

	private void login(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		Account a;
		if (q.get("userId") != null) {
			a = store.accounts.get(q.integer("userId", -1));
			if (a == null)
				o.code = 2033;
		} else {
			String login = q.get("login");
			a = login == null ? null : login.contains("@") ? store.byEmail(login) : store.byNickname(login);
			if (login == null || !(login.matches(PSEUDO) || login.matches(EMAIL)))
				o.code = 2011;
			else if (a == null)
				o.code = 2033;
			else if (!a.deleted && !a.password.equals(String.valueOf(q.get("password")).toLowerCase()))
				o.code = 2007;
		}
		if (o.code == 0 && a.deleted)
			o.code = 2095;
		if (o.code != 0)
			return;
		Date lastLogin = a.connectionDate;
		a.previousLogin = lastLogin;
		a.connectionDate = new Date();
		if (!a.activated)
			a.activationReminders++;
		if (q.get("npdsChannelId") != null)
			a.npdsChannelId = q.get("npdsChannelId");
		Session s = new Session();
		s.guid = UUID.randomUUID().toString();
		s.profileId = a.profileId;
		s.configurationId = q.get("configurationId");
		store.sessions.put(s.guid, s);
		q.me = a;
		o.xml.append(user(q, a, true, true, true));
		o.xml.append("<buddyList>");
		users(q, o, accounts(a.buddies));
		o.xml.append("</buddyList><blackList>");
		users(q, o, accounts(a.blocked));
		o.xml.append("</blackList>");
		o.scalar("nbNewFollowers", a.followers.values().stream().filter(d -> d.after(lastLogin)).count());
		o.scalar("sessionIdentifier", s.guid);
	}

	private List<Account> accounts(Iterable<String> persistentIds) {
		List<Account> l = new ArrayList<>();
		for (String id : persistentIds) {
			Account a = store.byPersistentId(id);
			if (a != null)
				l.add(a);
		}
		return l;
	}

	private void npdsUserMatchChannel(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		boolean match = false;
		for (Account a : store.accounts.values())
			match |= !a.deleted && a.guid.equals(q.get("guid")) && a.npdsChannelId != null
					&& a.npdsChannelId.equals(q.get("npdsChannelId"));
		o.scalar("value", match);
	}

	/** Ends the session; the user leaves the live when it has no other session. */
	private void logout(Req q, Out o) {
		store.sessions.remove(q.session.guid);
		disconnectIfNoSession(q.me);
	}

	private void disconnectIfNoSession(Account a) {
		for (Session s : store.sessions.values())
			if (s.profileId == a.profileId)
				return;
		a.connected = false;
		a.volatileId = null;
	}

	private void connectToLive(Req q, Out o) {
		Account a = q.me;
		if (a.volatileId == null)
			a.volatileId = (long) store.nextVolatileId++;
		a.connected = true;
		if (q.get("latitude") != null && q.get("longitude") != null) {
			a.latitude = q.get("latitude");
			a.longitude = q.get("longitude");
		}
		if (q.get("mobileIdentifier") != null)
			a.mobileIdentifier = q.get("mobileIdentifier");
		o.scalar("volatileId", a.volatileId);
	}

	/** "lat;lon"; 0;0 (GPS off) clears the coordinates. */
	private void gps(Req q, Out o) {
		String[] c = String.valueOf(q.get("coordinate")).split(";");
		try {
			if (c.length != 2)
				throw new NumberFormatException();
			boolean off = Double.parseDouble(c[0]) == 0 && Double.parseDouble(c[1]) == 0;
			q.me.latitude = off ? null : c[0];
			q.me.longitude = off ? null : c[1];
		} catch (NumberFormatException e) {
			o.code = 1;
		}
	}

	private void userToLive(Req q, Out o) {
		Account a = store.byPersistentId(q.get("persistentId"));
		if (a == null)
			o.code = 2033;
		else
			o.xml.append(user(q, a));
	}

	private void profile(Req q, Out o) {
		Account a = store.live(store.accounts.get(q.integer("profileId", -1)));
		if (a == null)
			o.code = 2033;
		else
			o.xml.append(user(q, a, q.bool("withAlbums"), q.bool("withInterests"), q.bool("withDetails")));
	}

	/** Only the values sent change; the settings screen tells 2014 (birth date) and 2015 (age) apart. */
	private void updateProfile(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p == null)
			return;
		Account a = q.me;
		int sex = q.integer("sex", -1);
		LocalDate birth = date(q.get("birthDate"));
		String password = q.get("password");
		if (q.get("sex") != null && (sex < 0 || sex > 2))
			o.code = 2008;
		else if (q.get("birthDate") != null && (birth == null || birth.isAfter(LocalDate.now())))
			o.code = 2014;
		else if (birth != null && java.time.Period.between(birth, LocalDate.now()).getYears() < minimumAge(p))
			o.code = 2015;
		else if (password != null && !password.matches(PASSWORD))
			o.code = 2007;
		if (o.code != 0)
			return;
		if (q.get("sex") != null)
			a.sex = sex;
		if (birth != null)
			a.birthDate = birth;
		if (q.get("country") != null)
			a.country = q.get("country");
		if (q.get("department") != null)
			a.department = q.get("department");
		if (password != null)
			a.password = password.toLowerCase();
		if (q.get("description") != null)
			a.comment = q.get("description");
	}

	private void personalInformations(Req q, Out o) {
		Account a = q.me;
		a.serviceType = q.integer("idSubject", a.serviceType);
		a.datingType = q.integer("looking", 0);
		a.datingSex = q.integer("sex", 0);
		a.weight = q.integer("millinery", a.weight);
		a.height = q.integer("size", a.height);
	}

	private void deleteDescription(Req q, Out o) {
		q.me.comment = "";
	}

	private void activationReminderCount(Req q, Out o) {
		o.scalar("value", q.me.activationReminders);
	}

	/** The account is closed: its sessions end and its nickname and e-mail stay taken. */
	private void deleteProfile(Req q, Out o) {
		q.me.deleted = true;
		q.me.connected = false;
		q.me.volatileId = null;
		store.sessions.values().removeIf(s -> s.profileId == q.me.profileId);
	}

	/** 1 for an existing (not deleted) profile. */
	private void profileState(Req q, Out o) {
		Account a = store.live(store.accounts.get(q.integer("profileId", q.me.profileId)));
		if (a == null)
			o.code = 2033;
		else
			o.scalar("state", 1);
	}

	private void pictureCensored(Req q, Out o) {
		o.scalar("censored", q.me.picture != null && q.me.picture.censored);
	}

	private void deletePicture(Req q, Out o) {
		if (q.me.picture != null)
			store.media.remove(q.me.picture.databaseId);
		q.me.picture = null;
	}

	// ---------------------------------------------------------------- moderation and hotline

	private Map<String, String> values(Req q) {
		Map<String, String> m = new LinkedHashMap<>();
		q.args.forEach((k, v) -> {
			if (!k.equals("guid"))
				m.put(k, String.join(",", v));
		});
		m.put("sender", q.me.persistentId());
		m.put("date", time(new Date()));
		return m;
	}

	private void reportAbuseUser(Req q, Out o) {
		Map<String, String> report = values(q);
		report.put("kind", "user");
		report.computeIfPresent("picture", (k, v) -> q.fragment("picture", "id"));
		store.reports.add(report);
	}

	/** The report is stored, and the reporter blocks the sender and loses the dialog with him (as the app does locally). */
	private void reportAbuseMessage(Req q, Out o) {
		Msg m = store.messages.get(q.lng("messageId", -1));
		if (m == null || m.to != q.me.profileId) {
			o.code = 1;
			return;
		}
		Map<String, String> report = values(q);
		report.put("kind", "message");
		report.put("text", m.text);
		Account sender = store.accounts.get(m.from);
		report.put("reported", sender.persistentId());
		store.reports.add(report);
		block(q.me, sender);
		hideDialog(q.me, sender.profileId);
	}

	private void hotlineMail(Req q, Out o) {
		store.hotlineMails.add(values(q));
	}

	// ---------------------------------------------------------------- search

	/** The live users other than me that pass every filter GetProfiles and GetProfilesCount send. */
	private List<Account> search(Req q) {
		int gender = q.integer("gender", -1), ageMin = q.integer("ageMin", 0), ageMax = q.integer("ageMax", 999);
		int distanceMin = q.integer("distanceMin", 0), distanceMax = q.integer("distanceMax", 0);
		int serviceType = q.integer("serviceType", -1), datingType = q.integer("datingType", -1);
		String nickname = q.get("nickname"), keywords = q.get("keywords"), country = q.get("country");
		List<String> subdivisions = q.all("subdivisions");
		Predicate<Account> ok = a -> !a.deleted && a.profileId != q.me.profileId;
		ok = ok.and(a -> gender < 0 || a.sex == gender);
		ok = ok.and(a -> a.birthDate != null && a.age() >= ageMin && a.age() <= ageMax);
		if (distanceMin > 0 || distanceMax > 0)
			ok = ok.and(a -> q.me.hasGps() && a.hasGps() && meters(q.me.latitude, q.me.longitude, a.latitude, a.longitude) >= distanceMin
					&& (distanceMax <= 0 || meters(q.me.latitude, q.me.longitude, a.latitude, a.longitude) <= distanceMax));
		if (q.bool("hasProfilePicture"))
			ok = ok.and(a -> a.picture != null);
		if (q.bool("hasPublicAlbum"))
			ok = ok.and(a -> !album(a, false).isEmpty());
		// 3 = all, for the wanted type as for the user's own
		if (serviceType > 0 && serviceType != 3)
			ok = ok.and(a -> a.serviceType == serviceType || a.serviceType == 3);
		if (datingType > 0 && datingType != 3)
			ok = ok.and(a -> a.datingType != null && (a.datingType == datingType || a.datingType == 3));
		if (nickname != null && !nickname.isBlank())
			ok = ok.and(a -> a.nickname.toLowerCase().contains(nickname.trim().toLowerCase()));
		if (keywords != null && !keywords.isBlank())
			ok = ok.and(a -> Arrays.stream(keywords.toLowerCase().split("\\s+")).filter(w -> !w.isEmpty())
					.allMatch(w -> a.comment.toLowerCase().contains(w)));
		if (country != null && !country.isBlank())
			ok = ok.and(a -> country.equalsIgnoreCase(a.country));
		if (!subdivisions.isEmpty())
			ok = ok.and(a -> subdivisions.contains(a.department));
		if (q.bool("onlyOnline"))
			ok = ok.and(a -> a.connected);
		List<Account> l = new ArrayList<>();
		for (Account a : store.accounts.values())
			if (ok.test(a))
				l.add(a);
		return l;
	}

	/**
	 * Sorted by last connection, latest first (sortType 4). "F" gives the first max users; "N" gives
	 * page number page, continuing after lastLoginDate (the last connection date of the previous page).
	 */
	private void profiles(Req q, Out o) throws Exception {
		List<Account> l = search(q);
		l.sort(Comparator.comparing((Account a) -> a.connectionDate).thenComparingInt(a -> a.profileId).reversed());
		int max = Math.max(q.integer("max", 40), 0);
		int from = 0;
		if ("N".equals(q.get("direction"))) {
			from = q.integer("page", 0) * max;
			String last = q.get("lastLoginDate");
			if (last != null) {
				// The earlier pages ended at lastLoginDate: the list goes on after it, skipping from the
				// users of that same second those the earlier pages held.
				long limit = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(last.trim()).getTime() / 1000;
				long newer = l.stream().filter(a -> a.connectionDate.getTime() / 1000 > limit).count();
				l.removeIf(a -> a.connectionDate.getTime() / 1000 > limit);
				long same = l.stream().filter(a -> a.connectionDate.getTime() / 1000 == limit).count();
				from = (int) Math.max(0, Math.min(from - newer, same));
			}
		}
		users(q, o, l.subList(Math.min(from, l.size()), Math.min(from + max, l.size())));
	}

	private void profilesCount(Req q, Out o) {
		o.scalar("value", search(q).size());
	}

	private void lastRegistered(Req q, Out o) {
		int gender = q.integer("gender", -1);
		List<Account> l = new ArrayList<>();
		for (Account a : store.accounts.values())
			if (!a.deleted && a.profileId != q.me.profileId && a.sex == gender)
				l.add(a);
		l.sort(Comparator.comparing((Account a) -> a.registered).thenComparingInt(a -> a.profileId).reversed());
		users(q, o, l.subList(0, Math.min(LAST_REGISTERED_MAX, l.size())));
	}

	/** The women who added me as a buddy, latest first. */
	private void womanFollowers(Req q, Out o) {
		List<Map.Entry<String, Date>> entries = new ArrayList<>(q.me.followers.entrySet());
		entries.sort(Map.Entry.<String, Date>comparingByValue().reversed());
		List<Account> l = new ArrayList<>();
		for (Map.Entry<String, Date> e : entries) {
			Account a = store.byPersistentId(e.getKey());
			if (a != null && a.sex == 1)
				l.add(a);
		}
		users(q, o, l);
	}

	static double meters(String lat1, String lon1, String lat2, String lon2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
			double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
			double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(h));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	// ---------------------------------------------------------------- dialogs and messages

	/** My dialogs, one per other user, each with its messages oldest first; usersonlines keeps those whose other user is connected. */
	private void dialogs(Req q, Out o, boolean onlyOnline) {
		Map<Integer, List<Msg>> byOther = new LinkedHashMap<>();
		for (Msg m : store.messages.values()) {
			int me = q.me.profileId;
			if ((m.from == me || m.to == me) && !m.hiddenFor.contains(me))
				byOther.computeIfAbsent(m.from == me ? m.to : m.from, k -> new ArrayList<>()).add(m);
		}
		for (Map.Entry<Integer, List<Msg>> e : byOther.entrySet()) {
			Account other = store.live(store.accounts.get(e.getKey()));
			if (other == null || (onlyOnline && !other.connected))
				continue;
			o.xml.append("<dialog>").append(user(q, other));
			for (Msg m : e.getValue()) {
				o.xml.append("<message").append(attrs("id", m.id, "text", m.text, "date", time(m.date),
						"senderPersistentIdentification", store.accounts.get(m.from).persistentId(), "priority", m.priority,
						"propertyMessageStateRead", m.read, "isRead", m.read)).append('>');
				for (Media c : m.contents)
					o.xml.append(content(q, c));
				o.xml.append("</message>");
			}
			o.xml.append("</dialog>");
		}
	}

	/** The recipient is found by persistent id, else by volatile id; one who blocked me refuses it (3908). */
	private void send(Req q, Out o, boolean automatic) {
		Account to = store.byPersistentId(q.get("recipientPersistentId"));
		if (to == null && q.get("recipientVolatileId") != null)
			to = store.byVolatileId(q.lng("recipientVolatileId", -1));
		if (to == null || to.profileId == q.me.profileId) {
			o.code = 2033;
			return;
		}
		if (to.blocked.contains(q.me.persistentId())) {
			o.code = 3908;
			return;
		}
		Msg m = new Msg();
		m.id = store.nextMessageId++;
		m.from = q.me.profileId;
		m.to = to.profileId;
		m.text = String.valueOf(q.get("text"));
		m.priority = q.integer("priority", 0);
		m.originalMessageId = q.lng("originalMessageId", 0);
		m.automatic = automatic;
		Media c = store.media.get(parseId(q.fragment("contents", "id")));
		if (c != null)
			m.contents.add(c);
		store.messages.put(m.id, m);
		o.scalar("messageId", m.id);
		o.xml.append(user(q, to));
	}

	private static long parseId(String s) {
		try {
			return s == null ? -1 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void markAsRead(Req q, Out o) {
		Msg m = store.messages.get(q.lng("messageId", -1));
		if (m == null || m.to != q.me.profileId)
			o.code = 1;
		else
			m.read = true;
	}

	private void newMessagesCounter(Req q, Out o) {
		int n = 0;
		for (Msg m : store.messages.values())
			if (m.to == q.me.profileId && !m.read && !m.hiddenFor.contains(m.to) && store.live(store.accounts.get(m.from)) != null)
				n++;
		o.scalar("value", n);
	}

	private void hideDialog(Account owner, int other) {
		for (Msg m : store.messages.values())
			if ((m.from == owner.profileId && m.to == other) || (m.to == owner.profileId && m.from == other))
				m.hiddenFor.add(owner.profileId);
	}

	private void deleteDialog(Req q, Out o) {
		for (String id : q.all("persistentIds")) {
			Account other = store.byPersistentId(id);
			if (other != null)
				hideDialog(q.me, other.profileId);
		}
	}

	// ---------------------------------------------------------------- contacts (0 buddy, 1 blocked, 2 follower)

	private void block(Account me, Account other) {
		unbuddy(me, other);
		me.blocked.add(other.persistentId());
	}

	private void unbuddy(Account me, Account other) {
		me.buddies.remove(other.persistentId());
		other.followers.remove(me.persistentId());
	}

	private void contacts(Req q, Out o) {
		int type = q.integer("contactType", -1);
		if (type == 0)
			users(q, o, accounts(q.me.buddies));
		else if (type == 1)
			users(q, o, accounts(q.me.blocked));
		else if (type == 2)
			users(q, o, accounts(q.me.followers.keySet()));
		else
			o.code = 1;
	}

	/** Adding a buddy unblocks him, and blocking a buddy removes him from the buddies. */
	private void addContact(Req q, Out o) {
		int type = q.integer("contactType", -1), profileId = q.integer("profileId", 0);
		Account other = profileId > 0 ? store.live(store.accounts.get(profileId)) : store.byVolatileId(q.lng("volatileId", 0));
		if (other == null || other.profileId == q.me.profileId) {
			o.code = 2033;
		} else if (type == 0) {
			q.me.blocked.remove(other.persistentId());
			q.me.buddies.add(other.persistentId());
			other.followers.putIfAbsent(q.me.persistentId(), new Date());
		} else if (type == 1) {
			block(q.me, other);
		} else {
			o.code = 1;
		}
	}

	private void deleteContact(Req q, Out o) {
		int type = q.integer("contactType", -1);
		Account other = store.accounts.get(q.integer("profileId", 0));
		if (other == null)
			o.code = 2033;
		else if (type == 0)
			unbuddy(q.me, other);
		else if (type == 1)
			q.me.blocked.remove(other.persistentId());
		else
			o.code = 1;
	}

	// ---------------------------------------------------------------- media

	/**
	 * Stores the uploaded bytes as the profile picture (no other argument), a sound (contentType 2) or
	 * an album image (albumId); answers the new content, served by GET media?id=databaseId.
	 */
	private void upload(Req q, Out o) {
		Properties p = cfg(q, o);
		if (p == null)
			return;
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(String.valueOf(q.get("file")).trim());
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			o.code = 1;
			return;
		}
		Media m = new Media();
		m.owner = q.me.profileId;
		m.bytes = bytes;
		if (q.get("contentType") != null) {
			m.type = q.integer("contentType", 2);
			m.description = q.get("description");
		} else if (q.get("albumId") != null) {
			m.albumId = q.integer("albumId", 1);
			List<Media> album = album(q.me, true);
			if (album.stream().anyMatch(c -> Arrays.equals(c.bytes, m.bytes))) {
				o.code = 142;
				return;
			}
			if (album.size() >= Integer.parseInt(p.getProperty("maxAlbumContents", "20"))) {
				o.code = 4004;
				return;
			}
		} else {
			if (q.me.picture != null && Arrays.equals(q.me.picture.bytes, bytes)) {
				o.code = 142;
				return;
			}
			if (q.me.picture != null)
				store.media.remove(q.me.picture.databaseId);
			q.me.picture = m;
		}
		m.databaseId = store.nextMediaId++;
		store.media.put(m.databaseId, m);
		o.xml.append(content(q, m));
	}

	private Media mine(Req q, long databaseId) {
		Media m = store.media.get(databaseId);
		return m != null && m.owner == q.me.profileId ? m : null;
	}

	/** A copy of one of my contents becomes my profile picture. */
	private void declarePicture(Req q, Out o) {
		Media from = mine(q, parseId(q.fragment("content", "id")));
		if (from == null || from.type != 0) {
			o.code = 1;
			return;
		}
		if (q.me.picture != null)
			store.media.remove(q.me.picture.databaseId);
		Media m = new Media();
		m.owner = q.me.profileId;
		m.bytes = from.bytes;
		m.databaseId = store.nextMediaId++;
		store.media.put(m.databaseId, m);
		q.me.picture = m;
		o.xml.append(content(q, m));
	}

	private void deleteContent(Req q, Out o) {
		Media m = mine(q, q.lng("databaseId", -1));
		if (m == null || m.albumId == 0)
			o.code = 1;
		else
			store.media.remove(m.databaseId);
	}

	private void moveContent(Req q, Out o) {
		Media m = mine(q, q.lng("databaseId", -1));
		int album = q.integer("newAlbumId", 0);
		if (m == null || m.albumId == 0 || (album != 1 && album != 2))
			o.code = 1;
		else
			m.albumId = album;
	}

	// ---------------------------------------------------------------- subscriptions

	private void purchaseToken(Req q, Out o) {
		String token = q.get("purchaseToken"), product = q.get("productId");
		if (token == null || product == null || q.integer("profileId", q.me.profileId) != q.me.profileId) {
			o.code = 1;
			return;
		}
		// the store can't be asked whether the purchase is real: the token is kept, and no state is given
		q.me.purchaseTokens.put(product, token);
	}

	/** The last state of each product asked that has one. */
	private void rtdnStates(Req q, Out o) {
		if (cfg(q, o) == null)
			return;
		Account a = store.live(store.accounts.get(q.integer("profileId", -1)));
		if (a == null) {
			o.code = 2033;
			return;
		}
		for (String product : q.all("productIds"))
			if (a.rtdnStates.containsKey(product))
				o.xml.append("<rtdnState").append(attrs("sku", product, "state", a.rtdnStates.get(product))).append("/>");
	}
}
