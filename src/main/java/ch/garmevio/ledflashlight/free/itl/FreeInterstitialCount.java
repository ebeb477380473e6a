/*
 * Holds one tracking event for an interstitial ad: device identifiers, app and channel values, the
 * selected Ration, the urlType that picks the event kind, and optional server-to-server values and
 * third-party URL lists. The Context constructor fills the device fields and an empty nid map.
 * Callers then set the rest through setters and hand the object to
 * FreeInterstitialCountService.sendCount, which reads it only through the getters. clone makes a
 * fresh event for another send that shares this one's map and Ration.
 */
package ch.garmevio.ledflashlight.free.itl;

import android.content.Context;

import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.GetUserInfo;

import java.util.LinkedHashMap;
import java.util.List;

public class FreeInterstitialCount {

	private String aid;
	private String cn;
	private String uuid;
	private String mac;
	private String imei;
	private String androidId;
	/**
	 * Set to 330 by the Context constructor; the URL builder writes the literal 330 itself and
	 * does not read this field.
	 */
	private int version;
	/**
	 * Insertion-ordered values that are joined by commas into the request path for urlType 1 and
	 * 2; entries with empty values are skipped there.
	 */
	private LinkedHashMap nidAndType;
	private int adtype;
	private Ration showRation;
	private String s2sKey;
	private String s2sType;
	private String s2sSid;
	private String thirdDomain;
	/**
	 * Selects the event kind in the service: 1 request, 2 request with a trailing 1 segment, 3
	 * chance, 4 impression, 5 click; any other value sends nothing.
	 */
	private int urlType;
	private List impList;
	private List clickList;

	public int getAdtype() {
		return adtype;
	}

	public String getAid() {
		return aid;
	}

	public String getAndroidId() {
		return androidId;
	}

	public List getClickList() {
		return clickList;
	}

	public String getCn() {
		return cn;
	}

	public String getImei() {
		return imei;
	}

	public List getImpList() {
		return impList;
	}

	public String getMac() {
		return mac;
	}

	public LinkedHashMap getNidAndType() {
		return nidAndType;
	}

	public String getS2sKey() {
		return s2sKey;
	}

	public String getS2sSid() {
		return s2sSid;
	}

	public String getS2sType() {
		return s2sType;
	}

	public Ration getShowRation() {
		return showRation;
	}

	public String getThirdDomain() {
		return thirdDomain;
	}

	public int getUrlType() {
		return urlType;
	}

	public String getUuid() {
		return uuid;
	}

	public int getV() {
		return version;
	}

	/**
	 * Leaves every field unset, including nidAndType, so a request-type event built this way needs
	 * setNidAndType before it is sent.
	 */
	public FreeInterstitialCount() {
		super();
	}

	public FreeInterstitialCount(Context context) {
		super();
		this.uuid = GetUserInfo.getDeviceID(context);
		// Colons are stripped, so aa:bb:cc becomes aabbcc before it goes into the query string.
		this.mac = GetUserInfo.getIDByMAC(context).replace(":", "");
		this.imei = GetUserInfo.getImei(context);
		this.androidId = GetUserInfo.getAndroidId(context);
		this.version = 330;
		nidAndType = new LinkedHashMap();
	}

	/**
	 * Copies references, not contents: the copy shares this object's nid map and Ration, so a
	 * change to either shows up in both. The impression and click lists and the s2s fields are not
	 * carried over.
	 */
	@Override
	public FreeInterstitialCount clone() {
		FreeInterstitialCount interstitialCount = new FreeInterstitialCount();
		interstitialCount.setAdtype(this.adtype);
		interstitialCount.setNidAndType(this.nidAndType);
		interstitialCount.setAid(this.aid);
		interstitialCount.setCn(this.cn);
		interstitialCount.setUuid(this.uuid);
		interstitialCount.setV(this.version);
		interstitialCount.setUrlType(this.urlType);
		interstitialCount.setMac(this.mac);
		interstitialCount.setImei(this.imei);
		interstitialCount.setAndroidId(this.androidId);
		interstitialCount.setThirdDomain(this.thirdDomain);
		interstitialCount.setShowRation(this.getShowRation());
		return interstitialCount;
	}

	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setClickList(List clickList) {
		this.clickList = clickList;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImpList(List impList) {
		this.impList = impList;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setNidAndType(LinkedHashMap nidAndType) {
		this.nidAndType = nidAndType;
	}

	public void setS2sKey(String s2sKey) {
		this.s2sKey = s2sKey;
	}

	public void setS2sSid(String s2sSid) {
		this.s2sSid = s2sSid;
	}

	public void setS2sType(String s2sType) {
		this.s2sType = s2sType;
	}

	public void setShowRation(Ration showRation) {
		this.showRation = showRation;
	}

	public void setThirdDomain(String thirdDomain) {
		this.thirdDomain = thirdDomain;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setV(int version) {
		this.version = version;
	}

}
