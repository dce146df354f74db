package com.melnono.think.adapter;

import android.content.Context;

import com.melnono.think.entity.Examination;

import java.util.List;

/**
 * The spinners of the user profile (occupation, grade, major, work years, education): names only.
 */
public class OccupationSpinnerAdapter extends SpinnerAdapter {

    public OccupationSpinnerAdapter(Context context, List<Examination> list) {
        super(context, list);
    }
}
