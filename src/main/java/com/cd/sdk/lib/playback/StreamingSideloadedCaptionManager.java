/*
 * Makes sideloaded caption files available locally for streaming playback. loadCaptions works on a
 * copy of the caption list and starts one background download for each caption that has no local
 * path yet, using the caption's language as the token that matches each result back to its entry.
 * Each download's delegate updates the shared copy: success sets the local path, and failure
 * removes the entry. Once every remaining entry has a local path, the listener gets the list, or
 * gets a cancel notice after the downloaded files are deleted if cancel was called.
 */
package com.cd.sdk.lib.playback;

import android.content.Context;
import android.os.AsyncTask;

import com.cd.sdk.lib.interfaces.playback.ICaptionManager;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.DownloadExtraFileRequest;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;
import com.cd.sdk.lib.models.responses.DownloadExtraFileResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;
import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;
import sdk.contentdirect.common.utilities.DownloadTask;
import sdk.contentdirect.common.utilities.FileDownloadObj;
import sdk.contentdirect.common.utilities.ListUtil;

public class StreamingSideloadedCaptionManager implements ICaptionManager {
	
	public final String LOG_TAG = CDLog.makeLogTag(StreamingSideloadedCaptionManager.class);
	
	private String captionFolderPath;
	private boolean cancelled;
	private Context context;

	public StreamingSideloadedCaptionManager(final Context context, final String capationFilePath) {
		//Ensure path is a valid path where the last character is a file separator.
		if (Strings.isNullOrEmpty(capationFilePath)) {
			SdkLog.getLogger().log(Level.SEVERE, "ClosedCaptionFilePath cannot be null. Side loaded captions will not be loaded.");
		} else {
			// Guarantees a trailing separator so that file names can be appended directly, for
			// example "/cc" becomes "/cc/".
			this.captionFolderPath = capationFilePath.endsWith("/") ? capationFilePath
					: capationFilePath + "/";
			SdkLog.getLogger().log(Level.FINE, "CC storage folder: "+this.captionFolderPath);
		}
		this.context = context;
	}
	
	/**
	 * Joins the parts with no separator, so folder "/cc/" and language "en" give
	 * "/cc/enclosedCaptions.dfxp".
	 */
	public String getStreamingClosedCaptionDFXPFilePath(String capationFilePath,String language)
    {    
		return capationFilePath + language + "closedCaptions.dfxp";		
    }

	@Override
	public synchronized void cancel() {
		cancelled = true;
	}

