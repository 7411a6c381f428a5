/*
 * Keeps one shared registry that maps names from beans.cfg in the global config directory to
 * instances created by reflection. getHome first reloads the file whenever its modification time
 * is newer than the last one seen. It then looks up the name and throws a BizConfigException when
 * the name is absent or maps to null.
 */
package org.lorberen.slim;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.lorberen.log.Log;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.PropUtil;

/**
 *
 * 定義済みのSLIMビジネスコンポーネントを生成するクラスである。
 *
 * ＜注意＞
 * 　beans.cfgに書き込まれたホームのクラス名が一致しない場合は実行時エラーとなる。
 *
 */

public class Beans
{
  String fname = "beans.cfg";
  HashMap beans = new HashMap();
  long lastModified;

  /**
   *
   * 引数から該当するbeansを取り出す。
   */
  public
  synchronized Object getHome( String name ) throws BizConfigException{
    load();

    if ( !beans.containsKey( name ) ){
      BizConfigException e = new BizConfigException( "CFG-0003", fname, name );
      Log.cfg.err( e );
      throw e;
    }
    Object obj = beans.get( name );
    if ( obj== null ){
      BizConfigException e = new BizConfigException( "CFG-0004", fname, name );
      Log.cfg.err( e );
      throw e;
    }
    return obj;
  }

  protected
  void load(){
//アプリケーションの設定場所から設定ファイルを取得
    GlobalResource rsrc = GlobalResource.getInstance();
    File dir = rsrc.getConfigDir();
    File cfgFile = new File( dir, fname );
    // File.lastModified returns 0 for a missing file, which never exceeds the initial 0, so
    // without a file nothing loads and every name fails as CFG-0003.
    long time = cfgFile.lastModified();
//Beans設定ファイルの更新があればリロードを行う
    if ( time <= lastModified ){
    	return;
    }
    // Stored before parsing, so a file that fails to parse is not read again until it changes.
    lastModified  = time;
//設定ファイルロード処理
    HashMap tmp = null;
    try{
    	 tmp = PropUtil.load( cfgFile );
    }
    catch( Exception e ){
      return;
    }
    Iterator itr = tmp.keySet().iterator();
    int i = 0;
	while( itr.hasNext() ){
      String key = (String)itr.next();
      String claName = (String)tmp.get( key );
      try{
        Log.cfg.debug( key + ":" + claName );
        Class cla = Class.forName( claName );
        Object obj = cla.newInstance();
        // Entries are added to or replace those in the existing map; a class that cannot be
        // created is logged, and its name stays unmapped or keeps an earlier instance.
        beans.put( key, obj );
      }
      catch( Exception ex ){
        Log.cfg.err( "Beans invalid. [" + key + ":" + claName + "]" );
      }
      i++;
    }
  }

  private static Beans bean = new Beans();

  private
  Beans()
  {
  }

  public static
  Beans getInstance()
  {
    return bean;
  }
}
