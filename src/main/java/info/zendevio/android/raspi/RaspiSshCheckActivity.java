package info.zendevio.android.raspi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import info.zendevio.android.raspi.base.AppUtils;
import info.zendevio.android.raspi.base.SuperActivity;
import info.zendevio.android.raspi.options.Command;
import info.zendevio.android.raspi.options.CommandException;
import info.zendevio.android.raspi.options.CommandGroupRegistry;
import info.zendevio.android.raspi.options.ExitStatusMessage;
import info.zendevio.android.raspi.options.HostConfig;
import info.zendevio.android.raspi.options.HostConfigStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * <ul>
 * <li> OnSharedPreferenceChangeListener with SuperActivity
 * </ul>
 */
public class RaspiSshCheckActivity extends SuperActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The task modus - 0 no action, 1 connect, 2 exec
	 */
	protected int taskMode = 0;
	/** The connect task started last, which the disconnect button interrupts */
	private ConnectTask connectTask;

	/** Name of the shell working directory on the Raspberry Pi */
	protected String shellPath;
	
	/** The currently selected Raspi */
	HostConfig selectedRaspi;
	/** A list of known Raspi's */
	HostConfigStore raspiList;
	/** Holds function (SSH, WOL, Docker etc.) related command information */
	CommandGroupRegistry commandRepository;

	/** The resource id of the command function used by the activity */
	protected int functionId = -1;


	/** A Spinner to choose the command category */
	Spinner categorySpinner;

	/** A Spinner to choose the command of the selected category */
	protected Spinner commandSpinner;
	/** result from ConnectSession background thread */
	String savedResult;
	/** Used to prevent to much notifications after screen rotation (ugly workaround) */
	boolean showRotateMessage; 

	/** A Spinner view in an action bar that allows you to choose from a list of known Pi's */
	Spinner raspiSpinner;
	/** A button to get a list of commands of the current category */
	ImageButton infoButton;

	/** A button to start a connect in a AsyncTask */
	Button connectButton;
	/** A button to reboot or halt a Pi */
	ImageButton rebootHaltButton;
	/** A dialog to ask for reboot or halt request */
	AlertDialog.Builder rebootDialog;
	/** A button to start a exec in a AsyncTask */
	Button execButton;
	/** A button to start a disconnect or interrupt a running task */
	Button disconnectButton;

	/** A CheckBox to request sudo usage */
	CheckBox sudoCheckBox;

	/** A TextView showing user, host and port of the selected Pi */
	TextView urlText;
	/** A text (depending on the activity) from a connect or disconnect call */
	TextView connectResultText;
	/** A text from a command call */
	TextView commandResultText;
	/** A text from a exception call */
	TextView exceptionText;
	/** A hint on how to execute the selected command */
	TextView executeHint;

	/** A progress bar used in both AsyncTasks **/
	ProgressBar progressBar;
	/** A scrollview used to scroll the result of commandResultText */
	ScrollView scrollView;
	/** A scrollview used to scroll the result of commandResultText horizontal */
	HorizontalScrollView horizontalScrollView;


	/** scroll to top after ExecTask onPostExecute */
	private int scrollTargetOnFinish = View.FOCUS_DOWN;
	
	/** The default text color of any button */
	int defaultButtonTextColor;
	/** The add-on options are shown, and their values become the selected command's arguments */
	boolean addonEnabled = false;
	/** A LinearLayout (may be empty) which may contain extra activity dependent view's */
	LinearLayout subActivityAddon;

	/** A dialog displayed when clicking the result view while a task is running */
	AlertDialog.Builder resultDialog;

	/** Used to show the commands in the TextView from CommandRepository */
	boolean commandsInOverview = false;
	/** The value of pref_key_ssh_stricthostkeychecking */
	protected boolean strictHostKeyChecking = false;
	/** The value of pref_key_ssh_connect_timeout */
	int connectTimeout = 10*1000;
	/** if Cancel is requested the cancelRequested will become true */
	protected boolean cancelRequested = false;
	/** the max length of result in characters backward loading */
	protected int trimLength = Integer.MAX_VALUE;
	/** internal counter used to handle onItemSelected callback */
	int commandSpinnerCount;


	/**
	 * Shows the text of the given view in a separate result activity.<br />
	 * @param view - The view calling this method
	 */
	private void openResultActivity(View view) {
		
		Command cmd = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
		
		Intent intent = new Intent(this, RaspiSshResultActivity.class);
		
		// Worked example: label "Uptime" with command line "uptime -p" gives both lines. If both
		// are equal, only the label is used.
		String title = cmd.getLabel() + (cmd.getCommandLine().equals(cmd.getLabel()) ? "" : lineSeparator  + cmd.getCommandLine());
		
		intent.putExtra(Intent.EXTRA_TITLE, title );
		intent.putExtra(Intent.EXTRA_TEXT, ((TextView) view).getText().toString() );
		startActivity(intent);
	}

	/**
	 * Sets up the {@link Spinner}'s ArrayAdapter for the list of known Pi's.
	 */
	private void setupActionBar() {
		raspiSpinner.setAdapter(raspiList.getAdapter());
		raspiSpinner.setSelection(raspiList.getSelectedIndex(), true);
	}

	/**
	 * Command to call "reboot" or "halt"<br />
	 * @param argument "reboot" or "halt" 
	 * @param messageResource The string resource to build the notification 
	 */
	private void rebootOrHalt(String argument,int messageResource) {

		Command cmd = new Command(argument, argument, 1);
		cmd.setSudo(true);
		// The reboot or halt always runs with sudo, whatever the checkbox says.
		execCommand(cmd);

		Toast.makeText(this, 
				getResources().getString(R.string.raspi_ssh_reboot_halt_text, selectedRaspi.getName(), selectedRaspi.getHost(), getResources().getString(messageResource)),
				Toast.LENGTH_LONG).show();

		// The UI is reset right after the task has been queued, without waiting for its result.
		this.setBusyUi(false, false);
		setConnectedUi(false);
		// The exec is queued first. With the default serial AsyncTask executor, the disconnect
		// runs only after it has finished.
		disconnectSession();		
	}

	/**
	 * Shares the label and command line of the selected command together with its result.<br />
	 * @return true if a share activity has been started
	 */
	private boolean shareCommandResult() {

		Command cmd = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();

		Intent intent = new Intent(Intent.ACTION_SEND);

		// Layout: label, optional command line, an empty line, then the current result text.
		String text = cmd.getLabel() + (cmd.getCommandLine().equals(cmd.getLabel()) ? "" : lineSeparator + cmd.getCommandLine())
				+ lineSeparator + lineSeparator + commandResultText.getText().toString();

		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		// Share is only offered when at least one app handles text/plain. Otherwise the method
		// returns false after a toast.
		if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_result)));
			return true;
		}
		showLongToast(getResources().getString(R.string.no_apps_to_share_to));
		return false;
	}


	/**
	 * Called from onCommandSelected.<br  />
	 * onSelectedCommandChanged will be implemented by a sub class to perform optional
	 * tasks
	 */
	protected void onSelectedCommandChanged() {
		// NOP method, can be overridden
	}

	/**
	 * A callback method set in commandSpinner.setOnItemSelectedListener(), called from commandSpinner.<br />
	 * Shows the result or description text and the command line of the selected command
	 * @param position The position of the selected spinner item
	 */
	protected void onCommandSelected(int position) {

		Log.d(tag, "commandSpinnerDefaultAction, pos: " + position + " - " +  commandRepository.findCatalog(functionId).getSelectedGroup().getCommand(position).getLabel());

		sudoCheckBox.setChecked(commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().isSudoRequired());
		if (menu != null) menu.setGroupVisible(R.id.menu_general_group_share, false);

		// If the activity is recreated from saved instance state there is a connect result
		// but no command result. In that case savedResult contain the saved result text
		StringBuffer buf = new StringBuffer();
		// After recreation the spinner fires several selection callbacks. The saved result is
		// shown only while fewer than three have been counted; later selections show the intro
		// text.
		if (savedResult!= null && commandSpinnerCount < 3) {
			// The rotation notice is shown once, then cleared so later callbacks do not repeat it.
			if (showRotateMessage) {
				buf.append(getResources().getText(R.string.raspi_ssh_rotate_screen_message)).append(lineSeparator);
				showRotateMessage = false;
			}
			commandResultText.setText(buf.append(savedResult).toString());
		} else {
			commandResultText.setText(buf.append(commandRepository.findCatalog(functionId).describeSelectedGroup()).toString());
			scrollView.post(new Runnable() { 
				public void run() { 
					scrollView.fullScroll(View.FOCUS_UP); 
				} 
			});
		}

		// Display the command line of the selected command
		connectResultText.setText(commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getCommandLine());
		// Call the subclasses implementation
		onSelectedCommandChanged();
	}

	/**
	 * Checks if network is available and executes the command in an AsyncTask.<br />
	 * @param cmd - The cammand to execute on remote side
	 */
	protected void execCommand(Command cmd) {
		if (checkNetwork() == true) {		
			new ExecTask().execute(cmd);
		} else 
			Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_activate_network).toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Add (append) the given string builder to the currently returned string of the AsyncTask.<br/>
	 * @param text - The CharSequence to append to the text view
	 */
	protected void appendResult(CharSequence text) {

		commandResultText.append(text);

		int l = commandResultText.length();
		
		// trimLength defaults to Integer.MAX_VALUE. The product is computed as a double, so it
		// cannot overflow, and nothing is trimmed until a limit is set. Trimming only starts once
		// the text grows past one and a half times the limit, so it runs rarely rather than on
		// every chunk.
		if (l > trimLength * 1.5 ) {
			// Worked example: with trimLength 1000 and 1600 characters, the tail runs from index
			// 600 to the end. The toast then reports (1600 - 1000) / 1024, shown as "0.6" KB.
			CharSequence tail = commandResultText.getText().subSequence(l - trimLength, l);
			commandResultText.setText(""); commandResultText.append(tail);
			showLongToast(getResources().getString(R.string.raspi_ssh_shell_result_trimmed, String.format("%.1f", ((float)(l - trimLength))/1024 )) );
		}

		// avoid exception:
		// android.view.ViewRootImpl$CalledFromWrongThreadException: Only the original thread that created a view hierarchy can touch its views.
		scrollView.post(new Runnable() { 
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_LEFT);
				scrollView.fullScroll(View.FOCUS_DOWN);
			} 
		});
	}

	/**
	 * Open the given URL in any available web browser.<br />
	 * @param url - The URL to open in a brouser
	 */
	protected void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Change the views text and the color of the connect and exec buttons depending
	 * on the connected state of the jsch session<br />
	 * @param connected - If true toggle the Ui to connect mode
	 */
	protected void setConnectedUi(boolean connected) {
		// Exec is only possible with a connected session; connect is disabled while connected.
		execButton.setEnabled(connected);

		if (connected == true) {
			rebootHaltButton.setVisibility(View.VISIBLE);

			connectResultText.setText(getResources().getText(R.string.raspi_ssh_connected_text));

			connectButton.setTextColor( getResources().getColor(R.color.ok) ); 
			connectButton.setEnabled(false);

			execButton.setTextColor(getResources().getColor(R.color.dark_blue));

		} else {
			rebootHaltButton.setVisibility(View.INVISIBLE);

			connectResultText.setText( getResources().getText(R.string.raspi_ssh_disconnected_text) );

			connectButton.setTextColor( defaultButtonTextColor ); 
			connectButton.setEnabled(true);

			execButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
	}

	/**
	 * Disables or Enables all parts (Views) belonging to the activity<br />
	 * Some views are only disabled for a give time to avoid to fast activities<br />   
	 * @param b - If true toggle the User Interface to busy = true mode
	 * 			   otherwise toggle the user interface to normal mode
	 * @param disableDisconnect - If true the ui part disconnectButton will also be disabled
	 * 			    
	 */
	protected void setBusyUi(boolean b, boolean disableDisconnect) {
		if (b == true) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setKeepScreenOn(true);
			
			raspiSpinner.setEnabled(false);
			categorySpinner.setEnabled(false);
			commandSpinner.setEnabled(false);
			infoButton.setEnabled(false);
			infoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_info_transparent));
			rebootHaltButton.setEnabled(false);
			rebootHaltButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_reboot_halt_transparent));
			
			execButton.setEnabled(false);	
			execButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
			
			// With disableDisconnect false, the disconnect button keeps its current state and no
			// interrupt label is scheduled.
			if (disableDisconnect == false) 
				return;

			// The button stays disabled for 2 seconds. It becomes an interrupt button only if the
			// task is still running then.
			disconnectButton.setEnabled(false);
			disconnectButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

			// Delay to avoid user to click on disconnect imagine after a connect start event
			disconnectButton.postDelayed(new Runnable() {
				public void run() {
					if (progressBar.getVisibility() == View.VISIBLE) {
						disconnectButton.setEnabled(true);
						disconnectButton.setText(getResources().getText(R.string.button_raspi_ssh_interrupt));
						disconnectButton.setTextColor( getResources().getColor(R.color.dark_blue) ); 
					}
				}
			}, 2000);

		} else {
			progressBar.setVisibility(View.GONE);
			progressBar.setKeepScreenOn(false);

			raspiSpinner.setEnabled(true);
			categorySpinner.setEnabled(true);
			commandSpinner.setEnabled(true);

			infoButton.setEnabled(true);
			infoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_button_info));
			rebootHaltButton.setEnabled(true);
			rebootHaltButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_reboot_halt));
			
			execButton.setEnabled(true);
			execButton.setTextColor(getResources().getColor(R.color.dark_blue));

			// After a task ends, disconnect is locked for 2 seconds so a late click meant as
			// interrupt does not disconnect the session.
			disconnectButton.setEnabled(false);
			disconnectButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
			disconnectButton.setText( getResources().getText(R.string.button_raspi_ssh_diconnect) );

			// Delay to avoid user to click on disconnect imagine after a connect interrupt (handle the interrupt task)
			disconnectButton.postDelayed(new Runnable() {
				public void run() {
					disconnectButton.setEnabled(true);
					disconnectButton.setTextColor( defaultButtonTextColor );
				}
			}, 2000);
		}
	}
	
	/**
	 * Simplified method for backward compatibility 
	 * @param b - If true toggle the User Interface from normal to busy mode
	 */
	protected void setBusy(boolean b) {
		setBusyUi(b, true );
	}

	/**
	 * Called when a new Raspi has been chosen from the spinner.<br  />
	 * Can be overridden to handle all required UI changes
	 */
	protected void onRaspiChanged() {
        // NOP method
	}

	/**
	 * Request a scroll to top after a new result has been appended to an empty result view.<br  />
	 */
	protected void scrollToTopOnFinish(){
		scrollTargetOnFinish = View.FOCUS_UP;	
	}

	/**
	 * Checks if network is available and disconnects the session of the selected Raspi in an AsyncTask.<br />
	 */
	protected void disconnectSession() {
		// Without a network, no task is started and the session reference is left as it is.
		if (checkNetwork() == true) {
			new DisconnectTask().execute(selectedRaspi);
		} else
			Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_activate_network).toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks if a network connection is available.<br />
	 * If not, a notification is shown and the exception view tells about the missing network.
	 * @return true if the active network is connected
	 */
	protected boolean checkNetwork() {
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		if (networkInfo != null && networkInfo.isConnected()) {
			exceptionText.setVisibility(View.GONE);
			return true;
		}
		Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_activate_network).toString(), Toast.LENGTH_SHORT).show();
		exceptionText.setVisibility(View.VISIBLE);
		exceptionText.setText(getResources().getText(R.string.raspi_no_network));
		connectResultText.setText(getResources().getText(R.string.raspi_ssh_disconnected_text));
		return false;
	}
	

	/** 
	 * AsyncTask to disconnect the session on button click from remote side<br />
	 * The DisconnectTask does not handle any response from remote site, it must just run
	 * in the background without any result.
	 */
	private class DisconnectTask extends AsyncTask<HostConfig , Void, String> {

		protected String disconnectInBackground(HostConfig... hostList) {
			Log.d(tag, "JSchDisconnectSession AsyncTask - doInBackground");
			String result = getResources().getText(R.string.raspi_ssh_cammand_not_yet_connected).toString();
			try {
				// When called without an argument, the array is empty. The resulting exception is
				// caught below and reported as a cancelled connect.
				if (hostList[0] != null ) {
					if (hostList[0].getSession() != null && hostList[0].getSession().isConnected()) {
						hostList[0].getSession().disconnect();
						result = getResources().getText(R.string.raspi_ssh_cammand_exec_emty_result).toString();
					}
					// The session reference is always dropped, even if it was not connected, so
					// the next connect gets no stale session from this host.
					hostList[0].setSession(null);
				} 			
			} catch (Exception e) {
				result = getResources().getText(R.string.raspi_ssh_cammand_connect_cancelled_result).toString();
			}
			return result;
		}

		protected void finishDisconnect(String result) {
			super.onPostExecute(result);		
			setBusy(false);
			setConnectedUi(false);
			Log.d(tag, "JSchDisconnectSession AsyncTask - onPostExecute, result: " + result);		
			connectResultText.setText( getResources().getText(R.string.raspi_ssh_disconnected_text) );
			commandResultText.setText(result);
		}

		protected void progressDisconnect(Void... progress) {
			super.onProgressUpdate(progress);
			Log.d(tag, "JSchDisconnectSession AsyncTask - onProgressUpdate:");
		}

		@Override
		protected String doInBackground(HostConfig ...params) {
			return disconnectInBackground(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d(tag, "JSchDisconnectSession AsyncTask - onCancelled:");
		}

		@Override
		protected void onPostExecute(String result) {
			finishDisconnect(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(tag, "JSchDisconnectSession AsyncTask - onPreExecute:");
			commandResultText.setText("");
			if (menu != null) menu.setGroupVisible(R.id.menu_general_group_share, false);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			progressDisconnect(progress);
		}
	}


	/** 
	 * An AsyncTask to execute the shell command on button click<br />
	 * The ExecTask handles the responses from remote side and passes it to appendResult()<br />
	 */
	// define this class as private, so there is no way it can be accessed from outside
	private class ExecTask extends AsyncTask<Command, String, String> {
		
		protected String execInBackground(Command... commandList) {
			Channel channel = null;
			try {
				StringBuffer result = new StringBuffer();
				
				// Any failure while opening the channel, including a session already set to null
				// by DisconnectTask, becomes a JSchException. The result then takes the
				// "Exception:" path and the UI switches to disconnected.
				try {
					channel = selectedRaspi.getSession().getSession().openChannel("exec");
				} catch (Exception e) {
					throw new JSchException("session is down");
				}
				
				((ChannelExec)channel).setCommand(commandList[0].buildCommand(selectedRaspi));
				
				// Get input stream of the remote command
				InputStream input = channel.getInputStream();
				byte[] buf = new byte[1024];
				int len;

				channel.connect(connectTimeout);
				// cancelRequested is the only way out of this loop apart from the final break. It
				// is set by onCancelled and checked again inside the read loop so a long output
				// stops promptly.
				while ( ! cancelRequested ) {
					while (input.available() > 0 && ! cancelRequested ) {
						// Output is read in chunks of at most 1024 bytes. Each chunk is published
						// on its own and appended to the view in arrival order.
						len = input.read(buf, 0, 1024);

						if (len < 0) {
							Thread.sleep(500);
							break;
						}

						publishProgress(new String(buf, 0, len));
					}

					if (channel.isClosed()) {
						// read the remaining output before evaluating the exit status
						if (input.available() > 0) {
							continue;
						}
						result.append(ExitStatusMessage.buildExitMessage(channel.getExitStatus(), commandList[0]));
					} else {
						// While neither the flag nor the task itself has been cancelled, poll
						// again once per second instead of ending the loop.
						if ( ! cancelRequested && ! isCancelled() ) {
							Thread.sleep(1000);
							continue;
						}
						result.append(lineSeparator);

						if (channel != null && channel.isConnected()) {
							if (channel.getExitStatus() != 0) {
								result.append("\n").append(" [ Exit status:  ").append(channel.getExitStatus()).append(" ]\n  If --Detached--\n");
							}
							result.append("   command continues\n   excecuting on Pi....");
							channel.disconnect();
						}
					}
					// Every pass that gets here ends the polling loop, so the exit text is
					// appended at most once.
					break;
				}
				input.close();
				channel.disconnect();
				return result.toString();
			} catch (JSchException e) {
				// All error results start with "Exception:". finishExec uses this prefix to route
				// the text to exceptionText and strips it before display.
				return new StringBuilder().append("Exception:").append(getResources().getText(R.string.raspi_ssh_exec_jsch_exception)).append(e.toString()).toString();
			} catch (IOException ioe) {
				return new StringBuilder().append("Exception:").append(getResources().getText(R.string.raspi_ssh_exec_ioe_exception)).append(ioe.toString()).toString();
			} catch (InterruptedException ie) {
				return new StringBuilder().append("Exception:").append(getResources().getText(R.string.raspi_ssh_exec_ie_exception)).append(ie.toString()).toString();
			} finally {
				// also after a read error or an interrupt
				if (channel != null) channel.disconnect();
			}
		}

		protected void finishExec(String result) {
			super.onPostExecute(result);
			Log.d(tag, "JSchExecChannel AsyncTask - onPostExecute, result: \n" + result);
			
			setBusy(false);
			
			// Matches the prefix built in execInBackground. Normal command output that starts with
			// the same word would be treated as an error as well.
			if( result.startsWith("Exception:") ) {
				exceptionText.setVisibility(View.VISIBLE);
				exceptionText.setText(result.replace("Exception:", ""));
				setConnectedUi(false);
			} else {
				if (menu != null) menu.setGroupVisible(R.id.menu_general_group_share, true);
				appendResult(result + lineSeparator + getResources().getText(R.string.raspi_ssh_cammand_exec_emty_result));
			}

			// The delay gives the appended text time to be laid out before scrolling.
			scrollView.postDelayed(new Runnable() {
				public void run() {
					horizontalScrollView.fullScroll(View.FOCUS_LEFT);
					if (scrollTargetOnFinish == View.FOCUS_UP) {
						scrollView.fullScroll(View.FOCUS_UP);
						// A scroll-to-top request applies to one finished exec only; afterwards
						// the default is down again.
						scrollTargetOnFinish= View.FOCUS_DOWN;
					} else {
						scrollView.fullScroll(View.FOCUS_DOWN);	
					}	
				}
			}, 1000);
		}

		protected void progressExec(String... result) {
			super.onProgressUpdate(result);
			Log.d(tag, "JSchExecChannel AsyncTask - onProgressUpdate:\n" +result[0]);
			appendResult(result[0]);
			if (result[0].contains("Detaching")) {
				new ExecTask().cancel(true);
			} 
		}

		@Override
		protected String doInBackground(Command... commandList) {
			return execInBackground(commandList);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d(tag, "JSchExecChannel AsyncTask - onCancelled");
			// Runs on the UI thread. The background loop sees the flag on its next check.
			cancelRequested = true;
		}

		@Override
		protected void onPostExecute(String result) {
			finishExec(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag is shared by all ExecTasks. It is reset here, before doInBackground runs,
			// because a cancel left over from an earlier run would otherwise stop the new loop at
			// once.
			cancelRequested = false;
			setBusy(true);
			connectResultText.setText(commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getCommandLine() + commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getArgumentText());
			commandResultText.setText("");
			
			Command cmd = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
			Log.d(tag, "JSchExecChannel AsyncTask - onPreExecute:\n Category: " + commandRepository.findCatalog(functionId).getSelectedGroup().getName() +
					 "\n Command : " + cmd.getLabel() +
					"\n Action  : " + cmd.getCommandLine() +
					"\n Params  : " + cmd.getArgumentText() +
					"\n Use sudo: " + cmd.isSudo() 
					  );
		}

		@Override
		protected void onProgressUpdate(String... result) {
			progressExec(result);
		}
	}

	/**
	 * AsynTask to process a ConnectTask so the activity
	 * can display the result of an invoked task/action<br />
	 * connectInBackground: void -> String
	 */
	private class ConnectTask extends AsyncTask<HostConfig , Void, String> {
		
		protected String connectInBackground(HostConfig ...hostList) {
			try {
				Log.d(tag, "JSchConnectSession AsyncTask - doInBackground, Raspi=" + hostList[0].toString());

				hostList[0].getSession().setStrictHostKeyChecking(strictHostKeyChecking);
				hostList[0].getSession().connect();
				return getResources().getText(R.string.raspi_ssh_cammand_conn_established_result).toString();
			} catch (JSchException e) {
				return String.format(getResources().getText(R.string.exception).toString(), e.toString());
			}
		}

		protected void finishConnect(String result) {
			super.onPostExecute(result);

			setBusy(false);
			Log.d(tag, "JSchConnectSession AsyncTask - onPostExecute, result: " + result);
			// Only results starting with "Exc" are shown as errors. The connection-established
			// text must therefore never start with these letters.
			if( result.startsWith("Exc") ) {
				exceptionText.setVisibility(View.VISIBLE);
				exceptionText.setText(result);
				setConnectedUi(false);
			} else {
				commandResultText.setText(result);
				setConnectedUi(true);
			}		
		}

		protected void progressConnect(Void... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(HostConfig ...params) {
			return connectInBackground(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			Log.d(tag, "JSchConnectSession AsyncTask - onCancelled");		
			commandResultText.setText(getResources().getString(R.string.raspi_ssh_cammand_connect_cancelled_result));

			// Drops the session of this host, in case the connect got through before the cancel.
			new DisconnectTask().execute(selectedRaspi);
		}

		@Override
		protected void onPostExecute(String result) {
			finishConnect(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(tag, "JSchConnectSession AsyncTask - onPreExecute:");	
			commandResultText.setText("");
			// false leaves the disconnect button untouched during a connect, so it is neither
			// disabled nor relabelled as interrupt.
			setBusyUi(true, false);
			if (menu != null) menu.setGroupVisible(R.id.menu_general_group_share, false);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			progressConnect(progress);
		}
	}

	/**
	 * The onClick handler for the AutoExec button<br />
	 * Does nothing here<br />
	 * @param v - The view calling this method
	 */
	public void onClickAutoExec(View v) {
	}

	/**
	 * The onClick handler for the button called infoButton which resides in the activity
	 * with the layout file @layout/activity_raspi_ssh_check<br />
	 * Sets the text of the commandResultText TextView to the current categies
	 * commands description
	 * @param v - The view calling this method
	 */
	public void onClickCommandsInfo(View v) {
		
		commandResultText.setText(commandRepository.findCatalog(functionId).describe(commandsInOverview));

		// avoid exception:
		// android.view.ViewRootImpl$CalledFromWrongThreadException: Only the original thread that created a view hierarchy can touch its views.
		scrollView.post(new Runnable() { 
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_LEFT);
				scrollView.fullScroll(View.FOCUS_DOWN);
			} 
		});

		// The delayed scroll runs after the immediate one, so the info text ends up shown from the
		// top.
		scrollView.postDelayed(new Runnable() {
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_LEFT);
				scrollView.fullScroll(View.FOCUS_UP);
			}
		}, 500);
	}

	/**
	 * The onClick handler for the button called connectButton<br />
	 * The TextView and the background thread object depends on the used task
	 * @param v - The view calling this method
	 */
	public void onClickConnect(View v) {
		taskMode = 1;
		if (selectedRaspi != null) {
			if (checkNetwork() == true) {
				Log.d(tag,"JSch Connect");
				AnalyticsApplication.getInstance(this).trackEvent("JSch", "Connect", tag);
				connectTask = new ConnectTask();
				connectTask.execute(selectedRaspi);
			} 
		} else 
			Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_no_raspi_text).toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The onClick handler for the button called disconnectButton<br />
	 * The TextView and the background thread object depends on the used task
	 * @param v - The view calling this method
	 */
	public void onClickDisconnect(View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {	
			if (taskMode == 1) {
				// taskMode records which kind of task the last button click started: 1 for
				// connect, 2 for exec.
				connectTask.cancel(true);
			} else if (taskMode == 2) {
				new ExecTask().cancel(true);
			}
		} else {
			Log.d(tag,"JSch Disconnect");
			AnalyticsApplication.getInstance(this).trackEvent("JSch", "Disconnect", tag);

			disconnectSession();
		}
		// Reset after every disconnect click, whether it interrupted a task or disconnected.
		taskMode = 0;
	}

	/**
	 * The onClick handler for the button called execButton or startCameraButton <br />
	 * The TextView and the background thread object depends on the used task
	 * @param v - The view calling this method
	 */
	public void onClickExec(View v) {

		String url;
		taskMode = 2;

		if (selectedRaspi != null) {

			Command cmd = commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();

			// Track the executed command
			AnalyticsApplication.getInstance(this).trackEvent( tag, commandRepository.findCatalog(functionId).getSelectedGroup().getName() + 
					getResources().getString(R.string.google_analytics_action_seperator) + 
					commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getLabel(), 
					commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getCommandLine());


			// Only a warning: the command is still executed.
			if (cmd.isSudoRequired() && ! selectedRaspi.hasSudoPassword())
				Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_command_needs_sudo), Toast.LENGTH_LONG).show();

			if (cmd.isPlainType()) {
				try {
					// The command line is taken as a class name relative to the app package; any
					// failure only shows a toast.
					Class<?> plainActivity	 = Class.forName(getPackageName() + "." + cmd.getCommandLine());
					Intent intent = new Intent(this, plainActivity);
					startActivity(intent);						
				} catch (Exception e) {
					showLongToast(getResources().getString(R.string.raspi_ssh_intent_not_started, cmd.getCommandLine()));
				}
				return;
			}

			if (cmd.isGroupType()) { // Creates an executable shell script file from an asset and runs it.
				// Order matters: touch creates the file, chmod and chown act on it, and the echo
				// redirection then replaces its content. A shell redirect into an existing file
				// keeps its mode and owner, so the script stays executable.
				StringBuffer cmdStr = new StringBuffer();
				// The asset path becomes a single file name, e.g. "scripts/info.sh" becomes
				// "scripts_info.sh".
				String fileName = cmd.getBinary().replace("/", "_");

				// Creates the (empty) script file
				cmdStr.append("touch ").append(shellPath).append(fileName).append(";").append(lineSeparator);	
				
				// Makes the script file executable
				if (selectedRaspi.hasSudoPassword() || cmd.isSudo() ) {
					// sudo is used for chmod and chown when the Pi has a sudo password or the
					// command asks for sudo.
					cmdStr.append("sudo ");
				}
				// shellPath is joined to the file name without a separator, so it must end with
				// "/".
				cmdStr.append("chmod +x ").append(shellPath).append(fileName).append(";").append(lineSeparator);
				
				// Makes the user of the Pi owner of the script file
				if (selectedRaspi.hasSudoPassword() || cmd.isSudo() ) {
					cmdStr.append("sudo chown ").append(selectedRaspi.getUser()).append(" ").append(shellPath).append(fileName).append(";").append(lineSeparator);
				}

				
				// The whole asset text is placed inside single quotes in the remote command line.
				cmdStr.append("echo '").append(AppUtils.readAsset(this, cmd.getBinary())).append("' > ")
						.append(shellPath).append(fileName).append(";").append(lineSeparator);

				// if shellPath starts with a slash we use /. as a prefix, otherwise ./
				cmdStr.append(shellPath.startsWith("/") ? "/." : "./")
				.append(shellPath).append(fileName).append(" ").append(cmd.getSudoPrefix()).append(cmd.getBinaryArgument()).append(" "); 

				// The wrapper command keeps label, type offset, sudo flag and arguments of the
				// selected command. Only the command line is replaced by the generated script.
				Command execCommand = new Command(cmd.getLabel(), cmdStr.toString(), cmd.getTypeOffset());
				execCommand.setSudo(cmd.isSudo());
				execCommand.setExtraArguments(cmd.getExtraArguments());
				execCommand.setArguments(cmd.getArguments());

				execCommand(execCommand);
				// Returning here keeps the generic execCommand(cmd) at the end from running the
				// unwrapped command as well.
				return;
			}

			if (cmd.isMonitorType()) {
				if (prefs.getBoolean("pref_key_picam_apache_notification", true)) 
					Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_ssh_picture_view_in_brouwser).toString(), Toast.LENGTH_LONG).show();

				// Worked example: web port 8080 and command line "cam" give the URL of
				// host:8080/cam over http.
				url = "http://" + selectedRaspi.getHost() + ":" + selectedRaspi.getWebPort() + "/" + cmd.getCommandLine();		
				openUrl(url);
				return;
			}

			if (cmd.isCheckType()) {
				url = cmd.getCommandLine();
				openUrl(url);
				return;
			}

			if (cmd.isFileType()) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, cmd.getLabel() + " - " + getResources().getText(R.string.raspi_ssh_text_plain_send_intent_subject));
				intent.putExtra(Intent.EXTRA_TEXT, cmd.getCommandLine());
				// Without an app that accepts text/plain, startActivity would fail, so a toast is
				// shown instead.
				if (intent.resolveActivity(this.getPackageManager()) != null) {
					startActivity(Intent.createChooser(intent, getResources().getText(R.string.raspi_ssh_text_plain_send_intent_info_title)));
				} else {
					Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_ssh_text_plain_send_intent), Toast.LENGTH_LONG).show();
				}

				return;
			}

			execCommand(cmd);
		} else
			Toast.makeText(RaspiSshCheckActivity.this, getResources().getText(R.string.raspi_no_raspi_text).toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The onClick handler for the button called rebootHaltButton<br />
	 * Asks whether the Pi shall reboot or halt<br />
	 * @param v - The view calling this method
	 */
	public void onClickRebootHalt(View v) {

		// The builder is kept between clicks, and its title, message and buttons are set again
		// each time.
		if (rebootDialog == null) {
			rebootDialog = new AlertDialog.Builder(this);
		}

		rebootDialog.setTitle(R.string.raspi_ssh_reboot_halt_title)
		.setCancelable(true)
		.setMessage(getResources().getString(R.string.raspi_ssh_reboot_halt_text, selectedRaspi.getName(), selectedRaspi.getHost(), ""))
		.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DoNothing
			}})
			.setNeutralButton(R.string.raspi_ssh_reboot_halt_reboot, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rebootOrHalt("reboot", R.string.raspi_ssh_reboot_halt_rebooting);
				}
			})
			.setPositiveButton(R.string.raspi_ssh_reboot_halt_halt, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rebootOrHalt("halt", R.string.raspi_ssh_reboot_halt_halting);
				}
			}).create().show();
	}

	/**
	 * The onClick handler for the result TextView.<br />
	 * While a task is running the user is asked before the result activity is opened.<br />
	 * @param v - The view calling this method
	 */
	public void onClickResult(final View v) {
		if (progressBar.getVisibility() == View.VISIBLE) {
			// Each click builds the dialog on this screen. While a task runs, the result view
			// opens only after confirmation.
			resultDialog = new AlertDialog.Builder(this);

			resultDialog.setTitle(R.string.show_result_dialog_title)
			.setCancelable(true)
			.setMessage(R.string.show_result_dialog_body)
			.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}})
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openResultActivity(v);
				}})
			.create().show();
		} else
			openResultActivity(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(tag, "cmdFunction set to: " + getResources().getResourceEntryName(functionId) );

		setContentView(R.layout.activity_raspi_ssh_check);
		onSetupActionBar();

		raspiList = HostConfigStore.getInstance(this);

		commandRepository = CommandGroupRegistry.getInstance(getBaseContext());

		raspiSpinner = (Spinner) findViewById(R.id.spinner_ssh_pis); 
		categorySpinner = (Spinner) findViewById(R.id.spinner_command_category);
		commandSpinner = (Spinner) findViewById(R.id.spinner_command);

		infoButton = (ImageButton) findViewById(R.id.button_raspi_command_info);
		
		sudoCheckBox = (CheckBox) findViewById(R.id.raspi_ssh_sudo);
		urlText = (TextView) findViewById(R.id.raspi_text_url);
		connectButton = (Button) findViewById(R.id.button_raspi_ssh_connect);
		rebootHaltButton = (ImageButton) findViewById(R.id.button_raspi_reboot_halt);
		execButton = (Button) findViewById(R.id.button_raspi_ssh_exec);
		disconnectButton = (Button) findViewById(R.id.button_raspi_ssh_disconnect);
		connectResultText = (TextView) findViewById(R.id.raspi_ssh_connect_result);
		commandResultText = (TextView) findViewById(R.id.raspi_ssh_command_result);

		scrollView = (ScrollView) findViewById(R.id.scrollview_ssh_exec);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.raspi_ssh_result_horz_scroll);
		progressBar = (ProgressBar) findViewById(R.id.progressBarSsh); 
		progressBar.setVisibility(View.GONE);
		progressBar.setIndeterminate(true);
		exceptionText = (TextView) findViewById(R.id.exception); 
		executeHint = (TextView) findViewById(R.id.raspi_ssh_execute_hint);

		// Hide sub acvtivity addon (may be empty)
		subActivityAddon = (LinearLayout) findViewById(R.id.raspi_ssh_sub_activity_addon);
		subActivityAddon.setVisibility(View.GONE);

		defaultButtonTextColor = connectButton.getTextColors().getDefaultColor();  
		strictHostKeyChecking = prefs.getBoolean("pref_key_ssh_stricthostkeychecking", false);

		// Set before parsing, so a value that fails to parse leaves the 10 second default (10*1000
		// ms).
		connectTimeout = 10*1000;
		// Unlike the timeout below, this parse has no fallback. The preference and its default
		// resource must hold a decimal integer.
		trimLength = new Integer(prefs.getString("pref_key_trim_result_characters", getResources().getString(R.string.pref_default_trim_result_characters)));
		try {
			connectTimeout = Integer.parseInt(prefs.getString("pref_key_ssh_connect_timeout", Integer.toString(10*1000)));
		} catch (Exception e) {
			connectTimeout = 10*1000; 
		}
		commandsInOverview = prefs.getString("pref_key_ssh_commands_in_overview", getResources().getString(R.string.pref_default_ssh_commands_in_overview)).equals("true");
		shellPath = prefs.getString("pref_key_shell_path", getResources().getText(R.string.pref_default_shell_path).toString());
		Log.d(tag, "shellPath set to: " + shellPath);
		
		try {
			CommandGroupRegistry.getInstance(getBaseContext()).ensureCatalog(functionId);
		} catch (CommandException e) {
			Log.e(tag,"raspisSpinner ERROR: " + e.toString());
			Toast.makeText(getBaseContext(), "ERROR: " + e.toString(), Toast.LENGTH_LONG).show();
		}

		raspiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				selectedRaspi = raspiList.selectConfig(pos);

				Log.d(tag, "raspisSpinner, raspi set to: " + selectedRaspi.toString());
				// The sudo checkbox is hidden when either decoded password equals the empty
				// string.
				sudoCheckBox.setVisibility( selectedRaspi.decodePassword().equals("") ||
						selectedRaspi.decodeSudoPassword().equals("")? View.GONE : View.VISIBLE);

				// Both branches append the port, e.g. "user@host:2222", or ":22" for the default.
				String host = selectedRaspi.getUser() + "@" + selectedRaspi.getHost() +
						(selectedRaspi.getSshPort() != 22 ? ":" + selectedRaspi.getSshPort() : ":22"); //ssh default port = 22

				urlText.setText(host);

				// The connected state is per host, so switching hosts updates the buttons to that
				// host's session.
				setConnectedUi(selectedRaspi.getSession().isConnected());

				raspiList.refreshList(pos);

				commandResultText.setText(commandRepository.findCatalog(functionId).describeSelectedGroup());
				scrollView.post(new Runnable() { 
					public void run() { 
						scrollView.fullScroll(View.FOCUS_UP); 
					} 
				});

				onRaspiChanged();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		setupActionBar();

		categorySpinner.setAdapter(commandRepository.findCatalog(functionId).getAdapter());
		categorySpinner.setSelection(commandRepository.findCatalog(functionId).getSelectedIndex());

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				commandRepository.findCatalog(functionId).setSelectedIndex(pos);
				commandSpinner.setAdapter(commandRepository.findCatalog(functionId).getGroup(pos).getAdapter());

				int selectedCmdNdx = commandRepository.findCatalog(functionId).getGroup(pos).getSelectedIndex();
				Log.d(tag, "commandCategorySpinner.onItemSelected Cat: " + pos + " commandSpinner set to cmd: " + selectedCmdNdx);
				commandSpinner.setSelection(selectedCmdNdx);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		commandSpinner.setAdapter(commandRepository.findCatalog(functionId).getSelectedGroup().getAdapter());
		commandSpinner.setSelection(commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedIndex());
		// Reset just before the listener is attached, so the count starts from the callbacks
		// caused by setup.
		commandSpinnerCount = 0;
		commandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.d(tag, "commandSpinner.onItemSelected pos: " + pos + ", commandSpinnerCount=" + commandSpinnerCount );
				
				// The first callback comes from the initial selection during setup and is ignored,
				// so it neither stores a command nor replaces restored text.
				if (commandSpinnerCount > 0) { 

					// Seems that there is a small bug, which set commandSpinner selection on page startup to 0
					// So commandSpinner.onItemSelected is called two times with pos = 0  
					if (commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedIndex() == 0) {
						// This extra count keeps the "< 3" check in onCommandSelected in step when
						// index 0 produces a second setup callback.
						commandSpinnerCount++; // increase once again so that check in onCommandSelected works fine
					}

					// Store the selected command
					commandRepository.findCatalog(functionId).getSelectedGroup().setSelectedIndex(pos);
					onCommandSelected(pos);
				}
				commandSpinnerCount++;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sudoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().setSudo(isChecked);
			}
		});


		if (savedInstanceState != null) {
			Log.d(tag, "onCreate savedInstanceState != null: ");
			connectResultText.setText(savedInstanceState.getString("status"));
			sudoCheckBox.setChecked(savedInstanceState.getBoolean("sudo"));
			savedResult = savedInstanceState.getString("result");
			// Saved as the progress bar's visibility: the rotation notice is shown only if a task
			// was running when the state was saved.
			showRotateMessage = savedInstanceState.getBoolean("progress_bar");
			exceptionText.setText(savedInstanceState.getString("Exception:"));
			// The stored int is a View visibility constant and is applied as it is.
			exceptionText.setVisibility(savedInstanceState.getInt("ExceptionView"));
		} else {
			Log.d(tag, "onCreate savedInstanceState == null: ");
			connectResultText.setText(getResources().getText(R.string.raspi_ssh_no_cammand_exec).toString());
			exceptionText.setVisibility(View.GONE);
			savedResult = null;
		}

		// Make sure buttons are enabled
		setBusy(false);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_share, menu);
		// The share group stays hidden until an exec finishes without an exception (see
		// finishExec).
		this.menu.setGroupVisible(R.id.menu_general_group_share, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button: navigate up one level
			// in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			// Up navigation is handled completely here, so the list is not reloaded.
			return true;

		case R.id.menu_raspi_sort_on_name:
			raspiList.sortByName();
			break;

		case R.id.menu_raspi_sort_on_host:
			raspiList.sortByHost();
			break;
			
		case R.id.menu_raspi_sort_on_user:
			raspiList.sortByUser();
			break;

		case R.id.menu_general_item_share:
			return shareCommandResult();

		default:
			return super.onOptionsItemSelected(item);
		}

		// After sorting, the adapter and selection are set again so the spinner shows the new
		// order and keeps the chosen Pi.
		setupActionBar();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(tag, "onResume, setRaspiSpinner()");

		// selectedRaspi stays null until the Pi spinner has reported its first selection.
		setConnectedUi(selectedRaspi != null ? selectedRaspi.getSession().isConnected() : false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.

		outState.putBoolean("progress_bar", progressBar.getVisibility() == View.VISIBLE);
		// Each key here has to match the one read in onCreate. "progress_bar" is restored as
		// showRotateMessage, and "result" as savedResult.
		outState.putString("status", connectResultText.getText().toString());
		outState.putString("result", commandResultText.getText().toString());
		outState.putBoolean("sudo", sudoCheckBox.isChecked());
		outState.putString("Exception:", exceptionText.getText().toString());
		outState.putInt("ExceptionView", exceptionText.getVisibility());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Reloads the SSH related preferences when one of them has been changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);

		if (key.equals("pref_key_ssh_stricthostkeychecking")) {
			strictHostKeyChecking = prefs.getBoolean("pref_key_ssh_stricthostkeychecking", false);
		} else if (key.equals("pref_key_ssh_connect_timeout")) {
			try {
				// A value that cannot be parsed keeps the previous timeout.
				connectTimeout = Integer.parseInt(prefs.getString("pref_key_ssh_connect_timeout", Integer.toString(10*1000)));
			} catch (Exception e) {	}
		} else if (key.equals("pref_key_ssh_commands_in_overview")) {
			commandsInOverview = prefs.getString("pref_key_ssh_commands_in_overview", getResources().getString(R.string.pref_default_ssh_commands_in_overview)).equals("true");  
		} else if (key.equals("pref_key_shell_path")) {
			shellPath = prefs.getString("pref_key_shell_path", getResources().getText(R.string.pref_default_shell_path).toString());
		} else if (key.equals("pref_key_trim_result_characters")) {
			// Same rule as in onCreate: the stored value must parse as a decimal integer.
			trimLength = new Integer(prefs.getString("pref_key_trim_result_characters", getResources().getString(R.string.pref_default_trim_result_characters)));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		progressBar.setKeepScreenOn(false);

		if (checkNetwork() && progressBar.getVisibility() == View.VISIBLE) {
			new ExecTask().cancel(true);
		}
	}

}
