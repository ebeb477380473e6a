/*
 * Serializable value object for one piece of ad material: its type, layout, size, target link,
 * source address, inline HTML, path, and two flags. Only accessors are present. Nothing links the
 * type to which of cUrl or cHtmlData is filled, so a reader must check the type itself. Width and
 * height are strings, and nothing here parses or checks them. isMraid starts false and isTrans
 * starts true, so material built without calling their setters is treated as non-MRAID and with
 * isTrans set.
 */
package ch.garmevio.battery.pro.ycm.android.ads.base;

import java.io.Serializable;

public class AdMaterial implements Serializable {
    /**
     * 素材类型：h5,normal
     */
    private String cType;

    /**
     * 素材展示框架
     */
    private String cLayout;

    /**
     * 广告展示区高度
     */
    private String cHeight;

    /**
     * 广告展示区宽度
     */
    private String cWidth;

    /**
     * 广告素材目标链接地址
     */
    private String cTargetUrl;

    /**
     * 素材地址(素材type = img/gif)
     */
    private String cUrl;

    /**
     * 素材片段(素材type = html)
     */
    private String cHtmlData;

    /**
     * 地址
     */
    private String cPath;
    /**
     * The setter for this flag is named setIsMraid while the getter is isMraid. Code that finds
     * accessors by name must use these exact names.
     */
    private boolean isMraid = false;

    /**
     * The only field here that defaults to true. A freshly built material reports isTrans() as
     * true until setTrans(false) is called.
     */
    private boolean isTrans = true;

    public boolean isTrans() {
        return isTrans;
    }

    public void setTrans(boolean isTrans) {
        this.isTrans = isTrans;
    }

    public boolean isMraid() {
        return isMraid;
    }

    public void setIsMraid(boolean isMraid) {
        this.isMraid = isMraid;
    }

    /**
     * All string getters may return null for fields that were never set. None of them substitutes
     * a default.
     */
    public String getcType() {
        return cType;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public String getcLayout() {
        return cLayout;
    }

    public void setcLayout(String cLayout) {
        this.cLayout = cLayout;
    }

    public String getcHeight() {
        return cHeight;
    }

    public void setcHeight(String cHeight) {
        this.cHeight = cHeight;
    }

    public String getcWidth() {
        return cWidth;
    }

    public void setcWidth(String cWidth) {
        this.cWidth = cWidth;
    }

    public String getcTargetUrl() {
        return cTargetUrl;
    }

    public void setcTargetUrl(String cTargetUrl) {
        this.cTargetUrl = cTargetUrl;
    }

    public String getcUrl() {
        return cUrl;
    }

    public void setcUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    public String getcHtmlData() {
        return cHtmlData;
    }

    public void setcHtmlData(String cHtmlData) {
        this.cHtmlData = cHtmlData;
    }

    public String getcPath() {
        return cPath;
    }

    public void setcPath(String cPath) {
        this.cPath = cPath;
    }

}
