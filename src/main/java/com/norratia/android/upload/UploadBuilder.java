/*
 * Loads the device configuration into the session and builds the intent that starts UploadService.
 * loadDeviceConfig starts a background fetch that writes a cache file, and it waits for that fetch
 * only when no cache exists yet. It then reads the cache through readCachedConfig and hands the
 * built config to NorratiaSession; hasCachedConfig and readCachedConfig use the same .configv2
 * path. Instances fill an UploadIntentModel through chained setters, each returning the builder,
 * and buildIntent encodes that model into the intent.
 */
package com.norratia.android.upload;

import android.content.Intent;

import app.res.NorratiaUtils;

import com.a.a.KC_c;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSession;
import com.norratia.android.UploadService;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.DeviceInfoBuilderModel;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.UploadIntentModel;
import com.norratia.android.server.model.sdk.VideoMetadataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadBuilder
{
	private UploadIntentModel request = new UploadIntentModel();

	public static void loadDeviceConfig()
	{
		// Counted down only after a successful cache write, so a fetch that returns null or throws
		// leaves the wait running the full five seconds.
		final CountDownLatch latch = new CountDownLatch(1);
		Thread worker = new Thread(new Runnable() {
			public final void run()
			{
				try
				{
					DeviceInfoBuilderModel devConf = DeviceConfigStore.fetchDeviceConfig();
					if (devConf != null)
					{
						// Written beside the cache and renamed over it, so a reader never sees a
						// partly written file.
						File temp = new File(NorratiaUtils.getNorratiaDirectory() + "/.configv2.tmp");
						FileWriter out = new FileWriter(temp);
						out.write(new KC_c().a(devConf));
						out.close();
						temp.renameTo(new File(NorratiaUtils.getNorratiaDirectory() + "/.configv2"));
						Norratia.Logger.info("Successfully cached device configuration response.");
						latch.countDown();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		);
		// The worker keeps running after this method returns and may replace the cache later.
		worker.start();
		Norratia.Logger.info("Attempting to get cached device configuration...");
		// Without a cached copy, give the fetch up to five seconds to write one
		if (!hasCachedConfig())
		{
			try
			{
				latch.await(5000, TimeUnit.MILLISECONDS);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}	
		}

		// This may still read the older cache while the worker fetches a new one. If nothing
		// readable exists, it returns null and the fallback message is logged.
		DeviceInfoBuilderModel cachedConf = readCachedConfig();

		if (cachedConf != null)
		{
			// build() turns the cached model into the DeviceConfigStore that the session keeps.
			DeviceConfigStore devConfig = cachedConf.build();
			Norratia.Logger.info("Device configured!");
			NorratiaSession.setDeviceConfig(devConfig);
		}
		else
		{
			Norratia.Logger.info("Unable to get cached device configuration. Falling back to configuration list.");
		}
	}

	public static DeviceInfoBuilderModel readCachedConfig()
	{
		try
		{
			if (hasCachedConfig())
			{	
				BufferedReader reader = new BufferedReader(new FileReader(NorratiaUtils.getNorratiaDirectory() + "/.configv2"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while( (line = reader.readLine()) != null )
				{
					// Lines are appended without their line breaks, so the text is joined before
					// decoding; any read or decode error returns null.
					sb.append(line);
				}
				reader.close();
				return new KC_c().a(sb.toString(), DeviceInfoBuilderModel.class);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasCachedConfig()
	{	
		// Only existence is checked, so an empty or unreadable file still counts as cached, and
		// readCachedConfig then returns null.
		return new File(NorratiaUtils.getNorratiaDirectory() + "/.configv2").exists();
	}

	public UploadBuilder() {}

	public UploadBuilder addShare(ShareModel share)
	{
		// The list is created on first use; duplicates and nulls are added as given.
		if (this.request.shares == null)
		{
			this.request.shares = new ArrayList<ShareModel>();
		}
		this.request.shares.add(share);
		return this;
	}

	public UploadBuilder setUserTitle(String title)
	{
		this.request.user_title = title;
		return this;
	}

	public UploadBuilder setVoiceEnabled(boolean voiceEnabled)
	{
		this.request.voice_enabled = Boolean.valueOf(voiceEnabled);
		return this;
	}

	public UploadBuilder setVideoDirectory(String videoDir)
	{
		this.request.video_directory = videoDir;
		return this;
	}

	public UploadBuilder setServerId(String serverId)
	{
		this.request.server_id = serverId;
		return this;
	}

	public UploadBuilder setLocalId(String localId)
	{
		this.request.local_id = localId;
		return this;
	}

	public UploadBuilder setVideoHash(String videoHash)
	{
		this.request.video_hash = videoHash;
		return this;
	}

	public UploadBuilder setMetadata(List<VideoMetadataModel> metadata)
	{
		// The caller's list is stored as it is, so later changes to that list show up in the
		// request.
		this.request.metadata = metadata;
		return this;
	}


	public UploadBuilder markReshare(boolean isReshare)
	{
		this.request.is_reshare = isReshare;
		return this;
	}

	public UploadBuilder setTampered(boolean isTampered)
	{
		this.request.tampered = Boolean.valueOf(isTampered);
		return this;
	}

	public Intent buildIntent()
	{
		Intent intent = new Intent(NorratiaSession.getContext(), UploadService.class);
		// The request is encoded when this method is called, so builder calls made afterwards do
		// not change an intent that was already built.
		intent.putExtra("serialized", new KC_c().a(this.request));
		return intent;
	}
}
