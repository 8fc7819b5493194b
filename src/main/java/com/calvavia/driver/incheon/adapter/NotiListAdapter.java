/*
 * Binds the shared Vars.notiList of NotiDto records to rows of the notilist_struct layout, each
 * showing a registration date and a title. A tap plays a sound and posts a message to
 * Vars.coreHandler carrying the row position. What happens next is up to that handler.
 */
package com.calvavia.driver.incheon.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.NotiDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.Vars;

public class NotiListAdapter extends ArrayAdapter<NotiDto> {
    /**
     * Holds the wrapper of the row just built; it is replaced on every getView call.
     */
    private ViewWrapper wrap = null;

    /**
     * Caches the row's child views after first lookup; the TextView getters reapply
     * Vars.fontNormal on each call.
     */
    private class ViewWrapper {
        private View v;
        private LinearLayout l01 = null;
        private TextView t01 = null;
        private TextView t02 = null;

        ViewWrapper(View v) {
            this.v = v;
        }

        LinearLayout getL01() {
            if (this.l01 == null) {
                this.l01 = (LinearLayout) v.findViewById(R.id.nlsL01);
            }
            return this.l01;
        }

        TextView getT01() {
            if (this.t01 == null) {
                this.t01 = (TextView) v.findViewById(R.id.nlsT01);
            }
            this.t01.setTypeface(Vars.fontNormal);
            return this.t01;
        }

        TextView getT02() {
            if (this.t02 == null) {
                this.t02 = (TextView) v.findViewById(R.id.nlsT02);
            }
            this.t02.setTypeface(Vars.fontNormal);
            return this.t02;
        }
    }

    public NotiListAdapter(Context context) {
        super(context, R.layout.notilist_struct, Vars.notiList);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        try {
            // A new row view is inflated on every call and convertView is ignored, so no row
            // carries state over from an earlier one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notilist_struct, parent, false);
            this.wrap = new ViewWrapper(convertView);
            convertView.setTag(this.wrap);
            this.wrap.getT01().setText(getItem(pos).getRegdate());
            this.wrap.getT02().setText(getItem(pos).getTitle());
            // Only rows within the current count get a listener; others have it cleared.
            if (getCount() > 0 && pos < getCount()) {
                this.wrap.getL01().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PlaySoundHandler((byte) 1, false).start();
                        // The message has what 40, arg1 1 and arg2 set to the position captured at
                        // bind time, so the handler receives the index as it stood then.
                        Vars.coreHandler.obtainMessage(40, 1, pos).sendToTarget();
                    }
                });
            } else {
                this.wrap.getL01().setOnClickListener(null);
            }
        } catch (Exception e) {
            // Errors are logged with their stack trace, and the new view is returned as far as it
            // was filled.
            Log.e("NOTIADAPTER", Log.getStackTraceString(e));
        }
        return convertView;
    }
}
