/*
 * Downloads a list of items one after another on a pool thread, and reports progress, per-item
 * errors and the overall outcome to a Listener. downloadAll stores the listener, clears the cancel
 * flag and submits the runnable. The runnable first has the subclass fill in file sizes, then
 * downloads each item with a SingleConnectionFileDownloader built from the subclass's per-item
 * listener and throttle. Success and update callbacks are posted to the pool, while error and
 * final callbacks run on the download thread.
 */
package sdk.contentdirect.common.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import com.cd.sdk.lib.interfaces.downloads.IDownloadable;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLException;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.file.SingleConnectionFileDownloader;
import sdk.contentdirect.common.threading.CancellableAsyncOperation;
import sdk.contentdirect.common.threading.ThreadPoolScheduler;
import sdk.contentdirect.common.throttle.MethodCallThrottle;

public abstract class BaseDownloadableListCoordinator extends CancellableAsyncOperation {

    /**
     * Held by reference: the runnable iterates this list and hands the same list to the final
     * callbacks.
     */
    protected List<IDownloadable> mDownloadableList;
    /**
     * Set only by downloadAll with a non-null argument. Every callback dereferences it, so a
     * listener must have been given before any run.
     */
    protected Listener mListener;

    private Runnable downloadRunnable = new Runnable()
    {
        @Override
        public void run() {
            setDoingWork(true);
            boolean interrupted = false;

            SdkLog.getLogger().log(Level.INFO, "Getting file sizes for items");
            // Runs on this thread before any download, so the sizes it sets are the ones passed
            // into each request below.
            getFileSizes();

            if(getIsCancelled()) {
                onCancelled();
                return;
            }else {
                // Example with four items: item 2 fails and its shouldContinueOnDownloadError is
                // false. The pass for item 3 breaks out at the check below, so items 3 and 4 are
                // never requested, and the listener gets onDownloadsInterruptedWithError instead
                // of onDownloadsComplete. A failing last item is reported the same way, because
                // the flag is read again after the loop.
                for (IDownloadable item : mDownloadableList) {
                    SdkLog.getLogger().log(Level.FINE, "Start Downloading.....");

                    try {
                        SdkLog.getLogger().log(Level.INFO, "Starting download for: " + item.toString());
                        // Set by the previous item's error. It ends the loop; the listener is told
                        // the run was interrupted after the loop.
                        if (interrupted) {
                            SdkLog.getLogger().log(Level.FINE, "Read an error. ");
                            break;
                        }

                        if (getIsCancelled()) {
                            SdkLog.getLogger().log(Level.FINE, "Request is Cancelled");
                            onCancelled();
                            return;
                        }

                        SingleConnectionFileDownloader.SingleConnectionFileDownloaderResponse singleConnectionFileDownloaderResponse;
                        SingleConnectionFileDownloader.SingleConnectionFileDownloaderRequest request;
                        // The subclass builds the throttle from the interval 500; the per-item
                        // listener and the known size travel with the request.
                        request = new SingleConnectionFileDownloader.SingleConnectionFileDownloaderRequest(item.getUrl(), item.getLocalPath(),
                                getListener(item), item.getSizeInBytes(),
                                getMethodThrottle(500));
                        SingleConnectionFileDownloader downloader = new SingleConnectionFileDownloader();
                        // Returns once the download finishes or throws. On a throw the catches
                        // below handle it, and the item is not reported as downloaded.
                        singleConnectionFileDownloaderResponse = downloader.downloadFileSync(request);

                        // Both counts take the size the downloader reports, so a finished item
                        // reads as fully downloaded even if the size found earlier differed.
                        item.setDownloadedBytes(singleConnectionFileDownloaderResponse.FileSize);
                        item.setSizeInBytes(singleConnectionFileDownloaderResponse.FileSize);

                        SdkLog.getLogger().log(Level.FINEST, " update download file size : calling onItemDownloaded ");
                        onItemDownloaded(item);

                    } catch (FileNotFoundException e) {
                        // These catches must stay ordered from specific to general.
                        // FileNotFoundException, SocketTimeoutException, UnknownHostException,
                        // SSLException and SocketException all extend IOException, and
                        // ConnectException extends SocketException, so reordering would not
                        // compile.
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_FILE_NOT_FOUND, item);
                    } catch (SocketTimeoutException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_TIMEOUT_ERROR, item);
                    } catch (ConnectException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR, item);
                    } catch (UnknownHostException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        //
                        // the server is unreachable
                        //
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR, item);
                    } catch (SSLException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR, item);
                    } catch (SocketException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR, item);
                    } catch (IOException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.IO_ERROR, item);
                    } catch (SQLiteFullException e) {
                        // SQLiteFullException is unchecked and not an IOException, so it needs its
                        // own catch ahead of the general one.
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.DiskSpaceException, item);
                    } catch (DRMDownloadException e) {
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.GENERAL_DRM_ERROR, item);
                    } catch (Exception e) {
                        // Anything else, including runtime errors from the downloader or the item,
                        // is passed as Unknown. handleDownloadError then reports it as a general
                        // DRM error carrying the original message.
                        interrupted = !item.shouldContinueOnDownloadError();
                        handleDownloadError(e, Enums.CDDRMDownloadExceptionType.Unknown, item);
                    } finally {
                        SdkLog.getLogger().log(Level.FINE, "Downloading completed , Prepare for next");
                    }
                }

                // checkInterrupted runs first, so an interrupted run reports
                // onDownloadsInterruptedWithError even when cancelled. onDownloadsComplete needs
                // both no interruption and no cancel.
                if (!checkInterrupted(interrupted, null) && !getIsCancelled()) {
                    mListener.onDownloadsComplete(mDownloadableList, null);
                }
            }
            setDoingWork(false);
        }
    };

    public BaseDownloadableListCoordinator(Context context, List<IDownloadable> downloadableList){
        mDownloadableList = downloadableList;
    }

    protected abstract void getFileSizes();

    protected abstract SingleConnectionFileDownloader.Listener getListener(IDownloadable item);

    protected abstract MethodCallThrottle getMethodThrottle(int interval);

    /**
     * A null listener keeps the one from an earlier call. The cancel flag is cleared before
     * submitting, so a cancel left over from an earlier run does not stop this one at once.
     */
    public void downloadAll(BaseDownloadableListCoordinator.Listener listener){
        if(listener != null){
            mListener = listener;
        }

        setIsCancelled(false);
        ThreadPoolScheduler.getInstance().execute(downloadRunnable);
    }

    /**
     * Posted to the pool rather than called inline, so the listener may run after the next
     * download has begun. On a pool with several threads it may also arrive after
     * onDownloadsComplete, and a cancel set before the task runs drops it.
     */
    protected void onItemDownloaded(final IDownloadable item){
        ThreadPoolScheduler.getInstance().execute(
            new Runnable() {
                @Override
                public void run() {
                    if (!getIsCancelled()) {
                        mListener.onDownloaded(item);
                    }
                }
            }
        );
    }

    protected void onDownloadUpdate(final IDownloadable item) {
        ThreadPoolScheduler.getInstance().execute(
            new Runnable() {
                @Override
                public void run() {
                    if (!getIsCancelled()) {
                        mListener.onDownloadUpdate(item);
                    }
                }
            }
        );
    }

    /**
     * Handle download error or exception
     *
     * @param e
     * @param exceptionType
     * @param item
     */
    private void handleDownloadError(final Exception e, Enums.CDDRMDownloadExceptionType exceptionType, IDownloadable item) {
        // A null type returns before logging, so nothing is reported for it.
        if (exceptionType == null)
            return;

        SdkLog.getLogger().log(Level.INFO, e.getMessage(), e);

        // Known I/O types get a fixed message and keep their type. For example, an
        // UnknownHostException arrives as IO_NETWORK_ERROR and is reported as "No network error".
        if (exceptionType.equals(Enums.CDDRMDownloadExceptionType.IO_FILE_NOT_FOUND)) {
            notifyError(DRMDownloadException.make("File not found", Enums.CDDRMDownloadExceptionType.IO_FILE_NOT_FOUND));
        } else if (exceptionType.equals(Enums.CDDRMDownloadExceptionType.IO_TIMEOUT_ERROR)) {
            notifyError(DRMDownloadException.make("Time out error", Enums.CDDRMDownloadExceptionType.IO_TIMEOUT_ERROR));
        } else if (exceptionType.equals(Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR)) {
            notifyError(DRMDownloadException.make("No network error", Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR));
        } else if (exceptionType.equals(Enums.CDDRMDownloadExceptionType.IO_ERROR)) {
            notifyError(DRMDownloadException.make("i/o error occurred", Enums.CDDRMDownloadExceptionType.IO_ERROR));
        } else if (exceptionType.equals(Enums.CDDRMDownloadExceptionType.DiskSpaceException)) {
            notifyError(DRMDownloadException.make("sqlite database is full", Enums.CDDRMDownloadExceptionType.DiskSpaceException));
        } else {
            // any other type, including GENERAL_DRM_ERROR and Unknown, is reported as a general DRM error
            notifyError(DRMDownloadException.make(e.getMessage(), Enums.CDDRMDownloadExceptionType.GENERAL_DRM_ERROR));
        }
    }

    /**
     * notify the caller through listener.onDownloadError
     *
     * @param drme
     */
    private void notifyError(final DRMDownloadException drme) {
        // Runs on the calling download thread with no cancel check, unlike onDownloaded and
        // onDownloadUpdate.
        mListener.onDownloadError(drme);
    }

    /**
     * Returns true after raising the interrupted callback with the whole list and null errors,
     * which makes the caller skip onDownloadsComplete.
     */
    private boolean checkInterrupted(boolean interrupted, List<Exception> exceptions) {
        // if interrupted, notify the listener and bail
        if (interrupted) {
            SdkLog.getLogger().log(Level.WARNING, "Raising completed with exceptions");
            mListener.onDownloadsInterruptedWithError(mDownloadableList, null);
            return true;
        }

        return false;
    }

    /**
     * Subclasses must implement onDownloadsComplete and onFileSizeUpdateComplete; the other
     * callbacks do nothing by default.
     */
    public static abstract class Listener {
        public abstract void onDownloadsComplete(List<IDownloadable> downloaded, List<Exception> errors);

        public void onDownloadsInterruptedWithError(List<IDownloadable> downloaded, List<Exception> errors){}

        public abstract void onFileSizeUpdateComplete(List<IDownloadable> items, List<Exception> exceptions);

        public void onFileSizeErrored(IDownloadable item, Exception exception){}

        public void onDownloaded(IDownloadable item){}

        public void onDownloadError(DRMDownloadException drme){}

        public void onDownloadUpdate(IDownloadable downloadItem){

        }
    }
}
