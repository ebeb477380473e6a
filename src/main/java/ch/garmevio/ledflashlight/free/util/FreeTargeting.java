/*
 * Process-wide store of user and app data kept only in static fields, so every caller shares one
 * unsynchronized copy. Setters write the fields and getters return them as stored. resetData
 * clears the user data but leaves countryCode and the default image ID. setBirthDate, setAge and
 * setBirthday all end in the same birthDate field that getAge reads. Two families of integer codes
 * are declared: ad type codes and GETINFO request codes.
 */
package ch.garmevio.ledflashlight.free.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds user and app data used for ad targeting.
 */

public class FreeTargeting {

	//国家码
	public static String countryCode="";
	/**
	 * The ad type codes are not consecutive. GETINFO_PHONE_BANNER_AD shares the value 2 with
	 * APad_BIG_BANNER_AD, so the two families cannot be told apart by value.
	 */
	public static final int APad_BIG_BANNER_AD = 2; // 平板大横幅广告
	public static final int APad_RECTANGLE_AD = 4; // 平板矩形广告
	public static final int APad_SKYSCRAPER_AD = 5; // 平板摩天楼广告
	public static final int APad_SMALL_BANNER_AD = 3; // 平板小横幅广告
	public static final int DEFIND_AD = 10; // 自定义广告
	public static final int FULLSCREEN_AD = 6; // 全屏广告
	public static final int PHONE_BANNER_AD = 1; // 手机版横幅广告
	public static final int SPLASH_AD = 12; // 开屏广告
	public static final int VIDEO_AD = 11; // 视频广告
	/**
	 * 拉取定制广告
	 */
	public static final int GETINFO_PHONE_BANNER_AD = 2;
	/**
	 * The GETINFO codes are distinct powers of two, so several can be ORed into one mask without
	 * overlap; for example, 16 | 32 = 48.
	 */
	public static final int GETINFO_DEFINED_AD = 16;
	public static final int GETINFO_SPLASH_AD = 32;
	public static final int GETINFO_FULLSCREEN_AD = 128;
	public static final int GETINFO_VIDEO_AD = 8;

	private static String appName;
	private static String companyName;
	private static Gender gender = Gender.UNKNOWN;
	private static GregorianCalendar birthDate;
	private static String birthday;
	private static String postalCode;
	private static String keywords;
	private static Set keywordSet;
	private static String telephoneNumber;
	private static int adchinaDefaultImage;

	/**
	 * Add a keyword for ad targeting. The keyword set is created if it does
	 * not exist yet.
	 * 
	 * @param keyword
	 *            Keyword for ad targeting
	 * 
	 */
	public static void addKeyword(String keyword) {
		// The set is created lazily as a HashSet, so adding the same keyword twice keeps one
		// entry. If a set was supplied through setKeywordSet, the keyword goes into that
		// caller-owned set.
		if (keywordSet == null) {
			keywordSet = new HashSet();
		}
		keywordSet.add(keyword);
	}

	public static int getAdchinaDefaultImage() {
		return adchinaDefaultImage;
	}

	/**
	 * Get age as int value (for example 32 for someone who is 32 years old)
	 * 
	 * @return age, or -1 if no birth date is set
	 * 
	 */
	public static int getAge() {
		// Only the years are subtracted, so someone whose birthday is still to come this year is
		// counted one year older than their true age.
		if (birthDate != null) {
			Calendar now = Calendar.getInstance();
			int ageY = now.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
			return ageY;
		} else
			return -1;
	}

	/**
	 * Get the app name set with {@link #setAppName(String)}.
	 * 
	 * @return application name
	 * 
	 */
	public static String getAppName() {
		return appName;
	}

	/**
	 * Get birth date as GregorianCalendar. For further information on
	 * GregorianCalendar look {@link GregorianCalendar}.
	 * 
	 * @return birth date
	 * 
	 */
	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	/**
	 * Get the birthday set with {@link #setBirthday(String)}.
	 * Format is: "yyyymmdd"
	 * 
	 * @return birthday
	 */
	public static String getBirthday() {
		return birthday;
	}

	/**
	 * Get company name set with {@link #setCompanyName(String)}.
	 * 
	 * @return company name
	 * 
	 */
	public static String getCompanyName() {
		return companyName;
	}

	/**
	 * Get {@link Gender}.
	 * 
	 * @return gender
	 * 
	 */
	public static Gender getGender() {
		return gender;
	}

	/**
	 * Get the set of keywords added with {@link #addKeyword(String)} or set
	 * with {@link #setKeywordSet(Set)}.
	 * 
	 * @return keyword set
	 * 
	 */
	public static Set getKeywordSet() {
		// Returns the stored set itself; it is null until a keyword is added or a set is supplied.
		return keywordSet;
	}

	/**
	 * Get the keywords set with {@link #setKeywords(String)}.
	 * 
	 * @return keywords
	 * 
	 */
	public static String getKeywords() {
		return keywords;
	}

