/*
 * Static helpers for the Norratia SDK, most of them reading shared state from NorratiaSession: the
 * application context, app key and app secret. Name-based resource lookups go through
 * getResourceId and fall back to 0 or "" when the context or resource is missing. signRequest
 * reads the request's tokens and body, signs them with an HMAC-SHA256 over the app secret, and
 * adds the result as a header. getNorratiaDirectory is the root for getConfigFile and
 * buildCachePath, and createTempDirectory builds on buildCachePath. A ClipBatch from
 * createTempDirectory holds recorded clips that mergeClips later joins into one MP4 through
 * mp4parser, while computeFileHash fingerprints a file's leading bytes.
 */
package app.res;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.coremedia.iso.boxes.Container;
import com.google.gson.Gson;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSession;
import com.norratia.android.core.ClipBatch;
import com.norratia.android.server.model.data.TestConfigInfo;
import com.norratia.external.net.util.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpRequestBase;

public class NorratiaUtils
{

    /**
     * The field is only checked for null and is not stored, so a null argument throws
     * NullPointerException and nothing else happens.
     */
    public NorratiaUtils(Field field)
    {
        requireNonNull(field);
    }

    public static void checkArgument(boolean condition)
    {
        // Throws a bare IllegalArgumentException with no message, so callers see only the stack
        // trace.
        if (!condition)
            throw new IllegalArgumentException();
    }

    public static <T> T requireNonNull(T value)
    {
        // Returns its argument so a check can be written inline, for example as the right side of
        // an assignment.
        if (value == null)
            throw new NullPointerException();
        return value;
    }

    // HMAC construction with a 64-byte block over the given hash function.
    private static byte[] computeHmac(byte[] key, byte[] message, MessageDigest hasher)
    {
        // Keys longer than 64 bytes are hashed first, and shorter keys stay zero-padded to 64
        // bytes because allocate zero-fills, so both pads are always exactly one block long.
        ByteBuffer keyBlock = ByteBuffer.allocate(64);
        if (key.length > keyBlock.capacity())
            keyBlock.put(hasher.digest(key));
        else
            keyBlock.put(key);
        ByteBuffer outerPad = ByteBuffer.allocate(keyBlock.capacity());
        ByteBuffer innerPad = ByteBuffer.allocate(keyBlock.capacity());
        // 0x5C and 0x36 are the standard HMAC outer and inner pad bytes, XORed into every byte of
        // the padded key.
        for (int i = 0; i < keyBlock.capacity(); i++)
        {
            outerPad.put(i, (byte)(keyBlock.get(i) ^ 0x5C));
            innerPad.put(i, (byte)(keyBlock.get(i) ^ 0x36));
        }
        ByteBuffer innerInput = ByteBuffer.allocate(innerPad.capacity() + message.length);
        innerInput.put(innerPad.array());
        innerInput.put(message);
        // Computes hash(innerPad || message) first, and the outer digest then covers outerPad ||
        // innerHash. digest() resets the hasher, so the same instance can be reused for the second
        // pass.
        byte[] innerHash = hasher.digest(innerInput.array());
        ByteBuffer outerInput = ByteBuffer.allocate(outerPad.capacity() + innerHash.length);
        outerInput.put(outerPad.array());
        outerInput.put(innerHash);
        return hasher.digest(outerInput.array());
    }

    public static float dpToPixels(int value, Context context)
    {
        // Any failure, such as a null context, is swallowed and leaves the result at 0.
        float result = 0.0F;
        try
        {
            float xdpi = context.getResources().getDisplayMetrics().xdpi;
            // Computes 160 / xdpi × value. With xdpi 320 and value 10 this gives 0.5 × 10 = 5.0.
            result = 160.0F / xdpi * value;
        }
        catch (Throwable t)
        {
        }
        return result;
    }

