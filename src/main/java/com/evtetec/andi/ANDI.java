/*
 * Keeps a single ANDI object per process and gives an Android app access to its registry and its
 * opaque data stores. createInstance must run first: the constructor wraps the Context in a system
 * context, then initializeDataStores builds a registry cache from the package manager, the
 * registry store, an application data store, and user and profile data stores keyed by the
 * registry's last active user and profile. The public methods read or update these stores. Each
 * checked storage, registry, user or profile failure they catch is rethrown as
 * AndiSystemUnavailableException. setPlayerID is the one call that changes both the registry and
 * the profile data store.
 */
package com.evtetec.andi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evtetec.andi.context.AndiApplicationOpaqueDataStorageContext;
import com.evtetec.andi.context.AndiProfileOpaqueDataStorageContext;
import com.evtetec.andi.context.AndiRegistryStorageContext;
import com.evtetec.andi.context.AndiSystemContext;
import com.evtetec.andi.context.AndiUserOpaqueDataStorageContext;
import com.evtetec.andi.exceptions.AndiDeviceNotFoundException;
import com.evtetec.andi.exceptions.AndiInstanceNotInitializedException;
import com.evtetec.andi.exceptions.AndiInvalidAndiUserException;
import com.evtetec.andi.exceptions.AndiInvalidIdFormat;
import com.evtetec.andi.exceptions.AndiInvalidProfileIdException;
import com.evtetec.andi.exceptions.AndiLastActiveProfileNotFoundException;
import com.evtetec.andi.exceptions.AndiLastActiveUserNotFoundException;
import com.evtetec.andi.exceptions.AndiMaxAppDataSizeException;
import com.evtetec.andi.exceptions.AndiProfileNotFoundException;
import com.evtetec.andi.exceptions.AndiRegistryNotFoundException;
import com.evtetec.andi.exceptions.AndiStorageUnavailableException;
import com.evtetec.andi.exceptions.AndiSystemUnavailableException;
import com.evtetec.andi.exceptions.AndiUserNotFoundException;
import com.evtetec.andi.models.AndiApplicationOpaqueDataStore;
import com.evtetec.andi.models.AndiProfile;
import com.evtetec.andi.models.AndiProfileOpaqueDataStore;
import com.evtetec.andi.models.AndiRegistry;
import com.evtetec.andi.models.AndiRegistryCache;
import com.evtetec.andi.models.AndiRegistryStore;
import com.evtetec.andi.models.AndiUser;
import com.evtetec.andi.models.AndiUserOpaqueDataStore;
import com.evtetec.andi.models.AppStatus;
import com.evtetec.andi.utils.AndiDandiGenerator;
import com.evtetec.andi.utils.AndiProfileIdValidator;
import com.evtetec.andi.utils.GsonUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * Primary access point for an Android application to interact with ANDI. This
 * class manages the ANDI data stores and the registry for the application.
 *
 */
public class ANDI implements IAndi {
	public static final String LOG_TAG = "andi";
	public static final String ANDI_VERSION = "1";
	/**
	 * Shared by every instance and handed to AndiSystemContext in the constructor.
	 */
	private static Gson gson = GsonUtils.createGson();
	private static final String DEFAULT_SHARED_USER_ID = "com.evtetec.andi";
	private String sharedUserId = DEFAULT_SHARED_USER_ID;

	/**
	 * Stays null until createInstance has built every store, and getInstance throws while it is
	 * null.
	 */
	private volatile static ANDI andiInstance;
	/**
	 * Guards creating the instance, building the stores and reading the instance, so none of these
	 * can overlap.
	 */
	private static final Object initLock = new Object() {
	};
	/**
	 * Becomes true only as the last step of a setup run that threw nothing, so a failed run can be
	 * repeated in full.
	 */
	private volatile boolean initialized = false;

	private AndiSystemContext andiSystemContext;
	private AndiRegistryStore andiRegistryStore;
	private AndiApplicationOpaqueDataStore andiApplicationOpaqueDataStore;
	private AndiUserOpaqueDataStore andiUserOpaqueDataStore;
	private AndiProfileOpaqueDataStore andiProfileOpaqueDataStore;

	// Prevent direct instantiation.
	private ANDI(Context context) {
		// Only the system context is built here. All store fields stay null until
		// initializeDataStores succeeds.
		andiSystemContext = new AndiSystemContext(context, gson);
		Log.d(LOG_TAG, "AndiSystemContext created");
	}

	/**
	 * Gets the singleton ANDI instance. Only what is defined in the class ANDIApi
	 * is accessible through this method.
	 *
	 * @return the ANDI instance.
	 * @throws AndiInstanceNotInitializedException
	 *             if ANDI is not initialized.
	 */
	public static ANDIApi getInstance() throws AndiInstanceNotInitializedException {
		// The lookup runs under the lock. The throw happens after the lock is released, so an
		// uncreated instance is reported without holding it.
		synchronized (initLock) {
			if (andiInstance != null) {
				return andiInstance;
			}
		}
		throw new AndiInstanceNotInitializedException();
	}

