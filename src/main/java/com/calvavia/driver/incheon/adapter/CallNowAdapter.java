/*
 * Binds the shared Vars.callNowList of CallDto records to rows of the callnow_struct layout,
 * reusing row views through a ViewWrapper kept in the tag. Each row shows start and end places and
 * a fixed "배차" button. Tapping the button plays a sound, puts that row's call in Vars.callDto,
 * marks it as a current call and calls SendData.longData with code 94. Nothing is passed to
 * longData besides the code, so the selected call reaches it only through Vars.callDto.
 */
package com.calvavia.driver.incheon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvavia.driver.incheon.R;
import com.calvavia.driver.incheon.dto.CallDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class CallNowAdapter extends ArrayAdapter<CallDto> {
    /**
     * Holds the wrapper of the row being bound at the moment; getView replaces it on every call.
     */
    private ViewWrapper wrap = null;

    /**
     * Looks up each TextView once and caches it, but reapplies Vars.fontNormal on every getter
     * call.
     */
    private class ViewWrapper {
        private View v;
        private TextView t01 = null;
        private TextView t02 = null;
        private TextView t11 = null;

        ViewWrapper(View v) {
            this.v = v;
        }

        TextView getT01() {
            if (this.t01 == null) {
                this.t01 = (TextView) v.findViewById(R.id.cnsT01);
            }
            this.t01.setTypeface(Vars.fontNormal);
            return this.t01;
        }

        TextView getT02() {
            if (this.t02 == null) {
                this.t02 = (TextView) v.findViewById(R.id.cnsT02);
            }
            this.t02.setTypeface(Vars.fontNormal);
            return this.t02;
        }

        TextView getT11() {
            if (this.t11 == null) {
                this.t11 = (TextView) v.findViewById(R.id.cnsT11);
            }
            this.t11.setTypeface(Vars.fontNormal);
            return this.t11;
        }
    }

    public CallNowAdapter(Context context) {
        super(context, R.layout.callnow_struct, Vars.callNowList);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.callnow_struct, parent, false);
                this.wrap = new ViewWrapper(convertView);
                convertView.setTag(this.wrap);
            } else {
                this.wrap = (ViewWrapper) convertView.getTag();
            }
            String tempStr = (getItem(pos).getStartdetail() + " " + getItem(pos).getStartname()).trim().replaceAll(" ", "\u00A0");
            this.wrap.getT01().setText(tempStr);
            String tempStr2 = (getItem(pos).getEnddetail() + " " + getItem(pos).getEndname()).trim().replaceAll(" ", "\u00A0");
            this.wrap.getT02().setText(tempStr2);
            this.wrap.getT11().setText("배차");
            // A position outside the current count leaves the button with no listener, so a reused
            // view cannot act for an older row.
            if (getCount() <= 0 || pos >= getCount()) {
                this.wrap.getT11().setOnClickListener(null);
            } else {
                // The row's call is kept as bound, so a list refreshed before the tap does not change it.
                final CallDto item = getItem(pos);
                this.wrap.getT11().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PlaySoundHandler((byte) 1, false).start();
                        Vars.callDto = item;
                        // setCallNow changes the same object that sits in the shared list, so the
                        // flag is visible through Vars.callNowList as well.
                        Vars.callDto.setCallNow(true);
                        SendData.longData((byte) 94);
                    }
                });
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
