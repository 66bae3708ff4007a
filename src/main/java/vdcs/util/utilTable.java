/*
 * Holds a table of strings in one two-dimensional array whose row 0 is the header of field names
 * and whose rows 1 to _row are the data, beside a three-row metadata array of name, type and extra
 * text for each column. A 1-based cursor (_now_i) picks the current row: doItemBegin puts it on
 * the first data row, the move methods advance it, and the get and set methods that take no row
 * act on it. Data comes in through setArray, through setFields or setFielda followed by addItem,
 * or from XCML given as text or a file. It goes out as arrays, comma strings, trees and JSON. When
 * _isIgnoreCase is false, setFields, setFielda and the lookups by field name lowercase the names
 * they handle.
 */
package vdcs.util;

import vdcs.util.code.utilJSON;
import vdcs.util.xml.utilXCML;

/**
 * 用于类表数据结构的操作
 * 行为：行数大于0，则为不空，否则为空
 */

public class utilTable { 
	
	protected boolean _isnull     = false ;
	/**
	 * Set true by setFielda and when setArray gets no data rows, and false once a row is added or
	 * loaded; isObject reads _row instead of this flag.
	 */
	protected boolean _isEmpty    = true ;
	/**
	 * Row 0 holds the field names and rows 1 to _row hold the data; each row is meant to have _col
	 * entries.
	 */
	protected String[][] _aryData = null ;
	
	/**
	 * Three rows by _col: row 0 is the name, row 1 the type (always "string" where this file sets
	 * it), row 2 an empty extra.
	 */
	protected String[][] _aryField = null ;
	protected int _row = 0 ; //行数，不包括title
	protected int _col = 0 ; //列数
	/**
	 * Cursor over the data rows, 1-based; it is 0 until doItemBegin or setArray runs, and at 0 the
	 * get methods read the header row.
	 */
	protected int _now_i = 0 ;
	
	protected boolean _isIgnoreCase = false ;
	protected String _no            = "" ;
	
	
	/*******************************************************************************
     * 内存周期
     *******************************************************************************/

	public utilTable( ) {
	}
	
	public utilTable( boolean isig ) {
		setIgnoreCase( isig ) ;
	}
	
	public void destroy() {
		doDestroy() ;
	}
	
	/**
	 * Clears only the data and the cursor; _row, _col and _aryField keep their values.
	 */
	public void doDestroy() {
		_now_i = 0;
		_aryData = null;
	}

	
	@Override
	public utilTable clone() {
		// The copy keeps the ignore-case flag but not _no.
		utilTable o = new utilTable( _isIgnoreCase ) ;
		try {
			// getArray and setArray copy only the outer array, so the rows are copied here: a
			// setItemValue on the clone leaves this table as it is.
			String[][] ary = getArray();
			for(int r = 0 ; ary != null && r < ary.length ; r++ ) ary[r] = ary[r].clone();
			o.setArray(ary);
		}catch(Exception e) {
			DCS.log( e.toString() );
		}
		return o;
	}
	
	/*******************************************************************************
     * 类工具方法
     *******************************************************************************/
	
	public utilTree toTree () {
		String key = null ;
		String value = null ;
		// With at least two columns, the names of the first two become the key and value fields;
		// otherwise both stay null and the tree comes back empty.
		if( _col > 1 ) {
			key   = _aryData[0][0] ;
			value = _aryData[0][1] ;
		}
		return toTree( key , value );
	}
	
	public utilTree toTree ( String key , String value ) {
		utilTree tree = new utilTree() ;
		if( key != null && value != null ) {
			// Resets the cursor and walks every data row, so the cursor ends on the last row.
			doItemBegin();
			for(int t = 1 ; t <= getRow() ; t++ ) {
				tree.add(getItemValue( key ), getItemValue( value )) ;
				doItemMove();
			}
			return tree;
		}
		return tree;
	}
	
	public String toJSONString () {
		return utilJSON.tableString( this );
	}

	/*******************************************************************************
	 * 对外属性
	 *******************************************************************************/

	public boolean isObject() {
		return _row > 0 ;
	}
	
	public boolean isNull() {
		return _isnull ;
	}

	public boolean isEmpty() {
		return _isEmpty ;
	}

	public void setIgnoreCase( boolean isig ) {
		_isIgnoreCase = isig ;
	}

