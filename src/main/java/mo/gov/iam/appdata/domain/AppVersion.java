package mo.gov.iam.appdata.domain;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.gov.iam.application.CustomApplication;

/**
 * The type App version.
 */
public class AppVersion implements Serializable {
    /**
     * Fixed so that stored or passed instances stay readable; change it only when the serialized
     * form is meant to break.
     */
    public static final long serialVersionUID = -3384618675660113014L;

    /**
     * The Local id.
     */
    public Long localId;

    /**
     * The Id.
     */
    public String id;

    public String appName;
    /**
     * The Bundle name.
     */
    public String bundleName;

    public String componentName;
    /**
     * The Bundle url.
     */
    public String bundleUrl;

    public String bundleSignature;
    /**
     * The Type.
     */
    public String type;

    public String webUrlTc;

    public String webUrlSc;

    public String webUrlPt;

    public String webUrlEn;

    public String lastModified;

    /**
     * The Version code.
     */
    public int versionCode;

    /**
     * The Order.
     */
    public int order;

    public String versionName;

    public boolean useDeveloperSupport;

    public String groupId;

    public Date maintenanceStartTime;

    public Date maintenanceEndTime;

    public String messageTc;

    public String messageSc;

    public String messagePt;

    public String messageEn;

    public int minimumRequiredAppVersion;

    public List<String> authLevels;

    public String display;

    public String displayNameTc;

    public String displayNameSc;

    public String displayNamePt;

    public String displayNameEn;

    public String iconUrl;

    public int position;

    /**
     * The boolean for new app.
     */
    public boolean newApp;

    public long loadedTimeMillis;

    public HashMap<String, Object> parameters;

    /**
     * Starts empty rather than null so getBundleFilePath never appends the text "null" for a
     * version that has not been downloaded.
     */
    public String localBundleDir = "";

    public boolean downloaded;

    public Date downloadTime;

    public Long getLocalId() {
        return localId;
    }

    public String maintainedMessage;

    public boolean maintained;

    /**
     * Cache for getDisplayName; it is filled on first call and never reset by the setters or by a
     * language change.
     */
    public String currentDisplayName;

    public String initialProperties;

    /**
     * Instantiates a new App version.
     */
    public AppVersion() {
        super();
    }

    public AppVersion(Long localId, String id, String appName, String bundleName,
                      String componentName, String bundleUrl, String bundleSignature, String displayNameTc,
                      String displayNameSc, String displayNamePt, String displayNameEn,
                      String iconUrl, String webUrlTc, String webUrlSc, String webUrlPt, String webUrlEn,
                      int versionCode, String versionName, String type, int order, String groupId,
                      boolean useDeveloperSupport, Date maintenanceStartTime, Date maintenanceEndTime,
                      String messageTc, String messageSc, String messagePt, String messageEn,
                      int minimumRequiredAppVersion, List<String> authLevels, String display, int position, boolean newApp,
                      long loadedTimeMillis, boolean downloaded, String lastModified, Date downloadTime, String localBundleDir, String initialProperties) {
        super();
        this.localId = localId;
        this.id = id;
        this.appName = appName;
        this.bundleName = bundleName;
        this.componentName = componentName;
        this.bundleUrl = bundleUrl;
        this.bundleSignature = bundleSignature;
        this.displayNameTc = displayNameTc;
        this.displayNameSc = displayNameSc;
        this.displayNamePt = displayNamePt;
        this.displayNameEn = displayNameEn;
        this.iconUrl = iconUrl;
        this.webUrlTc = webUrlTc;
        this.webUrlSc = webUrlSc;
        this.webUrlPt = webUrlPt;
        this.webUrlEn = webUrlEn;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.type = type;
        this.order = order;
        this.groupId = groupId;
        this.useDeveloperSupport = useDeveloperSupport;
        this.maintenanceStartTime = maintenanceStartTime;
        this.maintenanceEndTime = maintenanceEndTime;
        this.messageTc = messageTc;
        this.messageSc = messageSc;
        this.messagePt = messagePt;
        this.messageEn = messageEn;
        this.minimumRequiredAppVersion = minimumRequiredAppVersion;
        this.authLevels = authLevels;
        this.display = display;
        this.position = position;
        this.newApp = newApp;
        this.loadedTimeMillis = loadedTimeMillis;
        this.downloaded = downloaded;
        this.lastModified = lastModified;
        this.downloadTime = downloadTime;
        this.localBundleDir = localBundleDir;
        this.initialProperties = initialProperties;
    }

