/*
 * Settings screen for the camera: on creation it formats the current time in five patterns,
 * restores the saved timestamp format and three on/off switches from the "setting" preferences,
 * and writes defaults for any key not yet stored. Each control's listener saves its new value at
 * once, so the stored values always match the screen. The format index is kept as a string in
 * time_format and shared by the choice dialog and getTimeStamp_fromnum, which also updates
 * time_format_str. t1 to t5 must be filled before getTimeStamp_fromnum runs, or it returns null.
 */
package meltavik.best.libcamera.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import meltavik.best.libcamera.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class TemplateCameraSettingActivity extends AppCompatActivity {

	/**
	 * Switches for the timestamp, shutter sound and front mirror options, each persisted as "open"
	 * or "close".
	 */
	private SwitchCompat	slideSwitchView_time, slideSwitchView_sound,slideSwitchView_frontmirror;
	
	/**
	 * Index "0" to "4" of the chosen pattern; it preselects the dialog entry and is replaced when
	 * the user picks another.
	 */
	private String			time_format;

	private TextView		time_text;
	/**
	 * Text last shown for the chosen format; getTimeStamp_fromnum overwrites it.
	 */
	private String			time_format_str	= "";
	// 0 MM-dd-yy hh:mm
	private String			t1;
	// 1 yyyy-MM-dd hh:mm
	private String			t2;
	// 2 MM/dd/yy hh:mm
	private String			t3;
	// 3 MM/dd/yyyy hh:mm
	private String			t4;
	// 4 MM.dd.yyyy hh:mm
	private String			t5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_template_camera_setting);
		if(getSupportActionBar()!=null)
			getSupportActionBar().hide();
		// Hides the status bar along with the action bar so the screen fills the display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		findViewById(R.id.camera_setting_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		time_text = (TextView) findViewById(R.id.select_timestamp);
		// One captured instant is used for all five previews so they show the same time.
		long curtimes = System.currentTimeMillis();
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy hh:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yy hh:mm");
		SimpleDateFormat sdf4 = new SimpleDateFormat("MM/dd/yyyy hh:mm");
		SimpleDateFormat sdf5 = new SimpleDateFormat("MM.dd.yyyy hh:mm");

		String am_str = " AM";
		Calendar calendar = new GregorianCalendar();
		// hh is a 12-hour field, so the half of day comes from the Calendar instead: at 14:05 the
		// patterns show 02:05 and get " PM".
		if (0 == calendar.get(Calendar.AM_PM)) {
			am_str = " AM";
		} else {
			am_str = " PM";
		}
		t1 = sdf1.format(new Date(curtimes)) + am_str;
		t2 = sdf2.format(new Date(curtimes)) + am_str;
		t3 = sdf3.format(new Date(curtimes)) + am_str;
		t4 = sdf4.format(new Date(curtimes)) + am_str;
		t5 = sdf5.format(new Date(curtimes)) + am_str;

		time_format = DMPreferencesUtil.get(getApplicationContext(), "setting", "time_format");
		if (time_format == null) {
			// 第一次设置默认格式
			time_format_str = t1;
			// With no saved value, index 0 is used but not stored until the user picks a format.
			time_format = "0";
		} else {
			time_format_str = getTimeStamp_fromnum(time_format);
		}
		time_text.setText(time_format_str);

		findViewById(R.id.select_timestamp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String[] arr_format = new String[] { t1, t2, t3, t4, t5 };
				int index = Integer.valueOf(time_format);
				AlertDialog.Builder ad = new AlertDialog.Builder(TemplateCameraSettingActivity.this);
				// The second argument preselects the current format so the dialog opens on it.
				ad.setTitle("Date Format").setSingleChoiceItems(arr_format, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// 保存到本地
						DMPreferencesUtil.save(getApplicationContext(), "setting", "time_format", String.valueOf(i));

						time_text.setText(getTimeStamp_fromnum(String.valueOf(i)));

						// Updating the field keeps the next dialog's preselection in step with
						// what was saved.
						time_format = String.valueOf(i);
						dialog.dismiss();
					}
				}).setNegativeButton("Cancel", null).show();

			}
		});

		// 快门音
		slideSwitchView_sound = (SwitchCompat) findViewById(R.id.mSlideSwitchView_sound);
		// The listener is attached before the switch is restored below, so restoring a checked
		// state fires it and saves the same value again.
		slideSwitchView_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					DMPreferencesUtil.save(getApplicationContext(), "setting", "shutter_sound", "open");
				} else {
					DMPreferencesUtil.save(getApplicationContext(), "setting", "shutter_sound", "close");
				}
			}
		});
		String shutter_sound = DMPreferencesUtil.get(getApplicationContext(), "setting", "shutter_sound");
		// First run: sound defaults to off and that default is stored.
		if(shutter_sound==null){
			slideSwitchView_sound.setChecked(false);

			DMPreferencesUtil.save(getApplicationContext(), "setting", "shutter_sound", "close");
		}else{
			if ("open".equals(shutter_sound)) {
				slideSwitchView_sound.setChecked(true);
			} else {
				slideSwitchView_sound.setChecked(false);
			}
		}
		
		//镜像
		slideSwitchView_frontmirror = (SwitchCompat) findViewById(R.id.mSlideSwitchView_frontmirror);
		slideSwitchView_frontmirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {
							DMPreferencesUtil.save(getApplicationContext(), "setting", "frontmirror", "open");
						} else {
							DMPreferencesUtil.save(getApplicationContext(), "setting", "frontmirror", "close");
						}
					}
				});
		String frontmirror = DMPreferencesUtil.get(getApplicationContext(), "setting", "frontmirror");
		if(frontmirror==null){
			// First run: mirroring defaults to on; setChecked fires the listener, which saves
			// "open" before the explicit save repeats it.
			slideSwitchView_frontmirror.setChecked(true);

			DMPreferencesUtil.save(getApplicationContext(), "setting", "frontmirror", "open");
		}else{
			// Any stored value other than "open" counts as off.
			if ("open".equals(frontmirror)) {
				slideSwitchView_frontmirror.setChecked(true);
			} else {
				slideSwitchView_frontmirror.setChecked(false);
			}
		}

		// time
		slideSwitchView_time = (SwitchCompat) findViewById(R.id.mSlideSwitchView_time);
		slideSwitchView_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					DMPreferencesUtil.save(getApplicationContext(), "setting", "time_stamp", "open");
				} else {
					DMPreferencesUtil.save(getApplicationContext(), "setting", "time_stamp", "close");
				}
			}
		});

		String _time = DMPreferencesUtil.get(getApplicationContext(), "setting", "time_stamp");
		if (_time == null) {
			// First run: the timestamp is off and "close" is stored so later reads find a value.
			slideSwitchView_time.setChecked(false);
			DMPreferencesUtil.save(getApplicationContext(), "setting", "time_stamp", "close");
		} else {
			if ("open".equals(_time)) {
				slideSwitchView_time.setChecked(true);
			} else {
				slideSwitchView_time.setChecked(false);
			}
		}
	}

	/**
	 * Maps an index string to its preformatted preview: "3" gives t4 (MM/dd/yyyy hh:mm plus AM or
	 * PM), and any number outside 0 to 4 falls back to t1. Text that is not a number makes
	 * Integer.valueOf throw.
	 */
	private String getTimeStamp_fromnum(String num_format) {
		String ret = "";
		int index = Integer.valueOf(num_format);
		switch (index) {
		case 0:
			ret = t1;
			break;
		case 1:
			ret = t2;
			break;
		case 2:
			ret = t3;
			break;
		case 3:
			ret = t4;
			break;
		case 4:
			ret = t5;
			break;
		default:
			ret = t1;
			break;
		}
		// Also records the result in time_format_str, so callers both get the text and update the
		// field.
		time_format_str = ret;
		return time_format_str;
	}
}
