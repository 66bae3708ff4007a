/*
 * Keeps an ordered set of key/value rows, each tagged with a type name, and offers lookup by key,
 * typed getters, string formatting and parsing, and prefix renaming. Rows sit in an array that is
 * rebuilt to exactly the row count on each insert or delete. Keys are trimmed and lowercased on
 * insert unless the ignore-case flag is set. A list value is kept in a separate map under the same
 * key, while its row holds a placeholder with type list. One cursor is shared by the no-argument
 * item accessors and by the methods that walk rows with it; those walks reset it to the start and
 * leave it at the row count, so any position set before calling them is lost.
 */
package vdcs.util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vdcs.util.code.utilJSON;
import vdcs.util.code.utilString;

/**
* Tree数据类
*/
public class utilTree implements Cloneable {
	
	/**
	 * Each row is {key, value, type}, where type is a name such as "string", "int" or "list"; rows
	 * that setString makes from empty segments hold three nulls.
	 */
	private String[][] _data = null;
	
	/**
	 * Holds the List values of list rows under the same normalised key as the row; it is created
	 * lazily by maps_init and is not cleared by destroy or setArray.
	 */
	private HashMap<String,Object> maps = null;
	
	/**
	 * Number of rows; add, delete, setString and setArray keep it equal to _data.length, and every
	 * lookup loop is bounded by it rather than by the array.
	 */
	private int _count = 0;
	
	/**
	 * Zero-based cursor in the range 0.._count; accessors without an index read row _n through the
	 * one-based index _n+1, so a value of _count means "past the end" and those getters return "".
	 */
	private int _n = 0; //当前读取数据序列
	
	private boolean _isIgnoreCase = false; //为false时键名统一转为小写
	
