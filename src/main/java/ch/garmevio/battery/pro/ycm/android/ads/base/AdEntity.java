/*
 * Serializable value object describing one ad as a set of string fields, two flags and two raw
 * collections. It has only setters and getters, with no validation or parsing, so every value is
 * stored exactly as given, including null. Fields without an initializer start as null. ispad
 * starts empty and isOpenSys starts false. The material list and track map are held by reference,
 * so a caller that mutates the list or map it passed in, or the one returned by a getter, changes
 * this entity. Serialization succeeds only if the elements placed in those raw collections are
 * themselves serializable.
 */
package ch.garmevio.battery.pro.ycm.android.ads.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AdEntity implements Serializable {
    private String aid;
    private String guid;
    private String adMid;
    /**
     * The only string field with a non-null default. A new entity reports an empty string here
     * rather than null.
     */
    private String ispad = "";
    private String adCid;
    private String mpp;
    private String lat;
    private String lng;
    /**
     * Kept as a string here. AdInitData holds a field of the same name as a boolean, so moving the
     * value between them needs an explicit conversion.
     */
    private String needReset;

    /**
     * 跳转方式标识，默认为false。
     */
    private boolean isOpenSys = false;

    /**
     * 新展示所需素材属性-----前期所使用的展示框架类型
     */
    private String type;

    /**
     * 可信度参考：X轴
     */
    private String confirmX;

    /**
     * 可信度参考：Y轴
     */
    private String confirmY;

    /**
     * 可信度参考：Width
     */
    private String confirmWidth;

    /**
     * 可信度参考：Height
     */
    private String confirmHeight;

    private String clickUrl;

    private String rt;
    private String dst;

    /**
     * Raw ArrayList with no declared element type. Readers must cast each element, and a wrong
     * cast fails only at runtime.
     */
    private ArrayList materialList;
    /**
     * Raw HashMap with no declared key or value types. It has the same casting and serialization
     * constraints as materialList.
     */
    private HashMap trackList;

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setAdMid(String adMid) {
        this.adMid = adMid;
    }

    public void setIspad(String ispad) {
        this.ispad = ispad;
    }

    public void setAdCid(String adCid) {
        this.adCid = adCid;
    }

    public void setMpp(String mpp) {
        this.mpp = mpp;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNeedReset(String needReset) {
        this.needReset = needReset;
    }

    public String getAid() {
        return aid;
    }

    public String getGuid() {
        return guid;
    }

    public String getAdMid() {
        return adMid;
    }

    public String getIspad() {
        return ispad;
    }

    public String getAdCid() {
        return adCid;
    }

    public String getMpp() {
        return mpp;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    public String getNeedReset() {
        return needReset;
    }

    public boolean isOpenSys() {
        return isOpenSys;
    }

    public void setOpenSys(boolean isOpenSys) {
        this.isOpenSys = isOpenSys;
    }

    public String getConfirmX() {
        return confirmX;
    }

    public void setConfirmX(String confirmX) {
        this.confirmX = confirmX;
    }

    public String getConfirmY() {
        return confirmY;
    }

    public void setConfirmY(String confirmY) {
        this.confirmY = confirmY;
    }

    public String getConfirmWidth() {
        return confirmWidth;
    }

    public void setConfirmWidth(String confirmWidth) {
        this.confirmWidth = confirmWidth;
    }

    public String getConfirmHeight() {
        return confirmHeight;
    }

    public void setConfirmHeight(String confirmHeight) {
        this.confirmHeight = confirmHeight;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    /**
     * Returns the live list, not a copy, and may return null if it was never set.
     */
    public ArrayList getMaterialList() {
        return materialList;
    }

    /**
     * Stores the caller's list by reference. Later changes to that list show through this entity.
     */
    public void setMaterialList(ArrayList materialList) {
        this.materialList = materialList;
    }

    public HashMap getTrackList() {
        return trackList;
    }

    public void setTrackList(HashMap trackList) {
        this.trackList = trackList;
    }

}
