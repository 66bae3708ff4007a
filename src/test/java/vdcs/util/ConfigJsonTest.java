/*
 * Checks the framework's utility layer with no Android runtime or server. It covers XCML parsing
 * and merging, the JSON wrapper types and their table conversion, escaping, cutting and number
 * helpers, reflection lookup, config reload, and utilTree, utilTable and timer behaviour. Each
 * test builds its input inline and asserts exact values, pinning down the case handling, empty
 * results and defaults that callers depend on.
 */
package vdcs.util;

import static org.junit.Assert.*;

import org.junit.Test;

import vdcs.util.code.utilJSON;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONException;
import vdcs.util.code.utilJSONObject;

public class ConfigJsonTest {

	/** 如 AppCommon.getAppTree: 库默认配置,再由应用配置覆盖 */
	@Test
	public void configTreeLibraryThenAppOverride() {
		String lib = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xcml>\n\t<configure>\n\t\t<node>app,server</node>\n\t</configure>\n"
				+ "\t<app>\n\t\t<launcher.wait>3</launcher.wait>\n\t\t<error.report>off</error.report>\n\t</app>\n"
				+ "\t<server>\n\t\t<apiuri>http://lib/</apiuri>\n\t</server>\n</xcml>";
		// compact, no white space between the elements
		String app = "<xcml><configure><node>app,server</node></configure><app><Launcher.Wait>1</Launcher.Wait><name>Fenlelin</name></app>"
				+ "<server><apiuri>http://127.0.0.1:18080/api/</apiuri></server></xcml>";
		utilTree tree = VDCSXCML.getXCML2Tree(lib);
		// The app tree overrides the library tree key by key. launcher.wait becomes 1 although the
		// app spells it Launcher.Wait, so keys match regardless of case. error.report, absent from
		// the app tree, keeps the library value.
		tree.doAppend(VDCSXCML.getXCML2Tree(app));
		assertEquals("1", tree.getItem("app.launcher.wait"));
		assertEquals("Fenlelin", tree.getItem("app.name"));
		assertEquals("off", tree.getItem("app.error.report"));
		assertEquals("http://127.0.0.1:18080/api/", tree.getItem("server.apiuri"));
		// A missing key reads as an empty string, not null.
		assertEquals("", tree.getItem("server.missing"));
	}

	@Test
	public void jsonToTableAndBack() {
		String json = "[{\"orderno\":\"A1\",\"tim\":1500000000,\"car\":{\"lp\":\"X\"}},{\"orderno\":\"A2\",\"tim\":2}]";
		// Two objects become two rows, and tim comes back as the string 2.
		utilTable table = utilJSON.toArray(json).toTable();
		assertEquals(2, table.getRow());
		table.doBegin();
		assertEquals("A1", table.getItemValue("orderno"));
		table.doItemMove();
		assertEquals("2", table.getItemValue("tim"));
		utilJSONArray back = utilJSON.toArray(table.toJSONString());
		assertEquals("A2", back.getJSONObject(1).getString("orderno"));
		// nested values come back as the framework's own types
		utilJSONObject o = utilJSONObject.parseObject("{\"data\":{\"lists\":[{\"a\":1}],\"lists2\":false}}");
		assertEquals(1, o.getJSONObject("data").getJSONArray("lists", true).getJSONObject(0).getInt("a"));
		// With true as the second argument, a value that is not an array, here false, yields an
		// empty array instead of failing.
		assertTrue(o.getJSONObject("data").getJSONArray("lists2", true).isEmpty());
		// A missing int key reads as 0.
		assertEquals(0, o.getInt("missing"));
	}

	@Test
	public void badJsonIsUtilJSONException() {
		// Null, empty, blank, malformed text and a JSON array must all fail parseObject with
		// utilJSONException.
		for (String bad : new String[] { null, "", "  ", "{bad", "[1,2]" }) {
			try {
				utilJSONObject.parseObject(bad);
				fail(bad);
			} catch (utilJSONException e) {
			}
		}
		// toObject answers bad input with null instead of throwing, and toArray with true gives an
		// empty array.
		assertNull(utilJSON.toObject("{bad"));
		assertEquals(0, utilJSON.toArray("nope", true).size());
	}

	@Test
	public void mathAndCoderRules() {
		// Degrees are scaled by one million and truncated: 39.9150119 gives 39915011, dropping the
		// last 9 rather than rounding up.
		assertEquals(116000000L, vdcs.lib.AssistLBS.toInt(116.0));
		assertEquals(39915011L, vdcs.lib.AssistLBS.toInt(39.9150119));
		// plain notation, read back by isNum-based getters
		utilTree t = new utilTree();
		// A value this small must be stored in plain notation so getItemNum reads it back exactly.
		t.addItem("d", 1.0E-7);
		assertEquals(1.0E-7, t.getItemNum("d"), 0);
	}