	public utilTree(){}
	public utilTree(boolean isig){   
		this.setIgnoreCase(isig);
	}
	public void destroy(){
		this.doDestroy();
	}
	/**
	 * Clears rows, count and cursor only; the list map and the ignore-case flag keep their
	 * contents, so a later addList under an old key replaces the old entry.
	 */
	public void doDestroy(){
		this._data = null;
		this._count = 0;
		this._n = 0;
	}
	@Override
	public utilTree clone(){
		utilTree o;
		try{
			// super.clone shares the row arrays and the map with this tree, which is why both are
			// copied below; the List objects inside the map are still shared by both trees.
			o = (utilTree) super.clone();
			// 行数组与列表表各自复制,改克隆不改原树
			if(this._data!=null){
				o._data = this._data.clone();
				for(int i=0; i<o._data.length; i++){ o._data[i] = this._data[i].clone(); }
			}
			if(this.maps!=null){ o.maps = new HashMap<String,Object>(this.maps); }
		}catch(CloneNotSupportedException e){
			DCS.log(e.toString());
			// The fallback is an empty tree with the default flag, so callers always receive a
			// usable object.
			o = new utilTree();
		}
		return o;
	}
	@Override
	public String toString() {
		// Uses the fixed separators ";" and "=", does not encode values and never touches the
		// cursor, unlike the delimited overloads below.
		return utilTree.getString(this._data);
	}
	public String toString(String delim){
		return this.toString(delim,"=");
	}
	public String toString(String delim,String kvSep){
		return this.toString(delim,kvSep,false);
	}
	/**
	 * Walks the rows through the shared cursor and builds key+kvSep+value for each, for example
	 * rows (a,1),(b,x y) with "&","=" and urlencode true give "a=1&b=" followed by the encoded "x
	 * y"; the cursor ends at the row count.
	 */
	public String toString(String delim,String kvSep,boolean urlencode){
		String[] rea = new String[0];
		this.doBegin();
		if(this.getCount()>0){
			String value;
			for(int t=0; t<this.getCount(); t++){
				value = this.getItemValue();
				if(urlencode) {
					value = utilCode.urlEncode(value);
				}
				rea=utilCommon.push(rea,this.getItemKey()+kvSep+value);
				this.doMove();
			}
		}
		return utilCommon.join(rea,delim);
	}
	/**
	 * Later rows overwrite earlier ones with the same key, which can only happen after setString
	 * or setArray, since addItem merges duplicates; the cursor is left at the row count.
	 */
	public Map<String,String> toMap() {
		Map<String,String> params = new HashMap<String, String>();
		this.doBegin();
		if(this.getCount()>0){
			for(int t=0; t<this.getCount(); t++){
				params.put(this.getItemKey(),this.getItemValue());
				this.doMove();
			}
			return params;
		}
		return params;
	}
	public String toJSONString(){
		return utilJSON.treeString(this);
	}
	public boolean isObject(){
		// True only when at least one row exists; isTree below applies the same test.
		return this._count>0;
	}
	public boolean isTree(){
		return this._count>0;
	}
	public int getCount() {
		return this._count;
	}
	public void setIgnoreCase(boolean isig) {
		this._isIgnoreCase = isig;
	}
	public boolean isIgnoreCase() {
		return this._isIgnoreCase;
	}
	public void doBegin(){
		this.doBeginFrom(0);
	}
	/**
	 * Accepts 0 up to the row count inclusive and silently ignores anything else, for example
	 * doBeginFrom(5) on a 3-row tree leaves the cursor where it was.
	 */
	public void doBeginFrom(int n){
		if(n>=0 && n<=this._count){
			this._n = n;
		}
	}
	public void doMove(){
		this.doMoved(1);
	}
	public void doMoveNext(){
		this.doMoved(1);
	}
	public void doMoved(int strplus){
		// Relative move, so doMoved(1) at the row count is rejected and the cursor stays at the
		// end instead of wrapping.
		this.doBeginFrom(this._n+strplus);
	}
	public void doMoveto(int strplus){
		this.doBeginFrom(strplus);
	}
	public String[][] getArray() {
		// Array clone copies only the outer array, so the row arrays are shared and writing into
		// them changes this tree.
		return this._data==null ? null : this._data.clone();
	}
	public void setArray(String[][] strary){
		// A null argument is ignored; otherwise the rows replace the current ones and the cursor
		// restarts at 0, and rows need at least three cells for the type getters to work.
		if(strary != null){
			this._data = strary.clone();
			this._count = this._data.length;
			this._n = 0;
		}
	}
	public String getString() {
		return utilTree.getString(this._data,";");
	}
	public static String getString(String[][] ary) {
		return utilTree.getString(ary,";");
	}
	public static String getString(Object[][] ary) {
		return utilTree.getString(ary,";");
	}
	public static String getString(String[][] ary, String delim) {
		return utilTree.getString(ary,delim,"=");
	}
	public static String getString(Object[][] ary, String delim) {
		return utilTree.getString(ary,delim,"=");
	}
	public static String getString(String[][] ary, String delim, String kvSep) {
		return utilTree.getString((Object[][]) ary,delim,kvSep);
	}
	/**
	 * Joins pairs in array order, for example {{"a","1"},{"b","2"}} with ";" and "=" gives
	 * "a=1;b=2"; a null array gives "", and null cells appear as the text "null".
	 */
	public static String getString(Object[][] ary, String delim, String kvSep) {
		String re;
		if (ary == null){
			re = "";
		}else{
			re = "";
			int _count = ary.length;
			for (int i = 0; i < _count; i++) {
				if (re.equals("")){
					re = ary[i][0] + kvSep + ary[i][1];
				}else{
					re = re + delim + ary[i][0] + kvSep + ary[i][1];
				}
			}
		}
		return re;
	}
	public void setString(String stritems){
		this.setString(stritems,";","=");
	}
	public void setString(String stritems,String strdelim1){
		this.setString(stritems,strdelim1,"=");
	}
	public void setString(String stritems,String strp1,String strp2){
		this.setString(stritems,strp1,strp2,false);
	}
	public void setString(String stritems,String strp1,String strp2, boolean decode){
		// Null or empty input, or an empty separator, leaves the tree untouched; otherwise all
		// existing rows are replaced rather than merged.
		if (stritems == null || stritems.length()<1 || strp1.equals("") || strp2.equals("")){ return; }
		// The separator is used as a regular expression, and "|" and "." are put in brackets so
		// they match literally instead of meaning "or" and "any character".
		String[] tmpary = stritems.split(strp1.equals("|") || strp1.equals(".") ? "["+strp1+"]" : strp1);
		// Empty segments still count as rows, so "a=1;;b=2" gives three rows with the middle one
		// all null, while trailing empty segments are dropped by String.split.
		this._count = tmpary.length;
		this._data = new String[this._count][3];
		for(int i=0; i<this._count; i++){
			if (tmpary[i].length()>0) {
				// A segment without the key/value separator becomes a key with an empty value, for
				// example "b" turns into key "b" and value "".
				if(tmpary[i].indexOf(strp2)<0){ tmpary[i]+=strp2; } //没有出现strp2标志补全strp2标志，方便读取
				// Keys are split at the first separator and stored as written, without trimming or
				// lowercasing, so "c=x=y" yields key "c" and value "x=y".
				this._data[i][0] = tmpary[i].substring(0, tmpary[i].indexOf(strp2));
				this._data[i][1] = tmpary[i].substring(tmpary[i].indexOf(strp2) + 1);
				if(decode){
					this._data[i][1] = utilCode.urlDecode(utilString.toString(this._data[i][1]));
				}
				// Parsed values are always typed as string, so toItemReal returns them unchanged.
				this._data[i][2] = "string";
			}
		}
	}
	public String getFields() {
		// Comma-joins every key in row order, for example rows (a,1),(b,2) give "a,b"; an empty or
		// null tree gives "".
		String re = "";
		int _count;
		if (this._data == null){
			_count = 0;
		}else{
			_count = this._data.length;
		}
		if (_count > 0) {
			for (int i = 0; i < _count; i++) {
				re = re + "," + this._data[i][0];
			}
			re = re.substring(1);
		}
		return re;
	}
	public String getValues() {
		// Same walk as getFields but over values, so rows (a,1),(b,2) give "1,2"; null values show
		// as "null".
		String re = "";
		int _count;
		if (this._data == null) {
			_count = 0;
		} else {
			_count = this._data.length;
		}
		if (_count > 0) {
			for (int i = 0; i < _count; i++) {
				re = re + "," + this._data[i][1];
			}
			re = re.substring(1);
		}
		return re;
	}	