	public boolean isIgnoreCase(  ) {
		return _isIgnoreCase ;
	}

	public void setNO( String no ) {
		_no = no ;
	}

	public String getNO() {
		return _no ;
	}

	public void loadXCML1(String xcml) {
	    // The parser is destroyed only after loadXCML1 has copied its values into this table.
	    utilXCML _xcml = new utilXCML();
	    _xcml.loadXML(xcml);
	    _xcml.doParse();
	    loadXCML1(_xcml);
	    _xcml.doDestroy();
	}

	public void loadXCML1(final utilXCML xcml) {
		if (!xcml.isXML()) {
			return;
		}
		// Column names come from the comma-separated "field" setting and the row count from the
		// item count, so "id,name" with 3 items gives a 4-by-2 array, header included.
		String[] tmpfieldArray = xcml.getConfigure("field").split(",");
		_col = tmpfieldArray.length;
		_row = xcml.getItemLength();
		_aryData = new String[_row + 1][_col];
		_aryField = new String[3][_col];
		for (int i = 1; i <= _col; i++) {
			String field = tmpfieldArray[i - 1];
			if (_isIgnoreCase) {
				field.toLowerCase();
			}
			_aryData[0][i - 1] = field;
			_aryField[0][i - 1] = _aryData[0][i - 1];
			_aryField[1][i - 1] = "string";
			_aryField[2][i - 1] = "";
		}
		// Each item is read by field name before the parser's own cursor moves on; with no items
		// _isEmpty keeps its earlier value.
		if (_row > 0) {
			for (int i = 0; i < xcml.getItemLength(); i++) {
				for (int f = 0; f < tmpfieldArray.length; f++) {
					_aryData[i + 1][f] = xcml.getItem(tmpfieldArray[f]);
				}
				xcml.doItemMove();
			}
			_isEmpty = false;
		}
	}
	
	public void loadFile(String filepath) {
	    utilXCML xcml = new utilXCML() ;
	    xcml.loadFile( filepath );
	    xcml.doParse();
	    loadXCML1( xcml );
	    xcml.doDestroy();
	}

	public void doParse() {
	   
	}

	public int getCount() {
		return _row ;
	}
	
	public int getRow() {
		return _row ;
	}
	
	public int getCol() {
		return _col ;
	}
	
	public int getI() {
		return _now_i ;
	}
	
	/*******************************************************************************
	 * 对外方法
	 *******************************************************************************/
	
	public String getAtt(String value , String title ) {
		String re = "";
		doItemBegin();
		// Pairs are written as value:title with "|" between rows, so rows a/x and b/y give
		// "a:x|b:y"; the cursor is left on the last row.
		for(int i = 0 ; i < getRow() ; i++ ) {
			if( re.equals("")) re = getItemValue(  value ) + ":" + getItemValue(  title );
			else re += "|" + getItemValue(  value ) + ":" + getItemValue(  title );
			doItemMove() ;
		}
		return re;
	}
	
	/*******************************************************************************
	 * 对外数据
	 *******************************************************************************/
	
	public String[][] getArray() {
		// Copies only the outer array: the row arrays are shared with the table, so writing into
		// them changes it.
		return _aryData == null?null:_aryData.clone();
	}
	
	public void setArray( String[][] ary ) {
		if( ary == null ) {
			_col = 0 ;
			_row = 0 ;
			_aryData = null ;
			_aryField = null ;
		}
		else {
			// ary[0] is taken as the header, so ary needs at least one row; a 3-row array gives
			// _row 2. The header in _aryData keeps its case while _aryField gets the folded names.
			_col = ary[0].length;
			_row = ary.length - 1 ;
			// As in getArray, only the outer array is copied, so the rows stay shared with the
			// caller.
			_aryData = ary.clone() ;
			_aryField = new String[3][_col];
			for(int c = 0 ; c < _col ; c++ ) {
				String _field = _aryData[0][c];
				if(!_isIgnoreCase) _field = _field.toLowerCase();
				_aryField[0][c] = _field;
				_aryField[1][c] = "string" ;
				_aryField[2][c] = "" ;
			}
		}
		// The cursor returns to the first data row.
		doItemBegin();
		_isEmpty = _row < 1;
	}
	
	/*******************************************************************************
	 * 对外接口方法
	 *******************************************************************************/
	
	public void doBegin() {
		doItemBegin() ;
	}
	
