/*
 * A settings screen that loads its layout from resources and binds the preference widgets it
 * needs. It relabels them in English or Chinese according to the stored "Language" value. It also
 * runs an alarm switch. Turning the switch on locks the other settings and starts a one-second
 * Handler countdown, which rewrites the switch title each tick and then starts Gservice. Turning
 * the switch off, or turning off or changing the password, goes through a password dialog whose
 * action depends on selectSP. Each callback rereads its state from the shared preferences file.
 */
package com.jalneRo.ASA;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.Toast;

public class Prefs extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {	
/*-------------------------------------------------------------------------------*/
	public String Countdown, PREFS_NAME = "com.jalneRo.ASA_preferences", 
			servtitle, Password2, newPW, Language;
	/**
	 * selectSP works as three states for the password dialog: true stops the alarm, false turns
	 * off password protection, and null applies a pending new password.
	 */
	public Boolean Password, selectSP, StartService;
	
	/**
	 * Seconds left before the service starts. It is set to 6 or 11 when the alarm is armed. -1
	 * means no countdown, because AlarmTimer does nothing for negative values.
	 */
	public int countdowndelay;
	public SharedPreferences settings;
	public EditTextPreference ChangePW;
	public ListPreference L01,L02,L03,L04;
	public CheckBoxPreference SwitchPW,C01, SwitchServ;
	public PreferenceCategory P01,P02,P03,P04;
/*-------------------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		// Every later check of StartService, Password and Language reads from this object.
		settings =getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		P01 = (PreferenceCategory) findPreference("PreferenceCategory01");	//P01 Status1
		
		// "1" selects the English labels and "2" the Chinese ones; any other value keeps the
		// titles from the layout.
		Language=settings.getString("Language","1");
		
		P02 = (PreferenceCategory) findPreference("PreferenceCategory02");	//P02 Status2
		L01 = (ListPreference) findPreference("Language");					//L01 LanguagePers
		// Only these four widgets get listeners; the ringtone, flicker, sensitivity and countdown
		// choices are saved by the framework with no extra handling.
		L01.setOnPreferenceChangeListener(this);
		L02 = (ListPreference) findPreference("ringtypeKey");				//L02 Ringtone
		C01 = (CheckBoxPreference) findPreference("Flicker");				//C01 ScreenFlicker	
		
		P03 = (PreferenceCategory) findPreference("PreferenceCategory03");	//P03 Status3
		SwitchPW = (CheckBoxPreference) findPreference("Password");			//SwitchPW Pwd protection
		SwitchPW.setOnPreferenceClickListener(this);
		ChangePW = (EditTextPreference) findPreference("Password2");		//ChangePW Pwd setting
		ChangePW.setOnPreferenceChangeListener(this);
		
		P04 = (PreferenceCategory) findPreference("PreferenceCategory04");	//P04 Status4
		
		L03 = (ListPreference) findPreference("Sensitivity");				//L03 Sensitivity
		L04 = (ListPreference) findPreference("Countdown");					//L04 Countdown
		SwitchServ = (CheckBoxPreference) findPreference("StartService");	//SwitchServ Start alarm
		SwitchServ.setOnPreferenceClickListener(this);
		
		
		// Labels are set before the StartService check, because chLantoEN and chLantoTC reset the
		// switch title and the green title below must overwrite it.
		if (Language.equals("1")){
			chLantoEN();
		}
		if(Language.equals("2")){
			chLantoTC();
		}

		StartService = settings.getBoolean("StartService",false);
		// Password must be read before front() runs, since front() uses it to decide whether
		// ChangePW stays enabled.
		Password = settings.getBoolean("Password",false);
		
		// When the alarm was already on, the settings are locked and the green started title is
		// shown directly; no countdown is run again.
		if (StartService){
			behind();
			if(Language.equals("1")){
				servtitle = "Alarm Started";
			}else if (Language.equals("2")){
				servtitle = "警報已啟動";
			}
			Spannable ServTitle = new SpannableString(servtitle);
			ServTitle.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ServTitle.length(),0);
			SwitchServ.setTitle(ServTitle);
		}else if (StartService == false){
			front();
		}
	}
/*-------------------------------------------------------------------------------*/
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// By the time this listener runs, the checkbox has already saved its toggled state, so
		// StartService and Password hold the values after the click.
		StartService = settings.getBoolean("StartService",false);
		Password = settings.getBoolean("Password",false);
		Password2 = settings.getString("Password2", "123456");
		Language=settings.getString("Language","1");
		Countdown = settings.getString("Countdown", "1");
		
