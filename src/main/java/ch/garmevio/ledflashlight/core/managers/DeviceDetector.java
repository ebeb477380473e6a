/*
 * Classifies the running device into one integer group code that chooses how the flashlight LED is
 * driven. It reads Build.MANUFACTURER, Build.MODEL and Build.VERSION.SDK_INT, and for some
 * manufacturers also the build time, the root state or an LED helper check. Public queries call
 * getDeviceGroup, which builds four static model tables on first use and then runs modelSelector.
 * modelSelector picks a table or a fixed rule by manufacturer substring and otherwise falls back
 * to NORMAL. Table lookups go through selectFromHash, which matches model keys exactly or as
 * substrings and picks a group by SDK threshold; the tables persist for the process, but the
 * selection is recomputed on every call.
 */
package ch.garmevio.ledflashlight.core.managers;

import android.content.Context;
import android.os.Build;

import ch.garmevio.common.tools.RootedDevice;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.hardware.HtcLed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static; the class holds no instance state.
 */
public class DeviceDetector {

	/**
	 * Group codes returned by the detector, each naming an LED-driving strategy. PLEASE_DETECT is
	 * never returned by any path in this class, and getDeviceGroupAsString maps it to "...".
	 */
	public final static int PLEASE_DETECT			= -1;
	public final static int NORMAL					=  0;
	public final static int NORMAL_RELEASE			=  1;
	public final static int PREVIEW					=  2;
	public final static int PREVIEW_RELEASE			=  3;
	public final static int AUTOFOCUS				=  4;
	public final static int AUTOFOCUS_RELEASE		=  5;
	public final static int LOOP_AUTOFOCUS			=  6;
	public final static int LOOP_AUTOFOCUS_CANCEL	=  7;
	public final static int MOTOROLA				=  8;
	public final static int FIH_CHOICE				=  9;
	public final static int THREAD_TRICK			= 10;
	public final static int INFINITY_FOCUS			= 11;
	public final static int NO_THREAD				= 12;
	public final static int SGH_T589				= 13;
	public final static int HTC_OLD					= 14;
	public final static int ZTE_ROOTED				= 15;
	public final static int LOOP_PICTURE			= 16;
	/**
	 * Kept apart from the 0..16 strategy range; hasLed_and_isNotPreview and hasNoPhysicalLed test
	 * for it by name.
	 */
	public final static int NO_PHYSICAL_LED			= 100;
	
	
	/**
	 * Model tables, each null until getDeviceGroup first fills it. Order inside a list matters,
	 * because selectFromHash returns the first matching record whose thresholds apply.
	 */
	private static List<HashRecord> listLG;
	private static List<HashRecord> listSamsung;
	private static List<HashRecord> listMotorola;
	private static List<HashRecord> listSonyEricsson;
	
	/**
	 * Sentinel from selectFromHash meaning no record applied; -2 differs from every group code and
	 * from PLEASE_DETECT.
	 */
	private static int NOT_FOUND = -2;
	
	/**
	 * Runs full detection and maps the resulting code to its constant name for display; a code
	 * with no case keeps the placeholder "...".
	 */
	public static String getDeviceGroupAsString()
	{
		int group = getDeviceGroup();
		
		String ret = "...";
		
		switch (group)
		{
			case NORMAL:					ret = "NORMAL"; break;
			case NORMAL_RELEASE:			ret = "NORMAL_RELEASE"; break;
			case PREVIEW: 					ret = "PREVIEW"; break;
			case PREVIEW_RELEASE: 			ret = "PREVIEW_RELEASE"; break;
			case AUTOFOCUS: 				ret = "AUTOFOCUS"; break;
			case AUTOFOCUS_RELEASE: 		ret = "AUTOFOCUS_RELEASE"; break;
			case LOOP_AUTOFOCUS: 			ret = "LOOP_AUTOFOCUS"; break;
			case LOOP_AUTOFOCUS_CANCEL: 	ret = "LOOP_AUTOFOCUS_CANCEL"; break;
			case MOTOROLA: 					ret = "MOTOROLA"; break;
			case FIH_CHOICE:				ret = "FIH_CHOICE"; break;
			case THREAD_TRICK:				ret = "THREAD_TRICK"; break;
			case INFINITY_FOCUS:			ret = "INFINITY_FOCUS"; break;
			case NO_THREAD:					ret = "NO_THREAD"; break;
			case SGH_T589:					ret = "SGH_T589"; break;
			case HTC_OLD:					ret = "HTC_OLD"; break;
			case ZTE_ROOTED:				ret = "ZTE_ROOTED"; break;
			case LOOP_PICTURE:				ret = "LOOP_PICTURE"; break;
			case NO_PHYSICAL_LED:			ret = "NO_PHYSICAL_LED"; break;
		}
		
		return ret;
	}
	
