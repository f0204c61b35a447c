/*
 * Universal Image Loader display options built once when the class loads. Each shows its
 * placeholder while loading, for an empty URI and on failure, and caches in memory and on disk.
 * Two use the launcher icon and one uses person_pager_head.
 */
package com.bellevex.juniorstrong.Utils;

import com.bellevex.juniorstrong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** 各界面共用的图片显示选项 */
public class ImageLoaderUtils {
    public static DisplayImageOptions showPicOptions = options(R.drawable.ic_launcher);
    public static DisplayImageOptions showPicOptionsVideoImg = options(R.drawable.ic_launcher);
    public static DisplayImageOptions showPicOptionsPersonHead = options(R.drawable.person_pager_head);

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