		if(preference.getKey().equals("StartService")) {						//SwitchServ (Start alarm)
			if(StartService){
				behind();
				if (Countdown.equals("1")){
					countdowndelay = 6;
				}else if (Countdown.equals("2")){
					countdowndelay = 11;
				}
				// Removing any pending tick first keeps two countdown chains from running when the
				// switch is toggled quickly.
				handler.removeCallbacks(AlarmTimer);
				handler.postDelayed(AlarmTimer, 1000);
			}else if (!StartService && Password == true){
				// When protected, the switch is checked again so the alarm stays on until
				// turnoffPW gets the right password; selectSP true tells the dialog to stop the
				// alarm.
				selectSP = true;
				SwitchServ.setChecked(true);
				behind();
				turnoffPW();
				
			}else if (!StartService && Password == false){
				// Without protection the alarm stops at once. Setting countdowndelay to -1 also
				// halts any countdown that is still ticking.
				Intent i = new Intent(Prefs.this,Gservice.class);
				countdowndelay = -1;
				if (Language.equals("1")){
					SwitchServ.setTitle(R.string.AlarmSwitchen);
				}else if (Language.equals("2")){
					SwitchServ.setTitle(R.string.AlarmSwitch);
				}
				stopService(i);
				front();
			}
		}else if(preference.getKey().equals("Password")) {							//SwitchPW (Pwd protection)
			// Only turning protection off needs the password: the box is checked again and
			// selectSP false makes a correct entry uncheck it. Turning protection on is accepted
			// as is.
			if(!Password){
				selectSP = false;
				SwitchPW.setChecked(true);
				turnoffPW();
			}
		}
		return true;
	}
/*-------------------------------------------------------------------------------*/
	@Override
	public boolean onPreferenceChange(Preference preference, Object tmpvalue) {
		
		boolean vc = true;
		Password2 = settings.getString("Password2", "123456");
		Language=settings.getString("Language","1");
		
		// Returning false rejects the typed password, so nothing is saved yet. It is kept in newPW
		// and written by ChangePW.setText only after the old password is confirmed in the dialog.
		if (preference.getKey().equals("Password2")){
			selectSP = null;
			vc = false;
			newPW = tmpvalue.toString();
			turnoffPW();
		}else if (preference.getKey().equals("Language")){
			if (tmpvalue.equals("1") ){
				chLantoEN();
			}
			if (tmpvalue.equals("2") ){
				chLantoTC();
			}
		}
		return vc;
	}
/*-------------------------------------------------------------------------------*/
	private void turnoffPW() {
		// Each of the two near-identical blocks builds the dialog in one language; a Language
		// value other than "1" or "2" shows no dialog. Password2 is the value read in the calling
		// callback, or the built-in default when none is stored.
		if (Language.equals("2")){
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle(R.string.turnoffPW_Title1); 
			alert.setMessage(R.string.turnoffPW_Message1); 
			// Change mode swaps in its own title and message.
			if (selectSP==null){
				alert.setTitle(R.string.turnoffPW_Title2);
				alert.setMessage(R.string.turnoffPW_Message2);}
			
			alert.setView(input); 
			alert.setPositiveButton(R.string.turnoffPW_PositiveButton, new DialogInterface.OnClickListener(){ 
				public void onClick(DialogInterface dialog, int i) { 
				String PWvalue = input.getText().toString(); 
				// A wrong entry only shows a toast. The checkbox was checked again before the
				// dialog opened, so the protected setting stays on. There is no cancel button, and
				// dismissing the dialog also leaves it unchanged.
				if (!PWvalue.equals(Password2)){
					Toast.makeText(Prefs.this,R.string.turnoffPW_Error, Toast.LENGTH_SHORT).show();
				}else if (PWvalue.equals(Password2)) { 
					// The null test has to come first, because the later tests unbox selectSP,
					// which would throw on null.
					if (selectSP==null) {
						ChangePW.setText(newPW);
					}else if (selectSP) {
						// Unchecking saves StartService as false. Setting countdowndelay to -1
						// stops a countdown that is still pending.
						SwitchServ.setChecked(false);
						front();
						countdowndelay = -1;
						SwitchServ.setTitle(R.string.AlarmSwitch);
						stopService(new Intent(Prefs.this,Gservice.class));
					}else if(!selectSP) {
						SwitchPW.setChecked(false);
					}	
				}  
				} 
			});
			alert.show();
		}
		if (Language.equals("1")){
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle(R.string.turnoffPW_Title1en); 
			alert.setMessage(R.string.turnoffPW_Message1en); 
			if (selectSP==null){
				alert.setTitle(R.string.turnoffPW_Title2en);
				alert.setMessage(R.string.turnoffPW_Message2en);}
			
			alert.setView(input); 
			alert.setPositiveButton(R.string.turnoffPW_PositiveButtonen, new DialogInterface.OnClickListener(){ 
				public void onClick(DialogInterface dialog, int i) { 
				String PWvalue = input.getText().toString(); 
				if (!PWvalue.equals(Password2)){
					Toast.makeText(Prefs.this,R.string.turnoffPW_Erroren, Toast.LENGTH_SHORT).show();
				}else if (PWvalue.equals(Password2)) { 
					if (selectSP==null) {
						ChangePW.setText(newPW);
					}else if (selectSP) {
						SwitchServ.setChecked(false);
						front();
						countdowndelay = -1;
						SwitchServ.setTitle(R.string.AlarmSwitchen);
						stopService(new Intent(Prefs.this,Gservice.class));
					}else if(!selectSP) {
						SwitchPW.setChecked(false);
					}	
				}  
				} 
			});
			alert.show();
		}
	}