	/**
	 * Self-check of selectFromHash against a local three-record list, reporting through a message
	 * box; none of the static tables is read. error keeps only the number of the last failing
	 * check group, so one message names at most one group.
	 */
	public static void test(Context context)
	{
		String error = null;
	
		ArrayList<HashRecord> arr = new ArrayList<HashRecord>();

		// Threshold record: SDK 4 only reaches threshold 0, giving NORMAL. SDK 7 picks threshold
		// 5, giving NORMAL_RELEASE, and SDK 50 picks the highest threshold, 10, giving
		// PREVIEW_RELEASE.
		arr.add(new HashRecord("conditional_test_model", true, new int[]{
		    0, NORMAL,
		    5, NORMAL_RELEASE,
		    8, PREVIEW,
		    10, PREVIEW_RELEASE,
		}));
		
		arr.add(new HashRecord("simple_test_model_equal", true, NO_PHYSICAL_LED));
		arr.add(new HashRecord("simple_test_model_contains", false, PREVIEW));
		
		if (selectFromHash("conditional_test_model", 4, arr) != NORMAL) error = "1"; 
		if (selectFromHash("conditional_test_model", 5, arr) != NORMAL_RELEASE) error = "1"; 
		if (selectFromHash("conditional_test_model", 7, arr) != NORMAL_RELEASE) error = "1"; 
		if (selectFromHash("conditional_test_model", 8, arr) != PREVIEW) error = "1"; 
		if (selectFromHash("conditional_test_model", 10, arr) != PREVIEW_RELEASE) error = "1"; 
		if (selectFromHash("conditional_test_model", 50, arr) != PREVIEW_RELEASE) error = "1"; 
		
		if (selectFromHash("simple_test_model_equal", 50, arr) != NO_PHYSICAL_LED) error = "2"; 
		// An exact-match record must not hit a longer model string, so the expected result here is
		// NOT_FOUND and NO_PHYSICAL_LED counts as a failure.
		if (selectFromHash("simple_test_model_equal....", 50, arr) == NO_PHYSICAL_LED) error = "2"; 
		
		// The substring record matches because the model contains its key.
		if (selectFromHash("simple_test_model_contains.....", 10, arr) != PREVIEW) error = "3"; 

		if (error == null)
			Tools.messageBox(context, "All tests successfully passed");
		else
			Tools.messageBox(context, "Test fail " + error);
	}

