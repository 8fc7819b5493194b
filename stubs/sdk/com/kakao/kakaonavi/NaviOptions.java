// Stand-in for the Kakao navigation SDK: how to route.
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

public class NaviOptions {
    CoordType coordType;
    VehicleType vehicleType;
    RpOption rpOption;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final NaviOptions options = new NaviOptions();

        public Builder setCoordType(CoordType type) {
            options.coordType = type;
            return this;
        }

        public Builder setVehicleType(VehicleType type) {
            options.vehicleType = type;
            return this;
        }

        public Builder setRpOption(RpOption option) {
            options.rpOption = option;
            return this;
        }

        public NaviOptions build() {
            return options;
        }
    }
}
