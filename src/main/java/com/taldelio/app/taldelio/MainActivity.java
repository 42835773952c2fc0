/*
 * An Android activity that adds nothing, so all of its behaviour comes from FlutterActivity.
 */
package com.taldelio.app.taldelio;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}
