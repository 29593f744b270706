/*
 * An Activity that only shows the test_act layout when it is created and does nothing else.
 */
package test;

import android.app.Activity;
import android.os.Bundle;

import com.privetix.android.R;

public class TestAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_act);
	}
}
