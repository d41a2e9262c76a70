/*
 * Runs the fill-in-the-blank board. An anchor index (0..13) and a choice index (0..2) together
 * name a picture, a sentence and a pronunciation sound, all resolved by the name choiceAACC, and
 * the sentence is shown with the anchor text replaced by a blank. Three TextCards, one of them
 * carrying the anchor, are placed into slots copied from placeholder views. Dropping the right
 * card on the blank plays fireworks and then moves on, while any other drop shows the card again.
 * Previous and next walk the choices and then the anchors in order, or jump at random when
 * randomized is on. Each board's anchor index is saved to shared preferences, so a start that does
 * not come from MainActivity resumes there.
 */
package com.cylalix.p03.fillblank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PlayBoardActivity extends Activity {
	/**
	 * Used on the areas around the blank: a card dropped there is shown again with the return
	 * sound. The local state is cast to TextCard, so every drag reaching these views must carry
	 * one.
	 */
	class JOnDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            TextCard card = (TextCard) event.getLocalState();

			switch (event.getAction()) {
			case DragEvent.ACTION_DROP:
	            card.setVisibility(View.VISIBLE);
	            TextCard.sound_return.play();
	            break;
			}
			// Returning true for every action, including ACTION_DRAG_STARTED, keeps the view
			// receiving the rest of the drag.
			return true;
		}   
	}

	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	Sound pronounce;
	AnimationDrawable fireworks;
	int cardidx; // TextCard 인덱스
	int answerId;
	int choiceidx = 0;
	/**
	 * Text of the current anchor string. It is compared with each card's anchor, blanked out of
	 * the sentence, and looked up in KOR_ALPHA to recover the index.
	 */
	String anchor;
	TextView textView; 

	static final int MAXCARDS = 3;
	/**
	 * Static, so the random mode outlives this activity instance; onBackPressed resets it.
	 */
	static boolean randomized = false;
	
	Vector<TextCard> cards = new Vector<TextCard>(MAXCARDS); // 선택된 TextCard 객체를 저장
	Vector<RelativeLayout.LayoutParams> layoutparams = new Vector<RelativeLayout.LayoutParams>(MAXCARDS); // TextCard를 위한 Layout 파라미터 저장
	private AdView adview; // 애드몹
	
	/**
	 * Fills cards with choicenum cards. Slot 0 starts as the anchor, and each later slot takes a
	 * random index in 0..13 that differs from the anchor and from the previous pick; the anchor is
	 * then swapped into a random slot. For three cards this makes all three distinct; e.g. anchor
	 * 4 with picks 9 then 2 gives [4, 9, 2], and a swap index of 2 gives [2, 9, 4].
	 */
	private void selectTextCards(int anchoridx, int choicenum) {
		Random rand = new Random();
		int[] randpool = new int[choicenum];
		int idx, temp_idx;
		String temp_choice;
		
		temp_idx = anchoridx;
		randpool[0] = anchoridx;
		for (int k = 1; k < choicenum; k++) {
			idx = Math.abs(rand.nextInt()) % 14;
			if ((idx == anchoridx) || (idx == temp_idx)) { k--; continue; }
			randpool[k] = idx;
			temp_idx = idx;
		}
		idx = Math.abs(rand.nextInt()) % choicenum;
		randpool[0] = randpool[idx];
		randpool[idx] = anchoridx;
		
		cards.removeAllElements();
		for (int k = 0; k < choicenum; k++) {
			temp_choice = getResources().getString(getResources().getIdentifier(String.format("anchor%02d", randpool[k]), "string", getPackageName()));			 
			cards.add(TextCardFactory.getCard(temp_choice));
		}		
	}
	
	private void removeTextCards() {
		RelativeLayout lo_board = (RelativeLayout) findViewById(R.id.layout_playboard);
		TextCard card; 

		for (Enumeration<TextCard> e = cards.elements() ; e.hasMoreElements() ;) {
		    card = e.nextElement();
		    // Detaching lets the card views be added to another parent later, since a view can
		    // have only one parent.
		    lo_board.removeView(card);
		}
	}
	
	private void showTextCards(int choicenum) {
		int cardid;
		RelativeLayout loboard = (RelativeLayout) findViewById(R.id.layout_playboard);
		// Removes whatever now holds the iv_card ids, which are the previous round's cards,
		// because addView fails for a view that already has a parent.
		for (int k = 0; k < choicenum; k++) {
			cardid = getResources().getIdentifier("iv_card" + k, "id", getPackageName());
			if (cardid != 0) {
				TextCard card = (TextCard)findViewById(cardid);
				if (card != null) {
					((RelativeLayout) card.getParent()).removeView(card);
				}
			}
		}
					
		for (int k = 0; k < choicenum; k++) {
			TextCard card = cards.get(k);
			// Slot k gets the layout params saved from placeholder k and takes that slot's id, so
			// the next call finds and removes it.
			card.setLayoutParams(layoutparams.get(k));
			card.setId(getResources().getIdentifier("iv_card" + k, "id", getPackageName()));
			loboard.addView(card);
			card.setVisibility(View.VISIBLE);
		}
	}

	private void prepareFireworks() {
		if (fireworks != null) fireworks.setVisible(true, true);
		ImageView iv = (ImageView)findViewById(R.id.iv_fireworks);
        FrameLayout lo_anchor = (FrameLayout) findViewById(R.id.layout_anchor);
        // The blanked sentence is replaced by a new view with the full answer text; the textView
        // field still points at the removed view.
        lo_anchor.removeView(this.textView);
        TextView textView = new TextView(this);
        textView.setText(answerId);
        textView.setTextSize(45);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lo_anchor.addView(textView);
		if (iv != null) {
			iv.setBackgroundResource(R.anim.fireworks);
    		fireworks = (AnimationDrawable) iv.getBackground();
			// When the fireworks finish, the background is cleared and the next board is set up,
			// so a correct answer advances automatically.
			fireworks.setCallback( new AnimationDrawableCallback(fireworks, iv) {
				@Override
				public void onAnimationComplete() {
					mWrappedCallback.setBackgroundResource(0);
					setupNextPlayBoard();
				}});
		}
	}

	void handleCorrect() {
		prepareFireworks();
		fireworks.start();
		// The pronunciation plays one second after the fireworks start; cancelling inside the task
		// ends the timer's thread after that single run.
		final Timer timer = new Timer();
		TimerTask delay = new TimerTask() {
		    @Override
		    public void run() {
					pronounce.play();							
					timer.cancel();
		    }
		};

		timer.schedule(delay, 1000);
	}
	
	private void setupDragDropListeners() {
		// 카드가 놓이면 제자리로 돌려보내는 리스너 설치
        ((RelativeLayout)findViewById(R.id.layout_buttons)).setOnDragListener(new JOnDragListener());
        ((RelativeLayout)findViewById(R.id.layout_playboard)).setOnDragListener(new JOnDragListener());
        ((RelativeLayout) findViewById(R.id.layout_blanktop)).setOnDragListener(new JOnDragListener());
        
        // 빈칸 문제 영역 리스너 설치
        ((FrameLayout)findViewById(R.id.layout_anchor)).setOnDragListener(new View.OnDragListener() {
            public boolean onDrag(View v, DragEvent event) {           	
                TextCard card = (TextCard) event.getLocalState();
    			Context context = getApplicationContext();

                switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
					// 정답 카드가 들어오면 진동
					if (card.anchor.equals(anchor)) {
						Vibrator vib = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
						vib.vibrate(150);
					}
    				break;
                case DragEvent.ACTION_DROP:
    				// Cards are matched by anchor text, not by object, so any card whose anchor
    				// equals the current one counts as correct.
    				if (card.anchor.equals(anchor)) {
						TextCard.sound_match.play();
						handleCorrect();
    				}
    				else {
    					TextCard.sound_return.play(); 
    					card.setVisibility(View.VISIBLE);
    				}
                    break;
                }
                return true;
            }
        });  
	}
	
	private void setupNavigatorListeners() {
        Button button = (Button)findViewById(R.id.btn_before);
        button.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  setupPrevPlayBoard();
			   }
       });

        button = (Button)findViewById(R.id.btn_next);
        button.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  setupNextPlayBoard();
			   }
        });

        button = (Button)findViewById(R.id.btn_random);
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
			  public void onClick(View v) {
        		randomized = !randomized;
        		((Button)findViewById(R.id.btn_random)).setBackgroundResource(
        				randomized ? R.drawable.random_off : R.drawable.random_on);
			   }
        });
	}
	
	private void setupAdMob() {
		adview = new AdView(this);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.layout_blanktop);
        rl.setGravity(Gravity.CENTER_HORIZONTAL);        
        rl.addView(adview);
        adview.setAdSize(AdSize.BANNER); 
        adview.setAdUnitId(AD_UNIT_ID);
        AdRequest adreq = new AdRequest.Builder().build();
        adview.loadAd(adreq);
	}

	/**
	 * Callers must set anchor and choiceidx first. E.g. anchor index 3 with choice 1 builds the
	 * name choice0301 and uses it for the drawable, the string and the raw sound, keeping the
	 * string id in answerId for prepareFireworks.
	 */
	private void setupPlayBoard(int anchoridx) {
        ((Button)findViewById(R.id.btn_random)).setBackgroundResource(
				randomized ? R.drawable.random_off : R.drawable.random_on);

		FrameLayout lo_anchor = (FrameLayout) findViewById(R.id.layout_anchor);
		lo_anchor.removeAllViews();
		
        int drawableId = getResources().getIdentifier(String.format("choice%02d%02d", anchoridx, choiceidx), "drawable", getPackageName());
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(drawableId);
        
        textView = new TextView(this);
        answerId = getResources().getIdentifier(String.format("choice%02d%02d", anchoridx, choiceidx), "string", getPackageName());
        String text = getResources().getString(answerId);
        // String.replace blanks every occurrence of the anchor in the sentence.
        String blanked = text.replace(anchor, "[  ]");        
        textView.setText(blanked);
        textView.setTextSize(45);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lo_anchor.addView(imageView);
        lo_anchor.addView(textView);
        
		ImageView iv = (ImageView)findViewById(R.id.iv_fireworks);
		iv.setImageBitmap(null);
				
        pronounce = new Sound(this, getResources().getIdentifier(String.format("choice%02d%02d", anchoridx, choiceidx), "raw", getPackageName()));

		selectTextCards(anchoridx, MAXCARDS);
		showTextCards(MAXCARDS);

        // 저장
		SharedPreferences pref = getSharedPreferences("quat.edu.hjjak.pref", MODE_PRIVATE);
		SharedPreferences.Editor editor;
  		editor = pref.edit();
  		editor.putInt("anchoridx", anchoridx);
  		editor.putInt("cardidx", cardidx);
  		editor.commit();
	}
	private void setupRandomPlayBoard() {
		int anchoridx;
        Random rand = new Random();
        
        // play board 변경
        anchoridx = Math.abs(rand.nextInt()) % 14;        
        anchor = getResources().getString(getResources().getIdentifier(String.format("anchor%02d", anchoridx), "string", getPackageName()));        
        choiceidx = Math.abs(rand.nextInt()) % 3; 

		setupPlayBoard(anchoridx);				
	}

	private void setupPrevPlayBoard() {
		int anchoridx;
		if (randomized) {
			setupRandomPlayBoard();
		}
		else {
	        // The index is recovered from the anchor text, which relies on the anchor strings
	        // being KOR_ALPHA's characters in the same order; indexOf gives -1 for anything else.
	        anchoridx = MainActivity.KOR_ALPHA.indexOf(anchor);
	        
	        if (choiceidx == 0) {
	        	// Adding 14 before the modulo keeps the result non-negative: from anchor 0, choice
	        	// 0 this goes to anchor 13, choice 2.
	        	anchoridx = (anchoridx + 14 - 1) % 14;
	        	anchor = getResources().getString(getResources().getIdentifier(String.format("anchor%02d", anchoridx), "string", getPackageName()));
	        	choiceidx = 3-1;
	        }
	        else {
	        	choiceidx--;
	        }
	        
	        setupPlayBoard(anchoridx);				
		}
	}

	private void setupNextPlayBoard() {
		int anchoridx;
		if (randomized) {
			setupRandomPlayBoard();
		}
		else {
	        anchoridx = MainActivity.KOR_ALPHA.indexOf(anchor);

	        if (choiceidx == 2) {
	        	// After the last choice of the last anchor (13, 2) this wraps to anchor 0, choice
	        	// 0.
	        	anchoridx = (anchoridx + 1) % 14;
	        	anchor = getResources().getString(getResources().getIdentifier(String.format("anchor%02d", anchoridx), "string", getPackageName()));
	        	choiceidx = 0;
	        }
	        else {
	        	choiceidx++;
	        }
	        
	        setupPlayBoard(anchoridx);
		}
	}

	// 레이아웃의 카드 자리에서 Layout 파라미터를 저장하고 자리표시 뷰는 제거
	private void layoutPlayBoard() {
		for (int k = 0; k < MAXCARDS; k++) {
			int r = getResources().getIdentifier("iv_card" + k, "id", getPackageName());
			if (r != 0) {
				ImageView iv = (ImageView)findViewById(r);
				// Params are stored in slot order so showTextCards can use layoutparams.get(k) for
				// card k; the placeholders are then removed so their ids are free for the cards.
				layoutparams.add( (RelativeLayout.LayoutParams) iv.getLayoutParams());
		    	((RelativeLayout) iv.getParent()).removeView(iv);
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
        boolean frommain = b.getBoolean("from_main", false);
        SharedPreferences pref = getSharedPreferences("quat.edu.hjjak.pref", MODE_PRIVATE);
        // MainActivity puts no cardidx, so getInt gives 0 in that case.
        int anchoridx = b.getInt("anchoridx");
        cardidx = b.getInt("cardidx");       

		if (frommain) {
			// 초기화 하기
	  		SharedPreferences.Editor editor = pref.edit();
	  		editor.clear();
	  		editor.putInt("anchoridx", anchoridx);
	  		editor.putInt("cardidx", cardidx);
	  		editor.commit();

			// Flips from_main in this activity's intent, so later reads of the intent take the
			// restore branch.
			b.putBoolean("from_main", false);
			getIntent().putExtras(b);		
				
			// TextCard 객체를 여기서 생성한다
			TextCardFactory.create(this);				
		}
		else {
	        anchoridx = pref.getInt("anchoridx", anchoridx);
	        cardidx = pref.getInt("cardidx", cardidx);
		}
		anchor = getResources().getString(getResources().getIdentifier(String.format("anchor%02d", anchoridx), "string", getPackageName()));                

        setContentView(R.layout.playboard);
        
        // layoutPlayBoard must run after setContentView and before setupPlayBoard, whose
        // showTextCards reads the saved slot params.
        layoutPlayBoard();
		setupDragDropListeners();
		setupNavigatorListeners();
		setupAdMob();
        
		setupPlayBoard(anchoridx);
    }

	@Override
    public void onPause() {
		if (adview != null) adview.pause();
        super.onPause();
    }

	@Override
    public void onResume() {
        super.onResume();
        if (adview != null) adview.resume();
    }

	@Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // randomized is static, so it is reset here for the next board opened from the start
        // screen.
        randomized = false;
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.finish();
        overridePendingTransition(0, 0);
        this.startActivity(intent);
    }

	@Override
    public void onConfigurationChanged(Configuration newconf) {
        super.onConfigurationChanged(newconf);
    }
    
    @Override
    protected void onDestroy() {        
    	// 카드 뷰 제거
    	removeTextCards();

    	// 광고 해제
    	if (adview != null) adview.destroy();
    	super.onDestroy();
    	
    }
}