	/**
	* 是否存在字段
	*/
	public boolean is(String key){
		return this.isItem(key);
	}
	
	/**
	* 字段取值
	*/
	public String get(String key){
		return this.getItem(key);
	}

	/**
	* 字段真实对象取值
	*/
	public Object getReal(String key){
		return this.getItemReal(key);
	}

	/**
	* 字段赋值
	*/
	public void push(String key,Object value){
		this.addItem(key,value);
	}

	/**
	* 字段重新赋值
	*/
	public void set(String key,Object value){
		this.add(key,value);
	}
	
	/**
	* 删除字段
	*/
	public boolean remove(String key){
		return this.delItem(key);
	}

	/**
	* 删除多个字段
	*/
	public boolean removes(String keys){
		// The result is that of the last non-empty name only, and delItem reports true for any
		// non-empty key, so this is false only when the list holds no non-empty names, for example
		// ",,".
		boolean re = false;
		String[] fielda = keys.split(",");
		for(String field : fielda){
			if(!field.equals("")) {
				re = this.delItem(field);
			}
		}
		return re;
	}
	
	/**
	 * Creates the list map on first use, so every list accessor can read it without a null check.
	 */
	protected void maps_init(){
		if(this.maps==null){
			this.maps = new HashMap<String,Object>();
		}
	}
	public void addList(String key,List value){
		// The list goes into the map under the normalised key, and the row gets the placeholder
		// "[list]" with type list, so the row keeps its order and count like any other row.
		this.maps_init();
		this.maps.put(this._isIgnoreCase ? key.trim() : key.trim().toLowerCase(), value);
		this.addItem(key,"[list]","list");
	}	
	public void setList(String key,List value){
		// setItem only updates an existing row, so when the key is new the list is stored in the
		// map but no row points to it.
		this.maps_init();
		this.maps.put(this._isIgnoreCase ? key.trim() : key.trim().toLowerCase(), value);
		this.setItem(key,"[list]","list");
	}
	public List getItemList(){
		return this.getItemList(this.getItemKey());
	}
	public List getItemList(String key){
		this.maps_init();
		// maps is keyed like the rows: trimmed, and lowercased unless the ignore-case flag is set.
		return (List) this.maps.get(this._isIgnoreCase ? key.trim() : key.trim().toLowerCase());
	}
	public List getItemValueList(){
		// Looks the list up by the key of row _n+1, so it finds an entry only when that row's key
		// was stored in normalised form by addItem or addList.
		return this.getItemValueList(this._n+1);
	}
	public List getItemValueList(int stri){
		this.maps_init();
		return (List) this.maps.get(this.getItemKey(stri));
	}
	
	
	/***************************************************************************************************************
	************* 数据处理 -- Begin************************************************************************************
	****************************************************************************************************************/
	public void add(String key, boolean value){
		this.addItem(key, value);
	}
	public void add(String key, byte value){
		this.addItem(key, value);
	}
	public void add(String key, int value){
		this.addItem(key, value);
	}
	public void add(String key, long value){
		this.addItem(key, value);
	}
	public void add(String key, Object value){
		this.addItem(key, value);
	}
	public void add(String key, float value){
		this.addItem(key, value);
	}
	public void add(String key, double value){
		this.addItem(key, value);
	}
	public void add(String key, String value){
		this.addItem(key, value);
	}
	
