package lib.codec.text.util;

import java.nio.charset.Charset;

public final class CharsetConstants
{
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private CharsetConstants() {}
}