/*-------------------------------------------------------------------------------

	Start Service Counting

-------------------------------------------------------------------------------*/
	private Handler handler = new Handler();
/*-------------------------------------------------------------------------------*/
	private Runnable AlarmTimer = new Runnable() {							// Start TImer
		public void run() {
			// Each tick lowers the count and reposts itself. With Countdown "1" (6), the ticks
			// show 5 down to 0 over six seconds, and the seventh tick starts the service in green,
			// about seven seconds after the click. With Countdown "2" (11) this takes about twelve
			// seconds.
			if (countdowndelay>0){
				countdowndelay --;
				if (Language.equals("1")){
					servtitle = ("Alarm - "+countdowndelay) ;
				}
				if (Language.equals("2")){
					servtitle = ("警報倒數 - "+countdowndelay) ;
				}
				Spannable ServTitle = new SpannableString(servtitle);
				ServTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, ServTitle.length(),0);
				SwitchServ.setTitle(ServTitle);
				handler.postDelayed(this,1000);
			}else if (countdowndelay==0){
				// Moving to -1 ends the chain; no repost is made.
				countdowndelay --;
				if (Language.equals("1")){
					servtitle = "Alarm Started";
				}else if (Language.equals("2")){
					servtitle = "警報已啟動" ;
				}
				Spannable ServTitle = new SpannableString(servtitle);
				ServTitle.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ServTitle.length(),0);
				SwitchServ.setTitle(ServTitle);
				Intent i = new Intent(Prefs.this,Gservice.class);
				startService(i);
			}
		}
	};
/*-------------------------------------------------------------------------------*/
	public void behind(){
		// Every setting except the alarm switch is locked while the alarm is armed or running, so
		// nothing can be changed under it.
		L01.setEnabled(false);
		L02.setEnabled(false);
		L03.setEnabled(false);
		L04.setEnabled(false);
		C01.setEnabled(false);
		SwitchPW.setEnabled(false);
		ChangePW.setEnabled(false);
	}
/*-------------------------------------------------------------------------------*/
	public void front(){
		L01.setEnabled(true);
		L02.setEnabled(true);
		L03.setEnabled(true);
		L04.setEnabled(true);
		C01.setEnabled(true);
		SwitchPW.setEnabled(true);
		ChangePW.setEnabled(true);
		// The change-password entry is only usable while password protection is on.
		if (Password == false){
			ChangePW.setEnabled(false);
		}
	}