	public void addByte(String key, int value){
		// Goes through text and Byte.parseByte, which throws NumberFormatException outside
		// -128..127, for example addByte("k", 300).
		this.addByte(key, Byte.parseByte(String.valueOf(value)));
	}
	public void addByte(String key, byte value){
		this.addItem(key, value);
	}

	public void addDate(String key,Object value){
		// The value is stored as its String.valueOf text under the type date, so a null value is
		// stored as "null"; getItemDate converts it back only when read.
		this.addItem(key,String.valueOf(value),"date");
	}
	public void addText(String key,Object value){
		this.addItem(key,String.valueOf(value),"text");
	}
	
	public void addItem(String key, boolean value){
		this.addItem(key, String.valueOf(value), "boolean");
	}
	public void addItem(String key, byte value){
		this.addItem(key, String.valueOf(value), "byte");
	}
	public void addItem(String key, int value){
		this.addItem(key, String.valueOf(value), "int");
	}
	public void addItem(String key, long value){
		this.addItem(key, String.valueOf(value), "long");
	}
	public void addItem(String key, float value){
		this.addItem(key, utilMath.float_string(value), "float");
	}
	public void addItem(String key, double value){
		this.addItem(key, utilMath.double_string(value), "double");
	}
	public void addItem(String key, Object value){
		this.addItem(key, String.valueOf(value), "object");
	}
	public void addItem(String key, String value){
		this.addItem(key, value, "string");
	}
	public void addItem(String key, String value, String type){
		// Keys that are null or empty are ignored; the key is trimmed and, without the ignore-case
		// flag, lowercased before any compare.
		if (key == null || key.equals("")) { return; }
		String _key = key.trim();
		if (!this._isIgnoreCase){ _key = _key.toLowerCase(); }
		if(this._count > 0){
			//存在该KEY的时候，覆盖掉原有KEY-VALUE
			for (int i=0; i<this._count; i++){
				if (_key.equals(this._data[i][0])){
					this._data[i][1] = value;
					this._data[i][2] = type;
					return;
				}
			}
			//不存在该KEY的时候
			int i;
			// A new key is appended by rebuilding the array one row longer with the old rows in
			// order and the new row last; the cursor does not move.
			String[][] _ary = new String[this._count][3];
			for(i=0; i<this._count; i++){
				_ary[i][0] = this._data[i][0];
				_ary[i][1] = this._data[i][1];
				_ary[i][2] = this._data[i][2];
			}
			this._data = new String[this._count+1][3];
			for(i=0; i<this._count; i++){
				this._data[i][0] = _ary[i][0];
				this._data[i][1] = _ary[i][1];
				this._data[i][2] = _ary[i][2];
			}
			this._count = this._count + 1;
			this._data[this._count-1][0] = _key;
			this._data[this._count-1][1] = value;
			this._data[this._count-1][2] = type;
		}else{
			this._count = 1;
			this._data = new String[this._count][3];
			this._data[0][0] = _key;
			this._data[0][1] = value;
			this._data[0][2] = type;
		}
	}
	public boolean delItem(String key){
		// Null or empty keys return false without changing anything; any other key returns true
		// whether or not a row matched.
		if (key == null || key.equals("")) { return false; }
		String _key = key.trim();
		if (!this._isIgnoreCase){ _key = _key.toLowerCase(); }
		if(this._count > 0){
			int n=0;
			boolean found = false;
			// Non-matching rows are packed to the front of a scratch array so the rebuilt array
			// keeps their order; the cursor and the list map are left unchanged.
			String[][] _ary = new String[this._count][3];
			for(int i=0; i<this._count; i++){
				if (_key.equals(this._data[i][0])){
					found = true;
				} else {
					_ary[n][0] = this._data[i][0];
					_ary[n][1] = this._data[i][1];
					_ary[n][2] = this._data[i][2];
					n++;
				}
			}
			if(found){
				this._count = this._count - 1;
				this._data = new String[this._count][3];
				for(int i=0; i<this._count; i++){
					this._data[i][0] = _ary[i][0];
					this._data[i][1] = _ary[i][1];
					this._data[i][2] = _ary[i][2];
				}
			}
		}
		return true;
	}

