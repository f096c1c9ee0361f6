package com.facebook.share.model;

import android.os.Bundle;

/** Stand-in for the Facebook SDK's share content: what is shared, as extras of the share screen. */
public abstract class ShareContent {
    final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }
}
