/*
 * Static lookup tables that turn the numeric codes arriving over the JavaScript bridge into
 * readable names. In ApiModule, action names serve both the allow check and the debug log for G,
 * while device info names appear only in A's debug log. Both tables are filled once in the static
 * initializer and are only read after that. Any code missing from a table maps to the string
 * "unknown".
 */
package com.evdavex.stable.module;

import android.util.SparseArray;

public class CodeNames {

  /**
   * Maps method codes to action names. SparseArray keeps its keys sorted whatever the insertion
   * order, so the scattered put calls below still give ordered lookups.
   */
  static final SparseArray<String> actionNames = new SparseArray<String>();
  /**
   * Maps attribute codes to names; assigned inside the static block that follows.
   */
  static final SparseArray<String> deviceInfoNames;

  static {
    // actionNames
    actionNames.put(1, "toLauncher");
    actionNames.put(2, "installApp");
    actionNames.put(3, "openApp");
    actionNames.put(4, "openWidget");
    actionNames.put(5, "closeWidget");
    actionNames.put(6, "getFsWidgets");
    actionNames.put(7, "openWin");
    actionNames.put(8, "openSlidLayout");
    actionNames.put(9, "openSlidPane");
    actionNames.put(10, "closeSlidPane");
    actionNames.put(11, "setWinAttr");
    actionNames.put(12, "closeWin");
    actionNames.put(13, "closeToWin");
    // Key 126 is put again further down with the same name, and SparseArray.put replaces any
    // existing entry, so the table holds only one 126.
    actionNames.put(126, "openToWin");
    actionNames.put(14, "execScript");
    actionNames.put(15, "openFrame");
    actionNames.put(16, "setFrameAttr");
    actionNames.put(17, "bringFrameToFront");
    actionNames.put(18, "sendFrameToBack");
    actionNames.put(19, "closeFrame");
    actionNames.put(20, "animation");
    actionNames.put(21, "openFrameGroup");
    actionNames.put(22, "setFrameGroupAttr");
    actionNames.put(23, "setFrameGroupIndex");
    actionNames.put(24, "closeFrameGroup");
    actionNames.put(25, "setRefreshHeaderInfo");
    actionNames.put(26, "refreshHeaderLoadDone");
    actionNames.put(27, "addEventListener");
    actionNames.put(28, "removeEventListener");
    actionNames.put(29, "refreshHeaderLoading");
    actionNames.put(30, "log");
    actionNames.put(31, "alert");
    actionNames.put(32, "confirm");
    actionNames.put(33, "prompt");
    actionNames.put(34, "showProgress");
    actionNames.put(35, "hideProgress");
    actionNames.put(36, "setPrefs");
    actionNames.put(37, "getPrefs");
    actionNames.put(38, "removePrefs");
    actionNames.put(39, "loadSecureValue");
    actionNames.put(40, "getPicture");
    actionNames.put(41, "ajax");
    actionNames.put(42, "cancelAjax");
    actionNames.put(43, "call");
    actionNames.put(44, "sms");
    actionNames.put(45, "mail");
    actionNames.put(46, "readFile");
    actionNames.put(47, "writeFile");
    actionNames.put(48, "startRecord");
    actionNames.put(49, "stopRecord");
    actionNames.put(50, "startPlay");
    actionNames.put(51, "stopPlay");
    actionNames.put(52, "startLocation");
    actionNames.put(53, "stopLocation");
    actionNames.put(54, "getLocation");
    actionNames.put(55, "startSensor");
    actionNames.put(56, "stopSensor");
    actionNames.put(57, "setStatusBarStyle");
    actionNames.put(58, "setFullScreen");
    actionNames.put(59, "openContacts");
    actionNames.put(60, "openVideo");
    actionNames.put(61, "removeLaunchView");
    actionNames.put(62, "openPicker");
    actionNames.put(63, "download");
    actionNames.put(64, "cancelDownload");
    actionNames.put(65, "actionSheet");
    actionNames.put(66, "clearCache");
    actionNames.put(67, "toast");
    actionNames.put(68, "showFloatBox");
    // Codes 133 to 136 are inserted here between 68 and 69, but lookups depend on the key, not on
    // where it is written.
    actionNames.put(133, "startWiFiService");
    actionNames.put(134, "stopWiFiService");
    actionNames.put(135, "showWiFiFloatBox");
    actionNames.put(136, "showWiFiInput");
    actionNames.put(69, "notification");
    actionNames.put(70, "cancelNotification");
    actionNames.put(71, "setScreenOrientation");
    actionNames.put(72, "lockSlidPane");
    actionNames.put(73, "unlockSlidPane");
    actionNames.put(74, "setKeepScreenOn");
    actionNames.put(75, "historyBack");
    actionNames.put(76, "historyForward");
    actionNames.put(77, "sendEvent");
    actionNames.put(78, "appInstalled");
    actionNames.put(79, "requestFocus");
    actionNames.put(80, "onTvPeak");
    actionNames.put(81, "setTvFocusElement");
    actionNames.put(82, "pageDown");
    actionNames.put(83, "pageUp");
    actionNames.put(84, "imageCache");
    actionNames.put(85, "pageScrollBy");
    actionNames.put(86, "pageScrollTo");
    actionNames.put(87, "saveMediaToAlbum");
    actionNames.put(88, "setScreenSecure");
    actionNames.put(89, "setAppIconBadge");
    actionNames.put(90, "getCacheSize");
    actionNames.put(91, "getFreeDiskSpace");
    actionNames.put(92, "accessNative");
    actionNames.put(93, "unInstallApp");
    actionNames.put(94, "openDrawerLayout");
    actionNames.put(95, "openDrawerPane");
    actionNames.put(96, "closeDrawerPane");
    actionNames.put(97, "setCustomRefreshHeaderInfo");
    actionNames.put(98, "setFrameClient");
    actionNames.put(99, "rebootApp");
    actionNames.put(100, "getPhoneNumber");
    actionNames.put(101, "getTotalSpace");
    actionNames.put(102, "loadData");
    actionNames.put(103, "showLaunchView");
    actionNames.put(104, "setBlurEffect");
    actionNames.put(105, "hasPermission");
    actionNames.put(106, "requestPermission");
    actionNames.put(107, "applyCertificates");
    actionNames.put(108, "setGlobalData");
    actionNames.put(109, "getGlobalData");
    actionNames.put(110, "windows");
    actionNames.put(111, "frames");
    actionNames.put(112, "openTabLayout");
    actionNames.put(113, "setTabLayoutAttr");
    actionNames.put(114, "setTabBarAttr");
    actionNames.put(115, "setTabBarItemAttr");
    actionNames.put(116, "setMenuItems");
    actionNames.put(117, "setNavBarAttr");
    actionNames.put(118, "setInterfaceStyle");
    actionNames.put(119, "getInterfaceStyle");
    actionNames.put(120, "setFocus");
    actionNames.put(121, "screenCapture");
    actionNames.put(122, "invokeApi");
    actionNames.put(123, "invokeApiSync");
    actionNames.put(124, "pausePlay");
    actionNames.put(125, "getNavBarAttr");
    actionNames.put(126, "openToWin");
    actionNames.put(127, "setCookie");

    // Codes 128 to 132, 137 and 141 to 144 have no entry, so getActionName returns "unknown" for
    // them.
    actionNames.put(145, "clearCookie");

    actionNames.put(138, "getPrivacyData");
    actionNames.put(140, "setIndexSrc");
    // Code 139 is the one value isWriteLog matches, which keeps G from logging writeLog calls.
    actionNames.put(139, "writeLog");

    // deviceInfoNames
    deviceInfoNames = new SparseArray<String>();
    // Key 5 has no entry here, so getDeviceInfoName(5) returns "unknown" while codes 4 and 6
    // resolve normally.
    deviceInfoNames.put(0, "version");
    deviceInfoNames.put(1, "systemType");
    deviceInfoNames.put(2, "systemVersion");
    deviceInfoNames.put(3, "deviceId");
    deviceInfoNames.put(4, "deviceModel");
    deviceInfoNames.put(6, "connectionType");
    deviceInfoNames.put(7, "wgtParam");
    deviceInfoNames.put(8, "pageParam");
    deviceInfoNames.put(9, "appParam");
    deviceInfoNames.put(10, "wgtRootDir");
    deviceInfoNames.put(11, "winName");
    deviceInfoNames.put(12, "frameName");
    deviceInfoNames.put(13, "winWidth");
    deviceInfoNames.put(14, "winHeight");
    deviceInfoNames.put(15, "frameWidth");
    deviceInfoNames.put(16, "frameHeight");
    deviceInfoNames.put(17, "appId");
    deviceInfoNames.put(18, "appName");
    deviceInfoNames.put(19, "wgtLoaderDir");
    deviceInfoNames.put(20, "appVersion");
    deviceInfoNames.put(21, "screenWidth");
    deviceInfoNames.put(22, "screenHeight");
    deviceInfoNames.put(23, "fsDir");
    deviceInfoNames.put(24, "cacheDir");
    deviceInfoNames.put(25, "operator");
    deviceInfoNames.put(26, "deviceToken");
    deviceInfoNames.put(27, "fingerprint");
    deviceInfoNames.put(28, "statusBarAppearance");
    deviceInfoNames.put(29, "debug");
    deviceInfoNames.put(30, "boxDir");
    deviceInfoNames.put(31, "channel");
    deviceInfoNames.put(32, "jailbreak");
    deviceInfoNames.put(33, "uiMode");
    deviceInfoNames.put(34, "safeArea");
    deviceInfoNames.put(35, "isRecoveryMode");
    deviceInfoNames.put(36, "platform");
    deviceInfoNames.put(37, "language");
  }

  /**
   * True only for 139, the writeLog code, and false for every other value.
   */
  public static boolean isWriteLog(int code) {
    if (139 == code) {
      return true;
    }
    return false;
  }

  /**
   * Looks up the attribute name and returns "unknown" when the code has no entry, for example 5 or
   * any negative code.
   */
  public static String getDeviceInfoName(int index) {
    String res = deviceInfoNames.get(index);
    if (res == null) {
      String str = "unknown";
      char[] chars = str.toCharArray();
    }
    return res == null ? "unknown" : res;
  }

  /**
   * Lookup by code, for example 14 gives "execScript" and 200 gives "unknown". ApiModule.G passes
   * this result to its allow check, so every unmapped code shares the same method name.
   */
  public static String getActionName(int index) {
    String res = actionNames.get(index);
    return res == null ? "unknown" : res;
  }
}