	public void setItem(String key,boolean value){
		this.setItem(key,String.valueOf(value),"boolean");
	}
	
	public void setItem(String key,byte value){
		this.setItem(key,String.valueOf(value),"byte");
	}
	
	public void setItem(String key,int value){
		this.setItem(key,String.valueOf(value),"int");
	}
	
	public void setItem(String key,long value){
		this.setItem(key,String.valueOf(value),"long");
	}
	
	public void setItem(String key,double value){
		// Unlike addItem for double, the text comes from String.valueOf, so 1.0 is stored as
		// "1.0".
		this.setItem(key,String.valueOf(value),"double");
	}
	
	public void setItem(String key,String value){
		this.setItem(key,value,"string");
	}
	
	public void setItem(String key,String value,String type){
		// Only updates an existing row after the same key normalisation as addItem; an unknown key
		// is silently ignored and no row is added.
		if (key == null || key.equals("")) { return; }
		String _key = key.trim();
		if (!this._isIgnoreCase){ _key = _key.toLowerCase(); }
		if(this._count>0){
			int i;
			for(i=0; i<this._count; i++){
				if (_key.equals(this._data[i][0])){
					this._data[i][1] = value;
					this._data[i][2] = type;
					return;
				}
			}
		}
	}

	/** 当前字段的值 */
	public String getItem(){
		return this.getItem(this.getItemKey());
	}

	/** 指定字段的值 */
	public String getItem(String key){
		// Without the ignore-case flag the key is compared ignoring case, as addItem lowercases it;
		// it is not trimmed.
		if (this._count!=0){
			String s = "";
			for(int i=0; i<this._count; i++){
				if(this._data[i][0]!=null && (this._isIgnoreCase ? this._data[i][0].equals(key) : this._data[i][0].equalsIgnoreCase(key))){
					return this._data[i][1];
				}
			}
			// No row matched, so the result is the same empty string as for an empty tree; a null
			// key never matches, because equals and equalsIgnoreCase return false for null.
			return s;
		}
		return "";
	}

	public Object getItemReal(String key){
		// Matches keys the same way as getItem, but an unmatched key in a non-empty tree gives
		// null while an empty tree gives "".
		if (this._count!=0){
			Object o = null;
			for(int i=0; i<this._count; i++){
				if(this._data[i][0]!=null && (this._isIgnoreCase ? this._data[i][0].equals(key) : this._data[i][0].equalsIgnoreCase(key))){
					// List rows are resolved by one-based position i+1 through the list map, and
					// the other rows pass their stored text to toItemReal.
					return this.toItemReal("list".equals(this._data[i][2]) ? this.getItemValueList(i+1) : this._data[i][1],this._data[i][2]);
				}
			}
			return o;
		}
		return "";
	}

	/** 当前字段的值 */
	public byte getItemByte(){
		return this.getItemByte(this.getItemKey());
	}
	
	/** 指定字段的值 */
	public byte getItemByte(String key){
		// A missing key reaches the converter as "", the value getItem returns when no row
		// matches.
		return utilCommon.toByte(this.getItem(key));
	}
	
	/** 当前字段的值 */
	public int getItemInt(){
		return this.getItemInt(this.getItemKey());
	}

	/** 指定字段的值 */
	public int getItemInt(String key){
		return utilCommon.toInt(this.getItem(key));
	}

	/** 当前字段的值 */
	public long getItemLong(){
		return this.getItemLong(this.getItemKey());
	}

