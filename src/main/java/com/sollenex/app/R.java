package com.sollenex.app;

public final class R {
  private R() {}

  public static final class color {
    public static int black=0x7f030002;
    public static int ic_launcher_background=0x7f03000c;
    public static int purple_200=0x7f030011;
    public static int purple_500=0x7f030012;
    public static int purple_700=0x7f030013;
    public static int teal_200=0x7f030015;
    public static int teal_700=0x7f030016;
    public static int white=0x7f030019;

    private color() {}
  }

  public static final class drawable {
    public static int app_banner=0x7f050002;
    public static int bg_brand_orange=0x7f050003;
    public static int ic_launcher_background=0x7f05005b;
    public static int ic_launcher_foreground=0x7f05005c;
    public static int logo_sollenex=0x7f05005d;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0a0000;
    public static int ic_launcher_foreground=0x7f0a0001;
    public static int ic_launcher_round=0x7f0a0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f0c0003;
    public static int gcm_defaultSenderId=0x7f0c0046;
    public static int google_api_key=0x7f0c0047;
    public static int google_app_id=0x7f0c0048;
    public static int google_crash_reporting_api_key=0x7f0c0049;
    public static int google_storage_bucket=0x7f0c004a;
    public static int project_id=0x7f0c0091;

    private string() {}
  }

  public static final class style {
    public static int Theme_SOLLENEX=0x7f0d002e;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f0f0000;
    public static int data_extraction_rules=0x7f0f0001;

    private xml() {}
  }
}
