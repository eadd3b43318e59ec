/*
 * Draws a 100x100 PNG identicon for a numeric user id: generateCode turns the id into decimal
 * digits, and 15 digits read from the end decide which cells of a left-right mirrored 5x5 grid are
 * filled. The fill colour is random on each call, so only the pattern repeats for the same id.
 */
package com.syvenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Random;

public abstract class IdenticonGenerator {

    /**
     * Each channel is nextInt(|end-start|) + start after clamping both ends to 255, so
     * randomColor(80, 200) gives 80 to 199; equal ends make nextInt throw.
     */
    public static int randomColor(int startInt, int endInt) {
        Random r = new Random();
        if (startInt > 255) {
            startInt = 255;
        }
        if (endInt > 255) {
            endInt = 255;
        }
        return Color.rgb(r.nextInt(Math.abs(endInt - startInt)) + startInt, r.nextInt(Math.abs(endInt - startInt)) + startInt, r.nextInt(Math.abs(endInt - startInt)) + startInt);
    }

    public static char[] generateCode(int userId) {
        BigInteger input = new BigInteger((userId + "").getBytes());
        // A negative id puts a '-' inside the string, which base-36 parsing rejects with a
        // NumberFormatException.
        BigInteger hashText = new BigInteger(userId + "identicon" + userId, 36);
        return hashText.xor(input).toString(10).toCharArray();
    }

    // Draws a 5x5 mirrored pattern whose cells are chosen by the digits of the code
    public static byte[] generateIdenticonPng(int userId) {
        int iconSize = 100;
        int cellSize = 20;
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 240, 240));
        canvas.drawRect(0, 0, iconSize, iconSize, paint);
        paint.setColor(randomColor(80, 200));
        char[] code = generateCode(userId);
        int codeIndex = code.length;

        // Math.ceil(2.5) gives 3 columns, y 0 being the centre one; x runs over the 5 rows.
        for (int y = 0; y < Math.ceil(5 / 2d); y++) {
            for (int x = 0; x < 5; x++) {
                codeIndex--;
                // Codes below 53 are the digits '0' to '4', so about half the cells are filled.
                if (code[codeIndex] < 53) {
                    // Column y starts at 40 + 20y pixels: y 0 spans 40 to 60, y 2 spans 80 to 100.
                    Rect rect = new Rect(y * cellSize + iconSize / 2 - cellSize / 2, x * cellSize,
                            y * cellSize + iconSize / 2 - cellSize / 2 + cellSize, x * cellSize + cellSize);
                    canvas.drawRect(rect, paint);
                    if (y > 0) {
                        // The mirror starts at 40 - 20y pixels, so y 1 spans 20 to 40 and y 2
                        // spans 0 to 20; the centre column has no mirror.
                        rect = new Rect(iconSize - y * cellSize - cellSize / 2 - iconSize / 2, x * cellSize,
                                iconSize - y * cellSize - cellSize / 2 - iconSize / 2 + cellSize, x * cellSize + cellSize);
                        canvas.drawRect(rect, paint);
                    }
                }
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static String generateIdenticonBase64(int userId) {
        return android.util.Base64.encodeToString(generateIdenticonPng(userId), android.util.Base64.DEFAULT);
    }

    public static Bitmap generateIdenticonBitmap(int userId) {
        try {
            // Base64.DEFAULT inserts line breaks, which are stripped before decoding; any failure
            // is printed and null is returned.
            String base64 = generateIdenticonBase64(userId).replace("\n", "");
            byte[] data = Base64.decode(base64, 0);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
