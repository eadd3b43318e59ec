/*
 * Shows a non-cancelable dialog whose vertical layout stacks a looping video, a title, a subtitle
 * and a row of two buttons, all using one typeface loaded from assets. copyVideoFromAssets copies
 * the video asset once into the app's files directory so that VideoView can play it by file path.
 * createRoundButton supplies the rounded background for both buttons. The exit button's click
 * listener is attached only after the dialog is created, because it has to capture that dialog
 * instance in order to dismiss it.
 */
package com.system.dp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CustomVideoDialog {

    public static void showVideoDialog(Context context) {
        VideoView videoView = new VideoView(context);
        TextView mensagem = new TextView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(videoView);
        layout.addView(mensagem);

        GradientDrawable gd = new GradientDrawable();
        float[] radiusArray = new float[]{30, 30, 30, 30, 30, 30, 30, 30};
        gd.setCornerRadii(radiusArray);

        // If copying the asset throws, the exception is only printed and the dialog still appears,
        // with a video view that has no source.
        try {
            videoView.setVideoPath(copyVideoFromAssets(context, "SmaliHelper.mp4").getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.requestFocus();
        // Playback starts only once the player is prepared, and looping keeps the clip repeating
        // for as long as the dialog stays open.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });

        // A single Typeface object is shared by the title, the subtitle and both buttons, so the
        // font asset is read once per call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "SmaliHelperFont.ttf");

        mensagem.setText("SAMPLE-MODS🇲🇿");
        mensagem.setPadding(32, 32, 32, 32);
        mensagem.setGravity(Gravity.CENTER);
        mensagem.setTextSize(28);
        mensagem.setTypeface(typeface);
        mensagem.setTextColor(Color.parseColor("#FFFFFFFF"));

        TextView subtitle = new TextView(context);
        subtitle.setText("APK MOD PREMIUM ENTRE NO NOSSO CANAL DE WHATSAPP");
        subtitle.setPadding(32, 32, 32, 32);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setTypeface(typeface);
        subtitle.setTextSize(18);
        subtitle.setTextColor(Color.parseColor("#FFE2E2E2"));
        layout.addView(subtitle);

        // The second setColor call replaces the first, so the layout background ends up as opaque
        // black behind the white and light-grey text.
        GradientDrawable layoutGd = new GradientDrawable();
        layoutGd.setShape(GradientDrawable.RECTANGLE);
        layoutGd.setColor(Color.WHITE);
        layoutGd.setColor(Color.parseColor("#FF000000"));

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button whatsApp = new Button(context);
        whatsApp.setText("WHATSAPP");
        whatsApp.setPadding(32, 32, 32, 32);
        whatsApp.setTypeface(typeface);
        whatsApp.setTextColor(Color.parseColor("#FFFFFFFF"));
        whatsApp.setBackground(createRoundButton("#FF545454"));
        // Both buttons share this params object; weight 1.0 on each makes them split the row's
        // leftover width equally.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        buttonParams.setMargins(8, 8, 8, 8);
        whatsApp.setLayoutParams(buttonParams);
        // Opens the link with a generic VIEW intent from the button's own context; if no installed
        // app handles the URI, startActivity throws ActivityNotFoundException.
        whatsApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://chat.whatsapp.com/EXAMPLE_INVITE_CODE?mode=ems_copy_t")));
            }
        });
        buttonLayout.addView(whatsApp);

        Button sair = new Button(context);
        sair.setText("SAIR");
        sair.setPadding(32, 32, 32, 32);
        sair.setTypeface(typeface);
        sair.setTextColor(Color.parseColor("#FFFFFFFF"));
        sair.setBackground(createRoundButton("#FF545454"));
        sair.setLayoutParams(buttonParams);
        buttonLayout.addView(sair);

        layout.setBackground(layoutGd);
        layout.addView(buttonLayout);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(layout);
        // With cancelable off, the back key and taps outside do not close the dialog, so the exit
        // button is the only way to dismiss it.
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        // The anonymous listener below needs an effectively final reference to the dialog; it is
        // attached after show(), which works because a click can only arrive later.
        Dialog finalDialog = dialog;
        dialog.show();

        sair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });
    }

    /**
     * Returns a file in getFilesDir() with the asset's own name, copying the asset there only when
     * no such file exists yet, so an existing file is returned unchanged on later calls. Failures
     * while opening or writing propagate to the caller.
     */
    private static File copyVideoFromAssets(Context context, String videoName) throws Exception {
        File videoFile = new File(context.getFilesDir(), videoName);
        if (!videoFile.exists()) {
            // Try-with-resources closes both streams even when a read or write throws.
            try (InputStream inputStream = context.getAssets().open(videoName);
                 FileOutputStream outputStream = new FileOutputStream(videoFile)) {
                // The copy runs in 1024-byte chunks; read returns -1 at the end of the stream, and
                // the length <= 0 test ends the loop there.
                byte[] buffer = new byte[1024];
                while (true) {
                    int length = inputStream.read(buffer);
                    int read = length;
                    if (length <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        }
        return videoFile;
    }

    /**
     * The colour string is parsed by Color.parseColor, which accepts forms such as #AARRGGBB and
     * throws IllegalArgumentException for text it cannot parse. The eight radii are x/y pairs for
     * the four corners, all 60 px.
     */
    private static Drawable createRoundButton(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{60, 60, 60, 60, 60, 60, 60, 60});
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }
}