	@Override
	public void loadCaptions(final ICaptionManager.IListener listener, final List<SideloadedCaption> captions) {
		// An empty list reports success with a null list rather than an empty one.
		if (ListUtil.isNullOrEmpty(captions)) {
			listener.onCaptionsLoaded(null);
			return;
		}

		//Iterate over all captions and determine if they download successfully. Remove ones
		//that are not downloaded from the caption list, then call a different success method.
		final List<SideloadedCaption> downloadingCaptions = new ArrayList<SideloadedCaption>(captions);

		final int numCaptions = (captions == null) ? 0 : captions.size();
		
		SdkLog.getLogger().log(Level.FINE, "Number of captions to load: " + numCaptions);

		// Captions that all have local paths already are reported straight away, without any
		// download.
		boolean needsDownload = false;
		for (SideloadedCaption caption : captions) {
			if (caption.getLocalPath() == null) {
				needsDownload = true;
			}
		}
		if (!needsDownload) {
			listener.onCaptionsPartiallyLoaded(downloadingCaptions);
			return;
		}
		
		//Attempt to load all valid, non-localized paths of caption
		for (SideloadedCaption caption : captions) {
			if (caption.getLocalPath() != null) {

				// Do nothing if already downloaded caption file
				continue;
    
			} else {
	
				// Not downloaded so download caption file now
				final String language = caption.getLanguage(); 
				final String captionFileUrl = caption.getUrl();
	
				final DownloadExtraFileRequest request = new DownloadExtraFileRequest(context);
				request.fileURL = captionFileUrl;
				request.savePath = getStreamingClosedCaptionDFXPFilePath(this.captionFolderPath, caption.getLanguage());
				// The language serves as the token that the success and error callbacks use to
				// find the caption entry again.
				request.token = language;
				request.checkFileSize = false;

				SdkLog.getLogger().log(Level.INFO, "Attempting to download CC file. file: " + request.fileURL);
	
				final StreamingSideloadedCaptionManager owner = this;
				DRMDownloadClientDelegate delegate = new DRMDownloadClientDelegate() {
			
					@Override
					public void OnRequestSuccessful(DRMDownloadResponseBase responseBase) {
						//Get source caption that was downloaded and set its localpath on
						//the actual caption we intend to download.
						DownloadExtraFileResponse downloadExtraFileResponse = (DownloadExtraFileResponse)responseBase;
		
						markDownloaded(downloadExtraFileResponse);
					}
			
					@Override
					synchronized public void OnRequestError(Object tokenObj, DRMDownloadException ex) {

						// If several entries share the language, the last match is the one
						// removed.
						Integer idx = null;
						for (SideloadedCaption temp :downloadingCaptions) {
							if (temp.getLanguage().equals(tokenObj.toString())) {
								idx = downloadingCaptions.indexOf(temp);
							}
						}

						if (idx != null)
							downloadingCaptions.remove((int)idx);

						// The flag turns false at the first entry without a local path and stays
						// false, so it is true only when every remaining entry is downloaded; for
						// example, [en downloaded, fr pending] gives false.
						boolean done = true;
						for (SideloadedCaption temp : downloadingCaptions) {
							if (done && temp.getLocalPath() != null) {
								done = true;
							} else {
								done = false;
							}
						}

						//If this was the last download, check if all were successful
						if (downloadingCaptions.size() == 0) {
							// Locks on the manager, the same monitor that cancel uses, so the
							// cancelled check and the listener call cannot interleave with cancel.
							synchronized (owner) {
								if (cancelled) {
									SdkLog.getLogger().log(Level.INFO, "Cancelled, ignored failed download of caption files");
								} else {
									listener.onCaptionsLoadFailed();
								}
							}
						} else if (done) {
							onDownloadsDone("Done downloading all caption files although some with errors.");
						}

						SdkLog.getLogger().log(Level.SEVERE, "Failed to download CC file. file: " + getStreamingClosedCaptionDFXPFilePath(captionFolderPath, tokenObj.toString()));
					}
			
				    // Sets the local path on every entry whose language matches the token, then
				    // finishes only when no entry is left without a path.
				    private synchronized void markDownloaded(DownloadExtraFileResponse downloadExtraFileResponse) {

						SdkLog.getLogger().log(Level.INFO, "Successfully downloaded CC file. File path: " + downloadExtraFileResponse.savePath);
						
						boolean done = true;
						for (SideloadedCaption temp : downloadingCaptions) {
							if (temp.getLanguage().equals(downloadExtraFileResponse.token)) {
								temp.setLocalPath(downloadExtraFileResponse.savePath);
							}

							if (done && temp.getLocalPath() != null) {
								done = true;
							} else {
								done = false;
							}
						}

						if (done) {
							onDownloadsDone("Done downloading all caption files.");
						}
					}

					private void onDownloadsDone(String doneMsg) {
						// On cancel, any files already downloaded are removed before onCancelled
						// is called, so nothing from a cancelled load stays on disk.
						synchronized (owner) {
							if (cancelled) {
								SdkLog.getLogger().log(Level.INFO, "Cancelled, deleting files.");
								SdkLog.getLogger().log(Level.INFO, "Processing cancel");
								// Remove any caption files that were already downloaded
								for (SideloadedCaption temp : downloadingCaptions) {
									if (temp.getLocalPath() != null) {
										try {
											// The result of delete is ignored; only a thrown
											// exception is logged.
											new File(temp.getLocalPath()).delete();
										} catch (Exception e) {
											SdkLog.getLogger().log(Level.WARNING, "Error deleting file", e);
										}
									}
								}
								listener.onCancelled();
							} else {
								SdkLog.getLogger().log(Level.INFO, doneMsg);
								listener.onCaptionsPartiallyLoaded(downloadingCaptions);
							}
						}
					}
				};

				final DownloadTask downloadTask = new DownloadTask();
				final FileDownloadObj fileDownloadObj = new FileDownloadObj();
				fileDownloadObj.delegate = delegate;
				fileDownloadObj.request = request;
			
				//Start the download on the thread pool
				synchronized (this) {
					// The thread pool executor lets the caption downloads run in parallel rather
					// than one after another.
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new FileDownloadObj[] { fileDownloadObj });
				}
			}
		}
	}
}
