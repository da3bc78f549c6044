package wlock.mobile.android.elephant.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.database.dao.NightModeDao;

public class AudioUtils
{
	private static final String TAG = AudioUtils.class.getName();

	public static final Uri defaultNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;

	/**
	 * Parse a string and return a Uri object.
	 * 
	 * @param uriStr a String representation of a Uri.
	 * @return an Uri object or null.
	 */
	public static Uri parseUri(String uriStr)
	{
		Uri uri = null;
		if(!StringUtils.isEmpty(uriStr))
		{
			try
			{
				// An empty or null input returns null without parsing. Parse failures are logged
				// and also return null.
				uri = Uri.parse(uriStr);
			}
			catch(Throwable t)
			{
				Log.e(TAG, "Could not parse uri: " + uriStr, t);
			}
		}
		return uri;
	}

	/**
	 * Dump Android LogCat into a file.
	 * 
	 * @param context the application context.
	 */
	public static void dumpLogCat(Context context)
	{
		String extdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!extdPath.endsWith("/"))
		{
			extdPath += "/";
		}
		String logCatPath = extdPath + "Elephant/LogCatDump";
		// The timestamp includes milliseconds so that dumps taken in quick succession get distinct
		// file names. Locale.US keeps the digits ASCII in the path.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss SSS", Locale.US);
		String dateStr = dateFormat.format(new Date());
		String fileName = logCatPath + "/" + context.getString(R.string.app_name) + " LogCat " + dateStr + ".txt";

