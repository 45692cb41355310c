/*
 * Shows the change-password screen and wires its button and checkbox to this fragment's onClick. A
 * valid click requires three non-empty fields and a new password that matches its confirmation. It
 * then passes the values and the host activity to a fresh Act_ChangePassAsTask and starts it. The
 * checkbox toggles masking, and the view fields are set only in onCreateView, which onClick
 * depends on.
 */
package com.quamera.bookstore.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quamera.bookstore.R;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.thread.Act_ChangePassAsTask;
import com.quamera.bookstore.utility.Util;

public class Act_AccountFragment extends SherlockFragment implements View.OnClickListener, OnChangeActionBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The title is applied each time the view is built.
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Change Password", false);
        View v = inflater.inflate(R.layout.change_password_page, container, false);
        btnCP = (Button)v.findViewById(R.id.change_password_page_btn_cp);
        btnCP.setOnClickListener(this);
        txtOldPassword = (TextView) v.findViewById(R.id.change_password_page_old_password);
        txtNewPassword = (TextView) v.findViewById(R.id.change_password_page_new_password);
        txtPassword = (TextView) v.findViewById(R.id.change_password_page_password);
        
        // One dialog is created per view and reused by showNotice, which only replaces its message
        // before showing it.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        cbShowPass = (CheckBox) v.findViewById(R.id.change_password_page_show_pass);
        cbShowPass.setOnClickListener(this);
        
        return v;
    }
    
    AlertDialog alertDialog;
    TextView txtNotice;
    CheckBox cbShowPass;
    TextView txtPassword;
    TextView txtOldPassword;
    TextView txtNewPassword;
    TextView navBack;
    Bundle map;
    Button btnCP;
    private void showNotice(String msg){
        alertDialog.setMessage(msg);
    	alertDialog.show();
    }

	@Override
	public void onClick(View v) {
		if(v == btnCP){
			// The blank check runs first, so any empty field gets the blank-field notice even if
			// the other two differ.
			if(txtOldPassword.getText().toString().length()<1 || txtNewPassword.getText().toString().length()<1 || txtPassword.getText().toString().length()<1){
				showNotice(" There is a blank field on your registration form. Please make sure you have filled in all fields and try again.");
				return;
			}
			// Uses exact string equality: new "abc" with confirm "abd" shows the mismatch notice
			// and starts no task.
			if(txtPassword.getText().toString().equals(txtNewPassword.getText().toString())){
				changePassAsTask = new Act_ChangePassAsTask();
				changePassAsTask.oldPassword = txtOldPassword.getText().toString();
				changePassAsTask.newPassword = txtNewPassword.getText().toString();
				changePassAsTask.act = getActivity();
				// The task receives the new password both through its field and as the execute
				// argument.
				changePassAsTask.execute(txtNewPassword.getText().toString());
			}else{
				showNotice("New Password and confirm password not match");
			}
		}
		else if (v == cbShowPass) {
			if ( cbShowPass.isChecked() ) {
				// Plain TYPE_CLASS_TEXT shows the characters, while adding
				// TYPE_TEXT_VARIATION_PASSWORD in the else branch masks them again.
				txtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				txtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
				txtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
		}
	}
	
    public Act_ChangePassAsTask changePassAsTask;

	@Override
	public void changeActionBar() {
		// Through OnChangeActionBar the title becomes "Setting", unlike the "Change Password" set
		// in onCreateView.
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), "Setting", false);
	}
}