	public void doItemBegin() {
		_now_i = 1 ;
	}
	
	public void doItemEnd() {
		// On a table with no rows this puts the cursor on the header row.
		_now_i = _row ;
	}
	
	
	public void doItemMove() {
		doItemMoved( 1 ) ;
	}
	
	public void doItemMoved( int stri) {
		// Clamped only from above, at _row; a negative step can take the cursor to 0 or below.
		_now_i += stri ;
		if( _now_i > _row )  _now_i = _row ;
	}
	
	public void doItemMoveTo( int strn ) {
		_now_i = strn ;
		if( _now_i > _row ) _now_i = _row ;
	}
	
	/*******************************************************************************
	 *  对外接口方法 get
	 *******************************************************************************/
	
	public String getItemValue( String field ) {
		String re = "";
		for( int i = 0 ; i < _col ; i++ ) {
			// Stored names are lowercased when _isIgnoreCase is false, but the argument is
			// compared as given, so callers pass it in folded form; a name that matches no column
			// gives "".
			String _field = _aryData[0][i];
			if(!_isIgnoreCase) _field = _field.toLowerCase() ;
			if( _field.equals(field) ) {
				re = getItemValue( i + 1 );
				break;
			}
		}
		return re;
	}
	
	public String getItemValue( int col ) {
		// col is 1-based and the row is the cursor's.
		return _aryData[_now_i][col - 1];
	}

	public int getItemValueInt( String field ) {
		// Reads the current row's text and converts it with utilCommon.toInt; the Long and Num
		// forms do the same with their own converters.
		return utilCommon.toInt(getItemValue( field )) ;
	}
	
	public int getItemValueInt( int col ) {
		return utilCommon.toInt(getItemValue( col )) ;
	}

	public long getItemValueLong( String field ) {
		return utilCommon.toLong(getItemValue( field )) ;
	}

	public long getItemValueLong( int col ) {
		return utilCommon.toLong(getItemValue( col )) ;
	}

	public double getItemValueNum( String field ) {
		return utilCommon.toNum(getItemValue( field )) ;
	}
	
	public double getItemValueNum( int col ) {
		return utilCommon.toNum(getItemValue( col )) ;
	}

	/*******************************************************************************
	 *  对外接口方法 add
	 *******************************************************************************/

	public utilTree getItemTree( ) {
		return getItemTree(_now_i) ;
	}

	public utilTree getItemTree( int row ) {
		// The tree maps each header name to this row's value and takes the table's ignore-case
		// setting.
		utilTree reTree = new utilTree(_isIgnoreCase) ;
		for( int c = 0 ; c < _col ; c++ ) {
			reTree.addItem( _aryData[0][  c ]  , _aryData[row][ c ] ) ;
		}
		return reTree;
	}

	public void addItem( ) {
		addItem( new utilTree( ) ) ;
	}

	public void addItem( utilTree treeItem ) {
		if( treeItem == null ) treeItem = new utilTree( ) ;
		// Grows the array by one row, copying the header and the existing rows, then fills the new
		// row from the tree by header name; the cursor does not move.
		_row++;
		String[][] aryTemp = new String[_row + 1][_col];
		for( int r = 0 ; r < _row ; r++ ) {
			for( int c = 0 ; c < _col ; c++ ) {
				aryTemp[r][c] =  _aryData[r][c] ;
			}
		}
		_aryData = aryTemp.clone() ;
		for( int c = 0 ; c < _col ; c++ ) {
			String _field = _aryData[0][c] ;
			_aryData[_row][c] =  treeItem.getItem(_field);
		}
		_isEmpty = false;
	}

	/*******************************************************************************
	 *  对外接口方法 set
	 *******************************************************************************/

	public void setItem( utilTree strTree ) {
		setItem( _now_i , strTree ) ;
	}
	
	public void setItem( int row , utilTree strTree ) {
		// Only the columns whose name the tree has are overwritten; other cells keep their values.
		if( row <= _row ) {
			for( int c = 0 ; c < _col ; c++ ) {
				if( strTree.isItem( _aryData[0][  c ] ) ) {
				    _aryData[row][ c ] = strTree.getItem( _aryData[0][  c ] ) ;
				}
			}
		}
	}
	
	public void setItemValue( String field  , int value ) {
		setItemValue( _now_i , field , value ) ;
	}
	
