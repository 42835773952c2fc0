package com.taldelio.app.taldelio;

import io.flutter.embedding.android.m_2;

public final class MainActivity extends m_2 {
}
