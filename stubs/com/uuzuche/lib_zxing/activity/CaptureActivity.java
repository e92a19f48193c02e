/*
 * Stand-in for the QR library's scanner screen. A camera is a device and is not rebuilt: its
 * stand-in is one frame read from the image file that the setting frameFile names. The frame is
 * decoded with ZXing; the activity finishes with result_type 1 and result_string the text, or
 * result_type 2 when the frame holds no code.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    /** The image file that stands in for the camera's frame. */
    public static String frameFile = "camera-frame.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new BufferedImageLuminanceSource(ImageIO.read(new File(frameFile)))))).getText();
            data.putExtra("result_type", 1).putExtra("result_string", text);
        } catch (Exception e) {
            data.putExtra("result_type", 2).putExtra("result_string", "");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
