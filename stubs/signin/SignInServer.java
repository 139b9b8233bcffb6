package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the third-party sign-in services (Facebook, YouTube and NicoNico with OAuth 2.0,
 * Twitter with OAuth 1.0, at the addresses their configs beside FacebookAppConfig name), on the
 * JDK's com.sun.net.httpserver, in memory, for one signed-in person. It answers by what a request
 * holds, whatever its path. OAuth 2.0: the sign-in page (client_id, redirect_uri,
 * response_type=code) approves at once, redirecting to redirect_uri with a one-time code; a code
 * with the app's key and secret is traded for a token and a refresh token; a call with
 * access_token gets the person's id and name. OAuth 1.0 (calls signed with HMAC-SHA1 by the app's
 * secret and the token's secret, checked here): a signed call with oauth_callback gets a request
 * token; the sign-in page (oauth_token) approves it at once, redirecting to that callback with a
 * one-time oauth_verifier; the verifier, signed with the request token, is traded for a token;
 * a call signed with that token gets the person's id and name. Anything else is refused. Point
 * the app at it with the system property norratia.signin.url (OAuthRequestBuilder.HOST_PROPERTY):
 *
 *     java -cp target/classes signin.SignInServer 8091 "Ann Player" fleetcraft-share=fleetcraft-share-secret
 */
public class SignInServer
{
    private final HttpServer server;
    private final Map<String, String> apps;
    private final String personName;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** OAuth 1.0: each token's secret, each request token's callback and the verifier given for it. */
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, String> callbacks = new HashMap<>();
    private final Map<String, String> verifiers = new HashMap<>();

    public SignInServer(int port, String personName, Map<String, String> apps) throws IOException
    {
        this.apps = apps;
        this.personName = personName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        Map<String, String> apps = new HashMap<>();
        for (int i = 2; i < args.length; i++)
            apps.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        SignInServer s = new SignInServer(Integer.parseInt(args[0]), args[1], apps);
        System.out.println("Sign-in stand-in on http://127.0.0.1:" + s.getPort() + " for apps " + apps.keySet());
    }

    private synchronized void handle(HttpExchange ex) throws IOException
    {
        Map<String, String> in = parse(ex.getRequestURI().getRawQuery());
        in.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String signature = in.remove("oauth_signature");
        String token = in.get("oauth_token");
        if (signature != null)
            signed(ex, in, signature, token);
        else if ("code".equals(in.get("response_type")) && apps.containsKey(in.get("client_id")) && in.get("redirect_uri") != null)
        {
            String code = UUID.randomUUID().toString();
            codes.put(code, in.get("client_id"));
            redirect(ex, in.get("redirect_uri"), "code=" + code);
        }
        else if (in.get("code") != null && in.get("client_id") != null
            && in.get("client_id").equals(codes.remove(in.get("code"))) && apps.get(in.get("client_id")).equals(in.get("client_secret")))
        {
            String accessToken = UUID.randomUUID().toString();
            tokens.put(accessToken, in.get("client_id"));
            reply(ex, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\",\"expires_in\":5184000,"
                + "\"refresh_token\":\"" + UUID.randomUUID() + "\"}");
        }
        else if (callbacks.containsKey(token))
        {
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            redirect(ex, callbacks.remove(token), "oauth_token=" + token + "&oauth_verifier=" + verifier);
        }
        else if (tokens.containsKey(in.get("access_token")))
            profile(ex);
        else
            reply(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
    }

    /** An OAuth 1.0 call: its signature must match the app's and the token's secrets. */
    private void signed(HttpExchange ex, Map<String, String> in, String signature, String token) throws IOException
    {
        String appSecret = apps.get(in.get("oauth_consumer_key"));
        String tokenSecret = token == null ? "" : secrets.get(token);
        if (appSecret == null || tokenSecret == null || !signature.equals(sign(ex, in, appSecret, tokenSecret)))
            reply(ex, 401, "text/plain", "invalid signature");
        else if (token == null && in.get("oauth_callback") != null)
        {
            String requestToken = UUID.randomUUID().toString();
            callbacks.put(requestToken, in.get("oauth_callback"));
            reply(ex, 200, "application/x-www-form-urlencoded", issue(requestToken) + "&oauth_callback_confirmed=true");
        }
        else if (in.get("oauth_verifier") != null && in.get("oauth_verifier").equals(verifiers.remove(token)))
        {
            secrets.remove(token);
            String accessToken = UUID.randomUUID().toString();
            tokens.put(accessToken, in.get("oauth_consumer_key"));
            reply(ex, 200, "application/x-www-form-urlencoded", issue(accessToken));
        }
        else if (tokens.containsKey(token))
            profile(ex);
        else
            reply(ex, 401, "text/plain", "invalid token or verifier");
    }

    /** Gives the token a new secret and answers both as a form. */
    private String issue(String token)
    {
        String secret = UUID.randomUUID().toString();
        secrets.put(token, secret);
        return "oauth_token=" + token + "&oauth_token_secret=" + secret;
    }

    private String sign(HttpExchange ex, Map<String, String> in, String appSecret, String tokenSecret)
    {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> param : in.entrySet())
            sorted.put(encode(param.getKey()), encode(param.getValue()));
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> param : sorted.entrySet())
            pairs.append(pairs.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(appSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] base = (ex.getRequestMethod() + "&" + encode(url) + "&" + encode(pairs.toString())).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(mac.doFinal(base));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text)
    {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private void profile(HttpExchange ex) throws IOException
    {
        reply(ex, 200, "application/json", "{\"id\":\"1\",\"name\":\"" + personName.replace("\"", "") + "\"}");
    }

    private static void redirect(HttpExchange ex, String uri, String query) throws IOException
    {
        ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + query);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException
    {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException
    {
        Map<String, String> m = new HashMap<>();
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