	/**
	 * Get postal code set with {@link #setPostalCode(String)}.
	 * 
	 * @return postal code
	 * 
	 */
	public static String getPostalCode() {
		return postalCode;
	}

	/**
	 * Get the telephone number set with
	 * {@link #setTelephoneNumber(String)}.
	 * 
	 * @return telephone number
	 * 
	 */
	public static String getTelephoneNumber() {
		return telephoneNumber;
	}

	/**
	 * Reset previously set user's data.
	 * 
	 */
	public static void resetData() {
		appName = null;
		companyName = null;
		gender = Gender.UNKNOWN;
		birthDate = null;
		birthday = null;
		postalCode = null;
		keywords = null;
		keywordSet = null;
		telephoneNumber = null;
	}

	/**
	 * Set the default image for adchina.
	 * 
	 * @param id
	 *            drawable id
	 */
	public static void setAdchinaDefaultImage(int id) {
		adchinaDefaultImage = id;
	}

	/**
	 * Set age as int value (for example 32 for someone who is 32 years old)
	 * 
	 * @param age
	 *            User's age
	 * 
	 */
	public static void setAge(int age) {
		// Puts the birth date on January 1 of the current year minus age, so getAge returns the
		// same age for the rest of this year. The birthday string is left untouched.
		GregorianCalendar cal = new GregorianCalendar(Calendar.getInstance()
				.get(Calendar.YEAR) - age, 0, 1);
		setBirthDate(cal);

	}

	/**
	 * Set your application name.
	 * 
	 * @param appName
	 *            The name of your application
	 * 
	 */
	public static void setAppName(String appName) {
		FreeTargeting.appName = appName;
	}

	/**
	 * Set the birth date as GregorianCalendar.
	 * 
	 * @param birthdate
	 *            User's birth date as GregorianCalendar
	 * 
	 */
	public static void setBirthDate(GregorianCalendar birthdate) {
		FreeTargeting.birthDate = birthdate;
	}

	/**
	 * Sets Birth date out of String in format "yyyymmdd".
	 * 
	 * @param birthday
	 *            String with user's birthday
	 */
	public static void setBirthday(String birthday) {
		FreeTargeting.birthday = birthday;
		// The string is stored before parsing, so input shorter than eight characters or
		// containing non-digits throws after birthday is set but before birthDate changes.
		// Characters 0-3 give the year, 4-5 the month and 6-7 the day.
		int year = Integer.parseInt(birthday.substring(0, 4));
		int month = Integer.parseInt(birthday.substring(4, 6));
		;
		int day = Integer.parseInt(birthday.substring(6, 8));
		;
		// Starts from the current moment, so the time-of-day fields keep their current values. The
		// default lenient calendar rolls an out-of-range month such as 13 into the next year.
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, year);
		// Calendar months are zero-based
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, day);
		setBirthDate(cal);
	}

	/**
	 * Set your company name.
	 * 
	 * @param companyName
	 *            The name of your company
	 * 
	 */
	public static void setCompanyName(String companyName) {
		FreeTargeting.companyName = companyName;
	}

	/**
	 * Provide the desired user's {@link Gender}. null is stored as
	 * UNKNOWN.
	 * 
	 * @param gender
	 *            User's {@link Gender}
	 * 
	 */
	public static void setGender(Gender gender) {
		FreeTargeting.gender = (gender != null) ? gender : Gender.UNKNOWN;
	}

	/**
	 * Set a complete set of keywords for ad targeting. Already added keywords
	 * are overwritten.
	 * 
	 * @param keywords
	 *            Set of keywords
	 * 
	 */
	public static void setKeywordSet(Set keywords) {
		// Keeps the caller's set by reference, so later changes on either side are shared; the
		// separate keywords string is not affected.
		keywordSet = keywords;
	}

	/**
	 * Set keywords for ad targeting as one String.
	 * 
	 * @param keywords
	 *            Keyword(s) as String
	 * 
	 */
	public static void setKeywords(String keywords) {
		FreeTargeting.keywords = keywords;
	}

	/**
	 * Provide the ZIP or postal code of the user.
	 * 
	 * @param postalCode
	 *            User's ZIP or postal code
	 * 
	 */
	public static void setPostalCode(String postalCode) {
		FreeTargeting.postalCode = postalCode;
	}

	/**
	 * Set an optional telephone number for ad targeting.
	 * 
	 * @param telephoneNumber
	 *            User's telephone number as String
	 * 
	 */
	public static void setTelephoneNumber(String telephoneNumber) {
		FreeTargeting.telephoneNumber = telephoneNumber;
	}

	/**
	 * Test mode is set on the website; this only logs a hint.
	 * 
	 * @param testMode
	 *            ignored
	 */
	@Deprecated
	public static void setTestMode(boolean testMode) {
		Logger.w("AdsMOGO SDK",
				"Please set testMode in Website");
	}
}
