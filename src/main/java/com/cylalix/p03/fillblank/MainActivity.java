/*
 * Start screen that clears any previous TextCard set and wires one button per character of
 * KOR_ALPHA to open PlayBoardActivity on that character's index. An info button opens
 * BonusActivity. Each launch finishes this activity first and suppresses the transition animation.
 */
package com.cylalix.p03.fillblank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

public class MainActivity extends Activity {
	public static final String KOR_ALPHA = "가나다라마바사아자차카타파하";
	HashMap<String, Button> buttonmap = new HashMap<String, Button>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// PlayBoardActivity rebuilds the cards through TextCardFactory.create when it is
    		// opened with from_main set.
    		TextCardFactory.destroy();
    	  setContentView(R.layout.activity_main);
    	  // KOR_ALPHA has 14 characters, so the layout needs buttons named btn0 to btn13.
    	  for (int k = 0; k < KOR_ALPHA.length(); k++) {
    		  String alpha = KOR_ALPHA.substring(k, k+1);
    		  int btnid = getResources().getIdentifier("btn" + k, "id", getPackageName());
    		  Button button = (Button) findViewById(btnid);
    		  class JOnClickListener implements View.OnClickListener  {
    			  int anchoridx;
    			  /**
    			   * Keeps its own copy of k, which PlayBoardActivity reads as the anchor index.
    			   */
    			  JOnClickListener(int idx) { anchoridx = idx; }
    			  public void onClick(View v) {
    				  Intent intent = new Intent(MainActivity.this, PlayBoardActivity.class);
    				  Bundle b = new Bundle();
    				  System.out.println("anchoridx: " + anchoridx);
    				  b.putInt("anchoridx", anchoridx);
    				  // Tells PlayBoardActivity to reset its saved progress instead of restoring
    				  // it.
    				  b.putBoolean("from_main", true);
    				  intent.putExtras(b);
    				  startActivity(intent);
    				  finish();
    			  }
    		  }
    		  button.setOnClickListener(new JOnClickListener(k));
    		  buttonmap.put(alpha, button);
    	  }

    	  // BonusActivity 수행 버튼에 리스너 달기
    	  Button button = (Button)findViewById(R.id.btn_info);
    	  button.setOnClickListener(new View.OnClickListener() {
   			  public void onClick(View v) {
   				  Intent intent = new Intent(MainActivity.this, BonusActivity.class);
   				  // Transitions are cleared around finish and startActivity so the switch shows no
   				  // animation.
   				  overridePendingTransition(0, 0);
   				  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
   				  
   				  finish();
   				  overridePendingTransition(0, 0);
   				  startActivity(intent);
    		   }});

    	  Log.i("MainActivity", "DONE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