    /**
     * Sets local id.
     *
     * @param localId the local id
     */
    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets maintained message.
     *
     * @return the maintained message
     */
    public String getMaintainedMessage() {
        // The message is cached in the same field it returns, so after the first call it stays in
        // the first language used, even if the localized texts change.
        if (TextUtils.isEmpty(maintainedMessage)) {
            maintainedMessage = messageTc;
            switch (CustomApplication.getCurrentLanguage()) {
                case ZH_CN:
                    maintainedMessage = messageSc;
                    break;
                case PT:
                    maintainedMessage = messagePt;
                    break;
                case EN:
                    maintainedMessage = messageEn;
                    break;
            }
        }
        return maintainedMessage;
    }

    /**
     * Gets maintenance end time.
     *
     * @return the maintenance end time
     */
    public Date getMaintenanceEndTime() {
        return maintenanceEndTime;
    }

    /**
     * Sets maintenance end time.
     *
     * @param maintenanceEndTime the maintenance end time
     */
    public void setMaintenanceEndTime(Date maintenanceEndTime) {
        this.maintenanceEndTime = maintenanceEndTime;
    }

    /**
     * Gets maintenance start time.
     *
     * @return the maintenance start time
     */
    public Date getMaintenanceStartTime() {
        return maintenanceStartTime;
    }

    /**
     * Sets maintenance start time.
     *
     * @param maintenanceStartTime the maintenance start time
     */
    public void setMaintenanceStartTime(Date maintenanceStartTime) {
        this.maintenanceStartTime = maintenanceStartTime;
    }

    /**
     * Gets message en.
     *
     * @return the message en
     */
    public String getMessageEn() {
        return messageEn;
    }

    /**
     * Sets message en.
     *
     * @param messageEn the message en
     */
    public void setMessageEn(String messageEn) {
        this.messageEn = messageEn;
    }

    /**
     * Gets message pt.
     *
     * @return the message pt
     */
    public String getMessagePt() {
        return messagePt;
    }

    /**
     * Sets message pt.
     *
     * @param messagePt the message pt
     */
    public void setMessagePt(String messagePt) {
        this.messagePt = messagePt;
    }

    /**
     * Gets message sc.
     *
     * @return the message sc
     */
    public String getMessageSc() {
        return messageSc;
    }

    /**
     * Sets message sc.
     *
     * @param messageSc the message sc
     */
    public void setMessageSc(String messageSc) {
        this.messageSc = messageSc;
    }

    /**
     * Gets message tc.
     *
     * @return the message tc
     */
    public String getMessageTc() {
        return messageTc;
    }

    /**
     * Sets message tc.
     *
     * @param messageTc the message tc
     */
    public void setMessageTc(String messageTc) {
        this.messageTc = messageTc;
    }

    /**
     * Gets minimum required app version.
     *
     * @return the minimum required app version
     */
    public int getMinimumRequiredAppVersion() {
        return minimumRequiredAppVersion;
    }

    /**
     * Sets minimum required app version.
     *
     * @param minimumRequiredAppVersion the minimum required app version
     */
    public void setMinimumRequiredAppVersion(int minimumRequiredAppVersion) {
        this.minimumRequiredAppVersion = minimumRequiredAppVersion;
    }

    /**
     * Gets order.
     *
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets order.
     *
     * @param order the order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Gets position.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets position.
     *
     * @param position the position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Gets parameters.
     *
     * @return the parameters
     */
    public HashMap<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Parameter keys for localized icon URLs.
     */
    public static final String ICON_URL_TC = "ICON_URL_TC";
    public static final String ICON_URL_SC = "ICON_URL_SC";
    public static final String ICON_URL_PT = "ICON_URL_PT";
    public static final String ICON_URL_EN = "ICON_URL_EN";

    /**
     * Returns null both when the key is absent and when the map is null or empty; any non-null
     * value is turned into text with toString.
     */
    public String getParameterValue(@NonNull String key) {
        if (parameters != null && !parameters.isEmpty()) {
            Object object = parameters.get(key);
            if (object != null) {
                return object.toString();
            }
        }
        return null;
    }

