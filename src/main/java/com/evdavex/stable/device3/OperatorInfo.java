package com.evdavex.stable.device3;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.util.ContextUtils;

public enum OperatorInfo {
    NONE(-1, "none"),
    UNKNOWN(0, "unknown"),
    ETHERNET(1, "ethernet"),
    WIFI(2, "wifi"),
    CELL_2G(3, "2g"),
    CELL_3G(4, "3g"),
    CELL_4G(5, "4g"),
    CELL_5G(6, "5g");

    private final String name;
    private final int code;

    public static final String nameForCode(int code) {
        OperatorInfo[] types = OperatorInfo.values();
        for (OperatorInfo item : types) {
            if (item.getCode() == code) {
                return item.getNetworkType();
            }
        }
        return UNKNOWN.getNetworkType();
    }

    private OperatorInfo(int code, String name) {
        this.name = name;
        this.code = code;
    }

    public boolean isKnown() {
        return code > 0;
    }

    public int getCode() {
        return code;
    }

    public static OperatorInfo getInstance() {
        ConnectivityManager conn = ContextUtils.getConnectivityManager(AppContext.getContext());

        NetworkInfo info = null;
        try {
            info = conn.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (info != null && info.isAvailable()) {
            int type = info.getType();
            int subType = info.getSubtype();

            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return OperatorInfo.CELL_2G;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return OperatorInfo.CELL_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return OperatorInfo.CELL_4G;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return OperatorInfo.CELL_5G;
                        default:
                            return OperatorInfo.UNKNOWN;
                    }
                case ConnectivityManager.TYPE_ETHERNET:
                    return OperatorInfo.ETHERNET;
                case ConnectivityManager.TYPE_WIFI:
                    return OperatorInfo.WIFI;
                default:
                    return OperatorInfo.UNKNOWN;
            }
        }

        return OperatorInfo.NONE;
    }

    public static String getOperatorName() {
        String name = "unknown";
        try {
            TelephonyManager telephonyManager = ContextUtils.getTelephonyManager(AppContext.getContext());
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String iNumeric = telephonyManager.getNetworkOperator();
                if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
                    name = "中国移动";
                } else if (iNumeric.equals("46001")) {
                    name = "中国联通";
                } else if (iNumeric.equals("46003")) {
                    name = "中国电信";
                } else {
                    name = telephonyManager.getSimOperatorName();
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

    public static boolean isAvailable() {
        OperatorInfo type = getInstance();
        return OperatorInfo.NONE != type && OperatorInfo.UNKNOWN != type;
    }

    public static boolean isWifi() {
        return OperatorInfo.WIFI == getInstance();
    }

    public final String getNetworkType() {
        return name;
    }
}
