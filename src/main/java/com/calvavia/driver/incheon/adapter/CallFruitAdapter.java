/*
 * Binds the shared Vars.callFruitList of Integer arrays to rows of the callfruit_struct layout.
 * Because the list is handed to ArrayAdapter directly, changes to it show up after
 * notifyDataSetChanged. getView inflates a row view only when none is offered for reuse and keeps
 * a ViewWrapper in its tag. Each later bind reuses the child views that wrapper has already found.
 * Each row shows a month and day taken from element 0 and three numbers from elements 1 to 3. A
 * tap plays a sound, stores the row's element 0 in Vars.callHistoryDate and passes it to
 * SendData.middleData with code 95.
 */
package com.calvavia.driver.incheon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallFruitAdapter extends ArrayAdapter<Integer[]> {
    private List<WeakReference<View>> recycleList;
    private Calendar cal = null;
    /**
     * Points at the wrapper of whichever row was bound last; getView reassigns it on every call,
     * so it carries no state from one row to the next.
     */
    private ViewWrapper wrap = null;

    /**
     * Finds each child view on first use and caches it; every TextView getter reapplies
     * Vars.fontNormal each time it is called, not just on first lookup.
     */
    private class ViewWrapper {
        private View v;
        private LinearLayout l01 = null;
        private TextView t01 = null;
        private TextView t02 = null;
        private TextView t03 = null;
        private TextView t04 = null;

        ViewWrapper(View v) {
            this.v = v;
        }

        LinearLayout getL01() {
            if (this.l01 == null) {
                this.l01 = (LinearLayout) v.findViewById(R.id.cfsL01);
            }
            return this.l01;
        }

        TextView getT01() {
            if (this.t01 == null) {
                this.t01 = (TextView) v.findViewById(R.id.cfsT01);
            }
            this.t01.setTypeface(Vars.fontNormal);
            return this.t01;
        }

        TextView getT02() {
            if (this.t02 == null) {
                this.t02 = (TextView) v.findViewById(R.id.cfsT02);
            }
            this.t02.setTypeface(Vars.fontNormal);
            return this.t02;
        }

        TextView getT03() {
            if (this.t03 == null) {
                this.t03 = (TextView) v.findViewById(R.id.cfsT03);
            }
            this.t03.setTypeface(Vars.fontNormal);
            return this.t03;
        }

        TextView getT04() {
            if (this.t04 == null) {
                this.t04 = (TextView) v.findViewById(R.id.cfsT04);
            }
            this.t04.setTypeface(Vars.fontNormal);
            return this.t04;
        }
    }

    public CallFruitAdapter(Context context) {
        super(context, R.layout.callfruit_struct, Vars.callFruitList);
        this.recycleList = new ArrayList<>();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        try {
            // A row view is inflated only when the list offers none to reuse; a reused view
            // already carries its wrapper in the tag set here.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.callfruit_struct, parent, false);
                this.wrap = new ViewWrapper(convertView);
                convertView.setTag(this.wrap);
            } else {
                this.wrap = (ViewWrapper) convertView.getTag();
            }
            final Integer[] arr = getItem(pos);
            // Element 0 is zero-padded to eight characters, so a shorter value still leaves
            // characters 4–5 and 6–7 for the month and day substrings below.
            String date = String.format("%08d", arr[0]);
            this.wrap.getT01().setText(String.format("%s월 %s일", date.substring(4, 6), date.substring(6)));
            this.wrap.getT02().setText("" + arr[1]);
            this.wrap.getT03().setText("" + arr[2]);
            this.wrap.getT04().setText("" + arr[3]);
            // Rows inside the current count get a fresh listener; otherwise the listener is
            // cleared, so a reused view does not keep one from an earlier row.
            if (getCount() > 0 && pos < getCount()) {
                this.wrap.getL01().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PlaySoundHandler((byte) 1, false).start();
                        // arr was captured when this row was bound, so the tap stores and sends
                        // that row's value even if the list has changed since.
                        Vars.callHistoryDate = arr[0];
                        SendData.middleData((byte) 95, arr[0]);
                    }
                });
            } else {
                this.wrap.getL01().setOnClickListener(null);
            }
        } catch (Exception e) {
            // Any failure while binding is only printed, and the view is still returned, possibly
            // showing an earlier row's text.
            e.printStackTrace();
        }
        return convertView;
    }
}
