/*
 * Builds the configurations for the ShanYan one-click login page. Each public method creates a
 * fresh custom "other login" view and resolves its drawables by resource name through
 * ResourseIdUtils. It then chains fixed sizes, colours and offsets into a ShanYanUIConfig.Builder
 * and returns the built config. Taps on the custom views go to the ShanYanLoginManager singleton
 * (onOtherLogin, onWeixinLogin, onDouYinLogin). Some of those paths first call finishAuthActivity.
 * Nothing is cached between calls, so each call creates new views and drawables tied to the
 * context it is given.
 */
package com.daltedex.shanyan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.daltedex.network.utils.ResourseIdUtils;
import com.daltedex.shanyan.ShanYanLoginManager;
import com.daltedex.shanyan.listener.OtherLoginClicksListener;

/**
 * Holds static factory methods only, with no fields, so calling any method twice gives two
 * separate configs with separate view instances.
 */
public class ConfigUtils {
    /**
     * Default entry point: it returns exactly what getDialogUiConfig builds, so changing the
     * default page means changing the delegate named here.
     */
    public static ShanYanUIConfig getUiConfig(Context context) {
        return getDialogUiConfig(context);
    }

    /**
     * Dialog-style layout. Elements stack by vertical offset inside the dialog: logo at 0, number
     * at 45, slogan at 65, and the login button at 90 with height 40. The button therefore ends
     * near 130, and the custom text, whose top margin comes from dp2px of 140, sits just below it.
     */
    public static ShanYanUIConfig getDialogUiConfig(Context context) {
        // A new TextView is made on every call, because a view can sit in only one parent at a
        // time and each built config needs its own.
        TextView tv_other = new TextView(context);
        tv_other.setText("其他方式登录");
        tv_other.setTextColor(0xff3a404c);
        tv_other.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so the 140 is passed through AbScreenUtils.dp2px,
        // while the builder setters below receive their plain numbers unconverted.
        layoutParams.setMargins(0, AbScreenUtils.dp2px(context,140), 0, 0);
        // Horizontal centring plus this top margin are the only positioning given; there is no
        // left or right offset.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_other.setLayoutParams(layoutParams);
        //授权页背景图
        Drawable authPageBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"sysdk_login_bg"));
        //button1背景
        Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_bt_bg_black"));
        //未选中图片
        Drawable unCheckDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_uncheck_image"));
        //选中图片
        Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_check_image"));
        //logo
        Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"mobile_logo"));


        // The dialog theme is switched on with 310 by 300 and zero offsets. setPrivacyState(false)
        // below makes the agreement checkbox start unchecked. Both agreement targets come from
        // ShanYanLoginManager constants rather than literals.
        return new ShanYanUIConfig.Builder().
                setDialogTheme(true,310,300,0,0,false)
                //导航栏
                .setNavColor(Color.parseColor("#ffffff")) //设置导航栏颜色
                .setNavText("一键登录")
                .setNavTextColor(0xFF080808) //设置导航栏标题文字颜色
                .setNavTextSize(16) //设置导航栏标题文字大小
                .setAuthBGImgPath(authPageBgDrawable) //设置背景图片
                //logo
                .setLogoImgPath(logoDrawable)//logo图片
                .setLogoWidth(75)//logo宽
                .setLogoHeight(40)//logo高
                .setLogoOffsetY(0)
                .setLogoHidden(false)
                //number
                .setNumberColor(0xff333333)//设置手机号码字体颜色
                .setNumFieldOffsetY(45)
                .setNumberSize(15)
                //slogan
                .setSloganTextColor(0xff333333)
                .setSloganOffsetY(65)
                .setSloganTextSize(12)
                //登录按钮
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(90)
                .setLogBtnTextSize(13)
                .setLogBtnWidth(210)
                .setLogBtnHeight(40)
                //协议
                .setAppPrivacyOne("跳跃用户服务协议", ShanYanLoginManager.USER_AGREEMENT)
                .setAppPrivacyTwo("隐私协议", ShanYanLoginManager.PRIVACY_AGREEMENT_URL)
                .setAppPrivacyColor(0xff666666,0xffED6D01)
                .setPrivacyOffsetBottomY(10)
                //复选框
                .setUncheckedImgPath(unCheckDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)
                .setCheckBoxHidden(false)
                .setcheckBoxOffsetXY(0,20)
                .setPrivacyGravityHorizontalCenter(true)
                .addCustomView(tv_other, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // Unlike getPopxCommonUiConfig, this route does not call
                        // finishAuthActivity first, so closing the page is left to onOtherLogin or
                        // to the flags passed to addCustomView.
                        ShanYanLoginManager.getInstance().onOtherLogin(context,view);
                    }
                })
                .build();
    }

    /**
     * Full-screen portrait layout with no setDialogTheme call. Offsets grow down the page: logo at
     * 50, number at 140, slogan at 180, and the button at 220 with height 45.
     */
    public static ShanYanUIConfig getPortraitUiConfig(Context context, OtherLoginClicksListener onOtherLogin) {
        TextView tv_other = new TextView(context);
        tv_other.setText("其他方式登录");
        tv_other.setTextColor(0xff3a404c);
        tv_other.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin from dp2px of 300 keeps the text under the button, which spans offsets 220 to
        // 265, so moving the button down means raising this margin as well.
        layoutParams.setMargins(0, AbScreenUtils.dp2px(context,300), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_other.setLayoutParams(layoutParams);
        //授权页背景图
        Drawable authPageBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"sysdk_login_bg"));
        //button1背景
        Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_sy_button_bg"));
        //未选中图片
        Drawable unCheckDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_uncheck_image"));
        //选中图片
        Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_check_image"));
        //logo
        Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_mobile_logo"));
        // The button width is derived from the screen: getScreenWidth(context, true) minus 40. A
        // reported width of 360 gives 320, leaving 40 to share between the two sides.
        return new ShanYanUIConfig.Builder()
                //导航栏
                .setNavColor(Color.parseColor("#ffffff")) //设置导航栏颜色
                .setNavText("一键登录")
                .setNavTextColor(0xFF080808) //设置导航栏标题文字颜色
                .setAuthBGImgPath(authPageBgDrawable) //设置背景图片
                //logo
                .setLogoImgPath(logoDrawable)//logo图片
                .setLogoWidth(70)//logo宽
                .setLogoHeight(50)//logo高
                .setLogoOffsetY(50)
                .setLogoHidden(false)
                //number
                .setNumberColor(0xff333333)//设置手机号码字体颜色
                .setNumFieldOffsetY(140)
                .setNumberSize(18)
                //登录按钮
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(220)
                .setLogBtnTextSize(16)
                .setLogBtnWidth(AbScreenUtils.getScreenWidth(context, true)-40)
                .setLogBtnHeight(45)
                //协议
                .setAppPrivacyColor(0xff666666,0xff0085D0)
                .setPrivacyOffsetBottomY(30)
                //复选框
                .setUncheckedImgPath(unCheckDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)
                .setCheckBoxHidden(false)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(180)
                .addCustomView(tv_other, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        ShanYanLoginManager.getInstance().onOtherLogin(context,view);
                    }
                })
                .build();
    }

    /**
     * Landscape layout with tighter offsets than portrait: logo at 15, number at 85, slogan at
     * 118, and the button at 140 with a fixed width of 180 and height of 60. The custom text uses
     * a margin from dp2px of 400.
     */
    public static ShanYanUIConfig getLandscapeUiConfig(Context context, OtherLoginClicksListener onOtherLogin) {
        TextView tv_other = new TextView(context);
        tv_other.setText("其他方式登录");
        tv_other.setTextColor(0xff3a404c);
        // 30sp is double the 15sp used for the same text in the dialog and portrait variants.
        tv_other.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AbScreenUtils.dp2px(context,400), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_other.setLayoutParams(layoutParams);
        //授权页背景图
        Drawable authPageBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"sysdk_login_bg"));
        //button1背景
        Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_sy_button_bg"));
        //未选中图片
        Drawable unCheckDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_uncheck_image"));
        //选中图片
        Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_check_image"));
        //logo
        Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"umcsdk_mobile_logo"));
        return new ShanYanUIConfig.Builder()
                //导航栏
                .setNavColor(Color.parseColor("#ffffff")) //设置导航栏颜色
                .setNavText("一键登录")
                .setNavTextColor(0xFF080808) //设置导航栏标题文字颜色
                .setAuthBGImgPath(authPageBgDrawable) //设置背景图片
                //logo
                .setLogoImgPath(logoDrawable)//logo图片
                .setLogoWidth(70)//logo宽
                .setLogoHeight(50)//logo高
                .setLogoOffsetY(15)
                .setLogoHidden(false)
                //number
                .setNumberColor(0xff333333)//设置手机号码字体颜色
                .setNumFieldOffsetY(85)
                .setNumberSize(18)
                //slogan
                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(118)
                //登录按钮
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(140)
                .setLogBtnTextSize(16)
                .setLogBtnWidth(180)
                .setLogBtnHeight(60)
                //协议
                .setAppPrivacyColor(0xff666666,0xff0085D0)
                .setPrivacyOffsetBottomY(10)
                //复选框
                .setUncheckedImgPath(unCheckDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)
                .setCheckBoxHidden(false)
                .addCustomView(tv_other, true, false, new ShanYanCustomInterface() {
                    // The callback's own context parameter shadows the method's context, so the
                    // manager call and the toast below use the context the SDK supplies at click
                    // time.
                    @Override
                    public void onClick(Context context, View view) {
                        // Only this callback, among the addCustomView callbacks here, also prints
                        // a marker line to standard output and shows a short toast after
                        // forwarding the tap to the manager.
                        System.out.println("=========================otherTV");
                        ShanYanLoginManager.getInstance().onOtherLogin(context,view);
                        Toast.makeText(context, "其他方式登录", Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
    }
    /**
     * Popup variant: the dialog width is the screen width from AbScreenUtils, the logo is hidden,
     * and a close icon of 16 by 16, offset 16 from the right, serves as the nav return button.
     */
    public static ShanYanUIConfig getPopxCommonUiConfig(Context context) {
        TextView tv_other = new TextView(context);
        tv_other.setText("其他手机号登录>");
        tv_other.setTextColor(0xff4793E6);
        tv_other.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A margin from dp2px of 105 places this blue 12sp link below the button, which sits at
        // offset 55 with height 40 and so ends at 95.
        layoutParams.setMargins(0, AbScreenUtils.dp2px(context,105), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_other.setLayoutParams(layoutParams);
        //授权页背景图
        Drawable authPageBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"sysdk_login_bg"));
        //button1背景
        Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_bt_bg_black"));
        //未选中图片
        Drawable unCheckDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_uncheck_image"));
        //选中图片
        Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_check_image"));
        //logo
        Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"mobile_logo"));
        //关闭按钮
        Drawable closeBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_login__close"));
        // The agreement block is tuned here. Links open with setPrivacyActivityEnabled(true), the
        // text is 10 in size, and setPrivacyText gets a lead-in phrase, two joiners and two empty
        // trailing strings. setOperatorPrivacyAtLast(true) puts the operator agreement after the
        // app's two. The 20 by 20 checkbox starts unchecked.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true,AbScreenUtils.getScreenWidth(context,true),300,0,0,false)
                //导航栏
                .setNavColor(Color.parseColor("#ffffff")) //设置导航栏颜色
                .setNavText("欢迎来到泡泡先锋")
                .setNavTextColor(0xFF7F7F7F) //设置导航栏标题文字颜色
                .setNavTextSize(14) //设置导航栏标题文字大小
                .setNavReturnBtnOffsetRightX(16)
                .setNavReturnImgPath(closeBtnDrawable)
                .setNavReturnBtnWidth(16)
                .setNavReturnBtnHeight(16)
                .setAuthBGImgPath(authPageBgDrawable) //设置背景图片
                //logo
                .setLogoImgPath(logoDrawable)//logo图片
                .setLogoWidth(75)//logo宽
                .setLogoHeight(40)//logo高
                .setLogoOffsetY(0)
                .setLogoHidden(true)
                //number
                .setNumberColor(0xff333333)//设置手机号码字体颜色
                .setNumFieldOffsetY(5)
                .setNumberSize(15)
                //slogan
                .setSloganTextColor(0xff333333)
                .setSloganOffsetY(25)
                .setSloganTextSize(12)
                //登录按钮
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(0xff000000)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(55)
                .setLogBtnTextSize(13)
                .setLogBtnWidth(210)
                .setLogBtnHeight(40)
                //协议
                .setAppPrivacyOne("跳跃用户服务协议", "https://www.253.com")
                .setAppPrivacyTwo("隐私协议", "https://www.253.com")
                .setAppPrivacyColor(0xff000000,0xffFD4F4F)
                .setPrivacyActivityEnabled(true)
                .setPrivacyTextSize(10)
                .setOperatorPrivacyAtLast(true)
                .setPrivacyText("我已阅读并同意","和","、","","")
                .setPrivacyOffsetBottomY(10)
                //复选框
                .setUncheckedImgPath(unCheckDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)
                .setCheckBoxHidden(false)
                .setCheckBoxWH(20,20)
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyGravityHorizontalCenter(true)
                .addCustomView(tv_other, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // finishAuthActivity runs before onOtherLogin, so the one-click page is
                        // dismissed before the other login flow begins.
                        ShanYanLoginManager.getInstance().finishAuthActivity();
                        ShanYanLoginManager.getInstance().onOtherLogin(context,view);
                    }
                })
                .build();
    }

    /**
     * 导入微信或抖音自定义控件
     */
    public static ShanYanUIConfig getPopxThirdLoginUiConfig(Context context){
        // Inflating with a null root drops the layout attributes of the XML root, which is why
        // explicit LayoutParams are built and set right after. The cast requires the layout's root
        // to be a RelativeLayout, or a ClassCastException is thrown here.
        RelativeLayout otherLoginWXDY = (RelativeLayout) LayoutInflater.from(context).
                inflate(ResourseIdUtils.getLayoutId(context,"login_demo_other_login_item_a"), null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is the same 105 margin as the common popup, so the inflated row lands under the
        // button, which ends at offset 95.
        layoutParams.setMargins(0, AbScreenUtils.dp2px(context,105), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginWXDY.setLayoutParams(layoutParams);
        // Listeners must be attached to this same inflated instance, because it is the one passed
        // to addCustomView and shown on the page.
        thirdLogin(context,otherLoginWXDY);
        //授权页背景图
        Drawable authPageBgDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"sysdk_login_bg"));
        //button1背景
        Drawable logBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_bt_bg_black"));
        //未选中图片
        Drawable unCheckDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_uncheck_image"));
        //选中图片
        Drawable checkedDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_check_image"));
        //logo
        Drawable logoDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"mobile_logo"));
        //关闭按钮
        Drawable closeBtnDrawable = context.getResources().getDrawable(ResourseIdUtils.getDrawableId(context,"daltedex_login__close"));
        // Apart from the custom view and its click handling, the builder chain matches
        // getPopxCommonUiConfig, so a shared visual change has to be made in both methods.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true,AbScreenUtils.getScreenWidth(context,true),300,0,0,false)
                //导航栏
                .setNavColor(Color.parseColor("#ffffff")) //设置导航栏颜色
                .setNavText("欢迎来到泡泡先锋")
                .setNavTextColor(0xFF7F7F7F) //设置导航栏标题文字颜色
                .setNavTextSize(14) //设置导航栏标题文字大小
                .setNavReturnBtnOffsetRightX(16)
                .setNavReturnImgPath(closeBtnDrawable)
                .setNavReturnBtnWidth(16)
                .setNavReturnBtnHeight(16)
                .setAuthBGImgPath(authPageBgDrawable) //设置背景图片
                //logo
                .setLogoImgPath(logoDrawable)//logo图片
                .setLogoWidth(75)//logo宽
                .setLogoHeight(40)//logo高
                .setLogoOffsetY(0)
                .setLogoHidden(true)
                //number
                .setNumberColor(0xff333333)//设置手机号码字体颜色
                .setNumFieldOffsetY(5)
                .setNumberSize(15)
                //slogan
                .setSloganTextColor(0xff333333)
                .setSloganOffsetY(25)
                .setSloganTextSize(12)
                //登录按钮
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(0xff000000)
                .setLogBtnImgPath(logBtnDrawable)
                .setLogBtnOffsetY(55)
                .setLogBtnTextSize(13)
                .setLogBtnWidth(210)
                .setLogBtnHeight(40)
                //协议
                .setAppPrivacyOne("跳跃用户服务协议", "https://www.253.com")
                .setAppPrivacyTwo("隐私协议", "https://www.253.com")
                .setAppPrivacyColor(0xff000000,0xffFD4F4F)
                .setPrivacyActivityEnabled(true)
                .setPrivacyTextSize(10)
                .setOperatorPrivacyAtLast(true)
                .setPrivacyText("我已阅读并同意","和","、","","")
                .setPrivacyOffsetBottomY(10)
                //复选框
                .setUncheckedImgPath(unCheckDrawable)
                .setCheckedImgPath(checkedDrawable)
                .setPrivacyState(false)
                .setCheckBoxHidden(false)
                .setCheckBoxWH(20,20)
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyGravityHorizontalCenter(true)
                .addCustomView(otherLoginWXDY, true, false, new ShanYanCustomInterface() {


                    @Override
                    public void onClick(Context context, View view) {
                        // Only taps on the row outside its two button layouts reach this handler.
                        // The buttons carry their own click listeners from thirdLogin, and those
                        // consume their taps first.
                        ShanYanLoginManager.getInstance().onOtherLogin(context,view);
                    }

                })
                .build();
    }

    /**
     * Looks up the two button layouts by resource id inside rl_wx_dy and attaches click handlers.
     * Both ids must exist in the layout: a null lookup makes setOnClickListener throw a
     * NullPointerException, and the config is never built. context is final so the anonymous
     * listeners can capture it.
     */
    private static void thirdLogin(final Context context, RelativeLayout rl_wx_dy) {
        LinearLayout ll_wx = rl_wx_dy.findViewById(ResourseIdUtils.getId(context,"login_weixin_bt"));
        LinearLayout ll_dy = rl_wx_dy.findViewById(ResourseIdUtils.getId(context,"login_douyin_bt"));
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is closed before the chosen login starts, the same order used by
                // getPopxCommonUiConfig.
                ShanYanLoginManager.getInstance().finishAuthActivity();
                ShanYanLoginManager.getInstance().onWeixinLogin(context,view);
            }
        });
        ll_dy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the other button: finishAuthActivity first, then onDouYinLogin.
                ShanYanLoginManager.getInstance().finishAuthActivity();
                ShanYanLoginManager.getInstance().onDouYinLogin(context,view);
            }
        });
    }


}
