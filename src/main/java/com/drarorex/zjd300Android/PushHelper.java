/*
 * Sets up a PushAgent with handlers for message arrival, notification clicks, vendor push tokens
 * and in-app message events. Each handler either keeps the SDK's default behaviour through super
 * or adds nothing, and then logs the raw message. The in-app handler builds its own floating view
 * from notification_floating_layout: a rounded, elevated background, the message title and
 * content, and a height of 64 dp. setting must be called with the agent before messages arrive for
 * these handlers to apply.
 */
package com.drarorex.zjd300Android;

import android.app.Notification;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushInAppMessageCallback;
import com.umeng.message.api.UPushInAppMessageHandler;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;

public class PushHelper {
    /**
     * Log tag used by every callback below.
     */
    public static final String TAG = "UPushDemo";

    public static void registerDevicePush(Context context) {

    }

    /**
     * 配置推送SDK各种参数
     *
     * @param pushAgent
     */
    public static void setting(PushAgent pushAgent) {

        // 指定资源所在的包名
        pushAgent.setResourcePackageName("com.drarorex.zjd300Android");
        // 设置允许在通知栏显示的推送最大数量
        pushAgent.setDisplayNotificationNumber(0);
        // 推送消息到达回调
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // Calling super first keeps the SDK's own handling of the notification; the
                // override only adds a log of the raw payload.
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:\n" + uMessage.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Delegates entirely to the default, so notifications look as the SDK builds them.
                return super.getNotification(context, uMessage);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                // Custom messages get the default handling plus a log; no app-specific action is
                // taken on their content.
                super.dealWithCustomMessage(context, uMessage);
                Log.i(TAG, "custom receiver:\n" + uMessage.getRaw().toString());
            }
        });

        // 通知点击回调
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // Each click handler calls super first, so the SDK still launches the app, opens
                // the link or starts the activity before the log line.
                super.launchApp(context, uMessage);
                Log.i(TAG, "click launch app:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
                Log.i(TAG, "click open deeplink:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                Log.i(TAG, "click open activity:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                // Dismissal also keeps the default handling and only adds a log.
                super.dismissNotification(context, uMessage);
                Log.i(TAG, "dismissNotification:\n" + uMessage.getRaw().toString());
            }
        });
        // 获取各个厂商的token
        pushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override
            public void onToken(String pushType, String token) {
                // The vendor token is only logged; nothing here stores it or sends it anywhere.
                Log.i(TAG, "push type:" + pushType + " token:" + token);
            }
        });

        pushAgent.setInAppMessageCallback(new UPushInAppMessageCallback() {
            @Override
            public void onShow(Context context, UMessage uMessage) {
                // The in-app callbacks have no super call and do nothing but log.
                Log.i(TAG, "inapp message show:" + uMessage.getRaw().toString());
            }

            @Override
            public void onClick(Context context, UMessage uMessage) {
                Log.i(TAG, "inapp message click:" + uMessage.getRaw().toString());
            }

            @Override
            public void onDismiss(Context context, UMessage uMessage) {
                Log.i(TAG, "inapp message dismiss:" + uMessage.getRaw().toString());
            }
        });

        pushAgent.setInAppMessageHandler(new UPushInAppMessageHandler() {
            @Override
            public View getView(Context context, UMessage uMessage, FrameLayout.LayoutParams layoutParams) {
                // 加载自定义的布局文件
                View notificationView = View.inflate(context, R.layout.notification_floating_layout, null);

                // 设置圆角阴影
                float elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,context.getResources().getDisplayMetrics());
                // elevation is 12 dp converted to pixels using the screen density. At density 3.0
                // it is 36 px, and that value serves as the elevation, the translationZ and the
                // corner radius.
                notificationView.setElevation(elevation);
                notificationView.setTranslationZ(elevation);
                RectShape rectShape = new RectShape(){
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        // The fill colour is given as an ARGB int. The paint is passed in at each
                        // draw, so its colour is set every time.
                        paint.setColor(0xFADCE2F1);
                        // rect() is the shape's current bounds, so the rounded rectangle follows
                        // the view's size, with corner radii equal to the elevation in pixels.
                        canvas.drawRoundRect(rect(),elevation,elevation,paint);
                    }
                };
                ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
                // The shape drawable replaces any background set in the layout.
                notificationView.setBackgroundDrawable(shapeDrawable);

                // The layout must contain TextViews with the ids notification_title and
                // notification_content; otherwise findViewById returns null and setText throws.
                TextView titleView = notificationView.findViewById(R.id.notification_title);
                TextView contentView = notificationView.findViewById(R.id.notification_content);

                // 设置对应的数据
                titleView.setText(uMessage.getTitle());
                contentView.setText(uMessage.getContent());

                // 设置高度
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,64,context.getResources().getDisplayMetrics());
                // layoutParams is the SDK's own object and is changed in place. Its height becomes
                // 64 dp in pixels (192 at density 3.0), and its width is left as given.
                return notificationView;
            }
        });
    }
}
