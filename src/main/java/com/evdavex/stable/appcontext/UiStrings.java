/*
 * Localized UI text table: the public static fields are filled by initStrings with English or
 * Chinese text, chosen by whether the resolved language starts with "zh". The language is resolved
 * by getLanguage through a fixed order: cached tag, the value set by setLanguage, the stored
 * preference, then the system locale. Class loading fills the texts once, and setLanguage or
 * resetLanguage refills all of them in place. Callers that read a field later see the new
 * language, while references they copied earlier keep the old text.
 */
package com.evdavex.stable.appcontext;

import android.os.Build;

import com.evdavex.stable.locale.LocaleProvider;
import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.util2.StringUtils;

import java.util.Locale;

public final class UiStrings {

    /**
     * Returns the same Chinese text whatever the resolved language is.
     */
    public static String pluginUnboundMessage() {
        return "插件未绑定，请在插件库绑定后重新编译\n";
    }

    public static String debugPathMessage(String id) {
        // 语言缓存在此处初始化；中英文环境下提示内容相同
        getNormalizedLanguage();
        return "调试路径下未找到ID为：\n" + id
                + "\n的项目\n请确认本项目config文件中ID是否与服务器端一致";
    }

    /**
     * The id is concatenated as is, so a null id appears as the text "null".
     */
    public static String refreshPluginUnboundMessage(String id) {
        return "下拉刷新插件" + id + "未绑定，请在插件库绑定后重新编译\n";
    }

    /**
     * Each public text field below is assigned in both branches of initStrings, so after class
     * loading all of them hold text for one of the two languages.
     */
    public static String pullToRefreshHint;

    public static String releaseToRefreshHint;

    public static String refreshingLabel;

    public static String lastUpdateLabel;

    public static String newVersionMessage;

    public static String newPatchMessage;

    public static String updateAction;

    public static String installAction;

    public static String cancelAction;

    public static String finishAction;

    public static String okAction;

    public static String alertTitle;

    public static String closeLabel;

    public static String updateInfoTitle;

    public static String latestVersionLabel;

    public static String updateDescriptionLabel;

    public static String releaseTimeLabel;

    public static String downloadPackageLabel;

    public static String downloadPatchLabel;

    public static String downloadFailed;

    public static String downloadSuccess;

    public static String forceUpdateMessage;

    public static String forceUpdateAction;

    public static String forceExitAction;

    public static String patchUpdate;

    public static String patchSuccessMessage;

    public static String rebootAction;

    public static String rebootSuccessMessage;

    /**
     * Five entries in the same index order in both languages (0 start, 1 download, 2 install, 3
     * end, 4 error), so callers can index them without knowing the language.
     */
    public static String[] updateStatusTexts;

    public static String backLabel;

    public static String okLabel;

    public static String alertLabel;

    public static String ignoreLabel;

    public static String deniedLabel;

    public static String grantRequestLabel;

    public static String grantLabel;

    public static String continueLabel;

    public static String exitLabel;

    public static String messageLabel;

    public static String pleaseWaitLabel;

    /**
     * Same "..." in both branches.
     */
    public static String ellipsisLabel;

    public static String exitConfirmMessage;

    public static String exitPromptTitle;

    public static String errorTitle;

    public static String appBrokenMessage;

    public static String configMissingMessage;

    public static String jailbreakMessage;

    public static String loadingLabel;

    public static String accessRequestPrefix;

    public static String certificateWarning;

    public static String chooseMailAppTitle;

    public static String downloadAttachmentLabel;

    public static String downloadErrorLabel;

    public static String noExecutableAppMessage;

    public static String selectDateHint;

    public static String selectTimeHint;

    public static String newMessageTitle;

    public static String signatureTamperedMessage;

    public static String manifestMissingMessage;

    public static String usernameLabel;

    public static String passwordLabel;

    public static String signInLabel;

    /**
     * Resolved tag returned by getLanguage; null means the next call resolves it again.
     */
    private static String cachedLanguage;
    /**
     * Set only by setLanguage and not cleared by resetLanguage, so an explicit choice keeps
     * priority over the stored preference and the system locale.
     */
    private static String configuredLanguage;
    /**
     * Lowercased form of cachedLanguage, used for the "zh" prefix test.
     */
    private static String normalizedLanguage;
    /**
     * Cached "language-country" tag built from the default locale.
     */
    private static String systemLocaleTag;

    static {
        // initStrings needs the language, so this first call already reaches Prefs.getInstance()
        // and LocaleProvider during class loading.
        initStrings();
        // 初始化文案后清空语言缓存，后续访问时重新计算
        cachedLanguage = null;
        configuredLanguage = null;
        normalizedLanguage = null;
        systemLocaleTag = null;
    }

