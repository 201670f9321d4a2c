package config;

/**
 * Ad ids and switches shared by the screens. Ids are empty until SplashActivity1 applies the
 * channel bits of the remote config; switches are 0 until the config sets them.
 */
public class AdConfig {
    public static String splashCodeId = "";
    public static String ttBannerCodeId = "";
    public static String ttSecondaryCodeId = "";
    public static String ttTertiaryCodeId = "";
    public static String gdtBannerPosId = "";
    public static String gdtSecondaryPosId = "";
    public static String gdtTertiaryPosId = "";
    public static String gdtQuaternaryPosId = "";
    public static String adIdBit1 = "";
    public static String adIdBit3 = "";
    public static String adIdBit4 = "";
    public static String adIdBit5 = "";
    public static String adIdBit6 = "";
    public static String adIdBit7 = "";

    public static int wechat = 0;
    public static int hwAd = 0;
    public static int othersAd = 0;
    public static int qqJoinType = 0;

    public static String adClsMd5 = "";
    public static String downloadUrl = "";
    public static String account = "";
    public static String qqKey = "";
    public static String qqGroupKey = "";
    public static String qqUriPrefix = "";

    /** Suffixes of the audio-poem assets ysts/shi_<page>_<suffix>.xyw, one per line. */
    public static final String AUDIO_SUFFIX_1 = "1";
    public static final String AUDIO_SUFFIX_2 = "2";
    public static final String AUDIO_SUFFIX_3 = "3";
    public static final String AUDIO_SUFFIX_4 = "4";
    public static final String AUDIO_SUFFIX_5 = "5";
    public static final String AUDIO_SUFFIX_6 = "6";
}
