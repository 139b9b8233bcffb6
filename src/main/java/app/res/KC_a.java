package app.res;

import org.apache.http.client.methods.HttpRequestBase;

/** Signs a web API request (hands on to NorratiaUtils.signRequest). */
public final class KC_a
{
    private KC_a() {}

    public static void a(HttpRequestBase request)
    {
        NorratiaUtils.signRequest(request);
    }
}
