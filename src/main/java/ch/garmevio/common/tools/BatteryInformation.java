package ch.garmevio.common.tools;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Snapshot of one ACTION_BATTERY_CHANGED intent; the charge level is computed once in the
 * constructor and never recomputed.
 */
public class BatteryInformation {

	private static final float EPSILON_TEMPERATURE = 0.0001f;
	private static final float EPSILON_VOLTAGE = 0.0000001f;
	private static final float EPSILON_CHARGE_LEVEL = 0.001f;

	private Intent mIntent;
	private float mChargeLevel;

	public BatteryInformation(Intent intentBattery) {
		// Copies the intent so that later changes to the caller's instance leave this snapshot
		// unchanged.
		mIntent = new Intent(intentBattery);
		mChargeLevel = getChargeLevel_selectSource();
	}

	/**
	 * Replaces the measured level with a fixed value; the copied intent still supplies every other
	 * field.
	 */
	public BatteryInformation(Intent intentBattery, float simulationChargeValue) {
		this(intentBattery);
		mChargeLevel = simulationChargeValue;
	}

	private float getChargeLevel_selectSource() {
		float toReturn = getChargeLevel_Normal();

		// Only below API 18 on Motorola does the sysfs counter override the level: a reading of 57
		// gives 0.57.
		if (Build.VERSION.SDK_INT < 18) {
			Integer motorolaCharge = getChargeLevel_Motorola();
			if (motorolaCharge != null) {
				if (motorolaCharge != 0) {
					toReturn = (float) motorolaCharge / 100.0f;
				} else if (!(toReturn > 0.005f)) {
					// a zero Motorola reading is only trusted when the normal level is near empty too
					toReturn = 0.0f;
				}
			}
		}

		return toReturn;
	}

	/**
	 * Returns null when the device is not Motorola, the file is missing, the content cannot be
	 * parsed, or the value lies outside 0..100; every exception is swallowed.
	 */
	private Integer getChargeLevel_Motorola() {
		Integer toReturn = null;

		try {
			if (Build.MANUFACTURER.toLowerCase().equals("motorola")) {
				File fCharge = new File("/sys/class/power_supply/battery/charge_counter");
				if (fCharge.exists()) {
					RandomAccessFile chargeCounter = new RandomAccessFile("/sys/class/power_supply/battery/charge_counter", "r");
					int val = Integer.parseInt(chargeCounter.readLine());
					chargeCounter.close();
					if (val >= 0 && val <= 100) {
						toReturn = val;
					}

				}
			}
		} catch (Exception exc) {
		}

		return toReturn;
	}

	private float getChargeLevel_Normal() {
		// With no "scale" extra the divisor is 0, so the result is NaN or Infinity rather than an
		// exception.
		float toReturn = (float)getLevel() / (float)getLevelMax();
		return toReturn;
	}

	public boolean isDataAvailable() { // where it contains fields like "level"
		boolean isDataAvailable = (mIntent != null && mIntent.hasExtra("level"));
		return isDataAvailable;
	}

	public float getChargeLevel() {
		return mChargeLevel;
	}

	public int getBatteryValueAsPercents() {
		// Rounds to the nearest percent, so 0.574 gives 57.
		return Math.round(getChargeLevel() * 100.0f);
	}

	public boolean hasBattery() {
		boolean isPresent = mIntent.getBooleanExtra("present", false);
		return isPresent;
	}

	public int getHealth() {
		int health = mIntent.getIntExtra("health", 0);
		return health;
	}

	public int getLevel() {
		int level = mIntent.getIntExtra("level", 0);
		return level;
	}

	public int getLevelMax() {
		int leveLMax = mIntent.getIntExtra("scale", 0);
		return leveLMax;
	}

