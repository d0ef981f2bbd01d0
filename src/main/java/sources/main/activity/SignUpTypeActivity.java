/*
 * Shows three sign-up type buttons, each starting its own screen (InfoType1Activity,
 * InfoType2Activity or InfoType3Activity) through an explicit intent with no extras. The left
 * button closes this screen. The type screens are started without finishing this one, so it stays
 * on the back stack beneath them.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.utility.SFButton;

@ContentView(R.layout.activity_signup_type)
public class SignUpTypeActivity extends SFBasicActivity {

	@InjectView(R.id.btnLeft)
	ImageButton btnLeft;
	@InjectView(R.id.btnType1)
	SFButton btnType1;
	@InjectView(R.id.btnType2)
	SFButton btnType2;
	@InjectView(R.id.btnType3)
	SFButton btnType3;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUserInterface();
	}
	public void initUserInterface() {
		super.initUserInterface();
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SignUpTypeActivity.this.finish();
			}
		});
		btnType1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(SignUpTypeActivity.this, InfoType1Activity.class);
				SignUpTypeActivity.this.startActivity(intent);
			}
		});
		btnType2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(SignUpTypeActivity.this, InfoType2Activity.class);
				SignUpTypeActivity.this.startActivity(intent);
			}
		});
		btnType3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(SignUpTypeActivity.this, InfoType3Activity.class);
				SignUpTypeActivity.this.startActivity(intent);
			}
		});
	}
}
