/*
 * Lets the user build up to ten personal tags from ten preset words shown on screen. initTypes
 * seeds six tags into tagContainer, each with a RemoveTagListener. Tapping a preset copies its
 * text into a new tag in the container with an AddTagListener, then clears and disables the
 * preset. tagCount is recounted from the container's children before each add, so the limit covers
 * every child, seeded or added.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTypesActivity extends Activity implements View.OnClickListener{
	private List typeNames;
	private int tagCount = 0;
	private List typeViews;
	ViewGroup tagContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this .requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainpage_trendsfragment_mytypes);
		tagContainer = findViewById(R.id.myTypesTags);
		tagCount = tagContainer.getChildCount();
		initTypes();
	}
	
	private void addTypeViews(){
		// All ten preset views share this activity as their click handler, and onClick matches
		// them by id.
		typeViews = new ArrayList();
		TextView typeItem1 = findViewById(R.id.typeItem1);
		typeItem1.setOnClickListener(this);
		typeViews.add(typeItem1);
		
		TextView typeItem2 = findViewById(R.id.typeItem2);
		typeItem2.setOnClickListener(this);
		typeViews.add(typeItem2);
		
		TextView typeItem3 = findViewById(R.id.typeItem3);
		typeItem3.setOnClickListener(this);
		typeViews.add(typeItem3);
		
		TextView typeItem4 = findViewById(R.id.typeItem4);
		typeItem4.setOnClickListener(this);
		typeViews.add(typeItem4);
		
		TextView typeItem5 = findViewById(R.id.typeItem5);
		typeItem5.setOnClickListener(this);
		typeViews.add(typeItem5);
		
		TextView typeItem6 = findViewById(R.id.typeItem6);
		typeItem6.setOnClickListener(this);
		typeViews.add(typeItem6);	
				
		TextView typeItem7 = findViewById(R.id.typeItem7);
		typeItem7.setOnClickListener(this);
		typeViews.add(typeItem7);
		
		TextView typeItem8 = findViewById(R.id.typeItem8);
		typeItem8.setOnClickListener(this);
		typeViews.add(typeItem8);
		
		TextView typeItem9 = findViewById(R.id.typeItem9);
		typeItem9.setOnClickListener(this);
		typeViews.add(typeItem9);
		
		TextView typeItem10 = findViewById(R.id.typeItem10);
		typeItem10.setOnClickListener(this);
		typeViews.add(typeItem10);
		
		// Seeded tags get the same look as tags added in onClick: orange text, a delete icon on
		// the right, and bottom and right padding.
		for(int i=0;i<typeNames.size();i++){
			TextView typeItemUse = new TextView(this);
			typeItemUse.setText((CharSequence)typeNames.get(i));
			typeItemUse.setTextSize(14);
			typeItemUse.setTextColor(Color.parseColor("#fa5826"));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_trends_types_delete);
			// setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic
			// size is set first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			typeItemUse.setCompoundDrawables(null, null, drawable, null);   
			typeItemUse.setCompoundDrawablePadding(5);
			typeItemUse.setPadding(0, 0, 15, 15);
			tagContainer.addView(typeItemUse);
			typeItemUse.setOnClickListener(new RemoveTagListener(this,typeItemUse));
		}
		
		tagCount = tagContainer.getChildCount();
	}
	private void initTypes(){
		this.typeNames = new ArrayList();
		fillTypeNames();
		addTypeViews();
	}
	private void fillTypeNames(){
		// Six seeded tags; if the layout puts no children in the container, four more can be added
		// before the limit is reached.
		typeNames.add("我是逗逼");
		typeNames.add("白富美");
		typeNames.add("萝莉");
		typeNames.add("无敌美少女");
		typeNames.add("人傻钱多");
		typeNames.add("女汉子");
	}
	public void turnBack(View view){
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		tagCount = tagContainer.getChildCount();
		// Example: six seeded tags plus four added make ten children, so the next tap only shows
		// the toast.
		if(tagCount>=10){
			ToastUtil.show(this, "您只能添加10个标签");
		}else{
			TextView tagItemView = new TextView(this);
			tagItemView.setTextSize(14);
			tagItemView.setTextColor(Color.parseColor("#fa5826"));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_trends_types_delete);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tagItemView.setCompoundDrawables(null, null, drawable, null);   
			tagItemView.setCompoundDrawablePadding(5);
			tagItemView.setPadding(0, 0, 15, 15);
			
			TextView tagView = null;
			// Any id other than the ten presets yields a new empty TextView, which the empty-text
			// check below turns into a no-op.
			switch (v.getId()) {
			case R.id.typeItem1:
				tagView = findViewById(R.id.typeItem1);
				break;
			case R.id.typeItem2:
				tagView = findViewById(R.id.typeItem2);
				break;
			case R.id.typeItem3:
				tagView = findViewById(R.id.typeItem3);
				break;
			case R.id.typeItem4:
				tagView = findViewById(R.id.typeItem4);
				break;
			case R.id.typeItem5:
				tagView = findViewById(R.id.typeItem5);
				break;
			case R.id.typeItem6:
				tagView = findViewById(R.id.typeItem6);
				break;
			case R.id.typeItem7:
				tagView = findViewById(R.id.typeItem7);
				break;
			case R.id.typeItem8:
				tagView = findViewById(R.id.typeItem8);
				break;
			case R.id.typeItem9:
				tagView = findViewById(R.id.typeItem9);
				break;
			case R.id.typeItem10:
				tagView = findViewById(R.id.typeItem10);
				break;
			default:
				tagView = new TextView(this);
				break;
			}
			// Blank text means the preset was already used, since adding a tag clears the preset's
			// text.
			if(tagView.getText()==null||tagView.getText().toString().trim().equals("")){
			}else{
				tagItemView.setText(tagView.getText());
				// Disabling and clearing the preset stops the same word from being added twice.
				tagView.setClickable(false);
				tagView.setText(null);
				tagContainer.addView(tagItemView);
				tagItemView.setOnClickListener(new AddTagListener(this,tagItemView));
			}
		}
	}
}