	/** 转义: 脚本字串与 textarea; 按字宽截取汉字; 千万以上的金额 */
	@Test
	public void codeEscapeCutAndMoney() {
		// Backslash and single quote are each prefixed with a backslash: a\'b becomes a\\\'b. The
		// form editor variant escapes the same way.
		assertEquals("a\\\\\\'b", utilCode.toJS("a\\'b"));
		assertEquals("a\\\\\\'b", utilCode.toFormEditorHTML("a\\'b"));
		assertEquals("&lt;/textarea&gt;&amp;lt;", utilCode.toFormTextarea("</textarea>&lt;"));
		// Cutting to width 4 keeps two Chinese characters plus a .. suffix. An explicit empty
		// suffix returns the bare cut, abc.
		assertEquals("中文..", utilCode.toCut("中文字符", 4));
		assertEquals("abc", utilCode.toCut("abcdef", 3, ""));
		// Default double-to-text would give exponent form here (1.23456789E7). The expected plain
		// 12345678.9 rules that out, and toPrice reads it back.
		assertEquals("12345678.9", utilCode.toMoney(12345678.9));
		assertEquals(12345678.9, utilCode.toPrice("12345678.9"), 0);
	}

	@Test
	public void commonNumberText() {
		assertEquals(1L, utilCommon.toLong(1.0));
		assertEquals(-5, utilCommon.toInt("-5"));
		// Text that is not a plain number, such as 1-2, converts to 0.
		assertEquals(0.0, utilCommon.toNum("1-2"), 0);
	}

	public static class Part {
	}

	/** 反射子类, 表去掉全部列, 无基址的url, 配置重载, map 取类型 */
	@Test
	public void classTableUrlConfigMap() {
		// Nested classes are keyed by their binary name with the $ separator.
		assertEquals(Part.class, VDCSClass.getSubclassStatic("vdcs.util.ConfigJsonTest").get("vdcs.util.ConfigJsonTest$Part"));
		utilTable t = new utilTable();
		t.setFields("id,name");
		utilTree row = new utilTree();
		row.add("id", "1");
		t.addItem(row);
		// Removing every column leaves an empty field list.
		assertEquals("", VDCSUtil.tableRemover(t, "id,name").getFields());
		assertEquals("a.jsp", DCS.url("/a.jsp"));
		// An empty configure tree plus configureReload makes the ttp. key readable.
		DCSConfig.treeConfigure = new utilTree();
		DCSConfig.configureReload();
		assertEquals("local", DCSConfig.getConfigure("ttp.baidu.lbs.ak"));
		// Even with the tree reset to null, the filtered lookup strips the ttp. prefix and still
		// finds the value.
		DCSConfig.treeConfigure = null;
		assertEquals("local", DCSConfig.getConfigureTreeFilter("ttp.").getItem("baidu.lbs.ak"));
		// An unknown key's type is the empty string.
		assertEquals("", new utilMap().getType("none"));
	}

	/** 紧凑 XCML (元素间无空白): configure 与当前项的第一个子元素都要读到 */
	@Test
	public void compactXcmlKeepsFirstChild() {
		String xml = "<xcml><configure><node>item</node><field>id,name</field></configure>"
				+ "<item><id>7</id><name>x</name></item></xcml>";
		assertEquals("item", VDCSXCML.getXCML2Tree(xml).getItem("configure.node"));
		utilTable table = VDCSXCML.getXCML2Table(xml);
		table.doBegin();
		assertEquals("7", table.getItemValue("id"));
		assertEquals("x", table.getItemValue("name"));
	}

	@Test
	public void timerWeekdayIsNumber() {
		// 2024-01-01 是星期一
		vdcs.util.time.utilTimer timer = new vdcs.util.time.utilTimer() {{ _date = utilTime.getString2Date("2024-01-01"); }};
		assertEquals(1, timer.getWeeks());
	}

	/** utilTree: 键名按 add 时的大小写读回, 列表行, setString 的空段, 克隆不改原树 */
	@Test
	public void treeKeysListsAndClone() {
		utilTree t = new utilTree();
		t.add("orderNo", "A1");
		assertEquals("A1", t.get("orderNo"));
		java.util.List<String> cars = java.util.Arrays.asList("X");
		t.addList("carList", cars);
		// addList keeps the very list object, yet the JSON output lowercases the key to carlist.
		assertSame(cars, t.getReal("carList"));
		assertTrue(t.toJSONString().contains("\"carlist\":[\"X\"]"));
		// Index 1 is the second entry, the list added after orderNo.
		t.doMoveto(1);
		assertSame(cars, t.getItemValueReal());
		utilTree c = t.clone();
		// Only the clone changes. The original still reads A1, here through the lowercase key.
		c.setItem("orderno", "A2");
		assertEquals("A1", t.get("orderno"));
		utilTree s = new utilTree();
		s.setString("a=1;;b=2");
		// Parsing does not stop at the empty segment from ;;, so b is still found, and
		// getItemValueReal(2) reads as an empty string.
		assertTrue(s.is("b"));
		assertEquals("", s.getItemValueReal(2));
	}

	/** utilTable: setArray 有行即不空; 保留大小写的表按原名写值; 克隆不改原表 */
	@Test
	public void tableRowsCaseAndClone() {
		utilTable t = new utilTable(true);
		// The first array row is the header and the rest are data rows, so one data row makes the
		// table non-empty.
		t.setArray(new String[][] { { "orderNo" }, { "A1" } });
		assertFalse(t.isEmpty());
		utilTable c = t.clone();
		assertFalse(c.isEmpty());
		// In a case-keeping table, writing through orderNo changes the clone only.
		c.setItemValue("orderNo", "A2");
		assertEquals("A2", c.getItemValue("orderNo"));
		assertEquals("A1", t.getItemValue("orderNo"));
	}
}
