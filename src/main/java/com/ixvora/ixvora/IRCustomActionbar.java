/*
 * Builds the title bar view shown on the login and share screens, styled from optional resources
 * in the host app's package that are looked up by name at runtime. actionbarView first tints the
 * status bar and then creates a horizontal LinearLayout. It picks the layout's background from a
 * colour string, a drawable resource or an image URL, adds a centred TextView with title text,
 * size, colour and typeface, and returns the layout for the caller to place. Each setting falls
 * back to a fixed default when its resource is missing, empty or in an unsupported format, and
 * image backgrounds arrive later through BitmapImageTask.
 */
package com.ixvora.ixvora;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvora.ixvora.IRInterfaces.BitmapAsyncResponse;

/**
 * <h1>Custom Action Bar</h1>
 * This class sets the appearance of the action bar for the login and share screens
 *
 */
class IRCustomActionbar{

    private Activity context;
    /**
     * True until a custom background has been applied; if it is still true after the background
     * step, the default colour is used. As a field it is not reset between calls on the same
     * instance.
     */
    private Boolean setActionbarDefaultBg = true;
    /**
     * Supplies the font, the dp-to-pixel conversion and the rgba parsing used below.
     */
    private IRUtils irUtils;

    IRCustomActionbar(Activity context){
        this.context = context;
        irUtils = new IRUtils(context);
    }

    /**
     * Returns a new layout on each call; the caller adds it to its own view hierarchy.
     */
    View actionbarView(){
        Window window = context.getWindow();
        // setStatusBarColor exists only from Lollipop on, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resId = context.getResources().getIdentifier("ir_statusBarColor", "color", context.getPackageName());
            if(resId != 0){
                // A resolved colour of 0 is treated like a missing resource and replaced by the
                // hard-coded hex fallback.
                int color = context.getResources().getColor(resId);
                if(color != 0){
                    window.setStatusBarColor(color);
                }
                else{
                    window.setStatusBarColor(Color.parseColor("#4cae4c"));
                }
            }
            else{
                window.setStatusBarColor(Color.parseColor("#4cae4c"));
            }


        }

        Typeface font = irUtils.setFontStyle("ir_fontStyle");

