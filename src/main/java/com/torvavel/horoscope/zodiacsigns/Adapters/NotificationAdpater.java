/*
 * Lists the scheduled horoscope notifications kept in the SignDataManager singleton's
 * notifications list, not in the adapter's own backing array. getCount and getItem read that list
 * on each call, so changes made there appear once the list is redrawn. Each row shows the sign's
 * name and icon, looked up by notification.sign.getValue(), plus the time and timezone, with a
 * ViewHolder cached as the row's tag.
 */
package com.torvavel.horoscope.zodiacsigns.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvavel.horoscope.zodiacsigns.Models.HoroscopeNotification;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

public class NotificationAdpater extends ArrayAdapter {

    private final Context mContext;

    private final LayoutInflater mLayoutInflater;

    public NotificationAdpater(Context context, int resource) {
        super(context, resource);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // The size is read live from the shared list, not from items passed to the ArrayAdapter
        // constructor.
        return SignDataManager.getInstance(mContext).notifications.size();
    }

    @Override
    public HoroscopeNotification getItem(int position) {
        return SignDataManager.getInstance(mContext).notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // A fresh row is inflated only when there is no recycled view. Recycled rows already carry
        // their holder in the tag.
        if ( convertView == null ) {
            convertView = this.mLayoutInflater.inflate( R.layout.list_item_notification, parent, false);
            // The holder attaches itself to the view as its tag
            new ViewHolder( convertView );
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        HoroscopeNotification notification = getItem(position);
        // The sign's value indexes the shared signs array, which supplies both the label and,
        // lowercased, the drawable name.
        vh.signNameText.setText(SignDataManager.getInstance(mContext).signs[notification.sign.getValue()]);
        vh.signImage.setImageResource(getContext().getResources().getIdentifier(SignDataManager.getInstance(mContext).signs[notification.sign.getValue()].toLowerCase(), "drawable", getContext().getPackageName()));
        vh.timeText.setText( notification.timeString( ) );
        vh.timezoneText.setText(notification.timezone);

        return convertView;
    }

    class ViewHolder {

        ImageView signImage;
        TextView signNameText;
        TextView timeText;
        TextView timezoneText;

        public ViewHolder( View rootView ) {
            this.signImage = (ImageView) rootView.findViewById(R.id.image_sign);
            this.signNameText = (TextView) rootView.findViewById(R.id.txt_sign_name);
            this.timeText = (TextView) rootView.findViewById(R.id.txt_time);
            this.timezoneText = (TextView) rootView.findViewById(R.id.txt_timezone);

            // Storing the holder in the tag is what lets getView fetch it from recycled rows
            // without repeated findViewById calls.
            rootView.setTag( this );
        }
    }
}
