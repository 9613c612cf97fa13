/*
 * Fills the cache of one content item in the background by downloading the video segments that are
 * not yet cached, together with the matching segments of its audio and subtitle tracks. start()
 * launches a thread that loads or prepares the CachedMediaInfo and feeds three pools: a single
 * scheduler thread walks the video segments in order, a job pool runs one SegmentScheduler per
 * uncached video segment, and a download pool runs one SegmentDownloader per part. The download
 * thread takes finished jobs from a bounded queue, reports progress, and stores the info at
 * checkpoints and at the end. The volatile running and fatalError flags and the shared retryCount
 * tie the loops together, so that stop() or a download that runs out of retries ends every loop.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.AudioTrackInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.Part;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.Segment;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.SubtitleTrack;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Download And Play Manager is responsible to download content in background during playback.
 */
public final class DownloadAndPlayManager {

    /**
     * Log tag passed to every DRMAgentLogger call in this class.
     */
    private static String TAG = "DownloadAndPlayHelper";

    /**
     * Consulted by each SegmentDownloader for the content format; waitForShutdown() sets it to
     * null once the download thread has finished.
     */
    private DRMContentImpl content;

    /**
     * Does the actual caching work; the single instance returned by createDownloader is shared by
     * all download threads, so cacheSegment may run for several parts at once.
     */
    public static interface CacheTask {

        void seek(long seekPosition);

        /**
         * Called once per attempt from SegmentDownloader; an InterruptedException ends the retries
         * quietly, while any other exception counts against the shared retry budget.
         */
        void cacheSegment(Part segment) throws InterruptedException, IOException;
    }

    /**
     * Supplies the CacheTask and is asked to resolve, or else prepare, the cached media info for
     * contentSource.
     */
    private BaseDownloader cacheManager;

    private DownloadRequest contentSource;

    private CacheTask cacheTask;

    public List<CacheTask> listeners = new CopyOnWriteArrayList<CacheTask>();

    private ProgressListener progressListener;

    /**
     * Starts at Long.MAX_VALUE, and the constructor hands that value to the new task before any
     * setSeekPosition call.
     */
    private long seekPosition = Long.MAX_VALUE;

    /**
     * Holds the download thread while it runs; the thread sets this to null on each of its exit
     * paths, and start() and waitForShutdown() test for null.
     */
    private Thread downloadThread;

    /**
     * Counts failed attempts across all parts of all jobs; a part that succeeds after failing
     * subtracts its own failures again, so only failures that have not yet been recovered use up
     * maxRetries.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Thread count of jobExecutor, which is the number of SegmentScheduler jobs that can be
     * fanning out and waiting at the same time.
     */
    private int maxJobs = 2;

    /**
     * Thread count of downloadExecutor, which is the number of parts that can be cached at the
     * same time.
     */
    private int downloadThreads = 3;

    /**
     * Number of completed segments between two stores of the cached media info during the download
     * loop.
     */
    private int checkpointInterval = 5;

    /**
     * Set by a downloader that runs out of retries and by a job whose part failed; every loop
     * checks it and then stops with an InterruptedException.
     */
    private volatile boolean fatalError = false;

    /**
     * Starts as true and only stop() sets it to false; nothing in this class sets it back to true.
     */
    private volatile boolean running = true;

    /**
     * Default of 36; updateRetryLimit treats exactly this value as the one it may replace.
     */
    private int maxRetries = 36;

    private boolean validateCache = false;

    private boolean retryWithDelay = false;

    /**
     * Kept between 1 and 30 by setErrorSleepSeconds, so the division in updateRetryLimit never
     * divides by zero.
     */
    private int errorSleepSeconds = 5;

    /**
     * Held around the final store of the info and around stop()'s interrupt, so the interrupt
     * cannot arrive in the middle of that store.
     */
    private Lock stateLock = new ReentrantLock();

    /**
     * Created anew inside the download thread on each run and shut down when the run ends; stop()
     * calls shutdownNow on whichever instances the fields hold at that moment.
     */
    public ExecutorService downloadExecutor;

    public ExecutorService jobExecutor;

    public ExecutorService schedulerExecutor;

    /**
     * The scheduler's result; it is done once all video segments have been walked or the walk was
     * stopped, and a failure of the walk comes out of its get().
     */
    public Future<Object> schedulerFuture;

    /**
     * One unit of work: a video segment plus, for each extra track, the segment at the same
     * position; SegmentScheduler returns it so the consumer can read item.complete.
     */
    public static final class DownloadJobSpec {
        final Segment item;
        final List<Segment> primaryTracks;
        final List<Segment> secondaryTracks;

        public DownloadJobSpec(Segment item,
                               List<Segment> primaryTracks,
                               List<Segment> secondaryTracks) {
            this.primaryTracks = primaryTracks;
            this.secondaryTracks = secondaryTracks;
            this.item = item;
        }
    }