        LinearLayout titleLL = new LinearLayout(context);
        // The layout fills the width at a fixed 55 dp height; the padding values are raw pixels,
        // not dp.
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, irUtils.dpToPixel(55));
        titleLL.setLayoutParams(llparams);
        titleLL.setOrientation(LinearLayout.HORIZONTAL);
        titleLL.setGravity(Gravity.CENTER);
        titleLL.setWeightSum(1);
        titleLL.setPadding(10, 20, 10, 20);

        // Without ir_actionbarBackground the default colour below is used.
        int resId = context.getResources().getIdentifier("ir_actionbarBackground", "string", context.getPackageName());
        if(resId != 0) {
            final String resourceName = context.getString(resId);
            boolean renderBackground = false;
            boolean checkIfImageDrawable = false;
            // The same string is looked up again as a drawable name, so one value can name a
            // drawable, give a colour or be an image URL.
            resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            if (resourceName != null && !resourceName.isEmpty()){
                // Checked in this order: an image suffix wins even if a drawable of that name
                // exists, then a drawable resource, then rgba(, then #RRGGBB; e.g. "#1E88E5" is
                // applied, but "#FFF" or an eight-digit hex falls through to the default.
                if (resourceName.endsWith(".jpg") || resourceName.endsWith(".png") || resourceName.endsWith(".jpeg") || resourceName.endsWith(".gif")){
                    renderBackground = true;
                    checkIfImageDrawable = true;
                }
                else if (resId != 0){
                    renderBackground = true;
                }
                else{
                    if(resourceName.startsWith("rgba(")){
                        setActionbarDefaultBg = false;
                        // The four parsed values go to Color.argb in array order, with index 0 as
                        // alpha; below Jelly Bean no background is set and the default is also
                        // skipped.
                        int rgbaarray[] = irUtils.rgba_calculate(resourceName);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            titleLL.setBackground(new ColorDrawable(Color.argb(rgbaarray[0], rgbaarray[1], rgbaarray[2], rgbaarray[3])));
                        }
                    }
                    else if (resourceName.startsWith("#")){
                        setActionbarDefaultBg = false;
                        if (resourceName.length() == 7){
                            titleLL.setBackgroundDrawable(new ColorDrawable(Color.parseColor(resourceName)));
                        }
                        else{
                            setActionbarDefaultBg = true;
                        }
                    }
                    else{
                        setActionbarDefaultBg = true;
                    }
                }
                if (renderBackground){
                    if (checkIfImageDrawable){
                        setActionbarDefaultBg = false;
                        // The image is fetched in the background with the resource string as its
                        // URL; the view is returned before the image arrives, and the bitmap is
                        // set on the UI thread in processFinish.
                        new BitmapImageTask(new BitmapAsyncResponse() {
                            @Override
                            public void processFinish(Bitmap bitmap) {
                                Drawable myDrawable = new BitmapDrawable(bitmap);
                                titleLL.setBackgroundDrawable(myDrawable);
                            }
                        }).execute(resourceName);
                    }
                    else{
                        // A drawable that cannot be loaded is only logged; the flag is already
                        // cleared, so the bar then has no background.
                        try {
                            setActionbarDefaultBg = false;
                            Drawable myDrawable = context.getResources().getDrawable(resId);
                            titleLL.setBackgroundDrawable(myDrawable);
                        }
                        catch (Exception ex){
                            Log.e("IRActionbar", "Error: "+ex);
                        }
                    }
                }
            }
        }

        // default color scheme
        if (setActionbarDefaultBg.equals(true)) {
            // The warning is logged whenever the default is used, including when no background
            // resource exists.
            IxvoRaApi.ir_myLog("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
            resId = context.getResources().getIdentifier("ir_actionbarDefaultBg", "color", context.getPackageName());
            if(resId != 0){
                int color = context.getResources().getColor(resId);
                // As with the status bar, a zero colour falls back to the hard-coded hex value.
                if(color != 0){
                    titleLL.setBackgroundDrawable(new ColorDrawable(color));
                }
                else{
                    titleLL.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
                }
            }
            else{
                titleLL.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
            }

        }

        TextView titleTV = new TextView(context);
        LinearLayout.LayoutParams titleparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleTV.setLayoutParams(titleparam);
        titleTV.setGravity(Gravity.CENTER);
        // The activity's simple class name decides which title resource is read: ShareScreen gets
        // the share title, and every other activity gets the login title.
        if (context.getClass().getSimpleName().equals("ShareScreen")) {
            resId = context.getResources().getIdentifier("ir_actionbarShareScreenTitle", "string", context.getPackageName());
            if(resId != 0){
                final String resourceName = context.getResources().getString(resId);
                // An empty string or the literal text "null" keeps the built-in title.
                if(resourceName.isEmpty() || resourceName.equals("null") || resourceName.equals(null)){
                    titleTV.setText("Sharing Screen");
                }
                else{
                    titleTV.setText(resourceName);
                }
            }
            else{
                titleTV.setText("Sharing Screen");
            }
        } else{
            resId = context.getResources().getIdentifier("ir_actionbarLoginScreenTitle", "string", context.getPackageName());
            if(resId != 0){
                final String resourceName = context.getResources().getString(resId);
                if(resourceName.isEmpty() || resourceName.equals("null") || resourceName.equals(null)){
                    titleTV.setText("Login Screen");
                }
                else{
                    titleTV.setText(resourceName);
                }
            }
            else{
                titleTV.setText("Login Screen");
            }
        }

        resId = context.getResources().getIdentifier("ir_titleFontSize", "integer", context.getPackageName());
        if(resId != 0){
            // The size is in scaled pixels, as setTextSize(float) expects; only a value of 0 is
            // replaced by 15.
            final Integer titleFontSize = context.getResources().getInteger(resId);
            if(!titleFontSize.equals(null) && !titleFontSize.equals("") && !titleFontSize.equals(0)){
                titleTV.setTextSize(titleFontSize);
            }
            else{
                //Default value
                titleTV.setTextSize(15.0F);
            }
        }
        else{
            //Default value
            titleTV.setTextSize(15.0F);
        }
        Boolean setDefaultColor = true;
        resId = context.getResources().getIdentifier("ir_actionbarTitleColor", "string", context.getPackageName());
        if(resId != 0){
            final String resourceName = context.getResources().getString(resId);
            // The title colour follows the same format rules as the background, rgba(...) or #
            // with exactly seven characters; anything else, including an empty string, takes the
            // default path.
            setDefaultColor = !resourceName.isEmpty() && !resourceName.equals(null);
            if (setDefaultColor == true){
                if(resourceName.startsWith("rgba(")){
                    setDefaultColor = false;
                    int rgbaarray[] = irUtils.rgba_calculate(resourceName);
                    titleTV.setTextColor(Color.argb(rgbaarray[0], rgbaarray[1], rgbaarray[2], rgbaarray[3]));
                }
                else if (resourceName.startsWith("#")){
                    if (resourceName.length() == 7){
                        setDefaultColor = false;
                        titleTV.setTextColor(Color.parseColor(resourceName));
                    }
                    else{
                        setDefaultColor = true;
                    }
                }
                else{
                    setDefaultColor = true;
                }
            }
            else{
                setDefaultColor = true;
            }
            // default color scheme
            if (setDefaultColor == true) {
                IxvoRaApi.ir_myLog("Color Code Warning", "Hex color code format is not correct. Correct format is: #RRGGBB");
                resId = context.getResources().getIdentifier("ir_actionbarDefaultTitleColor", "color", context.getPackageName());
                if(resId != 0){
                    int color = context.getResources().getColor(resId);
                    // 0 counts as unset.
                    if (color != 0){
                        titleTV.setTextColor(color);
                    }
                    else{
                        titleTV.setTextColor(Color.parseColor("#4cae4c"));
                    }
                }
                else{
                    titleTV.setTextColor(Color.parseColor("#4cae4c"));
                }

            }
        }
        else{
            // A missing title colour resource goes straight to the hard-coded colour without the
            // format warning.
            titleTV.setTextColor(Color.parseColor("#4cae4c"));
        }
        resId = context.getResources().getIdentifier("ir_actionbarTitleStyle", "string", context.getPackageName());
        if(resId != 0){
            final int styleCode;
            // The style text is first mapped to a code; an unknown value becomes -1 and, like a
            // missing resource, renders bold.
            switch(context.getString(resId)){
                case "bold" :
                    styleCode = 0;
                    break;
                case "italic" :
                    styleCode = 1;
                    break;
                case "normal" :
                    styleCode = 2;
                    break;
                case "bold-italic" :
                    styleCode = 3;
                    break;
                default:
                    styleCode = -1;
            }

            switch(styleCode){
                case 0 :
                    // Every branch applies the style on top of the font returned by setFontStyle
                    // for ir_fontStyle.
                    titleTV.setTypeface(font, Typeface.BOLD);
                    break;
                case 1 :
                    titleTV.setTypeface(font, Typeface.ITALIC);
                    break;
                case 2 :
                    titleTV.setTypeface(font, Typeface.NORMAL);
                    break;
                case 3 :
                    titleTV.setTypeface(font, Typeface.BOLD_ITALIC);
                    break;
                default:
                    titleTV.setTypeface(font, Typeface.BOLD);
            }

        }
        else{
            //Default value
            titleTV.setTypeface(font, Typeface.BOLD);
        }

        // The title view is the layout's only child.
        titleLL.addView(titleTV);
        return titleLL;
    }
}
