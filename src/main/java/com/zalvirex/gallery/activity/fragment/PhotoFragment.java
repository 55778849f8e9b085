/*
 * Shows one album picture, either as a single ImageView or as a swipeable Gallery of the whole
 * album, depending on which view the inflated layout provides under the image id. The current
 * picture is stored in the activity: getPicture reads it back, and selecting a Gallery item writes
 * the sibling at that position through setPicture, so the name label, interaction count and
 * prev/next buttons follow the selection. A touch listener on the Gallery adds pinch zoom by
 * switching the selected image to a matrix scale type and rescaling it around the fingers'
 * midpoint, while still passing events on so swiping keeps working. A one-time comment tip is
 * shown shortly after the view is built.
 */
package com.zalvirex.gallery.activity.fragment;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.ui.ImageAdapter;
import com.zalvirex.gallery.ui.PictureFetcher;
import com.zalvirex.gallery.ui.PopTip;

public class PhotoFragment extends KinFragment {

    private static final String TAG = "PhotoFragment";

    private TextView photoName;
    /**
     * Tracks whether the comments tip has already been shown; showTips checks and marks it in one
     * call.
     */
    public static final OneTimeThing PHOTO_COMMENT_TIP = new OneTimeThing("photoCommentTip");

    private ImageAdapter adapter;

    private View photoBottomBar;
    private TextView interactionCount;

    /**
     * Last picture seen by getPicture, kept so that a null from the activity falls back to it;
     * setPrevNextEnableState and invalidate read this field directly.
     */
    private Picture picture;

    private Gallery gallery;
    private PopTip commentTip;
    /**
     * Indexed by ScaleType ordinal minus one in scaleTypeToScaleToFit, so the order must match
     * FIT_XY, FIT_START, FIT_CENTER, FIT_END.
     */
    private static final Matrix.ScaleToFit[] sS2FArray = {
            Matrix.ScaleToFit.FILL,
            Matrix.ScaleToFit.START,
            Matrix.ScaleToFit.CENTER,
            Matrix.ScaleToFit.END
    };
    /** Image view to scale. */
    private ImageView imageView;

