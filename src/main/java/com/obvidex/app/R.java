package com.obvidex.app;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131099683;
    public static int purple_200 = 2131100442;
    public static int purple_500 = 2131100443;
    public static int purple_700 = 2131100444;
    public static int teal_200 = 2131100466;
    public static int teal_700 = 2131100467;
    public static int white = 2131100473;
    private color() {}
  }

  public static final class drawable {
    public static int vt_icon = 2131231166;
    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131886174;
    public static int default_web_client_id = 2131886326;
    public static int firebase_database_url = 2131886386;
    public static int gcm_defaultSenderId = 2131886398;
    public static int google_api_key = 2131886400;
    public static int google_app_id = 2131886401;
    public static int google_crash_reporting_api_key = 2131886402;
    public static int google_storage_bucket = 2131886404;
    public static int project_id = 2131886879;
    private string() {}
  }

  public static final class style {
    public static int Theme_ObviDex = 2131952321;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132082688;
    public static int data_extraction_rules = 2132082689;
    private xml() {}
  }
}
