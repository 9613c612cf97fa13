/*
 * Process-wide singleton over one private SharedPreferences file, offering typed load and save
 * calls; each save or remove commits synchronously before returning.
 */
package sdk.contentdirect.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsHelper {
  protected static final String SHARED_PREF_APP_CACHE = "CDApplication_APP_CACHE";


  protected SharedPreferences mPreferences;
  private static SettingsHelper instance;
    
  private SettingsHelper(Context pContext){
      this.mPreferences = pContext.getSharedPreferences(SHARED_PREF_APP_CACHE, Context.MODE_PRIVATE);      
  }
  
  public static SettingsHelper getInstance(Context pContext){
      if (instance == null)
    	  instance = new SettingsHelper(pContext);
      return instance;
  }
  
  public String loadString(String key, String defaultValue) {
	    return mPreferences.getString(key, defaultValue);
  }
	
  public Integer loadInteger(String key, Integer defaultValue) {
	  // defaultValue is unboxed, so it must not be null.
	  return mPreferences.getInt(key, defaultValue);
  }
      
  public List<Integer> loadIntegerList(String key) {
  	  // Lists are stored as bracketed comma text; an absent key reads as "[]" and returns an empty
  	  // list.
  	  String lst = mPreferences.getString(key, "[]");
  	  List<Integer> rslt = new ArrayList<Integer>();
  	  if (lst != null) {
  		  // "[4, 7]" loses its brackets, splits on commas with any surrounding spaces into "4" and
  		  // "7", and gives [4, 7]; empty pieces are skipped, and a non-numeric piece throws.
  		  String[] ids = Arrays.asList(lst.replace("[", "").replace("]", "").split("\\s*,\\s*")).toArray(new String[] {});
  		  for (String id : ids) {
  			  if (id != null && !id.isEmpty())
  				  rslt.add(Integer.parseInt(id));
  		  }
  	  }
  	  return rslt;
  }
  
  public Boolean loadBoolean(String key) {
	  // Returns null rather than false when the key was never stored, so callers can tell unset
	  // from false.
	  if (mPreferences.contains(key))
		  return mPreferences.getBoolean(key, false);
	  return null;
  }	
	  
  public void remove(String key) {
	  mPreferences.edit().remove(key).commit();
  }
	  
  public void save(String key, String value) {
	  mPreferences.edit().putString(key, value).commit();
  }
      
  public void save(String key, Integer value) {
	  mPreferences.edit().putInt(key, value).commit();
  }
      
  public void save(String key, List<Integer> value) {
	  SharedPreferences.Editor pref = mPreferences.edit();
	  String val = "";
	  // Builds "[4,7]" with no spaces, which loadIntegerList reads back.
	  for (Integer v : value) {
		  if (!val.equals(""))
			  val += ",";
		  val += v;
	  }
	  pref.putString(key, "[" + val + "]").commit();
  }
  
  public void save(String key, Boolean value) {
	  mPreferences.edit().putBoolean(key, value).commit();
  }
  
  public void delete(String pKey) {
	  mPreferences.edit().remove(pKey).commit();
  }
}
