package ru.prilalix.app;

/**
 * Integer IDs of Android string resources, looked up through these fields.
 */
final class string {
  public static int app_name = 2131820574;

  public static int gcm_defaultSenderId = 2131820658;

  public static int google_api_key = 2131820659;

  public static int google_app_id = 2131820660;

  public static int google_crash_reporting_api_key = 2131820661;

  public static int google_storage_bucket = 2131820662;

  public static int project_id = 2131820733;

  /**
   * Private constructor blocks instantiation; only the static IDs are used.
   */
  private string() {}
}
