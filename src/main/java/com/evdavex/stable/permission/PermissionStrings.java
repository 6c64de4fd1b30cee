/*
 * Supplies permission UI texts, choosing Chinese or English by whether the normalized UI language
 * starts with "zh".
 */
package com.evdavex.stable.permission;

import com.evdavex.stable.appcontext.UiStrings;

final class PermissionStrings {

    /**
     * Evaluated on every call, so a language change affects the next string requested.
     */
    public static boolean isChinese() {
        return UiStrings.getNormalizedLanguage().startsWith("zh");
    }


    public static String getDeniedMessage(String... perms) {
        // The Chinese text embeds describeKeys(perms), which turns keys or permission strings into
        // group labels; the English text is fixed and ignores perms.
        return isChinese() ? "未取得您的" + PermissionGroup.describeKeys(perms) + "使用权限，此功能无法使用。请前往应用权限设置打开权限。"
                : "This app may not work correctly without the requested permissions. \n"
                + "Open the app settings screen to modify app permissions.";
    }

    public static final String getApplyLabel() {
        return isChinese() ? "权限申请" : "Apply";
    }

    public static final String getPermsLabel() {
        return isChinese() ? "权限" : " perms";
    }

    public static final String getStatementsTitle() {
        return isChinese() ? "权限使用说明" : " statements";
    }

    public static final String getSettingsLabel() {
        return isChinese() ? "去打开" : "Settings";
    }

    public static final String getCancelLabel() {
        return isChinese() ? "取消" : "Cancel";
    }

    public static final String getAllowLabel() {
        return isChinese() ? "去允许" : "Allows";
    }

    public static final String getRationale() {
        return isChinese() ? "为保证您正常地使用此功能，需要获取您设备的相关权限，请允许。"
                : "This app may not work correctly without the requested permissions.";
    }
}
