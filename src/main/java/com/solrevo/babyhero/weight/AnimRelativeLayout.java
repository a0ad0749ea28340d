/*
 * Builds a round tile for one of the five TYPE kinds, fills its child views by kind, and slides
 * the whole tile in and out of view. initData must run first, because setData, enterAnim and
 * exitAnim switch on the type it stores, and switching on a null type throws a
 * NullPointerException. enterAnim and exitAnim get a per-kind offset from getMovePoint and pass it
 * to translateAnimation. On entry, alphaAnimation also fades in the inner layout.
 */
package com.solrevo.babyhero.weight;

import android.content.Context;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.utils.DensityUtils;
import com.solrevo.babyhero.utils.ScreenUtils;

public class AnimRelativeLayout extends LinearLayout {

	private ImageView ivIcon;
	private TextView tvData;
	private TextView tvSwitch;
	private ImageView ivSetting;
	private LinearLayout lLayout;
	/**
	 * Only the first enterAnim uses the 2000 ms slide; after that it is false, so later entrances
	 * take 1000 ms.
	 */
	private boolean isFirst = true;
	/**
	 * Read once in init and used by getMovePoint for the security and setting offsets, so a later
	 * change of screen width is not picked up.
	 */
	private int mScreenWidth;


	public TYPE type;// 安全 睡时 被子 运动 设置
	private Context mContext;

	public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Each constructor calls its super constructor and then init once, so the layout is inflated
	 * once.
	 */
	public AnimRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public AnimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;

		this.mScreenWidth = ScreenUtils.getScreenWidth(mContext);

		View.inflate(mContext,R.layout.animlayout, this);
		tvData = (TextView) findViewById(R.id.animll_data);
		ivIcon = (ImageView) findViewById(R.id.animll_icon);
		tvSwitch = (TextView) findViewById(R.id.animll_switch);
		ivSetting = (ImageView) findViewById(R.id.animll_setting);
		lLayout = (LinearLayout) findViewById(R.id.animll_layout);


