package com.zalrelor.kuultext.other;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over SelectOptions; each row shows the option's label.
 */
public class SelectSpinAdapter extends ArrayAdapter<SelectOptions> {

    public SelectSpinAdapter(Context context, int resource, SelectOptions[] options) {
        super(context, resource, options);
    }
}
