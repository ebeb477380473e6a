/*
 * Supplies the pieces from which request URLs are concatenated. A URL is built from a first-level
 * prefix constant, the second-level part from getSecondDomain, a third-level part from
 * getThirdDomain or getThirdDomains, and then one of the path templates. Templates with %s slots
 * suit String.format, which throws when given too few values. Those with numbered {n} slots need a
 * separate substitution step. Test mode is fixed once at class load by the presence of a marker
 * file on external storage, and it switches both domain getters. Most templates are public static
 * but not final, so any code can replace them process-wide.
 */
package ch.garmevio.ledflashlight.free.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class FreeRequestDomain {
/*
 * The method getSecondDomain and third method
 * 这些方法通过判断是否为测试模式，决定获取随机服务器地址。在各业务中调用，拼成请求URL。
 */
	public static boolean isTestModel = false;
	static {
		// Runs once when the class loads; if the file check throws, isTestModel keeps its default
		// of false. Because the field is public and not final, a later assignment changes what
		// both domain getters return.
		try {
			if (new File("/sdcard/Mogo/test.mogo").exists()) {
				isTestModel = true;
			} else {
				isTestModel = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static final String firstBlkDomain = "http://blk.";
	public static final String firstCfgDomain = "http://cfg.";
	public static final String firstClkDomain = "http://clk.";
	public static final String firstCusDomain = "http://cus.";
	public static final String firstFullUrlDomain = "http://ins.";
	public static final String firstImpDomain = "http://imp.";
	public static final String firstReqDomain = "http://req.";

	/*
	 * 获得第二级域名配置
	 */
	public static final String secondDomain = "adsmogo.";

	/**
	 * Returned in place of secondDomain only while isTestModel is true.
	 */
	public static final String secondTestDomain = "himogo.";

	public static String getSecondDomain() {
		return isTestModel ? secondTestDomain : secondDomain;
	}

	/*
	 * 获得第三级域名配置
	 */
	public static final ArrayList thirdDomains = new DomainList(new String[] {
			"com", "org", "mobi", "net" });

	/**
	 * Picks by remainder: a draw of 7 with the four normal domains gives 7 % 4 = 3, the last
	 * entry. In test mode the list has one entry, so that entry is always returned.
	 */
	public static String getThirdDomain() {
		ArrayList list = getThirdDomains();
		return (String) list.get(Math.abs(new Random().nextInt())
				% (list.size()));
	}

	/**
	 * In test mode a new one-element list is built on every call. Otherwise the shared static list
	 * is returned, so modifying the result changes it for every later caller.
	 */
	public static ArrayList getThirdDomains() {
		return isTestModel ? new DomainList(new String[] { "com" })
				: thirdDomains;
	}

	/**
	 * Four %s slots, with no fixed app ID in the path.
	 */
	public static String urlConfig = "/cf" + "/%s" // type
			+ "/%s" // mnc + mmc
			+ "/%s" // appid
			+ "/%s"; // easyAppid

	/**
	 * The app ID is fixed in the path; nine %s values follow, from type through mac.
	 */
	public static String urlStat = "/stat/" + "330" // appid
			+ "/%s" // type
			+ "/%s" // appver
			+ "/%s" // mnc + mcc
			+ "/%s" // extra
			+ "/%s" // dn url-encode
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Seven numbered slots, {0} to {6}, with the app ID passed as {0} instead of being fixed.
	 */
	public static String js_urlStat = "/stat/" + "{0}" // appid
			+ "/{1}" // type
			+ "/{2}" // appver
			+ "/{3}" // mnc + mcc
			+ "/{4}" // extra
			+ "/{5}" // dn url-encode
			+ "?uuid={6}";

	/**
	 * Six %s slots; getUpdateUrl appends this unformatted, so the URL it returns still needs all
	 * six values.
	 */
	public static String urlUpdate = "/avr/%s" // appid
			+ "/%s" // plateformid
			+ "/%s" // appversion
			+ "/%s" // mnc + mcc
			+ "/%s" // easy appid
			+ "?ver=%s";

	/**
	 * Eleven %s values follow the fixed app ID.
	 */
	public static String urlCustom = "/ad/9" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // aid
			+ "/%s" // nt
			+ "/%s" // adt
			+ "/%s" // aroType
			+ "/%s" // pmNames
			+ "/%s" // keyword
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Ten %s values; the sixth path slot carries no label.
	 */
	public static String urlCustom_defind = "/ad/9" + "/" + "330" // appid
			+ "/%s" // appid
			+ "/%s" // baid
			+ "/%s" // nt
			+ "/%s" // pmNames
			+ "/%s" // keyword
			+ "/%s"
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Twelve %s values; as in urlCustom_defind, the sixth path slot is unlabeled.
	 */
	public static String urlCustom_splash = "/ad/9" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // aid
			+ "/%s" // nt
			+ "/%s" // eids
			+ "/%s" // keyword
			+ "/%s"
			+ "?uuid=%s"// uuid
			+ "&adps=%s" // adps
			+ "&dr=%s" // dr
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Thirteen %s values, including the two size slots wpc and hpc.
	 */
	public static String urlExchange = "/ad/45" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // aid
			+ "/%s" // wpc
			+ "/%s" // hpc
			+ "/%s" // aroType
			+ "/%s" // nt
			+ "/%s" // keyword
			+ "/%s" // mnc + mcc
			+ "/%s" // dn url-encode
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Twelve %s values, with the same adps and dr query pair as the other splash templates.
	 */
	public static String urlExchange_splash = "/ad/45" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // aid
			+ "/%s" // nt
			+ "/%s" // keyword
			+ "/%s" // extra
			+ "/%s" // dn url-encode
			+ "?uuid=%s"// uuid
			+ "&adps=%s" // adps
			+ "&dr=%s" // dr
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Eleven %s values after the fixed app ID.
	 */
	public static String urlMogo = "/ad/27" + "/" + "330" // appid
			+ "/%s" // aid
			+ "/%s" // abt
			+ "/%s" // ncid
			+ "/%s" // nt
			+ "/%s" // pmNames
			+ "/%s" // keyword
			+ "/%s" // dn
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Fourteen %s values.
	 */
	public static String urlPremium = "/ad/48" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // adt(pry)
			+ "/%s" // nt
			+ "/%s" // gm(pry)
			+ "/%s" // ct(pry)
			+ "/%s" // aroType(pry)
			+ "/%s" // pmNames
			+ "/%s" // keyword
			+ "/%s" // mnc + mcc
			+ "/%s"// dn url-encode
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Thirteen %s values.
	 */
	public static String urlPremium_defind = "/ad/48" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // adt_type(pry)
			+ "/%s" // adt(pry)
			+ "/%s" // nt
			+ "/%s" // gm(pry)
			+ "/%s" // ct(pry)
			+ "/%s" // pmNames
			+ "/%s" // keyword
			+ "/%s" // dn url-encode
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Fifteen %s values.
	 */
	public static String urlPremium_splash = "/ad/48" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // adt_type(pry)
			+ "/%s" // adt(pry)
			+ "/%s" // nt
			+ "/%s" // gm(pry)
			+ "/%s" // ct(pry)
			+ "/%s" // extra
			+ "/%s" // abt
			+ "/%s" // keyword
			+ "?uuid=%s"// uuid
			+ "&adps=%s" // adps
			+ "&dr=%s" // dr
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Fourteen %s values.
	 */
	public static String urlRecommend = "/ad/54" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // adt_type(pry)
			+ "/%s" // adt(pry)
			+ "/%s" // nt
			+ "/%s" // gm(pry)
			+ "/%s" // ct(pry)
			+ "/%s" // aroType(pry)
			+ "/%s" // pmNames
			+ "/%s" // keyword
			+ "/%s" // dn url-encode
			+ "?uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Thirteen %s values.
	 */
	public static String urlRecommend_splash = "/ad/54" + "/" + "330" // appid
			+ "/%s" // baid
			+ "/%s" // adt(pry)
			+ "/%s" // nt
			+ "/%s" // gm(pry)
			+ "/%s" // ct(pry)
			+ "/%s" // extra
			+ "/%s" // keyword
			+ "?uuid=%s"// uuid
			+ "&adps=%s" // adps
			+ "&dr=%s" // dr
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	public static String urlRecordData = "/batch.ashx";

	/**
	 * Ten slots, {0} to {9}. {8} sits directly before uuid= with no separator, so its value must
	 * carry its own ? or & delimiter.
	 */
	public static String js_urlClick = "/clk/" + "{0}" // appid
			+ "/{1}" // type
			+ "/{2}" // url md5
			+ "/{3}" // nt
			+ "/{4}" // ncid or null
			+ "/{5}" // plmn
			+ "/{6}" // extra url-encode
			+ "/{7}" // dn url-encode
			+ "{8}" // abt slot key
			+ "uuid={9}";

	/**
	 * {9} is appended straight after the androidid value with no separator, so anything passed
	 * there must start with &.
	 */
	public static final String js_fifthFullUrl = "/" + "{0}" // appid
			+ "/{1}" // type
			+ "/{2}" // abt
			+ "/{3}" // nt
			+ "/{4}" // plmn
			+ "/{5}" // extra url-encode
			+ "?mac={6}" // mac
			+ "&imei={7}" // imei
			+ "&androidid={8}" // androidid
			+ "{9}";

	/**
	 * Mixes two %s slots in the host with four numbered slots in the path, so it needs both
	 * substitution steps.
	 */
	public static final String js_s2sClickUrl = "http://api2.%s%s/clk/{0}/{1}/{2}/{3}";

	/**
	 * Twelve %s values. As in js_urlClick, the eighth is placed directly before uuid= and must
	 * supply the delimiter.
	 */
	public static String urlClick = "/clk/" + "330" // appid
			+ "/%s" // type
			+ "/%s" // abt md5
			+ "/%s" // nt
			+ "/%s" // ncid or null
			+ "/%s" // plmn
			+ "/%s" // eids
			+ "/%s" // extra url-encode
			+ "%s" // abt slot key
			+ "uuid=%s" // uuid
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

	/**
	 * Eight %s values, with uuid as the only query parameter.
	 */
	public static String urlAction = "/act" + "/" + "330" // appid
			+ "/%s" // type
			+ "/%s" // baid
			+ "/%s" // adt
			+ "/%s" // aroType
			+ "/%s" // pmNames
			+ "/%s" // mnc + mcc
			+ "/%s" // dn url-encode
			+ "?uuid=%s";// uuid

	public static String urlGetIp = "/GetIP.ashx";

	/**
	 * Three %s values: uuid, package names and mac.
	 */
	public static String urlCheckApp = "/InstalledApp.ashx?" + "uuid=%s" // uuid
			+ "&pn=%s" // pkg names
			+ "&mac=%s";// mac

	/**
	 * Unlike the path templates, this is already a complete absolute URL.
	 */
	public static String urlBrowserList = "http://storage.adsmogo.com/sdk/browser/";

	// below are fixed, can't modify
	public static final String fourthFullReqUrl = "/ins/req";
	public static final String fourthFullImpUrl = "/ins/imp";
	public static final String fourthFullClkUrl = "/ins/clk";
	public static final String fourthFullChncUrl = "/ins/chnc";

	/**
	 * Seven %s values; client is fixed at 2.
	 */
	public static final String fourthBlankDomain = "/blank.ashx?appid=%s" // appid
			+ "&nid=%s" // nid
			+ "&type=%s" // type
			+ "&uuid=%s"// uuid
			+ "&client=2" // client
			+ "&adtype=%s" // adtype
			+ "&sdkver=%s" // sdkver
			+ "&country=%s"; // country

	/**
	 * Nine %s values.
	 */
	public static final String fourthExmetDomain = "/exmet.ashx?appid=%s" // appid
			+ "&nid=%s" // nid
			+ "&appver=%s" // appver
			+ "&country=%s" // country
			+ "&type=%s" // nt
			+ "&adtype=%s" // adtype
			+ "&download=%s" // downloaded list
			+ "&favorite=%s" // stored list
			+ "&uuid=%s";// uuid

	/**
	 * Eight %s values: the fourthExmetDomain parameters without the trailing uuid.
	 */
	public static final String fourthExrequestDomain = "/exrequest.ashx?appid=%s" // appid
			+ "&nid=%s" // nid
			+ "&appver=%s" // appver
			+ "&country=%s" // country
			+ "&type=%s" // nt
			+ "&adtype=%s" // adtype
			+ "&download=%s"// downloaded list
			+ "&favorite=%s";// stored list

	/**
	 * Ten %s values; the last is appended after androidid with no separator, mirroring
	 * js_fifthFullUrl.
	 */
	public static final String fifthFullUrl = "/" + "%s" // appid
			+ "/%s" // type
			+ "/%s" // abt
			+ "/%s" // nt
			+ "/%s" // plmn
			+ "/%s" // extra url-encode
			+ "?mac=%s" // mac
			+ "&imei=%s" // imei
			+ "&androidid=%s" // androidid
			+ "%s";

	/**
	 * A complete URL with nine %s values: two in the host after the fixed prefix, four in the path
	 * and three in the query.
	 */
	public static final String s2sClickUrl = "http://api2.%s%s/clk/%s/%s/%s/%s?imei=%s&anid=%s&mac=%s";

	/**
	 * Twenty %s values, because the si parameter takes two adjacent values.
	 */
	public static final String urlAudiance = "/Audiance.ashx?" + "aid=%s" // appid
			+ "&uid=%s" // uuid
			+ "&vr=%s" // sdk version
			+ "&pn=%s" // packageName
			+ "&uv=%s" // appversion
			+ "&uc=%s" // adList size
			+ "&nt=%s" // nt
			+ "&mn=%s" // mnc + mcc
			+ "&os=%s" // system os
			+ "&dn=%s" // dn url-encode
			+ "&si=%s%s" // statistics
			+ "&ra=%s" // Ractangle ad
			+ "&cn=%s" // channels
			+ "&lc=%s" // lc
			+ "&ll=%s" // ll
			+ "&new=%s" // newly update(cached,stored...)
			+ "&imei=%s" // imei
			+ "&anid=%s" // androidid
			+ "&mac=%s";// mac

}
