package vdcs.util;

/**
 * utilMap 属性映射对象
 */

public class utilMap {
	
	/**
	 * Each row is {key, value, type}. Only the first _count rows are live; rows past _count left
	 * behind by del are never read.
	 */
	private Object[][] _data   = null ;
	private boolean _isIgnoreCase  = false ;
	private int _count = 0 ;
	/**
	 * Zero-based cursor. Readers add 1 because getItemValue positions start at 1, so a cursor
	 * equal to _count reads null.
	 */
	private int _n    = 0 ;
	
	/*******************************************************************************
	 * 对外接口属性
	 *******************************************************************************/
	
	/**
	 * 判断有无子集项
	 * @param void
	 * @return Boolean
	 */
	public boolean isObject() {
		// Same test as isMap: true once any item exists.
		return _count > 0 ;
	}

	/**
	 * 判断是否有数据
	 * @param void
	 * @return Boolean
	 */
	public boolean isMap() {
		return _count > 0 ;
	}
	
	/**
	 * 返回项数
	 * @param void
	 * @return int
	 */
	public int getCount() {
	    return _count ;
	}
	
	/*******************************************************************************
	 * 对外接口方法
	 *******************************************************************************/
	
	/**
	 * 下标移动到首位置
	 * @param void
	 * @return void
	 */
	public void doBegin() {
		doBeginFrom( 0 ) ;
	}
	
	/**
	 * 下标移动到某位置
	 * @param strn 起始位置
	 * @return void
	 */
	public void doBeginFrom( int strn ) {
		// Positions outside 0.._count are ignored, so moving past the end leaves the cursor where
		// it was.
		if( strn>=0 && strn<=_count ) {
			_n = strn ;
		}
	}
	
	/**
	 * next 下标移动到下一个
	 * @param void
	 * @return void
	 */
	public void doMove() {
	   doMoved( 1 ) ;
	}
	
	/**
     * doMoveNext 下标移动到下一个
     * @param void
     * @return void
     */
    public void doMoveNext() {
       doMoved( 1 ) ;
    }

    /**
     * 下标向后移动指定步数
     * @param strplus 步数
     * @return void
     */
    public void doMoved( int strplus ) {
       doBeginFrom( _n+strplus ) ;
    }

    /**
     * 下标移动到指定位置
     * @param strplus 位置
     * @return void
     */
    public void doMoveto( int strplus ) {
       doBeginFrom( strplus ) ;
    }

	/*******************************************************************************
	 * 访问器: 读取值
	 *******************************************************************************/
	
	/**
	 * 取得当前项的Key
	 * @param void
	 * @return String
	 */
	public String getItemKey() {
		// The cursor is zero-based and positions are one-based, e.g. cursor 0 reads item 1.
		return getItemKey( _n + 1 ) ;
	}

	/**
	 * 取得指定项的Key
	 * @param stri 
	 * @return String
	 */
	public String getItemKey( int stri ) {
	    return (String) getItemValue( stri , 0 ) ;
	}
    
	/**
     * 取得当前子项的类型
     * @param void
     * @return String
     */
    public String getItemType() {
        return getItemType( _n + 1 ) ;
    }

    /**
     * 取得指定子项的类型
     * @param stri 
     * @return String
     */
    public String getItemType(  int stri  ) {
        return (String)getItemValue( stri , 2 ) ;
    }
    
	/**
     * 取得当前项的数据内容
     * @param void
     * @return Object Object的实例对象
     */
	public Object getItemValue() {
		return getItemValue( _n + 1 ) ;
	}
	
	/**
     * 取得当前项的数据内容，String类型
     * @param void
     * @return String
     */
    public String getItemValueString() {
        return  (String)getItemValue( _n + 1 ) ;
    }

    /**
	 * 取得当前项的数据内容，utilTree类型
	 * @param void
	 * @return utilTree
	 */
	public utilTree getItemValueTree() {
		return  (utilTree)getItemValue( _n + 1 ) ;
	}

	/**
	 * 取得当前项的数据内容，utilTable类型
	 * @param void
	 * @return utilTable
	 */
	public utilTable getItemValueTable() {
        return  (utilTable)getItemValue( _n + 1 ) ;
    }

