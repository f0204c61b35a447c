/*
 * Public static settings that any code can read or overwrite. The three NOTIFICATION fields
 * without initializers stay null until some code assigns them.
 */
package com.yixia.camera.demo.ui.record;

import io.vov.vitamio.R;

public final class VDownloaderConfigHelper {
    public static String AUTHORITY = "com.yixia.videoeditor.vdownloader";
    public static String PACKAGE_NAME = "com.yixia.videoeditor";

    public static int NOTIFICATION_ICON = R.drawable.ic_launcher;
    public static String NOTIFICATION_CONTENT_TITLE;
    public static String NOTIFICATION_CONTENT_TEXT;
    public static Class<?> NOTIFICATION_CLASS;
}
