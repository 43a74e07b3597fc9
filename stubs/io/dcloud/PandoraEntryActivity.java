package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's launcher activity (not on any registry): the activity that
 * holds the pages, and that the module's foreground notification opens.
 */
public class PandoraEntryActivity extends Activity {
}
