package com.uzmap.pkg;

import com.uzmap.pkg.uzcore.UZAppActivity;

/**
 * The app's launcher activity.
 */
public class EntranceActivity extends UZAppActivity {
}