	public void setItemValue( String field  , long value ) {
		setItemValue( _now_i , field , value ) ;
	}

	public void setItemValue( String field  , double value ) {
		setItemValue( _now_i , field , value ) ;
	}

	public void setItemValue( String field  , String value ) {
		setItemValue( _now_i , field , value ) ;
	}

	public void setItemValue( int strrow  , String field  , int value ) {
		setItemValue( strrow , field , String.valueOf(value) ) ;
	}
	
	public void setItemValue( int strrow  , String field  , long value ) {
		setItemValue( strrow , field , String.valueOf(value) ) ;
	}

	public void setItemValue( int strrow  , String field  , double value ) {
		// Doubles are turned into text by utilMath.double_string, ints and longs by
		// String.valueOf.
		setItemValue( strrow , field , utilMath.double_string(value) ) ;
	}

	public void setItemValue( int strrow  , String field  , String value ) {
		if( strrow <= _row ) {
			int n = -1 ;
			// The field and the stored names are folded only when _isIgnoreCase is false. An
			// unknown field changes nothing.
			String s = field ;
			if(!_isIgnoreCase) s = field.toLowerCase() ;
			for( int i = 0 ; i < _col ; i++ ) {
				String _field = _aryData[0][i] ;
				if( _isIgnoreCase==false ) _field = _field.toLowerCase() ;
				if( _field.equals(s) ) {
					n = i ;
					break ;
				}
			}
			if( n > -1 ) {
				_aryData[strrow ][ n ]    = value ;
			}
		}
	}

	/*******************************************************************************
	 *  对外接口方法 get
	 *******************************************************************************/

	public String getFields( ) {
		String re = "";
		for( int i = 0 ; i < _col ; i++ ) {
			// Joins the header names with commas, e.g. "id,name".
			if( re.equals("")) re =  _aryData[0][i];
			else re = re + "," + _aryData[0][i];
		}
		return re ;
	}

	public String[] getFielda( ) {
		String[] reAry = new String[_col];
		for( int i = 0 ; i < _col ; i++ ) {
			reAry[i] = _aryData[0][i];
		}
		return reAry ;
	}

	/*******************************************************************************
	 *  对外接口方法 add
	 *******************************************************************************/


	public void setFields( String fields ) {
		// The whole list is folded before it is split on commas.
		if( !_isIgnoreCase) fields = fields.toLowerCase() ;
		setFielda( fields.split("[,]") ) ;
	}
	
	public void setFielda( String[] aryFields ) {
	    // An empty array changes nothing; otherwise every row is dropped and only the header
	    // remains.
	    if ( aryFields.length < 1 ) return ;
		_row = 0;
		_col = aryFields.length ;
		_aryData = new String[_row + 1][_col];
		_aryField = new String[3][_col];
		for(int i = 0 ; i < _col  ;  i++ )  {
		    String _field = aryFields[i];
			if(!_isIgnoreCase) _field = _field.toLowerCase();
			_aryData[0][i]   = _field ;
			_aryField[0][i] = _field;
			_aryField[1][i] = "string" ;
			_aryField[2][i] = "" ;
		}
		_isEmpty = true;
	}
	
	public String[][] getMetaDataArray( ) {
		// Returns the metadata array itself, not a copy.
		return _aryField;
	}
	
	public String getFieldValues( String field ) {
		String re = "";
		int c = -1 ;
		if( _isIgnoreCase==false ) field = field.toLowerCase();
		for( int i = 0 ; i < _col ; i++ ) {
			String _field = _aryData[0][i] ;
			if( _isIgnoreCase==false ) _field = _field.toLowerCase() ;
			if( _field.equals(field)) {
				c = i ;
				break;
			}
		}
		if( c > -1 ) {
			// Empty cells are skipped and the leading comma is cut, so values "1", "" and "3" give
			// "1,3"; an unknown field gives "".
			for( int i = 1 ; i <= _row ; i++ ) {
				String tmpValue = _aryData[i][c] ;
				if( tmpValue.length() > 0 ) {
					re = re + "," + tmpValue ;
				}
			}
			if( re.length() > 0 ) {
				re = re.substring(1);
			}
		}
		return re;
	}
	
	/*******************************************************************************
	 *  对外接口方法 tools
	 *******************************************************************************/
	