    /**
     * Serialize parameters.
     */
    public void serializeParameters() {
        // An empty or null map leaves initialProperties as it was instead of clearing it; a Gson
        // failure is ignored in the same way.
        if (this.parameters != null && !this.parameters.isEmpty()) {
            try {
                this.initialProperties = new Gson().toJson(this.parameters);
            } catch (Exception e) {
                // ignore error
            }
        }
    }

    /**
     * Parameters are copied into the caller's map and overwrite entries with the same key, so the
     * caller's map is changed. A null or empty map falls back to the stored JSON.
     */
    public String serializeWith(Map<String, Object> map) {
        if (map != null && !map.isEmpty()) {
            if (parameters != null) {
                map.putAll(parameters);
            }
            try {
                return new Gson().toJson(map);
            } catch (Exception e) {
                // ignore error
            }
        }
        return this.initialProperties;
    }

    public void parseInitialProperties() {
        if (!TextUtils.isEmpty(initialProperties)) {
            try {
                // Parsing into a raw HashMap makes Gson pick default types, so JSON numbers come
                // back as Double, e.g. 3 becomes 3.0. Invalid JSON leaves parameters unchanged.
                parameters = new Gson().fromJson(initialProperties, (Type) HashMap.class);
            } catch (Exception e) {
                // ignore error
            }
        }
    }

    /**
     * Is recently added boolean.
     *
     * @return the boolean
     */
    public boolean isRecentlyAdded() {
        if (newApp) {
            Date now = new Date();
            // The window is 7 days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still
            // fits in an int. A loadedTimeMillis of 0 makes the app count as not recent.
            return now.getTime() - loadedTimeMillis < 7 * 24 * 60 * 60 * 1000;
        }
        return false;
    }

    /**
     * Gets app name.
     *
     * @return the app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Gets group id.
     *
     * @return the group id
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Is maintained boolean.
     *
     * @return the boolean
     */
    public boolean isMaintained() {
        return maintained;
    }

    /**
     * Is new app boolean.
     *
     * @return the boolean
     */
    public boolean isNewApp() {
        return newApp;
    }

    /**
     * Gets bundle name.
     *
     * @return the bundle name
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * Gets bundle signature.
     *
     * @return the bundle signature
     */
    public String getBundleSignature() {
        return bundleSignature;
    }

    /**
     * Gets bundle url.
     *
     * @return the bundle url
     */
    public String getBundleUrl() {
        return bundleUrl;
    }

    /**
     * Gets component name.
     *
     * @return the component name
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * Gets display name pt.
     *
     * @return the display name pt
     */
    public String getDisplayNamePt() {
        return displayNamePt;
    }

    /**
     * Gets display name sc.
     *
     * @return the display name sc
     */
    public String getDisplayNameSc() {
        return displayNameSc;
    }

    /**
     * Sets app name.
     *
     * @param appName the app name
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Sets bundle name.
     *
     * @param bundleName the bundle name
     */
    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * Sets bundle url.
     *
     * @param bundleUrl the bundle url
     */
    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    /**
     * Sets component name.
     *
     * @param componentName the component name
     */
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /**
     * Sets display name pt.
     *
     * @param displayNamePt the display name pt
     */
    public void setDisplayNamePt(String displayNamePt) {
        this.displayNamePt = displayNamePt;
    }

    /**
     * Sets display name sc.
     *
     * @param displayNameSc the display name sc
     */
    public void setDisplayNameSc(String displayNameSc) {
        this.displayNameSc = displayNameSc;
    }

    /**
     * Sets display name tc.
     *
     * @param displayNameTc the display name tc
     */
    public void setDisplayNameTc(String displayNameTc) {
        this.displayNameTc = displayNameTc;
    }

    /**
     * Sets group id.
     *
     * @param groupId the group id
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets display name tc.
     *
     * @return the display name tc
     */
    public String getDisplayNameTc() {
        return displayNameTc;
    }

    public String getDisplayName() {
        if (TextUtils.isEmpty(currentDisplayName)) {
            currentDisplayName = displayNameTc;
            switch (CustomApplication.getCurrentLanguage()) {
                case ZH_CN:
                    currentDisplayName = displayNameSc;
                    break;
                case PT:
                    currentDisplayName = displayNamePt;
                    break;
                case EN:
                    currentDisplayName = displayNameEn;
                    break;
            }
        }

        return currentDisplayName;
    }