    /**
     * Resolution order: cache, configured value, stored preference (Prefs.getAppLocale(null)),
     * system tag. The first non-null one is cached until resetLanguage. Example: after
     * setLanguage("zht") this returns "zh-TW" without reading Prefs.
     */
    public static String getLanguage() {
        if (cachedLanguage != null) {
            return cachedLanguage;
        }
        if (configuredLanguage != null) {
            cachedLanguage = configuredLanguage;
            return cachedLanguage;
        }
        String stored = Prefs.getInstance().getAppLocale(null);
        if (stored != null) {
            cachedLanguage = stored;
            return cachedLanguage;
        }
        cachedLanguage = getSystemLocaleTag();
        return cachedLanguage;
    }

    /**
     * Lowercases the resolved tag once and caches it; "zh-TW" becomes "zh-tw". It is recomputed
     * only after resetLanguage clears it.
     */
    public static String getNormalizedLanguage() {
        if (normalizedLanguage == null) {
            normalizedLanguage = getLanguage().toLowerCase();
        }
        return normalizedLanguage;
    }

    /**
     * Maps short codes to tags: "zhs" to "zh-CN", "zht" to "zh-TW", "en" to "en-US". Empty, null
     * or any other code clears the explicit choice. The same value, possibly null, is passed to
     * Prefs.setAppLocale. resetLanguage then re-resolves the language and refills every text.
     * Example: "fr" gives null, so the language comes from whatever Prefs returns, else the system
     * locale.
     */
    public static void setLanguage(String language) {
        if (StringUtils.isEmpty(language)) {
            configuredLanguage = null;
        } else {
            switch (language) {
                case "zhs":
                    configuredLanguage = "zh-CN";
                    break;
                case "zht":
                    configuredLanguage = "zh-TW";
                    break;
                case "en":
                    configuredLanguage = "en-US";
                    break;
                default:
                    configuredLanguage = null;
            }
        }
        Prefs.getInstance().setAppLocale(null, configuredLanguage);
        resetLanguage();
    }