	public String getTermsValue( String terms , String field ) {
		// The terms text is split on "=", so "id=5" finds the first row whose id is 5 and reads
		// field from that row's tree.
		String term_nexus = "=";
		String[] terma = utilCommon.toSplit( terms , term_nexus );
		return getTermTree( terma[0] , term_nexus , terma[1] ).getItem( field );
	}
	
	public String getTermValue( String term_key , String term_nexus , String term_value , String field ) {
		return getTermTree( term_key , term_nexus , term_value ).getItem( field );
	}
	
	public utilTree getTermTree( String term_key , String term_nexus , String term_value ) {
		utilTree tree = new utilTree();
		doBegin();
		// Stops at the first row whose value equals term_value and leaves the cursor there; with
		// no match an empty tree is returned.
		for(int t = 1 ; t <= getRow() ; t++ ) {
			if( getItemValue(term_key).equals(term_value) ) {
				tree = this.getItemTree();
				break;
			}
			doItemMove();
		}
		return tree;
	}
	
	public String getValues( String key ) {
		// Joins the field's non-empty values from all rows with commas.
		return utilCommon.join( getValuea(key) , "," ) ;
	}
	
	public String[] getValuea( String key ) {
		return getValuea(key,false) ;
	}
	
	public String[] getValuea( String key , boolean isempty ) {
		String[] rea = new String[0] ;
		doItemBegin();
		for(int t = 1 ; t <= getRow() ; t++ ) {
			String value = getItemValue(key) ;
			// Empty values are kept only when isempty is true.
			if( isempty || (value != null && !value.equals("")) ) {
				rea = utilCommon.push( rea , value , isempty );
			}
			doItemMove();
		}
		return rea;
	}
	
	/*******************************************************************************
	 *  对外接口方法 tools
	 *******************************************************************************/
	
	public void doAppendFields ( String fields ) {
	    if ( _aryData != null ) {
	        if(!_isIgnoreCase) fields = fields.toLowerCase();
			// Wrapping in commas gives every entry, first and last included, the same ",name,"
			// form that the loop below passes for each existing column.
			fields = "," + fields + ",";
			for( int c = 0 ; c < _col ; c++ ) {
				fields = utilCommon.r( fields , "," + _aryField[0][c] + ",", "," );
			}
			// Fewer than two characters left means there is no new name to add.
			if( fields.length() < 2 ) return;
			String[] aryFields = fields.substring(1,fields.length()-1).split(",");
			int tmpLength = aryFields.length ;
			String[][] tmpAryField = _aryField.clone() ;
			_aryField = new String[3][_col + tmpLength];
			for( int c = 0 ; c < _col ; c++ ) {
				_aryField[0][c] = tmpAryField[0][c];
				_aryField[1][c] = tmpAryField[1][c];
				_aryField[2][c] = tmpAryField[2][c];
			}
			for( int c = 0 ; c < tmpLength ; c++ ) {
				_aryField[0][_col + c] = aryFields[c];
				_aryField[1][_col + c] = "string" ;
				_aryField[2][_col + c] = "" ;
			}
			
			// New columns go to the right of the old ones: the header gets their names and every
			// data row gets "" in them.
			tmpAryField = _aryData.clone() ;
			_aryData = new String[_row + 1][_col + tmpLength];
			for( int c = 0 ; c < _col ; c++ ) {
				for( int r = 0 ; r <= _row ; r++ ) {
					_aryData[r][c] = tmpAryField[r][c];
				}
			}
			for( int c = 0 ; c < tmpLength ; c++ ) {
				_aryData[0][_col + c] = aryFields[c]  ;
			}
			for( int c = 0 ; c < tmpLength ; c++ ) {
				for( int r = 1 ; r <= _row ; r++ ) {
					_aryData[r][_col + c] =  "" ;
				}
			}
			_col += tmpLength ;
	    }else setFields( fields );
		doItemBegin();
	}
	
	public void doFilter( String px ) {
	    int px_len = px.length() ;
	    for( int i = 0 ; i < _col ; i++ ) {
	        String tmpField = _aryData[0][i];
	        // Header names that start with px lose that prefix in both the header and the
	        // metadata, e.g. px "t_" turns "t_name" into "name"; data cells are left as they are.
	        if( tmpField.startsWith( px ) ) {
	            tmpField = tmpField.substring( px_len ) ;
	            _aryData[0][i] = tmpField ;
                _aryField[0][i] = tmpField;
	        }
	    }
	}

}
