package ru.prilalix.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int notification_color = 0x7f060054;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_error_placeholder = 0x7f0800c3;

    public static int ic_launcher_foreground = 0x7f0800c4;

    public static int ic_notification_sector47 = 0x7f0800c5;

    public static int sector_47_app_icon = 0x7f0800d3;

    public static int sector_47_header_dark = 0x7f0800d4;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131820574;

    public static int gcm_defaultSenderId = 2131820658;

    public static int google_api_key = 2131820659;

    public static int google_app_id = 2131820660;

    public static int google_crash_reporting_api_key = 2131820661;

    public static int google_storage_bucket = 2131820662;

    public static int project_id = 2131820733;
  }

  public static final class style {
    private style() {}

    public static int Theme_Leningradets = 0x7f120133;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f140000;
  }
}
