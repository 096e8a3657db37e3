/*
 * Shows a command and its output, taken from the launching intent's EXTRA_TITLE and EXTRA_TEXT
 * extras, in views that scroll both ways. The share menu item sends both texts as plain text
 * through a chooser. Four buttons jump to the edges of the scroll views, and OK closes the screen.
 */
package info.zendevio.android.raspi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import info.zendevio.android.raspi.base.SuperActivity;

public class RaspiSshResultActivity extends SuperActivity {
	
	TextView commandView;
	TextView resultView;
	ScrollView verticalScroll;
	HorizontalScrollView horizontalScroll;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_raspi_ssh_result);
    	
    	displayAdMob(getResources().getText(R.string.admob_linux_keyword).toString(), 
				Integer.valueOf(getResources().getText(R.string.admob_linux_percentage).toString()));
    	
        commandView=(TextView)findViewById(R.id.raspi_ssh_exec_result_command);
        resultView=(TextView)findViewById(R.id.raspi_ssh_exec_result);
        
        verticalScroll=(ScrollView)findViewById(R.id.resultScrollView);
        horizontalScroll=(HorizontalScrollView)findViewById(R.id.resultScrollViewHorizontal);

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with both extras set.
        commandView.setText(getIntent().getExtras().getString(Intent.EXTRA_TITLE));
        resultView.setText(getIntent().getExtras().getString(Intent.EXTRA_TEXT));
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_share, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The share item is reported as handled even when shareResult finds no target and returns
		// false.
		if (item.getItemId() == R.id.menu_general_item_share) {
			
			shareResult();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public boolean shareResult() {
		
		Intent shareIntent = new Intent();
		
		shareIntent.setAction(Intent.ACTION_SEND);
		// The shared text is the command, a blank line, then the output, e.g. "ls" + two
		// separators + "a.txt".
		shareIntent.putExtra(Intent.EXTRA_TEXT, commandView.getText().toString()+lineSeparator+lineSeparator+resultView.getText().toString());
		shareIntent.setType("text/plain");
		
		final PackageManager packageManager = getPackageManager();
		
		// The chooser is started only if at least one installed activity accepts ACTION_SEND with
		// text/plain; otherwise nothing happens and false is returned.
		if (packageManager.queryIntentActivities(shareIntent, 0).size() > 0) {
			
			startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_result)));
			return true;
		}
		return false;
	}

	public void onClickLeft(View view) {
		
		horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
	}

	public void onClickUp(View view) {
		
		verticalScroll.fullScroll(ScrollView.FOCUS_UP);
	}
	
	public void onClickDown(View view) {
		
		verticalScroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void onClickRight(View view) {
		
		horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}
	
	public void onClickOk(View view) {
		
		finish();
	}
	
}
