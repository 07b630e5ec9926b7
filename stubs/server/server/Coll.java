/*
 * Each factory builds one operation on one table, and the builder methods set options on that same
 * object so calls can be chained. run first works out the owner: the user id for mine, or the
 * user's shop id for myShop, failing when the user has no shop. LIST keeps the rows that pass
 * matches and either pages them or returns them as data. ADD fills a new row. GET, UPDATE and
 * DELETE look up the comma-separated ids given in idKey, and GET and UPDATE need exactly one. fill
 * skips id, the owner field, page and pagesize.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：对一张表的通用操作，写一次，接口表里每个接口配一个。
 * 例：s.on("getAllAddr", Coll.list("addresses").mine("personId").eq("receiverpeopleid=peopleId"));
 * 列出（按参数过滤、只看自己的、分页）、取一条、添加、修改、删除。
 * 参数与字段的对应写成 "参数=字段,参数2"（同名时只写一个）；参数没送或为空时不参与过滤。
 */
public final class Coll implements StandInServer.Op {
	enum Kind {
		LIST, GET, ADD, UPDATE, DELETE
	}

	final Kind kind;
	final String table;
	private boolean login, asData;
	private String mine, myShop, idKey = "id", message;
	private final Map<String, String> eq = new LinkedHashMap<String, String>();
	private final Map<String, String> like = new LinkedHashMap<String, String>();
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private BiPredicate<Req, JSONObject> where;
	private BiFunction<Req, JSONObject, JSONObject> shape;

	private Coll(Kind kind, String table) {
		this.kind = kind;
		this.table = table;
	}

	public static Coll list(String table) {
		return new Coll(Kind.LIST, table);
	}

	public static Coll get(String table) {
		return new Coll(Kind.GET, table);
	}

	public static Coll add(String table) {
		return new Coll(Kind.ADD, table).message("添加成功");
	}

	public static Coll update(String table) {
		return new Coll(Kind.UPDATE, table).message("修改成功");
	}

	public static Coll delete(String table) {
		return new Coll(Kind.DELETE, table).message("删除成功");
	}

	/** 要登录 */
	public Coll login() {
		login = true;
		return this;
	}

	/** 只对会话用户自己的记录（字段 = 用户 id）；添加时填上；要登录 */
	public Coll mine(String field) {
		mine = field;
		return login();
	}

	/** 只对会话用户的商户的记录（字段 = 商户 id）；添加时填上；要登录 */
	public Coll myShop(String field) {
		myShop = field;
		return login();
	}

	/** 按参数等值过滤："参数=字段,..." */
	public Coll eq(String spec) {
		return map(eq, spec);
	}

	/** 按参数包含过滤（关键字）："参数=字段,..." */
	public Coll like(String spec) {
		return map(like, spec);
	}

	/** 添加、修改时取哪些参数和上传文件（文件存下后字段是它的 url）；不配时取全部参数与文件 */
	public Coll fields(String spec) {
		return map(fields, spec);
	}

	/** 记录 id 的参数名（默认 id；删除时可以是逗号分开的几个 id） */
	public Coll id(String key) {
		idKey = key;
		return this;
	}

	/** 列表放在 data 里（不是 Rows），不分页 */
	public Coll asData() {
		asData = true;
		return this;
	}

	/** 成功时带的 message */
	public Coll message(String text) {
		message = text;
		return this;
	}

	/** 另加的过滤条件 */
	public Coll where(BiPredicate<Req, JSONObject> test) {
		where = test;
		return this;
	}

	/** 回答里每条记录的样子（如补上关联表的名字）；默认是记录本身 */
	public Coll shape(BiFunction<Req, JSONObject, JSONObject> f) {
		shape = f;
		return this;
	}

	private Coll map(Map<String, String> m, String spec) {
		for (String pair : split(spec)) {
			int i = pair.indexOf('=');
			m.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? pair : pair.substring(i + 1));
		}
		return this;
	}

	@Override
	public Object run(Req q) throws Exception {
		JSONObject user = login ? q.user() : q.user;
		String ownerField = mine != null ? mine : myShop;
		String owner = null;
		if (mine != null) {
			owner = user.optString("id");
		} else if (myShop != null) {
			JSONObject shop = q.state.shopOf(user);
			if (shop == null) {
				throw new Fail("你还不是商户");
			}
			owner = shop.optString("id");
		}
		switch (kind) {
		case LIST:
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject row : q.state.table(table)) {
				if (matches(q, row, ownerField, owner)) {
					found.add(shape(q, row));
				}
			}
			return asData ? StandInServer.ok(new JSONArray(found)) : StandInServer.rows(found, q);
		case ADD:
			JSONObject row = new JSONObject();
			if (ownerField != null) {
				row.put(ownerField, owner);
			}
			fill(q, row);
			q.state.add(table, row);
			return StandInServer.ok(shape(q, row), message);
		default:
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : split(q.p(idKey))) {
				JSONObject r = q.state.get(table, id);
				if (r == null || ownerField != null && !State.same(r.opt(ownerField), owner)) {
					throw new Fail("记录不存在");
				}
				rows.add(r);
			}
			if (rows.isEmpty() || kind != Kind.DELETE && rows.size() > 1) {
				throw new Fail("记录不存在");
			}
			if (kind == Kind.GET) {
				return StandInServer.ok(shape(q, rows.get(0)));
			}
			if (kind == Kind.UPDATE) {
				fill(q, rows.get(0));
				return StandInServer.ok(shape(q, rows.get(0)), message);
			}
			for (JSONObject r : rows) {
				q.state.table(table).remove(r);
			}
			return StandInServer.ok(null, message);
		}
	}

	private boolean matches(Req q, JSONObject row, String ownerField, String owner) {
		if (ownerField != null && !State.same(row.opt(ownerField), owner)) {
			return false;
		}
		for (Map.Entry<String, String> e : eq.entrySet()) {
			if (q.has(e.getKey()) && !State.same(row.opt(e.getValue()), q.p(e.getKey()))) {
				return false;
			}
		}
		for (Map.Entry<String, String> e : like.entrySet()) {
			if (q.has(e.getKey()) && !row.optString(e.getValue()).contains(q.p(e.getKey()))) {
				return false;
			}
		}
		return where == null || where.test(q, row);
	}

	/** 参数与上传文件写进记录（不动 id 与主人字段） */
	private void fill(Req q, JSONObject row) throws Exception {
		for (Map.Entry<String, String> e : q.params.entrySet()) {
			String field = field(e.getKey());
			if (field != null && !e.getKey().equals(idKey) && !e.getKey().equals("page") && !e.getKey().equals("pagesize")) {
				row.put(field, e.getValue());
			}
		}
		for (Map.Entry<String, Req.Part> e : q.files.entrySet()) {
			String field = field(e.getKey());
			if (field != null) {
				Req.Part part = e.getValue();
				row.put(field, q.state.storeFile(part.fileName, part.contentType, part.data).optString("url"));
			}
		}
	}

	/** 参数写进哪个字段；id 与主人字段不写 */
	private String field(String param) {
		String field = fields.isEmpty() ? param : fields.get(param);
		return field == null || field.equals("id") || field.equals(mine) || field.equals(myShop) ? null : field;
	}

	private JSONObject shape(Req q, JSONObject row) {
		return shape == null ? row : shape.apply(q, row);
	}

	/** 逗号分开的列表 */
	static List<String> split(String s) {
		List<String> list = new ArrayList<String>();
		for (String part : s.split(",")) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}
}
