/*
 * Builds the two ShanYanUIConfig objects that style the one-key login authorization page, one for
 * portrait and one for landscape. Each static method creates its own custom TextViews with
 * RelativeLayout params and loads drawables by resource name. It then feeds everything into one
 * ShanYanUIConfig.Builder chain and returns the built result. The methods share no state, so every
 * call makes fresh views and drawables tied to the given Context. In both layouts the "other
 * login" label routes its click to ShanYanLoginManager.getInstance().onOtherLoginMethods();
 * portrait also adds a welcome heading whose click does nothing.
 */
package com.daltedex.shanyan.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.daltedex.network.utils.ResourseIdUtils;
import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.utils.AbScreenUtils;

/**
 * 一键登录授权页UI配置
 */
public class IPolyPlayUIConfig {
    // 竖屏
    public static ShanYanUIConfig getPortraitUiConfig(final Context context) {

        //自定义控件
        final TextView tvOtherLogin = new TextView(context);
        // Tapping this label is the user's way out of one-key login; its click handler further
        // down hands control to ShanYanLoginManager.
        tvOtherLogin.setText("其他方式登录>>");
        tvOtherLogin.setTextColor(0xffC4C4C4);
        tvOtherLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 隐私协议上方
        RelativeLayout.LayoutParams tvOtherLoginRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so the 185 dp top offset goes through dp2px first;
        // only the top margin is set, and CENTER_HORIZONTAL handles the horizontal placement.
        tvOtherLoginRelativeLayoutParams.setMargins(0, AbScreenUtils.dp2px(context, 185), 0, 0);
        tvOtherLoginRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The position travels with the view itself, so the params must be attached here before
        // the view is passed to addCustomView.
        tvOtherLogin.setLayoutParams(tvOtherLoginRelativeLayoutParams);


        //顶部欢迎语
        final TextView tvMobileBelowLogo = new TextView(context);
        // Portrait-only heading with fixed text; ZjdCosmosUIConfig builds the same heading from
        // the app label instead.
        tvMobileBelowLogo.setText("欢迎来到300宇宙!");
        tvMobileBelowLogo.setTextColor(0xffffffff);
        tvMobileBelowLogo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvMobileBelowLogo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        RelativeLayout.LayoutParams tvMobileBelowLogoRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 25 dp top margin keeps the heading near the top, well above the other-login label at
        // 185 dp.
        tvMobileBelowLogoRelativeLayoutParams.setMargins(0, AbScreenUtils.dp2px(context, 25), 0, 0);
        tvMobileBelowLogoRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvMobileBelowLogo.setLayoutParams(tvMobileBelowLogoRelativeLayoutParams);


        //自定义图片控件
        final Drawable authBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "sysdk_login_bg"));
        final Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_bt_bg_yellow"));
        final Drawable uncheckedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_uncheck_image"));
        final Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_check_image"));
        final Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "mobile_logo"));
        final Drawable closeDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_login__close"));

        // 竖屏授权页面高度适配
        int dialogHeight = 360;
        // The base height is 360 dp; when on-screen navigation keys are present, their height is
        // added so the dialog grows by the space those keys take.
        if (AbScreenUtils.hasSoftwareKeys(context)) {
            //有虚拟按键，高度需要调整
            int virtualKeyHeight = AbScreenUtils.getNavigationBarHeight(context);
            // getNavigationBarHeight yields pixels while dialogHeight is in dp, hence px2dip; for
            // example, if a 126 px bar converts to 42 dp, dialogHeight becomes 360 + 42 = 402.
            dialogHeight += AbScreenUtils.px2dip(context, virtualKeyHeight);//转换为dp
        }

        // Every builder call returns the builder, so the whole page is described in one chain. The
        // width comes from getScreenWidth and the height from the adjusted dialogHeight, with the
        // last flag true here but false in landscape. Number, slogan and button sit at Y offsets
        // 48, 90 and 120, which keeps them stacked in that order, and the privacy checkbox starts
        // unchecked.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, AbScreenUtils.getScreenWidth(context, true), dialogHeight, 0, 0, true)
                .setStatusBarColor(Color.BLACK)
                .setVirtualKeyTransparent(true)

                // title
                .setNavText("")// title的名称
                .setNavReturnImgHidden(true) // isHidden

                // wallpaper
                .setAuthBGImgPath(authBgDrawable)

                // logo
                .setLogoHidden(true)  // 是否隐藏

                // phone
                .setNumberColor(Color.WHITE) // number title color
                .setNumFieldOffsetY(48)
                .setNumberSize(30) // number size
                .setNumberBold(true)

                //slogan
                .setSloganTextColor(0xffffffff) // slogan color
                .setSloganOffsetY(90)
                .setSloganTextSize(12) // slogan size

                //登录按钮 desc
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(0xff1F1F20)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnTextBold(true)
                .setLogBtnOffsetY(120)
                .setLogBtnTextSize(16)
                .setLogBtnWidth(218)
                .setLogBtnHeight(40)

                //隐私栏
                .setAppPrivacyOne("跳跃网络用户服务协议", ShanYanLoginManager.USER_AGREEMENT)
                .setAppPrivacyTwo("隐私协议", ShanYanLoginManager.PRIVACY_AGREEMENT_URL)
                .setAppPrivacyColor(0xffffffff, 0xffC4C4C4)
                .setPrivacyActivityEnabled(true)
                .setPrivacyTextBold(true)
                .setPrivacyTextSize(10)
                .setOperatorPrivacyAtLast(true)
                .setPrivacyOffsetBottomY(38)//隐私协议距离底部控件
                .setUncheckedImgPath(uncheckedDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)
                .setCheckBoxHidden(false)
                .setPrivacyOffsetX(30)//多选框和协议间隔
                .setCheckBoxWH(20, 20)
                .setPrivacyOffsetGravityLeft(true)//协议框左对齐方式（默认居中）
                .addCustomView(tvOtherLogin, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // Runs when the other-login label is tapped; nothing here closes the page,
                        // it only delegates to the shared ShanYanLoginManager instance.
                        ShanYanLoginManager.getInstance().onOtherLoginMethods();
                    }
                })
                .addCustomView(tvMobileBelowLogo, false, true, new ShanYanCustomInterface() {
                    // The heading gets an empty click handler, so tapping it does nothing; its two
                    // boolean flags are the reverse of the other-login label's.
                    @Override
                    public void onClick(Context context, View view) {
                    }
                })
                .build();
    }

    //横屏
    public static ShanYanUIConfig getLandscapeUiConfig(final Context context) {

        //自定义控件
        final TextView tvOtherLogin = new TextView(context);
        // Landscape uses different wording and a blue label, but its click reaches the same
        // manager method as in portrait.
        tvOtherLogin.setText("其他手机号登录>");
        tvOtherLogin.setTextColor(0xff4793E6);
        tvOtherLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 隐私协议上方
        RelativeLayout.LayoutParams tvOtherLoginRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 105 dp top margin has to fit inside the fixed 300 dp landscape dialog height set
        // below, unlike the 185 dp used in portrait.
        tvOtherLoginRelativeLayoutParams.setMargins(0, AbScreenUtils.dp2px(context, 105), 0, 0);
        tvOtherLoginRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvOtherLogin.setLayoutParams(tvOtherLoginRelativeLayoutParams);


        //自定义图片控件
        final Drawable authBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "sysdk_login_bg"));
        final Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_bt_bg_yellow"));
        final Drawable uncheckedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_uncheck_image"));
        final Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_check_image"));
        final Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "mobile_logo"));
        final Drawable closeDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context, "daltedex_login__close"));


        // Unlike portrait, the dialog height is a fixed 300 dp with no navigation-key adjustment,
        // and a white title bar carries the close icon 16 dp from the right. The logo image, size
        // and offset are configured, but setLogoHidden(true) is applied as well. setPrivacyText
        // supplies the connecting words around the agreement names and leaves its last two parts
        // empty.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, AbScreenUtils.getScreenWidth(context, true), 300, 0, 0, false)

                //导航栏
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("欢迎来到泡泡先锋")
                .setNavTextColor(0xff7F7F7F)
                .setNavTextSize(14)//导航栏标题文字大小
                .setNavReturnBtnOffsetRightX(16) //导航栏图标偏移，单位：dp
                .setNavReturnImgPath(closeDrawable)
                .setNavReturnBtnWidth(16)
                .setNavReturnBtnHeight(16)


                .setAuthBGImgPath(authBgDrawable)


                //logo
                .setLogoImgPath(logoDrawable) // logo
                .setLogoWidth(75) //logo宽度
                .setLogoHeight(40) // logo高度
                .setLogoOffsetY(0)
                .setLogoHidden(true) // 是否隐藏logo

                .setNumberColor(0xff333333) //手机号码
                .setNumFieldOffsetY(5)// 号码栏y偏移，单位:dp
                .setNumberSize(15)//号码字体大小


                //slogan
                .setSloganTextColor(0xff333333)  // slogan字体颜色
                .setSloganOffsetY(25)// slogan y偏移，单位:dp
                .setSloganTextSize(12)//slogan字体大小，单位：sp


                //登录按钮 desc
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(0xff000000)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(55)
                .setLogBtnTextSize(13)
                .setLogBtnWidth(210)
                .setLogBtnHeight(40)


                //隐私栏
                .setAppPrivacyOne("跳跃用户服务协议", ShanYanLoginManager.USER_AGREEMENT)
                .setAppPrivacyTwo("隐私协议", ShanYanLoginManager.PRIVACY_AGREEMENT_URL)
                .setAppPrivacyColor(0xff000000, 0xfffd4f4f)
                .setPrivacyActivityEnabled(true)
                .setPrivacyTextSize(10)
                .setOperatorPrivacyAtLast(true)
                .setPrivacyText("我已阅读并同意", "和", "、" ,"", "")
                .setPrivacyOffsetBottomY(10)
                .setUncheckedImgPath(uncheckedDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)//多选框默认状态
                .setCheckBoxHidden(false)//是否隐藏多选框
                .setCheckBoxWH(20, 20)
                .setPrivacyOffsetGravityLeft(true)//协议左对齐
                .setPrivacyGravityHorizontalCenter(true)
                .addCustomView(tvOtherLogin, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // This is the same hand-off as the portrait label: control leaves this
                        // config and continues in ShanYanLoginManager.onOtherLoginMethods().
                        ShanYanLoginManager.getInstance().onOtherLoginMethods();
                    }
                })
                .build();
    }
}