    // temp object used in computing the initial matrix
    private RectF mTempSrc = new RectF();
    /**
     * mTempSrc and mTempDst are reused by getInitialTransform instead of allocating two rectangles
     * per call.
     */
    private RectF mTempDst = new RectF();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        view = inflater.inflate(R.layout.photo, container, false);
        // Nothing is bound when there is no picture; the bare inflated layout is returned.
        if (getPicture() != null) {
            photoName = (TextView) findViewById(R.id.photoName);
            photoBottomBar = findViewById(R.id.photoBottomBar);
            interactionCount = (TextView) findViewById(R.id.interactionCount);

            setPhotoName(getPicture().getIndexInAlbum());
            // Friends albums never show the plus button, even when the other controls are toggled
            // back on.
            final boolean friendsAlbum = getPicture().getAlbum().getPcType().equals(PcType.FRIENDS_ALBUM);
            findViewById(R.id.plusButton).setVisibility(friendsAlbum ?
            		View.INVISIBLE : View.VISIBLE);

            final View someView = findViewById(R.id.image);
            if (someView instanceof ImageView) {
            	final ImageView imageView = (ImageView) someView;
            	this.imageView = imageView;
            	
                PictureFetcher.fetchAndCacheImage(imageView, getPicture().getPhotoUriMediumJpeg());
                
                // if image is wider than it is high,
                // then just scale to fit width
                final Drawable drawable = imageView.getDrawable();
				// This block only runs if the ImageView already holds a drawable at this point.
				// Landscape images get a fixed 320-pixel width and a proportional height; for
				// example, a 640x480 drawable gives a ratio of 1.333 and h = 240.
				if (drawable != null) {
                	int dwidth = drawable.getIntrinsicWidth();
                	int dheight = drawable.getIntrinsicHeight();
                	if (dwidth > dheight) {
                		float scale = (float)dwidth / (float)dheight;
						int w = 320;
						int h = (int) (w / scale);
						RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(w, h);
						imageView.setLayoutParams(rll);
                	}
				}
            } else {
                gallery = (Gallery) someView;
                adapter = new ImageAdapter(kinActivity, getPicture().getAlbum(), new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true, ImageView.ScaleType.FIT_CENTER, false);
                gallery.setAdapter(adapter);
                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a picture toggles the name, bottom bar and back button together,
                        // using the name label's current visibility as the state.
                        boolean visible = photoName.getVisibility() == View.VISIBLE;
                        int toState = visible ? View.INVISIBLE : View.VISIBLE;
                        photoName.setVisibility(toState);
                        photoBottomBar.setVisibility(toState);
                        findViewById(R.id.backButton).setVisibility(toState);
                        findViewById(R.id.plusButton).setVisibility(friendsAlbum ?
                        		View.INVISIBLE : toState);

                    }
                });

                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Writes the newly selected sibling into the activity so later getPicture
                        // calls return it; the zoom factor restarts at 1 for the new picture.
                        setPicture(getPicture().getSibling(position));
                        // Reset zoom state
                        scale = 1;
                        setPhotoName(position);
                        setInteractionCount();
                        setPrevNextEnableState(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                // Jumps without animation to the picture the fragment was opened on.
                setGallerySelection(getPicture().getIndexInAlbum(), false);
                gallery.setOnTouchListener(new View.OnTouchListener() {
        			public boolean onTouch(View v, MotionEvent event) {
        				try {
        					// Any exception from the zoom code is printed and the event is
        					// consumed, so the Gallery never sees that event.
        					return handleTouch(v, event);
        				} catch (Exception e) {
        					e.printStackTrace();
        					return true;
        				}
        			}
        		});

            }
            setOnClickListener(R.id.prevButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = gallery.getSelectedItemPosition();
                    // Stops at the first picture; the next button likewise stops at
                    // gallery.getCount() - 1.
                    if (pos > 0) {
                        --pos;
                        setGallerySelection(pos, true);
                    }
                }
            });
            setOnClickListener(R.id.nextButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = gallery.getSelectedItemPosition();
                    if (pos < gallery.getCount() - 1) {
                        ++pos;
                        setGallerySelection(pos, true);
                    }
                }
            });

            setInteractionCount();
            
            // Delayed by 500 ms so the comments button is laid out before the tip anchors to it.
            new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showTips();
				}
			}, 500);
        }

        return view;
    }

	@Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
    }
	
    /**
     * Updates the label, count and buttons first, then moves the Gallery; the Gallery's selection
     * listener then refreshes them again for the same position.
     */
    private void setGallerySelection(int position, boolean animate) {
        Log.d(TAG, "setGallerySelection(" + position + ")");
        setPhotoName(position);
        setInteractionCount();
        setPrevNextEnableState(position);
        gallery.setSelection(position, animate);
    }

    public void navigateToCurrentPicture() {
    	setGallerySelection(getPicture().getIndexInAlbum(), false);
    }
    
	// These matrices will be used to scale points of the image
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // The 3 states (events) which the user is trying to perform
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Gesture state: ACTION_DOWN sets DRAG, a second finger more than 10 px from the first sets
     * ZOOM, and any finger lifting returns to NONE.
     */
    int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * oldDist is the finger spacing when the second finger went down; scale is the zoom factor
     * kept across moves, floored at 1 and reset to 1 when the selection changes.
     */
    float oldDist = 1f;
	float scale = 1f;
	
	/**
	 * Works on the Gallery's selected item, which must be an ImageAdapter.LoadingView. Returns
	 * true only while actively zooming, so pinches are consumed but taps, flings and drags still
	 * reach the Gallery.
	 */
	private boolean handleTouch(View v, MotionEvent event) {

		ImageAdapter.LoadingView loadingView = (ImageAdapter.LoadingView)gallery.getSelectedView();
		ImageView imageView = loadingView.getImageView();
		
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					// This is the ratio of the current spacing to the starting spacing; for
					// example, fingers moving from 100 px to 150 px apart give 1.5. A move that
					// would take the kept factor below 1 resets it to 1 and leaves the matrix
					// unchanged.
					float scale = newDist / this.oldDist;
					if (this.scale * scale < 1) {
						this.scale = 1;
						return true;
					}
					this.scale *= scale;
					Log.d(TAG, "New scale: " + this.scale);
					// On the first zoom, the matrix is seeded with the transform the current scale
					// type already produces, so switching to MATRIX does not make the image jump.
					if (!imageView.getScaleType().equals(ImageView.ScaleType.MATRIX)) {
	                    matrix = getInitialTransform(imageView);
	                    savedMatrix.set(matrix);
	                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
					}
					// The matrix is rebuilt from savedMatrix on every move and scaled about the
					// midpoint recorded at pointer-down.
					matrix.set(savedMatrix);
		            matrix.postScale(scale, scale, mid.x, mid.y);// create the transformation
					imageView.setImageMatrix(matrix);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Spacings of 10 px or less are ignored, so nearly coincident pointers don't start a
			// zoom with a tiny divisor.
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
		}
        
        return false; // let the gallery handle the event too
    }
	
	/**
	 * Valid only for scale types with ordinals 1 to 4, the FIT_ types; for example, FIT_CENTER has
	 * ordinal 3 and maps to index 2, CENTER.
	 */
	private static Matrix.ScaleToFit scaleTypeToScaleToFit(ImageView.ScaleType st)  {
	    // Maps the image view's scale type to the matching ScaleToFit
	    return sS2FArray[st.ordinal() - 1];
	}
	
    
    /**
     * Returns a matrix that scales the image content into the ImageView
     * according to its current scale type.
     */
    private Matrix getInitialTransform(ImageView imageView) {
        // Maps the drawable's intrinsic rectangle onto the view's content area, which is its size
        // minus padding. For an 800x600 drawable in a 400x400 view with FIT_CENTER, the scale is
        // min(0.5, 0.667) = 0.5, giving 400x300, shifted down 50 px to center it.
        Matrix m = new Matrix();
        final int dwidth = imageView.getDrawable().getIntrinsicWidth();
        final int dheight = imageView.getDrawable().getIntrinsicHeight();
        final int vwidth = imageView.getWidth() - imageView.getPaddingLeft()
                - imageView.getPaddingRight();
        final int vheight = imageView.getHeight() - imageView.getPaddingTop()
                - imageView.getPaddingBottom();
        mTempSrc.set(0, 0, dwidth, dheight);
        mTempDst.set(0, 0, vwidth, vheight);
        m.setRectToRect(mTempSrc, mTempDst, scaleTypeToScaleToFit(imageView.getScaleType()));
        return m;
    }
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1; pointers at (0,0) and (30,40) are 50 apart. The event
		// must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// Average of the two pointer positions, written into the caller's PointF so no new object
		// is allocated.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2.0F, y / 2.0F);
	}
	
    /**
     * Show either the "previous" or "next" buttons, appropriately.  For example, if we're displaying
     * the first picture in the album, then we show the "next" button, but not the "previous" button.
     * @param adapterViewPosition The current position of the image album view (ex. Gallery or Spinner).
     */
    private void setPrevNextEnableState(int adapterViewPosition) {
        // Reads the picture field rather than calling getPicture, so it relies on an earlier
        // getPicture call having set that field.
        findViewById(R.id.prevButton).setVisibility(
        		adapterViewPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.nextButton).setVisibility(
        		adapterViewPosition < picture.getAlbum().getSize() - 1 ?
        				View.VISIBLE : View.INVISIBLE);
    }

    private void setInteractionCount() {
        // The count is read on a background thread and written to the label on the UI thread in
        // onPostExecute; each call starts a new task.
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                return String.valueOf(getPicture().getInteractionCount());
            }

            @Override
            protected void onPostExecute(String s) {
                interactionCount.setText(s);
            }
        }.execute();
    }

    private void setPhotoName(int indexInAlbum) {
        // The index is zero-based, so index 2 in a 10-picture album shows "3 of 10".
        photoName.setText((indexInAlbum + 1) + " of " + getPicture().getAlbum().getSize());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return The current picture; this is the picture on which our activity was based, but may
     * not necessarily be the picture displayed in the gallery (for example, if the user has
     * navigated to another picture in the gallery).
     */
    public Picture getCurrentPicture() {
        // Requires the Gallery layout; the selected position is resolved against the picture's
        // siblings.
        return getPicture().getSibling(gallery.getSelectedItemPosition());
    }

    /**
     * @return A picture which is "based" on our activity.  Generally, this is the picture on which our
     * activity was based, but may not be currently presented in the gallery (for example, if the user
     * has navigated to another picture in the gallery).
     */
    private Picture getPicture() {
    	// Prefers the activity's current picture and caches it; if the activity has none, the last
    	// cached picture is returned, which is null before any picture has been seen.
    	Picture activityPicture = KinAlbumListActivity.instance
    			.getCurrentPicture();
    	if (activityPicture != null) picture = activityPicture;
        return picture;
    }

    private void setPicture(Picture picture) {
        kinActivity.setCurrentPicture(picture);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void update() {
        // Drops the cached comments, then refetches the interaction count.
        invalidate();
        repaint();
    }

    @Override
    public void invalidate() {
        picture.clearPictureComments();
    }

    @Override
    public void repaint() {
        setInteractionCount();
    }
    
    private void showTips() {
    	// The tip shows only while it is not yet marked done; the PopTip is created once and
    	// reused.
    	if (!PHOTO_COMMENT_TIP.checkAndSetDone(KinAlbumListActivity.instance)) {
    		if (commentTip == null) commentTip = new PopTip(getActivity(), null);
			commentTip.setTipMessage("Tap here to read and write\ncomments about this photo.");
			commentTip.show(findViewById(R.id.commentsButton));
    	}
    }
}
