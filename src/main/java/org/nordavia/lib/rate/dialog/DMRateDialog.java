/*
 * A three-step rate prompt (Like, Rate, Suggest) whose current step lives in curMode. onCreate
 * inflates the layout, narrows it on wide screens, wires the two buttons and calls
 * requestViewsContent to draw the current step. Each button listener either moves curMode to
 * another step and redraws, keeping the dialog open, or reports the choice to DMRateAgent and
 * cancels. The title bitmap is a field shared by every redraw and is recycled before each
 * replacement.
 */
package org.nordavia.lib.rate.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.feedback.DMFeedback;
import org.nordavia.lib.rate.DMRateAgent;
import org.nordavia.lib.sysoperation.R;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * Class that creates and shows a Dialog that prompts the user to rate the app/give feedback
 * 
 */
public class DMRateDialog  extends AlertDialog {
    /**
     * Each step has its own tip text, button content and title image, all set in
     * requestViewsContent.
     */
    public static enum Mode{
    	Like,
    	Rate,
    	Suggest
    }
    
    /**
     * Both listeners read and change this, and requestViewsContent draws whatever it holds; the
     * constructor sets the starting step.
     */
    private Mode curMode = Mode.Like;
    // Whether a "like" answer switches this same dialog to the rate prompt instead of closing it.
    private boolean isLikeRateShowSameTime = true;
    
    
    private TextView tips     = null;
    private TextView leftButtonText     = null;
    private TextView rightButtonText     = null;
    private ImageView leftButtonImage     = null;
    private ImageView rightButtonImage     = null;
    
    private ImageView imageIcon     = null;
    /**
     * This dialog owns the bitmap and recycles it before loading the next step's image.
     */
    private Bitmap titleBtimap = null;

	private Context mContext = null;
	private DMFeedback mBMFeedback = null;

    
    /**
     * @param context
     * Context to be used to create the dialog.
     */
    public DMRateDialog(final Context context, Mode mode, DMFeedback feedback){
        // A null feedback, as the one-argument constructor passes, becomes the library's e-mail
        // feedback. It is handed on to DMRateAgent.feedback when the Suggest step's right button
        // is pressed.
        super(context, R.style.dialog);
        this.mContext = context;
        this.curMode = mode;
        this.mBMFeedback = feedback != null ? feedback : new DMFeedback(context);
    }
    
    /**
     * Starts at the Like step with the default feedback.
     */
    public DMRateDialog(final Context context){
        this(context, Mode.Like, null);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		setContentView(R.layout.dm_dialog_rate);

		// On screens wider than 500dp the content is fixed at 400dp. For example, an 800dp tablet
		// gets a 400dp-wide dialog instead of one stretched across the screen.
		int width = DMScreenInfoUtil.screenWidthDp(mContext);
		if(width > 500){
			View rateContent = this.findViewById(R.id.rateContent);
			ViewGroup.LayoutParams lp =rateContent.getLayoutParams();
			lp.width = DMScreenInfoUtil.dip2px(mContext, 400.0f);
		}
		
	    tips = (TextView) this.findViewById(R.id.tips);
	    leftButtonText = (TextView) this.findViewById(R.id.leftbuttonText);
	    rightButtonText = (TextView) this.findViewById(R.id.rightbuttonText);
	    
	    leftButtonImage = (ImageView) this.findViewById(R.id.leftbuttonImage);
	    rightButtonImage = (ImageView) this.findViewById(R.id.rightbuttonImage);
	    
	    imageIcon = (ImageView) this.findViewById(R.id.imageIcon);
		// The icon gets the same 400dp width, with an 88dp height, so it lines up with the
		// narrowed content.
		if(width > 500){
			ViewGroup.LayoutParams lp1 =imageIcon.getLayoutParams();
			lp1.width = DMScreenInfoUtil.dip2px(mContext, 400.0f);
			lp1.height = DMScreenInfoUtil.dip2px(mContext, 88.0f);
		}
	    
	    View linearLayoutLeft = findViewById(R.id.leftbutton);
	    View linearLayoutRight = findViewById(R.id.rightbutton);
	    
		linearLayoutLeft.setOnClickListener(new LeftButtonClick());
		linearLayoutRight.setOnClickListener(new RightButtonClick());

		// This must come after every findViewById above, because it dereferences those fields.
		requestViewsContent();
		
		// The back key cannot dismiss the dialog, so only the two buttons close it.
		setCancelable(false);
    }
    
    /**
     * Read when the Like step's right button is pressed and when the Rate step picks its tip, so
     * set it before the dialog is shown.
     */
    public void setIsLikeRateShowSameTime(boolean isShow){
    	isLikeRateShowSameTime = isShow;
    }
    