		Log.d(TAG, "Dumping LogCat into: " + fileName);
		try
		{
			File outputFile = new File(logCatPath);
			// mkdirs() also returns false when the directory already exists, so only a false
			// result that is also not a directory counts as a failure.
			if(!outputFile.mkdirs() && !outputFile.isDirectory())
			{
				throw new IOException("Cannot create directory: " + outputFile);
			}

			// -d makes logcat dump the buffer and exit, so the waitFor below returns. -f writes
			// straight to the file, and *:V includes every tag at every level.
			Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-f", fileName, "-d", "-v", "threadtime", "*:V"});

			// exitValue() throws while the process is still running, so wait for it first.
			process.waitFor();
			Log.d(TAG, "LogCat dump returned exit value: " + process.exitValue());
			showMessageDialog(context, "LogCat dump returned exit value: " + process.exitValue() + ", path=" + fileName);
		}
		catch(Throwable t)
		{
			Log.e(TAG, "LogCat dump failed", t);
			showMessageDialog(context, "LogCat dump failed: " + t.getMessage() + ", path=" + fileName);
		}
	}

	private static void showMessageDialog(Context context, String msg)
	{
		// The context must be able to host a window, such as an Activity, for show() to succeed.
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.app_name))
		.setMessage(msg)
		.setPositiveButton(android.R.string.ok, new DismissDialogListener())
		.show();
	}

	/**
	 * Use the notification audio stream to adjust the volume.
	 * 
	 * @param activity the activity to attach the call to.
	 * @param settings the preferences
	 */
	public static void useNotificationVolumeStream(Activity activity, SettingsPreferences settings)
	{
		// While this activity is in front, hardware volume keys adjust the notification stream.
		activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
	}

	/**
	 * Return the volume for the mediaplayer based on the given volume fraction.
	 * 
	 * @param context the application context.
	 * @param audioStream the audio stream to use.
	 * @param fraction the volume fraction used to calculate the volume.
	 * @return the volume calculated.
	 */
	public static int getVolumeForFraction(Context context, int audioStream, float fraction)
	{
		int volume;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// For example, with a max of 7 and a fraction of 0.05, round(0.35) is 0. The check below
		// raises it to 1, so a positive fraction never maps to silence.
		volume = Math.round(audioManager.getStreamMaxVolume(audioStream) * fraction);
		if(fraction > 0)
		{
			if(volume <= 0)
			{
				volume = 1;
			}
		}
		
		return volume;
	}

    /**
     * Gets the volume fraction based on the volume and the scale.
     * 
     * @param context the application context.
     * @param audioStream the audio stream to use to determine volume fraction.
     * @param volume the volume.
     * @return the volume fraction.
     */
    public static float getVolumeFraction(Context context, int audioStream, int volume)
    {
        float volumeFraction;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // For example, volume 3 on a stream with max 15 gives 0.2, which is the inverse of
        // getVolumeForFraction.
        volumeFraction = (float)volume / (float)audioManager.getStreamMaxVolume(audioStream);
        
        return volumeFraction;
    }
	
	private static boolean isNotificationSilenced(Context context, SettingsPreferences settings)
	{
		boolean returnVal = false;
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = audioManager.getRingerMode();

		if(settings.getNotificationAudioStream() == AudioManager.STREAM_NOTIFICATION && 
				ringerMode == AudioManager.RINGER_MODE_SILENT)
		{
			returnVal = true;
		}
		return returnVal;
	}

	private static boolean isNonNotificationSilenced(Context context, SettingsPreferences settings)
	{
		boolean returnVal = false;
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = audioManager.getRingerMode();

		if(settings.getNotificationAudioStream() != AudioManager.STREAM_NOTIFICATION && 
				ringerMode == AudioManager.RINGER_MODE_SILENT)
		{
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * Gets the silent mode behavior when the ringer mode is silent and the
	 * behavior matches the configured notification audio stream.
	 * 
	 * @param context the application context.
	 * @param settings the preferences.
	 * @return the silent mode behavior, or null if the device is not silenced
	 * for it.
	 */
	public static String getSilentModeValue(Context context, SettingsPreferences settings)
	{
		String smBehavior = settings.getSilentModeBehavior();
		// Behavior "0" applies only when the notification stream is configured and the ringer is
		// silent. Any other behavior applies only when a non-notification stream is configured and
		// the ringer is silent. A null behavior always yields null.
		if(("0".equals(smBehavior) && isNotificationSilenced(context, settings)) || (!"0".equals(smBehavior) && isNonNotificationSilenced(context, settings)))
		{
			return smBehavior;
		}

		return null;
	}

	/**
	 * Checks if a silent mode value applies and is other than "0".
	 * 
	 * @param context the application context.
	 * @param settings the preferences.
	 * @return <code>true</code> if a silent mode value other than "0" applies,
	 * <code>false</code> otherwise.
	 */
	public static boolean isSilentModeActive(Context context, SettingsPreferences settings)
	{
		String silentModeValue = getSilentModeValue(context, settings);
		// "0" is the plain silent behavior and does not count as an active silent mode.
		return silentModeValue != null && !"0".equals(silentModeValue);
	}
	
	/**
	 * Checks if device is in Night mode (and silent).
	 * 
	 * @see AudioUtils#getSilentModeValue(Context, SettingsPreferences)
	 */
	public static boolean isNightModeActive(Context context, SettingsPreferences settings, NightModeDao nightModeDao)
	{
		try
		{
			// The night mode window is checked first. A database failure is treated as not being
			// in night mode.
			if(nightModeDao.isInNightMode(System.currentTimeMillis()))
			{
				if(isSilentModeActive(context, settings))
				{
					return true;
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "Could not perform Night mode check", e);
		}
		return false;
	}

	private static String getSilentModeBehaviorName(Context context, String behavior)
	{
		String[] smBehaviorArr = context.getResources().getStringArray(R.array.silentModeBehaviorArr);
		// The behavior must be a decimal index within silentModeBehaviorArr. Otherwise parseInt or
		// the array access throws.
		return smBehaviorArr[Integer.parseInt(behavior)];
	}

	/**
	 * Gets the silent mode caption based on the silent mode behavior.
	 * 
	 * @param context the application context.
	 * @param behavior the silent mode behavior.
	 * @return the silent mode caption.
	 */
	public static String getSilentModeLabel(Context context, String behavior)
	{
		// "0" uses the generic silent string instead of array entry 0.
		if("0".equals(behavior))
		{
			return context.getResources().getString(R.string.silent);
		}

		return getSilentModeBehaviorName(context, behavior);
	}


	public static String getInternalSilentModeName(Context context, String silentModeBehavior)
	{
		if(silentModeBehavior == null)
		{
			return "Not silent";
		}

		String[] smBehaviorArr = context.getResources().getStringArray(R.array.silentModeBehaviorArrInternal);
		// The index has the same range as in silentModeBehaviorArrInternal. A null behavior means
		// no silent mode applies.
		return smBehaviorArr[Integer.parseInt(silentModeBehavior)];
	}

	public static String getRingerModeName(Context context, int ringerMode)
	{
		String returnVal;

		switch(ringerMode)
		{
			case AudioManager.RINGER_MODE_SILENT:
				returnVal = context.getString(R.string.ringer_mode_silent);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				returnVal = context.getString(R.string.ringer_mode_vibrate);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				returnVal = context.getString(R.string.ringer_mode_normal);
				break;
			default:
				// Unknown ringer modes yield null.
				returnVal = null;
				break;
		}

		return returnVal;
	}	

	public static String getSilentFilterStatus(Context context, String silentModeBehavior)
	{
		String rtn;

		// Null and "0" both read as deactivated, matching isSilentModeActive.
		if(silentModeBehavior == null || "0".equals(silentModeBehavior))
		{
			rtn = context.getString(R.string.silent_mode_filter_deactivated);
		}
		else
		{
			rtn = context.getString(R.string.silent_mode_filter_activated);
		}

		return rtn;
	}

	/**
	 * Gets the Ringtone title based on the ringtone URI.
	 * 
	 * @param context the application context.
	 * @param soundStr the sound URI to get the title for.
	 * @return the ringtone title.
	 */
	public static String getRingtoneTitle(Context context, String soundStr)
	{
		Ringtone tone = null;
		String title;
		if(!"".equals(soundStr) && soundStr != null)
		{
			// get a ringtone object based on the URI
			try
			{
				// getRingtone can return null. The resulting exception is caught and falls back to
				// the silent label.
				tone = RingtoneManager.getRingtone(context, Uri.parse(soundStr));
				// get the title
				title = tone.getTitle(context);
				if(title == null)
				{
					Log.e(TAG, "Cannot get ringtone");
					title = context.getString(R.string.silent);
				}
			}
			catch (Throwable t)
			{
				Log.e(TAG, "Cannot get ringtone", t);
				title = context.getString(R.string.silent);
			}
			finally
			{
				if(null != tone)
				{
					// Runs on every path that obtained a tone, including when getTitle throws.
					tone.stop(); // Must call stop() so that resources can be freed.
				}
			}
		}
		else
		{
			title = context.getString(R.string.silent);
		}
		return title;
	}

	private static long getSoundDuration(Context context, String soundUri) throws IOException
	{
		long duration;

		if(StringUtils.isEmpty(soundUri))
		{
			Log.d(TAG, "Sound uri is empty");
			// -1 marks an absent sound, and isShorterThanLimit treats it as within the limit.
			duration = -1;
		}
		else
		{
			Uri uri = Uri.parse(soundUri);
			duration = getPlayerDuration(context, uri);
		}

		return duration;
	}

	private static long getPlayerDuration(Context context, Uri uri) throws IOException
	{
		long duration;
		if(uri == null)
		{
			Log.d(TAG, "Sound uri is null");
			duration = -1;
		}
		else
		{
			MediaPlayer player = new MediaPlayer();
			try
			{
				player.setDataSource(context, uri);
				player.prepare();
				// MediaPlayer reports -1 when the duration is not available.
				duration = player.getDuration();
			}
			finally
			{
				// Runs even when setDataSource or prepare throws, so the native player is always
				// freed.
				player.reset();
				player.release();
			}
		}
		return duration;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static long extractDuration(Context context, Uri uri) throws IOException
	{
		long duration = -1;

		if(uri == null)
		{
			Log.d(TAG, "Sound uri is null");
		}
		else
		{
		    // MediaMetadataRetriever requires API 10. Older devices fall back to preparing a
		    // MediaPlayer.
		    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
		    {
	            duration = getPlayerDuration(context, uri);
		    }
		    else
		    {
		        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		        try
		        {
		            retriever.setDataSource(context, uri);
		            // extractMetadata returns null when the key is absent, and Long.valueOf then
		            // throws NumberFormatException.
		            duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		        }
		        catch(NumberFormatException ex)
		        {
		            // missing or malformed duration keeps -1
		        }
		        finally
		        {
		            retriever.release();
		        }
		    }
		}

		return duration;
	}

	/**
	 * Sum the durations in milliseconds of an array.
	 * 
	 * @param durations an array of durations.
	 * @return the total of all durations.
	 */
	public static long sumDurations(long[] durations)
	{
		long duration = 0;

		if(durations != null)
		{
			// A null or empty array gives 0. Entries are added as they are, including any -1
			// markers.
			for(int i = 0; i < durations.length; ++i)
			{
				duration += durations[i];
			}
		}

		return duration;
	}

	public static boolean isSoundShorterThanLimit(Context context, String soundUri) throws IOException
	{
		return isShorterThanLimit(getSoundDuration(context, soundUri));
	}

	private static boolean isShorterThanLimit(long duration)
	{
		// A duration of 8500 ms (8.5s) is the limit.
		return duration < 8500;
	}

	public static String getFormattedLimit()
	{
		// 8.5 is exact in binary, so this always formats as "8.5".
		BigDecimal dec = new BigDecimal(8.5);
		return dec.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * Read the wheel's current value based on the given values array.
	 * 
	 * @param wheelView the wheel to read the value from.
	 * @param values the values array of the wheel.
	 * @return the value of the wheel.
	 */
	public static Integer getWheelSelectedItem(WheelView wheelView, Integer[] values)
	{
		// The wheel's current index must lie within values.
		return values[wheelView.getCurrentItem()];
	}

	/**
	 * Get the value of the index in the given array. This is made just for Integer arrays.
	 * A generic array would need Arrays.asList(values).indexOf(value) instead.
	 * 
	 * @param values the array to get the index of the value from.
	 * @param value the value to get the index of.
	 * @return the index of the value.
	 */
	public static int indexOfValue(Integer[] values, Object value)
	{
		// values must be sorted ascending for binarySearch. An absent value yields a negative
		// insertion point, not -1.
		return Arrays.binarySearch(values, value);
	}

	public static void logBundle(Bundle bundle, String bundleName)
	{
		StringBuilder builder = new StringBuilder(bundleName).append(": {");
		Object obj;
		if(bundle != null)
		{
			if(bundle.keySet() != null)
			{
				for(Iterator<String> iterator = bundle.keySet().iterator(); iterator.hasNext();)
				{
					String key = iterator.next();
					obj = bundle.get(key);

					// Each entry is written as key=value(ClassName), with commas only between
					// entries. For example, "extras: {a=1(java.lang.Integer),b=null(null)}".
					builder.append(key).append("=").append(obj).append("(").append(obj == null ? "null" : obj.getClass().getName()).append(")");
					if(iterator.hasNext())
					{
						builder.append(",");
					}
				}
			}
		}
		else
		{
			builder.append("null");
		}
		builder.append("}");
		Log.v(TAG, builder.toString());
	}

	public static void logPduBundle(Bundle bundle)
	{
		StringBuilder builder = new StringBuilder("PduType6={");
		if(bundle != null)
		{
			builder.append("[pduType=").append(bundle.get("pduType")).append("],");
			// Throws ClassCastException if "data" holds anything other than a byte array. Missing
			// keys print as null.
			byte[] data = (byte[]) bundle.get("data");
			builder.append("data=[");
			if(data != null)
			{
				for(int i = 0; i < data.length; ++i)
				{
					// Bytes print as signed decimals, for example -1 rather than 255.
					builder.append(data[i]);
					if(i < data.length - 1)
					{
						builder.append(",");
					}
				}
			}
			builder.append("],");

			byte[] header = (byte[]) bundle.get("header");
			builder.append("header=[");
			if(header != null)
			{
				for(int i = 0; i < header.length; ++i)
				{
					builder.append(header[i]);
					if(i < header.length - 1)
					{
						builder.append(",");
					}
				}
			}
			builder.append("],");

			builder.append("transactionId=[").append(bundle.get("transactionId")).append("]");
		}
		else
		{
			builder.append("null");
		}
		builder.append("}");
		Log.v(TAG, builder.toString());
	}

	public static Uri lookupContactUri(Context context, long contactId, String lookupKey)
	{
	    return ContactsContract.Contacts.lookupContact(context.getContentResolver(), 
	            ContactsContract.Contacts.getLookupUri(contactId, lookupKey));
	}
	
	/**
	 * Gets the stack trace from an exception as a string.
	 * 
	 * @param e the exception to get the stack trace from
	 * @return the stack trace as a string
	 */
	public static String stackTraceToString(Throwable e)
	{
		String retValue;
		if(e == null)
		{
			retValue = "";
		}
		else
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// Flush before reading so buffered output reaches the StringWriter.
			pw.flush();
			retValue = sw.toString();
		}
		return retValue;
	}

	/**
	 * Show a simple alert dialog.
	 * 
	 * @param context the application context to attach the dialog to.
	 * @param titleId the id of the title string resource.
	 * @param messageId the id of the message string resource.
	 */
	public static void showAlertDialog(Context context, int titleId, int messageId)
	{
		new AlertDialog.Builder(context)
		.setTitle(titleId)
		.setMessage(messageId)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DismissDialogListener())
		.show();
	}

	/**
	 * Gets the URL to Play Store for this application.
	 * 
	 * @param context the context to get the package name from.
	 * @return the url
	 */
	public static String getMarketUrl(Context context)
	{
		// The market scheme opens the store app. getPlayStoreUrl gives the browser form.
		return "market://details?id=" + context.getPackageName();
	}

	/**
	 * Gets the URL to Play Store for this application in browser format.
	 * 
	 * @param context the context to get the package name from.
	 * @return the url
	 */
	public static String getPlayStoreUrl(Context context)
	{
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}

	private static int getVersionCode(Context context) throws PackageManager.NameNotFoundException
	{
		String packageName = context.getPackageName();
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);

		return info.versionCode;
	}
	
	public static long getFirstInstallTime(Context context)
	{
	    long firstInstallTime;
	    try
	    {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            firstInstallTime = info.firstInstallTime;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Could not find package name: " + context.getPackageName(), e);
            // -1 signals that the install time could not be read.
            firstInstallTime = -1;
        }
        return firstInstallTime;
	}

	/**
	 * Gets the user agent suitable for identifying this application in www calls.
	 * Format is <packageName>/<versionCode>.
	 * 
	 * @param context the application context.
	 * @return the user agent string.
	 */
	public static String getUserAgent(Context context)
	{
		String userAgent = null;
		try
		{
			// For example, "<package>/42". Returns null when the package info cannot be read.
			userAgent = context.getPackageName() + "/" + getVersionCode(context);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Log.w(TAG, "Could create user agent", e);
		}
		return userAgent;
	}

	/**
	 * Checks if the context has network connectivity right now.
	 * 
	 * @param context the context to check network connectivity for.
	 * @return <code>true</code> if has connectivity, <code>false</code> otherwise.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null check short-circuits before isConnected() is called.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	public static boolean isLollipopOrSimulated(Context context)
	{
	    boolean rtn;
	    
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
	        rtn = true;
	    }
	    else if(isSimulateA5Enabled(context))
	    {
	        rtn = true;
	    }
	    else
	    {
	        rtn = false;
	    }
	    return rtn;
	}
	
    public static boolean isSimulateA5Enabled(Context context)
    {
	    Resources resources = context.getResources();
        return resources.getBoolean(R.bool.debug_simulate_a5);
    }
	
    public static int getReminderIndicatorIconId(Context context)
    {
        // getIdentifier returns 0 when no such raw resource exists.
        return context.getResources().getIdentifier("debug_ic_reminder_indicator_hdpi_v21", "raw", context.getPackageName());
    }    

    public static int getBubbleIconId(Context context)
    {
        return context.getResources().getIdentifier("debug_ic_bubble_elephant_hdpi_v21", "raw", context.getPackageName());
    }
    
    public static int getStreamTypeForDevice(Context context)
    {
        // MUSIC on Lollipop or simulated devices, ALARM otherwise. This is also the fallback
        // target in getBehaviorForStream.
        return AudioUtils.isLollipopOrSimulated(context) ? 
                AudioManager.STREAM_MUSIC : AudioManager.STREAM_ALARM;
    }
    
    /**
     * Map the behavior, present in preferences, to a stream.
     * 
     * @param silentModeBehavior the silent mode behavior from preferences.
     * @return the audio stream, or null if the behavior has no stream.
     */
    public static Integer mapSilentModeToStream(String silentModeBehavior)
    {
        Integer rtn = null;
        // Only "0" and "1" map to a stream. Every other behavior, including null, yields null.
        if("0".equals(silentModeBehavior))
        {
            rtn = AudioManager.STREAM_ALARM;
        }
        else if("1".equals(silentModeBehavior))
        {
            rtn = AudioManager.STREAM_MUSIC;
        }
        return rtn;
    }
    
    /**
     * Map the given audio stream to the behavior to present in preferences.
     * 
     * @param context the context used to determine the device's default stream.
     * @param stream the audio stream that behavior should be mapped from.
     * @return the silent mode behavior for the given stream.
     */
    public static int getBehaviorForStream(Context context, int stream)
    {
        int rtn;
        switch(stream)
        {
            case AudioManager.STREAM_MUSIC:
            {
                rtn = Integer.parseInt("1");
                break;
            }

            case AudioManager.STREAM_ALARM:
            {
                rtn = Integer.parseInt("0");
                break;
            }

            default:
            {
                // getStreamTypeForDevice returns only MUSIC or ALARM, so this recursion ends after
                // one step.
                rtn = getBehaviorForStream(context, getStreamTypeForDevice(context));
                break;
            }
        }

        return rtn;
    }    
    
    public static String getAudioStreamName(Context context, int index)
    {
        // index must lie within smfAudioStreamArr. The same indexing applies to the values array
        // below.
        return context.getResources().getStringArray(R.array.smfAudioStreamArr)[index];
    }

    public static String getAudioStreamValue(Context context, int index)
    {
        return context.getResources().getStringArray(R.array.smfAudioStreamArrValues)[index];
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(Context context)
    {
        boolean screenOn;
        // Display.getState needs API 20. Only STATE_ON counts as on, so doze and other states read
        // as off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            int displayStatus = defaultDisplay.getState();
            screenOn = (displayStatus == Display.STATE_ON);
        }
        else
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
        }
        return screenOn;
    }
    
    public static String getStreamLabel(Context context, int stream)
    {
        String rtn;
        switch(stream)
        {
            case AudioManager.STREAM_ALARM:
            {
                rtn = context.getString(R.string.stream_alarm);
                break;
            }
            case AudioManager.STREAM_MUSIC:
            {
                rtn = context.getString(R.string.stream_music);
                break;
            }
            case AudioManager.STREAM_NOTIFICATION:
            {
                rtn = context.getString(R.string.stream_notification);
                break;
            }
            case AudioManager.STREAM_RING:
            {
                rtn = context.getString(R.string.stream_ring);
                break;
            }
            case AudioManager.STREAM_SYSTEM:
            {
                rtn = context.getString(R.string.stream_system);
                break;
            }
            case AudioManager.STREAM_DTMF:
            {
                rtn = context.getString(R.string.stream_dtmf);
                break;
            }
            case AudioManager.STREAM_VOICE_CALL:
            {
                rtn = context.getString(R.string.stream_voice_call);
                break;
            }
            default:
            {
                // Streams that are not listed get an empty label rather than null.
                rtn = "";
                break;
            }
        }
        return rtn;
    }
}
