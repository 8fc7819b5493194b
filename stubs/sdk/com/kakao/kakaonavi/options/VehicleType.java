// Stand-in for the Kakao navigation SDK's routing option.
package com.kakao.kakaonavi.options;

public enum VehicleType {
    FIRST
}