	/**
	 * 取得指定项的数据内容
	 * @param stri
	 * @return Object
	 */
	public Object getItemValue( int stri ) {
	    return getItemValue( stri , 1 ) ;
	}

    /**
     * 取得指定项的数据内容
     * @param stri 项位置，从1开始
     * @param n 0为Key，1为内容，2为类型
     * @return Object
     */
    public Object getItemValue( int stri ,  int n ) {
        Object re = null ;
        // Positions outside 1.._count give null rather than throwing.
        if( stri>0 && stri<=_count )  {
            re = _data[ stri - 1]  [ n ] ;
        }
        return re ;
    }
	
	/*******************************************************************************
     * 访问器: 数据设置、数据添加
     *******************************************************************************/

	/**
	 * 设置Map里面的String对象项
	 * @param strKey  关键词
	 * @param strObject 内容
	 * @return void
	 */
	public void set( String strKey , String strObject ) {
		set( strKey , strObject , "string" ) ;
	}

	/**
	 * 设置Map项
     * @param strKey  关键词
     * @param strObject 内容
     * @return void
	 */
	public void set( String strKey , utilTree strObject ) {
		set( strKey , strObject , "tree" ) ;
	}

	/**
     * 设置Map项
     * @param strKey  关键词
     * @param strObject 内容
     * @return void
     */
    public void set( String strKey , utilTable strObject ) {
        set( strKey , strObject , "table" ) ;
    }

    /**
     * 设置Map项
     * @param strKey  关键词
     * @param strObject 内容
     * @param type string/tree/table
     * @return void
     */
	public void set( String strKey ,Object strObject , String type ) {
	    add( strKey , strObject , type , false ) ;
	}

    /**
     * 添加Map里面的String对象项
     * @param strKey  关键词
     * @param strObject 内容
     * @return void
     */
    public void add( String strKey , String strObject ) {
        add( strKey , strObject , "string" ) ;
    }

    /**
     * 添加Map项
     * @param strKey  关键词
     * @param strObject 内容
     * @return void
     */
    public void add( String strKey , utilTree strObject ) {
        add( strKey , strObject , "tree" ) ;
    }

    /**
     * 添加Map项
     * @param strKey  关键词
     * @param strObject 内容
     * @return void
     */
    public void add( String strKey , utilTable strObject ) {
        add( strKey , strObject , "table" ) ;
    }
    
	/**
	 * 添加Map项
	 * @param strKey  关键词
	 * @param strObject 内容
	 * @param type string/tree/table
	 * @return void
	 */
	public void add( String strKey ,Object strObject , String type ) {
	    add( strKey , strObject , type , true ) ;
	}
	
	/**
	 * 添加Map项
	 * @param strKey  关键词
	 * @param strObject 内容
	 * @param type string/tree/table
	 * @param append 不存在是否添加
	 * @return void
	 */
	public void add( String strKey ,Object strObject , String type , boolean append) {
		// Null or empty keys are dropped without any effect.
		if( strKey == null || strKey.equals("") ) return ;
		strKey = strKey.trim() ;
		// When _isIgnoreCase is false, keys are stored in lower case, so "Name" and "name" share
		// one row.
		if( _isIgnoreCase==false ) strKey = strKey.toLowerCase() ;
		if( _count > 0 ) {
			int i = 0 ; 
			//原先有该项，
			for( i = 0 ; i < _count ; i++ ) {
				if( strKey.equals( _data[i][0]) ) {break ;  }
			}
			// An existing key keeps its position and only value and type change, even when append
			// is false.
			if( i < _count ) {
				_data[i][1]      =  strObject ; 
				_data[i][2]       = type ; 
			}
			else if( !append ) {
			    //不存在且不追加时不做处理
			}
			else {
				//新建子项数据库
				Object[][] tmp = new Object[ _count ][ 3 ] ;
				for(int j = 0 ; j < _count ; j++ ) {
				    tmp[j][0] = _data[j][0] ;
					tmp[j][1] = _data[j][1] ;
					tmp[j][2] = _data[j][2] ;
				}
				// Every growth copies all rows into an array one row larger, so each new key costs
				// time linear in _count.
				_data = new Object[_count + 1][3] ;
				for(int j = 0 ; j < _count ; j++ ) {
					_data[j][0] = tmp[j][0] ;
					_data[j][1] = tmp[j][1] ;
					_data[j][2] = tmp[j][2] ;
				}
				
				//添加新的项
				_count++ ;
				_data[_count - 1]  [ 0 ] = strKey ;
				_data[_count - 1] [ 1 ] = strObject ;
				_data[_count - 1] [ 2 ] = type ;
				
			}
		}
		else {
		    _count = 1;
			//新创建数据库
			_data = new Object[1][3] ;
			_data[0]  [ 0 ] = strKey ;
			_data[0]  [ 1 ] = strObject ;
			_data[0]  [ 2 ] = type ;
		}
	}
	
