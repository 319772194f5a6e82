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

  public static final class style {
    private style() {}

    public static int Theme_Leningradets = 0x7f120133;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f140000;
  }
}