	/**
	 * Initializes the ANDI instance and returns it.
	 *
	 * @param context
	 *            the Application or Activity Context
	 * @return the initialized ANDI instance.
	 * @throws AndiSystemUnavailableException
	 *             if creation fails
	 */
	public static synchronized ANDIApi createInstance(Context context) throws AndiSystemUnavailableException {
		// Runs while holding both the ANDI class monitor and initLock. The nested
		// initializeDataStores call takes initLock again, which works because Java monitors are
		// reentrant.
		synchronized (initLock) {
			if (andiInstance == null) {
				ANDI instance = new ANDI(context);
				// Kept only once its stores are built, so a call after a failed setup tries again.
				// Later calls return the existing instance without calling this again.
				instance.initializeDataStores();
				andiInstance = instance;
			}
			return andiInstance;
		}

	}

	/**
	 * Initializes the registry store, application store, user store and profile
	 * store.
	 *
	 * @throws AndiSystemUnavailableException
	 *             if initialization fails
	 */
	public void initializeDataStores() throws AndiSystemUnavailableException {
		synchronized (initLock) {
			// After one successful run, later calls do nothing, so the stores and the cached
			// registry are not rebuilt.
			if (initialized) {
				return;
			}
			try {

				AndiRegistryCache registryCache = new AndiRegistryCache(andiSystemContext);
				// Can throw PackageManager.NameNotFoundException, which the outer catch turns into
				// AndiSystemUnavailableException.
				registryCache.updateFromPackageManager();
				AndiRegistryStorageContext registryStorageContext = new AndiRegistryStorageContext(andiSystemContext);
				andiRegistryStore = new AndiRegistryStore(registryStorageContext, registryCache);
				Log.d(LOG_TAG, "AndiRegistryStore store created");

				AndiApplicationOpaqueDataStorageContext appStorageContext = new AndiApplicationOpaqueDataStorageContext(
						andiSystemContext);
				andiApplicationOpaqueDataStore = new AndiApplicationOpaqueDataStore(appStorageContext);
				Log.d(LOG_TAG, "AndiApplicationStore created");

				Log.d(LOG_TAG, "Loading own registry");
				// Loads this app's own registry. The user and profile stores below are keyed by
				// its last active entries.
				AndiRegistry ownRegistry = andiRegistryStore.getMyRegistry();
				// Stores a registry made just now, so the device keeps its id in later processes.
				andiRegistryStore.save();
				Log.d(LOG_TAG, "Got my own registry");

				AndiUser lastActiveUser = null;
				AndiProfile lastActiveProfile = null;
				// A registry with no last active user or profile cannot key the user and profile
				// stores, so setup fails instead of continuing.
				try {
					Log.d(LOG_TAG, "Finding last active user");
					lastActiveUser = ownRegistry.getLastActiveAndiUser();
					Log.d(LOG_TAG, "Found user!");
					Log.d(LOG_TAG, "Finding last active profile");
					lastActiveProfile = ownRegistry.getLastActiveAndiProfile();
					Log.d(LOG_TAG, "Found profile!");
				}
				catch (AndiLastActiveUserNotFoundException e) {
					e.printStackTrace();
					throw new AndiSystemUnavailableException(e);
				}
				catch (AndiLastActiveProfileNotFoundException e) {
					e.printStackTrace();
					throw new AndiSystemUnavailableException(e);
				}

				// Reaching this line means both lookups above returned without throwing.
				Log.d(LOG_TAG, "Initializing AndiUserStore with ID: " + lastActiveUser.getAndiUserId());
				AndiUserOpaqueDataStorageContext andiUserStorageContext = new AndiUserOpaqueDataStorageContext(
						andiSystemContext, lastActiveUser.getAndiUserId());
				andiUserOpaqueDataStore = new AndiUserOpaqueDataStore(andiUserStorageContext);

				Log.d(LOG_TAG, "Initializing AndiProfileStore with existing ID: " + lastActiveProfile.getAndiProfileId());
				AndiProfileOpaqueDataStorageContext andiProfileStorageContext = new AndiProfileOpaqueDataStorageContext(
						andiSystemContext, lastActiveProfile.getAndiProfileId());
				andiProfileOpaqueDataStore = new AndiProfileOpaqueDataStore(andiProfileStorageContext);

			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw new AndiSystemUnavailableException(e);
			}
			catch (AndiInvalidAndiUserException e) {
				e.printStackTrace();
				throw new AndiSystemUnavailableException(e);
			}
			catch (AndiInvalidProfileIdException e) {
				e.printStackTrace();
				throw new AndiSystemUnavailableException(e);
			}
			catch (AndiRegistryNotFoundException e) {
				e.printStackTrace();
				throw new AndiSystemUnavailableException(e);
			}
			catch (AndiStorageUnavailableException e) {
				e.printStackTrace();
				throw new AndiSystemUnavailableException(e);
			}
			// Skipped whenever any step above throws, so initialized stays false after a partial
			// setup.
			initialized = true;
		}
	}

