/*
 * Fills a list or grid with every zodiac sign from SignDataManager, where the row position is the
 * sign index into the signs and dateRange arrays. The constructor's int argument chooses between
 * the normal sign row and the notification-picker row. A caller-set selectedIndex gives one row a
 * translucent grey background.
 */
package com.torvavel.horoscope.zodiacsigns.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;

public class ZodaicSignAdapter extends ArrayAdapter {

    private final static String TAG = "ZodaicSignAdapter";

    /**
     * A value of -1 matches no position, so no row is highlighted until a caller sets a position
     * and refreshes the adapter.
     */
    public int selectedIndex = -1;

    private Context mContext;

    private final LayoutInflater mLayoutInflater;
    private boolean forNotification = false;

    public ZodaicSignAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        // Passing R.id.grid_view_noti as the constructor's int switches every row to the
        // notification-picker layout. Any other value uses list_item_sign.
        if ( textViewResourceId == R.id.grid_view_noti) {
            forNotification = true;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder vh;
        if ( convertView == null ) {
            if ( forNotification ) {
                convertView = this.mLayoutInflater.inflate( R.layout.list_item_select_notification, parent, false);
            } else {
                convertView = this.mLayoutInflater.inflate( R.layout.list_item_sign, parent, false);
            }
            vh = new ViewHolder();
            vh.signText = (TextView) convertView.findViewById(R.id.txt_sign_name);
            vh.dateRangeText = (TextView) convertView.findViewById(R.id.txt_date_range);
            vh.signImage = (ImageView) convertView.findViewById(R.id.image_sign);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // position is used directly as the sign index, so dateRange must be at least as long as
        // signs, which is what getCount returns.
        vh.signText.setText(SignDataManager.getInstance(mContext).signs[position]);
        vh.dateRangeText.setText(SignDataManager.getInstance(mContext).dateRange[position]);
        vh.signImage.setImageResource(getContext().getResources().getIdentifier(SignDataManager.getInstance(mContext).signs[position].toLowerCase(), "drawable", getContext().getPackageName()));
        // Both branches set a background because recycled rows keep whatever colour they had last.
        // Alpha 100 gives a translucent grey highlight, and alpha 0 makes the other rows fully
        // transparent.
        if (selectedIndex == position) {
            convertView.setBackgroundColor(Color.argb(100, 90, 90, 90));
        } else {
            convertView.setBackgroundColor(Color.argb(0, 200, 200, 200));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return SignDataManager.getInstance(mContext).signs.length;
    }

    /**
     * Holds the three child views found once per inflated row and stored as that row's tag.
     */
    static class ViewHolder {
        TextView signText;
        TextView dateRangeText;
        ImageView signImage;
    }
}
