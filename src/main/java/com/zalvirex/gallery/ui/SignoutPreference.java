/*
 * Preference row showing a user name and a button that reads Sign In for an anonymous user and
 * Sign Out otherwise. Clicks call SettingsActivity.onSignInOutClicked, so setSettingsActivity must
 * be called before the button is pressed. setUserName must be called before binding.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.User;

public class SignoutPreference extends Preference
{
	View viewForPref;
	String userName;
	SettingsActivity settingsActivity;
	
	public SignoutPreference(Context context)
	{
		super(context);
	}
	
	public SignoutPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		
		viewForPref = view;
		
		TextView name = (TextView) view.findViewById(R.id.userName);
		name.setText(userName);
		
		Button signoutButton = (Button) view.findViewById(R.id.signoutButton);
		try
		{
			// If the user lookup throws, the error is printed and the button keeps the label from
			// its layout.
			User user = Boot.getInstance().user(view.getContext());
			signoutButton.setText(user.isAnon() ? "Sign In" : "Sign Out");
		}
		catch (Exception e) {e.printStackTrace();}
		
		signoutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				settingsActivity.onSignInOutClicked();
			}
		});
		
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public void setSettingsActivity(SettingsActivity settingsActivity)
	{
		this.settingsActivity = settingsActivity;
	}
}
