/*
 * Keeps app-wide zodiac data in one lazily created singleton: the per-sign resource arrays, the
 * selected sign and the list of daily reminders. Reminders are persisted through Prefser and
 * scheduled with AlarmManager as repeating broadcasts, one per sign, whose request code and Sign
 * extra are the sign's value. addNotification and removeNotification must build matching intents
 * so that a cancel finds the alarm. It also launches the store page, a recommend message and a
 * share sheet through the stored context.
 */
package com.torvavel.horoscope.zodiacsigns.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.torvavel.horoscope.zodiacsigns.Models.HoroscopeNotification;
import com.torvavel.horoscope.zodiacsigns.R;
import com.github.pwittchen.prefser.library.Prefser;
import com.github.pwittchen.prefser.library.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SignDataManager {
    /**
     * Each value equals the constant's ordinal, from 0 to 11, and is used as the index into the
     * resource arrays below and as the alarm's request code.
     */
    public enum ZodiacSigns {
        Aquarius(0), Pisces(1), Aries(2), Taurus(3),
        Gemini(4), Cancer(5), Leo(6), Virgo(7),
        Libra(8), Scorpio(9), Sagittarius(10), Capricorn(11);

        private int value;

        private ZodiacSigns(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    public Prefser prefser;
    public List<HoroscopeNotification> notifications;
    public ZodiacSigns selectedSign = ZodiacSigns.Aquarius;
    public ZodiacSigns selectedNotificationSign;

    public ZodiacSigns sign1 = ZodiacSigns.Aquarius;
    public ZodiacSigns sign2 = ZodiacSigns.Aquarius;

    private Context mContext;

    public boolean isActivityRunning = false;

    /**
     * Lookups in this code index each array by getValue(), so each array needs one entry per sign
     * in the enum's order.
     */
    private SignDataManager(Context context) {
        mContext = context;
        colors = mContext.getResources().getIntArray(R.array.array_sign_colors);
        signs = mContext.getResources().getStringArray(R.array.array_sign_name);
        dateRange = mContext.getResources().getStringArray(R.array.array_sign_date_range);
        elements = mContext.getResources().getStringArray(R.array.array_sign_element);
        qualities = mContext.getResources().getStringArray(R.array.array_sign_quality);
        days = mContext.getResources().getStringArray(R.array.array_sign_day);
        rulers = mContext.getResources().getStringArray(R.array.array_sign_ruler);
        social = mContext.getResources().getStringArray(R.array.array_sign_social);
        money = mContext.getResources().getStringArray(R.array.array_sign_money);
        traits = mContext.getResources().getStringArray(R.array.array_sign_traits);
        love = mContext.getResources().getStringArray(R.array.array_sign_love);
    }

    private static SignDataManager instance;

    /**
     * Creates the instance without a Prefser and without loading reminders; getInstance sets those
     * up only when it is the one that creates the instance.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new SignDataManager(context);
        }
    }

    public static SignDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new SignDataManager(context);

            instance.prefser = new Prefser(context);
            // prefser must be assigned before loadNotifications, which reads through it.
            instance.loadNotifications();
        }
        return instance;
    }

    public void rateApp() {
        String packageName = mContext.getPackageName();
        Intent rate = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // Pinning the intent to the store app opens the listing there; without it, the system
        // picks any handler for the web link, such as a browser.
        if (isPackageExists(mContext, GOOGLE_PLAY_PACKAGE_NAME)) {
            rate.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
        }
        mContext.startActivity(rate);

        // The flag is recorded once the launch is requested, whether or not the user rates.
        prefser.put("isAppRated", true);
    }

    public void recommendApp() {
        final String mailBody = "Fantastic Horoscope and Astrology App.\n\nIOS App:\n%s\nAndriod:\n%s\nWebsite:\n%s";
        // The three %s slots take the iOS, Android and website links from string resources, in
        // that order.
        String shareBody = String.format(mailBody, mContext.getString(R.string.apple_url),
                mContext.getString(R.string.google_url), mContext.getString(R.string.website_url));

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I recommend Daily Horoscope");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.share_using)));
    }

    public void shareApp(String content) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The subject is the selected sign's name; getInstance returns this same instance once it
        // exists.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, SignDataManager.getInstance(mContext).signs[SignDataManager.getInstance(mContext).selectedSign.getValue()]);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.share_using)));
    }

    private boolean isPackageExists(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        // Flags 0 lists installed applications without extra metadata; the loop stops at the first
        // match.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean isExist = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * index must be valid for notifications, otherwise get throws before anything is cancelled.
     * The rebuilt intent has the same action, category and request code as in addNotification, and
     * intent matching ignores extras, so this finds the scheduled alarm.
     */
    public void removeNotification(int index)
    {
        HoroscopeNotification noti = notifications.get(index);
        AlarmManager alarmManager;
        Intent notificationIntent;
        alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.putExtra("Sign",  noti.sign.getValue());
        Log.d("Delete Notification", String.format("id: %d, name:%s", noti.sign.getValue(), noti.sign.name()));
        notificationIntent.addCategory("android.intent.category.DEFAULT");
        // FLAG_UPDATE_CURRENT returns the existing pending intent for this request code rather
        // than an unrelated new one.
        PendingIntent broadcast = PendingIntent.getBroadcast(mContext, noti.sign.getValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(broadcast);

        notifications.remove(index);
        saveNotifications();
    }

    /**
     * Returns false and schedules nothing when the sign already has a reminder, so at most one
     * reminder exists per sign.
     */
    public boolean addNotification(ZodiacSigns sign, int hour, int min) {
        boolean result = true;
        AlarmManager alarmManager;

        if (IfAlreadyRegistered(sign)) {
            result = false;
        } else {
            // The trigger is today at hour:min:00 in the default zone; for 8 and 30 it is 08:30:00
            // today. If that moment has passed, the alarm manager delivers the first broadcast
            // right away and then once a day.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, min);
            cal.set(Calendar.SECOND, 0);

            HoroscopeNotification notification = new HoroscopeNotification();
            notification.sign = sign;
            notification.time = cal.getTime();
            // Only the zone's display name is stored; scheduling uses the calendar's milliseconds.
            notification.timezone = TimeZone.getDefault().getDisplayName();
            notifications.add(notification);
            saveNotifications();


            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.putExtra("Sign", sign.getValue());
            Log.d("Add Notification", String.format("id: %d, name:%s", sign.getValue(), sign.name()));
            notificationIntent.addCategory("android.intent.category.DEFAULT");
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this sign's request
            // code.
            PendingIntent broadcast = PendingIntent.getBroadcast(mContext, sign.getValue(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The interval is one day. RTC does not wake a sleeping device, so delivery can be
            // delayed until it wakes.
            alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
        }

        return result;
    }

    private boolean IfAlreadyRegistered(ZodiacSigns sign) {
        for (HoroscopeNotification n : notifications) {
            if (n.sign == sign) return true;
        }
        return false;
    }

    public void loadNotifications() {
        // The stored count only sets the initial capacity of the empty default, which is returned
        // when nothing is saved under notifications.
        Integer count = prefser.get("notifications_count", Integer.class, 0);

        List<HoroscopeNotification> defaultList = new ArrayList<HoroscopeNotification>(count);
        // The anonymous subclass keeps the generic element type so that Prefser can rebuild
        // HoroscopeNotification objects.
        TypeToken<List<HoroscopeNotification>> typeToken = new TypeToken<List<HoroscopeNotification>>() {
        };
        notifications = prefser.get("notifications", typeToken, defaultList);
    }

    public void saveNotifications() {
        // Called after each add and remove, so the stored list follows the one in memory.
        prefser.put("notifications_count", notifications.size());
        prefser.put("notifications", notifications);
    }

    public int[] colors;
    public String[] signs;
    public String[] dateRange;
    public String[] elements;
    public String[] qualities;
    public String[] days;
    public String[] rulers;
    public String[] social;
    public String[] money;
    public String[] traits;
    public String[] love;
}
