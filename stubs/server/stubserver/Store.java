// 替代品：应用的后台服务器无法获得；这里保存应用发来的数据并据此应答各个接口，初始数据来自种子文件seed.json。
package stubserver;

import static stubserver.ForestServer.m;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's API actions from in-memory state loaded from a seed JSON file, and reset
 * rereads that file, clears every stored list and restarts the id counter at 1000. Login checks
 * the enterprise code, phone and password and maps a random token to the employee id; every other
 * action except the version check needs that token, or the reply carries success "-1". Each reply
 * is a map of success, message and data, and records the app sends (tasks, leaves, work logs,
 * notices, reports, location fixes) are kept in lists with ids from the shared counter. A day's
 * fixes per employee are sorted by time to give the distance walked, the hours between the first
 * and last fix, and a completion rate against the seed targets. The methods called from outside
 * that touch this state are synchronized, so one call at a time reads or changes the lists.
 */
public class Store {

	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final Gson gson = new Gson();

	// 种子文件的结构
	static class Seed {
		Ent enterprise;
		String greeting;
		List<String> help;
		App app;
		Target target;
		List<Role> roles;
		List<Dept> departments;
		List<Emp> employees;
		List<RType> report_types;
		List<Article> articles;
	}
	static class Ent { String id, name, code; }
	static class App { int ver; String file; int size; }
	static class Target { double km, hours; }
	static class Role { String id, name; }
	static class Dept { String id, name, head; }
	static class Emp { String id, name, phone, password, department, role, uptime, photo; }
	static class RType { String id, name, needimg, needaddress; JsonArray fields; }
	static class Article { String id, title, content, sort_id, sortname, create_time; }

	// 应用发来并保存的数据
	static class Reply { String emp, text, time; }
	static class Task { String id, from, to, title, content, status, created, deadline, comment = ""; List<Reply> replies = new ArrayList<Reply>(); }
	static class Leave { String id, emp, approver, reason, start, end, status, created, comment = ""; }
	static class WorkLog { String id, emp, type, content, source, time; List<Reply> replies = new ArrayList<Reply>(); }
	static class Notice { String id, from, title, content, deptIds, time; Set<String> to = new LinkedHashSet<String>(), read = new HashSet<String>(); }
	static class Report { String id, emp, type, address, lat, lng, time; Map<String, String> content; List<String> imgs = new ArrayList<String>(); List<Reply> replies = new ArrayList<Reply>(); }
	static class Fix { String emp, type; double lat, lng; LocalDateTime dw; }

	private Seed seed;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final List<Leave> leaves = new ArrayList<Leave>();
	private final List<WorkLog> worklogs = new ArrayList<WorkLog>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<Fix> fixes = new ArrayList<Fix>();
	private final List<File> logs = new ArrayList<File>();
	private int next;

	Store() {
		reset();
	}

	synchronized void reset() {
		String path = System.getProperty("forest.seed", "stubs/server/seed.json");
		try {
			seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException("读取种子文件失败: " + path, e);
		}
		tokens.clear();
		tasks.clear();
		leaves.clear();
		worklogs.clear();
		notices.clear();
		reports.clear();
		fixes.clear();
		logs.clear();
		next = 1000;
	}

	synchronized List<File> logs() {
		return new ArrayList<File>(logs);
	}

	// ---------- 应答外壳 ----------
	static Map<String, Object> answer(String success, String message, Object data) {
		return m("success", success, "message", message, "data", data);
	}

	static Map<String, Object> ok(String message, Object data) {
		return answer("1", message, data);
	}

	static Map<String, Object> no(String message) {
		return answer("0", message, "");
	}

