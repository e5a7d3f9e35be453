/*
 * Data object holding one remote file in src, stored as a BmobObject subclass.
 */
package com.selreno.player.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Banner extends BmobObject {
    private BmobFile src;

    public BmobFile getSrc() {
        return src;
    }

    public void setSrc(BmobFile src) {
        this.src = src;
    }
}
