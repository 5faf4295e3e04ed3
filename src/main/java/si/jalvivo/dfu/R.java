package si.jalvivo.dfu;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int gray10 = 0x7f050069;

    public static int gray20 = 0x7f05006a;

    public static int gray30 = 0x7f05006b;

    public static int gray50 = 0x7f05006c;

    public static int gray95 = 0x7f05006d;

    public static int ic_launcher_background = 0x7f050070;

    public static int mainGray = 0x7f050221;

    public static int mainGreen = 0x7f050222;

    public static int mainOrange = 0x7f050223;

    public static int mainRed = 0x7f050224;

    public static int mainYellow = 0x7f050225;

    public static int white = 0x7f05031b;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_bl_active = 0x7f07009f;

    public static int ic_bl_disable = 0x7f0700a0;

    public static int ic_chevron_left = 0x7f0700a7;

    public static int ic_chevron_right = 0x7f0700a8;

    public static int ic_cyrcle_bl = 0x7f0700ab;

    public static int ic_download = 0x7f0700ac;

    public static int ic_launcher_background = 0x7f0700ae;

    public static int ic_launcher_foreground = 0x7f0700af;

    public static int ic_light = 0x7f0700b0;

    public static int ic_splash_logo = 0x7f0700b9;

    public static int ic_step_four = 0x7f0700bb;

    public static int ic_step_full = 0x7f0700bc;

    public static int ic_step_one = 0x7f0700bd;

    public static int ic_step_three = 0x7f0700be;

    public static int ic_step_two = 0x7f0700bf;

    public static int ic_xmark = 0x7f0700c0;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {}

    public static int anim_fireworks = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;

    public static int btn_back = 0x7f100028;

    public static int btn_next = 0x7f100029;

    public static int btn_no = 0x7f10002a;

    public static int btn_pp = 0x7f10002b;

    public static int btn_repeat = 0x7f10002c;

    public static int btn_settings = 0x7f10002d;

    public static int btn_terms = 0x7f10002e;

    public static int btn_yes = 0x7f10002f;

    public static int device_ins_desc = 0x7f100071;

    public static int devices_desc = 0x7f100072;

    public static int dfu_title = 0x7f10008d;

    public static int firmware_btn = 0x7f100097;

    public static int gcm_defaultSenderId = 0x7f100098;

    public static int google_api_key = 0x7f100099;

    public static int google_app_id = 0x7f10009a;

    public static int google_crash_reporting_api_key = 0x7f10009b;

    public static int google_storage_bucket = 0x7f10009c;

    public static int logs_title = 0x7f1000a2;

    public static int onb_btn = 0x7f10010c;

    public static int onb_desc = 0x7f10010d;

    public static int perm_bl_problem_desc = 0x7f100113;

    public static int perm_bl_problem_title = 0x7f100114;

    public static int perm_bl_req_btn = 0x7f100115;

    public static int perm_bl_req_desc = 0x7f100116;

    public static int project_id = 0x7f100117;

    public static int state_completed = 0x7f100123;

    public static int state_connecting = 0x7f100124;

    public static int state_starting = 0x7f100125;

    public static int state_uploading = 0x7f100126;

    public static int tutorial_five = 0x7f10013a;

    public static int tutorial_four = 0x7f10013b;

    public static int tutorial_one = 0x7f10013c;

    public static int tutorial_text_step = 0x7f10013d;

    public static int tutorial_three = 0x7f10013e;

    public static int tutorial_two = 0x7f10013f;
  }

  public static final class style {
    private style() {}

    public static int Theme_NFRTools = 0x7f11027b;

    public static int Theme_Starting = 0x7f11027f;
  }
}
