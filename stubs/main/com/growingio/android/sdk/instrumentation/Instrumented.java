// Stand-in for GrowingIO's marker of methods its agent hooks into; it marks and does nothing.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
