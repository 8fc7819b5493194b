/*
 * Binds the shared Vars.msgList of Object arrays to message rows in the msg_struct layout. Each
 * row holds two alternative blocks, and element 0 decides which one is visible. Every row view
 * inflated is also recorded as a weak reference. recycle() later passes each of those views to
 * RecycleEx.recursiveRecycle. Row views are reused through a ViewWrapper kept in each view's tag.
 */
package com.calvavia.driver.incheon.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.util.RecycleEx;
import com.calvavia.driver.incheon.util.Vars;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends ArrayAdapter<Object[]> {
    /**
     * Weak references keep this list from holding row views in memory; a view already collected
     * yields null from get().
     */
    private List<WeakReference<View>> recycleList;
    /**
     * Reassigned on each getView call to the wrapper of the current row.
     */
    private ViewWrapper wrap = null;

    /**
     * Looks up and caches the row's child views; the TextView getters set Vars.fontNormal again on
     * every call.
     */
    private class ViewWrapper {
        private View v;
        private View l11 = null;
        private View l21 = null;
        private View v11 = null;
        private View v12 = null;
        private View v21 = null;
        private View v22 = null;
        private TextView t11 = null;
        private TextView t12 = null;
        private TextView t21 = null;
        private TextView t22 = null;

        ViewWrapper(View v) {
            this.v = v;
        }

        View getL11() {
            if (this.l11 == null) {
                this.l11 = v.findViewById(R.id.msgsL11);
            }
            return this.l11;
        }

        View getL21() {
            if (this.l21 == null) {
                this.l21 = v.findViewById(R.id.msgsL21);
            }
            return this.l21;
        }

        TextView getT11() {
            if (this.t11 == null) {
                this.t11 = (TextView) v.findViewById(R.id.msgsT11);
            }
            this.t11.setTypeface(Vars.fontNormal);
            return this.t11;
        }

        TextView getT12() {
            if (this.t12 == null) {
                this.t12 = (TextView) v.findViewById(R.id.msgsT12);
            }
            this.t12.setTypeface(Vars.fontNormal);
            return this.t12;
        }

        TextView getT21() {
            if (this.t21 == null) {
                this.t21 = (TextView) v.findViewById(R.id.msgsT21);
            }
            this.t21.setTypeface(Vars.fontNormal);
            return this.t21;
        }

        TextView getT22() {
            if (this.t22 == null) {
                this.t22 = (TextView) v.findViewById(R.id.msgsT22);
            }
            this.t22.setTypeface(Vars.fontNormal);
            return this.t22;
        }

        View getV11() {
            if (this.v11 == null) {
                this.v11 = v.findViewById(R.id.msgsV11);
            }
            return this.v11;
        }

        View getV12() {
            if (this.v12 == null) {
                this.v12 = v.findViewById(R.id.msgsV12);
            }
            return this.v12;
        }

        View getV21() {
            if (this.v21 == null) {
                this.v21 = v.findViewById(R.id.msgsV21);
            }
            return this.v21;
        }

        View getV22() {
            if (this.v22 == null) {
                this.v22 = v.findViewById(R.id.msgsV22);
            }
            return this.v22;
        }
    }

    public MsgAdapter(Context context) {
        super(context, R.layout.msg_struct, Vars.msgList);
        this.recycleList = new ArrayList<>();
    }

    /**
     * Walks every view inflated by this adapter so far, including ones whose reference has since
     * cleared. Entries are never removed, so calling it again visits the same views.
     */
    public void recycle() {
        for (WeakReference<View> v : this.recycleList) {
            RecycleEx.recursiveRecycle(v.get());
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.msg_struct, parent, false);
            // Each inflated view is kept once for recycle().
            this.recycleList.add(new WeakReference<>(convertView));
            this.wrap = new ViewWrapper(convertView);
            convertView.setTag(this.wrap);
        } else {
            this.wrap = (ViewWrapper) convertView.getTag();
        }
        // Elements 0 to 2 are read: element 0 picks the layout and elements 1 and 2 are the two
        // texts.
        Object[] data = getItem(pos);
        // A null item is skipped entirely, so a reused view keeps whatever the previous row put in
        // it.
        if (data != null) {
            try {
                // Marker "2" puts element 2 in T11 and element 1 in T12; any other marker puts
                // them the other way round. For example, {"2","a","b"} shows "b" then "a", and
                // {"1","a","b"} shows "a" then "b".
                if (data[0].toString().equals("2")) {
                    // Both blocks are set on every bind, so a reused row switches layout cleanly.
                    this.wrap.getL11().setVisibility(View.VISIBLE);
                    this.wrap.getL21().setVisibility(View.GONE);
                    this.wrap.getT11().setText(data[2].toString());
                    this.wrap.getT12().setText(data[1].toString());
                } else {
                    this.wrap.getL11().setVisibility(View.GONE);
                    this.wrap.getL21().setVisibility(View.VISIBLE);
                    this.wrap.getT21().setText(data[1].toString());
                    this.wrap.getT22().setText(data[2].toString());
                }
            } catch (Exception e) {
                // An array shorter than three or a null element ends up here; it is logged and the
                // row stays as far as it was filled.
                Log.e("MsgAdapter", Log.getStackTraceString(e));
            }
        }
        return convertView;
    }
}
