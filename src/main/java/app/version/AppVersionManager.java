/*
 * Keeps a local database of app entries and their groups in step with a remote menu, and builds
 * the lists that the launcher screens show. syncApps fetches the menu and splits each group's
 * items into version rows. It then merges groups before versions. mergeGroups and mergeVersions
 * compare incoming rows with the stored ones, write new or changed rows and delete the rest.
 * deleteVersions removes both the rows and each row's bundle folder under the cache directory. The
 * list queries drop hidden entries and web entries with no URL, and refresh the maintained flag of
 * each entry they keep.
 */
package app.version;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import app.launcher.AppLauncher;
import app.log.AppLogger;
import app.menu.MenuApi;
import app.network.ApiClient;
import app.bundle.files.BundleFiles;
import app.prefs.PrefKeys;
import app.util.FileUtils;

import mo.gov.iam.appdata.domain.AppDisplayType;
import mo.gov.iam.appdata.domain.AppGroup;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.greendao.AppGroupDao;
import mo.gov.iam.greendao.AppVersionDao;
import mo.gov.iam.greendao.GreenDaoManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppVersionManager {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance; the
     * class has no other fields, so the instance only carries the merge and sync methods.
     */
    public volatile static AppVersionManager instance;

    /**
     * The unsynchronized check skips the lock after the first call, and the second check inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static AppVersionManager getInstance() {
        if (null == instance) {
            synchronized (AppVersionManager.class) {
                if (null == instance) {
                    instance = new AppVersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * True when the version table holds at least one row of any display type; hidden rows count
     * too.
     */
    public static boolean hasAppVersions() {
        return GreenDaoManager.getInstance().getSession().getAppVersionDao().queryBuilder().count() > 0;
    }

    /**
     * Matches the app name column exactly; hidden or out-of-period entries still count.
     */
    public static boolean hasAppVersion(String appName) {
        return GreenDaoManager.getInstance().getSession().getAppVersionDao().queryBuilder()
                .where(AppVersionDao.Properties.AppName.eq(appName))
                .count() > 0;
    }

    /**
     * Returns the first row with this app name, or null when there is none; its maintained flag is
     * recomputed, and no hidden or web-URL filtering is applied.
     */
    public static AppVersion getVersionByAppName(String appName) {
        List<AppVersion> list = GreenDaoManager.getInstance().getSession().getAppVersionDao().queryBuilder()
                .where(AppVersionDao.Properties.AppName.eq(appName))
                .list();
        if (list.isEmpty()) {
            return null;
        }
        AppVersion appVersion = list.get(0);
        if (null != appVersion) {
            refreshVersionFlags(appVersion);
        }
        return appVersion;
    }

    /**
     * Same as getDisplayVersions(false), so no category entry is appended.
     */
    public static List<AppVersion> getVersions() {
        return getDisplayVersions(false);
    }

    /**
     * Re-parses the row's stored initial properties, then sets maintained to whether AppLauncher
     * reports the row within its valid period; this method itself writes nothing to the database.
     */
    public static void refreshVersionFlags(AppVersion appVersion) {
        appVersion.parseInitialProperties();

        if (AppLauncher.isWithinValidPeriod(appVersion)) {
            appVersion.setMaintained(true);
        } else {
            appVersion.setMaintained(false);
        }
    }

    /**
     * Unlike refreshVersionFlags, this persists the change at once by updating the row.
     */
    public static void clearNewFlag(AppVersion appVersion) {
        appVersion.setNewApp(false);
        GreenDaoManager.getInstance().getSession().getAppVersionDao().update(appVersion);
    }

    /**
     * Reads rows in Order column order. With the favorite setting on, only pinned ids are shown,
     * in pinned order; with it off, rows whose display type is FAVORITE are shown. newFlag records
     * whether some visible row left out of the result was recently added, and it feeds the
     * category entry appended when appCategory is true.
     */
    public static List<AppVersion> getDisplayVersions(boolean appCategory) {
        AppVersionDao appVersionDao = GreenDaoManager.getInstance().getSession().getAppVersionDao();
        List<AppVersion> list = appVersionDao.queryBuilder().orderAsc(AppVersionDao.Properties.Order).list();
        List<AppVersion> versions = new ArrayList<>();

        boolean newFlag = false;
        if (PrefKeys.appFavoriteSetting.getValue()) {
            LinkedHashMap<String, Boolean> appNames = getPinnedAppNames();
            // With no pins the result stays empty, and newFlag is only worked out when a category
            // entry will carry it.
            if (appNames.isEmpty()) {
                if (appCategory) {
                    // Stops at the first visible recently added row, since one is enough to set
                    // the flag.
                    for (AppVersion version : list) {
                        if (TextUtils.equals(version.getDisplay(), AppDisplayType.HIDDEN.name())) {
                            continue;
                        }
                        if (version.isRecentlyAdded()) {
                            newFlag = true;
                            break;
                        }
                    }
                }
            } else {
                // Visible pinned rows keyed by id, so the loop below can emit them in pinned order
                // rather than in table order.
                SimpleArrayMap<String, AppVersion> appVersionMap = new ArrayMap<>();
                for (AppVersion appVersion : list) {
                    if (TextUtils.equals(appVersion.getDisplay(), AppDisplayType.HIDDEN.name())) {
                        continue;
                    }
                    // Web entries lacking a URL are dropped before the pin check, so they neither
                    // appear nor set newFlag.
                    if (appVersion.isWeb() && !appVersion.hasWebUrl()) {
                        continue;
                    }

                    // Pinned keys are compared with getId, not with getAppName.
                    if (null != appNames.get(appVersion.getId())) {
                        refreshVersionFlags(appVersion);
                        appVersionMap.put(appVersion.getId(), appVersion);
                    } else {
                        if (!newFlag && appVersion.isRecentlyAdded()) {
                            newFlag = true;
                        }
                    }
                }
                // Walks the pins in saved order; e.g. pins ["b","a"] with table order a, b yield b
                // then a, and a pinned id with no visible row is skipped.
                for (String appName : appNames.keySet()) {
                    AppVersion version = appVersionMap.get(appName);
                    if (null != version) {
                        versions.add(version);
                    }
                }
            }
        } else {
            // With the favorite setting off, membership comes from each row's display type instead
            // of the saved pins.
            for (AppVersion appVersion : list) {
                if (appVersion.isWeb() && !appVersion.hasWebUrl()) {
                    continue;
                }

                if (TextUtils.equals(appVersion.getDisplay(), AppDisplayType.FAVORITE.name())) {
                    refreshVersionFlags(appVersion);
                    versions.add(appVersion);
                } else {
                    // Once set, the flag is never cleared, so later rows need no check.
                    if (!newFlag) {
                        // Hidden rows are never shown, so a recently added hidden row does not set
                        // the flag.
                        if (appVersion.isRecentlyAdded()
                                && !TextUtils.equals(appVersion.getDisplay(), AppDisplayType.HIDDEN.name())) {
                            newFlag = true;
                        }
                    }
                }
            }
        }

        // Appends a synthetic, unstored entry for the category screen, always last; its new flag
        // tells whether a visible app outside the shown list was recently added.
        if (appCategory) {
            AppVersion appCategoryVersion = new AppVersion();
            appCategoryVersion.setAppName("mo.gov.iam.AppCategoryActivity");
            appCategoryVersion.setNewApp(newFlag);
            // The load time is the current moment on every call.
            appCategoryVersion.setLoadedTimeMillis(new Date().getTime());
            versions.add(appCategoryVersion);
        }

        return versions;
    }

    /**
     * Reads the pinned list, stored as a JSON string array, into an insertion-ordered map whose
     * values are always true. An empty or missing preference gives an empty map, and a repeated
     * name keeps its first position; e.g. ["x","y","x"] gives keys x, y.
     */
    public static LinkedHashMap<String, Boolean> getPinnedAppNames() {
        LinkedHashMap<String, Boolean> appNames = new LinkedHashMap<>();

        String json = PrefKeys.appFavorite.getValue();
        if (!TextUtils.isEmpty(json)) {
            List<String> list = new Gson().fromJson(json,
                    new TypeToken<List<String>>(){}.getType());
            for (String name : list) {
                appNames.put(name, true);
            }
        }
        return appNames;
    }

    /**
     * Returns the groups whose employee column equals the argument, sorted by their Order column.
     */
    public static List<AppGroup> getGroupsByEmployee(boolean employee) {
        AppGroupDao appGroupDao = GreenDaoManager.getInstance().getSession().getAppGroupDao();
        return appGroupDao.queryBuilder()
                .where(AppGroupDao.Properties.Employee.eq(employee))
                .orderAsc(AppGroupDao.Properties.Order)
                .list();
    }

    /**
     * Runs one query per group id, so the result follows the order of the given groups and then
     * Order within each group; an empty list gives an empty result. The rows then get the same
     * hidden and web-URL filtering as the other list queries.
     */
    public static List<AppVersion> getVersionsByGroups(List<String> groups) {
        List<AppVersion> versions = new ArrayList<>();
        for (String group : groups) {
            versions.addAll(GreenDaoManager.getInstance().getSession().getAppVersionDao().queryBuilder()
                    .where(AppVersionDao.Properties.GroupId.eq(group))
                    .orderAsc(AppVersionDao.Properties.Order)
                    .list());
        }
        List<AppVersion> appVersions = new ArrayList<>();
        for (AppVersion appVersion : versions) {
            if (TextUtils.equals(appVersion.getDisplay(), AppDisplayType.HIDDEN.name())) {
                continue;
            }
            if (appVersion.isWeb() && !appVersion.hasWebUrl()) {
                continue;
            }
            refreshVersionFlags(appVersion);
            appVersions.add(appVersion);
        }
        return appVersions;
    }

    /**
     * Returns early when no employee groups exist, so the IN query never runs with an empty id
     * list. Its single IN query sorts by Order across all groups at once, unlike
     * getVersionsByGroups.
     */
    public static List<AppVersion> getEmployeeVersions() {
        List<AppGroup> appGroups = getGroupsByEmployee(true);
        if (appGroups.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> groupIds = new ArrayList<>();
        for (AppGroup group : appGroups) {
            groupIds.add(group.getId());
        }
        AppVersionDao appVersionDao = GreenDaoManager.getInstance().getSession().getAppVersionDao();
        List<AppVersion> list = appVersionDao.queryBuilder()
                .where(AppVersionDao.Properties.GroupId.in(groupIds))
                .orderAsc(AppVersionDao.Properties.Order)
                .list();
        List<AppVersion> versions = new ArrayList<>();
        for (AppVersion appVersion : list) {
            if (TextUtils.equals(appVersion.getDisplay(), AppDisplayType.HIDDEN.name())) {
                continue;
            }
            if (appVersion.isWeb() && !appVersion.hasWebUrl()) {
                continue;
            }
            refreshVersionFlags(appVersion);
            versions.add(appVersion);
        }
        return versions;
    }

    // 清除本地所有 app 数据
    public void clearAll() {
        AppVersionDao appVersionDao = GreenDaoManager.getInstance().getSession().getAppVersionDao();
        AppGroupDao appGroupDao = GreenDaoManager.getInstance().getSession().getAppGroupDao();
        // Versions go through deleteVersions so that their bundle folders are removed too; groups
        // have no files and are bulk deleted.
        deleteVersions(appVersionDao.queryBuilder().list());
        appGroupDao.deleteAll();
    }

    /**
     * The Single emits whether any local row changed. It errors when the response is empty, lacks
     * a groups array or fails to parse.
     */
    public Single<Boolean> syncApps() {
        return ApiClient.getInstance().createDefaultService(MenuApi.class)
                .fetchMenu("PROD", 20003)
                .flatMap(new Function<String, SingleSource<List<AppGroup>>>() {

                    @Override
                    public SingleSource<List<AppGroup>> apply(String response) throws Exception {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray groupArray = jsonObject.optJSONArray("groups");
                            if (null != groupArray) {
                                // Dates in the JSON must match this pattern, or Gson throws inside
                                // apply and the Single fails.
                                List<AppGroup> groups = new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                        .create()
                                        .fromJson(groupArray.toString(),
                                                new TypeToken<ArrayList<AppGroup>>() {}.getType());
                                return Single.just(groups);
                            }
                        }
                        // An empty body and a missing groups array both end the chain with this
                        // error, so subscribers see a failure rather than false.
                        return Single.error(new RuntimeException("api error"));
                    }
                })
                .flatMap(new Function<List<AppGroup>, SingleSource<Boolean>>() {

                    @Override
                    public SingleSource<Boolean> apply(List<AppGroup> appGroups) throws Exception {
                        boolean ret = false;
                        if (null != appGroups) {
                            // A present but empty groups list wipes all local apps and groups and
                            // reports true.
                            if (appGroups.isEmpty()) {
                                clearAll();
                                ret = true;
                            } else {
                                // save groups
                                List<AppVersion> appVersions = new ArrayList<>();
                                // Items move out of each group into one flat version list tagged
                                // with the group id, and each group's item list is emptied, so the
                                // groups are merged without their items.
                                for (AppGroup appGroup : appGroups) {
                                    if (null == appGroup.getItems()) {
                                        continue;
                                    }
                                    for (AppVersion appVersion : appGroup.getItems()) {
                                        appVersion.setGroupId(appGroup.getId());
                                        appVersion.serializeParameters();
                                        appVersions.add(appVersion);
                                    }
                                    appGroup.getItems().clear();
                                }

                                // Groups merge first, so the versions of vanished groups are
                                // deleted before mergeVersions reads the table. Both merges always
                                // run, and the result is true if either of them changed something.
                                boolean saveGroups = saveGroups(AppVersionManager.this, appGroups);
                                boolean saveVersions = saveVersions(AppVersionManager.this, appVersions);

                                if (saveGroups || saveVersions) {
                                    ret = true;
                                }
                            }
                        }
                        AppLogger.info("AppVersionManager", "syncApps: " + ret);
                        return Single.just(ret);
                    }
                });
    }
    
    /**
     * Static entry points that delegate to the given instance's merge methods.
     */
    public static boolean saveGroups(AppVersionManager that, List<AppGroup> groups) {
        return that.mergeGroups(groups);
    }

    public static boolean saveVersions(AppVersionManager that, List<AppVersion> versions) {
        return that.mergeVersions(versions);
    }

    // 合并版本
    public final boolean mergeVersions(List<AppVersion> versions) {
        // Rows are matched by app name. Empty input deletes every local row, and an empty table
        // takes all of the input as inserts. Otherwise each incoming row is added, refreshed or
        // kept, and local rows that no incoming row names are deleted. E.g. local {A, B} and
        // incoming {A, C}: C is inserted as new, A is saved only if it changed, and B is deleted.
        AppVersionDao appVersionDao = GreenDaoManager.getInstance().getSession().getAppVersionDao();
        List<AppVersion> appVersions = appVersionDao.queryBuilder().list();

        boolean changed = false;
        if (versions.isEmpty()) {
            // delete all
            deleteVersions(appVersions);
            changed = true;
        } else {
            if (appVersions.isEmpty()) {
                appVersionDao.insertInTx(versions);
                changed = true;
            } else {
                // Holds the local rows not yet claimed; each matched name is removed, so whatever
                // remains at the end is stale.
                ArrayMap<String, AppVersion> appVersionMap = new ArrayMap<>();
                for (AppVersion appVersion : appVersions) {
                    appVersionMap.put(appVersion.getAppName(), appVersion);
                }

                List<AppVersion> newVersions = new ArrayList<>();
                for (AppVersion version : versions) {
                    AppVersion localVersion = appVersionMap.get(version.getAppName());
                    if (null == localVersion) {
                        // new
                        version.setNewApp(true);
                        version.setLoadedTimeMillis(new Date().getTime());
                        version.setDownloaded(false);
                        newVersions.add(version);
                    } else {
                        appVersionMap.remove(version.getAppName());
                        // When refreshFrom reports true, the incoming object itself is saved.
                        // Otherwise the stored object is updated from the incoming one and saved
                        // only when updateFrom reports a change.
                        if (version.refreshFrom(localVersion)) {
                            newVersions.add(version);
                        } else if (version.isReact()) {
                            // 需要单独处理
                            if (version.getVersionCode() > 0) {
                                if (!BundleFiles.isDownloaded(localVersion)
                                        || !BundleFiles.isValid(localVersion)) {
                                    localVersion.setDownloaded(false);
                                    localVersion.updateFrom(version);
                                    newVersions.add(localVersion);
                                } else {
                                    boolean updated = localVersion.updateFrom(version);
                                    if (updated) {
                                        newVersions.add(localVersion);
                                    }
                                }
                            } else {
                                boolean updated = localVersion.updateFrom(version);
                                if (updated) {
                                    newVersions.add(localVersion);
                                }
                            }
                        }
                        else {
                            boolean updated = localVersion.updateFrom(version);
                            if (updated) {
                                newVersions.add(localVersion);
                            }
                        }
                    }
                }
                if (!newVersions.isEmpty()) {
                    // Inserts the new rows and replaces the changed ones in one transaction.
                    appVersionDao.insertOrReplaceInTx(newVersions);
                    changed = true;
                }
                if (!appVersionMap.isEmpty()) {
                    // Leftover local rows are deleted together with their bundle folders.
                    deleteVersions(new ArrayList<>(appVersionMap.values()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    // 合并分组
    public final boolean mergeGroups(List<AppGroup> groups) {
        // Groups are matched by id. An empty table takes all of the input as inserts, and in that
        // branch even empty input reports true. Otherwise new groups and groups whose updateFrom
        // reports a change are written, and stored groups absent from the input are deleted along
        // with their versions.
        AppGroupDao appGroupDao = GreenDaoManager.getInstance().getSession().getAppGroupDao();
        long count = appGroupDao.queryBuilder().count();
        boolean changed = false;
        if (count > 0) {
            ArrayMap<String, AppGroup> appGroupMap = new ArrayMap<>();
            List<AppGroup> appGroups = appGroupDao.queryBuilder().list();
            for (AppGroup group : appGroups) {
                appGroupMap.put(group.getId(), group);
            }
            List<AppGroup> updatedGroups = new ArrayList<>();
            for (AppGroup group : groups) {
                AppGroup localGroup = appGroupMap.get(group.getId());
                if (null == localGroup) {
                    updatedGroups.add(group);
                } else {
                    appGroupMap.remove(group.getId());
                    boolean updated = group.updateFrom(localGroup);
                    if (updated) {
                        updatedGroups.add(group);
                    }
                }
            }
            if (!appGroupMap.isEmpty()) {
                // E.g. local groups g1, g2 with incoming g1 leave g2 here, so g2 and every version
                // tagged with g2 are deleted.
                List<String> groupIds = new ArrayList<>(appGroupMap.keySet());
                AppVersionDao appVersionDao = GreenDaoManager.getInstance().getSession().getAppVersionDao();
                List<AppVersion> appVersions = appVersionDao.queryBuilder()
                        .where(AppVersionDao.Properties.GroupId.in(groupIds))
                        .list();

                // Uses deleteVersions rather than a bulk delete, so the bundle folders of these
                // versions are removed as well.
                deleteVersions(appVersions);

                appGroupDao.deleteInTx(appGroupMap.values());
                changed = true;
            }
            if (!updatedGroups.isEmpty()) {
                appGroupDao.insertOrReplaceInTx(updatedGroups);
                changed = true;
            }
        } else {
            appGroupDao.insertInTx(groups);
            changed = true;
        }
        return changed;
    }

    // delete
    public final void deleteVersions(List<AppVersion> appVersions) {
        // Null or empty input does nothing. Each row's bundle folder is resolved under the bundle
        // cache directory. When that directory is null, the files are left in place, but the rows
        // are still deleted in one transaction.
        if (null != appVersions && !appVersions.isEmpty()) {
            File cacheDir = BundleFiles.getCacheDir();
            if (null != cacheDir) {
                // also delete each version's local bundle files
                for (AppVersion appVersion : appVersions) {
                    if (!TextUtils.isEmpty(appVersion.getLocalBundleDir())) {
                        FileUtils.deleteFile(new File(cacheDir, appVersion.getLocalBundleDir()));
                    }
                }
            }
            GreenDaoManager.getInstance().getSession().getAppVersionDao()
                    .deleteInTx(appVersions);
        }
    }
}
