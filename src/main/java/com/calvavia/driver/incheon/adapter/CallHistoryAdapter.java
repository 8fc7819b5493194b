/*
 * Shows a caller-supplied list of CallDto records as rows of the callhistory_struct layout,
 * reusing row views through a ViewWrapper kept in each view's tag. Each bind fills a formatted
 * date, a result string, an icon chosen by result code, the start and end places, and two further
 * date values. Tapping a row plays a sound and records where the detail view was opened from and
 * which position it shows, both in Vars. It then asks the MainFuncs context to switch to fragment
 * 25.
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
import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.MainFuncs;
import com.calvavia.driver.incheon.util.Vars;

import java.util.List;

public class CallHistoryAdapter extends ArrayAdapter<CallDto> {
    /**
     * Reassigned on every getView call to the wrapper of the row being bound; no per-row state
     * lives here.
     */
    private ViewWrapper wrap = null;

    /**
     * Caches each child view after its first lookup; each TextView getter sets Vars.fontNormal
     * again on every call.
     */
    private class ViewWrapper {
        private View v;
        private LinearLayout l01 = null;
        private TextView t01 = null;
        private TextView t02 = null;
        private View v11 = null;
        private TextView t11 = null;
        private TextView t12 = null;
        private TextView t21 = null;
        private TextView t22 = null;

        ViewWrapper(View v) {
            this.v = v;
        }

        LinearLayout getL01() {
            if (this.l01 == null) {
                this.l01 = (LinearLayout) v.findViewById(R.id.chsL01);
            }
            return this.l01;
        }

        TextView getT01() {
            if (this.t01 == null) {
                this.t01 = (TextView) v.findViewById(R.id.chsT01);
            }
            this.t01.setTypeface(Vars.fontNormal);
            return this.t01;
        }

        TextView getT02() {
            if (this.t02 == null) {
                this.t02 = (TextView) v.findViewById(R.id.chsT02);
            }
            this.t02.setTypeface(Vars.fontNormal);
            return this.t02;
        }

        View getV11() {
            if (this.v11 == null) {
                this.v11 = v.findViewById(R.id.chsV11);
            }
            return this.v11;
        }

        TextView getT11() {
            if (this.t11 == null) {
                this.t11 = (TextView) v.findViewById(R.id.chsT11);
            }
            this.t11.setTypeface(Vars.fontNormal);
            return this.t11;
        }

        TextView getT12() {
            if (this.t12 == null) {
                this.t12 = (TextView) v.findViewById(R.id.chsT12);
            }
            this.t12.setTypeface(Vars.fontNormal);
            return this.t12;
        }

        TextView getT21() {
            if (this.t21 == null) {
                this.t21 = (TextView) v.findViewById(R.id.chsT21);
            }
            this.t21.setTypeface(Vars.fontNormal);
            return this.t21;
        }

        TextView getT22() {
            if (this.t22 == null) {
                this.t22 = (TextView) v.findViewById(R.id.chsT22);
            }
            this.t22.setTypeface(Vars.fontNormal);
            return this.t22;
        }
    }

    /**
     * The list is owned by the caller; later changes to it reach the rows only after
     * notifyDataSetChanged.
     */
    public CallHistoryAdapter(Context context, List<CallDto> list) {
        super(context, R.layout.callhistory_struct, list);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.callhistory_struct, parent, false);
                this.wrap = new ViewWrapper(convertView);
                convertView.setTag(this.wrap);
            } else {
                this.wrap = (ViewWrapper) convertView.getTag();
            }
            this.wrap.getT01().setText(getItem(pos).getDateStr((byte) 56, "Mdhm"));
            this.wrap.getT02().setText(getItem(pos).getResStr());
            // Result code 4 selects the cancel icon; every other code, including unknown ones,
            // gets the done icon.
            if (getItem(pos).getRes() == 4) {
                this.wrap.getV11().setBackgroundResource(R.drawable.call_history_cancel);
            } else {
                this.wrap.getV11().setBackgroundResource(R.drawable.call_history_done);
            }
            String tempStr = (getItem(pos).getStartdetail() + " " + getItem(pos).getStartname()).trim().replaceAll(" ", "\u00A0");
            this.wrap.getT11().setText(tempStr);
            String tempStr2 = (getItem(pos).getEnddetail() + " " + getItem(pos).getEndname()).trim().replaceAll(" ", "\u00A0");
            this.wrap.getT12().setText(tempStr2);
            this.wrap.getT21().setText(getItem(pos).getDate((byte) 2));
            this.wrap.getT22().setText(getItem(pos).getDate((byte) 3));
            // In-range rows get a listener that captures pos; otherwise the listener is cleared so
            // a reused view does not act for an older row.
            if (getCount() > 0 && pos < getCount()) {
                this.wrap.getL01().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PlaySoundHandler((byte) 1, false).start();
                        // The count is checked again at tap time, since the list may have been
                        // emptied after the row was bound.
                        if (CallHistoryAdapter.this.getCount() == 0) {
                            return;
                        }
                        // The source screen and the position are both stored before the fragment
                        // switch. The byte cast keeps only the low eight bits, so position 130 is
                        // stored as -126.
                        Vars.callDetailFrom = Vars.callHistoryFrom;
                        Vars.callDetailPos = (byte) pos;
                        ((MainFuncs) Vars.mContext).changeFragment((byte) 25);
                    }
                });
            } else {
                this.wrap.getL01().setOnClickListener(null);
            }
        } catch (Exception e) {
            // Binding errors are logged with their stack trace, and the view is returned even if
            // only partly filled.
            Log.e("CALLHISTORYADAPTER", Log.getStackTraceString(e));
        }
        return convertView;
    }
}
