/*
 * Draws an EditText's content as a row of square boxes with one character centered in each, either
 * as typed or masked with "*". A blinking vertical cursor marks the next empty box. The
 * constructor reads box metrics and colours from styled attributes and starts a CursorBlinker that
 * redraws the view every 500 ms. onTextChanged caches the text and its length for onDraw, and
 * onMeasure sizes the view from the same box count and box size.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.tortavex.StyleableAttrs;

import com.evernote.database.dao.DimensionUtil;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

public class TradeCodeInputView extends AppCompatEditText {
	private int borderColor;
	private float borderWidth;

	/**
	 * The constructor overwrites this 4 with the attribute value, which falls back to 6 when
	 * unset.
	 */
	private int passwordLength = 4;
	private int passwordColor;
	private float passwordTextSize;

	private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private CursorBlinker cursorBlinker;
	private String text;
	private boolean pwdVisible = true;
	private List<RectF> boxRects;

	private float boxSize;
	private float boxSpacing;
	/**
	 * Holds the text length as last seen by onTextChanged; it picks the box that gets the cursor.
	 */
	private int textLength = 0;

	private float cursorWidth;
	private int cursorHeight;
	private TextChangeListener textChangeListener;

	public TradeCodeInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int btnColor = context.getResources().getColor(R.color.yxcommon_day_ffdedede);

		float default_border_width = DimensionUtil.dpToPx(context, 1.0F);
		float default_border_radius = DimensionUtil.dpToPx(context, 2.0F);

		int default_password_color = context.getResources().getColor(R.color.yxcommon_day_ff333333_7);
		float default_password_width = DimensionUtil.dpToPx(context, 36.0F);
		float default_password_radius = DimensionUtil.dpToPx(context, 2.0F);
		float defaultBoxSize = DimensionUtil.dpToPx(context, 36.0F);
		float defaultBoxSpacing = DimensionUtil.dpToPx(context, 10.0F);
		float defaultTextSize = DimensionUtil.dpToPx(context, 18.0F);

		// Attributes are read by index into StyleableAttrs.TRADE_CODE_INPUT_VIEW, so each index
		// must match that array's order. Each default applies only when the attribute is unset.
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				attrs, StyleableAttrs.TRADE_CODE_INPUT_VIEW, 0, 0);
		try {
			borderColor = styledAttributes.getColor(0, btnColor);
			borderWidth = styledAttributes.getDimension(2, default_border_width);
			styledAttributes.getDimension(1, default_border_radius);
			passwordLength = styledAttributes.getInt(4, 6);
			passwordColor = styledAttributes.getColor(3, default_password_color);
			styledAttributes.getDimension(9, default_password_width);
			styledAttributes.getDimension(5, default_password_radius);

			boxSize = styledAttributes.getDimension(8, defaultBoxSize);
			boxSpacing = styledAttributes.getDimension(8, defaultBoxSpacing);
			passwordTextSize = styledAttributes.getDimension(6, defaultTextSize);
		} finally {
			styledAttributes.recycle();
		}

		cursorWidth = DimensionUtil.dpToPx(context, 1f);
		cursorHeight = DimensionUtil.dpToPx(context, 17f);

		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
		cursorPaint.setColor(getResources().getColor(R.color.yxcommon_day_232293));
		cursorPaint.setStrokeWidth(cursorWidth);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		passwordPaint.setColor(passwordColor);
		passwordPaint.setTextSize(passwordTextSize);

		boxRects = new ArrayList();
		// Posted once here; from then on CursorBlinker reposts itself on the view every 500 ms.
		Handler handler = new Handler();
		cursorBlinker = new CursorBlinker();
		handler.post(cursorBlinker);
		// The framework cursor is hidden because onDraw paints its own.
		setCursorVisible(false);
	}

	/**
	 * Sums each glyph's width rounded up to a whole pixel, so widths 7.2 and 8.1 give 8 + 9 = 17.
	 * Null or empty text gives 0.
	 */
	public int measureTextWidth(Paint paint, String text) {
		int iRet = 0;
		if (text != null && 0 < text.length()) {
			int len = text.length();
			float[] widths = new float[len];
			paint.getTextWidths(text, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// boxRects is rebuilt on every draw, so it matches the current passwordLength.
		this.boxRects.clear();
		int leftOffset;
		int startX = leftOffset = (int) 0.0F;
		int startY = (int) 0.0F;

		int j;
		for (j = 0; j < this.passwordLength; ++j) {
			RectF rect = new RectF((float) startX, (float) startY, this.boxSize + (float) startX, this.boxSize + (float) startY);
			this.boxRects.add(rect);
			canvas.drawRoundRect(rect, 0.0F, 0.0F, this.borderPaint);
			// Box lefts step by boxSize + boxSpacing and are truncated to whole pixels. A 36 px
			// box with 10 px spacing puts boxes at 0, 46 and 92.
			startX = (int) ((float) startX + this.boxSize + this.boxSpacing);
		}

		// From here startX holds the horizontal center of the current box. Each character is
		// shifted left by half its measured width so it sits centered there.
		startX = leftOffset + (int) this.boxSize / 2;

		int i;
		String temp;
		float textWidth;
		float textX;
		float textY;
		if (this.pwdVisible) {
			for (i = 0; i < this.text.length(); ++i) {
				temp = this.text.substring(i, i + 1);
				textWidth = TextUtils.isEmpty(temp) ? 0.0F : ((float) (this.measureTextWidth(this.passwordPaint, temp) / 2));
				textX = (float) startX - textWidth;
				// The baseline sits half a text size below the box's middle. The masked branch
				// below adds 5 px more.
				textY = this.boxSize / 2.0F + this.passwordTextSize / 2.0F;
				canvas.drawText(temp, textX, textY, this.passwordPaint);
				startX = (int) ((float) startX + this.boxSize + this.boxSpacing);
			}
		} else {

			for (i = 0; i < this.text.length(); ++i) {
				temp = this.text.substring(i, i + 1);
				textWidth = TextUtils.isEmpty(temp) ? 0.0F : ((float) (this.measureTextWidth(this.passwordPaint, "*") / 2));
				textX = (float) startX - textWidth;
				textY = this.boxSize / 2.0F + this.passwordTextSize / 2.0F + 5.0F;
				canvas.drawText("*", textX, textY, this.passwordPaint);
				startX = (int) ((float) startX + this.boxSize + this.boxSpacing);
			}
		}

		// toggle() flips on every draw, so the cursor shows on alternate redraws, and redraws
		// caused by typing flip it too. Nothing is drawn once every box is filled.
		if (this.textLength < this.passwordLength && this.cursorBlinker.toggle()) {
			i = (int) this.boxSize;
			// vertical position of the cursor inside the box
			int lineTop = androidx.appcompat.widget.a_2.l(i, this.cursorHeight, 2, startY);
			// The cursor goes at the center of the box at index textLength. A boxSize of 36,
			// spacing of 10 and two characters give 18 + 46 * 2 = 110.
			j = (i + (int) this.boxSpacing) * this.textLength;
			int cursorCenterX = (int) this.boxSize / 2 + startY + j;
			float cursorX = (float) cursorCenterX;
			canvas.drawLine(cursorX, lineTop, cursorX, this.cursorHeight + lineTop, this.cursorPaint);
		}

	}

	@SuppressWarnings({"SuspiciousNameCombination", "IntegerDivisionInFloatingPointContext"})
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size computed by super is replaced below. The height is one box, and the width is
		// derived from the box count, spacing and box size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = androidx.appcompat.app.a_2.h(this.passwordLength, -1, (int) this.boxSpacing, (int) this.boxSize * this.passwordLength);
		int height = (int) this.boxSize;
		this.setMeasuredDimension((int) 0.0F * 2 + width, (int) 0.0F * 2 + height);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The listener is called before text and textLength are updated, so during that call this
		// view still holds the previous values.
		if (this.textChangeListener != null) {
			this.textChangeListener.onTextChanged(text, start, lengthBefore, lengthAfter);
		}
		this.text = text.toString();
		if (this.text.length() > 0) {
			this.textLength = this.text.length();
		} else {
			this.textLength = 0;
		}

		postInvalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		this.borderPaint.setColor(borderColor);
		invalidate();
	}

	public void setBorderRadius(float borderRadius) {
		invalidate();
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		this.borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	public void setPasswordColor(int passwordColor) {
		this.passwordColor = passwordColor;
		this.passwordPaint.setColor(passwordColor);
		invalidate();
	}

	public void setPasswordLength(int passwordLength) {
		this.passwordLength = passwordLength;
		invalidate();
	}

	public void setPasswordRadius(float passwordRadius) {
		invalidate();
	}

	public void setPasswordWidth(float passwordWidth) {
		this.passwordPaint.setStrokeWidth(passwordWidth);
		invalidate();
	}

	/**
	 * No redraw is requested here; the change appears at the blinker's next redraw.
	 */
	public void setPwdVisible(boolean pwdVisible) {
		this.pwdVisible = pwdVisible;
	}

	public void setTextChangeListener(TextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	/**
	 * Changes the number of boxes drawn (passwordLength); textLength is left to onTextChanged.
	 */
	public void setTextLength(int textLength) {
		this.passwordLength = textLength;
		this.postInvalidate();
	}

	/**
	 * Drives the cursor. run() redraws the host and reschedules itself 500 ms later, while
	 * toggle(), called from onDraw, flips a visibility flag that starts false.
	 */
	private class CursorBlinker implements Runnable {
		private boolean cursorVisible;

		private CursorBlinker() {
			this.cursorVisible = false;
		}

		public boolean toggle() {
			this.cursorVisible = !this.cursorVisible;
			return this.cursorVisible;
		}

		@Override
		public void run() {
			TradeCodeInputView.this.postInvalidate();
			TradeCodeInputView.this.postDelayed(this, (long) 500);
		}
	}

	public interface TextChangeListener {
		void onTextChanged(CharSequence sequence, int start, int lengthBefore, int lengthAfter);
	}
}
