/*
 * An account-scoped SharedPreferences store in the file "ObneVioSharedPrefs" offers typed getters
 * and setters, key removal, a full clear and list persistence. putList serializes a list with Java
 * object serialization, Base64-encodes the bytes and saves them as a string through putString.
 * getList reads that string back through getString3 and reverses both steps. All writes use
 * synchronous commit(), and every access shares the single instance cached by getPrefs.
 */
package com.obnevio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ApplySharedPref")
public class ObneVioPrefs {

  public static void putBoolean(Context c, String key, boolean value) {
    SharedPreferences.Editor ed = getPrefs(c).edit();
    ed.putBoolean(key, value);
    ed.commit();
  }

  public static void putInt(Context c, String key, int value) {
    SharedPreferences.Editor ed = getPrefs(c).edit();
    ed.putInt(key, value);
    ed.commit();
  }

    public static void putString(Context c, String key, String value) {
        SharedPreferences.Editor ed = getPrefs(c).edit();
        ed.putString(key, value);
        ed.commit();
    }

  public static String getString3(Context c, String key) {
    return getPrefs(c).getString(key, "");
  }

  public static boolean getBoolean3(Context c, String key, boolean defVal) {
    return getPrefs(c).getBoolean(key, defVal);
  }

  /**
   * Returns null when the key is missing or holds "". Returns the stored ArrayList when decoding
   * succeeds, and a new empty list if Base64 decoding, deserialization or the cast throws, so a
   * saved List that is not an ArrayList reads back empty.
   */
  public static <E extends Serializable> ArrayList<E> getList(Context c, String key) {
    try{
      String objReadStr =  getString3(c, key); //以字串的形式读回唯一的字串参数    
    Object mObject = null;  
    if(TextUtils.isEmpty(objReadStr)) {  //如果读回来的字串为空..赋予初值null      
        mObject = null;  
    } else { 
        //解码读回的对象字串。
        byte[] mobjectByte = android.util.Base64.decode(objReadStr.getBytes(), android.util.Base64.DEFAULT);
        // 字节数组输入流，读取解码后的字节
        ByteArrayInputStream bis = new ByteArrayInputStream(mobjectByte);
        // object输入流，此时流里当然就有mobjectByte对象数组信息了
        ObjectInputStream ois = new ObjectInputStream(bis);
        mObject = ois.readObject();  
        bis.close();  
        ois.close();  
     }
   // The cast checks only for ArrayList and not the element type E, so a mismatched E fails later,
   // where the elements are used.
   return (ArrayList<E>)mObject;
    } catch (Exception e) {
       e.printStackTrace();
    }
    return new ArrayList<>();
  }

  public static int getInt3(Context c, String key, int defVal) {
    return getPrefs(c).getInt(key, defVal);
  }

  public static void remove(Context c, String key) {
    SharedPreferences.Editor ed = getPrefs(c).edit();
    ed.remove(key);
    ed.commit();
  }

  /**
   * 清除掉所有的YinXiangSharedPrefs中值
   */
  public static void clear() {
    try{
      SharedPreferences.Editor ed = getPrefs(Evernote.getAppContext()).edit();
      ed.clear();
      ed.commit();
    }catch (Exception e){
      e.printStackTrace();
    }

  }

  private static SharedPreferences prefs;

  /**
   * Same lazy pattern as the other prefs classes: the file is "ObneVioSharedPrefs", bound to the
   * first Context passed in.
   */
  private static SharedPreferences getPrefs(Context c) {
    if (prefs == null) {
      synchronized (ObneVioPrefs.class) {
        if (prefs == null) {
          prefs = c.getSharedPreferences("ObneVioSharedPrefs",
                  Context.MODE_PRIVATE);
        }
      }
    }
    return prefs;
  }

  public static String getStringWithDefault(Context c, String key, String defVal) {
    return getPrefs(c).getString(key, defVal);
  }

    public static  void putList(Context context, String key, List<? extends Serializable> obj){
      try{
          // A null list is skipped, which leaves any earlier value under the key in place.
          if (obj!=null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();  //字节数组输出流 
            ObjectOutputStream oos = new ObjectOutputStream(bos);   // 对象输出流，将object对象存储到byte数组中 
            // The bytes are then Base64-encoded with DEFAULT flags, which wrap lines, and getList
            // decodes them with the same flags.
            oos.writeObject(obj);  
            //将对象放到OutputStream中  
            //将对象转换成byte数组，并将其进行base64编码  
            String objStr =   new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
            bos.close();  
            oos.close();  
            //将编码后的字串写入XML保存。  
            putString(context, key, objStr);
          }
      }catch (Exception e){
        // Serialization errors, such as an object graph that cannot be serialized, are only
        // logged, and nothing is stored.
        e.printStackTrace();
      }
    }
}
