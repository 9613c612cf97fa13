/*
 * Lists the player frameworks the SDK can run inside, each with a numeric code and a lookup name,
 * and records which of them support secure decoding.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

/**
 * Represents the different types of media player frameworks that the SDK is integrated inside.
 */
public enum MediaPlayerType {
	NEXPLAYER(2, "NEXPLAYER"), 
	EXOPLAYER(3, "EXOPLAYER"), 
	VISUALON(4, "VISUALON"), 
	ELECTRON(5, "ELECTRON");
	
	private final int code;
	private final String name;
	
	private MediaPlayerType(int code, String name){
		this.code = code;
		this.name = name;
	}
	
	public final int getCode(){
		return this.code;
	}
	
	/**
	 * Only EXOPLAYER and VISUALON return true; a null type makes the switch throw
	 * NullPointerException.
	 */
	public static boolean supportsSecureDecode(MediaPlayerType type){
		switch(type){
		case EXOPLAYER:
		case VISUALON:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Matching is exact and case-sensitive, so "exoplayer" fails; an unknown name throws
	 * PLAYER_VERIFICATION_FAILED instead of returning null.
	 */
	public static MediaPlayerType fromName(String nameToFind){
		for(MediaPlayerType type : values()){
			if(type.name.equals(nameToFind)){
				return type;
			}
		}
		throw new DRMAgentException("Invalid media player type specified: "+nameToFind, DRMError.PLAYER_VERIFICATION_FAILED);
	}
}
