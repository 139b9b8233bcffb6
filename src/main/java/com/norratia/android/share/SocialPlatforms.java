package com.norratia.android.share;

/**
 * The platforms by type, and by the id the game gives in SdkSettings (the type's ordinal; any
 * other id, such as -1 for an empty slot, is the does-nothing platform).
 */
public final class SocialPlatforms
{
	public enum PlatformType
	{
		/**
		 * The order is the id games store, so adding or moving a constant changes what each id
		 * means.
		 */
		NORRATIA, FACEBOOK, TWITTER, YOUTUBE, NICO_NICO, LINE, EMAIL, KAKAOTALK
	}

	private SocialPlatforms() {
	}

	public static SocialPlatform getService(PlatformType type)
	{
		switch (type)
		{
			case NORRATIA:
				return NorratiaShare.getInstance();
			case FACEBOOK:
				return FacebookShare.getInstance();
			case TWITTER:
				return TwitterShare.getInstance();
			case YOUTUBE:
				return YouTubeShare.getInstance();
			case NICO_NICO:
				return NicoNicoShare.getInstance();
			case LINE:
				return LineShare.getInstance();
			case EMAIL:
				return EmailShare.getInstance();
			case KAKAOTALK:
				return KakaoShare.getInstance();
			default:
				return NullShare.getInstance();
		}
	}

	public static SocialPlatform getPlatformById(int id)
	{
		PlatformType[] types = PlatformType.values();
		// With 8 types, ids 0 to 7 map to a platform. Any negative id, or 8 and above, gives
		// NullShare rather than throwing.
		return id >= 0 && id < types.length ? getService(types[id]) : NullShare.getInstance();
	}
}
