/*
 * Holds one daily reminder: its sign, its time of day and the default time zone's display name;
 * timeString formats the time as 24-hour hours and minutes.
 */
package com.torvavel.horoscope.zodiacsigns.Models;

import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HoroscopeNotification {
    public SignDataManager.ZodiacSigns sign;
    public Date time;
    public String timezone;

    public String timeString() {
        DateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(time);
    }
}
