/*
 * Bridges the native ad view to the ad's JavaScript by building calls on the page's mraid object
 * and passing them to AdWebView.injectJavaScript. Size and position setters first convert device
 * pixels to MRAID points using the web view's current scale. The ad state and placement type are
 * also kept on the Java side, and reads and writes of them lock on this object. Static helpers
 * turn EnumUtil constants into the names the script uses, and turn names back into constants.
 * getDeviceFeatures returns null until setDeviceFeatures has run once.
 */
package ch.garmevio.battery.pro.ycm.android.ads.listener;

import android.content.Context;

import ch.garmevio.battery.pro.ycm.android.ads.util.EnumUtil;
import ch.garmevio.battery.pro.ycm.android.ads.util.Utils;
import ch.garmevio.battery.pro.ycm.android.ads.views.AdWebView;
import ch.garmevio.battery.pro.ycm.android.ads.views.DeviceFeatures;

import java.util.Locale;

public final class MraidInterface {
	/**
	 * Mirrors the last state passed to setState; fireStateChangeEvent does not change it.
	 */
	private EnumUtil.STATES adState;
	private EnumUtil.PLACEMENT_TYPES adPlacementType;
	/**
	 * Stays null until setDeviceFeatures runs; after that each call replaces it with a new
	 * instance.
	 */
	private DeviceFeatures deviceFeatures;
	private final Context context;
    private final AdWebView webView;

	/**
	 * Action names meant as the first argument of fireErrorEvent.
	 */
	public static final String MRAID_ERROR_ACTION_CLOSE                     = "close";
	public static final String MRAID_ERROR_ACTION_CREATE_EVENT              = "createCalendarEvent";
	public static final String MRAID_ERROR_ACTION_EXPAND                    = "expand";
	public static final String MRAID_ERROR_ACTION_HIDE                      = "hide";
	public static final String MRAID_ERROR_ACTION_OPEN                      = "open";
	public static final String MRAID_ERROR_ACTION_PLAYVIDEO                 = "playVideo";
	public static final String MRAID_ERROR_ACTION_RESIZE                    = "resize";
	public static final String MRAID_ERROR_ACTION_SET_ORIENTATION_PROPERTIES= "setOrientationProperties";
	
	public MraidInterface(Context context, AdWebView view) {
		this.webView = view;
		this.context = context;
		// Initial MRAID state
		this.adState = EnumUtil.STATES.loading;
		// Only these Java fields are set here; nothing is sent to the script until setState or
		// setPlacementType is called.
		this.adPlacementType = EnumUtil.PLACEMENT_TYPES.inline;
	}

	public synchronized DeviceFeatures getDeviceFeatures() {
		return deviceFeatures;
	}
	
	public EnumUtil.PLACEMENT_TYPES getPlacementType(){
		synchronized(this) {
			return this.adPlacementType;
		}
	}
	
	public EnumUtil.STATES getState() {
		synchronized(this) {
			return this.adState;
		}
	}
	
	public void close() {
		webView.injectJavaScript("mraid.close();");
	}
	
	/**
	 * The flag reaches the script as a quoted string, "true" or "false"; a null argument throws
	 * NullPointerException at toString.
	 */
	public void fireCalendarAddedEvent(Boolean eventAdded) {
		get_events_name(EnumUtil.EVENTS.calendarAddedEvent);
		webView.injectJavaScript("mraid.fireCalendarAddedEvent(\"" + eventAdded.toString() + "\");");
	}
	
	/**
	 * Both values go inside double quotes exactly as given; action is expected to be one of the
	 * MRAID_ERROR_ACTION constants.
	 */
	public void fireErrorEvent(String action, String message) {
		webView.injectJavaScript("mraid.fireErrorEvent(\"" + action + "\",\"" + message + "\");");
	}
	
	public void firePictureAddedEvent(Boolean pictureAdded) {
		get_events_name(EnumUtil.EVENTS.pictureAdded);
		webView.injectJavaScript("mraid.firePictureAdded(\"" + pictureAdded.toString() + "\");");
	}
	
	public void fireReadyEvent() {
		webView.injectJavaScript("mraid.fireReadyEvent(\"\");");
	}
	
