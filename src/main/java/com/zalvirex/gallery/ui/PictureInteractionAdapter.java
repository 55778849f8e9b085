/*
 * Lists a picture's interactions as comment rows, newest first. fill loads
 * picture.getInteractions() and sorts it with TimestampFactory.mostRecentComparator, both at
 * construction and on each notifyDataSetChanged. getView fills each row's icon, author, text and
 * relative time, skipping any of those views the layout lacks.
 */
package com.zalvirex.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Comment;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.PictureInteraction;
import com.zalvirex.gallery.domain.TimestampFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureInteractionAdapter extends BaseAdapter
{
	/**
	 * fill replaces this with the list that getInteractions returns, and Collections.sort then
	 * reorders that list in place.
	 */
	protected List<PictureInteraction> pictureInteractions = new ArrayList<PictureInteraction>();
	
	protected final Context      context;
	protected       LayoutInflater mInflater;
	protected final int fieldId;
	protected final Picture picture;
	
	/**
	 * fill runs here, so picture must not be null.
	 */
	public PictureInteractionAdapter(Context context, Picture picture, int fieldId)
	{
		this.picture = picture;
		this.context = context;
		
		mInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		this.fieldId = fieldId;
		
		fill();
	}
	
	private void fill() {
		pictureInteractions = picture.getInteractions();
		Collections.sort(pictureInteractions, TimestampFactory.mostRecentComparator);
	}
	
	@Override
	public int getCount()
	{
		return pictureInteractions.size();
	}
	
	@Override
	public PictureInteraction getItem(int i)
	{
		return pictureInteractions.get(i);
	}
	
	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id, so an item's id changes whenever the sort order moves
		// it.
		return i;
	}
	
	/**
	 * Refills and re-sorts before notifying, so observers see the current interactions.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		fill();
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PictureInteraction picInteraction = getItem(position);
		
		View v = convertView;
		if (v == null)
		{
			// Casts context to Activity, so a context that is not an Activity throws
			// ClassCastException when a row is first inflated.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(R.layout.comment_item, null);
		}
		
		if (picInteraction != null)
		{
			ImageView imageView = (ImageView) v.findViewById(R.id.subjectIcon);
			TextView author = (TextView) v.findViewById(R.id.subjectName);
			TextView sentence = (TextView)v.findViewById(R.id.sentence);
			TextView when = (TextView)v.findViewById(R.id.when);
			
			if(imageView != null) {
				// Loaded off the UI thread. A reused row's icon and tag are cleared first, so it
				// does not show the previous author's avatar.
				if (MementoImageView.isDifferent(imageView, String.valueOf(picInteraction.getAuthorAvatar()))) {
					imageView.setImageBitmap(null);
					imageView.setTag(null);
				}
				MementoImageView.fireAsyncLoad(imageView, picInteraction.getAuthorAvatar());
			}
			
			if(author != null) {
				author.setText(picInteraction.getFloweryAuthor());
			}
			
			if(sentence != null) {
				// Only a Comment carries text; every other interaction type is shown as a like.
				if(picInteraction instanceof Comment) {
					sentence.setText(((Comment)picInteraction).getText());
				} else {
					sentence.setText("Liked this photo.");
				}
			}
			
			if(when != null) {
				CharSequence formatRelativeString = TimestampFactory.formatRelativeString(picInteraction.getMostRecentTimestamp());
				when.setText(formatRelativeString);
			}
		}
		
		return v;
	}
}
