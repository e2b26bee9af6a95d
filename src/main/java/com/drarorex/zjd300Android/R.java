package com.drarorex.zjd300Android;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 2131034145;

    public static final int purple_200 = 2131034842;

    public static final int purple_500 = 2131034843;

    public static final int purple_700 = 2131034844;

    public static final int status_bar_color = 2131034851;

    public static final int teal_200 = 2131034858;

    public static final int teal_700 = 2131034859;

    public static final int white = 2131034864;

    private color() {}
  }

  public static final class drawable {
    public static final int bg = 2131165306;

    public static final int btn_update_bg = 2131165315;

    public static final int c3 = 2131165316;

    public static final int c4 = 2131165317;

    public static final int editext_bg = 2131165323;

    public static final int ic_launcher_background = 2131165334;

    public static final int ic_launcher_foreground = 2131165335;

    private drawable() {}
  }

  public static final class id {
    public static final int activity_main = 2131230790;

    public static final int btn_update = 2131230819;

    public static final int layout_progress = 2131230952;

    public static final int loadingGroup = 2131230961;

    public static final int loadingProgressBar = 2131230962;

    public static final int loadingProgressText = 2131230963;

    public static final int notification_content = 2131231040;

    public static final int notification_title = 2131231043;

    public static final int progress_bar = 2131231079;

    public static final int safeAreaTopFill = 2131231093;

    public static final int spinningImage = 2131231157;

    public static final int staticImage = 2131231172;

    public static final int tv_progress_text = 2131231226;

    public static final int tv_title = 2131231227;

    public static final int tv_update_content = 2131231228;

    public static final int tv_version = 2131231229;

    private id() {}
  }

  public static final class integer {
    public static final int gameid = 2131296264;

    private integer() {}
  }

  public static final class layout {
    public static final int activity_main = 2131427356;

    public static final int dialog_force_update = 2131427373;

    public static final int dialog_webview_update = 2131427374;

    public static final int notification_floating_layout = 2131427433;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131558400;

    public static final int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_channel_code = 2131689500;

    public static final int app_channel_name = 2131689501;

    public static final int app_name = 2131689502;

    public static final int drarorex_channel_info = 2131689529;

    public static final int qq_app_id = 2131689635;

    public static final int wx_app_id = 2131689644;

    public static final int wx_app_secret = 2131689645;

    public static final int x5_license_key = 2131689646;

    public static final int yx_appid = 2131689647;

    private string() {}
  }

  public static final class style {
    public static final int FullScreenDialog = 2131755300;

    public static final int Theme_Transparent = 2131755637;

    public static final int Theme_Zjd300 = 2131755638;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 2131886080;

    public static final int data_extraction_rules = 2131886081;

    public static final int provider_paths = 2131886082;

    private xml() {}
  }
}
