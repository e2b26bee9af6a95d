/*
 * Stand-in for the ShanYan one-key login SDK (Chuanglan): the login page settings. The stand-in
 * shows no page, so the Builder only keeps what is set (by setter name) and the custom views.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShanYanUIConfig {
    private final Map<String, Object> values;
    private final List<Object[]> customViews;

    private ShanYanUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<Object[]> customViews = new ArrayList<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return put("dialogTheme", new Object[]{isDialog, width, height, offsetX, offsetY, isBottom});
        }

        public Builder setStatusBarColor(int color) { return put("statusBarColor", color); }
        public Builder setVirtualKeyTransparent(boolean transparent) { return put("virtualKeyTransparent", transparent); }
        public Builder setNavColor(int color) { return put("navColor", color); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setNavTextColor(int color) { return put("navTextColor", color); }
        public Builder setNavTextSize(int size) { return put("navTextSize", size); }
        public Builder setNavReturnImgHidden(boolean hidden) { return put("navReturnImgHidden", hidden); }
        public Builder setNavReturnImgPath(Drawable drawable) { return put("navReturnImgPath", drawable); }
        public Builder setNavReturnBtnWidth(int width) { return put("navReturnBtnWidth", width); }
        public Builder setNavReturnBtnHeight(int height) { return put("navReturnBtnHeight", height); }
        public Builder setNavReturnBtnOffsetRightX(int offset) { return put("navReturnBtnOffsetRightX", offset); }
        public Builder setAuthBGImgPath(Drawable drawable) { return put("authBGImgPath", drawable); }
        public Builder setLogoImgPath(Drawable drawable) { return put("logoImgPath", drawable); }
        public Builder setLogoWidth(int width) { return put("logoWidth", width); }
        public Builder setLogoHeight(int height) { return put("logoHeight", height); }
        public Builder setLogoOffsetY(int offset) { return put("logoOffsetY", offset); }
        public Builder setLogoHidden(boolean hidden) { return put("logoHidden", hidden); }
        public Builder setNumberColor(int color) { return put("numberColor", color); }
        public Builder setNumFieldOffsetY(int offset) { return put("numFieldOffsetY", offset); }
        public Builder setNumberSize(int size) { return put("numberSize", size); }
        public Builder setNumberBold(boolean bold) { return put("numberBold", bold); }
        public Builder setSloganTextColor(int color) { return put("sloganTextColor", color); }
        public Builder setSloganOffsetY(int offset) { return put("sloganOffsetY", offset); }
        public Builder setSloganTextSize(int size) { return put("sloganTextSize", size); }
        public Builder setLogBtnText(String text) { return put("logBtnText", text); }
        public Builder setLogBtnTextColor(int color) { return put("logBtnTextColor", color); }
        public Builder setLogBtnImgPath(Drawable drawable) { return put("logBtnImgPath", drawable); }
        public Builder setLogBtnTextBold(boolean bold) { return put("logBtnTextBold", bold); }
        public Builder setLogBtnOffsetY(int offset) { return put("logBtnOffsetY", offset); }
        public Builder setLogBtnTextSize(int size) { return put("logBtnTextSize", size); }
        public Builder setLogBtnWidth(int width) { return put("logBtnWidth", width); }
        public Builder setLogBtnHeight(int height) { return put("logBtnHeight", height); }
        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", new String[]{name, url}); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return put("appPrivacyColor", new int[]{baseColor, linkColor}); }
        public Builder setPrivacyActivityEnabled(boolean enabled) { return put("privacyActivityEnabled", enabled); }
        public Builder setPrivacyTextBold(boolean bold) { return put("privacyTextBold", bold); }
        public Builder setPrivacyTextSize(int size) { return put("privacyTextSize", size); }
        public Builder setOperatorPrivacyAtLast(boolean atLast) { return put("operatorPrivacyAtLast", atLast); }

        public Builder setPrivacyText(String before, String and1, String and2, String and3, String after) {
            return put("privacyText", new String[]{before, and1, and2, and3, after});
        }

        public Builder setPrivacyOffsetBottomY(int offset) { return put("privacyOffsetBottomY", offset); }
        public Builder setPrivacyOffsetX(int offset) { return put("privacyOffsetX", offset); }
        public Builder setPrivacyOffsetGravityLeft(boolean left) { return put("privacyOffsetGravityLeft", left); }
        public Builder setPrivacyGravityHorizontalCenter(boolean center) { return put("privacyGravityHorizontalCenter", center); }
        public Builder setUncheckedImgPath(Drawable drawable) { return put("uncheckedImgPath", drawable); }
        public Builder setCheckedImgPath(Drawable drawable) { return put("checkedImgPath", drawable); }
        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }
        public Builder setCheckBoxHidden(boolean hidden) { return put("checkBoxHidden", hidden); }
        public Builder setCheckBoxWH(int width, int height) { return put("checkBoxWH", new int[]{width, height}); }
        public Builder setcheckBoxOffsetXY(int offsetX, int offsetY) { return put("checkBoxOffsetXY", new int[]{offsetX, offsetY}); }

        /**
         * The view and its listener are only stored; with no page drawn the listener is never
         * called, while in the ShanYan SDK the view appears on the login page and a click reaches
         * the listener.
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean onTitleBar, ShanYanCustomInterface listener) {
            customViews.add(new Object[]{view, finishOnClick, onTitleBar, listener});
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
