/*
 * A sideloaded caption that can be disposed. Dispose closes the inherited local file input stream
 * when one is open, and logs a close failure at SEVERE instead of throwing it.
 */
package sdk.contentdirect.common.models;

import cd.sdk.interfaces.IDisposable;

import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.io.IOException;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;

public class ReadableSideloadedCaption extends SideloadedCaption implements IDisposable {
	
	public ReadableSideloadedCaption(String name, String language, String url) {
		super(name, language, url); 
		
	}

	private final static String LOG_TAG = CDLog.makeLogTag(ReadableSideloadedCaption.class);

	@Override
	public void Dispose() {
		// When no local stream was opened there is nothing to close.
		if( this.mLocalFileInputStream != null ){
			try {
				this.mLocalFileInputStream.close();
			} catch (IOException e) {
				SdkLog.getLogger().log(Level.SEVERE, "Error disposing", e);
			}
		}
	}
}
