/*
 * Stand-in for the old support library's android.support.v7.app.AppCompatActivity, the base class of
 * the directory chooser's DirectoryChooserActivity (net.rdrei.android.dirchooser). The real support
 * library cannot run beside AndroidX, so this is AndroidX's AppCompatActivity under the old name.
 */
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
