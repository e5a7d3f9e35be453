package com.selreno.player.bean;

import cn.bmob.v3.BmobObject;

/**
 * Bmob record for one feedback text, saved by LocalFragment.
 */
public class FeedBack extends BmobObject {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
