/*
 * Runs two Bmob queries, one for at most 20 Music rows and one for at most 10 Banner rows, and
 * hands each result to the caller's FindListener.
 */
package com.selreno.player.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.selreno.player.bean.Banner;
import com.selreno.player.bean.Music;

public class MusicDao {

    private static final String TABLE_NAME = "music";

    public void queryData(final FindListener findListener) {
        BmobQuery<Music> query = new BmobQuery<Music>();
        query .setLimit(20);
        query.findObjects(findListener);
    }

    public void queryBanner(final FindListener findListener) {
        BmobQuery<Banner> query = new BmobQuery<Banner>();
        query .setLimit(10);
        query.findObjects(findListener);
    }
}