	/**
	 * Single-group records use threshold 0, so they apply on every SDK. A non-exact key matches
	 * any lower-cased model that contains it.
	 */
	private static void createHashLG()
	{
		listLG = new ArrayList<HashRecord>();

		listLG.add(new HashRecord("lg-p500", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-p505", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-p350", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("vm670", false, NO_PHYSICAL_LED));
		listLG.add(new HashRecord("lg-ms690", false, NO_PHYSICAL_LED));

		listLG.add(new HashRecord("lg-p925", false, PREVIEW));
		listLG.add(new HashRecord("lg-p970", false, PREVIEW));
		listLG.add(new HashRecord("lg-p920", false, PREVIEW));
		listLG.add(new HashRecord("lg-ku5900", false, PREVIEW));
		listLG.add(new HashRecord("lg-gw620", false, PREVIEW));
		listLG.add(new HashRecord("lg-p506", false, PREVIEW));
		listLG.add(new HashRecord("lg-su760", false, PREVIEW));
		listLG.add(new HashRecord("lg-p990", false, PREVIEW));
		listLG.add(new HashRecord("lg-p999", false, PREVIEW));
		listLG.add(new HashRecord("optimus 2x", false, PREVIEW));
		listLG.add(new HashRecord("lg-ls855", false, PREVIEW));
		
		
		// Exact match only: a longer model string that contains this key does not hit this record.
		listLG.add(new HashRecord("vs840 4g", true, PREVIEW_RELEASE));

		listLG.add(new HashRecord("lg-ms910", false, MOTOROLA));

		listLG.add(new HashRecord("vs910", false, LOOP_AUTOFOCUS));

		listLG.add(new HashRecord("lg-c710h", false, LOOP_AUTOFOCUS));

		listLG.add(new HashRecord("ally", false, LOOP_AUTOFOCUS));

		listLG.add(new HashRecord("us740", false, LOOP_AUTOFOCUS));

		listLG.add(new HashRecord("ldk-ick v1.4", true, LOOP_AUTOFOCUS));
	}

	/**
	 * The first applicable record wins, so exact keys listed before a substring key take
	 * precedence. For example, "gt-s5830i" hits its own exact PREVIEW entry before the later
	 * substring entry "gt-s5830", while an unlisted "gt-s5830x" reaches that substring entry.
	 */
	private static void createHashSamsung()
	{
		listSamsung = new ArrayList<HashRecord>();

		listSamsung.add(new HashRecord("gt-i9000", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-i9001", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-i9003", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5570", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("i-5500", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("sch-m828", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("shw-m110", false, NO_PHYSICAL_LED));
		
		listSamsung.add(new HashRecord("gt-s5670", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5360", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5660", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-s5570", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("sph-m580", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("gt-i5510", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("shw-m190", false, NO_PHYSICAL_LED));
		
		listSamsung.add(new HashRecord("b7510", true, NO_PHYSICAL_LED));

		listSamsung.add(new HashRecord("gt-i5800", true, NO_PHYSICAL_LED));


		listSamsung.add(new HashRecord("gt-i9100", true, AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-i9103", true, NORMAL));
		listSamsung.add(new HashRecord("gt-i9100g", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-i9100t", true, NORMAL));
		// The pair array reads as threshold, group. On SDK 14 the highest threshold not above it
		// is 0, giving LOOP_AUTOFOCUS; from SDK 15 on the result is NORMAL.
		listSamsung.add(new HashRecord("gt-p1000t", true, new int[]{ 0, LOOP_AUTOFOCUS, 15, NORMAL}));
		listSamsung.add(new HashRecord("gt-p1000n", true, new int[]{ 0, LOOP_AUTOFOCUS, 15, NORMAL}));
		// This substring key comes after the exact "gt-p1000t" and "gt-p1000n" records, so those
		// two models keep their own groups; any other model containing "gt-p1000" gets this one.
		listSamsung.add(new HashRecord("gt-p1000", false, new int[]{ 0, LOOP_AUTOFOCUS_CANCEL, 15, NORMAL}));
		listSamsung.add(new HashRecord("gt-p1010", false, new int[]{ 0, LOOP_AUTOFOCUS, 15, NORMAL}));
		// Threshold 13 instead of 15: SDK 12 gives LOOP_AUTOFOCUS_CANCEL, and SDK 13 and above
		// give NORMAL.
		listSamsung.add(new HashRecord("gt-p7500", false, new int[]{ 0, LOOP_AUTOFOCUS_CANCEL, 13, NORMAL}));
		listSamsung.add(new HashRecord("gt-1000", false, new int[]{ 0, LOOP_AUTOFOCUS_CANCEL, 15, NORMAL}));
		listSamsung.add(new HashRecord("shw-m180", false, new int[]{ 0, LOOP_AUTOFOCUS_CANCEL, 15, NORMAL}));
		listSamsung.add(new HashRecord("sch-i800", false, new int[]{ 0, LOOP_AUTOFOCUS, 15, NORMAL}));
		listSamsung.add(new HashRecord("gt-s5830", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830l", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830b", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830d", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830t", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830c", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5830i", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5830m", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5839i", true, PREVIEW));
		listSamsung.add(new HashRecord("gt-s5830g", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("gt-s5830", false, new int[]{ 0, PREVIEW, 15, NORMAL}));
		listSamsung.add(new HashRecord("gt-s5839", false, new int[]{ 0, PREVIEW, 15, NORMAL}));
		listSamsung.add(new HashRecord("sph-d700", false, NORMAL));
		listSamsung.add(new HashRecord("sgh-t589", false, SGH_T589));
		listSamsung.add(new HashRecord("sgh-t679", false, new int[] {0, LOOP_AUTOFOCUS, 14, PREVIEW}));
		listSamsung.add(new HashRecord("nexus s", false, PREVIEW));
		listSamsung.add(new HashRecord("galaxy nexus", false, PREVIEW));
		listSamsung.add(new HashRecord("galaxynexus", false, PREVIEW));
		listSamsung.add(new HashRecord("sch-i405", false, PREVIEW));
		listSamsung.add(new HashRecord("sch-i400", false, PREVIEW_RELEASE));
		listSamsung.add(new HashRecord("gt-n7000", false, NORMAL_RELEASE));
		listSamsung.add(new HashRecord("sgh-t959", false, NO_PHYSICAL_LED));
		listSamsung.add(new HashRecord("sgh-t589", false, PREVIEW_RELEASE));
		listSamsung.add(new HashRecord("sph-m820", false, AUTOFOCUS));
		listSamsung.add(new HashRecord("yp-gb70", false, AUTOFOCUS));
		listSamsung.add(new HashRecord("sch-i500", false, new int[] {0, LOOP_AUTOFOCUS, 10, NORMAL}));
		listSamsung.add(new HashRecord("sch-i510", false, new int[] {0, LOOP_AUTOFOCUS, 10, NORMAL}));
		listSamsung.add(new HashRecord("gt-i8150", true, PREVIEW_RELEASE));
		listSamsung.add(new HashRecord("gt-i8150b", true, NORMAL_RELEASE));
		listSamsung.add(new HashRecord("sgh-i997", false, new int[] {0, NORMAL_RELEASE, 15, PREVIEW}));
		listSamsung.add(new HashRecord("yp-g70", true, new int[] {0, LOOP_AUTOFOCUS, 10, INFINITY_FOCUS}));
		listSamsung.add(new HashRecord("sgh-i727", false, PREVIEW));
		listSamsung.add(new HashRecord("sch-r880", true, THREAD_TRICK));
		listSamsung.add(new HashRecord("sph-m900", true, THREAD_TRICK));
		listSamsung.add(new HashRecord("gt-i9108", true, PREVIEW));
		listSamsung.add(new HashRecord("sph-p100", true, LOOP_AUTOFOCUS));
		listSamsung.add(new HashRecord("sgh-t849", true, LOOP_AUTOFOCUS));
		
		listSamsung.add(new HashRecord("gt-i9300", true, NORMAL));

		listSamsung.add(new HashRecord("samsung-sgh-i717", true, new int[] {0, NORMAL, 14, AUTOFOCUS}));
	}

	/**
	 * Read only below SDK 14. From SDK 14 on, modelSelector gives PREVIEW for this manufacturer
	 * without consulting the list.
	 */
	private static void createHashMotorola()
	{
		listMotorola = new ArrayList<HashRecord>();

		listMotorola.add(new HashRecord("xt300", false, NO_PHYSICAL_LED));

		listMotorola.add(new HashRecord("olympus", false, NORMAL));
		listMotorola.add(new HashRecord("motwx435kt", false, NORMAL));
		listMotorola.add(new HashRecord("motorola electrify", false, NORMAL));

		listMotorola.add(new HashRecord("mb860", false, PREVIEW));
		listMotorola.add(new HashRecord("mb855", false, PREVIEW));
		listMotorola.add(new HashRecord("mb865", false, PREVIEW));
		listMotorola.add(new HashRecord("me865", true, PREVIEW));
		listMotorola.add(new HashRecord("xt720", false, PREVIEW));
		listMotorola.add(new HashRecord("xt860", false, PREVIEW));
		listMotorola.add(new HashRecord("xt862", false, PREVIEW));
		listMotorola.add(new HashRecord("xt883", false, PREVIEW));
		listMotorola.add(new HashRecord("xt875", false, PREVIEW));
		listMotorola.add(new HashRecord("xt910", false, PREVIEW));
		listMotorola.add(new HashRecord("xt912", true, PREVIEW));

		listMotorola.add(new HashRecord("backflip me600", true, AUTOFOCUS));
		
		// Exact keys keep "milestone" apart from "milestone x" and "milestone x2", which all
		// contain it.
		listMotorola.add(new HashRecord("milestone", true, MOTOROLA));
		listMotorola.add(new HashRecord("milestone x", true, PREVIEW));
		listMotorola.add(new HashRecord("milestone x2", true, PREVIEW));
		listMotorola.add(new HashRecord("milestone plus", true, MOTOROLA));

		listMotorola.add(new HashRecord("a853", false, MOTOROLA));
		listMotorola.add(new HashRecord("xt610", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb525", false, MOTOROLA));
		listMotorola.add(new HashRecord("me525", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb526", false, MOTOROLA));
		listMotorola.add(new HashRecord("a953", false, new int[] {0, MOTOROLA, 10, PREVIEW}));
		listMotorola.add(new HashRecord("me722", false, MOTOROLA));
		listMotorola.add(new HashRecord("titanium", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb611", false, MOTOROLA));
		listMotorola.add(new HashRecord("mb612", false, MOTOROLA));

		// Exact match, so longer models such as "droid3" or "droid bionic" reach their own entries
		// rather than this one.
		listMotorola.add(new HashRecord("droid", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid2", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid3", true, PREVIEW));
		listMotorola.add(new HashRecord("droidx", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid x2", true, PREVIEW));
		listMotorola.add(new HashRecord("droid2 global", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid pro", true, MOTOROLA));
		listMotorola.add(new HashRecord("droid bionic", true, PREVIEW));
		listMotorola.add(new HashRecord("droid razr", true, PREVIEW));
		listMotorola.add(new HashRecord("droid4", true, PREVIEW));
		listMotorola.add(new HashRecord("xoom 2", true, PREVIEW));
		listMotorola.add(new HashRecord("xoom 2 me", true, PREVIEW));
		listMotorola.add(new HashRecord("mz617", true, PREVIEW));
		listMotorola.add(new HashRecord("mz616", true, PREVIEW));

		listMotorola.add(new HashRecord("i940", true, MOTOROLA));
		
		listMotorola.add(new HashRecord("triumph", true, new int[] {0, MOTOROLA, 10, NORMAL}));
		
		listMotorola.add(new HashRecord("xt530", true, LOOP_PICTURE));
		listMotorola.add(new HashRecord("xt531", true, LOOP_PICTURE));
		listMotorola.add(new HashRecord("xt532", true, LOOP_PICTURE));
	}
	
	private static void createSonyEricsson()
	{
		listSonyEricsson = new ArrayList<HashRecord>();
		
		// Same pair form: below SDK 10 these substring keys give MOTOROLA, and from 10 on they
		// give NORMAL.
		listSonyEricsson.add(new HashRecord("x10i", false, new int[] {0, MOTOROLA, 10, NORMAL}));
		listSonyEricsson.add(new HashRecord("x10a", false, new int[] {0, MOTOROLA, 10, NORMAL}));

		listSonyEricsson.add(new HashRecord("r800x", true, PREVIEW));
	}

	/**
	 * Each null check builds its table once, so later calls skip the build. The selection itself
	 * reruns every time, so each public query repeats full detection, including any root or
	 * LED-helper probe the chosen branch makes.
	 */
	public static int getDeviceGroup()
	{
		if (listLG == null) createHashLG();
		if (listSamsung == null) createHashSamsung();
		if (listMotorola == null) createHashMotorola();
		if (listSonyEricsson == null) createSonyEricsson();
		
		return modelSelector();
	}
	
	/**
	 * Dispatches on the lower-cased manufacturer, using Locale.US so case folding does not depend
	 * on the user's locale. Some branches return at once; the others set ret and reach the final
	 * return. The result is NORMAL when no rule matches, and also when MANUFACTURER or MODEL is
	 * null.
	 */
	private static int modelSelector()
	{
		int ret = NORMAL;

		if (Build.MANUFACTURER != null && Build.MODEL != null)
		{
			String man = Build.MANUFACTURER.toLowerCase(Locale.US);
			String mod = Build.MODEL.toLowerCase(Locale.US);
			int sdk_int = Build.VERSION.SDK_INT;

			// LG
			if (man.contains("lge"))
			{
				// This branch always returns: a listed model gets its table group, and an unlisted
				// one gets PREVIEW_RELEASE.
				int ret2 = selectFromHash(mod, sdk_int, listLG);
				
				if (ret2 != NOT_FOUND) return ret2;
				
				if (ret2 == NOT_FOUND) return PREVIEW_RELEASE;
			}

			// Samsung
			if (man.contains("samsung"))
			{
				int ret2 = selectFromHash(mod, sdk_int, listSamsung);
				
				if (ret2 != NOT_FOUND) return ret2;
				
				// Unlisted models on SDK 14 or later get PREVIEW. On older SDKs control falls
				// through to the later checks and ends at NORMAL unless another rule matches the
				// manufacturer string.
				if (Build.VERSION.SDK_INT >= 14)
				{
					return PREVIEW;
				}
			}

			// Motorola
			if (man.contains("motorola"))
			{
				// From SDK 14 on, the model table is skipped entirely.
				if (Build.VERSION.SDK_INT >= 14)
				{
					ret = PREVIEW;
				}
				else
				{
					ret = selectFromHash(mod, sdk_int, listMotorola);
					
					if (ret == NOT_FOUND)
					{
						// Build.TIME is the build timestamp in milliseconds since the epoch.
						// Unlisted models built at or before this fixed instant get MOTOROLA, and
						// later builds get NORMAL.
						if (Build.TIME <= 1293840000000L)
						{ // 1 Jan 2011
							ret = MOTOROLA;
						}
						else
						{
							ret = NORMAL;
						}
					}
				}
			}
			else
			{		
				// Only a listed model returns here; otherwise the checks below run, ending at
				// NORMAL when none matches.
				if (man.contains("sony ericsson"))
				{
					int ret2 = selectFromHash(mod, sdk_int, listSonyEricsson);
					
					if (ret2 != NOT_FOUND) return ret2;
				}
	
				// Kyocera
				if (man.contains("kyocera") && mod.contains("m9300"))
				{
					ret = LOOP_AUTOFOCUS;
				}
				else
				{		
					// Sharp
					if (man.contains("sharp") && mod.contains("a01sh"))
					{
						ret = AUTOFOCUS;
					}
					else
					{	
						// Exact "sharp" covers the remaining models of this manufacturer, since
						// the substring check above has already taken a01sh.
						if (man.equals("sharp"))
						{
							ret = PREVIEW;
						}
						else
						{
			
							// Pantech
							if (man.equals("pantech"))
							{
								ret = PREVIEW;
			
								// Overrides the manufacturer default for one model.
								if (mod.contains("im-a690s"))
								{
									ret = LOOP_AUTOFOCUS;
								}
							}
							else
							{	
			
								// ZTE
								if (man.equals("zte"))
								{
									// From SDK 14 on, ret stays NORMAL; below that, the result
									// depends on the root check.
									if (Build.VERSION.SDK_INT < 14)
									{
										if (RootedDevice.isDeviceRooted())
										{
											ret = ZTE_ROOTED;
										}
										else
										{
											ret = LOOP_PICTURE;
										}
									}
								}
								else
								{		
			
									// FIH
									if (man.equals("fih"))
									{
										ret = FIH_CHOICE;
									}
									else
									{		
			
										// Casio
										if (man.equals("casio"))
										{
											ret = THREAD_TRICK;
										}
										else
										{
									
											// Asus
											if (man.contains("asus"))
											{
												// Unlisted models do not stop here: they fall
												// through to the later checks and end at NORMAL
												// unless one of those matches.
												if (mod.equals("tf201")) { return PREVIEW; }
												if (mod.equals("nexus 7")) { return NO_PHYSICAL_LED; }
											}
						
											// Huawei
											if (man.contains("huawei"))
											{
												// Default for this manufacturer; the nested checks
												// replace it for three models, and only the first
												// match applies.
												ret = NORMAL_RELEASE;
						
												if (mod.contains("um840")) 
												{
													ret = LOOP_AUTOFOCUS_CANCEL;
												}
												else 
												{
													if (mod.contains("pulse mini")) 
													{
														ret = LOOP_AUTOFOCUS;
													}
													else
													{
														if (mod.equals("u9200")) 
														{ 
															ret = PREVIEW;
														}
													}
												}
											}
											else
											{
								
											// Alps
											if (man.contains("alps"))
											{
												// Only this model is split by SDK: below 15 it gets
												// THREAD_TRICK, and from 15 on LOOP_AUTOFOCUS. Other
												// models keep NORMAL.
												if (mod.contains("e1809c_v75_gq1008_9p017"))
												{
													if (Build.VERSION.SDK_INT < 15)
													{ 
														ret = THREAD_TRICK; 
													}
													else
													{
														ret = LOOP_AUTOFOCUS;
													}
												}
											}
											else		
						
											// Acer
											if (man.contains("acer"))
											{
												// Below SDK 14, ret stays NORMAL.
												if (Build.VERSION.SDK_INT >= 14)
												{
													ret = PREVIEW;
												}
											}
											else
											{
												
											// Amazon
											if (man.contains("amazon"))
											{
												if (mod.contains("kindle fire")) 
												{
													ret = NO_PHYSICAL_LED;
												}
											}
											else		
						
											// HTC
											if (man.contains("htc"))
											{
												// Both conditions must hold, otherwise ret stays
												// NORMAL. The SDK test comes first, so the helper's
												// support check runs only on SDK 8 or lower.
												if (Build.VERSION.SDK_INT <= 8 && HtcLed.isSupported())
												{
													ret = HTC_OLD;
												}
											}
											else
											{
											
											// Arnova
											if (man.contains("unknown"))
											{
												// Applies to any manufacturer string containing
												// "unknown", with one model overridden to MOTOROLA.
												ret = PREVIEW;
												if (mod.contains("fws610_eu")) ret = MOTOROLA;
											
							}}}}}}}}}}}}}

		return ret;
	}


	/**
	 * Scans lst in order. It returns the group of the first record whose key matches the model,
	 * exactly or as a substring depending on rec.equals, and that has a threshold not above
	 * sdk_int. Among that record's pairs it keeps the largest such threshold, so pairs need not be
	 * sorted. A matching record whose thresholds all exceed sdk_int is passed over, and the scan
	 * continues.
	 */
	private static int selectFromHash(String model, int sdk_int, List<HashRecord> lst)
	{
		for (int i = 0; i < lst.size(); i++)
		{
			HashRecord rec = lst.get(i);

			if ((rec.equals && model.equals(rec.model)) || (!rec.equals && model.contains(rec.model)))
			{
				boolean found = false;
				int ret = -1;
				// Starts below 0 so that a threshold of 0 qualifies; the strict > keeps the first
				// of two equal thresholds.
				int found_so = -1;
				
				for (int j = 0; j < rec.groups.length; j++)
				{
					if (sdk_int >= rec.os_versions[j] && rec.os_versions[j] > found_so)
					{
						found = true;
						ret = rec.groups[j];
						found_so = rec.os_versions[j];
					}
				}
				
				if (found) return ret;
			}
		}

		return NOT_FOUND;
	}

	/**
	 * One table row: a model key, whether it must match exactly, and parallel arrays giving a
	 * group for each minimum SDK level.
	 */
	private static class HashRecord 
	{
		String model;
		boolean equals;
		int[] os_versions;
		int[] groups;

		/**
		 * Single-group form: threshold 0 makes the row apply on every SDK.
		 */
		public HashRecord(String model, boolean equals, int group)
		{
			this.model = model;
			this.equals = equals;
			this.os_versions = new int[1];
			this.groups = new int[1];
			this.os_versions[0] = 0;
			this.groups[0] = group;
		}

		/**
		 * Reads groups_array as alternating threshold, group pairs. Integer division halves the
		 * length, so a trailing unpaired value is left out. Example: {0, MOTOROLA, 10, NORMAL}
		 * gives os_versions {0, 10} and groups {MOTOROLA, NORMAL}.
		 */
		public HashRecord(String model, boolean equals, int[] groups_array)
		{
			this.model = model;
			this.equals = equals;

			this.os_versions = new int[groups_array.length / 2];
			this.groups = new int[groups_array.length / 2];

			for (int i = 0; i < os_versions.length; i++)
			{
				os_versions[i] = groups_array[i * 2];
				groups[i] = groups_array[i * 2 + 1];
			}
		}	
	}

	/**
	 * True for any group other than PREVIEW, PREVIEW_RELEASE and NO_PHYSICAL_LED; each call runs
	 * full detection.
	 */
	public static boolean hasLed_and_isNotPreview()
	{
		int type_led = getDeviceGroup();
		
		return (type_led != PREVIEW && type_led != PREVIEW_RELEASE && type_led != NO_PHYSICAL_LED);
	}

	public static boolean canTurnLedFromWidget()
	{
		// The widget can only switch the LED on devices that need no camera preview
		return hasLed_and_isNotPreview();
	}
	
	/**
	 * Also reruns full detection on every call.
	 */
	public static boolean hasNoPhysicalLed()
	{
		return getDeviceGroup() == NO_PHYSICAL_LED;
	}
}
