/*
 * Lays out the launcher's cards as a horizontal, centred LinearLayout inflated from cards_layout.
 * Each card ImageView listed in card_image_arr is tagged with its index, and its clicks and focus
 * changes go to this layout. The layout passes them on to the listeners given through the
 * overridden setters. Card indices 0 to 2 are top cards and 3 to 7 are bottom cards, each with
 * focused and unfocused sizes in static maps. Bottom panel 3 is shown only when the device model
 * has a caption. setCardData fills each card's image, and the bottom cards' titles, from a
 * SparseArray keyed by the same indices.
 */
package com.baidu.tv.bdlauncher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.tv.bdlauncher.CardItem;
import com.baidu.tv.bdlauncher.R;
import com.baidu.tv.utils.Logger;
import com.baidu.tv.utils.StringUtils;

import java.util.HashMap;

import unnamed.DeviceModels;

public class CardsLayout extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "HomeCardsLayout";
	
	// Card sizes by card index.
	public static final HashMap<Integer, IntPair> focusedCardSizes = new HashMap<Integer, IntPair>() ;
	public static final HashMap<Integer, IntPair> unfocusedCardSizes = new HashMap<Integer, IntPair>() ;

	/**
	 * Kept here rather than passed to the superclass, so only card views report through these
	 * listeners and the layout itself does not.
	 */
	private OnFocusChangeListener externalFocusListener;
	private OnClickListener externalClickListener;

	public CardsLayout(Context context) {
		super(context);
		initViews();
	}

	public CardsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CardsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	private void initCardSizes() {
		final Resources resources = getResources();
		final int defaultCardWidth_top_unfocused = resources.getDimensionPixelSize(R.dimen.top_card_width_unfocused);
		final int defaultCardHeight_top_unfocused = resources.getDimensionPixelSize(R.dimen.top_card_height_unfocused);
		final int defaultCardWidth_top_focused = resources.getDimensionPixelSize(R.dimen.top_card_width_focused);
		final int defaultCardHeight_top_focused = resources.getDimensionPixelSize(R.dimen.top_card_height_focused);
		
		// Indices 0 to 2 use the top-card dimensions.
		for (int i = 0; i <= 2; i++) {
			unfocusedCardSizes.put(i, new IntPair(defaultCardWidth_top_unfocused, defaultCardHeight_top_unfocused));
			focusedCardSizes.put(i, new IntPair(defaultCardWidth_top_focused, defaultCardHeight_top_focused));
		}
		
		final int defaultCardWidth_bottom_unfocused = resources.getDimensionPixelSize(R.dimen.bottom_card_width_unfocused);
		final int defaultCardHeight_bottom_unfocused = resources.getDimensionPixelSize(R.dimen.bottom_card_height_unfocused);
		final int defaultCardWidth_bottom_focused = resources.getDimensionPixelSize(R.dimen.bottom_card_width_focused);
		final int defaultCardHeight_bottom_focused = resources.getDimensionPixelSize(R.dimen.bottom_card_height_focused);
		
		// Indices 3 to 7 use the bottom-card dimensions.
		for (int i = 3; i <= 7; i++) {
			unfocusedCardSizes.put(i, new IntPair(defaultCardWidth_bottom_unfocused, defaultCardHeight_bottom_unfocused));
			focusedCardSizes.put(i, new IntPair(defaultCardWidth_bottom_focused, defaultCardHeight_bottom_focused));
		}
	}

	private void initViews() {
		// Sizes are filled before inflation, so the maps are ready once any card can take focus.
		initCardSizes();
		// Inflate cards layout.
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.cards_layout, this, true);

		TypedArray cardArr = getResources().obtainTypedArray(R.array.card_image_arr);
		for (int i = 0; i < cardArr.length(); ++i) {
			int cardId = cardArr.getResourceId(i, 0);
			ImageView imageView = (ImageView) findViewById(cardId);
			// The tag gives listeners the card's position, the same index that keys the size maps
			// and setCardData's array.
			imageView.setTag(i);// tag for index of card
			imageView.setOnClickListener(this);
			imageView.setOnFocusChangeListener(this);
		}
		// A TypedArray must be recycled once read, so it goes back to the resource pool.
		cardArr.recycle();
		
		String modelName = Build.MODEL;
		LinearLayout cards_bottom_panel_3 = (LinearLayout) findViewById(R.id.cards_bottom_panel_3);
		
		// Build.MODEL is lowercased before the lookup, so the caption table must use lowercase
		// keys.
		final String caption = DeviceModels.modelCaptions.get(modelName.toLowerCase());
		if (StringUtils.isEmpty(caption)) {
        	// A missing or empty caption hides panel 3.
        	cards_bottom_panel_3.setVisibility(View.GONE);
        	
        	final ImageView cardBottomImageView2 = (ImageView) findViewById(R.id.card_bottom_image_2);
        	final ImageView cardBottomImageView4 = (ImageView) findViewById(R.id.card_bottom_image_4);
        	// With panel 3 gone, bottom cards 2 and 4 are linked directly, so D-pad left and right
        	// skip the hidden gap.
        	cardBottomImageView2.setNextFocusRightId(R.id.card_bottom_image_4);
        	cardBottomImageView4.setNextFocusLeftId(R.id.card_bottom_image_2);
        } else {
        	cards_bottom_panel_3.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Every index in card_image_arr must have an item in cardList, since each one is dereferenced
	 * without a null check.
	 */
	public void setCardData(SparseArray<CardItem> cardList) {
		TypedArray cardArr = getResources().obtainTypedArray(R.array.card_image_arr);
		TypedArray cardTxtArr = getResources().obtainTypedArray(R.array.card_text_arr);
		
		for (int i = 0; i < cardArr.length(); ++i) {
			CardItem cardItem = cardList.get(i);
			Logger.info(TAG, "initImageViewAndText item "+ cardItem);
			
			int cardId = cardArr.getResourceId(i, 0);
			ImageView imageView = (ImageView) findViewById(cardId);
			imageView.setImageBitmap(cardItem.getImage());

			if (i >= 3) {
				// Text ids start at the first bottom card: card 3 uses text entry 0 and card 7
				// uses entry 4, while top cards 0 to 2 have no title view.
				int txtId = cardTxtArr.getResourceId(i - 3, 0);
				TextView textView = (TextView) findViewById(txtId);
				textView.setText(cardItem.getTitle());
			}
		}
		cardArr.recycle();
		cardTxtArr.recycle();
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		externalFocusListener = l;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		externalClickListener = l;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// With no outside listener set, card focus changes are dropped.
		if (externalFocusListener != null) {
			externalFocusListener.onFocusChange(v, hasFocus);
		}
	}

	@Override
	public void onClick(View v) {
		if (externalClickListener != null) {
			externalClickListener.onClick(v);
		}
	}

}