	/** 处理 /Api/ 之后的 控制器/动作；未知接口返回null */
	synchronized Map<String, Object> call(String action, Map<String, String> p, Map<String, ForestServer.Upload> f, String base) {
		if (action.equals("Customer/login")) {
			return login(p, base);
		}
		if (action.equals("System/getAppVer")) {
			return ok("获取成功", m("ver", seed.app.ver, "url", base + "/download/" + seed.app.file));
		}
		Emp me = emp(tokens.get(p.get("login_token")));
		if (me == null) {
			return answer("-1", "登录已失效，请重新登录", "");
		}
		switch (action) {
		case "Customer/logout":
			tokens.remove(p.get("login_token"));
			return ok("已退出登录", "");
		case "Zhishi/wenhou":
			return ok("获取成功", m("content", seed.greeting));
		case "Zhishi/query":
			return ok("获取成功", seed.articles);
		case "Employee/getEmployee":
			return employees(p, base);
		case "Employee/getUserInfo": {
			Emp e = blank(p.get("id")) ? me : emp(p.get("id"));
			if (e == null) {
				return no("用户不存在");
			}
			Map<String, Object> d = person(e, base);
			d.put("photo_thumb", d.get("photo"));
			return ok("获取成功", d);
		}
		case "Employee/addPhoto": {
			ForestServer.Upload u = f.get("img");
			if (u == null) {
				return no("请选择头像图片");
			}
			me.photo = "/uploads/" + u.file.getName();
			return ok("头像已更新", base + me.photo);
		}
		case "Employee/editPassword":
			if (!me.password.equals(p.get("old_password"))) {
				return no("原密码错误");
			}
			if (blank(p.get("new_password"))) {
				return no("新密码不能为空");
			}
			me.password = p.get("new_password");
			return ok("密码修改成功", "");
		case "Log/uploadLog": {
			ForestServer.Upload u = f.get("file");
			if (u == null) {
				return no("没有收到日志文件");
			}
			logs.add(u.file);
			return ok("上传成功", base + "/uploads/" + u.file.getName());
		}
		case "Kaoqinzuobiao/uploadZuoBiao":
		case "Customer/uploadZuoBiao":
			if (!addFix(me.id, p.get("lat"), p.get("lng"), p.get("dwtime"), p.get("type"))) {
				return no("坐标无效");
			}
			return ok("上传成功", today(me.id));
		case "Kaoqinzuobiao/uploadZuobiaoOffLine":
		case "Customer/uploadZuobiaoOffLine":
		case "Customer/uploadZuobiaoOffLineGoogle":
			return offline(me, p.get("content"));
		case "Kaoqin/getLastInfo2":
			return ok("获取成功", today(me.id));
		case "Kaoqin/getXiangqing":
			return track(me, p);
		case "Task/getList":
		case "Task/add":
		case "Task/detail":
		case "Task/edit":
		case "Task/delete":
		case "Task/reply":
			return task(action.substring(5), me, p);
		case "Kaoqin/qingjia":
		case "Kaoqin/qingjiaAdd":
		case "Kaoqin/detail":
		case "Leave/edit":
		case "Leave/delete":
			return leave(action, me, p);
		case "WorkReport/query":
		case "WorkReport/add":
		case "WorkReport/detail":
		case "WorkReport/addReply":
			return worklog(action.substring(11), me, p);
		case "Notice/IReceivedNotice":
		case "Notice/ISendNotice":
		case "Notice/add":
		case "Notice/detail":
			return notice(action.substring(7), me, p);
		case "ReportType/getList":
		case "ReportType/detail":
		case "Report/add":
		case "Report/addImg":
		case "Report/getList":
		case "Report/detail":
		case "Report/reply":
			return report(action, me, p, f, base);
		default:
			return null;
		}
	}