    public static String bytesToString(byte[] bytes)
    {
        // A null array gives null instead of throwing, and non-null bytes are always decoded as
        // UTF-8.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String readStreamContents(InputStream stream)
    {
        // A null stream fails here with the given message before any reader is created.
        Preconditions.checkNotNull(stream, "Cannot get String from a null object");
        try
        {
            char[] buffer = new char[65536];
            StringBuilder builder = new StringBuilder();
            Reader reader = new InputStreamReader(stream, "UTF-8");
            int read;
            // Appends chunks of up to 65536 chars until read returns -1. The reader, and therefore
            // the stream, is closed in any case.
            try
            {
                do
                {
                    read = reader.read(buffer, 0, buffer.length);
                    if (read > 0)
                        builder.append(buffer, 0, read);
                }
                while (read >= 0);
            }
            finally
            {
                reader.close();
            }
            return builder.toString();
        }
        catch (IOException e)
        {
            // Read failures become an unchecked IllegalStateException, so callers do not have to
            // declare IOException.
            throw new IllegalStateException("Error while reading response body", e);
        }
    }

    public static <K, V> String mapToString(Map<K, V> map)
    {
        // A null map gives the empty string, while an empty map gives "{}", so the two cases can
        // be told apart.
        if (map == null)
            return "";
        if (map.isEmpty())
            return "{}";
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            // Each entry is written as ", key -> value ", and a null key or value throws
            // NullPointerException from toString.
            builder.append(String.format(", %s -> %s ", entry.getKey().toString(), entry.getValue().toString()));
        }
        // substring(1) drops only the leading comma of the first entry. For a single entry a → 1
        // the builder holds ", a -> 1 " and the result is "{ a -> 1 }".
        return "{" + builder.substring(1) + "}";
    }

