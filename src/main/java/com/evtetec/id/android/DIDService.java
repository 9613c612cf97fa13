/*
 * Runs a background service that keeps a guest session current: onCreate registers a local
 * broadcast receiver, starts the initial token refresh, schedules a low-trust notice and listens
 * for app foreground and background changes, and onDestroy tears these down. onCreate, onDestroy,
 * onBind, onStartCommand and onReceive each pass through nested layers: a counting aspect outside
 * and, except for onBind, a trace aspect inside, each handed a closure that calls the next static
 * body. Session-result broadcasts trigger a token refresh, a config reload and a new low-trust
 * timer, handled one at a time under a single-permit semaphore. The low-trust timer lives on a
 * one-thread scheduler and is cancelled before each reschedule.
 */
package com.evtetec.id.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.evtetec.id.android.annotation.DIDTrace;
import com.evtetec.id.android.annotation.TraceAspect;
import com.evtetec.id.android.constants.DIDResponseCode;
import com.evtetec.id.android.localization.DIDLocalizationAndConfigManager;
import com.evtetec.id.android.log.DIDInvocationCountAspect;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class DIDService extends Service
{
	/**
	 * Static descriptions of the four wrapped lifecycle methods, filled by ajc$preClinit in the
	 * static block so they exist before any method builds its JoinPoint.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;

	/**
	 * Set to the service itself in onCreate; the low-trust runnable and the session calls read it,
	 * so it is null until onCreate runs.
	 */
	Context context;
	/**
	 * One permit, so broadcasts are handled one at a time; shared by every onReceive of the single
	 * receiver instance.
	 */
	private final Semaphore silentMethodSemaphore = new Semaphore(1);
	private final DIDWebReceiver didWebReceiver = new DIDWebReceiver();
    /**
     * Single thread used only for the low-trust timer; shutdownNow in onDestroy makes later
     * schedule calls throw RejectedExecutionException.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Null until the first schedule; kept so the pending timer can be cancelled before
	 * rescheduling or on destroy.
	 */
	private ScheduledFuture<?> lowTrustFuture;

    static
    {
        ajc$preClinit();
    }

    static final String TAG = DIDService.class.getSimpleName();
    /**
     * Started at background priority in onCreate and quit in onDestroy.
     */
    private HandlerThread handlerThread;

    /**
     * Held in a field so onDestroy can remove the same listener object that onCreate added.
     */
    protected DIDForeground.Listener applicationVisibilityListener;

    // Static join point descriptions used by the aspects woven around the lifecycle methods.
    private static void ajc$preClinit()
    {
        Factory factory = new Factory("DIDService.java", DIDService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.evtetec.id.android.DIDService", "", "", "", "void"), 48);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onDestroy", "com.evtetec.id.android.DIDService", "", "", "", "void"), 82);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onBind", "com.evtetec.id.android.DIDService", "android.content.Intent",
                "intent", "", "android.os.IBinder"), 93);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onStartCommand", "com.evtetec.id.android.DIDService",
                "android.content.Intent:int:int", "intent:flags:startId", "", "int"), 102);
    }

	/**
	 * Receiver for the local session-result broadcast; the service holds one instance and
	 * registers it only between onCreate and onDestroy.
	 */
	class DIDWebReceiver extends BroadcastReceiver
	{
		private static JoinPoint.StaticPart ajc$tjp_0;

		static
		{
			ajc$preClinit();
		}

		private static void ajc$preClinit()
		{
			Factory factory = new Factory("DIDService.java", DIDWebReceiver.class);
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "onReceive", "com.evtetec.id.android.DIDService$DIDWebReceiver",
					"android.content.Context:android.content.Intent", "context:intent", "", "void"), 162);
		}

		private DIDWebReceiver()
		{
		}

		/**
		 * Real onReceive body; being static, it reaches service state through receiver.outer().
		 * Broadcasts with any other action are ignored.
		 */
		static final void onReceive_aroundBody0(DIDWebReceiver receiver, Context context, Intent intent, JoinPoint point)
		{
			String action = intent.getAction();

			if (action.equals("com.evtetec.id.android.ACTION"))
			{
				boolean acquired = false;
				try
				{
                    DIDLogger.d(TAG, "Acquiring DIDWebReceiver semaphore");
                    // Waits at most 5 seconds for the single permit while another broadcast is
                    // being handled, and skips this broadcast if the permit is not obtained.
                    acquired = receiver.outer().silentMethodSemaphore.tryAcquire(5, TimeUnit.SECONDS);

                    if (!acquired)
                    {
                        DIDLogger.d(TAG, "DIDWebReceiver semaphore not acquired");
                        return;
                    }

                    // A missing extra reads as the default value given here.
                    int resultCode = intent.getIntExtra("com.evtetec.id.android.RESULT", 34);

                    // These four result codes lead to an immediate token refresh followed by a
                    // localization and config reload; any other code is only logged.
                    if (resultCode == DIDResponseCode.RESULT_LOGGED_IN || resultCode == DIDResponseCode.RESULT_PROFILE_UPDATE || resultCode == DIDResponseCode.RESULT_REAUTH || resultCode == DIDResponseCode.RESULT_REFRESH_GUEST_DATA_SUCCESS)
                    {
                        receiver.outer().scheduleTokenRefresh();

                        DIDLocalizationAndConfigManager.getInstance().load(context);
                    }
                    else
                    {
                        DIDLogger.d(TAG,"Unhandled resultCode: " + resultCode);
                    }

                    // Runs for every result code once the permit is held, so the low-trust timer
                    // follows the latest token state.
                    receiver.outer().scheduleLowTrust();
				}
				catch (Exception e)
				{
                    // Any failure is logged and swallowed, and the finally block still releases
                    // the permit if it was acquired.
                    DIDLogger.logException(TAG,e);
				}
                finally
                {
                    // Releases only when this call acquired, so a timed-out wait never adds a
                    // permit beyond the single one.
                    if (acquired)
                    {
                        DIDLogger.d(TAG,"Releasing DIDWebReceiver semaphore");
                        receiver.outer().silentMethodSemaphore.release();
                    }
                }
			}
		}

		/**
		 * Middle layer: hands the real body to the trace aspect as a closure; anything thrown
		 * leaves through rethrow unchanged.
		 */
		static final void onReceive_aroundBody2(DIDWebReceiver receiver, Context context, Intent intent, JoinPoint point)
		{
			try
			{
				TraceAspect aspect = TraceAspect.aspectOf();
				Object[] state = {receiver, context, intent, point};
				aspect.weaveJoinPoint(new DIDService$DIDWebReceiver$AjcClosure1(state).linkClosureAndJoinPoint(69648));
			}
			catch (Throwable throwable)
			{
				throw receiver.rethrow(throwable);
			}
		}

		/**
		 * Entry point: builds the join point from the static description and gives the counting
		 * aspect a closure that reaches the traced layer.
		 */
		@Override
		@DIDTrace
		@DIDInternalElement
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, context, intent);
				DIDInvocationCountAspect aspect = DIDInvocationCountAspect.aspectOf();
				Object[] state = {this, context, intent, point};
				aspect.weaveJoinPoint(new DIDService$DIDWebReceiver$AjcClosure3(state).linkClosureAndJoinPoint(69648));
			}
			catch (Throwable throwable)
			{
				throw rethrow(throwable);
			}
		}

		/**
		 * Throws the given Throwable as is; the unchecked cast to T is erased, so checked
		 * exceptions pass without being declared or wrapped. The return type lets callers write
		 * throw rethrow(...) so each catch block visibly ends.
		 */
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
		{
			throw (T) thrown;
		}

		/**
		 * Gives the static bodies the enclosing service, which they cannot reach through
		 * DIDService.this.
		 */
		private DIDService outer()
		{
			return DIDService.this;
		}
	}

	/**
	 * Binder handed to local clients so they can call getService for the running instance.
	 */
	protected class SessionBinder extends Binder
	{
		protected DIDService getService()
		{
			return DIDService.this;
		}
	}

	/**
	 * One binder serves every onBind call, whatever the intent.
	 */
	private final IBinder binder = new SessionBinder();

    /**
     * Real onCreate body; the base Service.onCreate runs first, and context is set before any call
     * below uses it.
     */
    static final void onCreate_aroundBody0(final DIDService service, JoinPoint point)
	{
		service.superOnCreate();

        service.context = service;

        service.handlerThread = new HandlerThread(TAG,Process.THREAD_PRIORITY_BACKGROUND);
        service.handlerThread.start();

		IntentFilter filter = new IntentFilter("com.evtetec.id.android.ACTION");

        // Registers for the same action onReceive checks; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(service.context).registerReceiver(service.didWebReceiver, filter);

        // Starts the session refresh for an already logged-in guest; the foreground listener
        // repeats this each time the app returns.
        DIDSessionManager.sharedInstance(service.context).scheduleInitialRefreshForLoggedInGuest();

        // First low-trust timer, based on the token state at creation; later broadcasts replace
        // it.
        service.scheduleLowTrust();

        DIDForeground foreground = DIDForeground.init(service.context);

        // Foreground restarts the session refresh, and background shuts the session manager down.
        service.applicationVisibilityListener = new DIDForeground.Listener()
        {
            @Override
            public void onBecameForeground()
            {
                DIDLogger.d(TAG, "The app became foreground");
                DIDSessionManager.sharedInstance(service.context).scheduleInitialRefreshForLoggedInGuest();
            }

            @Override
            public void onBecameBackground()
            {
                DIDLogger.d(TAG, "The app went into the background.");
                DIDSessionManager.sharedInstance(service.context).shutdown();
            }
        };

        foreground.addListener(service.applicationVisibilityListener);
	}

    /**
     * Middle layer for onCreate: hands the real body to the trace aspect and rethrows any failure
     * unchanged.
     */
    static final void onCreate_aroundBody2(DIDService service, JoinPoint point)
    {
        try
        {
            TraceAspect aspect = TraceAspect.aspectOf();
            Object[] state = {service, point};
            aspect.weaveJoinPoint(new DIDService$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Entry point: the counting aspect gets a closure that reaches the traced layer, which reaches
     * the real body.
     */
    @Override
    @DIDTrace
    @DIDInternalElement
    public void onCreate()
	{
        try
        {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            DIDInvocationCountAspect aspect = DIDInvocationCountAspect.aspectOf();
            Object[] state = {this, point};
            aspect.weaveJoinPoint(new DIDService$AjcClosure3(state).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
	}

    /**
     * Real onDestroy body: the low-trust timer is cancelled before the scheduler is shut down, and
     * the receiver and listener added in onCreate are removed so neither calls into a destroyed
     * service.
     */
    static final void onDestroy_aroundBody4(DIDService service, JoinPoint point)
	{
		service.superOnDestroy();

        service.handlerThread.quit();

        service.cancelLowTrust();

        service.scheduler.shutdownNow();

        LocalBroadcastManager.getInstance(service.context).unregisterReceiver(service.didWebReceiver);

        DIDLogger.d(TAG,"DIDService destroy(). RemoveListener for DIDForeground");
        DIDForeground.init(service.context).removeListener(service.applicationVisibilityListener);
	}

    /**
     * Middle layer for onDestroy, same shape as the onCreate one.
     */
    static final void onDestroy_aroundBody6(DIDService service, JoinPoint point)
    {
        try
        {
            TraceAspect aspect = TraceAspect.aspectOf();
            Object[] state = {service, point};
            aspect.weaveJoinPoint(new DIDService$AjcClosure5(state).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    @DIDTrace
    @DIDInternalElement
    public void onDestroy()
	{
        try
        {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
            DIDInvocationCountAspect aspect = DIDInvocationCountAspect.aspectOf();
            Object[] state = {this, point};
            aspect.weaveJoinPoint(new DIDService$AjcClosure7(state).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
	}

    /**
     * Real onBind body: returns the shared binder and ignores the intent.
     */
    static final IBinder onBind_aroundBody8(DIDService service, Intent intent, JoinPoint point)
	{
		return service.binder;
	}

	/**
	 * Only the counting aspect wraps onBind; with no trace layer, its closure calls the body
	 * directly.
	 */
	@Override
    @DIDInternalElement
    public IBinder onBind(Intent intent)
	{
        try
        {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, intent);
            DIDInvocationCountAspect aspect = DIDInvocationCountAspect.aspectOf();
            Object[] state = {this, intent, point};
            return (IBinder) aspect.weaveJoinPoint(new DIDService$AjcClosure9(state).linkClosureAndJoinPoint(69648));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
	}

    /**
     * START_STICKY asks the system to recreate the service after it is killed; that restart may
     * pass a null intent, which this body never reads.
     */
    static final int onStartCommand_aroundBody10(DIDService service, Intent intent, int flags, int startId, JoinPoint point)
	{
		return START_STICKY;
	}

    /**
     * Boxes flags and startId into the state array and unboxes the aspect's Object result back to
     * int.
     */
    static final int onStartCommand_aroundBody12(DIDService service, Intent intent, int flags, int startId, JoinPoint point)
    {
        try
        {
            TraceAspect aspect = TraceAspect.aspectOf();
            Object[] state = {service, intent, Conversions.intObject(flags), Conversions.intObject(startId), point};
            return Conversions.intValue(aspect.weaveJoinPoint(new DIDService$AjcClosure11(state)
                    .linkClosureAndJoinPoint(69648)));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    @DIDTrace
    @DIDInternalElement
	public int onStartCommand(Intent intent, int flags, int startId)
	{
        try
        {
            // Packs intent, flags and startId into one argument array for the join point.
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this,
                    new Object[]{intent, Conversions.intObject(flags), Conversions.intObject(startId)});
            DIDInvocationCountAspect aspect = DIDInvocationCountAspect.aspectOf();
            Object[] state = {this, intent, Conversions.intObject(flags), Conversions.intObject(startId), point};
            return Conversions.intValue(aspect.weaveJoinPoint(new DIDService$AjcClosure13(state)
                    .linkClosureAndJoinPoint(69648)));
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
	}

	/**
	 * Replaces any pending low-trust timer with one set to the token's remaining seconds, or
	 * leaves none when there is no token or it is already low trust. Example: 300 seconds left
	 * gives a run at 300 s, and a non-positive value makes the scheduler run it at once.
	 */
	private void scheduleLowTrust()
	{

        cancelLowTrust();

        DIDGuest guest = DIDGuest.getInstance();

        if (guest.hasToken() && !guest.getToken().getLowTrust())
        {

            long seconds = guest.getToken().secondsUntilLowTrust();

            DIDLogger.d(TAG, "Scheduling low trust in " + seconds + " sec");

            try
            {
                lowTrustFuture = scheduler.schedule(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DIDGuest guest = DIDGuest.getInstance();

                        // Rechecked at run time, so nothing is sent if the token is gone or not
                        // yet low trust when the timer fires.
                        if (guest.hasToken() && guest.getToken().getLowTrust())
                        {
                            DIDSessionDelegateManager.getInstance().sendResponse(context, new DIDResponse(20, new DIDRequest(517)));
                        }
                    }
                }, seconds, TimeUnit.SECONDS);
            }
            catch (RejectedExecutionException e)
            {
                // Reached once onDestroy has shut the scheduler down; no timer is set and the
                // failure is only logged.
                DIDLogger.logException(TAG, e);
            }
        }
    }

    /**
     * cancel(true) also interrupts a run in progress; cancelling a finished future does nothing,
     * and the field keeps pointing at it.
     */
    private void cancelLowTrust()
    {
        if (lowTrustFuture != null)
        {
            lowTrustFuture.cancel(true);
        }
    }

	/**
	 * Asks the session manager for a token refresh right away; nothing is scheduled here.
	 */
	private void scheduleTokenRefresh()
	{
        DIDSessionManager.sharedInstance(context).internalTokenRefresh();
	}

    /**
     * When the user removes the app's task, the service stops itself before the default handling
     * runs.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        stopSelf();

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Same throw-as-is helper as the receiver's, made static for the static layers.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Lets the static onCreate body call Service.onCreate, which a static method cannot reach
     * through super.
     */
    private void superOnCreate()
    {
        super.onCreate();
    }

    /**
     * Same bridge for Service.onDestroy, used by the static onDestroy body.
     */
    private void superOnDestroy()
    {
        super.onDestroy();
    }
}
