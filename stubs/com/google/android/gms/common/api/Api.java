package com.google.android.gms.common.api;

/** Stand-in for a Google Play services API that a client adds, with its options' type. */
public class Api<O> {
}
