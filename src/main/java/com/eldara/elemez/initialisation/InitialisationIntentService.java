/*
 * Keeps the app's recurring work scheduled and applies configuration pushes. Each wakeful intent
 * reaches processIntent. An intent with the CONFIGURATION_UPDATED action goes to the change path,
 * and any other intent goes to a full setup pass. The setup pass stores the current Configuration
 * in a static field and registers repeating alarms for the alarm services, upgrades and
 * configuration fetches. It then cancels the one-minute alarm and can enable passive location. The
 * change path compares the pushed Configuration with that static copy and then replaces it, so a
 * setup pass must run first in the process.
 */
package com.eldara.elemez.initialisation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.eldara.elemez.configuration.Configuration;
import com.eldara.elemez.configuration.ConfigurationIntentService;
import com.eldara.elemez.installer.UpgradeExtensionIntentService;
import com.eldara.elemez.installer.UpgradeIntentService;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;
import com.eldara.elemez.token.TokenFileProvider;
import com.eldara.elemez.token.TokenIntentService;
import com.eldara.elemez.token.TokenPreferencesProvider;

public class InitialisationIntentService extends WakefulService
{
	private static final String TAG =
			"com.eldara.elemez.initialisation.InitialisationIntentService";

    private static final String LOCATION_CHANGED_INTENT = "com.eldara.elemez.action.LOCATION_UPDATED";
    /**
     * 6 * 60 * 60 * 1000 = 21600000 ms, which is six hours. The int product fits before it is
     * widened to long.
     */
    public static long MIN_TIME_BETWEEN_LOCATION_UPDATES_IN_MILLISECONDS = 6 * 60 * 60 * 1000;
	protected static float MIN_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METRES = 5f;
	/**
	 * Static, so the registration lasts across intents. Non-null means passive updates are
	 * currently requested.
	 */
	protected static PendingIntent locationUpdatePendingIntent = null;
	/**
	 * The baseline the change path compares against. Every setup pass writes it, and every
	 * configuration update replaces it.
	 */
	protected static Configuration oldConfiguration = null;
	protected TokenPreferencesProvider tokenPreferencesProvider = null;
	protected Clock clock = new Clock();
	protected TokenFileProvider tokenFileProvider = new TokenFileProvider();
	protected Token token;
	
	public InitialisationIntentService()
	{
		super(TAG);
		this.tokenPreferencesProvider = new TokenPreferencesProvider(this);
		this.token = new Token(this);
	}
	
	public static void start(Context context)
	{
		Logger.v(TAG, "start");
		
		// An intent with no action makes processIntent take the full setup path.
		Intent intent = new Intent();
		start(context, intent);
	}
	
	public static void start(Context context, Intent templateIntent)
	{
		Logger.v(TAG, "start");
		
		// setClass keeps the template's action and extras but sends the intent to this service.
		templateIntent.setClass(context, InitialisationIntentService.class);
		WakefulServiceHelper.startWakefulService(context, templateIntent);
	}
	
	@Override
	protected void processIntent(Intent intent)
	{	
		// Read once, so every alarm created in this pass uses the same base time.
		long elapsedRealtime = this.clock.elapsedRealtime();
		
		//check intent
		if ("com.eldara.elemez.action.CONFIGURATION_UPDATED".equals(intent.getAction()))
		{
			//process configuration change
			this.onHandleConfigurationChanged(intent, elapsedRealtime);
		}
		else
		{
			//normal waking up - process configuration
			this.onHandleIntent(elapsedRealtime);
		}
	}

