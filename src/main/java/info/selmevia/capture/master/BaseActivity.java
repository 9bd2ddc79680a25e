/*
 * AppCompatActivity subclass whose onCreate and setContentView(View) overrides just call the
 * superclass versions and add nothing of their own.
 */
package info.selmevia.capture.master;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

class BaseActivity extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}            

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}    
}