    /**
     * Constructor.
     * 
     * @param drmContent
     *        DRM Content.
     * @param contentSource
     *        Content Source.
     * @param progressListener
     *        Progress Listener.
     */
    public DownloadAndPlayManager(DRMContentImpl drmContent,
                                  BaseDownloader cacheManager,
                                  DownloadRequest contentSource,
                                  final ProgressListener progressListener,
                                  int downloadThreads,
                                  int maxJobs,
                                  int checkpointInterval,
                                  boolean validateCache) throws IOException {
        this.content = drmContent;
        this.cacheManager = cacheManager;
        this.contentSource = contentSource;
        this.validateCache = validateCache;
        this.cacheTask = this.cacheManager.createDownloader(contentSource);

        // Hands the starting seekPosition (Long.MAX_VALUE) to the new task before any call to
        // setSeekPosition.
        this.cacheTask.seek(this.seekPosition);

        this.progressListener = progressListener;

        this.maxJobs = maxJobs;
        this.downloadThreads = downloadThreads;
        this.checkpointInterval = checkpointInterval;
    }

    /**
     * Change the seek position in the content and pass it on to the cache task.
     * 
     * @param seekPosition
     *        Seek position in the content.
     */
    public final void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;

        // Reads the field once into a local and passes the position on only when a task exists.
        CacheTask task = cacheTask;
        if (task != null) {
            task.seek(seekPosition);
        }
    }

    /**
     * Change the maximum number of retries for unexpected errors that can occur while caching content.
     * 
     * @param maxRetries
     *        Maximum number of retries before throwing an exception.
     */
    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        updateRetryLimit();
    }

    /**
     * Enable/disable waiting between retry attempts. When enabled and the maximum number of retries
     * is still the default, the maximum is derived from the sleep time on error.
     * 
     * @param retryWithDelay
     *        Wait between retry attempts
     */
    public final void setRetryWithDelay(boolean retryWithDelay) {
        this.retryWithDelay = retryWithDelay;
        updateRetryLimit();
    }

    /**
     * Sets the duration in seconds to sleep before next attempt to download a segment in case of error.
     * 
     * @param errorSleepSeconds
     *        Time to sleep on non-fatal errors
     */
    public final void setErrorSleepSeconds(int errorSleepSeconds) {
        // 1 is minimum, 30 is maximum
        this.errorSleepSeconds = errorSleepSeconds;
        // Clamps the value to the range 1 to 30; for example -3 becomes 1 and 45 becomes 30, and
        // each clamp logs a warning.
        if (this.errorSleepSeconds <= 0) {
            this.errorSleepSeconds = 1;
            DRMAgentLogger
                    .w(TAG, "Minimum sleep time on error is 1 sec. Sleep time on error will be set to 1 sec.");
        } else if (this.errorSleepSeconds > 30) {
            this.errorSleepSeconds = 30;
            DRMAgentLogger
                    .w(TAG, "Maximum sleep time on error is 30 sec. Sleep time on error will be set to 30 sec.");
        }

        updateRetryLimit();
    }

    /**
     * Rederives maxRetries only while retryWithDelay is set and maxRetries still equals 36; the
     * integer division gives 5 s → 12 × 3 = 36, 10 s → 18 and 7 s → 8 × 3 = 24. Once the value
     * differs from 36, later calls leave it as it is: after a 10 s setting gives 18, a later 20 s
     * setting still keeps 18.
     */
    private void updateRetryLimit() {
        if (this.retryWithDelay && this.maxRetries == 36) {
            // roughly 3 minutes of retries with errorSleepSeconds between tries
            this.maxRetries = (60 / this.errorSleepSeconds) * 3;
        }
    }

    /**
     * Start the download helper.
     */
    public final void start() {
        // Released when the first job has queued its downloads, when the scheduler ends, when the
        // content is already complete, or when the thread ends, so start() returns only after one
        // of these.
        final CountDownLatch startLatch = new CountDownLatch(1);
        // A second start() call while a download thread is running does nothing and returns at
        // once.
        if (downloadThread == null) {
            DRMAgentLogger.d(TAG, "Not all segments available, activating download process thread");

            downloadThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        try {
                            // first retrieve the cache information
                            CachedMediaInfo info = cacheManager.resolveInfo(contentSource);

                            // A null result means there is no cached info yet, so the cache is
                            // prepared from the request.
                            if (info == null) {
                                // prepare cache
                                info = cacheManager.prepare(contentSource);
                            }

                            DRMAgentLogger.d(TAG, "Active download initializing for: " + info.rootUrl);

                            // A complete item gets no pools; the listener still receives
                            // onComplete and then onPartialProgress with parts of parts, for
                            // example (40, 40, 200) for 40 parts lasting 200 s.
                            if (info.isVideoComplete()) {
                                DRMAgentLogger.i(TAG, "Content is completely cached, no download started.");

                                // unblock calling thread
                                startLatch.countDown();

                                // no thread started
                                downloadThread = null;

                                // The duration is rounded to whole seconds for the listener, so
                                // 199.6 s is reported as 200.
                                int parts = info.getVideoPartCount();
                                int duration = Math.round(info.getVideoDuration());

                                if (DownloadAndPlayManager.this.progressListener != null) {
                                    DownloadAndPlayManager.this.progressListener.onComplete(parts, duration);
                                }

                                if (DownloadAndPlayManager.this.progressListener != null) {
                                    // onComplete should go out before onPartialProgress
                                    DownloadAndPlayManager.this.progressListener.onPartialProgress(parts, parts, duration);
                                }
                            } else {
                                // These counters start from what the info reports; each cached
                                // segment then adds 1 part and its duration in the loop below.
                                float secondsCompleted = info.getVideoDuration();
                                int partsCompleted = info.getVideoSegmentCount();

                                if (DownloadAndPlayManager.this.progressListener != null) {
                                    DownloadAndPlayManager.this.progressListener.onProgress(
                                            partsCompleted,
                                            info.getVideoPartCount(),
                                            (int) secondsCompleted);
                                }

                                // Only tracks that have at least one segment get an iterator, so
                                // an empty audio or subtitle track adds nothing to any job.
                                final List<Segment> videoSegments = info.getVideoTrack().getSegments();
                                final List<ListIterator<Segment>> audioTrackIterators = new ArrayList<ListIterator<Segment>>();

                                if (!info.getAudioTracks().isEmpty()) {
                                    for (AudioTrackInfo audTrackInfo : info.getAudioTracks().values()) {
                                        ListIterator<Segment> iterator = audTrackInfo.getSegments().listIterator();
                                        if (iterator.hasNext()) {
                                            audioTrackIterators.add(iterator);
                                        }
                                    }
                                }

                                final List<ListIterator<Segment>> subtitleTrackIterators = new ArrayList<ListIterator<Segment>>();

                                if (!info.getSubtitleTracks().isEmpty()) {
                                    for (SubtitleTrack subtitleTrack : info
                                            .getSubtitleTracks().values()) {
                                        ListIterator<Segment> iterator = subtitleTrack
                                                .getSegments().listIterator();
                                        if (iterator.hasNext()) {
                                            subtitleTrackIterators.add(iterator);
                                        }
                                    }
                                }

                                // All pool threads go into one group and are named with the pool
                                // name and a number counting up from 0.
                                ThreadGroup insideThreadGroup = new ThreadGroup("INSIDE");
                                downloadExecutor =
                                        Executors.newFixedThreadPool(downloadThreads,
                                                                     new ThreadFactory() {
                                                                         int count = 0;

                                                                         @Override
                                                                         public Thread newThread(Runnable r) {
                                                                             return new Thread(insideThreadGroup, r, "INSIDE/Downloads/" + count++);
                                                                         }
                                                                     });

                                jobExecutor =
                                        Executors.newFixedThreadPool(maxJobs,
                                                                     new ThreadFactory() {
                                                                         int count = 0;

                                                                         @Override
                                                                         public Thread newThread(Runnable r) {
                                                                             return new Thread(insideThreadGroup, r, "INSIDE/DownloadJobs/" + count++);
                                                                         }
                                                                     });

                                // Holds up to 15 jobs that have been submitted but not yet
                                // consumed; when it is full the scheduler waits, which limits how
                                // far scheduling runs ahead of completion.
                                final BlockingQueue<Future<?>> inProgress = new ArrayBlockingQueue<Future<?>>(15);

                                schedulerExecutor =
                                        Executors.newSingleThreadExecutor(new ThreadFactory() {

                                            @Override
                                            public Thread newThread(Runnable r) {
                                                return new Thread(insideThreadGroup, r, "INSIDE/DownloadScheduler");
                                            }
                                        });

                                // whether to checkpoint and report progress once done
                                boolean completed = true;

                                try {
                                    // new segments will be queued from this side while we consume the queue
                                    // from the other side.
                                    final List<ListIterator<Segment>> primaryTrackIterators = audioTrackIterators;
                                    final List<ListIterator<Segment>> secondaryTrackIterators = subtitleTrackIterators;
                                    // The consumer counts this latch down after each poll. Because
                                    // it is a single-count latch, only the scheduler's first await
                                    // blocks; once it is open, every later await returns at once.
                                    final CountDownLatch jobsLatch = new CountDownLatch(1);
                                    schedulerFuture =
                                            schedulerExecutor.submit(new Callable<Object>() {

                                                @Override
                                                public Object call() throws Exception {
                                                    try {
                                                        // Walks the video segments in order and keeps one
                                                        // iterator per extra track in step with it, so the
                                                        // nth video segment is paired with the nth segment
                                                        // of each track.
                                                        for (Segment videoSegment : videoSegments) {
                                                            // schedule non yet downloaded segments for download
                                                            if (!running) {
                                                                throw new InterruptedException("Shutdown detected, throwing exception as expected");
                                                            }
                                                            if (fatalError) {
                                                                throw new InterruptedException("Fatal error detected, throwing exception as expected");
                                                            }
                                                            if (Thread.currentThread().isInterrupted()) {
                                                                throw new InterruptedException("Interrupt detected, throwing exception as expected");
                                                            }

                                                            // Each check moves an iterator forward with next()
                                                            // and straight back with previous(), so the
                                                            // collection step below still takes the same
                                                            // segment.
                                                            if (validateCache) {
                                                                CacheManager.ValidationOptions options =
                                                                        new CacheManager.ValidationOptions();
                                                                options.stopOnUncached = false;
                                                                options.cleanup = false;
                                                                CacheManager.IntegrityReport report =
                                                                        new CacheManager.IntegrityReport();
                                                                // The flag becomes true if any of the checked
                                                                // segments reports itself dirty; it is only used for
                                                                // the debug log below.
                                                                boolean dirty = CacheManager.validatePart(videoSegment, report);
                                                                for (ListIterator<Segment> it : primaryTrackIterators) {
                                                                    if (it.hasNext()) {
                                                                        Segment s = it.next();
                                                                        dirty |= CacheManager.validatePart(s, report);
                                                                        it.previous();
                                                                    }
                                                                }
                                                                for (ListIterator<Segment> it : secondaryTrackIterators) {
                                                                    if (it.hasNext()) {
                                                                        Segment s = it.next();
                                                                        dirty |= CacheManager.validatePart(s, report);
                                                                        it.previous();
                                                                    }
                                                                }
                                                                if (dirty) {
                                                                    DRMAgentLogger.d(TAG, "Validation made cached media item 'dirty'");
                                                                }
                                                            }

                                                            // collect the next set to download.
                                                            // one video segment
                                                            // plus one at a time of each additional track
                                                            List<Segment> nextSecondary = null;
                                                            {
                                                                // next segment of each primary track
                                                                nextSecondary = new ArrayList<Segment>();
                                                                // Takes the next segment of each audio track; this
                                                                // list becomes the job's primaryTracks argument.
                                                                for (ListIterator<Segment> it : primaryTrackIterators) {
                                                                    if (it.hasNext()) {
                                                                        nextSecondary.add(it.next());
                                                                    }
                                                                }
                                                            }
                                                            List<Segment> nextPrimary = null;
                                                            {
                                                                // next segment of each secondary track
                                                                nextPrimary = new ArrayList<Segment>();
                                                                // Takes the next segment of each subtitle track;
                                                                // this list becomes the job's secondaryTracks
                                                                // argument.
                                                                for (ListIterator<Segment> it : secondaryTrackIterators) {
                                                                    if (it.hasNext()) {
                                                                        nextPrimary.add(it.next());
                                                                    }
                                                                }
                                                            }

                                                            // This test comes after the iterators have moved
                                                            // forward, so skipping a cached video segment also
                                                            // skips its audio and subtitle segments and the
                                                            // tracks stay lined up.
                                                            if (videoSegment.complete) {
                                                                // already downloaded
                                                                continue;
                                                            }

                                                            // The job counts this latch down once all of its
                                                            // parts are in the download pool, or when it gives
                                                            // up early.
                                                            CountDownLatch jobLatch = new CountDownLatch(1);

                                                            // schedule download job
                                                            if (!running) {
                                                                throw new InterruptedException("Shutdown detected, throwing exception as expected");
                                                            }
                                                            if (fatalError) {
                                                                throw new InterruptedException("Fatal error detected, throwing exception as expected");
                                                            }
                                                            if (Thread.currentThread().isInterrupted()) {
                                                                throw new InterruptedException("Interrupt detected, throwing exception as expected");
                                                            }
                                                            // Each uncached video segment becomes one job in
                                                            // jobExecutor; the job submits its parts to
                                                            // downloadExecutor and returns its DownloadJobSpec.
                                                            Future<?> job =
                                                                    jobExecutor.submit(new SegmentScheduler(
                                                                            new DownloadJobSpec(
                                                                                    videoSegment,
                                                                                    nextSecondary,
                                                                                    nextPrimary),
                                                                            jobLatch,
                                                                            downloadExecutor));

                                                            // Waits until the job has queued its parts, releases
                                                            // start() on the first such job, and then places the
                                                            // job's future into inProgress, retrying every 150
                                                            // ms while the queue is full.
                                                            try {
                                                                // wait for job to be initialized
                                                                jobLatch.await();

                                                                // job is initialized, unblock the caller
                                                                startLatch.countDown();

                                                                // add to the queue
                                                                while (!inProgress.offer(job)) {
                                                                    // Between attempts it checks for shutdown, a fatal
                                                                    // error or an interrupt so that a full queue cannot
                                                                    // hold the scheduler forever.
                                                                    Thread.sleep(150L);

                                                                    if (!running) {
                                                                        throw new InterruptedException("Shutdown detected, throwing exception as expected");
                                                                    }
                                                                    if (fatalError) {
                                                                        throw new InterruptedException("Fatal error detected, throwing exception as expected");
                                                                    }
                                                                    if (Thread.currentThread().isInterrupted()) {
                                                                        throw new InterruptedException("Interrupt detected, throwing exception as expected");
                                                                    }
                                                                }
                                                            } catch (InterruptedException ie) {
                                                                // current thread was interrupted while waiting
                                                                // cancel the queuing of this job.
                                                                job.cancel(true);
                                                            }

                                                            // An InterruptedException caught above clears the
                                                            // interrupt flag, so these checks end the walk only
                                                            // when running is false or fatalError is set;
                                                            // otherwise the walk goes on to the next segment.
                                                            if (!running) {
                                                                throw new InterruptedException("Shutdown detected, throwing exception as expected");
                                                            }
                                                            if (fatalError) {
                                                                throw new InterruptedException("Fatal error detected, throwing exception as expected");
                                                            }
                                                            // After these checks the loop waits on jobsLatch
                                                            // before scheduling the next segment.
                                                            if (Thread.currentThread().isInterrupted()) {
                                                                throw new InterruptedException("Interrupt detected, throwing exception as expected");
                                                            }

                                                            // wait for the consumer to release the latch
                                                            jobsLatch.await();
                                                        }
                                                    } catch (InterruptedException ie) {
                                                        // An interrupt ends the walk without error; the
                                                        // future then completes normally with null, and the
                                                        // consumer stops once the queue has drained.
                                                        DRMAgentLogger.e(TAG, "Download job scheduler was interrupted while running: "
                                                                + (running ? "not shutdown" : "shutdown"));
                                                    } catch (DRMAgentException de) {
                                                        DRMAgentLogger.e(TAG, "Error occurred during scheduling: "
                                                                + de.getMessage(), de);
                                                        // DRMAgentException passes through as it is, and any
                                                        // other exception is wrapped with
                                                        // UNEXPECTED_CONTENT_ERROR, so the consumer's
                                                        // schedulerFuture.get() always sees a
                                                        // DRMAgentException as the cause.
                                                        throw de;
                                                    } catch (Exception dlte) {
                                                        DRMAgentLogger.e(TAG, "Error occurred during scheduling: "
                                                                        + dlte.getMessage(), dlte);
                                                        throw new DRMAgentException("Error occurred during scheduling: " + dlte.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, dlte);
                                                    } finally {
                                                        // ensure the caller is unblocked
                                                        startLatch.countDown();
                                                    }

                                                    return null;
                                                }
                                            });

                                    DRMAgentLogger.d(TAG, "All jobs submitted, will await completion");

                                    // wait for download of segments to be completed
                                    int ckInt = checkpointInterval;
                                    // Ends only when the scheduler is done and no queued job is
                                    // left; polling with a one second timeout lets it check the
                                    // stop flags again even when no job finishes.
                                    try {
                                        while (true) {
                                            if (schedulerFuture.isDone() &&
                                                inProgress.isEmpty()) {
                                                // A cancelled future counts as done, but calling
                                                // get() on it would throw CancellationException, so
                                                // get() is called only when the future was not
                                                // cancelled, to turn a scheduler failure into an
                                                // ExecutionException.
                                                if (!schedulerFuture.isCancelled()) {
                                                    // surface a failure of the scheduler task
                                                    schedulerFuture.get();
                                                }
                                                break;
                                            }

                                            if (!running) {
                                                throw new InterruptedException("Shutdown detected, throwing exception as expected");
                                            }
                                            if (fatalError) {
                                                throw new InterruptedException("Fatal error detected, throwing exception as expected");
                                            }
                                            if (Thread.currentThread().isInterrupted()) {
                                                throw new InterruptedException("Interrupt detected, throwing exception as expected");
                                            }

                                            // wait for some futures to be completed
                                            Future<?> submissionFuture = inProgress.poll(1000, TimeUnit.MILLISECONDS);

                                            // jobsLatch is counted down after every poll, even
                                            // when the poll returned nothing or the job left its
                                            // segment uncached, so the scheduler is never held up
                                            // by this side.
                                            try {
                                                if (submissionFuture != null) {
                                                    // blocking on future completion is obviously ok to do thanks to the pipeline
                                                    // allowing new jobs to be submitted when space is available in the queue.
                                                    DownloadJobSpec spec = (DownloadJobSpec) submissionFuture.get();

                                                    // A job that skipped or was interrupted returns its
                                                    // spec with item.complete still false, and such a
                                                    // job adds nothing to progress or checkpoints.
                                                    if (!spec.item.complete) {
                                                        // the job ended without caching its segment
                                                        continue;
                                                    }

                                                    DRMAgentLogger.d(TAG, "Completed download of segment: "
                                                            + spec.item.index);

                                                    // update counters
                                                    partsCompleted += 1;
                                                    // Counts are per video segment, for example 10 parts
                                                    // and 50 s already cached plus a 6 s segment give 11
                                                    // parts and 56 s.
                                                    secondsCompleted += spec.item.duration;

                                                    // notify
                                                    if (DownloadAndPlayManager.this.progressListener != null) {
                                                        DownloadAndPlayManager.this.progressListener.onSegmentCached(
                                                                spec.item.index,
                                                                partsCompleted,
                                                                info.getVideoPartCount(),
                                                                (int) secondsCompleted);
                                                    }

                                                    // Stores the info every checkpointInterval segments:
                                                    // with 5 it stores after the 5th, 10th and so on.
                                                    // With zero or less the counter never reaches zero
                                                    // here, so only the final store after the loop runs.
                                                    if (--ckInt == 0) {

                                                        // checkpoint the cached media info
                                                        CacheManager.storeItem(info);

                                                        ckInt = checkpointInterval;
                                                    }
                                                }
                                            } finally {
                                                // allow a new scheduled job to request slots in the downloaders queue
                                                jobsLatch.countDown();
                                            }
                                        }
                                    } catch (ExecutionException ee) {
                                        // A failed job cancels the scheduler and every queued job,
                                        // and its cause is thrown again so that the catches below
                                        // sort it by type.
                                        DRMAgentLogger.e(TAG, "Error while evaluating download jobs: "
                                                + ee.getCause().getMessage());
                                        schedulerFuture.cancel(true);
                                        for (Future<?> job : inProgress) {
                                            job.cancel(true);
                                        }
                                        throw ee.getCause();
                                    }
                                } catch (InterruptedException ie) {
                                    DRMAgentLogger.v(TAG, "Received interruption while scheduling download jobs");
                                    // An interrupt, including one raised by seeing fatalError,
                                    // leaves completed as true. reportError does nothing if stop()
                                    // has already cleared running, and otherwise reports
                                    // CACHE_CONTENT_RETRIEVAL_ERROR.
                                    reportError(inProgress, schedulerFuture, null, DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
                                } catch (DRMAgentException de) {
                                    // An INTERRUPTED error counts as a normal end; any other
                                    // DRMAgentException is reported with its own error code and
                                    // skips the final store.
                                    if (de.getDRMError() == DRMError.INTERRUPTED) {
                                        DRMAgentLogger.v(TAG, "Received interruption while scheduling download jobs");
                                        completed = true;
                                    } else {
                                        reportError(inProgress, schedulerFuture, de, de.getDRMError());
                                        completed = false;
                                    }
                                } catch (Throwable t) {
                                    // Any other failure is reported as
                                    // CACHE_CONTENT_RETRIEVAL_ERROR, and the final store is
                                    // skipped.
                                    reportError(inProgress, schedulerFuture, t, DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
                                    completed = false;
                                } finally {
                                    // shutdown() lets tasks that are already queued run to their
                                    // end; stop() uses shutdownNow instead.
                                    downloadExecutor.shutdown();
                                    jobExecutor.shutdown();
                                    schedulerExecutor.shutdown();
                                }

                                // Cleared before the final store, which is the point that
                                // waitForShutdown() waits for.
                                downloadThread = null;

                                if (completed) {
                                    stateLock.lock();
                                    // A pending interrupt is cleared while the store runs and set
                                    // again afterwards; stop() cannot deliver a new interrupt
                                    // during the store because it needs the same lock.
                                    try {
                                        // clear the interrupt flag while storing, restore it afterwards
                                        boolean interrupted = Thread.interrupted();
                                        CacheManager.storeItem(info);
                                        if (interrupted) {
                                            Thread.currentThread().interrupt();
                                        }
                                    } finally {
                                        stateLock.unlock();
                                    }

                                    // onComplete goes out only if every video part is now cached,
                                    // while onPartialProgress goes out on every normal end,
                                    // including after stop().
                                    int parts = info.getVideoPartCount();
                                    int duration = Math.round(secondsCompleted);

                                    if (info.isVideoComplete() && DownloadAndPlayManager.this.progressListener != null) {
                                        DownloadAndPlayManager.this.progressListener.onComplete(parts, duration);
                                    }

                                    if (DownloadAndPlayManager.this.progressListener != null) {
                                        DownloadAndPlayManager.this.progressListener.onPartialProgress(
                                                partsCompleted,
                                                info.getVideoPartCount(),
                                                (int) secondsCompleted);
                                    }
                                }
                            }
                        } catch (DRMAgentException de) {
                            // Covers failures outside the pipeline, such as resolving or preparing
                            // the info; the listener gets the DRMAgentException's own error code,
                            // and any other failure is reported as CACHE_CONTENT_RETRIEVAL_ERROR.
                            downloadThread = null;
                            DRMAgentLogger.e(TAG, "Error loading cache information: " + de.getMessage() + " ("
                                    + de.getDRMError() + ")", de);
                            if (DownloadAndPlayManager.this.progressListener != null) {
                                DownloadAndPlayManager.this.progressListener.onError(de.getDRMError());
                            }
                        } catch (Throwable t) {
                            downloadThread = null;
                            DRMAgentLogger.e(TAG, "Error loading cache information: " + t.getMessage(), t);
                            if (DownloadAndPlayManager.this.progressListener != null) {
                                DownloadAndPlayManager.this.progressListener.onError(DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
                            }
                        }
                    } finally {
                        // ensure the caller is unblocked
                        startLatch.countDown();
                    }

                    DRMAgentLogger.d(TAG, "Download thread completed");
                }
            }, "INSIDE/DownloadAndPlayThread");

            // The caller blocks on startLatch until downloading is under way or the thread has
            // finished; an interrupt during that wait is logged, and start() then returns while
            // the thread keeps running.
            downloadThread.start();

            try {
                // wait for the download thread to be started
                DRMAgentLogger.v(TAG, "Waiting for download thread to start");
                startLatch.await();
                DRMAgentLogger.v(TAG, "Download thread started");
            } catch (InterruptedException ie) {
                DRMAgentLogger.w(TAG,
                                 "Interrupted while waiting for download thread to be started");
            }
        }
    }

    /**
     * Stops the download helper.
     */
    public final void stop() {

        // The native call applies to the thread that calls stop().
        DRMAgentNativeBridge.disableHTTPCachingForThread();

        // Cleared first, so that each loop and each download attempt, on its next check, throws
        // InterruptedException instead of going on.
        running = false;

        // Reads the field once, because the download thread may set it to null at any time.
        final Thread dlThread = downloadThread;
        if (dlThread != null) {

            // Cancels the scheduler, then forces every pool down, and then interrupts the download
            // thread so that a blocking poll or get wakes up at once.
            Future<?> future = schedulerFuture;
            if (future != null) {
                future.cancel(true);
            }

            // ask for download shutdown.
            if (jobExecutor != null) {
                jobExecutor.shutdownNow();
            }
            if (downloadExecutor != null) {
                downloadExecutor.shutdownNow();
            }
            if (schedulerExecutor != null) {
                schedulerExecutor.shutdownNow();
            }

            // Taking stateLock makes the interrupt wait until a final store that is in progress
            // has finished.
            stateLock.lock();
            try {
                DRMAgentLogger.d(TAG, "Stopping download thread ...");
                dlThread.interrupt();
            } finally {
                stateLock.unlock();
            }
        }
    }

    /**
     * Wait for the download thread to complete.
     */
    public final void waitForShutdown() {
        // Polls every 150 ms until the download thread has set downloadThread to null and then
        // drops the content reference; when no thread is running it returns at once and leaves
        // content as it is.
        if (downloadThread != null) {
            while (true) {
                Thread currentThread = downloadThread;
                if (currentThread == null) {
                    break;
                }

                if (currentThread.isAlive()) {
                    DRMAgentLogger.d(TAG, "Waiting for download thread to die ...");
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }
            }

            this.content = null;
        }
    }

    /**
     * Cancels the scheduler and all queued jobs and reports the error, unless already shut down.
     */
    private void reportError(BlockingQueue<Future<?>> queue,
                             Future<?> future,
                             Throwable error,
                             DRMError drmError) {
        // After stop(), errors are only logged at debug level: nothing is cancelled and the
        // listener is not told.
        if (!running) {
            DRMAgentLogger.d(TAG, "Received error but we are shutdown, will ignore");
            return;
        }
        if (error != null) {
            DRMAgentLogger.e(TAG, "Error received: " + error.getMessage(), error);
        }
        if (future != null) {
            future.cancel(true);
        }
        // Cancels every job still in the queue with interruption, so their parts stop too.
        for (Future<?> job : queue) {
            job.cancel(true);
        }
        if (drmError != null) {
            ProgressListener listener = progressListener;
            if (listener != null) {
                listener.onError(drmError);
            }
        }
    }

    /**
     * Caches one part on a download pool thread and returns that part, retrying failures against
     * the retry budget shared by all parts.
     */
    private final class SegmentDownloader implements Callable<Object> {

        private Part segment;
        private DRMContentImpl content;

        public SegmentDownloader(DRMContentImpl content, Part segment) {
            this.segment = segment;
            this.content = content;
        }

        @Override
        public Object call() throws Exception {
            return downloadWithRetry();
        }

        /**
         * Returns the part both on success and when stopped by shutdown, a fatal error or an
         * interrupt; it throws only when the shared budget runs out. Example: with maxRetries 36
         * and 35 failures already counted, the next failure of any part makes 36, sets fatalError
         * and throws.
         */
        private Part downloadWithRetry() throws Exception {
            int failures = 0;
            boolean fileModified = false;

            while (true) {
                try {
                    // make sure we are still running.
                    if (!running) {
                        throw new InterruptedException("Shutdown detected, throwing exception as expected");
                    }
                    if (fatalError) {
                        throw new InterruptedException("Fatal error detected, throwing exception as expected");
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Interrupt detected, throwing exception as expected");
                    }

                    // For smooth streaming each part's cacheName is claimed through CacheManager
                    // before caching, retrying every 100 ms until the claim succeeds, and it is
                    // released in finally even if caching fails.
                    if (content.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING) {
                        while (!CacheManager.startDownload(segment.cacheName)) {
                            Thread.sleep(100L);
                        }
                        try {
                            cacheTask.cacheSegment(segment);
                        } finally {
                            CacheManager.finishDownload(segment.cacheName);
                        }
                    } else {
                        cacheTask.cacheSegment(segment);
                    }

                    // give back the retries used by this part
                    if (fileModified) {
                        // A part that failed twice and then succeeded takes 2 back off the shared
                        // counter; failures is above zero exactly when fileModified is set.
                        retryCount.addAndGet(-failures);
                    }

                    break;
                } catch (InterruptedException e) {
                    // shut down or interrupted, stop retrying
                    break;
                } catch (Exception e) {
                    DRMAgentLogger.e(TAG,
                                     "Error occurred while caching: " + e.getMessage(),
                                     e);

                    failures++;
                    // The count is global, so failures of different parts add up toward the same
                    // maxRetries.
                    int currentRetries = retryCount.incrementAndGet();

                    // Rethrow after maxRetries
                    if (currentRetries >= maxRetries) {
                        DRMAgentLogger.e(TAG, "Max retries reached, will abort cache retrieval");
                        fatalError = true;
                        throw e;
                    }

                    DRMAgentLogger.w(TAG,
                                     "Max retries not reached (" + currentRetries + "/" + maxRetries +
                                             "), will re-attempt cache retrieval");

                    if (retryWithDelay) {
                        DRMAgentLogger.w(TAG, "Will wait " + errorSleepSeconds
                                + " seconds before next cache retrieval re-attempt");
                        // The delay is errorSleepSeconds × 1000 ms, for example 5000 ms. An
                        // interrupt during this sleep leaves the method with InterruptedException,
                        // because the sibling catch does not cover code inside this handler.
                        Thread.sleep(errorSleepSeconds * 1000);
                        DRMAgentLogger.w(TAG, "Will re-attempt cache retrieval");
                    }

                    fileModified = true;
                }
            }

            return segment;
        }

    }

    /**
     * A {@link Callable} that schedules downloads for each of the segments that compose a specific
     * {@link DownloadJobSpec}.
     * If any segment cannot be downloaded, the remaining downloads are cancelled and the error is thrown.
     */
    public final class SegmentScheduler implements Callable<Object> {

        private DownloadJobSpec spec;
        private CountDownLatch latch;
        private ExecutorService executor;

        /**
         * The latch is the scheduler's jobLatch, and the executor is the shared download pool that
         * receives this job's parts.
         */
        public SegmentScheduler(DownloadJobSpec spec,
                                CountDownLatch latch,
                                ExecutorService executor) {
            this.spec = spec;
            this.latch = latch;
            this.executor = executor;
        }

        @Override
        public Object call() throws Exception {
            return scheduleSegments();
        }

        /**
         * Claims the video segment's name, submits a download for every part of the video segment
         * and of each track segment, releases the latch, and then waits for the parts in the order
         * they were submitted. On success it marks every segment complete and releases the claim;
         * the spec is returned in every case except a failed part.
         */
        private DownloadJobSpec scheduleSegments() throws Exception {

            // When the claim fails, nothing is downloaded and the spec comes back with
            // item.complete unchanged, which the consumer treats as a segment that was not cached.
            if (CacheManager.startDownload(spec.item.name)) {
                try {
                    List<Future<?>> futures = new ArrayList<Future<?>>();

                    // download all segments required at this point.
                    try {
                        // Video parts go first, then audio parts, then subtitle parts; all go to
                        // the same pool.
                        for (Part part : spec.item.parts) {
                            futures.add(executor.submit(new SegmentDownloader(content, part)));
                        }
                        for (Segment secondary : spec.primaryTracks) {
                            for (Part part : secondary.parts) {
                                futures.add(executor.submit(new SegmentDownloader(content, part)));
                            }
                        }
                        for (Segment secondary : spec.secondaryTracks) {
                            for (Part part : secondary.parts) {
                                futures.add(executor.submit(new SegmentDownloader(content, part)));
                            }
                        }

                        DRMAgentLogger.d(TAG,
                                         "All downloads queued (%d in total), will allow more jobs to be added",
                                         futures.size());
                    } finally {
                        // Counted down in finally, so the waiting scheduler is released even if
                        // submitting a part throws.
                        latch.countDown();
                    }

                    try {
                        // wait for completion of downloads.
                        if (!running) {
                            throw new InterruptedException("Shutdown detected, throwing exception as expected");
                        }
                        if (fatalError) {
                            throw new InterruptedException("Fatal error detected, throwing exception as expected");
                        }
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Interrupt detected, throwing exception as expected");
                        }

                        // Before each wait it checks for shutdown, a fatal error or an interrupt;
                        // the first part to fail sets fatalError, which also stops the other jobs
                        // at their next check.
                        for (Future<?> future : futures) {

                            // ensure we are not shutdown
                            if (!running) {
                                throw new InterruptedException("Shutdown detected, throwing exception as expected");
                            }
                            if (fatalError) {
                                throw new InterruptedException("Fatal error detected, throwing exception as expected");
                            }
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException("Interrupt detected, throwing exception as expected");
                            }

                            try {
                                // Each downloader returns its part, so the log shows the part's
                                // target and the index of the segment it belongs to.
                                Part p = (Part) future.get();
                                DRMAgentLogger.d(TAG, "Downloaded: " + p.target + "(" + p.segment.index + ")");
                            } catch (ExecutionException ee) {
                                // One failed part cancels every download of this job with
                                // interruption, and its cause is thrown again; a cause that is not
                                // an Exception is wrapped as UNEXPECTED_CONTENT_ERROR.
                                fatalError = true;
                                DRMAgentLogger.e(TAG,
                                                 "Got exception while downloading: "
                                                         + (ee.getCause() != null ? ee.getCause()
                                                                                      .getMessage()
                                                                                     : "NULL"),
                                                 (ee.getCause() != null ? ee.getCause()
                                                                           : ee));

                                // cancel all other downloads
                                for (Future<?> targetFuture : futures) {
                                    targetFuture.cancel(true);
                                }

                                throw (ee.getCause() instanceof Exception ? (Exception) ee.getCause()
                                                                         : new DRMAgentException("Error occurred while retrieving target: "
                                                                                 + ee.getCause()
                                                                                     .getMessage(),
                                                                                                 DRMError.UNEXPECTED_CONTENT_ERROR,
                                                                                                 ee.getCause()));
                            }
                        }

                        // update all
                        spec.item.complete = true;

                        // Segments are marked complete only after every part's future returned
                        // without an error; an interrupt leaves them all unmarked.
                        for (Segment secondary : spec.primaryTracks) {
                            secondary.complete = true;
                        }
                        for (Segment secondary : spec.secondaryTracks) {
                            secondary.complete = true;
                        }
                    } catch (InterruptedException ie) {
                        // Interruption is not an error here: the remaining downloads are cancelled
                        // and the spec is returned normally with its segments left incomplete.
                        DRMAgentLogger.v(TAG, "Received interruption while scheduling downloads, will return");

                        // cancel all other downloads
                        for (Future<?> targetFuture : futures) {
                            targetFuture.cancel(true);
                        }
                    }
                } finally {
                    // Releases the claim on the segment name in every case once it was taken, so a
                    // later job can claim the same segment.
                    CacheManager.finishDownload(spec.item.name);
                }
            }

            DRMAgentLogger.d(TAG, "Completed download job for %d",
                             spec.item.index);
            // The returned spec is what the consumer gets from the job's future; it reads
            // item.complete, index and duration from it.
            return spec;
        }
    }

}