    private void onHandleIntent(long elapsedRealtime)
	{
		//create configuration
		InitialisationIntentService.oldConfiguration = new Configuration(this);

		//schedule self update service
		this.scheduleSelfUpdate(elapsedRealtime);
		
		//schedule extension upgrade
		this.scheduleExtensionUpdate(elapsedRealtime);
		
		//create alarms
		this.createAlarm(DailyAlarmService.class, android.app.AlarmManager.INTERVAL_DAY, elapsedRealtime);
		this.createAlarm(HourlyAlarmService.class, android.app.AlarmManager.INTERVAL_HOUR, elapsedRealtime);
		// The first trigger is one interval ahead. With elapsedRealtime 1000000 it first fires at
		// 1900000, while the daily and hourly alarms use elapsedRealtime itself.
		this.createAlarm(FifteenMinuteAlarmService.class, android.app.AlarmManager.INTERVAL_FIFTEEN_MINUTES, elapsedRealtime + android.app.AlarmManager.INTERVAL_FIFTEEN_MINUTES);
		this.createAlarm(FiveMinutesAlarmService.class, AlarmManager.INTERVAL_FIVE_MINUTES, AlarmManager.INTERVAL_FIVE_MINUTES + elapsedRealtime);
		// 21600000 ms is six hours.
		this.createAlarm(QuarterlyAlarmService.class, 21600000L, elapsedRealtime);
		// The configuration interval is in seconds. Multiplying by 1000L makes the product long,
		// so 300 becomes 300000 ms.
		this.createAlarm(ConfigurationIntentService.class, oldConfiguration.getConfigurationInterval() * 1000L, elapsedRealtime);

        cancelOneMinuteAlarm();
		//enable location updates
		if (InitialisationIntentService.oldConfiguration.isGeoPassiveEnabled())
		{
			this.requestLocationUpdates();
		}
	}

