package sdk.contentdirect.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Stored ids: 0 means nothing stored, -1 means a custom language kept under the custom key, and
 * any other value is a known-language id.
 */
public class LanguageAudioCCSettings  extends AbstractSettings {
	
	private String customAudioLanguage;//This is a custom language the user has selected for audiotrack that does not exist in knownlanguages list.
	private String customCcLanguage;//This is a custom language the user has selected for cc that does not exist in knownlanguages list.
    private Integer currentAudioLanguageId;//This represents the users currently selected audio language id
    private Integer currentCcLanguageId;//This represents the users currently selected cc language id
    
    private static final String settingsPrefix = "LanguageAudioCCSettings";
    private static final String audioLanguageKey =settingsPrefix + "_user_audio_language";
    private static final String ccLanguageKey = settingsPrefix + "_user_cc_language";
    private static final String customAudioLanguageKey = settingsPrefix + "_custom_audio_language";
    private static final String customCcLanguageKey = settingsPrefix + "_custom_cc_language";
    
            
   public LanguageAudioCCSettings(Context context,String user){
       super(context,user);

	   mContext.getAssets();
		
		// Both ids start null, so these blocks always run on construction.
		if(currentAudioLanguageId == null){
			//Check shared storage to see if there is a language id selected
			Integer userAudioLanguageId = loadSharedInteger(audioLanguageKey, 0);
			// 0 is the default passed to the load, so it means no id was saved.
			if(userAudioLanguageId != 0){//We have an ID stored
				currentAudioLanguageId = userAudioLanguageId;

				if(currentAudioLanguageId == -1){
					customAudioLanguage = loadStoredSetting(customAudioLanguageKey, "");
				}
				
			}
			else {
					// A three-letter ISO 639-2 code, e.g. "eng".
					String localeLanguage = Locale.getDefault().getISO3Language();
					currentAudioLanguageId = findLanguageId(localeLanguage);
					// Since findLanguageId always returns -1, the else branch runs. The id key is
					// not written there, so each construction repeats this locale lookup instead
					// of reading -1 back.
					if(currentAudioLanguageId != -1){// we found an id and need to save it
						saveSetting(audioLanguageKey, currentAudioLanguageId);
					}
					else {// we could not find an id for this language so we need to save the string
						customAudioLanguage = localeLanguage;
						saveSetting(customAudioLanguageKey,customAudioLanguage);
					}
			}
		}
		
		
		if(currentCcLanguageId == null) {
			//Check shared storage to see if there is a language id selected
			Integer userCCLanguageId = loadSharedInteger(ccLanguageKey, 0);
			if(userCCLanguageId != 0){//We have an ID stored
				currentCcLanguageId = userCCLanguageId;

				if(currentCcLanguageId == -1){
					customCcLanguage = loadStoredSetting(customCcLanguageKey, "");
				}
				
			}
			else {
				
				// Same fallback as audio: without a stored id, the device locale becomes the
				// custom CC language.
				String localeLanguage = Locale.getDefault().getISO3Language();
				currentCcLanguageId = findLanguageId(localeLanguage);
				if(currentCcLanguageId != -1){// we found an id and need to save it
					saveSetting(ccLanguageKey, currentCcLanguageId);
				}
				else {// we could not find an id for this language so we need to save the string
					customCcLanguage = localeLanguage;
					saveSetting(customCcLanguageKey,customCcLanguage);
				}
			}
		}
		

    }

   /**
    * Unlike the constructor, this saves the id even when it is -1, so later loads read -1 and then
    * the custom key.
    */
   public void updateUserAudioLanguageIDFromSelection(String name) {
	   currentAudioLanguageId = findLanguageId(name);
	   saveSetting(audioLanguageKey, currentAudioLanguageId);
	   
	   if(currentAudioLanguageId == -1){//If we could not match this name up then store it as custom and save
		   customAudioLanguage= name;
		   saveSetting(customAudioLanguageKey,customAudioLanguage);
	   }
   }

