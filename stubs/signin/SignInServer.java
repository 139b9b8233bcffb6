package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a third-party sign-in service (OAuth 2.0, as FacebookAppConfig names its
 * addresses), on the JDK's com.sun.net.httpserver, in memory, for one signed-in person. The
 * sign-in page /dialog/oauth approves at once: it redirects to redirect_uri with a one-time code.
 * /oauth/access_token trades the code, with the app's key and secret, for a token;
 * /me?access_token= answers the person's id and name. Point the app at it with the system
 * property norratia.signin.url (OAuthRequestBuilder.HOST_PROPERTY):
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
        String path = ex.getRequestURI().getPath();
        if (path.equals("/dialog/oauth") && apps.containsKey(in.get("client_id")) && in.get("redirect_uri") != null)
        {
            String code = UUID.randomUUID().toString();
            codes.put(code, in.get("client_id"));
            String uri = in.get("redirect_uri");
            ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + code);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        }
        else if (path.equals("/oauth/access_token") && in.get("client_id") != null
            && in.get("client_id").equals(codes.remove(in.get("code"))) && apps.get(in.get("client_id")).equals(in.get("client_secret")))
        {
            String token = UUID.randomUUID().toString();
            tokens.put(token, in.get("client_id"));
            reply(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":5184000}");
        }
        else if (path.equals("/me") && tokens.containsKey(in.get("access_token")))
            reply(ex, 200, "{\"id\":\"1\",\"name\":\"" + personName.replace("\"", "") + "\"}");
        else
            reply(ex, 400, "{\"error\":\"invalid_request\"}");
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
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