	/** 指定字段的值 */
	public long getItemLong(String key){
		return utilCommon.toLong(this.getItem(key));
	}
	
	/** 当前字段的值 */
	public double getItemNum(){
		return this.getItemNum(this.getItemKey());
	}

	/** 指定字段的值 */
	public double getItemNum(String key){
		return utilCommon.toNum(this.getItem(key));
	}

	/** 当前字段的值 */
	public Date getItemDate(){
		return this.getItemDate(this.getItemKey());
	}

	/** 指定字段的值 */
	public Date getItemDate(String key){
		return utilCode.toDate(this.getItem(key));
	}

	/** 按类型把存储的字符串值转换为对应的对象 */
	public Object toItemReal(Object value,String type){
		Object o = value;
		// A row without a type (an empty segment left by setString) counts as a string;
		// "float", "object", "date" and "text" fall to default and come back as the stored string.
		switch (type==null ? "" : type) {
			case "boolean":
				// Boolean.parseBoolean is true only for "true" in any case, so "TRUE" gives true
				// and "yes" or "1" give false.
				o = Boolean.parseBoolean(String.valueOf(o));
				break;
			case "byte":
				o = utilCommon.toByte(String.valueOf(o));
				break;
			case "int":
				o = utilCommon.toInt(String.valueOf(o));
				break;
			case "long":
				o = utilCommon.toLong(String.valueOf(o));
				break;
			case "double":
				o = utilCommon.toNum(String.valueOf(o));
				break;
			case "string":
				//默认为string
				o = value;
				break;
			case "list":
				o = (List) o;
				break;
			default:
				break;
		}
		return o;
	}

	/** 当前字段名赋值 */
	public void setItemKey(String strer){
		// Writes row _n directly, without normalising, checking duplicates or bounds, so it fails
		// on an empty tree or when the cursor sits at the row count after a full walk.
		this._data[this._n][0] = strer;
	}

	/** 当前字段的值赋值 */
	public void setItemValue(String strer){
		this._data[this._n][1] = strer;
	}

	/** 当前字段的类型赋值 */
	public void setItemType(String strer){
		this._data[this._n][2] = strer;
	}

	/** 当前字段名 */
	public String getItemKey(){
		// Converts the zero-based cursor to the one-based index used by getItemKey(int), for
		// example cursor 0 reads row 0.
		return this.getItemKey(this._n+1);
	}

	/** 指定下标的字段名 */
	public String getItemKey(int stri){
		String re = "";
		// One-based index, so 1 is the first row and both 0 and values above the count return "";
		// a null key, as in rows from empty segments, also returns "".
		if(stri>0 && stri<=this._count){
			re = this._data[stri-1][0];
		}
		return re==null ? "" : re;
	}

	/** 当前字段的值 */
	public String getItemValue(){
		return this.getItemValue(this._n+1);
	}

	/** 指定下标的字段的值 */
	public String getItemValue(int stri){
		String re = "";
		if(stri>0 && stri<=this._count){
			re = this._data[stri-1][1];
		}
		return re==null ? "" : re;
	}
	
	public Object getItemValueReal(){
		return this.getItemValueReal(this._n+1);
	}
	
	public Object getItemValueReal(int stri){
		Object o = "";
		if(stri>0 && stri<=this._count){
			// List rows resolve through the list map by key, and the other rows convert their text
			// by type; out-of-range indexes and null results become "".
			o = this.toItemReal("list".equals(this._data[stri-1][2]) ? this.getItemValueList(stri) : this._data[stri-1][1],this._data[stri-1][2]);
		}
		return o==null ? "" : o;
	}
	
	/** 当前字段的值 */
	public byte getItemValueByte(){
		return utilCommon.toByte(this.getItemValue(this._n+1));
	}
	
	/** 指定下标的字段的值 */
	public byte getItemValueByte(int stri){
		return utilCommon.toByte(this.getItemValue(stri));
	}
	
	/** 当前字段的值 */
	public int getItemValueInt(){
		return utilCommon.toInt(this.getItemValue(this._n+1));
	}

	/** 指定下标的字段的值 */
	public int getItemValueInt(int stri){
		return utilCommon.toInt(this.getItemValue(stri));
	}

