/*
 * Fluent builder that creates one TextView from a Context. Callers set its text, size, color,
 * gravity, line mode, ellipsis, left drawable and layout params in any order, then take it with
 * getTextView.
 */
package com.selnotor.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextViewBuilder {

	private TextView textView;
	public TextViewBuilder(Context context)	
	{
		textView=new TextView(context);
	}
	
	public TextViewBuilder singleLine()
	{
		textView.setSingleLine();
		return this;
	}
	
	public TextViewBuilder textSize(float size)
	{
		textView.setTextSize(size);
		return this;
	}
	
	public TextViewBuilder textColor(int color)
	{
		textView.setTextColor(color);
		return this;
	}
	
	public TextViewBuilder compoundDrawable(Drawable drawable)
	{
		// Places the drawable on the left only, sized to its intrinsic bounds, and sets no
		// drawable on the other three sides.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
		return this;
	}
	
	public TextViewBuilder ellipsize(TextUtils.TruncateAt truncateAt)
	{
		textView.setEllipsize(truncateAt);
		return this;
	}
	
	public TextViewBuilder layoutParams(ViewGroup.LayoutParams params)
	{
		textView.setLayoutParams(params);
		return this;
	}
	
	public TextViewBuilder text(String text)
	{
		textView.setText(text);
		return this;
	}
	
	/**
	 * Returns the same instance each time, so builder calls made afterwards still change the
	 * returned view.
	 */
	public TextView getTextView()
	{
		return textView;
	}
	
	public TextViewBuilder gravity(int gravity)
	{
		textView.setGravity(gravity);
		return this;
	}
}
