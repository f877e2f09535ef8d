/*
 * Stand-in for the solar monitoring server the app talks to, which can't be had here. A small HTTP
 * server (JDK only) that answers the requests network/ApiClient sends, /getdata.ashx?param=a|b|c and
 * /IosService.aspx?param=a*b*c, computing every reply from a data file (users, stations, inverters
 * with their day points, month and year series, alarm rows). Not part of the app's build.
 *
 * Run from the project root: java stubs/server/MonitorServer.java [port] [datafile]
 * (defaults: 8084 and stubs/server/data.properties, read as UTF-8 properties).
 *
 * The param is URL-encoded in GB2312, except GetUser2 and the search by name (GetPsInfo3*uid*name),
 * which ApiClient encodes in UTF-8. Replies are UTF-8 and say so in Content-Type, which okhttp's
 * ResponseBody.string() follows.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class MonitorServer {

	static final Properties data = new Properties();
	// status codes 0..5 as the station list shows them (ChartHelper.statusText maps both ways)
	static final String[] STATUS = {"正常", "不在线", "通信异常", "停机", "故障", "部分停机"};

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8084;
		String file = args.length > 1 ? args[1] : "stubs/server/data.properties";
		try (Reader r = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/getdata.ashx", MonitorServer::handle);
		server.createContext("/IosService.aspx", MonitorServer::handle);
		server.start();
		System.out.println("MonitorServer on port " + port + ", data from " + file);
	}

	static void handle(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		String value = raw != null && raw.startsWith("param=") ? raw.substring(6) : "";
		// the command name is ASCII, so a Latin-1 decoding tells which charset the rest is in
		String peek = URLDecoder.decode(value, StandardCharsets.ISO_8859_1);
		boolean utf8 = peek.startsWith("GetUser2|") || peek.startsWith("GetPsInfo3*") && peek.split("\\*", -1).length > 2;
		String param = URLDecoder.decode(value, utf8 ? StandardCharsets.UTF_8 : Charset.forName("GB2312"));
		String reply;
		try {
			reply = answer(param.split(ex.getRequestURI().getPath().startsWith("/IosService") ? "\\*" : "\\|", -1));
		} catch (RuntimeException e) { // unknown station, user or inverter, or a malformed param
			reply = "";
		}
		System.out.println(param + " -> " + (reply.length() > 120 ? reply.substring(0, 120) + "..." : reply));
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String answer(String[] p) {
		switch (p[0]) {
			case "GetUser2": return login(p[1], p[2]);
			case "GetUserPac": return userPac(p[1]);
			case "GetPsInfo3": return stations(p[1], p.length > 2 ? p[2] : "");
			case "GetPsDetail5": return detail(p[1]);
			case "GetNewWeather":
			case "GetEnvironmentDetail":
			case "GetEnvironmentDetail_Japan": return weather(p[1]);
			case "GetPsYearPac": return series(year(p[1], LocalDate.parse(p[2])), p[1]);
			case "GetPsMonthPac": return series(month(p[1], LocalDate.parse(p[2])), p[1]);
			case "GetGroupedDayPac": return frame(dayCurve(p[1]), "|");
			case "GetInverterDevice": return inverters(p[1]);
			case "GetInverterDayPac": return frame(points(need("inverter." + p[1] + ".day")), "^");
			case "GetPsError": return errors(p[1]);
			case "GetLixian_Shebei":
			case "GetLixian_Caijiqi":
			case "GetTingji_Dianzhan":
			case "GetTingji_Shebei":
			case "GetDixiao_Dianzhan":
			case "GetDixiao_Shebei":
			case "GetGuzhang": return alarms(p[0], p[1], p[2], Integer.parseInt(p[3]), Integer.parseInt(p[4]));
			default: return "";
		}
	}

	// ---- data access

	static String get(String key) {
		return data.getProperty(key, "").trim();
	}

	static String need(String key) {
		if (!data.containsKey(key))
			throw new IllegalArgumentException("no " + key);
		return get(key);
	}

	static List<String> list(String key) {
		return Arrays.stream(get(key).split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
	}

	static double num(String key) {
		String v = get(key);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/** "06:00=0.2,08:00=9.5" as a sorted map. */
	static TreeMap<String, Double> points(String text) {
		TreeMap<String, Double> m = new TreeMap<>();
		for (String kv : text.split(","))
			if (kv.contains("="))
				m.merge(kv.split("=")[0].trim(), Double.parseDouble(kv.split("=")[1].trim()), Double::sum);
		return m;
	}

	static String fmt(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static double sum(Map<String, Double> m) {
		return m.values().stream().mapToDouble(Double::doubleValue).sum();
	}

	// ---- what is computed from the data

	/** The station's day curve (kW): its inverters' points added up by time. */
	static TreeMap<String, Double> dayCurve(String sid) {
		need("station." + sid + ".name");
		TreeMap<String, Double> m = new TreeMap<>();
		for (String inv : list("station." + sid + ".inverters"))
			points(need("inverter." + inv + ".day")).forEach((t, v) -> m.merge(t, v, Double::sum));
		return m;
	}

	/** kWh under a curve of kW points (trapezoids). */
	static double energy(TreeMap<String, Double> curve) {
		double e = 0;
		Map.Entry<String, Double> prev = null;
		for (Map.Entry<String, Double> cur : curve.entrySet()) {
			if (prev != null)
				e += (minutes(cur.getKey()) - minutes(prev.getKey())) / 60.0 * (prev.getValue() + cur.getValue()) / 2;
			prev = cur;
		}
		return e;
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.split(":")[0]) * 60 + Integer.parseInt(hhmm.split(":")[1]);
	}

	/** "MM-dd" -> kWh over d's month: the data's recent days (the last one is the day before d)
	 *  that fall in that month, then d itself from the day curve. */
	static TreeMap<String, Double> month(String sid, LocalDate d) {
		TreeMap<String, Double> m = new TreeMap<>();
		List<String> days = list("station." + sid + ".days");
		for (int i = 0; i < days.size(); i++)
			if (d.minusDays(days.size() - i).getMonth() == d.getMonth())
				m.put(d.minusDays(days.size() - i).format(DateTimeFormatter.ofPattern("MM-dd")), Double.parseDouble(days.get(i)));
		m.put(d.format(DateTimeFormatter.ofPattern("MM-dd")), energy(dayCurve(sid)));
		return m;
	}

	/** "yyyy-MM" -> kWh over d's year: the data's recent months (the last one is the month before d's)
	 *  that fall in that year, then d's month as the sum of its days. */
	static TreeMap<String, Double> year(String sid, LocalDate d) {
		TreeMap<String, Double> m = new TreeMap<>();
		List<String> months = list("station." + sid + ".months");
		for (int i = 0; i < months.size(); i++)
			if (d.minusMonths(months.size() - i).getYear() == d.getYear())
				m.put(d.minusMonths(months.size() - i).format(DateTimeFormatter.ofPattern("yyyy-MM")), Double.parseDouble(months.get(i)));
		m.put(d.format(DateTimeFormatter.ofPattern("yyyy-MM")), sum(month(sid, d)));
		return m;
	}

	/** A station's figures for today: power, today, yesterday, month, year, total (kW, kWh). */
	static double[] figures(String sid) {
		LocalDate today = LocalDate.now();
		TreeMap<String, Double> day = dayCurve(sid);
		List<String> days = list("station." + sid + ".days");
		double year = sum(year(sid, today));
		return new double[] {day.isEmpty() ? 0 : day.lastEntry().getValue(), energy(day),
				days.isEmpty() ? 0 : Double.parseDouble(days.get(days.size() - 1)), sum(month(sid, today)), year,
				num("station." + sid + ".before") + year};
	}

	/** The time of the station's last data point, "yyyy/MM/dd HH:mm:ss", on the day "silent" days ago. */
	static String lastTime(String sid) {
		TreeMap<String, Double> day = dayCurve(sid);
		return LocalDate.now().minusDays((long) num("station." + sid + ".silent")).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
				+ " " + (day.isEmpty() ? "00:00" : day.lastKey()) + ":00";
	}

	// ---- replies: "+" fields joined by "|" "*" unless said otherwise

	static String frame(TreeMap<String, Double> m, String between) {
		List<String> out = new ArrayList<>();
		m.forEach((k, v) -> out.add(k + "|" + fmt(v)));
		return "+" + String.join(between, out) + "*";
	}

	static String fields(Object... f) {
		return "+" + String.join("|", Arrays.stream(f).map(String::valueOf).toList()) + "*";
	}

	/** "+uid|name|code*", or "-1" (no '*' at the end) which login() reads as a wrong password. */
	static String login(String account, String pwd) {
		for (String k : data.stringPropertyNames())
			if (k.matches("user\\.[^.]+\\.account") && get(k).equals(account)) {
				String u = "user." + k.split("\\.")[1] + ".";
				if (get(u + "password").equals(pwd))
					return fields(k.split("\\.")[1], get(u + "name"), get(u + "code"));
			}
		return "-1";
	}

	/** today|month|year|total|capacity over the user's stations, then their five units. */
	static String userPac(String uid) {
		double[] t = new double[6];
		double cap = 0;
		for (String sid : list("user." + uid + ".stations")) {
			double[] f = figures(sid);
			for (int i = 0; i < 6; i++)
				t[i] += f[i];
			cap += num("station." + sid + ".capacity");
		}
		return fields(fmt(t[1]), fmt(t[3]), fmt(t[4]), fmt(t[5]), fmt(cap), "kWh", "kWh", "kWh", "kWh", "kW");
	}

	/** 20 fields a station, all records in one frame; a name filters by part of the station name. */
	static String stations(String uid, String name) {
		need("user." + uid + ".account");
		List<String> out = new ArrayList<>();
		for (String sid : list("user." + uid + ".stations")) {
			String s = "station." + sid + ".";
			if (!need(s + "name").contains(name))
				continue;
			double[] f = figures(sid);
			double price = num(s + "price");
			int status = Integer.parseInt(get(s + "status"));
			String[] w = get(s + "weather").split(",", -1);
			out.add(String.join("|", sid, get(s + "name"), get(s + "pic"), fmt(num(s + "capacity")) + "kW",
					get(s + "address"), fmt(f[3]), STATUS[status], fmt(f[0]), fmt(f[1]), fmt(f[5]), lastTime(sid),
					fmt(f[4]), fmt(f[1] * price), fmt(f[5] * price), w[7], w[8], fmt(f[2]), get(s + "pmu"),
					String.valueOf(list(s + "inverters").size()), String.valueOf(status)));
		}
		return "+" + String.join("|", out) + "*";
	}

	/** 0 id, 1 name, 2 status code, 3 capacity, 4 power, 5 today, 6 its income, 7 total, 8 its income,
	 *  9-14 month, year, address, collector, picture, inverter count, 15 weather icon code, 16 forecast,
	 *  17 (last) yesterday. */
	static String detail(String sid) {
		String s = "station." + sid + ".";
		double[] f = figures(sid);
		double price = num(s + "price");
		String cur = get(s + "currency");
		String[] w = get(s + "weather").split(",", -1);
		return fields(sid, need(s + "name"), get(s + "status"), fmt(num(s + "capacity")) + "kW", fmt(f[0]) + "kW",
				fmt(f[1]) + "kWh", fmt(f[1] * price) + cur, fmt(f[5]) + "kWh", fmt(f[5] * price) + cur,
				fmt(f[3]) + "kWh", fmt(f[4]) + "kWh", get(s + "address"), get(s + "pmu"), get(s + "pic"),
				list(s + "inverters").size(), w[7], w[8], fmt(f[2]) + "kWh");
	}

	/** 0 time, 1 source, 2 irradiance, 3 panel temp, 4 air temp, 5 wind, 6 wind dir, 7 humidity,
	 *  8 icon code, 9 forecast, 10 power, 11 today, 12 capacity, 13 sun hours (today / capacity), 14 name. */
	static String weather(String sid) {
		String s = "station." + sid + ".";
		double[] f = figures(sid);
		String[] w = get(s + "weather").split(",", -1);
		double cap = num(s + "capacity");
		return fields(lastTime(sid), w[0], w[1], w[2], w[3], w[4], w[5], w[6], w[7], w[8], fmt(f[0]), fmt(f[1]),
				fmt(cap), fmt(cap == 0 ? 0 : f[1] / cap), get(s + "name"));
	}

	/** Year and month bars: records of four fields, psid|label|kWh|income. */
	static String series(TreeMap<String, Double> m, String sid) {
		double price = num("station." + sid + ".price");
		List<String> out = new ArrayList<>();
		m.forEach((k, v) -> out.add(String.join("|", sid, k, fmt(v), fmt(v * price))));
		return "+" + String.join("|", out) + "*";
	}

	/** Records id|name|today ("12.5 kWh")|state code. */
	static String inverters(String sid) {
		need("station." + sid + ".name");
		List<String> out = new ArrayList<>();
		for (String inv : list("station." + sid + ".inverters")) {
			String i = "inverter." + inv + ".";
			out.add(String.join("|", inv, get(i + "name"), fmt(energy(points(need(i + "day")))) + " kWh", get(i + "state")));
		}
		return "+" + String.join("|", out) + "*";
	}

	/** The alarm rows of one list whose station is in the given set, newest first: id, list, station, device, time, text. */
	static List<String[]> rows(String listName, List<String> stations) {
		List<String[]> rows = new ArrayList<>();
		for (String k : data.stringPropertyNames())
			if (k.startsWith("alarm.")) {
				String[] r = (k.substring(6) + "," + get(k)).split(",", 6);
				if (r[1].trim().equals(listName) && stations.contains(r[2].trim()))
					rows.add(Arrays.stream(r).map(String::trim).toArray(String[]::new));
			}
		rows.sort((a, b) -> b[4].compareTo(a[4]));
		return rows;
	}

	/** The station's faults (GetGuzhang rows): "+device|model|time|message|address^...*"; none gives ""
	 *  (the app's parseErrors would throw on "+*"). */
	static String errors(String sid) {
		need("station." + sid + ".name");
		List<String> out = new ArrayList<>();
		for (String[] r : rows("GetGuzhang", List.of(sid))) {
			String i = "inverter." + r[3] + ".";
			out.add(String.join("|", get(i + "name"), get(i + "model"), r[4], r[5], get(i + "address")));
		}
		return out.isEmpty() ? "" : "+" + String.join("^", out) + "*";
	}

	/** {"details":[FailureInfo, ...]}: page index (from 0) of the given size; a row at or before
	 *  "since" (the Time the app sends, yyyy/MM/dd HH:mm:ss) counts as read. */
	static String alarms(String listName, String uid, String since, int index, int size) {
		need("user." + uid + ".account");
		List<String[]> rows = rows(listName, list("user." + uid + ".stations"));
		List<String> out = new ArrayList<>();
		for (int n = index * size; n < Math.min(rows.size(), (index + 1) * size); n++) {
			String[] r = rows.get(n);
			String s = "station." + r[2] + ".", i = "inverter." + r[3] + ".";
			out.add("{" + json("detail_id", r[0]) + "," + json("ps_name", get(s + "name")) + "," + json("pmu_sn", get(s + "pmu"))
					+ "," + json("device_name", get(i + "name")) + "," + json("device_address", get(i + "address"))
					+ "," + json("model_name", get(i + "model")) + "," + json("pmu_lasttime", r[4])
					+ "," + json("device_lasttime", r[4]) + "," + json("lastDataTime", r[4]) + "," + json("error_time", r[4])
					+ "," + json(listName.startsWith("GetDixiao") ? "Efficiency" : "error_message", r[5])
					+ ",\"isRead\":" + (since.matches("\\d.*") && r[4].compareTo(since) <= 0) + "}");
		}
		return "{\"details\":[" + String.join(",", out) + "]}";
	}

	static String json(String key, String value) {
		return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
