package com.torvavel.horoscope.zodiacsigns.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager page holding one container that shows either the sign list or the selected sign's detail
 * page. onResume shows the detail fragment when the activity's "isHoroscope" preference is 1 and
 * the list otherwise; the list and detail screens call PAGES[n].onResume() for exactly this.
 */
public abstract class WrapperActivity extends Fragment {
    private final int layoutId;
    private final int containerId;
    private final Class<? extends Fragment> listClass;
    private final Class<? extends Fragment> detailClass;

    protected WrapperActivity(int layoutId, int containerId, Class<? extends Fragment> listClass, Class<? extends Fragment> detailClass) {
        this.layoutId = layoutId;
        this.containerId = containerId;
        this.listClass = listClass;
        this.detailClass = detailClass;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page the pager has not created yet, or has detached, picks the right fragment when
        // the pager brings it back and resumes it.
        if (!isAdded()) return;
        boolean detail = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("isHoroscope", 0) == 1;
        Fragment page = Fragment.instantiate(getActivity(), (detail ? detailClass : listClass).getName());
        getChildFragmentManager().beginTransaction().replace(containerId, page).commit();
    }
}