    public String getLocalizedIconUrl() {
        String iconUrl;
        // Unlike the display-name lookup, ZH_TW has its own case here; other languages fall
        // through to the plain iconUrl.
        switch (CustomApplication.getCurrentLanguage()) {
            case ZH_CN:
                iconUrl = getParameterValue(ICON_URL_SC);
                break;
            case PT:
                iconUrl = getParameterValue(ICON_URL_PT);
                break;
            case EN:
                iconUrl = getParameterValue(ICON_URL_EN);
                break;
            case ZH_TW:
                iconUrl = getParameterValue(ICON_URL_TC);
                break;
            default:
                iconUrl = null;
                break;
        }
        // A missing localized entry falls back to the shared icon; an empty string is not null, so
        // it is returned as is.
        if (iconUrl == null) {
            iconUrl = this.iconUrl;
        }
        return iconUrl;
    }

    /**
     * Sets display name en.
     *
     * @param displayNameEn the display name en
     */
    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    /**
     * Gets downloaded.
     *
     * @return the downloaded
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Sets downloaded.
     *
     * @param downloaded the downloaded
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Set maintained.
     *
     * @param maintained the maintained
     */
    public void setMaintained(boolean maintained) {
        this.maintained = maintained;
    }

    public String getLocalizedWebUrl() {
        String webUrl;
        // Unlike the icon lookup there is no fallback: if the chosen language's URL is null, null
        // is returned even when another language has one.
        switch (CustomApplication.getCurrentLanguage()) {
            case EN:
                webUrl = webUrlEn;
                break;
            case PT:
                webUrl = webUrlPt;
                break;
            case ZH_CN:
                webUrl = webUrlSc;
                break;
            default:
                webUrl = webUrlTc;
                break;
        }
        return webUrl;
    }

    public String getWebUrlEn() {
        return webUrlEn;
    }

    public void setWebUrlEn(String webUrlEn) {
        this.webUrlEn = webUrlEn;
    }

    public String getWebUrlPt() {
        return webUrlPt;
    }

    public void setWebUrlPt(String webUrlPt) {
        this.webUrlPt = webUrlPt;
    }

    public String getWebUrlSc() {
        return webUrlSc;
    }

    public void setWebUrlSc(String webUrlSc) {
        this.webUrlSc = webUrlSc;
    }

    public String getWebUrlTc() {
        return webUrlTc;
    }

