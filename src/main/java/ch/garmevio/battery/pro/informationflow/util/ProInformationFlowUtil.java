/*
 * Holds constants for the information-flow ad code, namely version values, two report URL formats
 * and numeric ad type codes, plus one helper that turns a device id string into a lowercase
 * 32-character hex MD5 digest.
 */
package ch.garmevio.battery.pro.informationflow.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProInformationFlowUtil {
    public final static String VER = "1.4.1";
    public static final int VERSION = 315;
    /**
     * Takes nine %s values in this order: appid, nid, appver, country, type, adtype, download,
     * favorite, uuid; the format string below takes the same nine values in the same order.
     */
    public static final String urlexmet_adsmogo = "http://imp.adsmogo.com/exmet.ashx?appid=" +
            "%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s";
    public static final String urlexmet_himogo = "http://imp.himogo.com/exmet.ashx?appid=" +
            "%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s";
    public static final int InformationFlow_AD = 13;
    public static final int MOGO_INFORMATIONFLOW_IMAGE = 1;
    public static final int MOGO_INFORMATIONFLOW_IMAGE_TEXT = 2;
    public static final int MOGO_INFORMATIONFLOW_HTML = 6;
    public static final int MOGO_INFORMATIONFLOW_GIF = 7;
    public static final int MOGO_INFORMATIONFLOW_CUSTOM = 9;
    public static final String ADMOGO = "AdsMOGO SDK";
    /**
     * Call this method to convert the UDID string to MD5.
     *
     * @param udid String to be converted
     * @return Converted string
     */
    public static String convertToHex(String udid) {
        try {
            if (!TextUtils.isEmpty(udid)) {

                // This exact input is not hashed: the result is the input twice plus "00", 15 + 15
                // + 2 = 32 characters, the same length as a hex MD5.
                if (udid.equals("000000000000000")) {
                    return udid + udid + "" + "00";
                } else {
                    // getBytes() uses the platform default charset, so the digest depends on that
                    // encoding.
                    byte[] bUDID = udid.getBytes();
                    MessageDigest instance = MessageDigest.getInstance("MD5");
                    byte[] DigestedUDID = instance.digest(bUDID);

                    StringBuffer MD5Code = new StringBuffer();
                    for (int i = 0; i < DigestedUDID.length; i++) {
                        // Java bytes are signed, so negatives are shifted into 0..255; for
                        // example, -1 becomes 255, which prints as "ff".
                        int unsignedInt = (DigestedUDID[i] < 0) ? (int) DigestedUDID[i] + 256
                                : (int) DigestedUDID[i];
                        // Values below 16 get a leading zero so each byte always yields two
                        // characters, for example 10 gives "0a", keeping the result at 32
                        // characters.
                        if (unsignedInt < 16) {
                            MD5Code.append("0");
                        }
                        MD5Code.append(Integer.toHexString(unsignedInt));
                    }
                    return MD5Code.toString();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached for null or empty input and when MD5 is unavailable.
        return "";
    }

}
