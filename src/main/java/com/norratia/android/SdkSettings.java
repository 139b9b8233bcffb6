package com.norratia.android;

import com.norratia.android.share.SocialPlatforms.PlatformType;

/**
 * Settings the game gives the SDK: the platforms listed in the account settings and the share
 * targets (platform ids, -1 for an empty slot), the voice overlay flags and the share texts.
 */
public final class SdkSettings
{
	private static final int[] platforms = { PlatformType.FACEBOOK.ordinal(), PlatformType.TWITTER.ordinal(),
			PlatformType.YOUTUBE.ordinal(), PlatformType.NICO_NICO.ordinal() };
	private static final int[] shareTargets = { PlatformType.EMAIL.ordinal(), PlatformType.TWITTER.ordinal(),
			PlatformType.YOUTUBE.ordinal(), PlatformType.NICO_NICO.ordinal() };
	private static final boolean voiceOverlayDeveloperEnabled = true;
	private static final String defaultTitle = "A battle at sea";
	private static final String emailSubject = "A battle at sea";
	private static final String emailBody = "Watch my battle: $(NORRATIA_VIDEO_LINK)";
	private static final String facebookDescription = "";
	private static final String twitterTitle = "A battle at sea";
	private static final String twitterDescription = "";
	private static final String youTubeDescription = "";
	private static final String nicoNicoDescription = "";
	private static final String kakaoTalkMessage = "";

	private SdkSettings() {}

	public static int getFirstPlatform() { return platforms[0]; }
	public static int getSecondPlatform() { return platforms[1]; }
	public static int getThirdPlatform() { return platforms[2]; }
	public static int getFourthPlatform() { return platforms[3]; }
	public static int getFirstShareTarget() { return shareTargets[0]; }
	public static int getSecondShareTarget() { return shareTargets[1]; }
	public static int getThirdShareTarget() { return shareTargets[2]; }
	public static int getFourthShareTarget() { return shareTargets[3]; }

	public static boolean isVoiceOverlayDeveloperEnabled()
	{
		return voiceOverlayDeveloperEnabled;
	}

	/** The developer turned the voice overlay on for this game. */
	public static boolean isVoiceOverlaySupported()
	{
		return voiceOverlayDeveloperEnabled;
	}

	/** The player's own choice, kept in the SDK preferences. */
	public static boolean isVoiceOverlayEnabled()
	{
		return Norratia.getSharedPreferences().getBoolean("NorratiaVoiceOverlay", false);
	}

	public static void setVoiceOverlayEnabled(boolean enabled)
	{
		Norratia.getSharedPreferences().edit().putBoolean("NorratiaVoiceOverlay", enabled).apply();
	}

	public static boolean isVoiceOverlayPlayerEnabled()
	{
		return isVoiceOverlaySupported() && isVoiceOverlayEnabled();
	}

	public static String getGameName() { return SessionConfig.getAppName(); }
	public static String getDefaultTitle() { return defaultTitle; }
	public static String getEmailSubject() { return emailSubject; }
	public static String getEmailBody() { return emailBody; }
	public static String getFacebookDescription() { return facebookDescription; }
	public static String getTwitterTitle() { return twitterTitle; }
	public static String getTwitterDescription() { return twitterDescription; }
	public static String getYouTubeDescription() { return youTubeDescription; }
	public static String getNicoNicoDescription() { return nicoNicoDescription; }
	public static String getKakaoTalkMessage() { return kakaoTalkMessage; }
}
