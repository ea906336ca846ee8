/*
 * Shows the carrier area as a theme-supplied background, as a user image file on external storage,
 * or as styled text from preferences. The constructors read the text, colour and font preferences,
 * then call selectCarrierOrigin, which picks the source once. Nothing in this class updates the
 * view after that.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Font;

import java.io.File;

public class Carrier extends TextView {

    /**
     * Held only while the source is being chosen, then cleared.
     */
    private ThemeIcons ti;
    private String text, ext;
    private int color, font;

    private Context context;

    public Carrier(Context context) {
        super(context);
        this.context = context;
        text = BarService.preferencias.getCarrierText();
        color = BarService.preferencias.getCarrierTextColor();
        font = BarService.preferencias.getCarrierTextFont();
        ext = BarService.preferencias.getCarrierExtFont();
        selectCarrierOrigin();
    }

    public Carrier(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        text = BarService.preferencias.getCarrierText();
        color = BarService.preferencias.getCarrierTextColor();
        font = BarService.preferencias.getCarrierTextFont();
        ext = BarService.preferencias.getCarrierExtFont();
        selectCarrierOrigin();
    }

    private void selectCarrierOrigin() {
        // The theme background is used only for a theme above 13 whose theme_carrier string is
        // longer than 10 characters. Every other path falls back to the carrier-image preference
        // first and then to plain text.
        if (BarService.preferencias.getCurrentTheme() > 13) {
            ti = BarService.theme;
            if (ti != null && ti.theme_carrier != null) {
                if (ti.theme_carrier.length() > 10) {
                    BitmapUtils.setItemBackground(context, this, ti.theme_carrier);
                } else if (BarService.preferencias.isCarrierImage()) {
                    try {
                        // A failed load is only logged, and the view is left with neither image
                        // nor text.
                        loadImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    configuration(text, color, font, ext);
                }
            } else if (BarService.preferencias.isCarrierImage()) {
                try {
                    loadImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else configuration(text, color, font, ext);
        } else {
            if (BarService.preferencias.isCarrierImage()) {
                try {
                    loadImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else configuration(text, color, font, ext);
        }
        // Neither value is read again once the source is chosen.
        ti = null;
        ext = null;
    }

    private void loadImage() throws Exception {
        // If the file is absent the method does nothing, and the view again shows neither image
        // nor text.
        final File imgFile = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.lanbetec.ssb/carriers/carrier.png");
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            BitmapUtils.setItemBackground(context, this, bitmap);
        }
    }

    /**
     * The parameters shadow the fields of the same names, and every caller passes those fields.
     */
    private void configuration(String text, int color, int font, String ext) {
        setTextSize(18);
        setPadding(5, 0, 5, 0);
        setText(text);
        setTextColor(color);
        setTypeface(Font.switchFont(context, font, ext));
    }
}
