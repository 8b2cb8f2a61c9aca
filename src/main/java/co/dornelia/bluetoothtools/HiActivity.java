/*
 * A plain screen that only inflates the hi_activity layout and has no state or logic of its own.
 */
package co.dornelia.bluetoothtools;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class HiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hi_activity);
    }
}
