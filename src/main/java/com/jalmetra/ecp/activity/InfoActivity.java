/*
 * Shows a three-page swipeable intro banner over a semi-transparent background, with seven page
 * indicators and a start button that appears only on the third page. onCreate binds the views,
 * creates the gesture detector and then fills the flipper. Every touch goes to the detector first
 * through dispatchTouchEvent. A horizontal fling moves the flipper one page and calls
 * SetBannerIcon to refresh the indicators and the button. The start button opens
 * QRCodeMenuActivity and closes this screen, while the cancel image only closes it.
 */
package com.jalmetra.ecp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalmetra.ecp.R;

public class InfoActivity  extends Activity implements View.OnClickListener,GestureDetector.OnGestureListener {
	
	/**
	 * Starts hidden and stays hidden except on the third page; SetBannerIcon switches it on each
	 * page change.
	 */
	private Button        m_btStart = null;
	private ViewFlipper   m_flipper = null;
	private GestureDetector m_gesturedetector = null;
	/**
	 * Seven page indicators. SetBannerIcon lights the one whose number matches the displayed page
	 * index, from 0 to 6.
	 */
	private TextView      m_tv1 = null;
	private TextView      m_tv2 = null;
	private TextView      m_tv3 = null;
	private TextView      m_tv4 = null;
	private TextView      m_tv5 = null;
	private TextView      m_tv6 = null;
	private TextView      m_tv7 = null;
	private ImageView     ivCancel = null;
    
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.info_activity);
	    
	    m_btStart = (Button) findViewById(R.id.btStart);
	    m_btStart.setOnClickListener(this);
	    m_btStart.setVisibility(View.INVISIBLE);
	    
	    m_tv1   = (TextView) findViewById(R.id.tv1);
	    m_tv2   = (TextView) findViewById(R.id.tv2);
	    m_tv3   = (TextView) findViewById(R.id.tv3);
	    m_tv4   = (TextView) findViewById(R.id.tv4);
	    m_tv5   = (TextView) findViewById(R.id.tv5);
	    m_tv6   = (TextView) findViewById(R.id.tv6);
	    m_tv7   = (TextView) findViewById(R.id.tv7);
	    
	    ivCancel = (ImageView) findViewById(R.id.ivCancel);
	    ivCancel.setOnClickListener(this);
	    
	    RelativeLayout  bkLayout = (RelativeLayout) findViewById(R.id.lbk);
		// 0x96 is 150 out of 255, so the background is drawn at about 59% opacity.
		bkLayout.getBackground().setAlpha(0x96);
	    
	    initSwipeGesture();
	    // Must run after the text views and the button are bound, because it ends with
	    // SetBannerIcon, which uses all of them.
	    initialflipView();

	}
    
    /**
     * Inflates one banner layout per image, sets its picture, and appends it to the flipper in
     * order, so child indexes 0, 1 and 2 show info1, info2 and info3. It then lights the indicator
     * for the displayed child.
     */
    public void initialflipView(){
    	WindowManager wm    = getWindowManager();
    	Display       display = wm.getDefaultDisplay();
    	int iHeight = display.getHeight();
		int flipperID = iHeight >  600 ? R.layout.flipview_banner : R.layout.flipview_banner; 
        m_flipper     = (ViewFlipper) findViewById(R.id.viewFlipper1);
        for (int i=0;i< 3;i++){
            RelativeLayout ly = (RelativeLayout) LayoutInflater.from(this).inflate(flipperID,null);
            ImageView ivBanner =(ImageView) ly.findViewById(R.id.ivBanner);
        	ivBanner.setImageResource(new int[] {R.drawable.info1, R.drawable.info2, R.drawable.info3}[i]);
            m_flipper.addView(ly);  
        }   
        SetBannerIcon();
    }	
    
    /**
     * Registers this activity as the listener, so onFling and the other gesture callbacks below
     * receive what the detector recognises.
     */
    protected void initSwipeGesture() {
	    m_gesturedetector = new GestureDetector(this, this);
	}
    
	/**
	 * Treats a horizontal drag of more than 120 pixels as a page turn and ignores velocity and
	 * vertical travel. For example, a start x of 400 and an end x of 250 gives 150, so the next
	 * page is shown unless the last page is already displayed. A difference below -120 goes back
	 * unless the first page is displayed. Shorter drags return false so the touch is handled
	 * normally.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean bRet = true;
				 
		if (e1.getX() - e2.getX() > 120) {
	       //向左滑動
	   	   if(m_flipper.getChildCount()-1 > m_flipper.getDisplayedChild()){
               m_flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.right_in_animation));
	   	       m_flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.left_out_animation));
	   	       m_flipper.showNext();
	   	   }
	   	   // Runs even when no page changed at the end of the list, which keeps the indicators in
	   	   // step.
	   	   SetBannerIcon();
	    } else if (e1.getX() - e2.getX() < -120) {
	    	//向右滑動
	    	if(0<m_flipper.getDisplayedChild()){
	    	    m_flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.left_in_animation));
	    	    m_flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.right_out_animation));
	    	    m_flipper.showPrevious();
	    	}
	    	SetBannerIcon();
	    } else {
	    	bRet = false;
	    } 
	    return bRet;
	}
	
	/**
	 * Resets all seven indicators to off, then lights the one for the displayed child index. The
	 * start button is shown only at index 2, the third page.
	 */
	public void SetBannerIcon(){
		int index = m_flipper.getDisplayedChild();
		m_tv1.setBackgroundResource(R.drawable.progress_off);
		m_tv2.setBackgroundResource(R.drawable.progress_off);
		m_tv3.setBackgroundResource(R.drawable.progress_off);
		m_tv4.setBackgroundResource(R.drawable.progress_off);
		m_tv5.setBackgroundResource(R.drawable.progress_off);
		m_tv6.setBackgroundResource(R.drawable.progress_off);
		m_tv7.setBackgroundResource(R.drawable.progress_off);
	    if(0 == index){
	    	m_tv1.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.INVISIBLE);
	    }
	    else if(1 == index){
	    	m_tv2.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.INVISIBLE);
	    }
	    else if(2 == index){
	    	m_tv3.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.VISIBLE);
	    }
	    else if(3 == index){
	    	m_tv4.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.INVISIBLE);
	    }	
	    else if(4 == index){
	    	m_tv5.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.INVISIBLE);
	    }
	    else if(5 == index){
	    	m_tv6.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.INVISIBLE);
	    }
	    else if(6 == index){
	    	m_tv7.setBackgroundResource(R.drawable.progress_on);
	    	m_btStart.setVisibility(View.INVISIBLE);
	    }
	}
	
	@Override
	public void onClick(View v) {
		int iViewID = v.getId();

		if(iViewID == R.id.btStart){
			Intent intent 		= new Intent();
			intent.setClass(InfoActivity.this, QRCodeMenuActivity.class); 
			startActivity(intent);
			// Finishing here removes this screen, so pressing back in the QR menu does not return
			// to it.
			finish();
		}
		else if(iViewID ==  R.id.ivCancel){
            finish();
		}
	}

	/**
	 * Returning false lets the down event continue through super.dispatchTouchEvent, so the
	 * buttons still receive taps. The detector keeps tracking the gesture and can still report a
	 * fling.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override	
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The detector sees every touch before the views do. Normal dispatch is skipped only when
	    // the detector consumes the event, which here means a fling for which onFling returned
	    // true.
	    return (m_gesturedetector !=null && m_gesturedetector.onTouchEvent(ev))
	            ? true : super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Handles events that no view consumed by running them through the same detector.
	    return (m_gesturedetector !=null && m_gesturedetector.onTouchEvent(event))
	            ? true : super.onTouchEvent(event);
	}

}