    public void updateUserCCLanguageIDFromSelection(String name) {
	   currentCcLanguageId = findLanguageId(name);
	   saveSetting(ccLanguageKey, currentCcLanguageId);
   
	   if(currentCcLanguageId == -1){//If we could not match this name up then store it as custom and save
		   customCcLanguage= name;
		   saveSetting(customCcLanguageKey, customCcLanguage);
	   }
	}


    /**
     * knownLanguages is always null here, so the result is always -1. A populated map would be
     * matched case-insensitively, returning the first key whose list contains the name.
     */
    private static Integer findLanguageId(String language) {
    // no source of known languages is wired in, so the map stays null
    HashMap<Integer,List<String>> knownLanguages = null;
	  	  
   	  Integer languageIDIndex = -1;
   	  
   	  if(knownLanguages == null || knownLanguages.isEmpty()){
   		  return languageIDIndex;
   	  }

   	  for (Integer key : knownLanguages.keySet()) {
   		  List<String> tempList = knownLanguages.get(key);
   		  for (String temp : tempList) {
   			  if(temp.equalsIgnoreCase(language)){
   				  return key;
   			  }
   		  }
   	  }

   	  return languageIDIndex;
    }	
    
    /**
     * Returns the position of the first supported entry that matches case-insensitively. A miss
     * also returns 0, which looks the same as a match at position 0.
     */
    public Integer getMatchingIndexFromAvailableAudioList(List<String> supportedAudioLanguageList){

   	  Integer itemIndex = 0;
   	  List<String>listOfItemsToCheck;
   	  // no source of known languages is wired in, so the map stays null
   	  HashMap<Integer,List<String>> knownLanguages = null;
   	  
   	  // With knownLanguages null this branch is always taken, so only the custom audio language is
   	  // compared.
   	  if(currentAudioLanguageId == -1 || knownLanguages == null || knownLanguages.isEmpty()){
   		  listOfItemsToCheck = new ArrayList<String>();
   		  listOfItemsToCheck.add(customAudioLanguage);
   	  }
   	  else {
   		listOfItemsToCheck = knownLanguages.get(currentAudioLanguageId);
   	  }

   	  for (String language : supportedAudioLanguageList) {
   		  for (String string : listOfItemsToCheck) {
   			  if(string.equalsIgnoreCase(language)){
   				  return itemIndex;
   			  }
   		  }
   		  itemIndex += 1;
   	  }
   	  return 0;//Default to index 0 if no match was found.
    }
    /**
     * Same matching as the audio version, against the current CC selection.
     */
    public Integer getMatchingIndexFromAvailableCCList(List<String> supportedAudioLanguageList){

  	  Integer itemIndex = 0;
  	  List<String>listOfItemsToCheck;
  	  // no source of known languages is wired in, so the map stays null
  	  HashMap<Integer,List<String>> knownLanguages = null;

  	  if(currentCcLanguageId == -1){
  		  listOfItemsToCheck = new ArrayList<String>();
  		  listOfItemsToCheck.add(customCcLanguage);
  	  }
  	  else {
  		listOfItemsToCheck = knownLanguages.get(currentCcLanguageId);
  	  }

  	  for (String language : supportedAudioLanguageList) {
  		  for (String string : listOfItemsToCheck) {
  			  if(string.equalsIgnoreCase(language)){
  				  return itemIndex;
  			  }
  		  }
  		  itemIndex += 1;
  	  }
  	  return 0;//Default to index 0 if no match was found.
   }
    
    
    
    public String loadStoredSetting(String key, String defaultValue) {
        return super.loadSharedString(key, defaultValue);
    }

    public Integer loadStoredSetting(String key, Integer defaultValue) {
        return super.loadSharedInteger(key, defaultValue);
    }

 public void saveSetting(String key, Integer value) {
    	super.saveShared(key, value);
    }
    
    public void saveSetting(String key, String value) {
    	super.savedShared(key, value);
    }

    
    public Integer getCurrentAudioLanguageID() {
    	return currentAudioLanguageId;
    }

    public Integer getCurrentCCLanguageID() {
    	return currentCcLanguageId;
    }
    
    /**
     * Always returns null.
     */
    public HashMap<Integer, List<String>> getKnownLanguagesMap()
    {
    	return null;
    }


}
