/*
 * Binds the shared Vars.waitList of short arrays, each holding an area ID and a number, to rows of
 * the wait_area_struct layout. Area names come from Vars.areaDataInfo. Only the row whose ID
 * matches the driver's registered DriverDto.waitAreaID gets a working button. That button's label
 * and the rank shown beside it depend on DriverDto.waitAreaRank. Tapping it plays a sound and
 * calls SendData.regWait with 0.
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
import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.PlaySoundHandler;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

public class WaitAreaAdapter extends ArrayAdapter<short[]> {
    /**
     * Reassigned on every bind to the wrapper of the current row.
     */
    private ViewWrapper wrap = null;

    /**
     * Finds and caches the row's child views; each TextView getter sets Vars.fontNormal again on
     * every call.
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
                this.l01 = (LinearLayout) v.findViewById(R.id.wasL01);
            }
            return this.l01;
        }

        TextView getT01() {
            if (this.t01 == null) {
                this.t01 = (TextView) v.findViewById(R.id.wasT01);
            }
            this.t01.setTypeface(Vars.fontNormal);
            return this.t01;
        }

        TextView getT02() {
            if (this.t02 == null) {
                this.t02 = (TextView) v.findViewById(R.id.wasT02);
            }
            this.t02.setTypeface(Vars.fontNormal);
            return this.t02;
        }

        TextView getT03() {
            if (this.t03 == null) {
                this.t03 = (TextView) v.findViewById(R.id.wasT03);
            }
            this.t03.setTypeface(Vars.fontNormal);
            return this.t03;
        }

        TextView getT04() {
            if (this.t04 == null) {
                this.t04 = (TextView) v.findViewById(R.id.wasT04);
            }
            this.t04.setTypeface(Vars.fontNormal);
            return this.t04;
        }
    }

    public WaitAreaAdapter(Context context) {
        super(context, R.layout.wait_area_struct, Vars.waitList);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.wait_area_struct, parent, false);
                this.wrap = new ViewWrapper(convertView);
                convertView.setTag(this.wrap);
            } else {
                this.wrap = (ViewWrapper) convertView.getTag();
            }
            // The row-level listener is cleared on every bind; only the T04 button below may get
            // one.
            this.wrap.getL01().setOnClickListener(null);
            // Element 0 is boxed to a Short to match the map's key type before the name lookup.
            this.wrap.getT01().setText(Vars.areaDataInfo.get(Short.valueOf(getItem(i)[0])));
            this.wrap.getT02().setText("" + getItem(i)[1]);
            // A waitAreaID of 0 or less matches no row, so every row then takes the grey, inactive
            // branch.
            if (DriverDto.waitAreaID > 0 && getItem(i)[0] == DriverDto.waitAreaID) {
                this.wrap.getT04().setTextColor(Vars.mContext.getResources().getColor(R.color.state_profile_selector));
                // Rank 0 shows a blank rank and "요청"; any other rank is shown and the label
                // becomes "취소". For example, waitAreaID 5 and rank 3 turn the row [5, 12] into "3"
                // and "취소".
                if (DriverDto.waitAreaRank == 0) {
                    this.wrap.getT03().setText("");
                    this.wrap.getT04().setText("요청");
                } else {
                    this.wrap.getT03().setText("" + DriverDto.waitAreaRank);
                    this.wrap.getT04().setText("취소");
                }
                this.wrap.getT04().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PlaySoundHandler((byte) 1, false).start();
                        // Both labels send the same regWait(0).
                        SendData.regWait((short) 0);
                    }
                });
            } else {
                // All other rows get a fixed grey and a cleared listener, so their button does
                // nothing.
                this.wrap.getT04().setTextColor(0xFFC8C8C8);
                this.wrap.getT03().setText("");
                this.wrap.getT04().setText("요청");
                this.wrap.getT04().setOnClickListener(null);
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