    public void setWebUrlTc(String webUrlTc) {
        this.webUrlTc = webUrlTc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Checks if it is react.
     *
     * @return the boolean
     */
    public boolean isReact() {
        // The comparison ignores case, so "react" or "React" from the server also match; a null
        // type is neither react nor web.
        return AppType.REACT.toString().equalsIgnoreCase(type);
    }

    /**
     * Checks if it is web.
     *
     * @return the boolean
     */
    public boolean isWeb() {
        return AppType.WEB.toString().equalsIgnoreCase(type);
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets version code.
     *
     * @return the version code
     */
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Sets version code.
     *
     * @param versionCode the version code
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The receiver is the stored version and newApp the remote one. Returns true when a reload is
     * needed; the caller then has to persist the result.
     */
    public boolean refreshFrom(AppVersion newApp) {
        boolean bundleChanged = hasBundleChanged(newApp);
        boolean webUrlChanged = hasWebUrlChanged(newApp);
        // The version check only fires when the stored code is higher than the remote one, i.e. on
        // a downgrade; a higher remote code alone does not trigger a refresh.
        if (bundleChanged || webUrlChanged || versionCode > newApp.versionCode || !TextUtils.equals(type, newApp.type) || !TextUtils.equals(appName, newApp.appName) || order != newApp.order) {
            localId = newApp.getLocalId();
            // Only a content change (new bundle or new web URLs) restarts the 7-day "recently
            // added" window; other changes keep the remote flag and time.
            if (bundleChanged || webUrlChanged) {
                this.newApp = true;
                loadedTimeMillis = new Date().getTime();
            } else {
                this.newApp = newApp.newApp;
                loadedTimeMillis = newApp.loadedTimeMillis;
            }
            // Clearing downloaded makes the bundle download again into the remote object's
            // directory.
            this.localBundleDir = newApp.getLocalBundleDir();
            this.downloaded = false;
            return true;
        }
        return false;
    }

    public final boolean hasBundleChanged(AppVersion newApp) {
        // Bundle fields count only for react apps; the type is read from the receiver, so a type
        // change is caught by the type comparison in refreshFrom instead.
        if (isReact()) {
            return !TextUtils.equals(bundleName, newApp.bundleName) || !TextUtils.equals(componentName, newApp.componentName) || !TextUtils.equals(bundleUrl, newApp.bundleUrl) || !TextUtils.equals(bundleSignature, newApp.bundleSignature);
        }
        return false;
    }

    public final boolean hasWebUrlChanged(AppVersion newApp) {
        if (isWeb()) {
            return !TextUtils.equals(webUrlTc, newApp.webUrlTc) || !TextUtils.equals(webUrlSc, newApp.webUrlSc) || !TextUtils.equals(webUrlPt, newApp.webUrlPt) || !TextUtils.equals(webUrlEn, newApp.webUrlEn);
        }
        return false;
    }

    public boolean updateFrom(AppVersion newApp) {
        // groupId must not be null here or this throws; a group change is the only thing that
        // moves position and groupId.
        boolean positionChanged = !groupId.equals(newApp.groupId);
        // Type, bundle fields, version code and name are not compared here; those are
        // refreshFrom's concern, so both checks are needed to sync fully.
        if (useDeveloperSupport != newApp.useDeveloperSupport
                || order != newApp.order
                || minimumRequiredAppVersion != newApp.minimumRequiredAppVersion
                || !TextUtils.equals(display, newApp.display)
                || !TextUtils.equals(displayNameTc, newApp.displayNameTc)
                || !TextUtils.equals(displayNameSc, newApp.displayNameSc)
                || !TextUtils.equals(displayNamePt, newApp.displayNamePt)
                || !TextUtils.equals(displayNameEn, newApp.displayNameEn)
                || !TextUtils.equals(iconUrl, newApp.iconUrl)
                || !TextUtils.equals(webUrlTc, newApp.webUrlTc)
                || !TextUtils.equals(webUrlSc, newApp.webUrlSc)
                || !TextUtils.equals(webUrlPt, newApp.webUrlPt)
                || !TextUtils.equals(webUrlEn, newApp.webUrlEn)
                || hasAuthLevelsChanged(newApp)
                || !TextUtils.equals(initialProperties, newApp.getInitialProperties())
                || positionChanged
                || hasMaintenanceChanged(newApp)) {
            useDeveloperSupport = newApp.useDeveloperSupport;
            order = newApp.order;
            displayNameTc = newApp.displayNameTc;
            displayNameSc = newApp.displayNameSc;
            displayNamePt = newApp.displayNamePt;
            displayNameEn = newApp.displayNameEn;
            iconUrl = newApp.iconUrl;
            webUrlTc = newApp.webUrlTc;
            webUrlSc = newApp.webUrlSc;
            webUrlPt = newApp.webUrlPt;
            webUrlEn = newApp.webUrlEn;
            // The parsed parameters map is not refreshed; parseInitialProperties has to run after
            // this for getParameterValue to see the new values.
            initialProperties = newApp.initialProperties;
            maintenanceStartTime = newApp.maintenanceStartTime;
            maintenanceEndTime = newApp.maintenanceEndTime;
            messageTc = newApp.messageTc;
            messageSc = newApp.messageSc;
            messagePt = newApp.messagePt;
            messageEn = newApp.messageEn;
            minimumRequiredAppVersion = newApp.minimumRequiredAppVersion;
            authLevels = newApp.authLevels;
            display = newApp.display;

            if (positionChanged) {
                position = newApp.position;
                groupId = newApp.groupId;
            }
            return true;
        }
        return false;
    }

    public final boolean hasAuthLevelsChanged(AppVersion newApp) {
        // Compared through toString, so order matters: [A, B] and [B, A] count as a change, while
        // null and an empty list both give an empty string and count as equal.
        String authLevelsToString = authLevels != null ? authLevels.toString() : "";
        String newAuthLevelsToString = newApp.authLevels != null ? newApp.authLevels.toString() : "";
        return !TextUtils.equals(authLevelsToString, newAuthLevelsToString);
    }

    public final boolean hasMaintenanceChanged(AppVersion newApp) {
        // A missing time is treated as 0, so null and the epoch compare as equal.
        long _maintenanceStartTime = maintenanceStartTime != null ? maintenanceStartTime.getTime() : 0;
        long _maintenanceEndTime = maintenanceEndTime != null ? maintenanceEndTime.getTime() : 0;
        long _newMaintenanceStartTime = newApp.getMaintenanceStartTime() != null ? newApp.getMaintenanceStartTime().getTime() : 0;
        long _newMaintenanceEndTime = newApp.getMaintenanceEndTime() != null ? newApp.getMaintenanceEndTime().getTime() : 0;
        return _maintenanceStartTime != _newMaintenanceStartTime || _maintenanceEndTime != _newMaintenanceEndTime || !TextUtils.equals(messageTc, newApp.messageTc) || !TextUtils.equals(messageSc, newApp.messageSc) || !TextUtils.equals(messagePt, newApp.messagePt) || !TextUtils.equals(messageEn, newApp.messageEn);
    }

    /**
     * Is use developer support boolean.
     *
     * @return the boolean
     */
    public boolean isUseDeveloperSupport() {
        return useDeveloperSupport;
    }

    /**
     * Sets use developer support.
     *
     * @param useDeveloperSupport the use developer support
     */
    public void setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
    }

    /**
     * Gets version name.
     *
     * @return the version name
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * Sets version name.
     *
     * @param versionName the version name
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Gets auth levels.
     *
     * @return the auth levels
     */
    public List<String> getAuthLevels() {
        return authLevels;
    }

    /**
     * Sets auth levels.
     *
     * @param authLevels the auth levels
     */
    public void setAuthLevels(List<String> authLevels) {
        this.authLevels = authLevels;
    }

    /**
     * Gets display.
     *
     * @return the display
     */
    public String getDisplay() {
        return display;
    }

    /**
     * Sets display.
     *
     * @param display the display
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Gets display name en.
     *
     * @return the display name en
     */
    public String getDisplayNameEn() {
        return displayNameEn;
    }

    /**
     * Gets bundle file path.
     *
     * @return the bundle file path
     */
    public String getBundleFilePath() {
        // The name needs no extension: "home" becomes dir/home.android.bundle, while "home.bundle"
        // stays as is. bundleName must not be null.
        StringBuffer bundleFilePath = new StringBuffer();
        bundleFilePath.append(localBundleDir);
        bundleFilePath.append(File.separator);
        bundleFilePath.append(bundleName);
        if (!bundleName.endsWith(".bundle")) {
            bundleFilePath.append(".android.bundle");
        }
        return bundleFilePath.toString();
    }

    /**
     * Gets local bundle dir.
     *
     * @return the local bundle dir
     */
    public String getLocalBundleDir() {
        return localBundleDir;
    }

    /**
     * Sets local bundle dir.
     *
     * @param localBundleDir the local bundle dir
     */
    public void setLocalBundleDir(String localBundleDir) {
        this.localBundleDir = localBundleDir;
    }

    /**
     * Gets download time.
     *
     * @return the download time
     */
    public Date getDownloadTime() {
        return downloadTime;
    }

    /**
     * Sets download time.
     *
     * @param downloadTime the download time
     */
    public void setDownloadTime(Date downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * Gets loaded time millis.
     *
     * @return the loaded time millis
     */
    public long getLoadedTimeMillis() {
        return loadedTimeMillis;
    }

    /**
     * Sets loaded time millis.
     *
     * @param loadedTimeMillis the loaded time millis
     */
    public void setLoadedTimeMillis(long loadedTimeMillis) {
        this.loadedTimeMillis = loadedTimeMillis;
    }

    /**
     * Serializes this object with Gson.
     *
     * @return json string
     */
    @Override
    @NonNull
    public String toString() {
        // Serializes all public fields, including caches and parameters, so the output can be
        // large; it is not meant as a short label.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setNewApp(boolean newApp) {
        this.newApp = newApp;
    }

    /**
     * Sets bundle signature.
     *
     * @param bundleSignature the bundle signature
     */
    public void setBundleSignature(String bundleSignature) {
        this.bundleSignature = bundleSignature;
    }


    public String getLastModified() {
        return lastModified;
    }

    /**
     * Sets last modified.
     *
     * @param lastModified the last modified
     */
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getInitialProperties() {
        return initialProperties;
    }

    /**
     * Sets initial properties
     *
     * @param initialProperties the initial properties
     */
    public void setInitialProperties(String initialProperties) {
        this.initialProperties = initialProperties;
    }

    /**
     * Has web url boolean.
     *
     * @return the boolean
     */
    public boolean hasWebUrl() {
        // True only when the URL for the current language is non-empty; URLs for other languages
        // are not considered.
        return !TextUtils.isEmpty(getLocalizedWebUrl());
    }
}