    /**
     * Builds "language-country" from LocaleProvider's default locale. A Hans or Hant script
     * overrides the country with CN or TW. Example: language "zh", country "HK", script "Hant"
     * gives "zh-TW". A locale with an empty country, such as "en", gives "en-".
     */
    public static String getSystemLocaleTag() {
        if (systemLocaleTag != null) {
            return systemLocaleTag;
        }
        Locale locale = LocaleProvider.getDefaultLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String script = null;
        // Locale.getScript exists only from API 21, so on older systems the script stays null and
        // the locale's own country is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            script = locale.getScript();
        }
        if (!StringUtils.isEmpty(script)) {
            String scriptKey = script.toLowerCase();
            if ("hans".equals(scriptKey)) {
                country = "CN";
            } else if ("hant".equals(scriptKey)) {
                country = "TW";
            }
        }
        systemLocaleTag = language + "-" + country;
        return systemLocaleTag;
    }

    /**
     * Only the "zh" prefix decides, so "zh-cn" and "zh-tw" get the same Chinese texts. Any other
     * tag, such as "ja-jp", gets English.
     */
    private static void initStrings() {
        String language = getNormalizedLanguage();
        boolean chinese = language.startsWith("zh");
        if (!chinese) {
            newPatchMessage = "Got a new patch";
            patchUpdate = "Patch update";
            updateAction = "Update";
            installAction = "Install";
            cancelAction = "Cancel";
            okAction = "Ok";
            finishAction = "Finish";
            alertTitle = "alert";
            newVersionMessage = "Got a new version！";
            forceUpdateAction = "Force Update";
            forceExitAction = "Force Exit";
            rebootAction = "Reboot";
            updateInfoTitle = "Update Info";
            latestVersionLabel = "Latest version";
            updateDescriptionLabel = "Update description";
            releaseTimeLabel = "Release time";
            downloadPackageLabel = "Download package";
            downloadPatchLabel = "Download patch";
            downloadSuccess = "Download success";
            downloadFailed = "Download failed";
            forceUpdateMessage = "Under force update, You must install this new version";
            patchSuccessMessage = "Success! It will be work on next time.";
            rebootSuccessMessage = "Success! You must reboot app for work.";
            updateStatusTexts = new String[] { "Ready", "Loading", "Installing", "Ending", "error" };
            backLabel = "Back";
            okLabel = "OK";
            alertLabel = "Alert";
            ignoreLabel = "Ignore";
            deniedLabel = "Denied";
            grantRequestLabel = "To Grant";
            grantLabel = "Grant";
            continueLabel = "Continue";
            exitLabel = "Exit";
            messageLabel = "Message";
            pleaseWaitLabel = "Please wait";
            ellipsisLabel = "...";
            exitConfirmMessage = "Exit Application?";
            exitPromptTitle = "Exit Prompt";
            errorTitle = "Error";
            appBrokenMessage = "Application Broken!";
            configMissingMessage = "Config File Was Missing!";
            jailbreakMessage = "Do Not Allow Jailbreak Device!";
            loadingLabel = "Loading";
            accessRequestPrefix = "Request access to your ";
            certificateWarning = "There are problems with the security certificate for this site.";
            pullToRefreshHint = "Pull to refresh...";
            releaseToRefreshHint = "Release to refresh...";
            lastUpdateLabel = "Last update";
            refreshingLabel = "Refreshing";
            chooseMailAppTitle = "Choose application";
            downloadAttachmentLabel = "Download attachment";
            downloadErrorLabel = "Download failed";
            noExecutableAppMessage = "Not find any application";
            selectDateHint = "Please select a date";
            selectTimeHint = "Please select a time";
            newMessageTitle = "A new message";
            signatureTamperedMessage = "The apk signature was tampered with";
            manifestMissingMessage = "Unable to load manifest file, please check whether the \"assets/widget/config.xml\" file exists and ensure its integrity.";
            usernameLabel = "Name";
            passwordLabel = "Password";
            signInLabel = "Sign in";
            closeLabel = "Close";
        } else {
            newPatchMessage = "您有新的更新包";
            patchUpdate = "增量更新";
            updateAction = "立即更新";
            installAction = "立即安装";
            cancelAction = "取消";
            okAction = "确定";
            finishAction = "完成";
            alertTitle = "提示";
            newVersionMessage = "有新版本啦！";
            forceUpdateAction = "强制更新";
            forceExitAction = "强制关闭";
            rebootAction = "立即重启";
            updateInfoTitle = "更新提示";
            latestVersionLabel = "最新版本";
            updateDescriptionLabel = "更新描述";
            releaseTimeLabel = "发布时间";
            downloadPackageLabel = "下载安装包";
            downloadPatchLabel = "下载更新包";
            downloadSuccess = "下载成功";
            downloadFailed = "更新失败";
            forceUpdateMessage = "强制更新版本，必须安装新的版本才能继续使用";
            patchSuccessMessage = "更新包下载成功，将在下次启动应用时起作用";
            rebootSuccessMessage = "更新成功！重启应用生效。";
            updateStatusTexts = new String[] { "开始更新", "下载更新", "安装更新", "结束更新", "更新错误" };
            backLabel = "返回";
            okLabel = "确定";
            alertLabel = "提醒";
            ignoreLabel = "忽略";
            deniedLabel = "拒绝";
            grantRequestLabel = "去允许";
            grantLabel = "允许";
            continueLabel = "继续";
            exitLabel = "退出";
            messageLabel = "消息";
            pleaseWaitLabel = "请稍候";
            ellipsisLabel = "...";
            exitConfirmMessage = "确定要退出程序吗？";
            exitPromptTitle = "退出提示";
            errorTitle = "错误提示";
            appBrokenMessage = "缺少必须的资源!";
            configMissingMessage = "应用config文件损坏或不存在!";
            jailbreakMessage = "Root设备不允许使用本应用!";
            loadingLabel = "加载中";
            accessRequestPrefix = "想使用您设备的";
            certificateWarning = "该网站的安全证书有问题。";
            pullToRefreshHint = "下拉可以刷新...";
            releaseToRefreshHint = "松开可以刷新...";
            lastUpdateLabel = "最后更新";
            refreshingLabel = "刷新中";
            chooseMailAppTitle = "选择发送邮件程序";
            downloadAttachmentLabel = "下载附件";
            downloadErrorLabel = "下载失败";
            noExecutableAppMessage = "未找到可执行的应用";
            selectDateHint = "请选择日期";
            selectTimeHint = "请选择时间";
            newMessageTitle = "新的提醒";
            signatureTamperedMessage = "应用签名被篡改";
            manifestMissingMessage = "无法加载清单文件，请检查是否存在assets/widget/config.xml文件，并确保其完整性。";
            usernameLabel = "用户名";
            passwordLabel = "密码";
            signInLabel = "登录";
            closeLabel = "关闭";
        }

    }

    private UiStrings() {
    }

    /**
     * Clears the derived caches before initStrings so it resolves the language afresh.
     * configuredLanguage is kept, so a choice made with setLanguage still wins.
     */
    public static void resetLanguage() {
        cachedLanguage = null;
        systemLocaleTag = null;
        normalizedLanguage = null;
        initStrings();
    }
}
