/*
 * Data object for one track, stored as a BmobObject subclass. PlayerService keys its players by
 * getObjectId and opens the local file path in localSrc, while src, icon and icon1 hold remote
 * files and the colour fields hold strings.
 */
package com.selreno.player.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Music extends BmobObject {
    private String name;
    private BmobFile icon;
    private BmobFile icon1;
    private BmobFile src;
    private int progress;
    private String color;
    private String bgColor;
    /**
     * Device file path that PlayerService.play opens; if it is unset or unreadable, loading fails
     * and addMusic returns false.
     */
    private String localSrc;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public BmobFile getIcon1() {
        return icon1;
    }

    public void setIcon1(BmobFile icon1) {
        this.icon1 = icon1;
    }

    public String getLocalSrc() {
        return localSrc;
    }

    public void setLocalSrc(String localSrc) {
        this.localSrc = localSrc;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BmobFile getSrc() {
        return src;
    }

    public void setSrc(BmobFile src) {
        this.src = src;
    }


    public BmobFile getIcon() {
        return icon;
    }

    public void setIcon(BmobFile icon) {
        this.icon = icon;
    }
}
