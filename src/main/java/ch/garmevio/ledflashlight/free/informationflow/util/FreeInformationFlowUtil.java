/*
 * Shared constants for the information-flow ad code: two URL format strings, type codes for
 * creative kinds and the platform identifier, plus one helper that turns a string into a lowercase
 * hex MD5 digest.
 */
package ch.garmevio.ledflashlight.free.informationflow.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FreeInformationFlowUtil {
    //接入的广告平台
    public static final int InformationFlow_AD = 13;
    
    public static final String ADMOGO = "AdsMOGO SDK";
    
    public static final String VER = "1.4.1";
    
    public static final int VERSION = 315;
    
    /**
     * Both templates take nine %s values in the same order, and only the host differs, so
     * String.format needs all nine arguments for either one.
     */
    public static final String urlexmet_adsmogo = "http://imp.adsmogo.com/exmet.ashx?appid=%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s";
    
    public static final String urlexmet_himogo = "http://imp.himogo.com/exmet.ashx?appid=%s&nid=%s&appver=%s&country=%s&type=%s&adtype=%s&download=%s&favorite=%s&uuid=%s";
    
    /**
     * The creative-type codes are not contiguous (1, 2, 6, 7, 9), so they cannot serve as array
     * indices or ranges.
     */
    public static final int MOGO_INFORMATIONFLOW_IMAGE = 1;//图片
    public static final int MOGO_INFORMATIONFLOW_IMAGE_TEXT = 2;//图文
    public static final int MOGO_INFORMATIONFLOW_HTML = 6;     //HTML
    public static final int MOGO_INFORMATIONFLOW_GIF = 7;//Gif动画
    public static final int MOGO_INFORMATIONFLOW_CUSTOM = 9;//自定义
    
    /**
     * 将字符串转成md5加密 后再转成16进制
     */
	public static String convertToHex(String str){
		try{
            // Null or empty input returns an empty string instead of a digest.
            if (TextUtils.isEmpty(str)){
                return "";
            }
            if (str.equals("000000000000000")) {
                return str + str + "00";
            }
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < j; i++) {
				int temp = md[i];
				// Java bytes are signed, so adding 256 maps, for example, -1 to 255 before
				// formatting.
				if (temp < 0) temp += 256;
				// This pads single-digit values, so 0x0a becomes "0a" and each of the 16 digest
				// bytes yields two characters, 32 in all.
				if (temp < 16) hexString.append("0");
				hexString.append(Integer.toHexString(temp));
			}
			return hexString.toString();
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		// This is reached only when MD5 is unavailable, and callers then get the same empty string
		// as for empty input.
		return "";
	}
}