	// ---------- 登录与员工 ----------
	private Map<String, Object> login(Map<String, String> p, String base) {
		if (!seed.enterprise.code.equals(trim(p.get("enterprise_code")))) {
			return no("企业编号不存在");
		}
		Emp e = null;
		for (Emp x : seed.employees) {
			if (x.phone.equals(trim(p.get("username")))) {
				e = x;
			}
		}
		if (e == null) {
			return no("用户不存在");
		}
		if (!e.password.equals(p.get("password"))) {
			return no("密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, e.id);
		return ok("登录成功", m("login_token", token, "id", e.id, "name", e.name, "department_name", dept(e).name,
				"role", role(e).name, "photo", photo(e, base), "phone", e.phone,
				"uptime", blank(e.uptime) ? "1" : e.uptime));
	}

	private Map<String, Object> employees(Map<String, String> p, String base) {
		if ("1".equals(p.get("bydepartment"))) {
			Map<String, List<Object>> g = new LinkedHashMap<String, List<Object>>();
			for (Dept d : seed.departments) {
				for (Emp e : seed.employees) {
					if (d.id.equals(e.department)) {
						add(g, d.id, person(e, base));
					}
				}
			}
			return ok("获取成功", grouped(g));
		}
		List<Object> l = new ArrayList<Object>();
		for (Emp e : seed.employees) {
			l.add(person(e, base));
		}
		return ok("获取成功", l);
	}

	private Map<String, Object> person(Emp e, String base) {
		Dept d = dept(e);
		return m("id", e.id, "name", e.name, "phone", e.phone, "role", role(e).name, "role_id", e.role,
				"role_name", role(e).name, "enterprise_id", seed.enterprise.id, "enterprise_name", seed.enterprise.name,
				"department_id", d.id, "department_name", d.name, "department_name_list", d.name, "photo", photo(e, base));
	}

	private Emp emp(String id) {
		for (Emp e : seed.employees) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	private String name(String id) {
		Emp e = emp(id);
		return e == null ? "" : e.name;
	}

	private Dept dept(Emp e) {
		for (Dept d : seed.departments) {
			if (d.id.equals(e.department)) {
				return d;
			}
		}
		return new Dept();
	}

	private Role role(Emp e) {
		for (Role r : seed.roles) {
			if (r.id.equals(e.role)) {
				return r;
			}
		}
		return new Role();
	}

	private static String photo(Emp e, String base) {
		return blank(e.photo) ? "" : base + e.photo;
	}

	// ---------- 定位坐标与轨迹 ----------
	private boolean addFix(String emp, String lat, String lng, String dwtime, String type) {
		Fix x = new Fix();
		try {
			x.lat = Double.parseDouble(lat.trim());
			x.lng = Double.parseDouble(lng.trim());
		} catch (Exception e) {
			return false;
		}
		if (Math.abs(x.lat) < 1e-6 && Math.abs(x.lng) < 1e-6 || Math.abs(x.lat) > 90 || Math.abs(x.lng) > 180) {
			return false;
		}
		x.emp = emp;
		x.type = type == null ? "" : type;
		x.dw = time(dwtime);
		if (x.dw == null) {
			x.dw = LocalDateTime.now().withNano(0);
		}
		fixes.add(x);
		return true;
	}

	private Map<String, Object> offline(Emp me, String content) {
		JsonArray arr;
		try {
			arr = JsonParser.parseString(content).getAsJsonArray();
		} catch (Exception e) {
			return no("坐标数据格式错误");
		}
		List<Object> bad = new ArrayList<Object>();
		for (JsonElement el : arr) {
			JsonObject o = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
			if (!addFix(me.id, str(o, "lat"), str(o, "lng"), str(o, "dwtime"), str(o, "type"))) {
				bad.add(o);
			}
		}
		return bad.isEmpty() ? ok("上传成功", today(me.id)) : answer("0", "有" + bad.size() + "个坐标无效", bad);
	}

	private List<Fix> day(String emp, LocalDate date) {
		List<Fix> l = new ArrayList<Fix>();
		for (Fix x : fixes) {
			if (x.emp.equals(emp) && x.dw.toLocalDate().equals(date)) {
				l.add(x);
			}
		}
		l.sort((a, b) -> a.dw.compareTo(b.dw));
		return l;
	}

	/** 沿轨迹累计的公里数 */
	private static double km(List<Fix> l) {
		double sum = 0;
		for (int i = 1; i < l.size(); i++) {
			Fix a = l.get(i - 1), b = l.get(i);
			double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
			double h = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
			sum += 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
		}
		return sum;
	}

	/** 第一个与最后一个坐标之间的小时数 */
	private static double hours(List<Fix> l) {
		return Duration.between(l.get(0).dw, l.get(l.size() - 1).dw).getSeconds() / 3600.0;
	}

	/** 当天的巡护数据（首页显示），当天没有坐标时为""；只有一个坐标时还没有完成率(null) */
	private Object today(String emp) {
		List<Fix> l = day(emp, LocalDate.now());
		if (l.isEmpty()) {
			return "";
		}
		Fix last = l.get(l.size() - 1);
		double km = km(l), tk = seed.target.km, th = seed.target.hours;
		double rate = tk > 0 ? Math.min(100, km * 100 / tk) : 0;
		return m("dwtime", FMT.format(last.dw), "lat", last.lat, "lng", last.lng,
				"xunshijuli", num(km) + "公里/" + num(tk) + "公里", "mubiaojuli", num(tk),
				"youxiaoshijian", num(hours(l)) + "小时/" + num(th) + "小时", "wanchenglv", l.size() > 1 ? Math.round(rate * 10) / 10.0 : null);
	}

	private Map<String, Object> track(Emp me, Map<String, String> p) {
		String who = blank(p.get("employee_id")) ? me.id : p.get("employee_id");
		LocalDateTime d = time(p.get("showDate"));
		List<Fix> l = day(who, d == null ? LocalDate.now() : d.toLocalDate());
		if (l.isEmpty()) {
			return ok("当天没有轨迹信息", "");
		}
		List<Object> pts = new ArrayList<Object>();
		for (Fix x : l) {
			pts.add(new double[] { x.lng, x.lat });
		}
		// 只有一个坐标时还没有在岗小时与公里
		return ok("获取成功", m("employeeList", m(who, l.size() > 1 ? m("zaigangxiaoshi", num(hours(l)), "zaiganggongli", num(km(l))) : m()),
				"kqzbList", m(who, pts)));
	}

	// ---------- 工作任务 ----------
	private Map<String, Object> task(String act, Emp me, Map<String, String> p) {
		if (act.equals("getList")) {
			boolean tome = "tome".equals(p.get("type"));
			Map<String, List<Object>> g = keys("未完成", "已完成", "已取消");
			for (Task t : newest(tasks)) {
				if ((tome ? t.to : t.from).equals(me.id)) {
					add(g, taskGroup(t.status), m("id", t.id, "title", t.title, "desc", name(tome ? t.from : t.to),
							"dead_days", deadDays(t), "status", t.status, "employee_name", name(t.from),
							"receive_name", name(t.to), "create_date", t.created, "dead_line", t.deadline));
				}
			}
			return ok("获取成功", grouped(g));
		}
		if (act.equals("add")) {
			LocalDateTime dl = time(p.get("dead_line"));
			List<String> to = new ArrayList<String>();
			for (String id : split(p.get("receive_id"))) {
				if (emp(id) != null) {
					to.add(id);
				}
			}
			if (to.isEmpty()) {
				return no("请选择接收人");
			}
			if (blank(p.get("title")) || blank(p.get("content"))) {
				return no("标题和内容不能为空");
			}
			if (dl == null) {
				return no("请选择截止时间");
			}
			List<String> ids = new ArrayList<String>();
			for (String r : to) {
				Task t = new Task();
				t.id = newId();
				t.from = me.id;
				t.to = r;
				t.title = p.get("title").trim();
				t.content = p.get("content").trim();
				t.status = "1";
				t.created = now();
				t.deadline = FMT.format(dl);
				tasks.add(t);
				ids.add(t.id);
			}
			return ok("任务已发送", String.join(",", ids));
		}
		Task t = null;
		for (Task x : tasks) {
			if (x.id.equals(p.get("id"))) {
				t = x;
			}
		}
		if (t == null) {
			return no("任务不存在");
		}
		boolean mine = me.id.equals(t.from);
		if (!mine && !me.id.equals(t.to)) {
			return no("无权操作该任务");
		}
		switch (act) {
		case "detail": {
			List<Object> rl = new ArrayList<Object>();
			for (Reply r : t.replies) {
				rl.add(m("name", name(r.emp), "reply_content", r.text, "date", r.time));
			}
			return ok("获取成功", m("id", t.id, "title", t.title, "content", t.content, "status", t.status,
					"employee_id", t.from, "employee_name", name(t.from), "receive_id", t.to, "receive_name", name(t.to),
					"create_date", t.created, "dead_line", t.deadline, "comment", t.comment, "reply", rl));
		}
		case "edit": {
			boolean fields = p.containsKey("title") || p.containsKey("content") || p.containsKey("receive_id")
					|| p.containsKey("dead_line");
			if (fields && !mine) {
				return no("只有创建人可以编辑任务");
			}
			if (p.containsKey("title") && blank(p.get("title")) || p.containsKey("content") && blank(p.get("content"))) {
				return no("标题和内容不能为空");
			}
			String to = p.containsKey("receive_id") ? first(p.get("receive_id")) : t.to;
			if (emp(to) == null) {
				return no("接收人不存在");
			}
			LocalDateTime dl = p.containsKey("dead_line") ? time(p.get("dead_line")) : time(t.deadline);
			if (dl == null) {
				return no("截止时间格式错误");
			}
			String st = p.containsKey("status") ? p.get("status") : t.status;
			if (!st.matches("[0-3]")) {
				return no("状态无效");
			}
			t.to = to;
			t.deadline = FMT.format(dl);
			t.status = st;
			t.title = p.containsKey("title") ? p.get("title").trim() : t.title;
			t.content = p.containsKey("content") ? p.get("content").trim() : t.content;
			t.comment = p.containsKey("comment") ? p.get("comment") : t.comment;
			return ok("保存成功", t.id);
		}
		case "delete":
			if (!mine) {
				return no("只有创建人可以删除任务");
			}
			tasks.remove(t);
			return ok("任务已删除", "");
		default: // reply
			return reply(t.replies, me, p);
		}
	}

	private static String taskGroup(String status) {
		return "3".equals(status) ? "已完成" : "0".equals(status) || "1".equals(status) ? "未完成" : "已取消";
	}

	private static String deadDays(Task t) {
		if ("3".equals(t.status)) {
			return "已完成";
		}
		long d = ChronoUnit.DAYS.between(LocalDate.now(), time(t.deadline).toLocalDate());
		return d > 0 ? "剩余" + d + "天" : d == 0 ? "今天到期" : "已超期" + (-d) + "天";
	}

	// ---------- 请假 ----------
	private static String leaveDesc(String status) {
		return "2".equals(status) ? "批准" : "3".equals(status) ? "拒绝" : "未批";
	}

	private Map<String, Object> leave(String act, Emp me, Map<String, String> p) {
		if (act.equals("Kaoqin/qingjia")) {
			String type = p.get("type");
			if (blank(type)) {
				List<Object> l = new ArrayList<Object>();
				for (Leave x : newest(leaves)) {
					if (x.emp.equals(me.id)) {
						l.add(m("id", x.id, "employee_name", name(x.emp), "content", x.reason, "status", leaveDesc(x.status),
								"create_time", x.created, "start_time", x.start, "end_time", x.end,
								"shenpi_content", x.comment, "shenpi_name", name(x.approver)));
					}
				}
				return ok("获取成功", l);
			}
			boolean tome = "tome".equals(type);
			Map<String, List<Object>> g = keys("未批", "批准", "拒绝");
			for (Leave x : newest(leaves)) {
				if ((tome ? x.approver : x.emp).equals(me.id)) {
					add(g, leaveDesc(x.status), m("id", x.id, "employee_name", name(x.emp), "reason", x.reason,
							"status", x.status, "status_desc", leaveDesc(x.status), "create_time", x.created,
							"start_time", x.start, "end_time", x.end));
				}
			}
			return ok("获取成功", grouped(g));
		}
		if (act.equals("Kaoqin/qingjiaAdd")) {
			LocalDateTime s = time(p.get("start_time")), e = time(p.get("end_time"));
			if (blank(p.get("content"))) {
				return no("请填写请假事由");
			}
			if (s == null || e == null) {
				return no("请选择开始和结束时间");
			}
			if (e.isBefore(s)) {
				return no("结束时间不能早于开始时间");
			}
			if (!blank(p.get("receive_id")) && emp(first(p.get("receive_id"))) == null) {
				return no("审批人不存在");
			}
			Leave x = new Leave();
			x.id = newId();
			x.emp = me.id;
			x.approver = blank(p.get("receive_id")) ? approver(me) : first(p.get("receive_id"));
			x.reason = p.get("content").trim();
			x.start = FMT.format(s);
			x.end = FMT.format(e);
			x.status = "1";
			x.created = now();
			leaves.add(x);
			return ok("请假申请已提交", x.id);
		}
		Leave x = null;
		for (Leave y : leaves) {
			if (y.id.equals(p.get("id"))) {
				x = y;
			}
		}
		if (x == null) {
			return no("请假记录不存在");
		}
		if (!x.emp.equals(me.id) && !x.approver.equals(me.id)) {
			return no("无权查看该请假");
		}
		if (act.equals("Kaoqin/detail")) {
			return ok("获取成功", m("id", x.id, "employee_id", x.emp, "employee_name", name(x.emp), "receive_id", x.approver,
					"receive_name", name(x.approver), "start_time", x.start, "end_time", x.end, "reason", x.reason,
					"content", x.reason, "status", x.status, "status_desc", leaveDesc(x.status), "create_time", x.created,
					"shenpi_content", x.comment, "shenpi_name", name(x.approver)));
		}
		if (act.equals("Leave/delete")) {
			if (!x.emp.equals(me.id)) {
				return no("只能删除自己的请假");
			}
			leaves.remove(x);
			return ok("请假已删除", "");
		}
		// Leave/edit：带status是审批，否则是申请人修改
		if (p.containsKey("status")) {
			if (!x.approver.equals(me.id)) {
				return no("只有审批人可以审批");
			}
			if (!p.get("status").matches("[23]")) {
				return no("审批状态无效");
			}
			x.status = p.get("status");
			String c = p.containsKey("shenpi_content") ? p.get("shenpi_content") : p.get("comment");
			x.comment = c == null ? x.comment : c.trim();
			return ok("审批成功", x.id);
		}
		if (!x.emp.equals(me.id)) {
			return no("只能修改自己的请假");
		}
		if (!"1".equals(x.status)) {
			return no("已审批的请假不能修改");
		}
		LocalDateTime s = p.containsKey("start_time") ? time(p.get("start_time")) : time(x.start);
		LocalDateTime e = p.containsKey("end_time") ? time(p.get("end_time")) : time(x.end);
		if (s == null || e == null || e.isBefore(s)) {
			return no("请假时间无效");
		}
		if (p.containsKey("reason") && blank(p.get("reason"))) {
			return no("请填写请假事由");
		}
		if (!blank(p.get("receive_id"))) {
			if (emp(first(p.get("receive_id"))) == null) {
				return no("审批人不存在");
			}
			x.approver = first(p.get("receive_id"));
		}
		x.start = FMT.format(s);
		x.end = FMT.format(e);
		x.reason = p.containsKey("reason") ? p.get("reason").trim() : x.reason;
		return ok("保存成功", x.id);
	}

	/** 审批人：本部门负责人；本人就是负责人时为其他部门的负责人 */
	private String approver(Emp e) {
		String head = dept(e).head;
		if (head != null && !head.equals(e.id)) {
			return head;
		}
		for (Dept d : seed.departments) {
			if (d.head != null && !d.head.equals(e.id)) {
				return d.head;
			}
		}
		return e.id;
	}

	// ---------- 工作日志 ----------
	private Map<String, Object> worklog(String act, Emp me, Map<String, String> p) {
		if (act.equals("query")) {
			Map<String, List<Object>> g = new LinkedHashMap<String, List<Object>>();
			for (WorkLog l : newest(worklogs)) {
				if (l.type.equals(p.get("type")) && (l.emp.equals(me.id) || me.id.equals(dept(emp(l.emp)).head))) {
					add(g, month(l.time), m("id", l.id, "employee_name", name(l.emp), "time", l.time,
							"reply_num", String.valueOf(l.replies.size()), "content", l.content, "type", l.type));
				}
			}
			return ok("获取成功", grouped(g));
		}
		if (act.equals("add")) {
			if (!"1".equals(p.get("type")) && !"2".equals(p.get("type")) && !"3".equals(p.get("type"))) {
				return no("日志类型无效");
			}
			if (blank(p.get("content"))) {
				return no("内容不能为空");
			}
			WorkLog l = new WorkLog();
			l.id = newId();
			l.emp = me.id;
			l.type = p.get("type");
			l.content = p.get("content").trim();
			l.source = p.get("source");
			l.time = now();
			worklogs.add(l);
			return ok("提交成功", l.id);
		}
		WorkLog l = null;
		for (WorkLog x : worklogs) {
			if (x.id.equals(p.get("id"))) {
				l = x;
			}
		}
		if (l == null) {
			return no("日志不存在");
		}
		if (act.equals("detail")) {
			return ok("获取成功", m("id", l.id, "employee_id", l.emp, "employee_name", name(l.emp), "type", l.type,
					"time", l.time, "content", l.content, "reply_num", String.valueOf(l.replies.size()),
					"reply", l.replies.isEmpty() ? "" : replies(l.replies)));
		}
		return reply(l.replies, me, p);
	}

	private List<Object> replies(List<Reply> l) {
		List<Object> r = new ArrayList<Object>();
		for (Reply x : l) {
			r.add(m("employee_name", name(x.emp), "reply_content", x.text, "reply_time", x.time));
		}
		return r;
	}

	private Map<String, Object> reply(List<Reply> l, Emp me, Map<String, String> p) {
		if (blank(p.get("reply_content"))) {
			return no("回复内容不能为空");
		}
		Reply r = new Reply();
		r.emp = me.id;
		r.text = p.get("reply_content").trim();
		r.time = now();
		l.add(r);
		return ok("回复成功", "");
	}

	// ---------- 公司通知 ----------
	private Map<String, Object> notice(String act, Emp me, Map<String, String> p) {
		if (act.equals("add")) {
			Notice n = new Notice();
			for (String id : split(p.get("receive_ids"))) {
				if (emp(id) != null) {
					n.to.add(id);
				}
			}
			if (n.to.isEmpty()) {
				for (String d : split(p.get("department_ids"))) {
					for (Emp e : seed.employees) {
						if (d.equals(e.department)) {
							n.to.add(e.id);
						}
					}
				}
			}
			if (n.to.isEmpty()) {
				return no("请选择接收人");
			}
			if (blank(p.get("title")) || blank(p.get("content"))) {
				return no("标题和内容不能为空");
			}
			n.id = newId();
			n.from = me.id;
			n.title = p.get("title").trim();
			n.content = p.get("content").trim();
			n.deptIds = p.get("department_ids") == null ? "" : p.get("department_ids");
			n.time = now();
			notices.add(n);
			return ok("通知已发送", n.id);
		}
		if (act.equals("detail")) {
			for (Notice n : notices) {
				if (n.id.equals(p.get("id")) && (n.to.contains(me.id) || n.from.equals(me.id))) {
					if (n.to.contains(me.id)) {
						n.read.add(me.id);
					}
					return ok("获取成功", notice(n, me));
				}
			}
			return no("通知不存在");
		}
		boolean got = act.equals("IReceivedNotice");
		Map<String, List<Object>> g = new LinkedHashMap<String, List<Object>>();
		for (Notice n : newest(notices)) {
			if (got ? n.to.contains(me.id) : n.from.equals(me.id)) {
				add(g, month(n.time), notice(n, me));
			}
		}
		return ok("获取成功", grouped(g));
	}

	private Map<String, Object> notice(Notice n, Emp me) {
		List<String> names = new ArrayList<String>();
		for (String id : n.to) {
			names.add(name(id));
		}
		return m("id", n.id, "title", n.title, "content", n.content, "send_id", n.from, "send_name", name(n.from),
				"receive_ids", String.join(",", n.to), "receive_name", String.join(",", names), "department_ids", n.deptIds,
				"create_date", n.time, "create_time", n.time, "is_read", n.read.contains(me.id) ? "已读" : "未读",
				"is_all_received", n.read.size() == n.to.size() ? "全部已读" : "已读" + n.read.size() + "/" + n.to.size());
	}

	// ---------- 上报 ----------
	private Map<String, Object> type(RType t) {
		return m("id", t.id, "name", t.name, "detail", gson.toJson(t.fields), "needimg", t.needimg, "needaddress", t.needaddress);
	}

	private RType rtype(String id) {
		for (RType t : seed.report_types) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	private Map<String, Object> report(String act, Emp me, Map<String, String> p, Map<String, ForestServer.Upload> f, String base) {
		switch (act) {
		case "ReportType/getList": {
			List<Object> l = new ArrayList<Object>();
			for (RType t : seed.report_types) {
				l.add(type(t));
			}
			return ok("获取成功", l);
		}
		case "ReportType/detail": {
			RType t = rtype(p.get("id"));
			return t == null ? no("上报类型不存在") : ok("获取成功", type(t));
		}
		case "Report/add": {
			if (rtype(p.get("type_id")) == null) {
				return no("上报类型不存在");
			}
			Report r = new Report();
			r.content = new LinkedHashMap<String, String>();
			try {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("content")).getAsJsonObject().entrySet()) {
					r.content.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			} catch (Exception e) {
				return no("上报内容格式错误");
			}
			r.id = newId();
			r.emp = me.id;
			r.type = p.get("type_id");
			r.address = p.get("address") == null ? "" : p.get("address");
			r.lat = p.get("lat") == null ? "" : p.get("lat");
			r.lng = p.get("long") == null ? "" : p.get("long");
			r.time = now();
			reports.add(r);
			return ok("上报成功", r.id);
		}
		case "Report/getList": {
			List<Report> l = new ArrayList<Report>();
			for (Report r : newest(reports)) {
				if (r.type.equals(p.get("type_id"))) {
					l.add(r);
				}
			}
			int size = Math.max(1, intOr(p.get("pageSize"), 10)), from = (Math.max(1, intOr(p.get("page"), 1)) - 1) * size;
			Map<String, List<Object>> g = new LinkedHashMap<String, List<Object>>();
			for (Report r : l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))) {
				add(g, month(r.time), m("id", r.id, "reporter_name", name(r.emp), "employee_id", r.emp, "create_date", r.time,
						"reply_num", String.valueOf(r.replies.size()), "address", r.address, "content", kv(r)));
			}
			Object info = grouped(g);
			return ok("获取成功", m("info", "".equals(info) ? new ArrayList<Object>() : info, "count", String.valueOf(l.size())));
		}
		default:
			break;
		}
		Report r = null;
		for (Report x : reports) {
			if (x.id.equals(p.get("id"))) {
				r = x;
			}
		}
		if (r == null) {
			return no("上报记录不存在");
		}
		if (act.equals("Report/addImg")) {
			ForestServer.Upload u = f.get("img");
			if (u == null) {
				return no("没有收到图片");
			}
			r.imgs.add("/uploads/" + u.file.getName());
			return ok("图片上传成功", base + "/uploads/" + u.file.getName());
		}
		if (act.equals("Report/detail")) {
			List<String> imgs = new ArrayList<String>();
			for (String s : r.imgs) {
				imgs.add(base + s);
			}
			return ok("获取成功", m("id", r.id, "type_id", r.type, "type_name", rtype(r.type).name, "reporter_name", name(r.emp),
					"employee_id", r.emp, "create_date", r.time, "address", r.address, "lat", r.lat, "long", r.lng,
					"content", kv(r), "imgs", imgs, "reply_num", String.valueOf(r.replies.size()), "reply", replies(r.replies)));
		}
		return reply(r.replies, me, p);
	}

	private static List<Object> kv(Report r) {
		List<Object> l = new ArrayList<Object>();
		for (Map.Entry<String, String> e : r.content.entrySet()) {
			l.add(m("key", e.getKey(), "value", e.getValue()));
		}
		return l;
	}

	// ---------- 静态页面 ----------
	synchronized String helpPage() {
		StringBuilder b = new StringBuilder();
		for (String s : seed.help) {
			b.append("<p>").append(esc(s)).append("</p>\n");
		}
		return page("使用说明", b.toString());
	}

	synchronized String articlePage(String id) {
		for (Article a : seed.articles) {
			if (a.id.equals(id)) {
				return page(a.title, "<p class=\"meta\">" + esc(a.sortname) + " " + esc(a.create_time) + "</p>\n<p>"
						+ esc(a.content).replace("\n", "</p>\n<p>") + "</p>\n");
			}
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h3>"
				+ esc(title) + "</h3>\n" + body + "</body></html>\n";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	synchronized String appFile() {
		return seed.app.file;
	}

	/** 更新文件：按种子中的大小生成的内容 */
	synchronized byte[] appBytes() {
		byte[] line = ("FOREST UPDATE " + seed.app.ver + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[seed.app.size];
		for (int i = 0; i < b.length; i++) {
			b[i] = line[i % line.length];
		}
		return b;
	}

	// ---------- 小工具 ----------
	/** 宽松地读日期：取出数字依次作为年月日时分秒，如"2024-3-7 "、"2024-03-07   09:05" */
	static LocalDateTime time(String s) {
		if (s == null) {
			return null;
		}
		try {
			Matcher mt = Pattern.compile("\\d+").matcher(s);
			int[] v = { 0, 1, 1, 0, 0, 0 };
			int n = 0;
			while (n < 6 && mt.find()) {
				v[n++] = Integer.parseInt(mt.group());
			}
			return n < 3 ? null : LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
		} catch (Exception e) {
			return null;
		}
	}

	private static String now() {
		return FMT.format(LocalDateTime.now());
	}

	private static String month(String time) {
		return time.substring(0, 4) + "年" + time.substring(5, 7) + "月";
	}

	private String newId() {
		return String.valueOf(++next);
	}

	private static <T> List<T> newest(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		Collections.reverse(r);
		return r;
	}

	private static Map<String, List<Object>> keys(String... k) {
		Map<String, List<Object>> g = new LinkedHashMap<String, List<Object>>();
		for (String s : k) {
			g.put(s, new ArrayList<Object>());
		}
		return g;
	}

	private static void add(Map<String, List<Object>> g, String key, Object v) {
		g.computeIfAbsent(key, x -> new ArrayList<Object>()).add(v);
	}

	/** 去掉空组；一组都没有时为"" */
	private static Object grouped(Map<String, List<Object>> g) {
		g.values().removeIf(List::isEmpty);
		return g.isEmpty() ? "" : g;
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		if (s != null) {
			for (String x : s.split(",")) {
				if (!x.trim().isEmpty()) {
					l.add(x.trim());
				}
			}
		}
		return l;
	}

	private static String first(String s) {
		List<String> l = split(s);
		return l.isEmpty() ? "" : l.get(0);
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
	}

	private static int intOr(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	private static String num(double x) {
		return BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
