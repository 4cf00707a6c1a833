/*
 * Container fragment whose only job is to put a new LoveMatchListScreenActivity into its
 * match_main container. It does this when the view is created and again on every onResume, so
 * returning to this page always shows a fresh list.
 */
package com.torvavel.horoscope.zodiacsigns.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvavel.horoscope.zodiacsigns.R;

public class MatchScreenActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate( R.layout.activity_match_main, container, false);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace( R.id.match_main, new LoveMatchListScreenActivity() );
        fragmentTransaction.commit();

        return rootView;
    }

    @Override
    public void onResume()
    {
        // The replace runs before super.onResume, and each resume discards the list fragment that
        // was there before.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace( R.id.match_main, new LoveMatchListScreenActivity() );
        fragmentTransaction.commit();
        super.onResume();
    }
}