	/**
	 * Converts "plugged" intent extension to readable format: <ul> <li>0=not
	 * plugged <li>1=AC <li>2=USB <li>4=WIRELESS <li>-1=unknown
	 *
	 * @param srcValue raw "plugged" value
	 */
	public static int convertRawToPlugged(int srcValue) {
		// Bits are tested AC, then USB, then wireless, so a combined value such as 3 maps to 1
		// (AC).
		int toReturn = 0;

		if (srcValue == 0) { // not plugged
			toReturn = 0;
		} else if ((srcValue & BatteryManager.BATTERY_PLUGGED_AC) != 0) {
			toReturn = 1;
		} else if ((srcValue & BatteryManager.BATTERY_PLUGGED_USB) != 0) {
			toReturn = 2;
		} else if ((srcValue & BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0) {
			toReturn = 4;
		} else {
			toReturn = -1; // unknown
		}

		return toReturn;
	}

	public int getPlugged() {
		int plugged = convertRawToPlugged(getRawPlugged());
		return plugged;
	}

	/**
	 * Returns plugged in the native android format: <ul> <li>0=not <li>1=AC
	 * <li>2=USB <li>4=WIRELESS
	 *
	 * @return plugged
	 */
	public int getRawPlugged() {
		int plugged = mIntent.getIntExtra("plugged", 0); // according to android format: 0=not, 1=ac, 2=usb, 4=wireless
		return plugged;
	}

	public int getStatus() {
		int status = mIntent.getIntExtra("status", 0);
		return status;
	}

	public String getTechnology() {
		String technology = mIntent.getStringExtra("technology");
		return technology;
	}

	/**
	 * @return temperature in degree Celsius
	 */
	public float getTemperature() {
		float toReturn = 0;

		// getExtras() returns null when the intent has no extras at all, so this line throws
		// instead of returning 0.
		Object value = mIntent.getExtras().get("temperature");
		if (value instanceof Float) {
			toReturn = mIntent.getFloatExtra("temperature", 0);
		} else if (value instanceof Double) {
			toReturn = (float) mIntent.getDoubleExtra("temperature", 0);
		} else { // Integer, in tenths of a degree
			// The platform reports tenths of a degree, so 315 gives 31.5.
			toReturn = mIntent.getIntExtra("temperature", 0) / 10.0f;
		}

		return toReturn;
	}

	/**
	 * Returns voltage as reported by Extras, in Volts or milliVolts.
	 *
	 * @return raw voltage
	 */
	private float findVoltage() {
		float toReturn = 0;

		Object value = mIntent.getExtras().get("voltage");
		if (value instanceof Float) {
			toReturn = mIntent.getFloatExtra("voltage", 0);
		} else if (value instanceof Double) {
			toReturn = (float) mIntent.getDoubleExtra("voltage", 0);
		} else { // Integer
			toReturn = mIntent.getIntExtra("voltage", 0);
		}

		return toReturn;
	}

	/**
	 * Returns voltage in Volts.
	 *
	 * @return voltage in Volts.
	 */
	public float getVoltage() {
		float toReturn = findVoltage(); // returns in unknown units

		// Values above 1000 are taken as millivolts, so 4200 gives 4.2; a genuine reading of 1000
		// or less is left as it is.
		if (toReturn > 1000.0f) { // assumed to be in milliVolts
			toReturn /= 1000.0f; // then go by with Volts.
		}

		return toReturn;
	}

	public static boolean chargeLevelDiffers(float charge_level_one, float charge_level_two) {
		// Levels are fractions, so 0.001 equals a tenth of a percent.
		boolean toReturn = (Math.abs(charge_level_one - charge_level_two)) > EPSILON_CHARGE_LEVEL;
		return toReturn;
	}

	public static boolean voltageDiffers(float voltage_one, float voltage_two) {
		boolean toReturn = (Math.abs(voltage_one - voltage_two)) > EPSILON_VOLTAGE;
		return toReturn;
	}

	public static boolean temperatureDiffers(float temperature_one, float temperature_two) {
		boolean toReturn = (Math.abs(temperature_one - temperature_two)) > EPSILON_TEMPERATURE;
		return toReturn;
	}

}