    // Deletes subdirectories that were last modified more than two days ago.
    public static void deleteOldDirectories(File directory)
    {
        try
        {
            if (directory.isDirectory())
            {
                // Only direct child directories are checked; plain files are left in place. If
                // list() returns null, the loop throws and the catch below logs it.
                for (String name : directory.list())
                {
                    File child = new File(directory, name);
                    // Age is measured from the child directory's own lastModified time, and a
                    // directory that passes is removed with its whole contents.
                    if ((child.isDirectory()) && (System.currentTimeMillis() - child.lastModified() > 172800000L))
                        deleteRecursively(child);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getStringResource(String name)
    {
        String result = "";
        Context context = NorratiaSession.getContext();
        if (context != null)
        {
            try
            {
                // When the name is unknown, getResourceId returns 0, getString then throws
                // NotFoundException, and the result stays "".
                result = context.getString(getResourceId("string", name));
            }
            catch (Resources.NotFoundException e)
            {
                Norratia.Logger.error("No string with name " + name + " found!");
                e.printStackTrace();
            }
        }
        else
        {
            Norratia.Logger.warn("Attempted to get string resource without an application context, returning the empty string.");
        }
        return result;
    }

    public static int getResourceId(String type, String name)
    {
        int id = 0;
        Context context = NorratiaSession.getContext();
        if (context != null)
        {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when nothing matches, and 0 is also returned when there is
            // no context. Callers pass that 0 on to Resources, which then throws.
            id = context.getResources().getIdentifier(name, type, packageName);
            if (id == 0)
                Norratia.Logger.warn("No resource with name " + name + ", class " + type + ", and package name " + packageName + " found, there's probably a Resources.NotFoundException coming...");
        }
        else
        {
            Norratia.Logger.warn("Attempted to get resource id without an application context. There's probably a Resources.NotFoundException coming...");
        }
        return id;
    }

    public static boolean isNetworkAvailable()
    {
        NetworkInfo networkInfo;
        if (NorratiaSession.getContext() == null)
            networkInfo = null;
        else
            networkInfo = ((ConnectivityManager)NorratiaSession.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns false with no context, with no active network, or with an active network that is
        // not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void signRequest(HttpRequestBase request)
    {
        // Throws IllegalArgumentException if SHA-256 is unavailable, because getMessageDigest
        // rewraps the checked exception.
        MessageDigest hasher = getMessageDigest("SHA-256");
        String appKey = NorratiaSession.getAppKey();
        String deviceToken = "";
        String body = "";
        // Missing user-token or device-token headers count as empty strings in the signed message;
        // only the first header of each name is used.
        String userToken = request.containsHeader("user-token") ? request.getFirstHeader("user-token").getValue() : "";
        if (request.containsHeader("device-token"))
            deviceToken = request.getFirstHeader("device-token").getValue();
        if (request instanceof HttpEntityEnclosingRequest)
        {
            try
            {
                HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
                if (entity != null)
                {
                    // The entity body is read line by line with line breaks dropped, so the signed
                    // text is the body's lines joined with no separator.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                    StringBuilder builder = new StringBuilder();
                    while (true)
                    {
                        String line = reader.readLine();
                        if (line == null)
                            break;
                        builder.append(line);
                    }
                    body = builder.toString();
                }
                else
                {
                    body = "";
                }
            }
            catch (IllegalStateException e)
            {
                // A read failure is only logged, and signing goes on with an empty body.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // The signed message is appKey + userToken + deviceToken + body, encoded as UTF-8,
            // with the app secret's UTF-8 bytes as the key.
            byte[] signature = computeHmac(NorratiaSession.getAppSecret().getBytes("UTF-8"), (appKey + userToken + deviceToken + body).getBytes("UTF-8"), hasher);
            // The inner format builds the pattern "%0Nx" with N = 2 × signature length, so a
            // 32-byte SHA-256 signature becomes "%064x". Leading zeros are kept and the hex string
            // is always 64 characters.
            request.addHeader("signature", String.format(Locale.ENGLISH, String.format(Locale.ENGLISH, "%%0%dx", Integer.valueOf(signature.length << 1)), new BigInteger(1, signature)));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public static File getConfigFile()
    {
        // The path sits directly under the Norratia directory; calling getNorratiaDirectory here
        // also creates that directory.
        return new File(getNorratiaDirectory() + "/.tconfig");
    }

    public static int getStyleableAttribute(String styleable, String attribute)
    {
        try
        {
            // Resolves the generated field named styleable_attribute in the app's R$styleable
            // class by reflection. Any failure, including a null context, is logged and gives 0.
            Field field = Class.forName(NorratiaSession.getContext().getPackageName() + ".R$styleable").getField(styleable + "_" + attribute);
            if (field != null)
                return (Integer)field.get(null);
        }
        catch (Throwable t)
        {
            Norratia.Logger.error("No styleable attribute with name " + styleable + " and attr " + attribute + " found!");
            t.printStackTrace();
        }
        return 0;
    }

    public static Object boxDouble(double value)
    {
        // Each box method uses a constructor, so every call returns a new wrapper object instead
        // of a cached instance.
        return new Double(value);
    }

    public static Object boxFloat(float value)
    {
        return new Float(value);
    }

    public static Object boxInt(int value)
    {
        return new Integer(value);
    }

    public static Object boxLong(long value)
    {
        return new Long(value);
    }

    public static Object boxBoolean(boolean value)
    {
        return new Boolean(value);
    }

    public static Object boxShort(short value)
    {
        return new Short(value);
    }

    public static MessageDigest getMessageDigest(String algorithm)
    {
        try
        {
            // NoSuchAlgorithmException is rethrown as an unchecked IllegalArgumentException, so a
            // missing algorithm reaches callers without a checked catch.
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static int[] getStyleableArray(String name)
    {
        // Starts as an empty array so a failed lookup returns length 0 and never null.
        int[] result = new int[0];
        try
        {
            // Looks up the int[] field with exactly this name in R$styleable, and any reflection
            // failure or null context is logged.
            Field field = Class.forName(NorratiaSession.getContext().getPackageName() + ".R$styleable").getField(name);
            if (field != null)
                result = (int[])field.get(null);
        }
        catch (Throwable t)
        {
            Norratia.Logger.error("No styleable with name " + name + " found!");
            t.printStackTrace();
        }
        return result;
    }

    public static int getColorResource(String name)
    {
        int color = 0;
        Context context = NorratiaSession.getContext();
        if (context != null)
        {
            try
            {
                // An unknown name gives resource id 0, which makes getColor throw
                // NotFoundException, so the result stays 0.
                color = context.getResources().getColor(getResourceId("color", name));
            }
            catch (Resources.NotFoundException e)
            {
                Norratia.Logger.error("No color with name " + name + " found!");
                e.printStackTrace();
            }
        }
        else
        {
            Norratia.Logger.warn("Attempted to get color resource without an application context, returning the empty string.");
        }
        return color;
    }

    public static String getQuantityString(String name, int quantity, long value)
    {
        String result = "";
        try
        {
            // The value is passed as the single format argument of the plural string, while
            // quantity only picks the plural form. Catching Throwable also covers a null context.
            result = NorratiaSession.getContext().getResources().getQuantityString(getResourceId("plurals", name), quantity, Long.valueOf(value));
        }
        catch (Throwable t)
        {
            Norratia.Logger.error("No string with name " + name + " found!");
            t.printStackTrace();
        }
        return result;
    }

    public static void appendObjectName(Object object, StringBuilder builder)
    {
        if (object == null)
        {
            builder.append("null");
            return;
        }
        String name = object.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full class name is used with its
        // package prefix cut off after the last dot.
        if ((name == null) || (name.length() <= 0))
        {
            name = object.getClass().getName();
            int index = name.lastIndexOf('.');
            if (index > 0)
                name = name.substring(index + 1);
        }
        builder.append(name);
        builder.append('{');
        // Appends the identity hash in hex after an opening brace and leaves the brace unclosed,
        // for example "Foo{1a2b".
        builder.append(Integer.toHexString(System.identityHashCode(object)));
    }

    public static boolean deleteRecursively(File file)
    {
        // The result is true whenever no exception was thrown; the boolean results of delete() are
        // not checked.
        boolean success = false;
        try
        {
            if (file.isDirectory())
            {
                if (file.list().length == 0)
                {
                    file.delete();
                }
                else
                {
                    // Children are removed depth first, and the directory itself is deleted only
                    // if listing it afterwards shows it empty.
                    for (String name : file.list())
                        deleteRecursively(new File(file, name));
                    if (file.list().length == 0)
                        file.delete();
                }
            }
            else
            {
                file.delete();
            }
            success = true;
        }
        catch (Exception e)
        {
        }
        return success;
    }

    public static <T> Parcelable.Creator<T> createParcelCreator(ParcelableCompatCreatorCallbacks<T> parceler)
    {
        // From API 13 the creator also takes the class loader; before that the adapter passes null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            return new ParcelCreatorApi13<>(parceler);
        // Reached only below API 13.
        return new ParcelCreatorAdapter<>(parceler);
    }

    /**
     * Creates a randomly named 16-character directory under the cache path and wraps it in a
     * ClipBatch, creating the cache path as needed. The return value of mkdirs is not checked.
     */
    public static ClipBatch createTempDirectory()
    {
        // The current time in milliseconds is cut to an int to seed the generator, so two calls in
        // the same millisecond produce the same name.
        int seed = (int)new Date().getTime();
        Random random = new Random(seed);
        String name = "";
        int length = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();
        for (int k = 0; k < 16; k++)
        {
            // nextInt can be negative, and adding length before the second modulo maps it into
            // 0..61. For -5 this gives -5 % 62 = -5, then 57, then 57, which is '5'.
            int index = (random.nextInt() % length + length) % length;
            name = name + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".substring(index, index + 1);
        }
        // The directory sits under buildCachePath, which itself ensures the Norratia root exists.
        String path = buildCachePath() + "/" + name;
        new File(path).mkdirs();
        return new ClipBatch(name, path);
    }

    public static void writeConfigFile(TestConfigInfo info)
    {
        try
        {
            // The file is overwritten in full.
            try (FileWriter writer = new FileWriter(getConfigFile()))
            {
                // The whole TestConfigInfo is written as a single JSON document, and the writer is
                // closed by try-with-resources.
                writer.write(new Gson().toJson(info));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any write failure is logged and also reported through Norratia.fatalError.
            Norratia.fatalError("Error writing tconfig info.");
        }
    }

    public static String buildCachePath()
    {
        Context context = NorratiaSession.getContext();
        String packageName = "";
        if (context != null)
            packageName = context.getApplicationInfo().packageName;
        String appKey = NorratiaSession.getAppKey();
        String folderName;
        // With no app key, the folder is named after the package alone.
        if ((appKey != null) && (appKey.length() > 0))
            folderName = appKey + "-" + packageName;
        else
            folderName = packageName;
        // Names longer than 127 characters are cut to their first 126. A 130-character name gives
        // 126, while a name of exactly 127 is kept whole.
        String trimmedName = folderName.length() > 127 ? folderName.substring(0, 126) : folderName;
        return getNorratiaDirectory() + "/" + trimmedName;
    }

    public static TestConfigInfo readConfigFile()
    {
        // When the file does not exist, a freshly constructed TestConfigInfo with default fields
        // is returned.
        TestConfigInfo info = new TestConfigInfo();
        try
        {
            File file = getConfigFile();
            if (file.exists())
            {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                StringBuilder builder = new StringBuilder();
                try
                {
                    while (true)
                    {
                        String line = reader.readLine();
                        if (line == null)
                            break;
                        // Lines are joined with no separator, which JSON parsing tolerates.
                        builder.append(line);
                    }
                }
                finally
                {
                    reader.close();
                }
                return new Gson().fromJson(builder.toString(), TestConfigInfo.class);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Norratia.fatalError("Error accessing tconfig info.");
            // After a read or parse error, the fallback marks initialization as started but not
            // completed.
            info.initStarted = 1;
            info.initCompleted = 0;
        }
        return info;
    }

    // SHA-256 over at most the first 300000 bytes of the file, as hex.
    public static String computeFileHash(String path)
    {
        // total counts bytes already hashed and caps the digest at 300000. A 250000-byte file is
        // read in chunks of 100000, 100000 and 50000, then read returns -1.
        int total = 0;
        File file = new File(path);
        String hash;
        try
        {
            MessageDigest digest = getMessageDigest("SHA-256");
            InputStream stream = new FileInputStream(file);
            byte[] buffer = new byte[100000];
            try
            {
                while (true)
                {
                    // Once total reaches 300000, the requested length becomes 0, so read returns 0
                    // and the total check below ends the loop.
                    int read = stream.read(buffer, 0, Math.min(300000 - total, buffer.length));
                    if ((read == -1) || (total >= 300000))
                        break;
                    total += read;
                    digest.update(buffer, 0, read);
                }
            }
            finally
            {
                stream.close();
            }
            // BigInteger.toString(16) drops leading zero digits, so the hex string can be shorter
            // than 64 characters.
            hash = new BigInteger(1, digest.digest()).toString(16);
            return hash;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a missing file, is logged and gives null.
            hash = null;
        }
        return hash;
    }

    public static String getNorratiaDirectory()
    {
        // The ".Norratia" directory is created on every call.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Norratia";
        new File(path).mkdirs();
        return path;
    }

    public static int getDimensionResource(String name)
    {
        // Stays 0 when the context is null or the dimension is not found.
        int size = 0;
        Context context = NorratiaSession.getContext();
        if (context != null)
        {
            try
            {
                // Converts the dimension to whole pixels with getDimensionPixelSize.
                size = context.getResources().getDimensionPixelSize(getResourceId("dimen", name));
            }
            catch (Resources.NotFoundException e)
            {
                Norratia.Logger.error("No dimen with name " + name + " found!");
                e.printStackTrace();
            }
        }
        else
        {
            Norratia.Logger.warn("Attempted to get dimension resource without an application context, returning 0.");
        }
        return size;
    }

    // Joins the batch's clips into one file and returns each clip's video duration in microseconds.
    public static long[] mergeClips(ClipBatch batch)
    {
        // One slot per clip, indexed the same way as getClipPath.
        long[] durations = new long[batch.clipCount];
        if (batch.clipCount == 1)
        {
            // A single clip is moved into place without parsing, and its duration comes from
            // batch.duration instead of the tracks.
            new File(batch.getClipPath(0)).renameTo(batch.getMergedFile());
            durations[0] = (long) batch.duration;
        }
        else
        {
            try
            {
                List<Track> videoTracks = new LinkedList<>();
                List<Track> audioTracks = new LinkedList<>();
                for (int i = 0; i < batch.clipCount; i++)
                {
                    long duration = 0L;
                    try
                    {
                        Iterator<Track> iterator = MovieCreator.build(batch.getClipPath(i)).getTracks().iterator();
                        duration = 0L;
                        while (iterator.hasNext())
                        {
                            Track track = iterator.next();
                            // Tracks are sorted by handler type: "soun" goes to audio, "vide" goes
                            // to video, and any other handler is skipped.
                            if (track.getHandler().equals("soun"))
                            {
                                audioTracks.add(track);
                                continue;
                            }
                            if (track.getHandler().equals("vide"))
                            {
                                videoTracks.add(track);
                                // Sums the clip's video track durations in microseconds. A track
                                // of 90000 units at timescale 30000 is 3 s, which gives 3000000.
                                duration = (long)((double)track.getDuration() / track.getTrackMetaData().getTimescale() * 1E06) + duration;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        // A clip that fails to parse keeps duration 0, but tracks added before the
                        // failure stay in the merge lists.
                        Norratia.Logger.warn("Error parsing clip " + i + ", were there no frames?");
                    }
                    durations[i] = duration;
                }
                Movie movie = new Movie();
                // Each media type becomes one AppendTrack, which concatenates the clips' tracks in
                // clip order. Audio is added before video, and an empty type is left out.
                if (audioTracks.size() > 0)
                    movie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                if (videoTracks.size() > 0)
                    movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                // Builds the MP4 box tree in memory, and writeContainer then streams it to the
                // merged path starting at offset 0.
                Container container = new DefaultMp4Builder().build(movie);
                try (RandomAccessFile outputFile = new RandomAccessFile(batch.getMergedPath(), "rw");
                        FileChannel channel = outputFile.getChannel())
                {
                    // Both the file and the channel are closed by try-with-resources, even if
                    // writing fails.
                    channel.position(0L);
                    container.writeContainer(channel);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // The source clips are kept when building or writing the merged file failed, and
                // a partly written merged file is removed so the recording is not taken as ready.
                batch.getMergedFile().delete();
                return durations;
            }
            // The source clips are deleted once the merged file is written.
            for (int i = 0; i < batch.clipCount; i++)
                new File(batch.getClipPath(i)).delete();
        }
        // For a merge that succeeded, each slot holds that clip's parsed video duration, or 0 if
        // the clip could not be parsed.
        return durations;
    }

    static final class ParcelCreatorAdapter<T>
        implements Parcelable.Creator<T>
    {
        /**
         * Holds the callbacks supplied to createParcelCreator, which this adapter forwards to.
         */
        private ParcelableCompatCreatorCallbacks<T> delegate;

        public ParcelCreatorAdapter(ParcelableCompatCreatorCallbacks<T> parceler)
        {
            this.delegate = parceler;
        }

        @Override
        public final T createFromParcel(Parcel source)
        {
            // Always passes a null class loader to the callbacks.
            return this.delegate.createFromParcel(source, null);
        }

        @Override
        public final T[] newArray(int size)
        {
            // Array creation is delegated unchanged to the callbacks.
            return this.delegate.newArray(size);
        }
    }
}
