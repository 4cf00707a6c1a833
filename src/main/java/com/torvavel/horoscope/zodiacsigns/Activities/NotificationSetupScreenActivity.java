/*
 * Screen for listing, adding and deleting per-sign notification times. Two panels alternate: a
 * swipe-to-delete list backed by NotificationAdpater, and a setting panel with a sign grid and a
 * time picker. Add shows the setting panel. Tapping a sign records selectedIndex and enables OK.
 * OK stores the sign with the picker time through SignDataManager and returns to the list, while
 * Cancel returns without saving. Close finishes with RESULT_OK. OK is enabled only after a grid
 * tap and is disabled again on OK and Cancel, so scheduleAlarm never indexes values() with -1.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.torvavel.horoscope.zodiacsigns.Adapters.NotificationAdpater;
import com.torvavel.horoscope.zodiacsigns.Adapters.ZodaicSignAdapter;
import com.torvavel.horoscope.zodiacsigns.BaseActivity;
import com.torvavel.horoscope.zodiacsigns.R;
import com.torvavel.horoscope.zodiacsigns.Utils.SignDataManager;
import com.etsy.android.grid.StaggeredGridView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Registers itself as the grid's scroll, click and long-click listener; the scroll callbacks do
 * nothing.
 */
public class NotificationSetupScreenActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Filled by ButterKnife.bind in onCreate; every bound field is null before that call.
     */
    @Bind(R.id.listView) SwipeMenuListView listView;
    @Bind(R.id.grid_view_noti) StaggeredGridView mGridView;
    @Bind(R.id.layout_list) LinearLayout listLayout;
    @Bind(R.id.layout_setting) LinearLayout gridLayout;
    @Bind(R.id.btn_ok) Button okButton;
    @Bind(R.id.btn_add) Button addButton;
    @Bind(R.id.btn_cancel) Button cancelButton;
    @Bind(R.id.time_picker) TimePicker timePicker;

    private SignDataManager signDataManager;

    private NotificationAdpater mNotiAdapter;
    private ZodaicSignAdapter mAdapter;
   private Context mContext;

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_notification_setup_screen );

        // Must follow setContentView, because binding looks the views up in the content view, and
        // must precede initUI, which uses the bound fields.
        ButterKnife.bind( this );

        mContext = this;


        signDataManager = SignDataManager.getInstance(this);

        initUI();
    }

    private void initUI() {

        // set button color
        okButton.getBackground().setColorFilter( Color.BLUE, PorterDuff.Mode.MULTIPLY );
        cancelButton.getBackground().setColorFilter( Color.BLUE, PorterDuff.Mode.MULTIPLY );
        addButton.getBackground().setColorFilter( Color.BLUE, PorterDuff.Mode.MULTIPLY );


        // Stays disabled until a sign is tapped in the grid, because scheduleAlarm needs a valid
        // selectedIndex.
        okButton.setEnabled( false );

        listLayout.setVisibility( View.VISIBLE );
        gridLayout.setVisibility( View.GONE );

        mNotiAdapter = new NotificationAdpater( this, R.id.listView );
        listView.setAdapter( mNotiAdapter );

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create( SwipeMenu menu ) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext() );
                // set item background
                deleteItem.setBackground( new ColorDrawable( Color.rgb( 0xF9,
                        0x3F, 0x25 ) ) );
                // set item width
                deleteItem.setWidth( dp2px( 90 ) );
                // set item title
                deleteItem.setTitle( "Delete" );
                // set item title fontsize
                deleteItem.setTitleSize( 14 );
                // set item title font color
                deleteItem.setTitleColor( Color.WHITE );
                // add to menu
                menu.addMenuItem( deleteItem );
            }
        };
        // set creator
        listView.setMenuCreator( creator );

        // Only a left swipe reveals the delete item.
        listView.setSwipeDirection( SwipeMenuListView.DIRECTION_LEFT );
        listView.setOnMenuItemClickListener( new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( int position, SwipeMenu menu, int index ) {
                // Index 0 is the single Delete item the creator adds. Position is the list row,
                // which is passed to removeNotification before the list is redrawn.
                switch ( index ) {
                    case 0:
                        // delete
                        signDataManager.removeNotification( position );
                        mNotiAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        } );

        mAdapter = new ZodaicSignAdapter( this, R.id.grid_view_noti );
        mGridView.setAdapter( mAdapter );
        mGridView.setOnScrollListener( this );
        mGridView.setOnItemClickListener( this );
        mGridView.setOnItemLongClickListener( this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();

        bundle.putString( "value",  "NotificationSetup View" );
    }

    /**
     * Converts dp to pixels by the display density and truncates the result; for example, 90 dp at
     * density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics() );
    }

    @OnClick({ R.id.btn_ok, R.id.btn_add, R.id.btn_cancel, R.id.btn_close })
    public void ButtonAction( View v ) {
        // One handler serves all four buttons and dispatches on view id; ids it does not match are
        // ignored.
        if ( v.getId() == R.id.btn_add ) {
            listLayout.setVisibility( View.GONE );
            gridLayout.setVisibility( View.VISIBLE );
        } else if( v.getId() == R.id.btn_ok ) {

            // set notification
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                scheduleAlarm(timePicker.getHour(), timePicker.getMinute());
            } else {
                scheduleAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }

            mNotiAdapter.notifyDataSetChanged();
            listLayout.setVisibility( View.VISIBLE );
            gridLayout.setVisibility( View.GONE );
            // -1 clears the grid highlight, and disabling OK afterwards keeps that -1 from
            // reaching scheduleAlarm.
            mAdapter.selectedIndex = -1;
            mAdapter.notifyDataSetChanged();
            okButton.setEnabled( false );
        }
        else if( v.getId() == R.id.btn_cancel ) {
            listLayout.setVisibility( View.VISIBLE );
            gridLayout.setVisibility( View.GONE );
            mAdapter.selectedIndex = -1;
            mAdapter.notifyDataSetChanged();
            okButton.setEnabled( false );
        }
        else if( v.getId() == R.id.btn_close ) {
            // Returns RESULT_OK to the caller that started this screen with request code 10000.
            setResult( RESULT_OK );
            finish();
        }
    }

    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState ) {

    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        okButton.setEnabled( true );
        // The grid position is used later as an index into both ZodiacSigns.values() and signs, so
        // the grid order must match the enum order.
        mAdapter.selectedIndex = position;
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
        // Long presses are not handled; returning false reports them as unconsumed.
        return false;
    }

    /**
     * Maps selectedIndex to a sign through values(). When addNotification returns false, a toast
     * names that sign, using the same index into signs, as already having a notification.
     */
    private void scheduleAlarm( int hours, int minutes ) {
       if( signDataManager.addNotification( SignDataManager.ZodiacSigns.values()[mAdapter.selectedIndex], hours, minutes ) ){
           mAdapter.notifyDataSetChanged();

           Bundle bundle = new Bundle();

           bundle.putString( FirebaseAnalytics.Param.ITEM_CATEGORY,  "Notification" );
           bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, "Setup " + SignDataManager.ZodiacSigns.values()[mAdapter.selectedIndex].name() + " notification" );
       }
       else
       {
            Toast.makeText( this, String.format( "You already added Notification for %s", signDataManager.signs[mAdapter.selectedIndex] ), Toast.LENGTH_LONG ).show();
       }
        // The flag is set to true whether or not the add succeeded.
        signDataManager.prefser.put( "isNotificationSetup", true );
    }
}
