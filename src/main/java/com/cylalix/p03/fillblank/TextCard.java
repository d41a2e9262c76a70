/*
 * Builds a draggable card view that shows one image, carries an anchor string and starts a
 * plain-text drag when pressed. The main constructor stacks an ImageView and an empty TextView in
 * the frame, lazily creates three sounds shared by every card, and installs a touch listener that
 * plays the grasp sound, starts the drag and hides the card once the drag has begun.
 */
package com.cylalix.p03.fillblank;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextCard extends FrameLayout {
    static Sound sound_grasp; // 카드 집는 소리
    static Sound sound_return; // 카드 복귀 소리
    static Sound sound_match; // 카드 맞추기 소리

    /**
     * Leaves anchor, imageView and textView null and adds no children or touch listener.
     */
    TextCard(Context context) {
        super(context);
    }

    TextCard(Context context, String anchor, int rid_drawable) {
        super(context);
        String text = "";

        // The sounds are static, so only the first card constructed creates them and every later
        // card reuses those same instances.
        if (sound_grasp == null) { // 카드 집는 소리
            sound_grasp = new Sound(context, R.raw.grasp);
        }
        if (sound_return == null) { // 카드 복귀 소리
            sound_return = new Sound(context, R.raw.returnpic);
        }
        if (sound_match == null) { // 카드 맞추기 소리
            sound_match = new Sound(context, R.raw.ok);
        }

        this.anchor = anchor;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        Drawable drawable = getResources().getDrawable(rid_drawable); // 카드 이미지

        imageView = new ImageView(context);
        imageView.setImageDrawable(drawable); // 한자 리소스 지정

        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(20);

        addView(imageView); // 이미지 뷰
        addView(textView); // 텍스트 뷰

        // The tag is the empty text, so the drag clip built below carries an empty string as both
        // its label and its item.
        setTag(text);
        setOnTouchListener(new View.OnTouchListener() { // 드래그 시작(리스너)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sound_grasp.play();

                    ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
                    DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
                    // The card view itself is passed as local state so a drop handler can identify
                    // which card was dragged; the card is hidden only when the drag actually
                    // started.
                    if (v.startDrag(data, shadowBuilder, v, 0)) {
                        v.setVisibility(View.INVISIBLE);
                    }
                    // Consuming ACTION_DOWN claims the gesture for this card; every other action
                    // falls through and returns false.
                    res = true;
                }
                return res;
            }
        });
    }

    String anchor; // 엔카
    ImageView imageView; // 한자 영상
    TextView textView; // 텍스트 정답
}
