/*
 * Shows the settings screen: the signed-in email from default preferences and a list of entries
 * from R.array.settings. Rows are matched by their displayed text, including the surrounding
 * newlines, so the array strings must match these literals exactly. Account Settings replaces this
 * screen's container with Act_AccountFragment through the child fragment manager. Sign Out asks
 * for confirmation, then starts Act_SignOutAsTask.
 */
package com.quamera.bookstore.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quamera.bookstore.R;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.thread.Act_SignOutAsTask;
import com.quamera.bookstore.utility.Util;

@SuppressLint("NewApi")
public class Act_SettingFragment extends SherlockFragment implements OnChangeActionBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Setting", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the view
		View view  = inflater.inflate(R.layout.setting, container,false);
		
		SharedPreferences getPrefs = PreferenceManager
		.getDefaultSharedPreferences(getActivity());
		
		TextView tvUserEmail = (TextView) view.findViewById(R.id.tv_user_email);
		// Shows an empty string when no email has been stored.
		tvUserEmail.setText(getPrefs.getString("email", ""));
		
		String[] list = null;
		ListView lv1;
		lv1 = (ListView) view.findViewById(R.id.listView1);
		lv1.setHorizontalScrollBarEnabled(true);


		list=getResources().getStringArray(R.array.settings);

		ArrayAdapter<String> se = new ArrayAdapter<String>
		(getActivity(),R.layout.settings,R.id.settings_list, list);


		lv1.setAdapter(se);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// The whole row view is cast, so the root of R.layout.settings must be the
				// TextView.
				String s = ((TextView) view).getText().toString();
				
				if (s.equals("\nAccount Settings\n")) {
					openAccountSetting();
				} else if (s.equals("\nSign Out\n")){
					SignOut();
				}
			}
	
			private void SignOut() {
				String message = "Signing out will remove all local data including the downloaded books.";
				
				// The signing-out task runs only if Proceed is chosen. Cancel just closes the
				// dialog.
				new AlertDialog.Builder(
						Act_SettingFragment.this.getActivity()
				).setTitle("Warning !")
				.setMessage(message)
				.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						destroyApp();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
	
			public void destroyApp(){
				Act_SignOutAsTask signOutAsTask = 
					new Act_SignOutAsTask(getActivity());

				// The task receives the activity both through its constructor and through its act
				// field.
				signOutAsTask.act = getActivity();		
				signOutAsTask.execute("sign out");
				
			}
			
			private void openAccountSetting(){
				// The child fragment manager keeps the account screen inside this fragment's
				// R.id.setting container. Because the transaction is on the back stack, Back
				// returns to the list.
				FragmentManager fragmentManager = getChildFragmentManager();

				Fragment f1 = new Act_AccountFragment();

				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.setting, f1);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		return view;
	}

	@Override
	public void changeActionBar() {
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Setting", false);
	}
}
