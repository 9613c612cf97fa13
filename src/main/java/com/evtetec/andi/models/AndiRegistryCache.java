package com.evtetec.andi.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evtetec.andi.context.AndiRegistryStorageContext;
import com.evtetec.andi.context.AndiSystemContext;
import com.evtetec.andi.exceptions.AndiDeviceNotFoundException;
import com.evtetec.andi.exceptions.AndiLastActiveUserNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * The registries of the other installed applications that use ANDI, read from their registry
 * files, so that a new registry can take over the device and the most recent user.
 */
public class AndiRegistryCache {

    private final AndiSystemContext systemContext;
    private final List<AndiRegistry> registries = new ArrayList<>();
    private final List<AppStatus> appStatuses = new ArrayList<>();

    public AndiRegistryCache(AndiSystemContext systemContext) {
        this.systemContext = systemContext;
    }

    /**
     * Reads the registry of every other installed package that has one.
     *
     * @throws PackageManager.NameNotFoundException when this application's own package is unknown
     */
    public synchronized void updateFromPackageManager() throws PackageManager.NameNotFoundException {
        clear();
        String ownPackage = systemContext.getPackageInfo().packageName;
        for (PackageInfo info : systemContext.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(ownPackage)) {
                continue;
            }
            try {
                Context packageContext = systemContext.getOSContext().createPackageContext(info.packageName, 0);
                SharedPreferences preferences = packageContext.getSharedPreferences(AndiRegistryStorageContext.FILE_NAME, Context.MODE_PRIVATE);
                String json = preferences.getString(AndiRegistryStorageContext.DATA_KEY, "");
                if (json.isEmpty() || json.equals("{}")) {
                    continue;
                }
                AndiRegistry registry = systemContext.getGson().fromJson(json, AndiRegistry.class);
                registries.add(registry);
                appStatuses.add(AppStatus.of(info.packageName, registry.getLastUpdatedTimestamp()));
            } catch (Exception e) {
                Log.d("andi", "No readable registry in " + info.packageName + ": " + e);
            }
        }
    }

    /**
     * The device of the most recently updated registry.
     */
    public synchronized AndiDevice findDevice() throws AndiDeviceNotFoundException {
        AndiRegistry latest = null;
        for (AndiRegistry registry : registries) {
            if (registry.isNew()) {
                continue;
            }
            if (latest == null || registry.getLastUpdatedTimestamp() > latest.getLastUpdatedTimestamp()) {
                latest = registry;
            }
        }
        if (latest == null) {
            throw new AndiDeviceNotFoundException();
        }
        return latest.getDevice();
    }

    /**
     * The last active user of the most recently updated registry that has one.
     */
    public synchronized AndiUser getMostRecentAndiUser() throws AndiLastActiveUserNotFoundException {
        AndiUser latest = null;
        for (AndiRegistry registry : registries) {
            try {
                AndiUser user = registry.getLastActiveAndiUser();
                if (latest == null || user.getLastUpdatedTimestamp() > latest.getLastUpdatedTimestamp()) {
                    latest = user;
                }
            } catch (AndiLastActiveUserNotFoundException e) {
                // this registry has no user yet
            }
        }
        if (latest == null) {
            throw new AndiLastActiveUserNotFoundException();
        }
        return latest;
    }

    public synchronized List<AppStatus> getAppStatuses() {
        return new ArrayList<>(appStatuses);
    }

    public synchronized void clear() {
        registries.clear();
        appStatuses.clear();
    }
}