	@Override
	public void setAppData(String appData) throws AndiMaxAppDataSizeException, AndiSystemUnavailableException {
		try {
			// Encodes with the platform default charset, and appData decodes with the same
			// default, so the string comes back unchanged. A null appData fails here. A size over
			// the limit reaches the caller as AndiMaxAppDataSizeException.
			andiApplicationOpaqueDataStore.setOpaqueData(appData.getBytes());
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public void removeAppData() throws AndiSystemUnavailableException {
		try {
			// Clears only the application data. The registry, user and profile stores are left
			// unchanged.
			andiApplicationOpaqueDataStore.hardReset();
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public String andid() throws AndiSystemUnavailableException {
		try {
			// Reads the device id from the registry store each time and keeps no copy of it in
			// this class.
			return andiRegistryStore.getAndiDevice().getDeviceId();
		}
		catch (AndiDeviceNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public String andiu() throws AndiSystemUnavailableException {
		try {
			// Asks the registry again on every call, so the result follows any user change saved
			// since setup.
			AndiRegistry ownRegistry = andiRegistryStore.getMyRegistry();
			AndiUser lastActiveUser = ownRegistry.getLastActiveAndiUser();
			return lastActiveUser.getAndiUserId();
		}
		catch (AndiLastActiveUserNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiRegistryNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	/**
	 * Neither ANDIApi nor IAndi declares this method, so a caller holding the ANDIApi returned by
	 * getInstance must cast to reach it.
	 */
	public String appData() throws AndiSystemUnavailableException {
		try {
			byte[] appDataBytes = andiApplicationOpaqueDataStore.getOpaqueData();
			return new String(appDataBytes);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public String dandi() throws AndiSystemUnavailableException {
		// Derived from andid, so it fails in exactly the cases where andid fails.
		return AndiDandiGenerator.generate(andid());
	}

	@Override
	public String playerID() throws AndiSystemUnavailableException {
		try {
			AndiRegistry ownRegistry = andiRegistryStore.getMyRegistry();
			AndiUser lastActiveUser = ownRegistry.getLastActiveAndiUser();
			// Takes the profile through the last active user. playerSec instead asks the registry
			// directly for its last active profile.
			AndiProfile lastActiveProfile = lastActiveUser.getLastActiveAndiProfile();
			return lastActiveProfile.getAndiProfileId();
		}
		catch (AndiRegistryNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiLastActiveUserNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public String playerSec() throws AndiSystemUnavailableException {
		try {
			AndiRegistry ownRegistry = andiRegistryStore.getMyRegistry();
			// Asks the registry directly rather than going through the last active user as
			// playerID does. It can therefore report a missing profile, which playerID does not
			// catch.
			AndiProfile lastActiveProfile = ownRegistry.getLastActiveAndiProfile();
			return lastActiveProfile.getAndiProfileSec();
		}
		catch (AndiRegistryNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiLastActiveUserNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiLastActiveProfileNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public void setPlayerID(String playerID) throws AndiSystemUnavailableException, AndiInvalidIdFormat {
		// Check that the player ID isn't already set as the current profile.
		boolean isAlreadyCurrentProfile = false;
		try {
			// When playerID is null, equals returns false, so null goes on to the validator.
			isAlreadyCurrentProfile = andiRegistryStore.getMyRegistry().getLastActiveAndiUser()
					.getLastActiveAndiProfile().getAndiProfileId().equals(playerID);
		}
		catch (AndiLastActiveUserNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiRegistryNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		// If it's already current, then do nothing.
		if (isAlreadyCurrentProfile) {
			return;
		}

		// Validate the new player ID.
		AndiProfileIdValidator.validate(playerID);
		// Set the new playerID.
		try {
			// The registry is swapped and saved before the profile data store. If the profile
			// store step throws, the registry has already been saved with the new id.
			andiRegistryStore.getMyRegistry().swapToProfile(playerID, true);
			andiRegistryStore.save();
			andiProfileOpaqueDataStore.swapToProfile(playerID);
			andiProfileOpaqueDataStore.save();
		}
		catch (AndiRegistryNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiProfileNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiLastActiveUserNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiUserNotFoundException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public String getRegistryAsJson() throws AndiSystemUnavailableException {
		try {
			// Serializes with the Gson held by the registry's storage context, not the static gson
			// field.
			return andiRegistryStore.getData().toJsonString(andiRegistryStore.getStorageContext().getGson());
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public AppStatus[] apps() throws AndiSystemUnavailableException {
		List<AppStatus> appStatuses = andiRegistryStore.getAppStatuses();
		// The array is sized to the list, so toArray fills it in place and returns it.
		return appStatuses.toArray(new AppStatus[appStatuses.size()]);
	}

	@Override
	public void wipeRegistry() throws AndiSystemUnavailableException {
		try {
			// Resets only the registry store. The other stores and the initialized flag stay as
			// they are.
			andiRegistryStore.hardReset();
		}
		catch (AndiStorageUnavailableException e) {
			e.printStackTrace();
			throw new AndiSystemUnavailableException(e);
		}
	}

	@Override
	public String getPackageName() {
		// Delegates to the system context built from the Context passed to createInstance.
		return andiSystemContext.getPackageName();
	}

	@Override
	public String version() {
		// Returns the fixed ANDI_VERSION constant; it is not read from the package.
		return ANDI_VERSION;
	}
}