	/**
	 * Unlike the position setters, the converted width and height are sent as bare numbers, not
	 * quoted strings.
	 */
	public void fireSizeChangeEvent(int width, int height) {
		int w = Utils.devicePixelToMraidPoint(width, webView.getScale());
		int h = Utils.devicePixelToMraidPoint(height, webView.getScale());
		webView.injectJavaScript("mraid.fireSizeChangeEvent(" + w + ", " + h + ");");
	}
	
	public void fireStateChangeEvent(EnumUtil.STATES state) {
		String st = get_states_name(state);
		webView.injectJavaScript("mraid.fireStateChangeEvent(\"" + st + "\");");
	}
	
	/**
	 * Sends an unquoted boolean literal, whereas setViewable sends the value as a quoted string.
	 */
	public void fireViewableChangeEvent(boolean viewable) {
		webView.injectJavaScript("mraid.fireViewableChangeEvent(" + viewable + ");");
	}
	
	/**
	 * The match is exact and case-sensitive against the hyphenated name, so "top-right" finds
	 * top_right; a null or unknown name falls back to top_right.
	 */
	public static EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION get_RESIZE_CUSTOM_CLOSE_POSITION_by_name(String name) {
		EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION[] resize_custom_close_positions = EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.values();
		if (name != null)
			for (EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION resize_custom_close_position : resize_custom_close_positions)
				if (get_resize_custom_close_position_name(resize_custom_close_position).equals(name))
					return resize_custom_close_position;
        
        return EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.top_right;
	}
	
	public static String get_calendar_event_parameters_name(EnumUtil.CALENDAR_EVENT_PARAMETERS calendar_event_parameter) {
    	return calendar_event_parameter.toString();
    }
	
    public static String get_events_name(EnumUtil.EVENTS event) {
    	return event.toString();
    }
    
    public static String get_expandProperties_name(EnumUtil.EXPAND_PROPERTIES expand_property) {
    	return expand_property.toString();
    }
    
    public static String get_features_name(EnumUtil.FEATURES feature) {
    	return feature.toString();
    }
    
    /**
     * The match ignores case; a null or unmatched name yields none, so callers always get a
     * constant back.
     */
    public static EnumUtil.FORCE_ORIENTATION_PROPERTIES get_force_orientation_properties__by_name(String name) {
    	EnumUtil.FORCE_ORIENTATION_PROPERTIES[] force_orientation_properties = EnumUtil.FORCE_ORIENTATION_PROPERTIES.values();
    	if (name != null)
    		for (EnumUtil.FORCE_ORIENTATION_PROPERTIES force_orientation_property : force_orientation_properties)
    			if (get_force_orientation_properties_name(force_orientation_property).equalsIgnoreCase(name))
    				return force_orientation_property;
    	
    	return EnumUtil.FORCE_ORIENTATION_PROPERTIES.none;
    }
    
    public static String get_force_orientation_properties_name(EnumUtil.FORCE_ORIENTATION_PROPERTIES force_orientation_property) {
    	return force_orientation_property.toString();
    }
    
    public static String get_orientation_properties_name(EnumUtil.ORIENTATION_PROPERTIES orientation_property) {
    	return orientation_property.toString();
    }
    
    public static String get_placement_types_name(EnumUtil.PLACEMENT_TYPES placement_type) {
    	return placement_type.toString();
    }
	
	public static String get_resize_custom_close_position_name(EnumUtil.RESIZE_CUSTOM_CLOSE_POSITION resize_custom_close_position) {
		// Replaces every underscore in the constant's toString with a hyphen, so top_right becomes
		// top-right; the lookup above depends on this same form.
		return resize_custom_close_position.toString().replace("_", "-");
	}
	
	public static String get_resize_properties_name(EnumUtil.RESIZE_PROPERTIES resize_property) {
		return resize_property.toString();
	}
    
    public static String get_states_name(EnumUtil.STATES state) {
    	// Lowercases with the device's default locale before the name is sent to the script.
    	return state.toString().toLowerCase(Locale.getDefault());
    }
    