/*-------------------------------------------------------------------------------

	Language set

-------------------------------------------------------------------------------*/
	public void chLantoTC(){
		// Only display text changes here. setEntries swaps the labels but not the stored entry
		// values, so saved choices such as Countdown "1" still match. The switch title is reset to
		// its plain resource, which replaces any colored countdown title.
		setTitle(R.string.app_name);
		P01.setTitle(R.string.Status1);														//P01 Status1
		L01.setTitle(R.string.Selectlanguage);												//L01 LanguagePers
		L01.setSummary(R.string.Selectlanguage_Summary);
		L01.setDialogTitle(R.string.Selectlanguage);
		L01.setEntries(R.array.Language);
		P02.setTitle(R.string.Status2);														//P02 Status2
		L02.setTitle(R.string.Ringtone);													//L02 Ringtone
		L02.setSummary(R.string.Ringtone_Summary);
		L02.setDialogTitle(R.string.Ringtone);
		L02.setEntries(R.array.ring_type);
		C01.setTitle(R.string.ScreenFlicker);												//C01 ScreenFlicker
		C01.setSummary(R.string.ScreenFlicker_Summary);
		P03.setTitle(R.string.Status3);														//P03 Status3
		SwitchPW.setTitle(R.string.Passwordprotection);										//SwitchPW Pwd protection
		SwitchPW.setSummary(R.string.Passwordprotection_Summary);
		ChangePW.setTitle(R.string.Changepassword);											//ChangePW Pwd setting
		ChangePW.setSummary(R.string.Changepassword_Summary);
		ChangePW.setDialogTitle(R.string.Newpassword);
		P04.setTitle(R.string.Status4);														//P04 Status4
		L03.setTitle(R.string.Sensitivity);													//L03 Sensitivity
		L03.setSummary(R.string.Sensitivity_Summary);
		L03.setDialogTitle(R.string.Sensitivity);
		L03.setEntries(R.array.Sensitivity);
		L04.setTitle(R.string.Countdowntime);												//L04 Countdown
		L04.setSummary(R.string.Countdowntime_Summary);
		L04.setDialogTitle(R.string.Countdowntime);
		L04.setEntries(R.array.Countdown);
		SwitchServ.setTitle(R.string.AlarmSwitch);												//SwitchServ Start alarm
		SwitchServ.setSummary(R.string.AlarmSwitch_Summary);
	}
/*-------------------------------------------------------------------------------*/
	public void chLantoEN(){
		// English counterpart of chLantoTC. It sets the same widgets from the resources whose
		// names end in "en".
		setTitle(R.string.app_nameen);														
		P01.setTitle(R.string.Status1en);													//P01 Status1
		L01.setTitle(R.string.Selectlanguageen);											//L01 LanguagePers
		L01.setSummary(R.string.Selectlanguageen_Summary);
		L01.setDialogTitle(R.string.Selectlanguageen);
		L01.setEntries(R.array.Languageen);
		P02.setTitle(R.string.Status2en);													//P02 Status2
		L02.setTitle(R.string.Ringtoneen);													//L02 Ringtone
		L02.setSummary(R.string.Ringtoneen_Summary);
		L02.setDialogTitle(R.string.Ringtoneen);
		L02.setEntries(R.array.ring_typeen);
		C01.setTitle(R.string.ScreenFlickeren);												//C01 ScreenFlicker
		C01.setSummary(R.string.ScreenFlickeren_Summary);
		P03.setTitle(R.string.Status3en);													//P03 Status3
		SwitchPW.setTitle(R.string.Passwordprotectionen);									//SwitchPW Pwd protection
		SwitchPW.setSummary(R.string.Passwordprotectionen_Summary);
		ChangePW.setTitle(R.string.Changepassworden);										//ChangePW Pwd setting
		ChangePW.setSummary(R.string.Changepassworden_Summary);
		ChangePW.setDialogTitle(R.string.Newpassworden);
		P04.setTitle(R.string.Status4en);													//P04 Status4
		L03.setTitle(R.string.Sensitivityen);												//L03 Sensitivity
		L03.setSummary(R.string.Sensitivityen_Summary);
		L03.setDialogTitle(R.string.Sensitivityen);
		L03.setEntries(R.array.Sensitivityen);
		L04.setTitle(R.string.Countdowntimeen);												//L04 Countdown
		L04.setSummary(R.string.Countdowntimeen_Summary);
		L04.setDialogTitle(R.string.Countdowntimeen);
		L04.setEntries(R.array.Countdownen);
		SwitchServ.setTitle(R.string.AlarmSwitchen);										//SwitchServ Start alarm
		SwitchServ.setSummary(R.string.AlarmSwitchen_Summary);
	}
}