		setGravity(Gravity.CENTER);


	}


	/**
	 * 初始化类型
	 * @param _type
	 */
	public void initData(TYPE _type) {
		this.type = _type;

		// Only security makes tvSwitch visible and only setting hides views; the other cases leave
		// visibility as it already was.
		switch (_type) {
			case sport:
				tvData.setText(R.string.sport_lv1);
				tvSwitch.setText(mContext.getString(R.string.sport_data_str,"0"));
				ivIcon.setBackgroundResource(R.mipmap.icon_run);
				setBackgroundResource(R.drawable.circle_sport);
				break;
			case quilt:
				tvData.setText(R.string.quilt);
				tvSwitch.setText(R.string.open_not);
				ivIcon.setBackgroundResource(R.mipmap.icon_quilt);
				setBackgroundResource(R.drawable.circle_quilt);
				break;
			case security:
				tvData.setText(R.string.security);
				tvSwitch.setText(R.string.open_not);
				ivIcon.setBackgroundResource(R.mipmap.icon_protect);
				tvSwitch.setVisibility(VISIBLE);
				setBackgroundResource(R.drawable.circle_security);
				break;
			case sleeptime:
				tvData.setText("睡眠");
				tvSwitch.setText(R.string.sleeptime_title);
				ivIcon.setBackgroundResource(R.mipmap.icon_sleep);
				setBackgroundResource(R.drawable.circle_sleeptime);
				break;
			case setting:
				ivIcon.setVisibility(GONE);

				tvData.setVisibility(GONE);
				tvSwitch.setVisibility(GONE);

				ivSetting.setVisibility(VISIBLE);

				setBackgroundResource(R.drawable.circle_setting);
				break;
			default:
				break;
		}

	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(int data) {
		// Only sport and sleeptime use the value. For sport, the first threshold it exceeds picks
		// the level: for example, 120 is not over 200 or 150 but is over 100, so it shows lv3; 50
		// or less shows lv1.
		switch (type) {
			case sport:
				if(data > 200){
					tvData.setText(R.string.sport_lv5);
				}else if(data > 150){
					tvData.setText(R.string.sport_lv4);
				}else if(data > 100){
					tvData.setText(R.string.sport_lv3);
				}else if(data > 50){
					tvData.setText(R.string.sport_lv2);
				}else{
					tvData.setText(R.string.sport_lv1);
				}

				tvSwitch.setText(mContext.getString(R.string.sport_data_str,data));
				break;
			case sleeptime:
				// data is read as minutes: 135 gives 135/60 = 2 and 135%60 = 15, so the text is 2,
				// then the hour string, then 15, then the minute string.
				String datastr = data/60+mContext.getString(R.string.hour)+data%60+mContext.getString(R.string.min);
				int hourIdx = datastr.indexOf("时");
				Spannable WordtoSpan = new SpannableString(datastr);

				// Numbers get 30 dip and units get 14 dip. The spans assume the hour string
				// contains the searched character and the minute string is one character long. If
				// the character is missing, indexOf returns -1 and setSpan throws on the negative
				// start.
				WordtoSpan.setSpan(new AbsoluteSizeSpan(30, true), 0, hourIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), hourIdx, (hourIdx+1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(30, true), hourIdx+1, datastr.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), datastr.length()-1, datastr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				tvData.setText(WordtoSpan);
				break;
			default:
				break;
		}



	}

	/**
	 * 设置开关状态
	 * @param isOpen
	 */
	public void setSwitch(boolean isOpen) {
		if(isOpen){
			tvSwitch.setText(R.string.open);
		}else {
			tvSwitch.setText(R.string.open_not);
		}
	}

	public void enterAnim() {
		lLayout.setVisibility(VISIBLE);
		alphaAnimation(lLayout, 0, 1);

		// The offset is where the slide starts, relative to the tile's laid-out place; it always
		// ends at 0,0.
		int fromX = getMovePoint().x;
		int fromY = getMovePoint().y;

		if (isFirst) {
			translateAnimation(fromX, 0, fromY, 0, 2000);
		} else {
			translateAnimation(fromX, 0, fromY, 0, 1000);
		}
		isFirst = false;
	}

	public void exitAnim() {

		// The inner layout is hidden at once, while the whole view slides out; enterAnim shows it
		// again and fades it in.
		lLayout.setVisibility(GONE);

		// The slide runs from the laid-out place to the same per-kind offset that enterAnim starts
		// from.
		int toX = getMovePoint().x;
		int toY = getMovePoint().y;

		translateAnimation(0, toX, 0, toY, 1000);
	}

	private void dataAlpha(float start,float end){
		alphaAnimation(tvData, start, end);
		alphaAnimation(ivIcon, start, end);
	}

	/**
	 * Values are pixel offsets from the laid-out position. security moves by half the screen
	 * width, and setting moves by the full width plus 50 dp.
	 */
	private Point getMovePoint() {
		Point p = new Point();

		switch (type) {
			case sport:
				p.x = -DensityUtils.dp2px(mContext, 300);
				p.y = DensityUtils.dp2px(mContext, 60);
				break;
			case quilt:
				p.x =  DensityUtils.dp2px(mContext, 200);
				p.y = -DensityUtils.dp2px(mContext, 30);
				break;
			case security:
				p.x = (int) (mScreenWidth*0.5);
				p.y = -DensityUtils.dp2px(mContext, 200);
				break;
			case sleeptime:
				p.x = -DensityUtils.dp2px(mContext, 200);
				p.y =  DensityUtils.dp2px(mContext, 30);
				break;
			case setting:
				p.x = mScreenWidth+ DensityUtils.dp2px(mContext, 50);
				p.y = 0;
				break;
			default:
				break;
		}

		return p;
	}

	// 定义五种动画的类型
	public enum TYPE {
		security, sleeptime, quilt, sport, setting
	}


	/**
	 * 渐变动画
	 * @param view
	 * @param from
	 * @param to
	 */
	public void alphaAnimation(View view, float from, float to) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		// fillAfter keeps the end alpha after the animation finishes, without changing the view's
		// visibility.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1000);
		view.setAnimation(alphaAnimation);
		alphaAnimation.startNow();
	}

	/**
	 * 平移动画
	 * @param fromXDelta
	 * @param toXDelta
	 * @param fromYDelta
	 * @param toYDelta
	 * @param duration
	 */
	public void translateAnimation(float fromXDelta, float toXDelta,
	                               float fromYDelta, float toYDelta, int duration) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(duration);
		// fillAfter keeps the tile drawn at the end offset after exitAnim until the next slide
		// starts. The layout position itself is never changed.
		translateAnimation.setFillAfter(true);
		this.setAnimation(translateAnimation);
		translateAnimation.startNow();
	}
}
