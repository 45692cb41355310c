/*
 * Base for fragments whose layout and action bar title are fixed by the constructor. Lifecycle
 * order drives the subclass hooks: the title is set in onCreate, and initView gets the inflated
 * view. Then setUICallback and updateUI run, in that order, in onActivityCreated, and onAttach
 * stores the host activity for subclasses.
 */
package com.quamera.bookstore.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.quamera.bookstore.interfaces.CreateFragmentViewInterface;
import com.quamera.bookstore.interfaces.OnChangeActionBar;
import com.quamera.bookstore.interfaces.OnOptionMenu;
import com.quamera.bookstore.utility.Util;

public abstract class Act_BaseFragment extends SherlockFragment implements CreateFragmentViewInterface, OnOptionMenu, OnChangeActionBar {
	
	private int layoutResourceID;
	private String title;
	
	public Act_BaseFragment(int resId, String title) { 
	    this.layoutResourceID = resId; 
	    this.title = title;
	}
	protected Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, and getSherlockActivity is already available here
		// because onAttach precedes onCreate.
		changeActionBar();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View v = inflater.inflate(layoutResourceID, container, false);
		
		initView(v);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setUICallback();
		updateUI();
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void setOptionMenu(boolean active) {
		setHasOptionsMenu(active);
	}
	@Override
	public void changeActionBar() {
		Util.setDefaultActionBar(getSherlockActivity().getSupportActionBar(), title, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