	/*******************************************************************************
     * 访问器: 数据删除、重置
     *******************************************************************************/
	
	/**
	 * 删除Map项
	 * @param strKey  关键词
	 * @return void
	 */
	public void del( String strKey ) {
		if( strKey == null || strKey.equals("") ) return ;
		strKey = strKey.trim() ;
		if( _isIgnoreCase==false ) strKey = strKey.toLowerCase() ;
		if( _count > 0 ) {
			int j = 0 , n = 0 ;
			boolean found = false ;
			Object[][] tmp = new Object[ _count ][ 3 ] ;
			for( n = 0 ; n < _count ; n++ ) {
				// Every row holding the key is skipped. add keeps keys unique, so _count drops by
				// exactly one.
				if( strKey.equals( _data[n][0]) )   found = true ;
				else {
					tmp[j][0] = _data[n][0] ;
					tmp[j][1] = _data[n][1] ;
					tmp[j][2] = _data[n][2] ;
					j++ ;
				}
			}
			
			// The array keeps its length. The last old row stays stale beyond _count and is
			// overwritten by the next add.
			if( found ) {
			    //移除数据
				_count-- ;
				for(int i = 0 ; i < j ; i++ ) {
				    _data[i][0] = tmp[i][0] ;
					_data[i][1] = tmp[i][1] ;
					_data[i][2] = tmp[i][2] ;
				}
			}
			
		}
	}
	
	
	/*******************************************************************************
     * 访问器: 数组操作
     *******************************************************************************/
	
	/**
	 * 获取tree项
	 * @param key  关键词
	 * @return utilTree utilTree对象
	 */
	public utilTree getTree( String key ) {
		utilTree reTree = new utilTree()  ;
		try {
		    // A missing key makes get return a plain Object, so the cast throws and the empty
		    // utilTree is returned. A value of another type ends the same way.
		    reTree = (utilTree)get( key ) ;
		}catch(Exception e ) {}
		return reTree ;
	}
	
	/**
	 * 获取table项
	 * @param key  关键词
	 * @return utilTable utilTable对象
	 */
	public utilTable getTable( String key ) {
		utilTable reTable = new utilTable()  ;
		try {
			reTable = (utilTable)get( key ) ;
		}catch(Exception e ) {}
		return reTable ;
	}
	
	/**
	 * 获取string项
	 * @param key  关键词
	 * @return String
	 */
	public String getString( String key ) {
		String re = ""  ;
		try {
			// A missing key or a non-String value leaves "". A key stored with a null value yields
			// null.
			re = (String)get( key ) ;
		}catch(Exception e ) {}
		return re ;
	}
	
	public Object get( String key ) {
		return get( key , 1 ) ;
	}
	
	/**
	 * n selects the column: 0 for key, 1 for value, 2 for type. A missing key returns a new Object
	 * rather than null, and the typed getters detect this through the failing cast.
	 */
	public Object get( String key , int n ) {
		//未找到时返回空的Object实例
		Object reo = new Object() ;
		if( key == null || key.equals("") )
			return reo ;
		// Trimmed and case-folded the same way as in add, so lookups match stored keys.
		key = key.trim() ;
		if( _isIgnoreCase==false ) key = key.toLowerCase() ;
		if( _count > 0 )  {
		    //原先有该项，
			for(int i = 0 ; i < _count ; i++ ) {
				if( key.equals( _data[i][0]) )  {
				    //返回Object对象
					reo = _data[i][n] ;
					break ;
				}
			}
			
		}
		return reo ;
	}
	
	public String getType( String key ) {
		// A missing key gives "", as in getString.
		Object re = get( key , 2) ;
		return re instanceof String ? (String)re : "" ;
	}
	
	
	
}
