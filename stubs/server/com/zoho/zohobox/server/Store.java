package com.zoho.zohobox.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the platform's server (stubs/server), for local runs and tests: the data of data.xml held in
 * memory, and every operation that the framework (ZOHOCreator) calls computed on it.
 */
final class Store {

	/** A failure answered as &lt;error code="..."&gt; (the code is the client's ZCException type). */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An answer that is not XML (bytes, HTML, JSON, text). */
	record Raw(int status, String type, byte[] body) {
		static Raw text(int status, String type, String text) {
			return new Raw(status, type, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final class User {
		Element el;
		String login;
		String password;
		boolean subscribed;
		boolean editSupport;
		int maxTokens;
		List<String> emails = new ArrayList<>();
	}

	static final class StoredFile {
		byte[] bytes;
		String type;
		String original;
		String annotation;
	}

	static final class App {
		Element el;
		long id;
		String owner;
		String link;
		String name;
		String dateFormat;
		ZoneId zone;
		Set<String> sharedWith = new HashSet<>();
		List<Element> sections = new ArrayList<>();
		Map<Element, List<Comp>> sectionComps = new HashMap<>();
		Map<String, Comp> comps = new LinkedHashMap<>();
	}

	static class Comp {
		App app;
		Element el;
		String kind;
		String type;
		String link;
		String name;
		long id;
	}

	static final class Form extends Comp {
		List<Field> fields = new ArrayList<>();
		Map<Long, Map<String, String>> records = new LinkedHashMap<>();
	}

	static final class View extends Comp {
		Form form;
		List<Field> columns = new ArrayList<>();
	}

	static final class Field {
		Element el;
		Form form;
		String link;
		String name;
		String type;
		Map<String, String> choices = new LinkedHashMap<>();
		Form lookup;
		String lookupField;
		Form subform;
		String formula;

		boolean is(String attr) {
			return "true".equals(el.getAttribute(attr));
		}
	}

	static final Set<String> SINGLE = Set.of("DROPDOWN", "RADIO", "NEW_RADIO", "NEW_PICKLIST", "EXTERNAL_FIELD", "USERS");
	static final Set<String> MULTI = Set.of("CHECKBOXES", "MULTISELECT");
	static final Set<String> NUMERIC = Set.of("NUMBER", "DECIMAL", "PERCENTAGE", "CURRENCY", "FORMULA");
	static final Set<String> FILES = Set.of("IMAGE", "SIGNATURE", "FILE_UPLOAD", "AUDIO", "VIDEO");
	static final List<String> NAME_PARTS = List.of("prefix", "first_name", "last_name", "suffix");
	static final List<String> ADDRESS_PARTS = List.of("address_line_1", "address_line_2", "district_city",
			"state_province", "postal_code", "country", "latitude", "longitude");
	/** Attributes of the data file that are the server's own, not sent with a field. */
	static final Set<String> FIELD_INTERNAL = Set.of("lookupForm", "lookupField", "formula", "subform", "onDeleteRow",
			"presetFile");
	static final Set<String> VIEW_INTERNAL = Set.of("columns", "sortBy", "groupBy", "rowField", "columnField",
			"valueField", "function", "form", "sequence", "offline");

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Long, App> apps = new LinkedHashMap<>();
	final Map<String, StoredFile> files = new HashMap<>();
	final Map<String, String> tokens = new LinkedHashMap<>();
	final Map<String, Set<String>> notify = new HashMap<>();
	final Map<String, Set<String>> devices = new HashMap<>();
	final List<String> log = new ArrayList<>();
	final List<Note> notes = new ArrayList<>();

	/** A notification: a record of a view, with its message. */
	record Note(String rfid, App app, String view, long recordId, String message, long time) {
	}
	Element root;
	Element defaultTheme;
	long nextId = 1000;
	final SecureRandom random = new SecureRandom();

	Store(Path dataFile) {
		Document doc = Xml.parse(dataFile);
		root = doc.getDocumentElement();
		for (Element el : Xml.children(Xml.child(root, "users"), "user")) {
			User u = new User();
			u.el = el;
			u.login = el.getAttribute("loginName");
			u.password = el.getAttribute("password");
			u.subscribed = !"false".equals(el.getAttribute("subscribed"));
			u.editSupport = "true".equals(el.getAttribute("editSupport"));
			u.maxTokens = Integer.parseInt(Xml.attr(el, "maxTokens", "20"));
			for (Element e : Xml.children(el, "email")) {
				u.emails.add(e.getTextContent().trim());
			}
			users.put(u.login, u);
		}
		defaultTheme = Xml.child(root, "defaultTheme");
		for (Element el : Xml.children(Xml.child(root, "files"), "file")) {
			StoredFile f = new StoredFile();
			f.bytes = Base64.getMimeDecoder().decode(el.getTextContent().trim());
			f.type = Xml.attr(el, "type", contentType(el.getAttribute("name")));
			f.original = Xml.attr(el, "original", null);
			files.put(el.getAttribute("name"), f);
		}
		for (Element el : Xml.children(root, "application")) {
			loadApp(el);
		}
		for (Element n : Xml.children(Xml.child(root, "notifications"), "notification")) {
			for (App a : apps.values()) {
				if (a.owner.equals(n.getAttribute("appOwner")) && a.link.equals(n.getAttribute("appLinkName"))) {
					notes.add(new Note(n.getAttribute("rfid"), a, n.getAttribute("viewLinkName"),
							Long.parseLong(n.getAttribute("recordId")), n.getAttribute("message"), epoch(a, n.getAttribute("time"))));
				}
			}
		}
	}

	// ---------------------------------------------------------------- loading

	private void loadApp(Element el) {
		App a = new App();
		a.el = el;
		a.id = Long.parseLong(el.getAttribute("appId"));
		a.owner = el.getAttribute("appOwner");
		a.link = el.getAttribute("appLinkName");
		a.name = el.getAttribute("appName");
		a.dateFormat = Xml.attr(el, "dateFormat", "dd-MMM-yyyy");
		a.zone = ZoneId.of(Xml.attr(el, "timeZone", "UTC"));
		for (String s : el.getAttribute("sharedWith").split(",")) {
			if (!s.isBlank()) {
				a.sharedWith.add(s.trim());
			}
		}
		for (Element c : Xml.children(el, null)) {
			if (c.getNodeName().equals("section")) {
				a.sections.add(c);
				List<Comp> list = new ArrayList<>();
				for (Element ce : Xml.children(c, null)) {
					Comp comp = makeComp(a, ce);
					if (comp != null) {
						list.add(comp);
					}
				}
				a.sectionComps.put(c, list);
			} else {
				makeComp(a, c);
			}
		}
		for (Comp c : a.comps.values()) {
			if (c instanceof Form f) {
				for (Element fe : Xml.children(c.el, "field")) {
					f.fields.add(makeField(f, fe));
				}
			}
		}
		for (Comp c : a.comps.values()) {
			if (c instanceof Form f) {
				for (Field fd : f.fields) {
					String lf = fd.el.getAttribute("lookupForm");
					if (!lf.isEmpty()) {
						fd.lookup = form(a, lf);
						fd.lookupField = fd.el.getAttribute("lookupField");
					}
					if (fd.type.equals("SUB_FORM")) {
						fd.subform = form(a, fd.el.getAttribute("subform"));
					}
				}
			} else if (c instanceof View v) {
				v.form = form(a, c.el.getAttribute("form"));
				String cols = c.el.getAttribute("columns");
				if (cols.isEmpty()) {
					for (Field fd : v.form.fields) {
						if (!fd.type.equals("NOTES")) {
							v.columns.add(fd);
						}
					}
				} else {
					for (String col : cols.split(",")) {
						v.columns.add(field(v.form, col.trim()));
					}
				}
			}
		}
		for (Element re : Xml.children(el, "records")) {
			Form f = form(a, re.getAttribute("form"));
			for (Element r : Xml.children(re, "record")) {
				long id = Long.parseLong(r.getAttribute("id"));
				Map<String, String> rec = new LinkedHashMap<>();
				for (int i = 0; i < r.getAttributes().getLength(); i++) {
					Node at = r.getAttributes().item(i);
					if (!at.getNodeName().equals("id")) {
						rec.put(at.getNodeName(), resolveDate(f, at.getNodeName(), at.getNodeValue()));
					}
				}
				f.records.put(id, rec);
				nextId = Math.max(nextId, id + 1);
			}
		}
		apps.put(a.id, a);
	}

	private Comp makeComp(App a, Element el) {
		Comp c;
		switch (el.getNodeName()) {
		case "form" -> c = new Form();
		case "view" -> c = new View();
		case "page", "html" -> c = new Comp();
		default -> {
			return null;
		}
		}
		c.app = a;
		c.el = el;
		c.kind = el.getNodeName();
		c.type = c instanceof View ? Xml.attr(el, "type", "view") : c.kind;
		c.link = el.getAttribute("componentLinkName");
		c.name = Xml.attr(el, "componentName", c.link);
		c.id = Long.parseLong(Xml.attr(el, "componentID", "0"));
		a.comps.put(c.link, c);
		return c;
	}

	private Field makeField(Form f, Element el) {
		Field fd = new Field();
		fd.el = el;
		fd.form = f;
		fd.link = el.getAttribute("fieldName");
		fd.name = Xml.attr(el, "displayName", fd.link);
		fd.type = el.getAttribute("type");
		fd.formula = Xml.attr(el, "formula", null);
		for (Element ch : Xml.children(Xml.child(el, "choices"), "choice")) {
			fd.choices.put(ch.getAttribute("key"), ch.getTextContent().trim());
		}
		return fd;
	}

	/** Dates of the data may be given as @today, @today+3 or @today-2 10:30 (relative to the machine's day at load, the day the device shows). */
	private String resolveDate(Form f, String name, String value) {
		Field fd = f.fields.stream().filter(x -> x.link.equals(name)).findFirst().orElse(null);
		return value.startsWith("@today") ? relative(value, fd != null && fd.type.equals("DATE_TIME")) : value;
	}

	/** @today[+-N][ HH:mm] as yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss for a date-time. */
	static String relative(String value, boolean dateTime) {
		Matcher m = Pattern.compile("@today([+-]\\d+)?(?:\\s+(\\d{1,2}):(\\d{2}))?").matcher(value.trim());
		if (!m.matches()) {
			return value;
		}
		LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
		if (dateTime) {
			LocalTime t = m.group(2) == null ? LocalTime.of(9, 0) : LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			return day.atTime(t).format(ISO_DT);
		}
		return day.toString();
	}

	// ---------------------------------------------------------------- look-ups

	User userForToken(String token) {
		String login = token == null ? null : tokens.get(token);
		if (login == null) {
			throw new Fail(10, "Invalid or revoked auth token");
		}
		User u = users.get(login);
		if (!u.subscribed) {
			throw new Fail(2, "The user " + login + " has no subscription");
		}
		return u;
	}

	boolean canOpen(User u, App a) {
		return a.owner.equals(u.login) || a.sharedWith.contains(u.login) || "true".equals(a.el.getAttribute("openToAll")) || u.editSupport;
	}

	App app(User u, String owner, String link) {
		for (App a : apps.values()) {
			if (a.owner.equals(owner) && a.link.equals(link) && canOpen(u, a)) {
				return a;
			}
		}
		throw new Fail(8, "No application " + owner + "/" + link);
	}

	Comp comp(App a, String link, String kind) {
		Comp c = a.comps.get(link);
		if (c == null || !c.kind.equals(kind)) {
			throw new Fail(7, "No " + kind + " " + link + " in " + a.link);
		}
		return c;
	}

	private Form form(App a, String link) {
		Comp c = a.comps.get(link);
		if (!(c instanceof Form)) {
			throw new IllegalStateException("data: no form " + link + " in " + a.link);
		}
		return (Form) c;
	}

	private static Field field(Form f, String link) {
		for (Field fd : f.fields) {
			if (fd.link.equals(link)) {
				return fd;
			}
		}
		throw new Fail(5, "No field " + link + " in form " + f.link);
	}

	private Map<String, String> record(Form f, long id) {
		Map<String, String> rec = f.records.get(id);
		if (rec == null) {
			throw new Fail(5, "No record " + id + " in " + f.link);
		}
		return rec;
	}

	// ---------------------------------------------------------------- session

	/** Issues a token; answers "IAMAUTHTOKEN=..." or "error=CODE". */
	String signIn(String login, String password) {
		User u = users.get(login == null ? "" : login.trim());
		if (u == null || !u.password.equals(password)) {
			return "error=INVALID_CREDENTIALS";
		}
		long live = tokens.values().stream().filter(u.login::equals).count();
		if (live >= u.maxTokens) {
			return "error=EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS";
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		tokens.put(token.toString(), u.login);
		return "IAMAUTHTOKEN=" + token;
	}

	/** The accounts token page: removes every token of the user; answers "IAMAGENTTICKET=..." (his session there) or "error=CODE". */
	String removeTokens(String login, String password) {
		User u = users.get(login == null ? "" : login.trim());
		if (u == null || !u.password.equals(password)) {
			return "error=INVALID_CREDENTIALS";
		}
		tokens.values().removeIf(u.login::equals);
		return "IAMAGENTTICKET=" + Long.toHexString(random.nextLong());
	}

	Document user(User u) {
		Document doc = Xml.response();
		Element el = Xml.add(doc.getDocumentElement(), "user", "loginName", u.login, "displayName",
				u.el.getAttribute("displayName"), "userId", u.el.getAttribute("userId"));
		if (u.editSupport) {
			el.setAttribute("editSupport", "true");
		}
		for (String e : u.emails) {
			Xml.text(el, "email", e);
		}
		return doc;
	}

	Document logout(String token) {
		tokens.remove(token);
		return result(false, null, null, List.of(), Map.of());
	}

	Raw photo(User u) {
		StoredFile f = files.get(u.el.getAttribute("photo"));
		if (f == null) {
			throw new Fail(5, "The user has no photo");
		}
		return new Raw(200, f.type, f.bytes);
	}

	// ---------------------------------------------------------------- applications

	Document applications(User u) {
		List<App> list = new ArrayList<>();
		for (App a : apps.values()) {
			if (canOpen(u, a) && !"false".equals(a.el.getAttribute("listed"))) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing((App a) -> !a.owner.equals(u.login)).thenComparing(a -> a.name.toLowerCase()));
		Document doc = Xml.response();
		Element el = Xml.add(doc.getDocumentElement(), "applications");
		for (App a : list) {
			Xml.add(el, "application", "appId", a.id, "appOwner", a.owner, "appLinkName", a.link, "appName", a.name,
					"themeColor", Xml.attr(a.el, "themeColor", "0"), "createdTime", epoch(a, a.el.getAttribute("createdTime")),
					"shared", !a.owner.equals(u.login), "isAlphabetIcon", Xml.attr(a.el, "isAlphabetIcon", "0"),
					"appIconName", a.el.getAttribute("appIconName"));
		}
		return doc;
	}

	Document application(User u, String appId) {
		App a = null;
		try {
			a = apps.get(Long.parseLong(appId));
		} catch (RuntimeException e) {
			// an id that is not a number is unknown
		}
		if (a == null || !canOpen(u, a)) {
			throw new Fail(5, "No application with id " + appId);
		}
		Document doc = Xml.response();
		Xml.add(doc.getDocumentElement(), "application", "appId", a.id, "appOwner", a.owner, "appLinkName", a.link,
				"appDisplayName", a.name, "themeColor", Xml.attr(a.el, "themeColor", "0"), "isAlphabetIcon",
				Xml.attr(a.el, "isAlphabetIcon", "0"), "appIconName", a.el.getAttribute("appIconName"), "serviceType",
				Xml.attr(a.el, "serviceType", "ZohoCreator"));
		return doc;
	}

	Document apks(User u) {
		Document doc = Xml.response();
		Element el = Xml.add(doc.getDocumentElement(), "apks");
		for (Element apk : Xml.children(Xml.child(root, "apks"), "apk")) {
			for (App a : apps.values()) {
				if (a.owner.equals(apk.getAttribute("appOwner")) && a.link.equals(apk.getAttribute("appLinkName")) && canOpen(u, a)) {
					Element out = Xml.copy(el, apk);
					Xml.set(out, "appDispName", a.name, "themeColor", Xml.attr(a.el, "themeColor", "0"), "isAlphabetIcon",
							Xml.attr(a.el, "isAlphabetIcon", "0"), "appIconName", a.el.getAttribute("appIconName"));
				}
			}
		}
		return doc;
	}

	Document sections(User u, App a) {
		Document doc = Xml.response();
		Element r = doc.getDocumentElement();
		Xml.add(r, "application", "appId", a.id, "appOwner", a.owner, "appLinkName", a.link, "appName", a.name,
				"themeColor", Xml.attr(a.el, "themeColor", "0"), "dateFormat", a.dateFormat, "timeZone", a.zone.getId(),
				"startScreenLayout", Xml.attr(a.el, "startScreenLayout", "0"));
		Element theme = Xml.add(r, "theme");
		Element appTheme = Xml.child(a.el, "theme");
		for (Element t : new Element[] { defaultTheme, appTheme }) {
			if (t != null) {
				for (int i = 0; i < t.getAttributes().getLength(); i++) {
					Node at = t.getAttributes().item(i);
					theme.setAttribute(at.getNodeName(), at.getNodeValue());
				}
			}
		}
		Element secs = Xml.add(r, "sections");
		for (Element s : a.sections) {
			Element se = Xml.add(secs, "section", "sectionID", s.getAttribute("sectionID"), "sectionName",
					s.getAttribute("sectionName"), "sectionLinkName", s.getAttribute("sectionLinkName"), "hidden",
					"true".equals(s.getAttribute("hidden")), "modifiedTime", epoch(a, s.getAttribute("modifiedTime")),
					"iconPosition", Xml.attr(s, "iconPosition", "left"), "iconHidden", "true".equals(s.getAttribute("iconHidden")));
			int seq = 0;
			for (Comp c : a.sectionComps.get(s)) {
				seq++;
				Xml.add(se, "component", "componentID", c.id, "type", c.type, "componentName", c.name,
						"componentLinkName", c.link, "sequence", Xml.attr(c.el, "sequence", String.valueOf(seq)),
						"calendarType", Xml.attr(c.el, "calendarType", "0"), "notificationEnabled", notifyOn(u, c),
						"offline", "true".equals(c.el.getAttribute("offline")));
			}
			Element rows = Xml.child(s, "rows");
			if (rows != null) {
				Xml.copy(se, rows);
			}
		}
		return doc;
	}

	Document offlineMeta(User u, App a, List<String> names) {
		Document doc = Xml.response();
		Element forms = Xml.add(doc.getDocumentElement(), "forms");
		Element views = Xml.add(doc.getDocumentElement(), "views");
		for (Comp c : a.comps.values()) {
			boolean wanted = names.isEmpty() ? "true".equals(c.el.getAttribute("offline")) : names.contains(c.link);
			if (!wanted) {
				continue;
			}
			if (c instanceof Form f) {
				writeForm(forms, f, true);
			} else if (c instanceof View v) {
				Query q = new Query();
				select(v, new HashMap<>(), q);
				writeViewMeta(Xml.add(views, "metadata"), u, v, q);
			}
		}
		for (String n : names) {
			if (!a.comps.containsKey(n)) {
				throw new Fail(7, "No component " + n + " in " + a.link);
			}
		}
		return doc;
	}

	private boolean notifyOn(User u, Comp c) {
		Set<String> set = notify.get(u.login);
		String key = c.app.id + ":" + c.link;
		if (set != null && set.contains("-" + key)) {
			return false;
		}
		return (set != null && set.contains(key)) || "true".equals(c.el.getAttribute("notificationEnabled"));
	}

	// ---------------------------------------------------------------- forms

	Document form(User u, Form f, Map<String, List<String>> p) {
		Document doc = Xml.response();
		Element fe = writeForm(doc.getDocumentElement(), f, true);
		String rid = first(p, "recordId");
		if (rid != null) {
			long id = parseLong(rid, "recordId");
			List<Field> valued = new ArrayList<>(f.fields);
			valued.removeIf(x -> x.type.equals("NOTES"));
			writeRecord(fe, valued, id, record(f, id), null, f.app.dateFormat);
		}
		return doc;
	}

	private Element writeForm(Node parent, Form f, boolean buttons) {
		Element fe = Xml.add(parent, "form", "appOwner", f.app.owner, "appLinkName", f.app.link, "componentLinkName",
				f.link, "componentName", f.name, "componentID", f.id, "dateFormat", f.app.dateFormat, "timeZone",
				f.app.zone.getId(), "successMessage", Xml.attr(f.el, "successMessage", "Data Added Successfully"),
				"formType", Xml.attr(f.el, "formType", "1"));
		if (buttons) {
			Element be = Xml.add(fe, "buttons");
			List<Element> defined = Xml.children(f.el, "button");
			if (defined.isEmpty()) {
				Xml.add(be, "button", "name", "Submit", "linkName", "submit", "type", "SUBMIT", "hidden", false,
						"disabled", false);
				Xml.add(be, "button", "name", "Reset", "linkName", "reset", "type", "BUTTON", "hidden", false,
						"disabled", false);
			}
			for (Element b : defined) {
				Element out = Xml.copy(be, b);
				for (Element c : Xml.children(out, null)) {
					out.removeChild(c);
				}
				out.removeAttribute("message");
			}
		}
		Element fs = Xml.add(fe, "fields");
		for (Field fd : f.fields) {
			writeField(fs, fd);
		}
		return fe;
	}

	private Element writeField(Node parent, Field fd) {
		Element el = Xml.copy(parent, fd.el);
		for (String a : FIELD_INTERNAL) {
			el.removeAttribute(a);
		}
		for (Element c : Xml.children(el, "onUserInput")) {
			el.removeChild(c);
		}
		boolean fetched = fd.lookup != null || fd.type.equals("EXTERNAL_FIELD")
				|| fd.el.getAttribute("selectchoices").equals("3");
		if (fetched) {
			for (Element ch : Xml.children(el, "choices")) {
				el.removeChild(ch);
			}
		}
		if (fd.type.equals("USERS") && fd.choices.isEmpty()) {
			Element chs = Xml.add(el, "choices");
			for (Map.Entry<String, String> e : choices(fd).entrySet()) {
				Xml.text(chs, "choice", e.getValue(), "key", e.getKey());
			}
		}
		Xml.set(el, "onUserInput", Xml.child(fd.el, "onUserInput") != null, "lookup", fd.lookup != null, "onDeleteRowExists", fd.el.hasAttribute("onDeleteRow"), "presetImage",
				fd.el.hasAttribute("presetFile"), "lastMetaModifiedTime",
				fd.el.hasAttribute("lastMetaModifiedTime") ? null : epoch(fd.form.app, fd.form.app.el.getAttribute("createdTime")));
		if (fd.subform != null) {
			// The report over the subform's form, which shows a record's rows (#15 subform).
			for (Comp c : fd.form.app.comps.values()) {
				if (c instanceof View sv && sv.form == fd.subform && !el.hasAttribute("linkedView")) {
					el.setAttribute("linkedView", sv.link);
				}
			}
			writeForm(Xml.add(el, "subform"), fd.subform, false);
		}
		return el;
	}

	/** All choices of a field: key to text (lookups: record id to the record's display field). */
	Map<String, String> choices(Field fd) {
		Map<String, String> map = new LinkedHashMap<>();
		if (fd.lookup != null) {
			Field shown = field(fd.lookup, fd.lookupField);
			for (Map.Entry<Long, Map<String, String>> e : fd.lookup.records.entrySet()) {
				map.put(String.valueOf(e.getKey()), display(shown, e.getValue()));
			}
		} else if (fd.type.equals("USERS") && fd.choices.isEmpty()) {
			App a = fd.form.app;
			for (User u : users.values()) {
				if (a.owner.equals(u.login) || a.sharedWith.contains(u.login)) {
					map.put(u.emails.get(0), u.emails.get(0));
				}
			}
		} else {
			map.putAll(fd.choices);
		}
		return map;
	}

	Document choicesPage(Form f, Map<String, List<String>> p) {
		Form in = f;
		String sub = first(p, "subform");
		if (sub != null) {
			Field sf = field(f, sub);
			if (sf.subform == null) {
				throw new Fail(5, sub + " is not a subform");
			}
			in = sf.subform;
		}
		Field fd = field(in, required(p, "field"));
		String search = first(p, "search");
		int start = (int) parseLong(first(p, "start") == null ? "0" : first(p, "start"), "start");
		int limit = (int) parseLong(first(p, "limit") == null ? "50" : first(p, "limit"), "limit");
		List<Map.Entry<String, String>> list = new ArrayList<>();
		for (Map.Entry<String, String> e : choices(fd).entrySet()) {
			if (search == null || e.getValue().toLowerCase().contains(search.toLowerCase())) {
				list.add(e);
			}
		}
		list.sort(Comparator.comparing(e -> e.getValue().toLowerCase()));
		int end = Math.min(list.size(), start + limit);
		Document doc = Xml.response();
		Element el = Xml.add(doc.getDocumentElement(), "choices", "field", fd.link, "start", start, "limit", limit,
				"total", list.size(), "lastReached", end >= list.size());
		for (int i = start; i < end; i++) {
			Xml.text(el, "choice", list.get(i).getValue(), "key", list.get(i).getKey());
		}
		return doc;
	}

	// ---------------------------------------------------------------- values

	static final DateTimeFormatter ISO_DT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");

	private static DateTimeFormatter formatter(String pattern) {
		return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern.replace('y', 'u'))
				.toFormatter(Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT);
	}

	/** Parses a date or date-time in the given date format or ISO; null when it is neither. */
	static LocalDateTime parseDate(String s, String dateFormat) {
		s = s.trim();
		String[] patterns = { dateFormat + " HH:mm:ss", dateFormat + " HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" };
		for (String pt : patterns) {
			try {
				return LocalDateTime.parse(s, formatter(pt));
			} catch (RuntimeException e) {
				// next pattern
			}
		}
		for (String pt : new String[] { dateFormat, "yyyy-MM-dd" }) {
			try {
				return LocalDate.parse(s, formatter(pt)).atStartOfDay();
			} catch (RuntimeException e) {
				// next pattern
			}
		}
		return null;
	}

	private static boolean hasTime(String s, String dateFormat) {
		LocalDateTime d = parseDate(s, dateFormat);
		for (String pt : new String[] { dateFormat, "yyyy-MM-dd" }) {
			try {
				LocalDate.parse(s.trim(), formatter(pt));
				return false;
			} catch (RuntimeException e) {
				// not a plain date
			}
		}
		return d != null;
	}

	/** The stored value of a field (formulas computed). */
	String raw(Field fd, Map<String, String> rec) {
		if (fd.type.equals("FORMULA")) {
			try {
				BigDecimal v = new Formula(fd.formula == null ? "0" : fd.formula, fd.form, rec).parse();
				return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			} catch (RuntimeException e) {
				return "";
			}
		}
		if (fd.type.equals("NAME")) {
			return joinParts(rec, fd, NAME_PARTS.subList(0, 4), " ");
		}
		if (fd.type.equals("ADDRESS")) {
			return joinParts(rec, fd, ADDRESS_PARTS.subList(0, 6), ", ");
		}
		String v = rec.get(fd.link);
		return v == null ? "" : v;
	}

	private String part(Map<String, String> rec, Field fd, String part) {
		String v = rec.get(fd.link + "." + part);
		return v == null ? "" : v;
	}

	/** The text a value is shown as. */
	String display(Field fd, Map<String, String> rec) {
		return display(fd, rec, fd.form.app.dateFormat);
	}

	String display(Field fd, Map<String, String> rec, String dateFormat) {
		String raw = raw(fd, rec);
		switch (fd.type) {
		case "NAME":
			return joinParts(rec, fd, NAME_PARTS.subList(0, 4), " ");
		case "ADDRESS":
			return joinParts(rec, fd, ADDRESS_PARTS.subList(0, 6), ", ");
		case "URL":
			return part(rec, fd, "title").isEmpty() ? raw : part(rec, fd, "title");
		case "SUB_FORM":
			int n = raw.isEmpty() ? 0 : raw.split(",").length;
			return n + (n == 1 ? " row" : " rows");
		case "DATE":
		case "DATE_TIME":
			LocalDateTime d = raw.isEmpty() ? null : parseDate(raw, dateFormat);
			if (d == null) {
				return raw;
			}
			return fd.type.equals("DATE") ? d.format(formatter(dateFormat)) : d.format(formatter(dateFormat + " HH:mm:ss"));
		default:
			if (raw.isEmpty()) {
				return "";
			}
			if (SINGLE.contains(fd.type) || MULTI.contains(fd.type)) {
				Map<String, String> ch = choices(fd);
				List<String> texts = new ArrayList<>();
				for (String k : keys(fd, raw)) {
					texts.add(ch.getOrDefault(k, k));
				}
				return String.join(", ", texts);
			}
			return raw;
		}
	}

	/** The row ids of a subform value. */
	private static List<String> split(String raw) {
		List<String> list = new ArrayList<>();
		for (String k : raw.split(",")) {
			if (!k.trim().isEmpty()) {
				list.add(k.trim());
			}
		}
		return list;
	}

	private static List<String> keys(Field fd, String raw) {
		List<String> list = new ArrayList<>();
		if (raw.isEmpty()) {
			return list;
		}
		if (MULTI.contains(fd.type)) {
			for (String k : raw.split(",")) {
				list.add(k.trim());
			}
		} else {
			list.add(raw);
		}
		return list;
	}

	private String joinParts(Map<String, String> rec, Field fd, List<String> parts, String sep) {
		List<String> list = new ArrayList<>();
		for (String pt : parts) {
			if (!part(rec, fd, pt).isEmpty()) {
				list.add(part(rec, fd, pt));
			}
		}
		return String.join(sep, list);
	}

	private void writeRecord(Element parent, List<Field> columns, long id, Map<String, String> rec, View v,
			String dateFormat) {
		Element re = Xml.add(parent, "record", "id", id);
		if (v != null && v.el.hasAttribute("startDateField")) {
			Field sf = field(v.form, v.el.getAttribute("startDateField"));
			String end = v.el.getAttribute("endDateField");
			Field ef = end.isEmpty() ? sf : field(v.form, end);
			String startTime = display(sf, rec, dateFormat);
			String endTime = display(ef, rec, dateFormat);
			Xml.set(re, "startTime", startTime, "endTime", endTime.isEmpty() ? startTime : endTime);
			if (v.el.hasAttribute("titleField")) {
				re.setAttribute("title", display(field(v.form, v.el.getAttribute("titleField")), rec, dateFormat));
			}
		}
		for (Field fd : columns) {
			writeValue(re, fd, rec, v, dateFormat);
		}
	}

	private void writeValue(Element parent, Field fd, Map<String, String> rec, View v, String dateFormat) {
		String raw = raw(fd, rec);
		String shown = display(fd, rec, dateFormat);
		String value = fd.type.startsWith("DATE") || fd.type.equals("SUB_FORM") || fd.type.equals("NAME") || fd.type.equals("ADDRESS") ? shown : raw;
		Element el = Xml.add(parent, "value", "field", fd.link, "value", value, "display", shown);
		if (SINGLE.contains(fd.type) || MULTI.contains(fd.type)) {
			Map<String, String> ch = choices(fd);
			for (String k : keys(fd, raw)) {
				Xml.add(el, "choice", "key", k, "value", ch.getOrDefault(k, k));
			}
		} else if (fd.type.equals("NAME") || fd.type.equals("ADDRESS")) {
			for (String pt : fd.type.equals("NAME") ? NAME_PARTS : ADDRESS_PARTS) {
				if (!part(rec, fd, pt).isEmpty()) {
					Xml.add(el, "part", "name", pt, "value", part(rec, fd, pt));
				}
			}
		} else if (fd.type.equals("URL")) {
			el.setAttribute("url", raw);
		} else if (FILES.contains(fd.type) && !raw.isEmpty()) {
			el.setAttribute("fileName", raw);
		} else if (fd.type.equals("SUB_FORM") && fd.subform != null) {
			for (String k : split(raw)) {
				Map<String, String> row = fd.subform.records.get(Long.parseLong(k));
				if (row != null) {
					Element re = Xml.add(el, "row", "id", k);
					for (Field sf : fd.subform.fields) {
						if (!sf.type.equals("NOTES")) {
							writeValue(re, sf, row, null, dateFormat);
						}
					}
				}
			}
		}
		if (v != null) {
			for (Element fmt : Xml.children(v.el, "format")) {
				if (fmt.getAttribute("field").equals(fd.link) && matches(v.form, field(v.form, fmt.getAttribute("field")), rec,
						Integer.parseInt(fmt.getAttribute("op")), fmt.getAttribute("value"), Xml.attr(fmt, "value2", null))) {
					for (String s : new String[] { "bgColor", "textColor", "bold", "italic", "underline", "lineThrough", "fontSize" }) {
						if (fmt.hasAttribute(s)) {
							el.setAttribute(s, fmt.getAttribute(s));
						}
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- conditions

	static final Set<Integer> DATE_RANGE_OPS = new HashSet<>(List.of(31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
			43, 44, 45, 46, 47, 48, 51, 52, 53, 54, 55, 56, 57, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 76));

	boolean matches(Form f, Field fd, Map<String, String> rec, int op, String v, String v2) {
		if ((op < 18 || op > 71) && op != 76) {
			throw new Fail(5, "Unknown operator " + op);
		}
		String raw = raw(fd, rec);
		String shown = display(fd, rec).toLowerCase();
		v = v == null ? "" : v;
		if (v2 == null && v.contains(";")) {
			v2 = v.substring(v.indexOf(';') + 1);
			v = v.substring(0, v.indexOf(';'));
		}
		if (v.startsWith("@today")) {
			v = relative(v, fd.type.equals("DATE_TIME"));
		}
		String lv = v.toLowerCase();
		boolean empty = raw.isEmpty();
		switch (op) {
		case 19, 30:
			return empty || !equalsValue(fd, rec, raw, v);
		case 27:
			return empty || !shown.contains(lv);
		case 49:
			return "true".equals(raw);
		case 50:
			return !"true".equals(raw);
		default:
			break;
		}
		if (empty) {
			return false;
		}
		switch (op) {
		case 18, 29:
			return equalsValue(fd, rec, raw, v);
		case 24:
			return shown.startsWith(lv);
		case 25:
			return shown.endsWith(lv);
		case 26, 28:
			return shown.contains(lv);
		case 20:
			return compare(fd, raw, v) < 0;
		case 21:
			return compare(fd, raw, v) > 0;
		case 22:
			return compare(fd, raw, v) <= 0;
		case 23:
			return compare(fd, raw, v) >= 0;
		case 58:
			return compare(fd, raw, v) >= 0 && compare(fd, raw, v2 == null ? v : v2) <= 0;
		default:
			LocalDateTime d = parseDate(raw, f.app.dateFormat);
			if (d == null || !DATE_RANGE_OPS.contains(op)) {
				return false;
			}
			LocalDate[] range = range(op, v, LocalDate.now());
			return !d.toLocalDate().isBefore(range[0]) && d.toLocalDate().isBefore(range[1]);
		}
	}

	private boolean equalsValue(Field fd, Map<String, String> rec, String raw, String v) {
		if (NUMERIC.contains(fd.type)) {
			try {
				return new BigDecimal(raw).compareTo(new BigDecimal(v.trim())) == 0;
			} catch (RuntimeException e) {
				return false;
			}
		}
		if (fd.type.startsWith("DATE")) {
			String df = fd.form.app.dateFormat;
			LocalDateTime a = parseDate(raw, df);
			LocalDateTime b = parseDate(v, df);
			if (a == null || b == null) {
				return false;
			}
			return hasTime(v, df) ? a.equals(b) : a.toLocalDate().equals(b.toLocalDate());
		}
		if (SINGLE.contains(fd.type) || MULTI.contains(fd.type)) {
			Map<String, String> ch = choices(fd);
			for (String k : keys(fd, raw)) {
				if (k.equals(v) || ch.getOrDefault(k, k).equalsIgnoreCase(v)) {
					return true;
				}
			}
			return false;
		}
		return display(fd, rec).equalsIgnoreCase(v) || raw.equalsIgnoreCase(v);
	}

	private int compare(Field fd, String raw, String v) {
		if (NUMERIC.contains(fd.type)) {
			try {
				return new BigDecimal(raw).compareTo(new BigDecimal(v.trim()));
			} catch (RuntimeException e) {
				throw new Fail(5, "Not a number: " + v);
			}
		}
		if (fd.type.startsWith("DATE")) {
			String df = fd.form.app.dateFormat;
			LocalDateTime a = parseDate(raw, df);
			LocalDateTime b = parseDate(v, df);
			if (b == null) {
				throw new Fail(5, "Not a date: " + v);
			}
			if (a == null) {
				return -1;
			}
			return fd.type.equals("DATE") || !hasTime(v, df) ? a.toLocalDate().compareTo(b.toLocalDate()) : a.compareTo(b);
		}
		return raw.compareToIgnoreCase(v);
	}

	/** [from, to) of a relative date operator, as the app's offline search computes it. */
	static LocalDate[] range(int op, String v, LocalDate today) {
		int n = 0;
		if (Set.of(64, 65, 66, 67, 68, 69, 70, 71, 76).contains(op)) {
			try {
				n = Integer.parseInt(v.trim());
			} catch (RuntimeException e) {
				throw new Fail(5, "Operator " + op + " needs a number");
			}
		}
		int calDow = today.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : today.getDayOfWeek().getValue() + 1;
		LocalDate week = today.minusDays(calDow - 1);
		LocalDate month = today.withDayOfMonth(1);
		LocalDate year = today.withDayOfYear(1);
		return switch (op) {
		case 31 -> new LocalDate[] { today.minusDays(1), today };
		case 32 -> new LocalDate[] { today, today.plusDays(1) };
		case 33 -> new LocalDate[] { today.plusDays(1), today.plusDays(2) };
		case 34, 35, 36, 37, 38, 64 -> new LocalDate[] { today.minusDays(lastDays(op, n)), today };
		case 39, 40, 41, 42, 43, 65 -> new LocalDate[] { today.plusDays(1), today.plusDays(1 + lastDays(op, n)) };
		case 59 -> new LocalDate[] { week, week.plusDays(7) };
		case 60 -> new LocalDate[] { week.minusDays(7), week };
		case 61 -> new LocalDate[] { week.plusDays(7), week.plusDays(14) };
		case 62 -> new LocalDate[] { week.minusDays(7), week.plusDays(7) };
		case 63 -> new LocalDate[] { week, week.plusDays(14) };
		case 66 -> new LocalDate[] { week.minusDays(7L * n), week };
		case 67 -> new LocalDate[] { week.plusDays(7), week.plusDays(7 + 7L * n) };
		case 45 -> new LocalDate[] { month, month.plusMonths(1) };
		case 44 -> new LocalDate[] { month.minusMonths(1), month };
		case 46 -> new LocalDate[] { month.plusMonths(1), month.plusMonths(2) };
		case 47 -> new LocalDate[] { month.minusMonths(1), month.plusMonths(1) };
		case 48 -> new LocalDate[] { month, month.plusMonths(2) };
		case 68 -> n == 0 ? new LocalDate[] { month, month.plusMonths(1) } : new LocalDate[] { month.minusMonths(n), month };
		case 69 -> n == 0 ? new LocalDate[] { month, month.plusMonths(1) }
				: new LocalDate[] { month.plusMonths(1), month.plusMonths(n + 1) };
		case 52 -> new LocalDate[] { year, year.plusYears(1) };
		case 51 -> new LocalDate[] { year.minusYears(1), year };
		case 53 -> new LocalDate[] { year.plusYears(1), year.plusYears(2) };
		case 54 -> new LocalDate[] { year.minusYears(2), year };
		case 55 -> new LocalDate[] { year.plusYears(1), year.plusYears(3) };
		case 56 -> new LocalDate[] { year.minusYears(1), year.plusYears(1) };
		case 57 -> new LocalDate[] { year, year.plusYears(2) };
		case 70, 76 -> new LocalDate[] { year.minusYears(n), year };
		case 71 -> new LocalDate[] { year.plusYears(1), year.plusYears(n + 1) };
		default -> throw new Fail(5, "Unknown operator " + op);
		};
	}

	private static int lastDays(int op, int n) {
		return switch (op) {
		case 34, 39 -> 7;
		case 35, 40 -> 30;
		case 36, 41 -> 60;
		case 37, 42 -> 90;
		case 38, 43 -> 120;
		default -> n;
		};
	}

	/** Arithmetic over the number fields of one record: + - * / and brackets. */
	private final class Formula {
		final String s;
		final Form form;
		final Map<String, String> rec;
		int pos;

		Formula(String s, Form form, Map<String, String> rec) {
			this.s = s;
			this.form = form;
			this.rec = rec;
		}

		BigDecimal parse() {
			BigDecimal v = sum();
			skip();
			if (pos < s.length()) {
				throw new IllegalArgumentException("formula: " + s);
			}
			return v;
		}

		private void skip() {
			while (pos < s.length() && s.charAt(pos) == ' ') {
				pos++;
			}
		}

		private BigDecimal sum() {
			BigDecimal v = product();
			for (skip(); pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-'); skip()) {
				char c = s.charAt(pos++);
				v = c == '+' ? v.add(product()) : v.subtract(product());
			}
			return v;
		}

		private BigDecimal product() {
			BigDecimal v = atom();
			for (skip(); pos < s.length() && (s.charAt(pos) == '*' || s.charAt(pos) == '/'); skip()) {
				char c = s.charAt(pos++);
				BigDecimal b = atom();
				v = c == '*' ? v.multiply(b) : v.divide(b, 10, RoundingMode.HALF_UP);
			}
			return v;
		}

		private BigDecimal atom() {
			skip();
			char c = s.charAt(pos);
			if (c == '(') {
				pos++;
				BigDecimal v = sum();
				skip();
				pos++;
				return v;
			}
			if (c == '-') {
				pos++;
				return atom().negate();
			}
			int from = pos;
			while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_' || s.charAt(pos) == '.')) {
				pos++;
			}
			String tok = s.substring(from, pos);
			if (Character.isDigit(tok.charAt(0))) {
				return new BigDecimal(tok);
			}
			String v = raw(field(form, tok), rec);
			return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
		}
	}

	// ---------------------------------------------------------------- views

	/** The listing state of one request. */
	static final class Query {
		Map<String, Set<String>> filters = new HashMap<>();
		String customFilter;
		List<String[]> groupBy;
		List<String[]> sortBy;
		boolean globalSearch;
	}

	private List<Long> visible(View v) {
		List<Long> ids = new ArrayList<>();
		for (Map.Entry<Long, Map<String, String>> e : v.form.records.entrySet()) {
			if (holds(v.form, Xml.child(v.el, "criteria"), e.getValue())) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	private boolean holds(Form f, Element conds, Map<String, String> rec) {
		for (Element c : Xml.children(conds, "c")) {
			if (!matches(f, field(f, c.getAttribute("field")), rec, Integer.parseInt(c.getAttribute("op")),
					c.getAttribute("value"), Xml.attr(c, "value2", null))) {
				return false;
			}
		}
		return true;
	}

	private static List<String[]> order(List<String> specs) {
		List<String[]> list = new ArrayList<>();
		for (String spec : specs) {
			for (String s : spec.split(",")) {
				if (!s.isBlank() && !s.trim().equals("none")) {
					String[] kv = s.trim().split(":");
					list.add(new String[] { kv[0], kv.length > 1 ? kv[1] : "asc" });
				}
			}
		}
		return list;
	}

	Document view(User u, View v, Map<String, List<String>> p) {
		if (v.type.startsWith("pivot")) {
			throw new Fail(7, v.link + " is a pivot view");
		}
		Query q = new Query();
		List<Long> ids = select(v, p, q);
		Document doc = Xml.response();
		if (!"false".equals(first(p, "metadata"))) {
			writeViewMeta(Xml.add(doc.getDocumentElement(), "metadata"), u, v, q);
		}
		writeRecords(doc.getDocumentElement(), v, ids, p, q);
		return doc;
	}

	/** The records of a view that the request's query selects, in order. */
	private List<Long> select(View v, Map<String, List<String>> p, Query q) {
		Form f = v.form;
		List<Long> ids = visible(v);
		String rid = first(p, "recordId");
		if (rid != null) {
			long id = parseLong(rid, "recordId");
			if (!ids.contains(id)) {
				throw new Fail(5, "The report " + v.link + " shows no record " + id);
			}
			ids = new ArrayList<>(List.of(id));
		}
		List<String[]> conds = new ArrayList<>();
		for (int i = 0; first(p, "c" + i + ".field") != null; i++) {
			conds.add(new String[] { first(p, "c" + i + ".field"), required(p, "c" + i + ".op"),
					p.containsKey("c" + i + ".value") ? first(p, "c" + i + ".value") : "", first(p, "c" + i + ".value2") });
		}
		String qs = first(p, "queryString");
		if (qs != null) {
			for (Map.Entry<String, List<String>> e : Server.parseQuery(qs).entrySet()) {
				if (f.fields.stream().anyMatch(x -> x.link.equals(e.getKey()))) {
					conds.add(new String[] { e.getKey(), "18", e.getValue().get(0), null });
				}
			}
		}
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			if (e.getKey().startsWith("filter.")) {
				q.filters.put(e.getKey().substring(7), new HashSet<>(e.getValue()));
			}
		}
		q.customFilter = first(p, "customFilter");
		Element custom = null;
		if (q.customFilter != null) {
			for (Element cf : Xml.children(v.el, "customFilter")) {
				if (cf.getAttribute("id").equals(q.customFilter)) {
					custom = cf;
				}
			}
			if (custom == null) {
				throw new Fail(5, "No custom filter " + q.customFilter + " in " + v.link);
			}
		}
		String text = first(p, "text");
		q.globalSearch = text != null;
		String month = first(p, "month");
		LocalDate monthStart = month == null ? null
				: LocalDate.of((int) parseLong(required(p, "year"), "year"), (int) parseLong(month, "month"), 1);
		List<Long> out = new ArrayList<>();
		for (long id : ids) {
			Map<String, String> rec = f.records.get(id);
			boolean ok = holds(f, custom, rec);
			for (String[] c : conds) {
				ok = ok && matches(f, field(f, c[0]), rec, (int) parseLong(c[1], "op"), c[2], c[3]);
			}
			for (Map.Entry<String, Set<String>> e : q.filters.entrySet()) {
				ok = ok && filterHolds(v, e.getKey(), e.getValue(), rec);
			}
			if (ok && text != null) {
				boolean any = false;
				for (Field fd : v.columns) {
					any = any || display(fd, rec, v.app.dateFormat).toLowerCase().contains(text.toLowerCase());
				}
				ok = any;
			}
			if (ok && monthStart != null) {
				ok = inMonth(v, rec, monthStart);
			}
			if (ok) {
				out.add(id);
			}
		}
		List<String> gb = all(p, "groupBy");
		q.groupBy = order(gb.isEmpty() ? List.of(v.el.getAttribute("groupBy")) : gb);
		List<String> sb = all(p, "sortBy");
		q.sortBy = order(sb.isEmpty() ? List.of(v.el.getAttribute("sortBy")) : sb);
		Comparator<Long> cmp = (a, b) -> 0;
		List<String[]> keys = new ArrayList<>(q.groupBy);
		keys.addAll(q.sortBy);
		for (String[] k : keys) {
			Field fd = field(f, k[0]);
			Comparator<Long> c = (a, b) -> sortCompare(fd, f.records.get(a), f.records.get(b));
			cmp = cmp.thenComparing(k[1].equalsIgnoreCase("desc") ? c.reversed() : c);
		}
		out.sort(cmp.thenComparing(Comparator.naturalOrder()));
		return out;
	}

	private boolean filterHolds(View v, String filterLink, Set<String> values, Map<String, String> rec) {
		Element fe = null;
		for (Element e : Xml.children(v.el, "filter")) {
			if (e.getAttribute("linkName").equals(filterLink)) {
				fe = e;
			}
		}
		if (fe == null) {
			throw new Fail(5, "No filter " + filterLink + " in " + v.link);
		}
		Field fd = field(v.form, fe.getAttribute("field"));
		for (String val : values) {
			if (fd.type.startsWith("DATE") ? filterMonth(fd, rec).equals(val) : equalsValue(fd, rec, raw(fd, rec), val)) {
				return true;
			}
		}
		return false;
	}

	/** A date field filter offers months ("Jan - 2016"), the values the app's offline filter reads. */
	private String filterMonth(Field fd, Map<String, String> rec) {
		LocalDateTime d = parseDate(raw(fd, rec), fd.form.app.dateFormat);
		return d == null ? "" : DateTimeFormatter.ofPattern("MMM - yyyy", Locale.ENGLISH).format(d);
	}

	private boolean inMonth(View v, Map<String, String> rec, LocalDate month) {
		if (!v.el.hasAttribute("startDateField")) {
			throw new Fail(5, v.link + " is not a calendar");
		}
		LocalDateTime s = parseDate(raw(field(v.form, v.el.getAttribute("startDateField")), rec), v.app.dateFormat);
		String endLink = v.el.getAttribute("endDateField");
		LocalDateTime e = endLink.isEmpty() ? s : parseDate(raw(field(v.form, endLink), rec), v.app.dateFormat);
		if (s == null) {
			return false;
		}
		if (e == null || e.isBefore(s)) {
			e = s;
		}
		return !s.toLocalDate().isAfter(month.plusMonths(1).minusDays(1)) && !e.toLocalDate().isBefore(month);
	}

	private int sortCompare(Field fd, Map<String, String> a, Map<String, String> b) {
		String ra = raw(fd, a);
		String rb = raw(fd, b);
		if (ra.isEmpty() || rb.isEmpty()) {
			return Boolean.compare(!ra.isEmpty(), !rb.isEmpty());
		}
		if (NUMERIC.contains(fd.type)) {
			try {
				return new BigDecimal(ra).compareTo(new BigDecimal(rb));
			} catch (RuntimeException e) {
				// fall back to the text
			}
		}
		if (fd.type.startsWith("DATE") || fd.type.equals("DECISION_CHECK_BOX")) {
			return ra.compareTo(rb);
		}
		return display(fd, a).compareToIgnoreCase(display(fd, b));
	}

	private void writeRecords(Element parent, View v, List<Long> ids, Map<String, List<String>> p, Query q) {
		boolean calendarMonth = first(p, "month") != null;
		int start = (int) parseLong(first(p, "start") == null ? "0" : first(p, "start"), "start");
		String lim = first(p, "limit");
		int limit = lim != null ? (int) parseLong(lim, "limit")
				: calendarMonth ? Math.max(ids.size(), 1) : Integer.parseInt(Xml.attr(v.el, "pageSize", "20"));
		int end = Math.min(ids.size(), start + limit);
		start = Math.min(start, ids.size());
		Element re = Xml.add(parent, "records", "start", start, "limit", limit, "count", end - start, "total", ids.size(),
				"lastReached", end >= ids.size(), "hasMore", end < ids.size(), "month", first(p, "month"), "year",
				calendarMonth ? first(p, "year") : null);
		Element group = null;
		String groupKey = null;
		for (int i = start; i < end; i++) {
			Map<String, String> rec = v.form.records.get(ids.get(i));
			Element target = re;
			if (!q.groupBy.isEmpty()) {
				List<String> headers = new ArrayList<>();
				for (String[] g : q.groupBy) {
					headers.add(display(field(v.form, g[0]), rec, v.app.dateFormat));
				}
				String key = String.join("\u0000", headers);
				if (group == null || !key.equals(groupKey)) {
					group = Xml.add(re, "group");
					groupKey = key;
					for (String h : headers) {
						Xml.text(group, "header", h);
					}
				}
				target = group;
			}
			writeRecord(target, v.columns, ids.get(i), rec, v, v.app.dateFormat);
		}
	}

	private void writeViewMeta(Element meta, User u, View v, Query q) {
		Element ve = Xml.copy(meta, v.el);
		for (Element c : Xml.children(ve, null)) {
			ve.removeChild(c);
		}
		for (String a : VIEW_INTERNAL) {
			ve.removeAttribute(a);
		}
		boolean calendar = v.el.hasAttribute("startDateField") || v.type.equals("calendar");
		Xml.set(ve, "appOwner", v.app.owner, "appLinkName", v.app.link, "componentLinkName", v.link, "componentName",
				v.name, "componentID", v.id, "type", v.type, "form", v.form.link, "reportType", calendar ? 2 : 1,
				"calendarViewType", Xml.attr(v.el, "calendarViewType", "1"), "dateFormat", v.app.dateFormat, "timeZone",
				v.app.zone.getId(), "pageSize", Xml.attr(v.el, "pageSize", "20"), "notificationEnabled", notifyOn(u, v),
				"globalSearchResult", q.globalSearch);
		for (String perm : new String[] { "addAllowed", "editAllowed", "deleteAllowed", "duplicateAllowed", "bulkEditAllowed" }) {
			ve.setAttribute(perm, Xml.attr(v.el, perm, "true"));
		}
		boolean custom = Xml.child(v.el, "customLayout") != null;
		Xml.set(ve, "customLayout", custom, "padding", Xml.attr(v.el, "padding", "true"), "primaryLinkName",
				Xml.attr(v.el, "primaryLinkName", v.columns.get(0).link), "primaryDisplayName",
				Xml.attr(v.el, "primaryDisplayName", v.columns.get(0).name));
		Element cols = Xml.add(ve, "columns");
		for (Field fd : v.columns) {
			writeField(cols, fd);
		}
		Element sec = Xml.add(ve, "secondaryLinkNames");
		for (int i = 1; i < Math.min(3, v.columns.size()); i++) {
			Xml.text(sec, "name", v.columns.get(i).link);
		}
		Element filters = Xml.add(ve, "filters");
		for (Element fe : Xml.children(v.el, "filter")) {
			Field fd = field(v.form, fe.getAttribute("field"));
			Element out = Xml.add(filters, "filter", "linkName", fe.getAttribute("linkName"), "displayName",
					Xml.attr(fe, "displayName", fd.name), "field", fd.link);
			Set<String> selected = q.filters.getOrDefault(fe.getAttribute("linkName"), Set.of());
			Map<String, String> values = new LinkedHashMap<>();
			if (SINGLE.contains(fd.type) || MULTI.contains(fd.type)) {
				values.putAll(choices(fd));
			} else {
				TreeSet<String> seen = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
				for (Map<String, String> rec : v.form.records.values()) {
					if (!raw(fd, rec).isEmpty()) {
						seen.add(fd.type.startsWith("DATE") ? filterMonth(fd, rec) : display(fd, rec));
					}
				}
				for (String s : seen) {
					values.put(s, s);
				}
			}
			for (Map.Entry<String, String> e : values.entrySet()) {
				Xml.add(out, "value", "value", e.getKey(), "displayValue", e.getValue(), "selected",
						selected.contains(e.getKey()));
			}
		}
		Element cfs = Xml.add(ve, "customFilters");
		for (Element cf : Xml.children(v.el, "customFilter")) {
			Xml.add(cfs, "customFilter", "id", cf.getAttribute("id"), "name", cf.getAttribute("name"), "selected",
					cf.getAttribute("id").equals(q.customFilter));
		}
		for (String[] spec : new String[][] { { "groupBy" }, { "sortBy" } }) {
			Element ge = Xml.add(ve, spec[0]);
			for (String[] g : spec[0].equals("groupBy") ? q.groupBy : q.sortBy) {
				Xml.add(ge, "column", "fieldName", g[0], "ascending", !g[1].equalsIgnoreCase("desc"));
			}
		}
		writeActions(Xml.add(ve, "actions"), v);
		Element rows = Xml.child(v.el, "rows");
		if (rows != null) {
			Xml.copy(ve, rows);
		} else if (!custom) {
			// Default listing: the primary column, then a line of the secondary columns.
			Element def = Xml.add(ve, "rows");
			Xml.add(Xml.add(def, "row", "height", 60), "cell", "type", "field", "linkName", v.columns.get(0).link, "displayName",
					v.columns.get(0).name, "recordComponentDisplayType", 3, "fontSize", 1, "fontStyle", "bold", "opacity", "dark",
					"componentWidth", 100, "componentHeight", 8);
			if (v.columns.size() > 1) {
				List<String> secondary = new ArrayList<>();
				for (int i = 1; i < Math.min(3, v.columns.size()); i++) {
					secondary.add(v.columns.get(i).link);
				}
				Xml.add(Xml.add(def, "row", "height", 40), "cell", "type", "field", "linkName", secondary.get(0), "displayName",
						v.columns.get(1).name, "recordComponentDisplayType", 1, "fieldType", 2, "fieldsList", String.join(",", secondary),
						"fontSize", 2, "fontStyle", "regular", "opacity", "medium", "componentWidth", 100, "componentHeight", 6);
			}
		}
		if (custom) {
			Xml.text(ve, "layout", Xml.inner(Xml.child(v.el, "customLayout")));
		}
		Element tabs = Xml.child(v.el, "tabs");
		if (tabs != null) {
			Xml.copy(ve, tabs);
		}
	}

	/** The view's record actions: those of the data, else the ones its permissions and custom actions give. */
	private void writeActions(Element actions, View v) {
		Map<String, Element> defined = new HashMap<>();
		for (Element ra : Xml.children(v.el, "recordAction")) {
			defined.put(ra.getAttribute("name"), ra);
		}
		boolean edit = !"false".equals(v.el.getAttribute("editAllowed"));
		boolean delete = !"false".equals(v.el.getAttribute("deleteAllowed"));
		boolean duplicate = !"false".equals(v.el.getAttribute("duplicateAllowed"));
		boolean add = !"false".equals(v.el.getAttribute("addAllowed"));
		List<Element> customs = Xml.children(v.el, "customAction");
		for (String name : new String[] { "header", "navigation", "recordMenu", "onTap", "onLongPress", "leftSwipe", "rightSwipe" }) {
			if (defined.containsKey(name)) {
				Xml.copy(actions, defined.get(name));
				continue;
			}
			Element ra = Xml.add(actions, "recordAction", "name", name, "type",
					name.equals("onTap") ? "SHOW_HEADER_OR_PERFORM_ACTION" : name.equals("onLongPress") ? "SHOW_ACTION_LIST" : "DO_NOTHING",
					"revealFirst", false);
			switch (name) {
			case "header" -> {
				if (add) {
					action(ra, 18, "add", "Add");
				}
				action(ra, 23, "search", "Search");
				if (Xml.child(v.el, "filter") != null || Xml.child(v.el, "customFilter") != null) {
					action(ra, 25, "filter", "Filter");
				}
				action(ra, 24, "groupby", "Group By");
				if (edit && !"false".equals(v.el.getAttribute("bulkEditAllowed"))) {
					action(ra, 28, "bulkedit", "Bulk Edit");
				}
				action(ra, 33, "notify", "Notify");
			}
			case "onTap" -> action(ra, 13, "summary", "View");
			case "recordMenu", "onLongPress" -> {
				if (edit) {
					action(ra, 1, "edit", "Edit");
				}
				if (delete) {
					action(ra, 2, "delete", "Delete");
				}
				if (duplicate) {
					action(ra, 3, "duplicate", "Duplicate");
				}
				for (Element ca : customs) {
					customAction(ra, ca);
				}
			}
			case "rightSwipe" -> {
				if (edit) {
					action(ra, 1, "edit", "Edit");
				}
			}
			case "leftSwipe" -> {
				if (delete) {
					action(ra, 2, "delete", "Delete");
				}
			}
			default -> {
			}
			}
		}
		Element ce = Xml.add(actions, "customActions");
		for (Element ca : customs) {
			customAction(ce, ca);
		}
	}

	private static void action(Element parent, int type, String id, String label) {
		Xml.add(parent, "action", "type", type, "id", id, "label", label, "customActionId", -1);
	}

	private static void customAction(Element parent, Element ca) {
		Xml.add(parent, "action", "type", 0, "id", "ca" + ca.getAttribute("id"), "label", ca.getAttribute("name"),
				"customActionId", ca.getAttribute("id"), "customActionName", ca.getAttribute("name"),
				"confirmationMessage", ca.getAttribute("confirmation"));
	}

	Document subformView(User u, View v, Map<String, List<String>> p) {
		long parentViewId = parseLong(required(p, "parentViewId"), "parentViewId");
		long rid = parseLong(required(p, "recordId"), "recordId");
		View parent = null;
		for (Comp c : v.app.comps.values()) {
			if (c instanceof View pv && pv.id == parentViewId) {
				parent = pv;
			}
		}
		if (parent == null) {
			throw new Fail(5, "No report with id " + parentViewId);
		}
		Map<String, String> rec = record(parent.form, rid);
		Field sub = null;
		for (Field fd : parent.form.fields) {
			if (fd.subform == v.form) {
				sub = fd;
			}
		}
		if (sub == null) {
			throw new Fail(5, parent.form.link + " has no subform of " + v.form.link);
		}
		List<Long> rows = new ArrayList<>();
		for (String k : split(raw(sub, rec))) {
			rows.add(Long.parseLong(k));
		}
		Map<String, List<String>> query = new HashMap<>(p);
		query.remove("recordId");
		query.remove("month");
		Query q = new Query();
		List<Long> ids = select(v, query, q);
		ids.retainAll(rows);
		Document doc = Xml.response();
		writeViewMeta(Xml.add(doc.getDocumentElement(), "metadata"), u, v, q);
		writeRecords(doc.getDocumentElement(), v, ids, query, q);
		return doc;
	}

	Document search(User u, App a, Map<String, List<String>> p) {
		String text = required(p, "text");
		Document doc = Xml.response();
		Element se = Xml.add(doc.getDocumentElement(), "search", "text", text);
		for (Element s : a.sections) {
			if ("true".equals(s.getAttribute("hidden"))) {
				continue;
			}
			for (Comp c : a.sectionComps.get(s)) {
				if (c instanceof View v && !v.type.startsWith("pivot")) {
					Query q = new Query();
					Map<String, List<String>> vp = new HashMap<>();
					vp.put("text", List.of(text));
					if (first(p, "limit") != null) {
						vp.put("limit", p.get("limit"));
					}
					List<Long> ids = select(v, vp, q);
					if (!ids.isEmpty()) {
						Element ve = Xml.add(se, "view", "componentLinkName", v.link, "componentName", v.name, "total", ids.size());
						writeRecords(ve, v, ids, vp, q);
					}
				}
			}
		}
		return doc;
	}

	// ---------------------------------------------------------------- writes

	/** Pending change of one request: checked first, applied only when nothing failed. */
	final class Change {
		final Map<String, String> errors = new LinkedHashMap<>();
		final List<Runnable> commits = new ArrayList<>();
		final Set<Long> claimed = new HashSet<>();

		long newId() {
			return nextId++;
		}
	}

	/**
	 * Reads the values of form f from the parameters (names prefixed by prefix) over old (null on add) and
	 * returns the new record values.
	 */
	private Map<String, String> stage(Form f, Map<String, List<String>> p, String prefix, Map<String, String> old,
			Long selfId, Change ch, int editCount) {
		boolean add = old == null;
		Map<String, String> rec = add ? new LinkedHashMap<>() : new LinkedHashMap<>(old);
		for (Field fd : f.fields) {
			if (fd.type.equals("FORMULA") || fd.type.equals("NOTES")) {
				continue;
			}
			String key = prefix + fd.link;
			boolean compound = fd.type.equals("NAME") || fd.type.equals("ADDRESS") || fd.type.equals("URL")
					|| fd.type.equals("SUB_FORM");
			boolean present = p.containsKey(key);
			if (compound) {
				for (String k : p.keySet()) {
					present = present || k.startsWith(key + ".");
				}
			}
			if (!present && !add) {
				continue;
			}
			String err = put(fd, p, key, rec, old, ch);
			if (err != null) {
				ch.errors.put(key, err);
				continue;
			}
			String value = raw(fd, rec);
			if (fd.type.equals("NAME") || fd.type.equals("ADDRESS")) {
				value = display(fd, rec);
			}
			if (fd.is("required") && value.isEmpty()) {
				ch.errors.put(key, "Enter a value for " + fd.name);
			} else if (fd.is("unique") && !value.isEmpty()) {
				if (editCount > 1) {
					ch.errors.put(key, fd.name + " must be unique");
				}
				for (Map.Entry<Long, Map<String, String>> e : f.records.entrySet()) {
					if (!e.getKey().equals(selfId) && raw(fd, e.getValue()).equalsIgnoreCase(value)) {
						ch.errors.put(key, fd.name + " must be unique: " + value + " exists already");
					}
				}
			}
		}
		return rec;
	}

	/** Puts the parameter value of one field into rec; returns an error message or null. */
	private String put(Field fd, Map<String, List<String>> p, String key, Map<String, String> rec,
			Map<String, String> old, Change ch) {
		String v = p.containsKey(key) ? p.get(key).get(0).trim() : "";
		String df = fd.form.app.dateFormat;
		switch (fd.type) {
		case "NAME", "ADDRESS" -> {
			for (String pt : fd.type.equals("NAME") ? NAME_PARTS : ADDRESS_PARTS) {
				String pv = first(p, key + "." + pt);
				rec.put(fd.link + "." + pt, pv == null ? "" : pv.trim());
			}
			for (String pt : List.of("latitude", "longitude")) {
				String pv = rec.get(fd.link + "." + pt);
				if (fd.type.equals("ADDRESS") && pv != null && !pv.isEmpty() && !isNumber(pv)) {
					return "Enter a valid " + pt;
				}
			}
			return null;
		}
		case "URL" -> {
			// The link text changes only when sent (the app's form edits the address alone), or
			// goes with the address.
			String title = first(p, key + ".title");
			if (title != null || old == null || v.isEmpty()) {
				rec.put(fd.link + ".title", title == null ? "" : title.trim());
			}
			if (!v.isEmpty() && !v.matches("(?i)[a-z][a-z0-9+.-]*://\\S+")) {
				return "Enter a valid URL";
			}
		}
		case "SUB_FORM" -> {
			return putRows(fd, p, key, rec, old, ch);
		}
		case "EMAIL" -> {
			if (!v.isEmpty() && !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return "Enter a valid email address";
			}
		}
		case "PHONE_NUMBER" -> {
			if (!v.isEmpty() && !v.matches("\\+?[0-9 ()-]{4,20}")) {
				return "Enter a valid phone number";
			}
		}
		case "NUMBER" -> {
			if (!v.isEmpty() && !v.matches("[+-]?\\d+")) {
				return "Enter a whole number for " + fd.name;
			}
		}
		case "DECIMAL", "PERCENTAGE", "CURRENCY" -> {
			if (!v.isEmpty() && !isNumber(v)) {
				return "Enter a number for " + fd.name;
			}
			if (!v.isEmpty()) {
				v = new BigDecimal(v).toPlainString();
			}
		}
		case "DATE", "DATE_TIME" -> {
			if (v.startsWith("@today")) {
				v = relative(v, fd.type.equals("DATE_TIME"));
			}
			if (!v.isEmpty()) {
				LocalDateTime d = parseDate(v, df);
				if (d == null) {
					return "Enter a date as " + (fd.type.equals("DATE") ? df : df + " HH:mm:ss");
				}
				v = fd.type.equals("DATE") ? d.toLocalDate().toString() : d.format(ISO_DT);
			}
		}
		case "DECISION_CHECK_BOX" -> v = String.valueOf(v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("on"));
		default -> {
			if (FILES.contains(fd.type)) {
				if (!v.isEmpty() && !files.containsKey(v)) {
					return "No uploaded file " + v;
				}
			} else if (SINGLE.contains(fd.type) || MULTI.contains(fd.type)) {
				Map<String, String> choices = choices(fd);
				List<String> keys = new ArrayList<>();
				for (String k : MULTI.contains(fd.type) ? p.getOrDefault(key, List.of()) : List.of(v)) {
					if (!k.trim().isEmpty()) {
						keys.add(k.trim());
					}
				}
				for (String k : keys) {
					if (!choices.containsKey(k) && (fd.lookup != null || !fd.is("allowOtherChoice") || MULTI.contains(fd.type))) {
						return "Choose a valid value for " + fd.name + ": " + k;
					}
				}
				v = String.join(",", new LinkedHashSet<>(keys));
			} else if (fd.el.hasAttribute("maxChar") && v.length() > Integer.parseInt(fd.el.getAttribute("maxChar"))) {
				return fd.name + " takes at most " + fd.el.getAttribute("maxChar") + " characters";
			}
		}
		}
		rec.put(fd.link, v);
		return null;
	}

	private static boolean isNumber(String v) {
		return v.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	private String putRows(Field fd, Map<String, List<String>> p, String key, Map<String, String> rec,
			Map<String, String> old, Change ch) {
		TreeSet<Integer> rows = new TreeSet<>();
		Pattern row = Pattern.compile(Pattern.quote(key + ".") + "(\\d+)\\..+");
		for (String k : p.keySet()) {
			Matcher m = row.matcher(k);
			if (m.matches()) {
				rows.add(Integer.parseInt(m.group(1)));
			}
		}
		int max = Integer.parseInt(Xml.attr(fd.el, "maximumRows", "0"));
		if (max > 0 && rows.size() > max) {
			return fd.name + " takes at most " + max + " rows";
		}
		List<String> before = old == null ? List.of() : split(raw(fd, old));
		List<String> kept = new ArrayList<>();
		for (int i : rows) {
			String rp = key + "." + i + ".";
			String rowId = first(p, rp + "ID");
			Map<String, String> prev = null;
			long id;
			if (rowId != null && !rowId.isEmpty()) {
				if (!before.contains(rowId)) {
					return "Row " + rowId + " is not a row of " + fd.name;
				}
				id = Long.parseLong(rowId);
				prev = fd.subform.records.get(id);
			} else {
				id = ch.newId();
			}
			Map<String, String> rowRec = stage(fd.subform, p, rp, prev, id, ch, 1);
			for (Map.Entry<String, String> e : new ArrayList<>(ch.errors.entrySet())) {
				if (e.getKey().startsWith(rp) && e.getValue().contains("must be unique")) {
					ch.errors.remove(e.getKey());
				}
			}
			kept.add(String.valueOf(id));
			ch.commits.add(() -> fd.subform.records.put(id, rowRec));
		}
		for (String b : before) {
			if (!kept.contains(b)) {
				ch.commits.add(() -> removeRecord(fd.subform, Long.parseLong(b)));
			}
		}
		rec.put(fd.link, String.join(",", kept));
		return null;
	}

	private void removeRecord(Form f, long id) {
		Map<String, String> rec = f.records.remove(id);
		if (rec == null) {
			return;
		}
		// A row of a subform leaves its parent record's value too.
		for (App a : apps.values()) {
			for (Comp c : a.comps.values()) {
				if (c instanceof Form parent) {
					for (Field fd : parent.fields) {
						if (fd.subform == f) {
							for (Map<String, String> r : parent.records.values()) {
								List<String> rows = split(r.getOrDefault(fd.link, ""));
								if (rows.remove(String.valueOf(id))) {
									r.put(fd.link, String.join(",", rows));
								}
							}
						}
					}
				}
			}
		}
		for (Field fd : f.fields) {
			if (fd.subform != null) {
				for (String k : split(raw(fd, rec))) {
					removeRecord(fd.subform, Long.parseLong(k));
				}
			}
		}
	}

	/** Copies a record (and its subform rows) under new ids. */
	private Map<String, String> copyRecord(Form f, Map<String, String> rec, Change ch) {
		Map<String, String> copy = new LinkedHashMap<>(rec);
		for (Field fd : f.fields) {
			if (fd.subform != null) {
				List<String> ids = new ArrayList<>();
				for (String k : split(raw(fd, rec))) {
					Map<String, String> row = fd.subform.records.get(Long.parseLong(k));
					if (row != null) {
						long id = ch.newId();
						Map<String, String> rowCopy = copyRecord(fd.subform, row, ch);
						ch.commits.add(() -> fd.subform.records.put(id, rowCopy));
						ids.add(String.valueOf(id));
					}
				}
				copy.put(fd.link, String.join(",", ids));
			}
		}
		return copy;
	}

	private Document result(boolean error, String success, String actionsMessage, List<Long> ids,
			Map<String, String> errors) {
		return result(error, success, actionsMessage, ids, errors, null, null);
	}

	private Document result(boolean error, String success, String actionsMessage, List<Long> ids,
			Map<String, String> errors, String openUrl, String windowType) {
		Document doc = Xml.response();
		Element r = Xml.add(doc.getDocumentElement(), "result", "isError", error, "status", error ? "Failure" : "Success",
				"successMessage", error ? "" : success == null ? "" : success, "actionsSuccessMessage",
				error ? "" : actionsMessage == null ? "" : actionsMessage, "actionsSuccessMessageDuration", 3,
				"mainErrorMessage", error ? (errors.isEmpty() ? "" : errors.values().iterator().next()) : "", "openUrl",
				openUrl == null ? "" : openUrl, "openUrlWindowType", windowType == null ? "" : windowType);
		for (long id : ids) {
			Xml.add(r, "record", "id", id);
		}
		for (Map.Entry<String, String> e : errors.entrySet()) {
			if (!e.getKey().isEmpty()) {
				Xml.text(r, "fieldError", e.getValue(), "field", e.getKey());
			}
		}
		return doc;
	}

	private Document refuse(String message) {
		return result(true, null, null, List.of(), Map.of("", message));
	}

	private Document finish(Change ch, List<Long> ids, String success, String actionsMessage, String openUrl,
			String windowType) {
		if (!ch.errors.isEmpty()) {
			return result(true, null, null, List.of(), ch.errors);
		}
		for (Runnable r : ch.commits) {
			r.run();
		}
		return result(false, success, actionsMessage, ids, Map.of(), openUrl, windowType);
	}

	Document add(User u, Form f, Map<String, List<String>> p) {
		Element button = actionButton(f, p);
		if (button != null) {
			return runButton(f, button, p);
		}
		Change ch = new Change();
		long id = ch.newId();
		Map<String, String> rec = stage(f, p, "", null, id, ch, 1);
		ch.commits.add(() -> f.records.put(id, rec));
		ch.commits.add(() -> notifyAdded(u, f, id));
		return finish(ch, List.of(id), Xml.attr(f.el, "successMessage", "Data Added Successfully"), null, null, null);
	}

	/** The non-SUBMIT button a submit names, or null (no button, or a SUBMIT one). */
	private Element actionButton(Form f, Map<String, List<String>> p) {
		String link = first(p, "button");
		List<Element> buttons = Xml.children(f.el, "button");
		if (link == null || link.isEmpty() || (buttons.isEmpty() && link.equals("submit"))) {
			return null;
		}
		if (buttons.isEmpty() && link.equals("reset")) {
			return f.el.getOwnerDocument().createElement("button");
		}
		for (Element b : buttons) {
			if (b.getAttribute("linkName").equals(link)) {
				return "SUBMIT".equals(b.getAttribute("type")) ? null : b;
			}
		}
		throw new Fail(5, "No button " + link + " in form " + f.link);
	}

	/** A BUTTON's action: its effects run with the submitted values as {FieldName}; no record is added. */
	private Document runButton(Form f, Element button, Map<String, List<String>> p) {
		Map<String, String> vars = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			vars.put(e.getKey(), String.join(",", e.getValue()));
		}
		try {
			effects(f.app, button, vars);
		} catch (Fail e) {
			if (e.code != 5) {
				throw e;
			}
			return refuse(e.getMessage());
		}
		return result(false, fill(button.getAttribute("message"), vars), null, List.of(), Map.of());
	}

	Document edit(Form f, Map<String, List<String>> p) {
		Element button = actionButton(f, p);
		if (button != null) {
			return runButton(f, button, p);
		}
		List<Long> ids = new ArrayList<>();
		for (String s : all(p, "recordId")) {
			ids.add(parseLong(s, "recordId"));
		}
		if (ids.isEmpty()) {
			throw new Fail(5, "recordId is missing");
		}
		Change ch = new Change();
		for (long id : ids) {
			Map<String, String> rec = stage(f, p, "", record(f, id), id, ch, ids.size());
			ch.commits.add(() -> f.records.put(id, rec));
		}
		return finish(ch, ids, Xml.attr(f.el, "editMessage", "Data Updated Successfully"), null, null, null);
	}

	/**
	 * On-user-input of a field (field=F, or Sub.i.F for a subform row) over the form's current values: the
	 * changes its &lt;onUserInput&gt; in the data makes: &lt;set field value|fromLookup&gt;, &lt;hide/show/enable/disable
	 * field&gt;, and &lt;when op value&gt; holding those, applied when the field's value meets the condition.
	 */
	Document onUserInput(Form f, Map<String, List<String>> p) {
		String path = required(p, "field");
		Form in = f;
		String prefix = "";
		String[] parts = path.split("\\.");
		Field fd;
		if (parts.length == 3) {
			Field sf = field(f, parts[0]);
			if (sf.subform == null) {
				throw new Fail(5, parts[0] + " is not a subform");
			}
			in = sf.subform;
			prefix = parts[0] + "." + parts[1] + ".";
			fd = field(in, parts[2]);
		} else {
			fd = field(f, path);
		}
		Element script = Xml.child(fd.el, "onUserInput");
		if (script == null) {
			throw new Fail(5, fd.link + " has no on user input action");
		}
		Map<String, String> rec = new HashMap<>();
		Map<String, String> vars = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				rec.put(e.getKey().substring(prefix.length()), String.join(",", e.getValue()));
				vars.put(e.getKey().substring(prefix.length()), String.join(",", e.getValue()));
			}
		}
		Document doc = Xml.response();
		applyInput(script, in, fd, rec, vars, prefix, Xml.add(doc.getDocumentElement(), "changes"));
		return doc;
	}

	private void applyInput(Element block, Form in, Field fd, Map<String, String> rec, Map<String, String> vars,
			String prefix, Element changes) {
		for (Element e : Xml.children(block, null)) {
			String target = prefix + e.getAttribute("field");
			switch (e.getNodeName()) {
			case "when" -> {
				if (matches(in, fd, rec, Integer.parseInt(e.getAttribute("op")), fill(e.getAttribute("value"), vars),
						Xml.attr(e, "value2", null))) {
					applyInput(e, in, fd, rec, vars, prefix, changes);
				}
			}
			case "set" -> {
				String v = fill(e.getAttribute("value"), vars);
				if (e.hasAttribute("fromLookup")) {
					String key = rec.getOrDefault(fd.link, "");
					Map<String, String> looked = fd.lookup == null || !key.matches("\\d+") ? null
							: fd.lookup.records.get(Long.parseLong(key));
					v = looked == null ? "" : raw(field(fd.lookup, e.getAttribute("fromLookup")), looked);
				}
				change(changes, target).setAttribute("value", v);
			}
			case "hide", "show" -> change(changes, target).setAttribute("hidden", String.valueOf(e.getNodeName().equals("hide")));
			case "enable", "disable" -> change(changes, target).setAttribute("disabled", String.valueOf(e.getNodeName().equals("disable")));
			default -> {
			}
			}
		}
	}

	private static Element change(Element changes, String name) {
		for (Element c : Xml.children(changes, "field")) {
			if (c.getAttribute("name").equals(name)) {
				return c;
			}
		}
		return Xml.add(changes, "field", "name", name);
	}

	Document onDeleteRow(Form f, Map<String, List<String>> p) {
		Field fd = field(f, required(p, "field"));
		long rid = parseLong(required(p, "recordId"), "recordId");
		int row = (int) parseLong(required(p, "row"), "row");
		if (fd.subform == null) {
			throw new Fail(5, fd.link + " is not a subform");
		}
		if (rid != -1) {
			Map<String, String> rec = record(f, rid);
			int rows = split(raw(fd, rec)).size();
			if (row < 0 || row >= rows) {
				throw new Fail(5, "Record " + rid + " has no row " + row + " in " + fd.link);
			}
		}
		if (!fd.el.hasAttribute("onDeleteRow")) {
			return refuse(fd.name + " has no on delete row action");
		}
		String msg = fd.el.getAttribute("onDeleteRow").replace("{row}", String.valueOf(row + 1))
				.replace("{recordId}", String.valueOf(rid)).replace("{field}", fd.name);
		return result(false, msg, null, rid == -1 ? List.of() : List.of(rid), Map.of());
	}

	Document upload(Form f, Map<String, List<String>> p, byte[] body) {
		String field = required(p, "field");
		boolean known = f.fields.stream().anyMatch(x -> x.link.equals(field))
				|| f.fields.stream().anyMatch(x -> x.subform != null && x.subform.fields.stream().anyMatch(y -> y.link.equals(field)));
		if (!known) {
			throw new Fail(5, "No field " + field + " in form " + f.link);
		}
		String fileName = required(p, "fileName").replaceAll("[/\\\\]", "_");
		if (body.length == 0) {
			throw new Fail(5, "The file is empty");
		}
		String name = System.currentTimeMillis() + "_" + fileName;
		while (files.containsKey(name)) {
			name = "1" + name;
		}
		StoredFile sf = new StoredFile();
		sf.bytes = body;
		sf.type = contentType(fileName);
		sf.annotation = first(p, "annotation");
		sf.original = first(p, "original");
		if (sf.original != null && !files.containsKey(sf.original)) {
			throw new Fail(5, "No uploaded file " + sf.original);
		}
		files.put(name, sf);
		Document doc = Xml.response();
		Xml.add(doc.getDocumentElement(), "file", "name", name, "field", field, "size", body.length);
		return doc;
	}

	// ---------------------------------------------------------------- view actions

	private List<Long> actionIds(View v, Map<String, List<String>> p) {
		List<Long> ids = new ArrayList<>();
		for (String s : all(p, "recordId")) {
			ids.add(parseLong(s, "recordId"));
		}
		if (ids.isEmpty()) {
			throw new Fail(5, "recordId is missing");
		}
		return ids;
	}

	private String notShown(View v, List<Long> ids) {
		List<Long> shown = visible(v);
		for (long id : ids) {
			if (!shown.contains(id)) {
				return "The report " + v.name + " shows no record " + id;
			}
		}
		return null;
	}

	Document delete(View v, Map<String, List<String>> p) {
		List<Long> ids = actionIds(v, p);
		if ("false".equals(v.el.getAttribute("deleteAllowed"))) {
			return refuse("Delete is not allowed in " + v.name);
		}
		String bad = notShown(v, ids);
		if (bad != null) {
			return refuse(bad);
		}
		for (long id : ids) {
			removeRecord(v.form, id);
		}
		return result(false, ids.size() + " record(s) deleted", null, ids, Map.of());
	}

	Document duplicate(View v, Map<String, List<String>> p) {
		List<Long> ids = actionIds(v, p);
		if ("false".equals(v.el.getAttribute("duplicateAllowed"))) {
			return refuse("Duplicate is not allowed in " + v.name);
		}
		String bad = notShown(v, ids);
		if (bad != null) {
			return refuse(bad);
		}
		Change ch = new Change();
		List<Long> created = new ArrayList<>();
		for (long id : ids) {
			Map<String, String> rec = v.form.records.get(id);
			for (Field fd : v.form.fields) {
				if (fd.is("unique") && !raw(fd, rec).isEmpty()) {
					ch.errors.put(fd.link, fd.name + " must be unique: a copy of record " + id + " would repeat it");
				}
			}
			long nid = ch.newId();
			Map<String, String> copy = copyRecord(v.form, rec, ch);
			ch.commits.add(() -> v.form.records.put(nid, copy));
			created.add(nid);
		}
		return finish(ch, created, created.size() + " record(s) duplicated", null, null, null);
	}

	Document customAction(View v, Map<String, List<String>> p) {
		String caId = required(p, "customActionId");
		Element ca = null;
		for (Element e : Xml.children(v.el, "customAction")) {
			if (e.getAttribute("id").equals(caId)) {
				ca = e;
			}
		}
		if (ca == null) {
			throw new Fail(5, "No custom action " + caId + " in " + v.link);
		}
		List<Long> ids = actionIds(v, p);
		String bad = notShown(v, ids);
		if (bad != null) {
			return refuse(bad);
		}
		Change ch = new Change();
		for (long id : ids) {
			Map<String, List<String>> sets = sets(ca, Map.of("recordId", String.valueOf(id)));
			Map<String, String> rec = stage(v.form, sets, "", v.form.records.get(id), id, ch, ids.size());
			ch.commits.add(() -> v.form.records.put(id, rec));
		}
		String msg = ca.getAttribute("message").replace("{count}", String.valueOf(ids.size()));
		return finish(ch, ids, msg, msg, Xml.attr(ca, "openUrl", null), Xml.attr(ca, "openUrlWindowType", null));
	}

	Document update(View v, Map<String, List<String>> p) {
		long id = parseLong(required(p, "recordId"), "recordId");
		String field = required(p, "field");
		Field fd = field(v.form, field);
		if ("false".equals(v.el.getAttribute("editAllowed"))) {
			return refuse("Edit is not allowed in " + v.name);
		}
		String bad = notShown(v, List.of(id));
		if (bad != null) {
			return refuse(bad);
		}
		Map<String, List<String>> values = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			if (e.getKey().startsWith(field + ".")) {
				values.put(e.getKey(), e.getValue());
			}
		}
		values.put(fd.link, p.getOrDefault("value", List.of("")));
		Change ch = new Change();
		Map<String, String> rec = stage(v.form, values, "", v.form.records.get(id), id, ch, 1);
		ch.commits.add(() -> v.form.records.put(id, rec));
		return finish(ch, List.of(id), fd.name + " updated", null, null, null);
	}

	/** The &lt;set field value&gt; children of an effect as request parameters, {name} filled from vars. */
	private static Map<String, List<String>> sets(Element effect, Map<String, String> vars) {
		Map<String, List<String>> p = new LinkedHashMap<>();
		for (Element s : Xml.children(effect, "set")) {
			p.computeIfAbsent(s.getAttribute("field"), k -> new ArrayList<>()).add(fill(s.getAttribute("value"), vars));
		}
		return p;
	}

	private static String fill(String template, Map<String, String> vars) {
		String out = template == null ? "" : template;
		for (Map.Entry<String, String> e : vars.entrySet()) {
			out = out.replace("{" + e.getKey() + "}", e.getValue());
		}
		return out;
	}

	// ---------------------------------------------------------------- files, pivot, html, pages

	Raw file(App a, Map<String, List<String>> p) {
		String comp = first(p, "component");
		if (comp != null && !comp.isEmpty() && !a.comps.containsKey(comp)) {
			throw new Fail(7, "No component " + comp + " in " + a.link);
		}
		String name = required(p, "name");
		name = name.substring(name.lastIndexOf('/') + 1);
		StoredFile f = files.get(name);
		if (f == null) {
			throw new Fail(5, "No file " + name);
		}
		if ("original".equals(first(p, "variant")) && f.original != null && files.containsKey(f.original)) {
			f = files.get(f.original);
		}
		return new Raw(200, f.type, f.bytes);
	}

	Raw presetImage(Form f, Map<String, List<String>> p) {
		Field fd = field(f, required(p, "field"));
		StoredFile sf = files.get(fd.el.getAttribute("presetFile"));
		if (sf == null) {
			throw new Fail(5, fd.link + " has no preset image");
		}
		return new Raw(200, sf.type, sf.bytes);
	}

	Raw pivot(View v) {
		if (!v.type.startsWith("pivot")) {
			throw new Fail(7, v.link + " is not a pivot view");
		}
		Field rf = field(v.form, v.el.getAttribute("rowField"));
		Field cf = v.el.getAttribute("columnField").isEmpty() ? null : field(v.form, v.el.getAttribute("columnField"));
		Field vf = v.el.getAttribute("valueField").isEmpty() ? null : field(v.form, v.el.getAttribute("valueField"));
		boolean sum = "sum".equals(v.el.getAttribute("function")) && vf != null;
		TreeMap<String, Map<String, BigDecimal>> cells = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		TreeSet<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for (long id : visible(v)) {
			Map<String, String> rec = v.form.records.get(id);
			String r = display(rf, rec).isEmpty() ? "(none)" : display(rf, rec);
			String c = cf == null ? "Total" : display(cf, rec).isEmpty() ? "(none)" : display(cf, rec);
			columns.add(c);
			BigDecimal add = BigDecimal.ONE;
			if (sum) {
				String raw = raw(vf, rec);
				add = raw.isEmpty() ? BigDecimal.ZERO : new BigDecimal(raw);
			}
			cells.computeIfAbsent(r, k -> new HashMap<>()).merge(c, add, BigDecimal::add);
		}
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(v.name)).append("</title></head><body><h1>").append(esc(v.name)).append("</h1>")
				.append("<table border=\"1\"><tr><th>").append(esc(rf.name)).append("</th>");
		for (String c : columns) {
			h.append("<th>").append(esc(c)).append("</th>");
		}
		h.append("</tr>");
		BigDecimal max = BigDecimal.ONE;
		for (Map<String, BigDecimal> row : cells.values()) {
			for (BigDecimal b : row.values()) {
				max = max.max(b);
			}
		}
		for (Map.Entry<String, Map<String, BigDecimal>> e : cells.entrySet()) {
			h.append("<tr><td>").append(esc(e.getKey())).append("</td>");
			for (String c : columns) {
				BigDecimal b = e.getValue().getOrDefault(c, BigDecimal.ZERO);
				h.append("<td>").append(b.stripTrailingZeros().toPlainString());
				if (v.type.equals("pivotchart")) {
					int width = b.multiply(BigDecimal.valueOf(200)).divide(max, 0, RoundingMode.HALF_UP).intValue();
					h.append("<div style=\"background:#3366cc;height:10px;width:").append(width).append("px\"></div>");
				}
				h.append("</td>");
			}
			h.append("</tr>");
		}
		h.append("</table></body></html>");
		return Raw.text(200, "text/html; charset=UTF-8", h.toString());
	}

	/** The records of a view (query as #14, or only the given recordIds) as csv, xls (SpreadsheetML) or pdf. */
	Raw export(View v, Map<String, List<String>> p) {
		String format = required(p, "format");
		Map<String, List<String>> query = new HashMap<>(p);
		query.remove("recordId");
		List<Long> ids = select(v, query, new Query());
		if (!all(p, "recordId").isEmpty()) {
			List<Long> only = new ArrayList<>();
			for (String r : all(p, "recordId")) {
				only.add(parseLong(r, "recordId"));
			}
			ids.retainAll(only);
		}
		List<List<String>> rows = new ArrayList<>();
		List<String> header = new ArrayList<>();
		for (Field fd : v.columns) {
			header.add(fd.name);
		}
		rows.add(header);
		for (long id : ids) {
			List<String> row = new ArrayList<>();
			for (Field fd : v.columns) {
				row.add(display(fd, v.form.records.get(id)));
			}
			rows.add(row);
		}
		switch (format) {
		case "csv": {
			StringBuilder sb = new StringBuilder();
			for (List<String> row : rows) {
				List<String> cells = new ArrayList<>();
				for (String c : row) {
					cells.add(c.matches(".*[,\"\\n\\r].*") ? "\"" + c.replace("\"", "\"\"") + "\"" : c);
				}
				sb.append(String.join(",", cells)).append("\r\n");
			}
			return Raw.text(200, "text/csv; charset=UTF-8", sb.toString());
		}
		case "xls": {
			Document doc = Xml.response();
			Element wb = doc.createElement("Workbook");
			doc.replaceChild(wb, doc.getDocumentElement());
			Xml.set(wb, "xmlns", "urn:schemas-microsoft-com:office:spreadsheet", "xmlns:ss",
					"urn:schemas-microsoft-com:office:spreadsheet");
			Element table = Xml.add(Xml.add(wb, "Worksheet", "ss:Name", v.name.length() > 31 ? v.name.substring(0, 31) : v.name), "Table");
			for (List<String> row : rows) {
				Element re = Xml.add(table, "Row");
				for (String c : row) {
					Xml.text(Xml.add(re, "Cell"), "Data", c, "ss:Type", "String");
				}
			}
			return Raw.text(200, "application/vnd.ms-excel", Xml.toString(doc));
		}
		case "pdf": {
			List<String> lines = new ArrayList<>();
			lines.add(v.name);
			for (List<String> row : rows) {
				lines.add(String.join(" | ", row));
			}
			return new Raw(200, "application/pdf", pdf(lines));
		}
		default:
			throw new Fail(5, "Unknown export format " + format);
		}
	}

	/** A plain PDF of text lines (Helvetica 9, 60 lines a page). */
	private static byte[] pdf(List<String> lines) {
		int perPage = 60;
		int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < pages; i++) {
			StringBuilder text = new StringBuilder("BT /F1 9 Tf 11 TL 36 806 Td\n");
			for (String line : lines.subList(i * perPage, Math.min(lines.size(), (i + 1) * perPage))) {
				String t = line.length() > 110 ? line.substring(0, 110) : line;
				text.append('(').append(t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
			}
			text.append("ET");
			byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + stream.length + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.toString().getBytes(StandardCharsets.ISO_8859_1).length);
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			out.append(String.format("%010d 00000 n \n", off));
		}
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String counts(App a, String text) {
		Matcher m = Pattern.compile("\\{count:([A-Za-z0-9_]+)\\}").matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			Comp c = a.comps.get(m.group(1));
			m.appendReplacement(sb, c instanceof Form f ? String.valueOf(f.records.size()) : m.group());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	Raw html(Comp c) {
		return Raw.text(200, "text/html; charset=UTF-8", counts(c.app, Xml.inner(c.el)));
	}

	Document page(Comp c) {
		Document doc = Xml.response();
		Element pe = Xml.add(doc.getDocumentElement(), "page", "componentLinkName", c.link, "componentName", c.name,
				"componentID", c.id);
		Xml.text(pe, "markup", counts(c.app, Xml.inner(Xml.child(c.el, "markup"))));
		return doc;
	}

	Document pageFunction(Comp c, Map<String, List<String>> p) {
		String name = required(p, "name");
		Element fn = null;
		for (Element e : Xml.children(c.el, "function")) {
			if (e.getAttribute("name").equals(name)) {
				fn = e;
			}
		}
		if (fn == null) {
			throw new Fail(5, "No function " + name + " in page " + c.link);
		}
		Map<String, String> vars = new LinkedHashMap<>();
		List<String> params = all(p, "param");
		String[] names = fn.getAttribute("params").isEmpty() ? new String[0] : fn.getAttribute("params").split(",");
		for (int i = 0; i < names.length; i++) {
			vars.put(names[i].trim(), i < params.size() ? params.get(i) : "");
		}
		effects(c.app, fn, vars);
		Element log = Xml.child(fn, "log");
		Element url = Xml.child(fn, "openUrl");
		Document doc = Xml.response();
		Xml.add(doc.getDocumentElement(), "result", "logMessage", log == null ? "" : fill(log.getTextContent().trim(), vars),
				"openUrl", url == null ? "" : fill(url.getTextContent().trim(), vars), "openUrlWindowType",
				url == null ? "" : Xml.attr(url, "windowType", "New window"));
		return doc;
	}

	/**
	 * Runs the effects under el in order: &lt;add form&gt; (a record of its &lt;set&gt; values), &lt;update form&gt;
	 * (its &lt;set&gt; values on the records meeting its &lt;c&gt; conditions), &lt;count form&gt; (only counts
	 * them). Sets {recordId} (last added) and {count} (records added, updated or counted) in vars.
	 */
	private void effects(App a, Element el, Map<String, String> vars) {
		int count = 0;
		for (Element eff : Xml.children(el, null)) {
			Change ch = new Change();
			String kind = eff.getNodeName();
			if (!kind.equals("add") && !kind.equals("update") && !kind.equals("count")) {
				continue;
			}
			Form f = form(a, eff.getAttribute("form"));
			if (kind.equals("add")) {
				long id = ch.newId();
				Map<String, String> rec = stage(f, sets(eff, vars), "", null, id, ch, 1);
				ch.commits.add(() -> f.records.put(id, rec));
				vars.put("recordId", String.valueOf(id));
				count++;
			} else {
				for (Map.Entry<Long, Map<String, String>> e : f.records.entrySet()) {
					if (holds(f, filled(eff, vars), e.getValue())) {
						long id = e.getKey();
						if (kind.equals("update")) {
							Map<String, String> rec = stage(f, sets(eff, vars), "", e.getValue(), id, ch, 1);
							ch.commits.add(() -> f.records.put(id, rec));
						}
						count++;
					}
				}
			}
			if (!ch.errors.isEmpty()) {
				throw new Fail(5, ch.errors.values().iterator().next());
			}
			ch.commits.forEach(Runnable::run);
		}
		vars.put("count", String.valueOf(count));
	}

	/** A copy of an effect's conditions with {name} filled in their values. */
	private static Element filled(Element eff, Map<String, String> vars) {
		Element copy = (Element) eff.cloneNode(true);
		for (Element c : Xml.children(copy, "c")) {
			c.setAttribute("value", fill(c.getAttribute("value"), vars));
		}
		return copy;
	}

	// ---------------------------------------------------------------- notifications, places, logs

	Document register(User u, Map<String, List<String>> p) {
		devices.computeIfAbsent(u.login, k -> new LinkedHashSet<>()).add(required(p, "regId") + "," + (first(p, "insId") == null ? "" : first(p, "insId")));
		return result(false, null, null, List.of(), Map.of());
	}

	Document notifications(User u, App a, Map<String, List<String>> p) {
		String mode = required(p, "mode");
		if (!mode.equals("enable") && !mode.equals("disable")) {
			throw new Fail(5, "mode must be enable or disable");
		}
		Set<String> set = notify.computeIfAbsent(u.login, k -> new HashSet<>());
		for (String link : all(p, "component")) {
			if (!a.comps.containsKey(link)) {
				throw new Fail(7, "No component " + link + " in " + a.link);
			}
		}
		for (String link : all(p, "component")) {
			String key = a.id + ":" + link;
			set.remove(key);
			set.remove("-" + key);
			set.add(mode.equals("enable") ? key : "-" + key);
		}
		return result(false, "Notifications " + mode + "d", null, List.of(), Map.of());
	}

	Raw notification(User u, Map<String, List<String>> p) {
		String rfid = required(p, "rfid");
		String owner = null;
		if (rfid.contains(",")) {
			owner = rfid.substring(rfid.indexOf(',') + 1).trim();
			rfid = rfid.substring(0, rfid.indexOf(','));
		}
		for (Note n : notes) {
			if (!n.rfid().equals(rfid) || !canOpen(u, n.app()) || (owner != null && !owner.equals(n.app().owner))) {
				continue;
			}
			App a = n.app();
			View v = (View) comp(a, n.view(), "view");
			Map<String, String> m = new LinkedHashMap<>();
			m.put("VIEW_LINK_NAME", v.link);
			m.put("APP_LINK_NAME", a.link);
			m.put("APP_TYPE", Xml.attr(a.el, "appType", "creator"));
			m.put("RECORD_ID", String.valueOf(n.recordId()));
			m.put("APP_OWNER", a.owner);
			m.put("APP_ID", String.valueOf(a.id));
			m.put("APP_DISP_NAME", a.name);
			m.put("FORM_LINK_NAME", v.form.link);
			StringBuilder json = new StringBuilder("{");
			for (Map.Entry<String, String> e : m.entrySet()) {
				json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
						.append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			return Raw.text(200, "application/json; charset=UTF-8", json.append('}').toString());
		}
		throw new Fail(5, "No notification " + rfid);
	}

	/** A record added to a form notifies each view over it that has notifications on for the user. */
	private void notifyAdded(User u, Form f, long id) {
		for (Comp c : f.app.comps.values()) {
			if (c instanceof View v && v.form == f && notifyOn(u, v) && visible(v).contains(id)) {
				String shown = display(v.columns.get(0), f.records.get(id));
				notes.add(new Note("rf" + id + "-" + v.id, f.app, v.link, id, "New in " + v.name + ": " + shown,
						System.currentTimeMillis()));
			}
		}
	}

	Document notificationList(App a) {
		List<Note> list = new ArrayList<>();
		for (Note n : notes) {
			if (n.app() == a) {
				list.add(n);
			}
		}
		list.sort(Comparator.comparingLong(Note::time).reversed());
		Document doc = Xml.response();
		Element el = Xml.add(doc.getDocumentElement(), "notifications");
		DateTimeFormatter fmt = formatter(a.dateFormat + " HH:mm:ss");
		for (Note n : list) {
			Xml.add(el, "notification", "rfid", n.rfid(), "message", n.message(), "time",
					java.time.Instant.ofEpochMilli(n.time()).atZone(a.zone).format(fmt), "epoch", n.time(), "viewLinkName",
					n.view(), "recordId", n.recordId());
		}
		return doc;
	}

	Document share(User u, App a, Map<String, List<String>> p) {
		for (String link : all(p, "component")) {
			if (!a.comps.containsKey(link)) {
				throw new Fail(7, "No component " + link + " in " + a.link);
			}
		}
		if (!a.owner.equals(u.login)) {
			return refuse("Only the owner can share " + a.name);
		}
		List<String> emails = all(p, "email");
		if (emails.isEmpty()) {
			throw new Fail(5, "The parameter email is missing");
		}
		List<String> logins = new ArrayList<>();
		for (String email : emails) {
			String found = null;
			for (User x : users.values()) {
				if (x.emails.stream().anyMatch(e -> e.equalsIgnoreCase(email.trim()))) {
					found = x.login;
				}
			}
			if (found == null) {
				return refuse("No user with the email " + email);
			}
			logins.add(found);
		}
		a.sharedWith.addAll(logins);
		return result(false, a.name + " shared with " + String.join(", ", emails), null, List.of(), Map.of());
	}

	Document feedbackForm(User u) {
		for (App a : apps.values()) {
			for (Comp c : a.comps.values()) {
				if (c instanceof Form f && "true".equals(f.el.getAttribute("feedback")) && canOpen(u, a)) {
					return form(u, f, Map.of());
				}
			}
		}
		throw new Fail(5, "No feedback form");
	}

	/** Creates a user (sign-up); a portal id of an application shares that application with the user. */
	String signUp(String login, String password, String name, String email, String portal) {
		if (login == null || login.isBlank() || password == null || password.isEmpty() || email == null
				|| !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "error=INVALID_DETAILS";
		}
		if (users.containsKey(login.trim())) {
			return "error=USER_EXISTS";
		}
		User u = new User();
		u.el = root.getOwnerDocument().createElement("user");
		u.login = login.trim();
		u.password = password;
		u.subscribed = true;
		u.maxTokens = 20;
		u.emails.add(email.trim());
		Xml.set(u.el, "loginName", u.login, "displayName", name == null || name.isBlank() ? u.login : name.trim(), "userId",
				users.size() + 1);
		users.put(u.login, u);
		for (App a : apps.values()) {
			if (portal != null && portal.equals(a.el.getAttribute("portal"))) {
				a.sharedWith.add(u.login);
			}
		}
		return signIn(u.login, password);
	}

	Document places(Map<String, List<String>> p) {
		String input = required(p, "input").replaceAll("\\s", "").toLowerCase();
		Document doc = Xml.response();
		Element el = Xml.add(doc.getDocumentElement(), "places");
		int n = 0;
		for (Element pl : Xml.children(Xml.child(root, "places"), "place")) {
			if (n < 10 && pl.getAttribute("name").replaceAll("\\s", "").toLowerCase().contains(input)) {
				Xml.add(el, "place", "id", pl.getAttribute("id"), "name", pl.getAttribute("name"));
				n++;
			}
		}
		return doc;
	}

	Document place(Map<String, List<String>> p) {
		String id = required(p, "placeid");
		for (Element pl : Xml.children(Xml.child(root, "places"), "place")) {
			if (pl.getAttribute("id").equals(id) || pl.getAttribute("name").equals(id)) {
				Document doc = Xml.response();
				Xml.copy(doc.getDocumentElement(), pl);
				return doc;
			}
		}
		throw new Fail(5, "No place " + id);
	}

	Document note(String kind, Map<String, List<String>> p) {
		StringBuilder sb = new StringBuilder(kind);
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			if (!e.getKey().equals("authtoken")) {
				sb.append(' ').append(e.getKey()).append('=').append(String.join(",", e.getValue()));
			}
		}
		log.add(sb.toString());
		return result(false, null, null, List.of(), Map.of());
	}

	// ---------------------------------------------------------------- helpers

	static String first(Map<String, List<String>> p, String name) {
		List<String> l = p.get(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	static List<String> all(Map<String, List<String>> p, String name) {
		return p.getOrDefault(name, Collections.emptyList());
	}

	static String required(Map<String, List<String>> p, String name) {
		String v = first(p, name);
		if (v == null || v.isEmpty()) {
			throw new Fail(5, "The parameter " + name + " is missing");
		}
		return v;
	}

	static long parseLong(String s, String name) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(5, name + " is not a number: " + s);
		}
	}

	/** A time of the data (epoch, yyyy-MM-dd or yyyy-MM-dd HH:mm:ss) as epoch milliseconds. */
	static long epoch(App a, String s) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		if (s.startsWith("@today")) {
			s = relative(s, true);
		}
		LocalDateTime d = parseDate(s, "yyyy-MM-dd");
		return d == null ? 0 : d.atZone(a.zone).toInstant().toEpochMilli();
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".pdf")) {
			return "application/pdf";
		} else if (n.endsWith(".txt")) {
			return "text/plain";
		} else if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (n.endsWith(".3gp") || n.endsWith(".amr")) {
			return "audio/3gpp";
		} else if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}
}
