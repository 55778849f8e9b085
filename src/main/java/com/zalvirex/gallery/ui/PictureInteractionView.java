/*
 * Base row view for one picture interaction, showing the author's avatar, name and relative time.
 * newInstance picks CommentAdapterView for a Comment and AnnotationAdapterView for an Annotation.
 * It returns null for any other type, so callers must check the result.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Annotation;
import com.zalvirex.gallery.domain.Comment;
import com.zalvirex.gallery.domain.PictureInteraction;
import com.zalvirex.gallery.domain.TimestampFactory;

public abstract class PictureInteractionView<T extends PictureInteraction> extends BaseIconAndTwoTextRowsAdapterView
{
	private static final String TAG = "PictureInteractionView";
	
	protected final T interaction;
	
	public static PictureInteractionView newInstance(Context context, PictureInteraction interaction) {
		if(interaction instanceof Comment) {
			return new CommentAdapterView(context, (Comment) interaction);
		}
		if(interaction instanceof Annotation) {
			return new AnnotationAdapterView(context, (Annotation) interaction);
		}
		return null;
	}
	
	protected PictureInteractionView(Context context, T interaction)
	{
		super(context);
		
		this.interaction = interaction;
	}
	
	@Override
	protected View createIconImageView() {
		View iconView;

		// With no avatar URL, the superclass builds the icon view; otherwise a plain ImageView is
		// loaded from that URL.
		String authorAvatar = interaction.getAuthorAvatar();
		if(authorAvatar == null) {
			iconView = super.createIconImageView();
		} else {
			ImageView imageView = new ImageView(getContext());
			iconView = imageView;
			// Loaded off the UI thread. If loading fails, the ImageView stays empty.
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			MementoImageView.fireAsyncLoad(imageView, authorAvatar);
		}

		return iconView;
	}
	
	@Override
	protected LinearLayout.LayoutParams getIconViewLayoutParams()
	{
		// A 75 by 75 icon box; LinearLayout.LayoutParams sizes are raw pixels.
		return new LinearLayout.LayoutParams(75, 75);
	}
	
	@Override
	public void layout()
	{
		super.layout();
		
		setBackgroundResource(R.drawable.shape_list_gradient);
	}
	
	@Override
	protected Drawable createIcon()
	{
		return getContext().getResources().getDrawable(R.drawable.emptyavatar);
	}
	
	@Override
	protected String getText1(TextView text1)
	{
		// Joins the author and the time with three spaces, as in "<author>   <relative time>"; the
		// text1 argument is not used.
		CharSequence relativeTime = TimestampFactory.formatRelativeString(interaction.getMostRecentTimestamp());
		return interaction.getFloweryAuthor() + "   " + relativeTime;
	}
	
}
