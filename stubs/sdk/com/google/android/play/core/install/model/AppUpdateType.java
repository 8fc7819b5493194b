// Stand-in for Play Core's in-app update: the kinds of update flow.
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int FLEXIBLE = 0;
}