	/** 当前字段的值 */
	public long getItemValueLong(){
		return utilCommon.toLong(this.getItemValue(this._n+1));
	}

	/** 指定下标的字段的值 */
	public long getItemValueLong(int stri){
		return utilCommon.toLong(this.getItemValue(stri));
	}

	/** 当前字段的值 */
	public double getItemValueNum(){
		return utilCommon.toNum(this.getItemValue(this._n+1));
	}
	
	/** 指定下标的字段的值 */
	public double getItemValueNum(int stri){
		return utilCommon.toNum(this.getItemValue(stri));
	}

	/** 当前字段的值 */
	public Date getItemValueDate(){
		return utilCode.toDate(this.getItemValue(this._n+1));
	}
	
	/** 指定下标的字段的值 */
	public Date getItemValueDate(int stri){
		return utilCode.toDate(this.getItemValue(stri));
	}
	
	/** 当前字段的类型 */
	public String getItemType(){
		return this.getItemType(this._n+1);
	}

	/** 指定下标的字段的类型 */
	public String getItemType(int stri){
		String re = "";
		if(stri>0 && stri<=this._count){
			re = this._data[stri-1][2];
		}
		return re==null ? "" : re;
	}
	
	public boolean isItem(String key) {
		// Unlike getItem, the key is trimmed and lowercased here, so after addItem("name", ...)
		// isItem(" Name ") is true while getItem(" Name ") returns "".
		if (key == null || key.equals("") || this._data == null) { return false; }
		key = key.trim();
		if (!this._isIgnoreCase){ key = key.toLowerCase(); }
		for (int i = 0; i < this._count; i++) {
			if(key.equals(this._data[i][0])){
				return true;
			}
		}
		return false;
	}
	/***************************************************************************************************************
	************* 数据处理 -- End**************************************************************************************
	****************************************************************************************************************/

	public void doAppend(utilTree strTree){
		this.doAppend(strTree,"");
	}
	public void doAppend(utilTree strTree,String px){
		// Walks the other tree through its own cursor, leaving it at its end, and re-adds each row
		// with the prefix so keys are normalised again and matching keys here are overwritten.
		// List rows arrive as the "[list]" placeholder with type list, but the other tree's lists
		// are not copied into this tree's map.
		strTree.doBegin();
		for(int i=0; i<strTree.getCount(); i++){
			this.addItem(px + strTree.getItemKey(), strTree.getItemValue(), strTree.getItemType());
			strTree.doMove();
		}
	}

	/** 增加前缀 */
	public void doAppendPrefix(String px){
		// Renames in place through setItemKey, so the new keys are neither lowercased nor checked
		// for duplicates, for example "name" with "u_" becomes "u_name".
		this.doBegin();
		for(int i=0; i<this.getCount(); i++){
			this.setItemKey(px + this.getItemKey());
			this.doMove();
		}
	}

	/** 过滤前缀 */
	public void doFilter(String px){
		// Keys that lack the prefix stay as they are, for example with "u_" the key "u_name"
		// becomes "name", and stripping can leave two rows with the same key.
		int tmpLen = px.length(); //前缀长度
		String tmpKey; //过滤前的字段名称
		this.doBegin();
		for(int i=0; i<this.getCount(); i++){
			tmpKey = this.getItemKey();
			if(tmpKey.startsWith(px)) {
				this.setItemKey(tmpKey.substring(tmpLen));
			}
			this.doMove();
		}
	}

	public utilTree getFilter(String px){
		return this.getFilter(px,"");
	}

	public utilTree getFilter(String px,String px2){
		// The new tree uses the default flag, so copied keys are lowercased. Only rows whose key
		// starts with px are copied, with px replaced by px2 (for example "u_name" with "u_","p_"
		// gives "p_name"). Values are copied as strings, dropping their original type, and this
		// tree's cursor ends at the row count.
		utilTree reTree = new utilTree();
		int tmpLen = px.length(); //前缀长度
		String tmpKey; //过滤前的字段名称
		this.doBegin();
		for(int i=0; i<this.getCount(); i++){
			tmpKey = this.getItemKey();
			if(tmpKey.startsWith(px)) {
				reTree.addItem(px2 + tmpKey.substring(tmpLen),this.getItemValue());
			}
			this.doMove();
		}
		return reTree;
	}

}