	/**
	 * Creates a new DeviceFeatures from the context and then sends one mraid.setSupports call per
	 * FEATURES value, in declaration order. Being synchronized, it sets the field that
	 * getDeviceFeatures reads under the same lock.
	 */
	public synchronized void setDeviceFeatures() {
		deviceFeatures = new DeviceFeatures(this.context);
		String featureName;
		for(EnumUtil.FEATURES feature : EnumUtil.FEATURES.values()) {
			featureName = get_features_name(feature);
			webView.injectJavaScript("mraid.setSupports(\"" + featureName + "\", " + deviceFeatures.isSupported(feature) + ");");
		}
	}
	
	/**
	 * All four values are scaled with the same getScale result and sent as quoted strings.
	 */
	public synchronized void setCurrentPosition(int left, int top, int width, int height) {
		int l = Utils.devicePixelToMraidPoint(left, webView.getScale());
		int t = Utils.devicePixelToMraidPoint(top, webView.getScale());
		int w = Utils.devicePixelToMraidPoint(width, webView.getScale());
		int h = Utils.devicePixelToMraidPoint(height, webView.getScale());
		
		webView.injectJavaScript("mraid.setCurrentPosition('" + l + "','" + t + "','" + w + "','" + h + "');");
	}
	
	/**
	 * useCustomClose is passed through untouched inside single quotes, so the caller chooses its
	 * text form.
	 */
	public synchronized void setDefaultExpandProperties(int width, int height, String useCustomClose){
		int w = Utils.devicePixelToMraidPoint(width, webView.getScale());
		int h = Utils.devicePixelToMraidPoint(height, webView.getScale());
		
		webView.injectJavaScript("mraid.setDefaultExpandProperties('" + w + "','" + h + "','" + useCustomClose + "');");
	}
	
	public synchronized void setDefaultPosition(int left, int top, int width, int height){
		int l = Utils.devicePixelToMraidPoint(left, webView.getScale());
		int t = Utils.devicePixelToMraidPoint(top, webView.getScale());
		int w = Utils.devicePixelToMraidPoint(width, webView.getScale());
		int h = Utils.devicePixelToMraidPoint(height, webView.getScale());
		
		webView.injectJavaScript("mraid.setDefaultPosition('" + l + "','" + t + "','" + w + "','" + h + "');");
	}
	
	/**
	 * Takes no arguments; only tells the script to apply its own defaults.
	 */
	public synchronized void setDefaultVP(){
		webView.injectJavaScript("mraid.setDefaultVP();");
	}
	
	public synchronized void setMaxSize(int width, int height) {
		int w = Utils.devicePixelToMraidPoint(width, webView.getScale());
		int h = Utils.devicePixelToMraidPoint(height, webView.getScale());
		
		webView.injectJavaScript("mraid.setMaxSize('" + w + "','" + h + "');");
	}
	
	/**
	 * The field update and the script call happen in one locked block, so concurrent callers
	 * cannot leave the script and getPlacementType disagreeing.
	 */
	public void setPlacementType(EnumUtil.PLACEMENT_TYPES placementType) {
		synchronized(this) {
			this.adPlacementType = placementType;
			String p = get_placement_types_name(placementType);
    		webView.injectJavaScript("mraid.setPlacementType(\"" + p + "\");");
		}
	}
	
	public synchronized void setScreenSize(int width, int height) {
		int w = Utils.devicePixelToMraidPoint(width, webView.getScale());
		int h = Utils.devicePixelToMraidPoint(height, webView.getScale());
		
		webView.injectJavaScript("mraid.setScreenSize('" + w + "','" + h + "');");
	}
	
	/**
	 * The script is told first, then the field is updated under the lock; until then, getState on
	 * another thread can still return the previous state.
	 */
	public void setState(EnumUtil.STATES state) {
		String st = get_states_name(state);
		webView.injectJavaScript("mraid.setState(\"" + st + "\");");
		setStateInternal(state);
	}
	
	private void setStateInternal(EnumUtil.STATES state) {
		synchronized(this) {
			this.adState = state;
		}
	}
	
	/**
	 * A null argument throws NullPointerException before anything is injected.
	 */
	public void setViewable(Boolean viewable) {
		String v = viewable.toString();
		webView.injectJavaScript("mraid.setViewable(\"" + v + "\");");
	}
}
