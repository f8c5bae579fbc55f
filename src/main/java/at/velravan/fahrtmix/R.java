package at.velravan.fahrtmix;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130837508;

    public static int window_background = 2130837513;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2130968582;

    public static int ic_launcher_monochrome = 2130968583;

    public static int ic_stat_fahrtmix = 2130968584;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131296259;

    public static int channel_traffic_desc = 2131296267;

    public static int channel_traffic_name = 2131296268;

    public static int notif_stop = 2131296345;

    public static int notif_text_idle = 2131296346;

    public static int notif_title_idle = 2131296347;

    public static int notif_title_speaking = 2131296348;
  }

  public static final class style {
    private style() {}

    public static int Theme_Fahrtmix = 2131361801;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131492864;

    public static int data_extraction_rules = 2131492865;
  }
}
