package com.norratia.android;

/**
 * Settings the game gives the SDK: the platforms listed in the account settings and the share
 * targets (platform ids, -1 for an empty slot), the voice overlay flags and the share texts.
 */
public final class SdkSettings
{
	private static int[] platforms = { -1, -1, -1, -1 };
	private static int[] shareTargets = { -1, -1, -1, -1 };
	private static boolean voiceOverlayDeveloperEnabled = false;
	private static String defaultTitle = "";
	private static String emailSubject = "";
	private static String emailBody = "";
	private static String facebookDescription = "";
	private static String twitterTitle = "";
	private static String twitterDescription = "";
	private static String youTubeDescription = "";
	private static String nicoNicoDescription = "";
	private static String kakaoTalkMessage = "";

	private SdkSettings() {}

	public static void setPlatforms(int first, int second, int third, int fourth)
	{
		platforms = new int[] { first, second, third, fourth };
	}

	public static void setShareTargets(int first, int second, int third, int fourth)
	{
		shareTargets = new int[] { first, second, third, fourth };
	}

	public static int getFirstPlatform() { return platforms[0]; }
	public static int getSecondPlatform() { return platforms[1]; }
	public static int getThirdPlatform() { return platforms[2]; }
	public static int getFourthPlatform() { return platforms[3]; }
	public static int getFirstShareTarget() { return shareTargets[0]; }
	public static int getSecondShareTarget() { return shareTargets[1]; }
	public static int getThirdShareTarget() { return shareTargets[2]; }
	public static int getFourthShareTarget() { return shareTargets[3]; }

	public static void setVoiceOverlayDeveloperEnabled(boolean enabled)
	{
		voiceOverlayDeveloperEnabled = enabled;
	}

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

	public static void setShareTexts(String title, String subject, String body, String facebook, String twitterTitleText,
			String twitter, String youTube, String nicoNico, String kakaoTalk)
	{
		defaultTitle = title;
		emailSubject = subject;
		emailBody = body;
		facebookDescription = facebook;
		twitterTitle = twitterTitleText;
		twitterDescription = twitter;
		youTubeDescription = youTube;
		nicoNicoDescription = nicoNico;
		kakaoTalkMessage = kakaoTalk;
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
