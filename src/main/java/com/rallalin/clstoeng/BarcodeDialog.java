/*
 * Shows a Codabar barcode in an untitled dialog, drawn with ZXing from either a member card's
 * number or a plain code string. Each public constructor passes its arguments to the matching
 * private construct overload. That overload inflates the layout, encodes the text into a bit
 * matrix, turns the matrix into a bitmap for the image view and writes the readable number beneath
 * it.
 */
package com.rallalin.clstoeng;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.rallalin.clstoeng.model.MemberCard;

public class BarcodeDialog extends Dialog {
    private ImageView vBarcode;
    public BarcodeDialog(Context context, String code, int width, int height) {
        super(context);
        construct(context, code, width, height);
    }

    public BarcodeDialog(Context context, MemberCard data, int width, int height) {
        super(context);
        construct(context, data, width, height);
    }

    private void construct(Context context, MemberCard data, int width, int height) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.barcode_dialog);

        vBarcode = findViewById(R.id.barcode);
        TextView nomor = findViewById(R.id.nomor);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(data.getCardNo(),BarcodeFormat.CODABAR, width,200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            vBarcode.setImageBitmap(bitmap);
            String strNomor = "";
            // Numbers longer than 12 characters are shown in groups of four with the rest
            // trailing, e.g. 1234567890123456 becomes 1234 5678 9012 3456; shorter ones are shown
            // as they are.
            if(data.getCardNo().length()>12) {
                strNomor = data.getCardNo().substring(0,4) + " " + data.getCardNo().substring(4,8) + " " +
                        data.getCardNo().substring(8,12) + " " + data.getCardNo().substring(12);
            }
            else {
                strNomor = data.getCardNo();
            }
            nomor.setText(strNomor);
        } catch (WriterException e) {
            // On an encoding failure the stack trace is printed, and the image and number text
            // stay as the layout left them.
            e.printStackTrace();
        }
    }

    private void construct(Context context, String code, int width, int height) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.barcode_dialog);

        vBarcode = findViewById(R.id.barcode);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The bar height is a quarter of the requested height, e.g. 800 gives 200.
            BitMatrix bitMatrix = multiFormatWriter.encode(code,BarcodeFormat.CODABAR, width,height/4);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            vBarcode.setImageBitmap(bitmap);
            TextView nomor = findViewById(R.id.nomor);
            nomor.setText(code);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