    /**
     * In Like, the left button goes to the Suggest step and reports notLike. In Rate it reports
     * later and closes. In Suggest it calls cancelRateDialog and closes.
     */
    private class LeftButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(curMode == Mode.Like){
				curMode = Mode.Suggest;
				requestViewsContent();
				DMRateAgent.notLike(mContext);
				// Returning here skips cancel(), so the dialog stays open on the new step.
				return;
			}else if(curMode == Mode.Rate){
				DMRateAgent.later(mContext);
			}
			// Like has already returned, so curMode here is Rate or Suggest, and this branch runs
			// only for Suggest.
			if(curMode == Mode.Suggest){
				DMRateAgent.cancelRateDialog();
			}
			cancel();
		}
    }
    
	/**
	 * In Like, the right button either moves to the Rate step or reports like, calls
	 * cancelRateDialog and closes, depending on the flag. In Rate it calls rate. In Suggest it
	 * sends mBMFeedback through DMRateAgent.feedback.
	 */
	private class RightButtonClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(curMode == Mode.Like){
				if(isLikeRateShowSameTime){
					curMode = Mode.Rate;
					requestViewsContent();
					DMRateAgent.like(mContext);
				}else{
					DMRateAgent.like(mContext);
					DMRateAgent.cancelRateDialog();
					cancel();
				}
				return;
			}else if(curMode == Mode.Rate){
				DMRateAgent.rate(mContext);
			}
			if(curMode == Mode.Suggest){
				DMRateAgent.feedback(mContext, mBMFeedback);
			}
			cancel();
		}
	}
    
    /**
     * Nothing here changes curMode, so at most one of the three blocks runs. Any other value
     * leaves the views untouched.
     */
    private void requestViewsContent(){
    	if(curMode == Mode.Like){
            tips.setText(R.string.rate_like);
            leftButtonImage.setVisibility(View.VISIBLE);
            leftButtonText.setVisibility(View.INVISIBLE);
            rightButtonImage.setVisibility(View.VISIBLE);
            rightButtonText.setVisibility(View.INVISIBLE);
            
            // The view is cleared before the old bitmap is recycled, so it never holds a recycled
            // bitmap while the new one loads.
            imageIcon.setImageBitmap(null);
			if(titleBtimap != null && !titleBtimap.isRecycled()){
				titleBtimap.recycle();
			}
			titleBtimap = null;
			titleBtimap = DMBitmapUtil.getImageFromResourceFile(mContext.getResources(), R.drawable.dm_v_title_like);
            imageIcon.setImageBitmap(titleBtimap);
    	}
    	
    	
    	if(curMode == Mode.Rate){
    		// The flag picks between two Rate tip strings.
    		if(isLikeRateShowSameTime){
    			tips.setText(R.string.rate_5stars);
    		}else{
    			tips.setText(R.string.rate_5stars_2);
    		}
            leftButtonImage.setVisibility(View.INVISIBLE);
            rightButtonImage.setVisibility(View.INVISIBLE);
            leftButtonText.setText(R.string.rate_5stars_left);
            rightButtonText.setText(R.string.rate_5stars_right);
            leftButtonText.setVisibility(View.VISIBLE);
            rightButtonText.setVisibility(View.VISIBLE);
            
            imageIcon.setImageBitmap(null);
			if(titleBtimap != null && !titleBtimap.isRecycled()){
				titleBtimap.recycle();
			}
			titleBtimap = null;
			titleBtimap = DMBitmapUtil.getImageFromResourceFile(mContext.getResources(), R.drawable.dm_v_title_go);
            imageIcon.setImageBitmap(titleBtimap);
    	}
    	
    	if(curMode == Mode.Suggest){
    		tips.setText(R.string.rate_suggest);
            leftButtonImage.setVisibility(View.INVISIBLE);
            rightButtonImage.setVisibility(View.INVISIBLE);
            leftButtonText.setText(R.string.rate_suggest_left);
            rightButtonText.setText(R.string.rate_suggest_right);
            leftButtonText.setVisibility(View.VISIBLE);
            rightButtonText.setVisibility(View.VISIBLE);
            
            imageIcon.setImageBitmap(null);
			if(titleBtimap != null && !titleBtimap.isRecycled()){
				titleBtimap.recycle();
			}
			titleBtimap = null;
			titleBtimap = DMBitmapUtil.getImageFromResourceFile(mContext.getResources(), R.drawable.dm_v_title_suggest);
            imageIcon.setImageBitmap(titleBtimap);
    	}
    }
    

}
