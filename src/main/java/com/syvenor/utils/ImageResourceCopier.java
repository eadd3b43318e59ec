/*
 * Copies the app's default_pic mipmap resource into the cache directory under a file name built
 * from the build flavor. The copy happens only when the target file is absent, and each step and
 * failure goes to AppLogUtils instead of being thrown.
 */
package com.syvenor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class ImageResourceCopier {

    public static void copyDefaultPicture(Context context) {
        String resourceName = "default_pic";
        String resourceType = "mipmap";
        String flavorName = ScreenUtils2.getFlavorName();
        String packageName = context.getPackageName();
        AppLogUtils.getInstance().log("Starting image copy process - Flavor: " + flavorName + ", Package: " + packageName);
        // E.g. flavor x gives x_default_pic.png; the source resource name is the same for every
        // flavor.
        String targetFileName = flavorName + "_default_pic.png";
        copyImageResource(context, resourceName, resourceType, targetFileName);
        AppLogUtils.getInstance().log("Image copy process completed");
    }

    public static void copyImageResource(Context context, String resourceName, String resourceType, String targetFileName) {
        try {
            File cacheDir = context.getCacheDir();
            File targetFile = new File(cacheDir, targetFileName);

            // An existing file is never overwritten; because it lives in the cache directory, it
            // is copied again once that directory has been cleared.
            if (!targetFile.exists()) {
                int resourceId = findResourceId(context, resourceName, resourceType);

                // getIdentifier returns 0 for an unknown name, so a missing resource is logged and
                // nothing is written.
                if (resourceId == 0) {
                    AppLogUtils.getInstance().log("Resource not found: " + resourceName + " in " + resourceType + " for package " + context.getPackageName());
                    return;
                }

                // openRawResource yields the resource file's stored bytes, copied through a 1 KB
                // buffer until read signals end of stream.
                InputStream inputStream = context.getResources().openRawResource(resourceId);
                FileOutputStream outputStream = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                inputStream.close();
                AppLogUtils.getInstance().log("Image copied successfully: " + targetFileName + " (flavor: " + ScreenUtils2.getFlavorName() + ")");
            } else {
                AppLogUtils.getInstance().log("Image already exists: " + targetFileName);
            }
        } catch (Exception e) {
            // Any resource or I/O error ends the copy with a log line; the method itself does not
            // throw.
            AppLogUtils.getInstance().log("Failed to copy image " + targetFileName + ": " + e.getMessage());
        }
    }

    /**
     * Looks the name up in the app's own package and logs only a successful find.
     */
    public static int findResourceId(Context context, String resourceName, String resourceType) {
        int resourceId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        if (resourceId != 0) {
            AppLogUtils.getInstance().log("Found resource: " + resourceName + " in " + resourceType + " for flavor: " + ScreenUtils2.getFlavorName());
        }
        return resourceId;
    }
}
