/*
 * Records the strongest nearby Wi-Fi beacon for the location of the current profile whenever this
 * receiver gets a broadcast. Each broadcast reloads the configuration and clears the stored geo
 * location and Wi-Fi data. When the "Wi-Fi on every time" option is set, it also turns Wi-Fi on
 * and requests a scan. With the option set, it passes the current scan results and the profile
 * name from the "P1" extra to MobileGeoLocation. It then saves the best beacon with its protocol
 * segment and time strings. The static date helpers format timestamps and fall back to the current
 * time for missing or too-early dates.
 */
package ch.elverix.nothilfe.mobile.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import ch.elverix.nothilfe.mobile.DataModel.DmWiFi;
import ch.elverix.nothilfe.mobile.utilities.MobileGeoLocation;
import ch.elverix.nothilfe.mobile.utilities.MobileGeoLocationData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

    public class SystemWifiBroadcastReceiver extends BroadcastReceiver

    {
        /**
         * Assigned in InitializeWifiManager, which onReceive must call before reading scan
         * results.
         */
        WifiManager mainWifi;
        List<ScanResult> wifiList;
        private static MobileConfiguration _configuration;

        /**
         * The resets run on every broadcast, even when the Wi-Fi option is off and nothing new is
         * saved.
         */
        private void InitializeWifiManager( Context context )
        {
            _configuration = new MobileConfiguration();
            _configuration.LoadSharedPrefs( context );

            MobileGeoLocation geo = new MobileGeoLocation( context );
            geo.Reset();

            DmWiFi wifi = new DmWiFi( context );
            wifi.Reset();

            mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if ( _configuration.getWiFiSetOnEveryTime() ) {
                if (false == mainWifi.isWifiEnabled())
                mainWifi.setWifiEnabled( true );

                // startScan only requests a scan; getScanResults in onReceive returns the latest
                // completed scan, which may predate this request.
                mainWifi.startScan();
            }
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onReceive( Context context, Intent intent )
        {
            InitializeWifiManager( context );
            if ( _configuration.getWiFiSetOnEveryTime() == false ) return;

            String action = intent.getAction();

            wifiList = mainWifi.getScanResults();

            Bundle extra = intent.getExtras();
            // The intent must carry extras; a broadcast without a bundle throws here.
            String profileName = extra.getString("P1");

            MobileGeoLocation geo = new MobileGeoLocation( context );
            geo.AddBeacons( wifiList , profileName );
            MobileGeoLocationData geoData = geo.GetBestBeaconData();

            // With no best beacon nothing is saved, and the Wi-Fi store keeps the reset state from
            // InitializeWifiManager.
            if ( geoData != null ) {
                DmWiFi wifi = new DmWiFi( context );

                // Without a protocol segment the segment and reversed date are saved as empty
                // strings.
                if ( geo.GetBeaconProtcolSegment() != null )
                    wifi.Save( geoData.getSsId(), geoData.getBssId(), geoData.getLevel(), geoData.getSignalDateTimeString(), geo.GetBeaconProtcolSegment(), GetReverseStringFromDate( geoData.getSignalDateTime() ) );
                else
                    wifi.Save( geoData.getSsId(), geoData.getBssId(), geoData.getLevel(), geoData.getSignalDateTimeString(), "", "" );

            }
        }

        /**
         * Produces "yyyy.MM.dd HH:mm:ss", e.g. "2016.03.07 14:05:09"; null, pre-cutoff or
         * unformattable dates yield the current time instead.
         */
        public static String GetStringFromDate( Date date ) {
            Boolean Invalid = date == null;
            // The month is zero-based as in Calendar, so getDate(2015, 01, 1) is 1 February 2015
            // at local midnight.
            if ( !Invalid ) Invalid = date.before( SystemWifiBroadcastReceiver.getDate(2015, 01, 1 ) );
            if ( !Invalid ) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    return format.format(date);
                } catch (Exception e) {
                }
            }

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            return format.format(calendar.getTime());
        }

        /**
         * Same rules as GetStringFromDate but time first, with minute precision, e.g. "14:05
         * 2016.03.07".
         */
        public static String GetReverseStringFromDate( Date date ) {
            Boolean Invalid = date == null;
            if ( !Invalid ) Invalid = date.before( SystemWifiBroadcastReceiver.getDate(2015, 01, 1 ) );
            if ( !Invalid ) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm yyyy.MM.dd");
                    return format.format(date);
                } catch (Exception e) {
                }
            }

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm yyyy.MM.dd");
            return format.format(calendar.getTime());
        }


        /**
         * Builds midnight of the given day in the default time zone; month follows Calendar's
         * zero-based numbering.
         */
        public static Date getDate(int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }
    }
