// Stand-in for Bmob's Android SDK: a file field of a row, served by LocalStore.
package cn.bmob.v3.datatype;

import cn.bmob.v3.LocalStore;

public class BmobFile {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    /**
     * A bare file name resolves to the store's file server, as Bmob's own file host would serve it.
     */
    public String getUrl() {
        return url == null || url.contains("://") ? url : LocalStore.fileUrl(url);
    }
}
