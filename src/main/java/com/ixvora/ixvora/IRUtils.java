/*
 * Helpers that style views from resources looked up by name in the host app's package. Each one
 * falls back to a default supplied by the caller when the resource is missing, empty or zero.
 * Other helpers parse rgba text, convert dp to pixels, build a layered border drawable, copy text
 * to the clipboard with a toast, and throttle by elapsed time. The constructor's context is used
 * for every resource lookup, except in timeCheck, which takes its own. timeFlag is the only
 * mutable state, and it persists between timeCheck calls.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class IRUtils {

    Context context;
    private boolean timeFlag = true;

    IRUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns true when at least diffRequire has passed since lastUpdated, in whatever unit the
     * caller uses throughout. Example: 5000, 2000 and 3000 give 3000 >= 3000, which is true.
     * timeFlag starts true and changes only in non-debuggable builds, so a debuggable build always
     * gets true. Null arguments fail on unboxing.
     */
    boolean timeCheck(Context context, Long currentTime, Long lastUpdated, Long diffRequire) {
        // Debuggable builds keep the previous flag
        if (!((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            if (((currentTime - lastUpdated) >= diffRequire)) {
                timeFlag = true;
            } else {
                timeFlag = false;
            }
        }
        return timeFlag;
    }



    /**
     * Logs in chunks of 3000 characters by recursing on the rest. For example, 7000 characters are
     * logged as 3000, 3000 and 1000.
     */
    private void logLargeString(String str) {
        if (str.length() > 3000) {
            Log.d("data", str.substring(0, 3000));
            logLargeString(str.substring(3000));
        } else {
            Log.d("data", str);
        }
    }

    /**
     * Takes the text between the first "(" and the last ")", split on commas, and returns {alpha
     * 0-255, red, green, blue}. Fractions in red, green and blue are truncated. Fewer than four
     * parts or a missing ")" throws. Example: "rgba(255,128,0,0.5)" gives an alpha percent of
     * 50.00, then 127.5, so the result is {127, 255, 128, 0}.
     */
    int[] rgba_calculate(String colorrgba) {

        // Formatted with a dot in every locale, so that Double.valueOf reads it back.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String[] colorSyntax = colorrgba.substring(colorrgba.indexOf("(") + 1, colorrgba.lastIndexOf(")")).split(",");
        Integer red = (int) Double.parseDouble(colorSyntax[0]);
        Integer green = (int) Double.parseDouble(colorSyntax[1]);
        Integer blue = (int) Double.parseDouble(colorSyntax[2]);
        // The alpha percent is rounded to two decimals before scaling. For example, 0.3333 becomes
        // 33.33, then 84.99, then 84.
        Double alphaPercent = Double.valueOf(df.format(Double.parseDouble(colorSyntax[3]) * 100).trim());
        Double alpha = Double.valueOf(alphaPercent * 255 / 100);
        return new int[]{alpha.intValue(), red, green, blue};
    }

    int dpToPixel(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 5 dp at density 1.5 is 7.5 + 0.5,
        // which gives 8.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The named string resource holds an asset path for the font. The default typeface is kept
     * when the resource is absent or empty, and a failure from createFromAsset is not caught here.
     */
    Typeface setFontStyle(String fontStyle) {
        Typeface typeface = Typeface.DEFAULT;
        int fontStyleId = context.getResources().getIdentifier(fontStyle, "string", context.getPackageName());
        if (fontStyleId != 0) {
            String fontStyle_val = context.getString(fontStyleId);
            if (!fontStyle_val.isEmpty()) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontStyle_val);
            }
        }
        return typeface;
    }

    /**
     * The default is used both when no such string resource exists and when it is empty.
     */
    void setTextToTextview(String resourceName, TextView textView, String defaultValue) {
        int resourceID = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        if (resourceID != 0) {
            String value = context.getResources().getString(resourceID);
            if (value != null && !value.isEmpty()) {
                textView.setText(value);
            } else {
                textView.setText(defaultValue);
            }
        } else {
            textView.setText(defaultValue);
        }
    }

    void setTextColor(String resourceName, TextView textView, int defaultValue) {
        int resourceID = context.getResources().getIdentifier(resourceName, "color", context.getPackageName());
        if (resourceID != 0) {
            int color = context.getResources().getColor(resourceID);
            // A colour of 0, which is transparent black, is treated as unset and falls back to the
            // default.
            if (color != 0) {
                textView.setTextColor(color);
            } else {
                textView.setTextColor(defaultValue);
            }
        } else {
            textView.setTextColor(defaultValue);
        }
    }

    void setTextStyle(String resourceName, TextView textView, int defaultValue, Typeface typeface) {
        int resourceID = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        if (resourceID != 0) {
            String value = context.getString(resourceID);
            // Matching is case-sensitive, so "Bold" or any unknown value uses defaultValue with
            // the given typeface.
            switch (value) {
                case "bold":
                    textView.setTypeface(typeface, Typeface.BOLD);
                    break;
                case "italic":
                    textView.setTypeface(typeface, Typeface.ITALIC);
                    break;
                case "normal":
                    textView.setTypeface(typeface, Typeface.NORMAL);
                    break;
                case "bold-italic":
                    textView.setTypeface(typeface, Typeface.BOLD_ITALIC);
                    break;
                default:
                    textView.setTypeface(typeface, defaultValue);
            }
        } else {
            textView.setTypeface(typeface, defaultValue);
        }
    }

    void setTextSize(String resourceName, TextView textView, int defaultValue) {
        int resourceID = context.getResources().getIdentifier(resourceName, "integer", context.getPackageName());
        if (resourceID != 0) {
            int resourceValue = context.getResources().getInteger(resourceID);
            if (resourceValue > 0) {
                // setTextSize takes scaled pixels. Values of zero or below use the default.
                textView.setTextSize(resourceValue);
            } else {
                textView.setTextSize(defaultValue);
            }
        } else {
            textView.setTextSize(defaultValue);
        }
    }

    /**
     * The outer colour fills the whole area, and the inner layer, drawn on top, is inset by the
     * given pixel amounts. So each inset is the visible border width on that side; for example,
     * left 2 and the others 0 gives a 2 px border on the left only.
     */
    LayerDrawable getBorders(int innerColor, int outColor, int left, int top, int right, int bottom) {
        Drawable[] layer = new Drawable[2];
        layer[0] = new ColorDrawable(outColor);
        layer[1] = new ColorDrawable(innerColor);
        LayerDrawable layerDrawable = new LayerDrawable(layer);
        layerDrawable.setLayerInset(1, left, top, right, bottom);
        return layerDrawable;
    }

    void setColorFilterOnImage(String resourceName, ImageView imageView, int defaultValue) {
        int resourceID = context.getResources().getIdentifier(resourceName, "color", context.getPackageName());
        if (resourceID != 0) {
            int resourceValue = context.getResources().getInteger(resourceID);
            // As in setTextColor, a value of 0 is treated as unset.
            if (resourceValue != 0) {
                imageView.setColorFilter(resourceValue);
            } else {
                imageView.setColorFilter(defaultValue);
            }
        } else {
            imageView.setColorFilter(defaultValue);
        }
    }

    /**
     * Uses the text clipboard API below Honeycomb and ClipData from Honeycomb on. Any exception,
     * for example a missing clipboard service, is only printed, and no toast is shown.
     */
    void copyTextToClipboard(String codeStr, String fieldKey) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(codeStr);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", codeStr);
                clipboard.setPrimaryClip(clip);
            }

            String shownMsg = "Unique code copied to Clipboard!!";
            int toastMsgId = context.getResources().getIdentifier("ir_referralCodeToastMsg", "string", context.getPackageName());
            if (toastMsgId != 0) {
                String toastMsg = context.getResources().getString(toastMsgId);
                if (!toastMsg.isEmpty()) {

                    // The custom message gets the prefix "Unique " for "u_c" and "Referral " for
                    // any other key, and none when fieldKey is null. For example, "code copied!"
                    // with key "r" becomes "Referral code copied!".
                    if (fieldKey != null) {
                        if (fieldKey.equals("u_c"))
                            toastMsg = "Unique " + toastMsg;
                        else
                            toastMsg = "Referral " + toastMsg;
                    }
                    shownMsg = toastMsg;
                } else {
                    // Without a custom message, the fixed text follows the same rule: "u_c" gives
                    // the Unique wording, and anything else, including null, gives the Referral
                    // wording.
                    if (fieldKey != null && !fieldKey.isEmpty() && fieldKey.equals("u_c"))
                        shownMsg = "Unique code copied to Clipboard!!";
                    else
                        shownMsg = "Referral code copied to Clipboard!!";
                }
            } else {
                if (fieldKey != null && !fieldKey.isEmpty() && fieldKey.equals("u_c"))
                    shownMsg = "Unique code copied to Clipboard!!";
                else
                    shownMsg = "Referral code copied to Clipboard!!";
            }

            Toast.makeText(context, shownMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