    /**
     * Builds a PendingIntent for OneMinuteAlarmService with request code 0 and no flags, and hands
     * it to AlarmManager.cancel.
     */
    private void cancelOneMinuteAlarm() {
        // If the alarm has been set, cancel it.
        Intent intent = new Intent(this, OneMinuteAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager.cancel(this, pendingIntent);
    }

	private void scheduleSelfUpdate(long elapsedRealtime)
	{
		// Without a token file, neither the self-upgrade alarm nor the extension-upgrade alarm is
		// created.
		if (!tokenFileProvider.exists()) {
			Logger.i(TAG, "skip self update, no token file");
			return;
		}

		// The interval is 60000 ms for a build token and 21600000 ms otherwise.
		this.createAlarm(UpgradeIntentService.class, this.getUpgradeRecurringInterval(), elapsedRealtime);
	}

    private void scheduleExtensionUpdate(long elapsedRealtime)
	{
		if (!tokenFileProvider.exists()) {
			Logger.i(TAG, "skip extension update, no token file");
			return;
		}

		// The interval is 60000 ms for a build token and 86400000 ms otherwise.
		this.createAlarm(UpgradeExtensionIntentService.class, this.getUpgradeExtensionRecurringInterval(), elapsedRealtime);
	}

	/**
	 * Each step reads oldConfiguration before it is overwritten, so the assignment at the end must
	 * stay last.
	 */
	private void onHandleConfigurationChanged(Intent intent, long elapsedRealtime)
	{
		//Know configuration has changed - apply it
		Configuration newConfiguration = (Configuration)intent.getSerializableExtra("CONFIGURATION_UPDATED_NEW_CONFIG");

		//configure interval
		this.configureInterval(elapsedRealtime, newConfiguration);
		
		//configure geo
		this.configureGeo(newConfiguration);

		//check for new token
		this.checkForNewToken(newConfiguration);

		//update configuration
		InitialisationIntentService.oldConfiguration = newConfiguration;
	}

	/**
	 * Only a non-null pushed token is considered. It is decrypted for the comparison, but
	 * TokenIntentService receives the encrypted form.
	 */
	private void checkForNewToken(Configuration newConfiguration)
	{
		String newEncryptedToken = newConfiguration.getWorldToken();
		if (newEncryptedToken != null)
		{
			String newToken = this.tokenPreferencesProvider.decrypt(newEncryptedToken);
			Token oldToken = new Token(this);
			
			String oldTokenString = oldToken.get();
			
			if (newToken != null)
			{
				// Fires when no token is stored yet or the stored one differs. A null decryption
				// result changes nothing.
				if (oldTokenString == null || !oldTokenString.equals(newToken))
				{
					Intent tokenChangedIntent = new Intent("com.eldara.elemez.NEW_TOKEN_ACTION");
					tokenChangedIntent.putExtra("Token", newEncryptedToken);
					TokenIntentService.start(this, tokenChangedIntent);
				}
			}
		}
	}

	private void configureGeo(Configuration newConfiguration)
	{
		// Acts only when the passive-geo flag flips, so an unchanged setting never re-registers or
		// stops updates.
		if (newConfiguration.isGeoPassiveEnabled() != InitialisationIntentService.oldConfiguration.isGeoPassiveEnabled())
		{
			if (newConfiguration.isGeoPassiveEnabled())
			{
				this.requestLocationUpdates();
			}
			else
			{
				this.stopLocationUpdates();
			}
		}
	}

	/**
	 * Only a changed interval cancels the alarm registered under ConfigurationIntentService's
	 * simple name and creates a new one. The new alarm's first trigger is one interval ahead, so
	 * 600 s gives now + 600000 ms.
	 */
	private void configureInterval(long elapsedRealtime, Configuration newConfiguration)
	{
		//Figure out new configuration alarm time
		if (newConfiguration.getConfigurationInterval() != InitialisationIntentService.oldConfiguration.getConfigurationInterval())
		{
	        //update interval
	        AlarmManager.cancel(this, ConfigurationIntentService.class.getSimpleName());
	        this.createAlarm(ConfigurationIntentService.class, newConfiguration.getConfigurationInterval() * 1000L, (newConfiguration.getConfigurationInterval() * 1000L) + elapsedRealtime);
		}
	}

	private void createAlarm(Class serviceClass, long interval, long firstTimeElapsedRealtime)
	{
		Logger.v(TAG, "createAlarm");
		AlarmManager.create(this, serviceClass, interval, firstTimeElapsedRealtime);
	}

	/**
	 * The passive provider only delivers fixes that other requesters obtain. Each fix is broadcast
	 * as LOCATION_CHANGED_INTENT, subject to the six-hour and five-metre minimums.
	 */
	private void requestLocationUpdates()
	{
		// The static null check stops a second registration while one is active.
		if (InitialisationIntentService.locationUpdatePendingIntent == null)
		{
			//Get location manager
			LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			//Create intent
			Intent intent = new Intent(LOCATION_CHANGED_INTENT);
			//Create pending intent
			InitialisationIntentService.locationUpdatePendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			//request location updates
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BETWEEN_LOCATION_UPDATES_IN_MILLISECONDS, MIN_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METRES, InitialisationIntentService.locationUpdatePendingIntent);
		}
	}
	
	private void stopLocationUpdates()
	{
		if (InitialisationIntentService.locationUpdatePendingIntent != null)
		{
			//Get location manager
			LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			//stop location updates
			locationManager.removeUpdates(InitialisationIntentService.locationUpdatePendingIntent);
			// Clearing the field lets a later requestLocationUpdates register again.
			InitialisationIntentService.locationUpdatePendingIntent = null;
		}
	}
	
	private long getUpgradeRecurringInterval()
	{
		//check token
		Token token = new Token(this);
		// Reads a fresh Token here instead of the instance field.
		if (token.isBuildToken())
		{
			return AlarmManager.INTERVAL_MINUTE;
		}
		else
		{
			return 21600000L;
		}
	}
	
	private long getUpgradeExtensionRecurringInterval()
	{
		//check token
		Token token = new Token(this);
		if (token.isBuildToken())
		{
			return AlarmManager.INTERVAL_MINUTE;
		}
		else
		{
			return android.app.AlarmManager.INTERVAL_DAY;
		}
	}
}
