package com.syvenor.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File utility class
 */
public abstract class FileUtils {

    /**
     * Copy file from assets to target location
     *
     * @param context    Application context
     * @param assetName  Asset file name
     * @param targetPath Target file path
     */
    public static void copyAssetToFile(Context context, String assetName, String targetPath) {
        // FileOutputStream truncates an existing target. Both streams are closed by
        // try-with-resources even if the copy fails.
        try (InputStream inputStream = context.getAssets().open(assetName);
             FileOutputStream outputStream = new FileOutputStream(targetPath)) {

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so ">
            // 0" stops only at the end.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Get copied file
            File copiedFile = new File(targetPath);
        } catch (IOException ex) {
            // Errors are logged and swallowed, so a caller cannot tell a partial copy from a
            // complete one.
            VideoLog.debug("assetsToFile error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Calculate MD5 hash for string
     */
    public static String md5(String input) {
        try {
            // Get MD5 instance
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. A null input throws, because only
            // NoSuchAlgorithmException is caught.
            byte[] messageDigest = md.digest(input.getBytes());

            StringBuilder builder = new StringBuilder();
            // Convert byte array to hex format
            for (byte b : messageDigest) {
                // Masking gives 0..255, so each byte becomes two lowercase hex digits (-1 becomes
                // "ff"). The result is always 32 characters long.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            // Null comes back only when the runtime lacks MD5.
            return null;
        }
    }

    /**
     * Read file content
     */
    public static String readFile(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader br = new BufferedReader(isr)) {

            StringBuilder content = new StringBuilder();
            String line;
            // readLine strips line terminators and lines are appended with no separator, so "a\nb"
            // reads back as "ab".
            while ((line = br.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        } catch (IOException ex) {
            ex.printStackTrace();

        }
        // An empty string means either an empty file or a read failure; the two cannot be told
        // apart.
        return "";
    }

    /**
     * Save device ID to file
     */
    public static void saveDeviceId(Context context) {
        // Get storage directory
        File directory = context.getFilesDir();
        File file = new File(directory, "id.txt");

        // Write only if file doesn't exist
        if (!file.exists()) {
            try {
                // The file is written once. Later changes to the device id never reach an existing
                // id.txt.
                file.createNewFile();
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(AppContextHolder.getInstance().getDeviceId());
                    writer.flush();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Save MAC address to file
     */
    public static void saveMacAddress(Context context) {
        try {
            // Get MAC address
            String macAddress = NetworkUtils.getWifiMacAddress();
            File file = new File(context.getFilesDir(), "mac.txt");

            // Create new file if it doesn't exist
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    try (FileWriter writer = new FileWriter(file)) {
                        writer.write(macAddress);
                        writer.flush();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                // Check if MAC address changed
                // If changed, write new MAC address
                // If unchanged, no need to update
                String oldMac = readFile(file);
                // This compares against readFile output, which drops newlines. A MAC written by
                // this method contains none, so an unchanged value matches and nothing is
                // rewritten.
                if (macAddress.equals(oldMac)) {
                    return;
                }

                try {
                    try (FileWriter writer = new FileWriter(file)) {
                        writer.write(macAddress);
                        writer.flush();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // The outer catch also covers runtime failures, such as a null MAC reaching equals
            // above.
            ex.printStackTrace();
        }
    }

    /**
     * Write content to file
     */
    public static void writeFile(File file, String content) {
        try {
            // Try to create file if it doesn't exist
            if (!file.exists()) {
                // false means the file already exists by now. The method then logs and writes
                // nothing.
                if (!file.createNewFile()) {
                    VideoLog.error("Failed to create file: " + file.getAbsolutePath());
                    return;
                }
            }

            // FileWriter truncates, so the whole previous content is replaced.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(content);
                writer.flush();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
