// Stand-in for the Kakao navigation SDK (the navigation app is a host program on the device): it
// starts the navigation app with an intent that carries the destination.
package com.kakao.kakaonavi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoNaviService {
    private static final KakaoNaviService INSTANCE = new KakaoNaviService();

    public static KakaoNaviService getInstance() {
        return INSTANCE;
    }

    public void navigate(Context context, KakaoNaviParams params) {
        Location d = params.destination;
        Uri uri = new Uri.Builder().scheme("kakaonavi").authority("navigate")
                .appendQueryParameter("name", d.name)
                .appendQueryParameter("x", String.valueOf(d.x))
                .appendQueryParameter("y", String.valueOf(d.y))
                .appendQueryParameter("coord_type", params.options.coordType.name())
                .appendQueryParameter("rpoption", params.options.rpOption.name())
                .appendQueryParameter("vehicle_type", params.options.vehicleType.name()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
