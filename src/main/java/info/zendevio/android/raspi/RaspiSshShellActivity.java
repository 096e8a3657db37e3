/*
 * Runs an interactive SSH shell on the selected host from the phone screen. onCreate builds the
 * controls under subActivityAddon: a terminal-mode checkbox, a row of buttons that insert shell
 * characters or send control bytes, a history spinner, the input field and an enter button.
 * onClickExec starts a ShellTask. Its worker thread opens a shell channel on the host's session,
 * stores the channel's output stream in channelOutput and polls its input, and the UI thread
 * appends each published chunk. The buttons write to channelOutput only while connected is true, a
 * flag the task sets when it opens the channel and clears when openShell ends.
 */
package info.zendevio.android.raspi;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;

import info.zendevio.android.raspi.options.HostConfig;
import info.zendevio.android.raspi.base.SuperActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * selectedRaspi, progressBar, execButton, commandResultText, cancelRequested, connectTimeout, tag
 * and subActivityAddon are not declared here, so they come from the superclass chain.
 */
public class RaspiSshShellActivity extends RaspiSshCheckActivity {

	/**
	 * Single-line EditText built in onCreate; its text is what enter and Tab send, and insertText
	 * edits it at the cursor.
	 */
	TextView inputField;
	/**
	 * Sends the input on click; the text watcher also clicks it when a newline is typed, and the
	 * task callbacks turn it dark blue while a shell is live and gray when it ends.
	 */
	Button enterButton;
	ArrayAdapter<String> historyAdapter;
	/**
	 * Holds the row of shell buttons; it is created disabled and the task callbacks toggle its
	 * enabled state.
	 */
	LinearLayout shellButtonLayout;
	CheckBox terminalModeCheckBox;

	/**
	 * Read when a shell opens to choose a PTY or none, and by withoutColorOption and showProgress;
	 * starts true to match the initially checked box.
	 */
	boolean terminalMode = true;
	/**
	 * Written on the task's worker thread and read by the button handlers on the UI thread; true
	 * from the moment a channel is opened until openShell returns.
	 */
	boolean connected = false;

	/**
	 * Holds the last text written by Tab or enter.
	 */
	String command;
	/**
	 * Output stream of the latest shell channel, set in openShell; it still points at that stream
	 * after the task ends, so every writer checks connected first.
	 */
	OutputStream channelOutput;

	/**
	 * Backs the history spinner: index 0 is an arrow placeholder that is never inserted, and the
	 * most recently entered command sits at index 1.
	 */
	List<String> commandHistory;

	/**
	 * Inserts text at the cursor by rebuilding the whole string, then puts the cursor just after
	 * it: with "ls -l" and the cursor at 2, inserting "|" gives "ls| -l" with the cursor at 3.
	 * Only the selection start is used, so selected text is not replaced but pushed right.
	 */
	private void insertText(String text) {

		int pos = inputField.getSelectionStart();

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(inputField.getText().toString().
				subSequence(0, pos).toString()); //start
		strBuffer.append(text); //middle
		strBuffer.append(inputField.getText().toString().substring(pos));//rest

		inputField.setText(strBuffer.toString());

		// Places the cursor again after setText has replaced the text.
		Selection.setSelection((Editable) inputField.getText(), pos
				+ text.length());

		inputField.requestFocus();
	}

	/**
	 * Only changes commands in terminal mode. A bare "ls" gets the option appended. Otherwise
	 * every "ls " at the start or after a space, ;, &, | or ( is rewritten, so "ls -l; ls /tmp"
	 * gets the option twice and "cd tools " is left alone.
	 */
	private String withoutColorOption(String inp) {
		if (terminalMode) {
			if (inp.length() == 2 && inp.equals("ls")) {
				inp = inp.replace("ls", "ls --color=never");
			} else {
				// Example: "rm -r x && ls /tmp" becomes "rm -r x && ls --color=never /tmp".
				inp = inp.replaceAll("(?<![^\\s;&|(])ls ", "ls --color=never ");
			}
		}
		return inp;
	}

	/**
	 * Returns its input unchanged; showProgress passes every chunk through it, so a change here
	 * affects all displayed output.
	 */
	private String formatOutput(String inp) {
		return inp;
	}

	@Override
	protected void onRaspiChanged() {
		Log.d(tag, "hookRaspiChange, JSchShellChannel().cancel(true)");
		new ShellTask().cancel(true);
	}

	@Override
	public void onClickDisconnect(View view) {
		// Does nothing when checkNetwork reports no network; otherwise closes the session through
		// disconnectSession and resets the hint.
		if (checkNetwork()) {
			new ShellTask().cancel(true);
			disconnectSession();
			inputField.setHint(R.string.raspi_ssh_shell_hint_connect_first);
		}
	}

	@Override
	public void onClickExec(View view) {
		// Starts a fresh ShellTask for selectedRaspi on each click; with no network it only shows
		// a toast.
		if (checkNetwork()) {
			new ShellTask().execute(selectedRaspi);
		} else {
			Toast.makeText(this,
					getResources().getText(R.string.raspi_activate_network)
							.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClickResult(View view) {
		// Tapping the result area moves focus to the input field and opens the soft keyboard, so
		// typing goes to the command line.
		inputField.requestFocus();

		InputMethodManager inputMethodManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMethodManager.showSoftInput(inputField, 0, null);
	}

	/**
	 * Runs one shell session. doInBackground keeps the channel open in openShell, while
	 * onProgressUpdate and onPostExecute pass output and the final text to showProgress and
	 * showResult on the UI thread. The result is empty after a normal close; after cancellation it
	 * holds a notice, and after a failure an error message.
	 */
	private class ShellTask extends AsyncTask<HostConfig, String, String> {

		/**
		 * Opens a shell channel and publishes its output until the channel
		 * closes or the task is cancelled.
		 */
		protected String openShell(HostConfig... hostConfigs) {
			// Declared outside the try so the finally block can disconnect it whichever branch
			// returns.
			Channel channel = null;
			try {
				StringBuffer strBuffer = new StringBuffer();
				try {
					// Any failure here, including a missing session, becomes the same
					// JSchException, which the catch below returns as a message.
					channel = hostConfigs[0].getSession().getSession().openChannel("shell");
					// connected turns true before the streams are fetched and before the channel
					// is connected.
					connected = true;
				} catch (Exception e) {
					throw new JSchException("session is down");
				}

				channelOutput = channel.getOutputStream();
				InputStream shellInput = channel.getInputStream();
				// The reader decodes with the platform charset and keeps a character split
				// between two reads until its last bytes arrive.
				InputStreamReader shellReader = new InputStreamReader(shellInput);

				// Each read takes at most 1024 characters before they are published.
				char[] tmp = new char[1024];

				// These settings are applied before connect(), which sends the channel request;
				// terminal mode asks for a pseudo-terminal of type dumb, otherwise none is
				// requested.
				if (terminalMode) {
					((ChannelShell) channel).setPty(true);
					((ChannelShell) channel).setPtyType("dumb");
				} else {
					((ChannelShell) channel).setPty(false);
				}

				// A failure or timeout here throws JSchException, which is returned as a message.
				channel.connect(connectTimeout);

				// The first published chunk announces the host name and the channel id.
				publishProgress(hostConfigs[0].getName() + " connected to "
						+ "channel " + channel.getId() + "\n");

				// Polls about once a second: the inner loop drains everything readable in chunks
				// of up to 1024 characters, then the channel state is checked. Output can
				// therefore reach the screen up to about a second late.
				while (cancelRequested == false) {
					while (shellReader.ready() && !cancelRequested) {
						int i = shellReader.read(tmp, 0, 1024);
						// End of stream: wait half a second and go on to the closed check instead
						// of publishing.
						if (i < 0) {
							Thread.sleep(500);
							break;
						}
						publishProgress(new String(tmp, 0, i));
					}
					// When isClosed() reports true, output still buffered is drained by continuing before
					// the loop is left.
					if (channel.isClosed()) {
						if (shellReader.ready())
							continue;
						break;
					} else if (cancelRequested || isCancelled()) {
						strBuffer.append(SuperActivity.lineSeparator);
						if (channel != null) {
							if (channel.isConnected()) {
								if (channel.getExitStatus() != 0) {
									strBuffer.append("\n [ Exit status:  ");
									strBuffer.append(channel.getExitStatus());
									strBuffer.append(" ]\n  If --Detached--\n");
								}
								strBuffer
										.append("   command continues\n   excecuting on Pi....");
								channel.disconnect();
							}
						}
						break;
					}
					Thread.sleep(1000);
				}
				// Reached after a normal close or a cancellation; both return strBuffer.
				shellInput.close();
				channel.disconnect();

				// connected is also reset, and the channel disconnected, in the finally block below
				// when a catch branch returns.
				connected = false;
				return strBuffer.toString();

			} catch (JSchException e) {
				// Each failure returns its text instead of throwing, so showResult still runs and
				// shows it above the logged-out line.
				return "Exception:"
						+ getResources().getText(
								R.string.raspi_ssh_exec_jsch_exception)
						+ e.toString();
			} catch (IOException e) {
				return "Exception:"
						+ getResources().getText(
								R.string.raspi_ssh_exec_ioe_exception)
						+ e.toString();
			} catch (InterruptedException e) {
				return "Exception:"
						+ getResources().getText(
								R.string.raspi_ssh_exec_ie_exception)
						+ e.toString();
			} finally {
				// Also runs when an unchecked exception escapes the catches above.
				if (channel != null)
					channel.disconnect();
				connected = false;
			}
		}

		/**
		 * Restores the idle controls after the shell ends: exec is enabled again, enter turns
		 * gray, and the result is appended with the logged-out and empty-result lines. The
		 * terminal-mode checkbox reappears, so the mode can only change between sessions.
		 */
		protected void showResult(String result) {
			super.onPostExecute(result);
			Log.d(tag,
					"JSchShellChannel AsyncTask - " + "onPostExecute"
							+ ", result:\n" + result);
			progressBar.setVisibility(View.GONE);
			execButton.setEnabled(true);
			execButton.setTextColor(getResources().getColor(
					R.color.dark_blue));
			enterButton.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
			shellButtonLayout.setEnabled(false);
			inputField.setHint(R.string.raspi_ssh_shell_hint_command);

			appendResult(result 
								+ SuperActivity.lineSeparator
								+ getResources().getText(
										R.string.raspi_ssh_shell_logged_out)
								+ SuperActivity.lineSeparator
								+ getResources().getText(
										R.string.raspi_ssh_cammand_exec_emty_result));

			terminalModeCheckBox.setVisibility(View.VISIBLE);
		}

		/**
		 * Called once per published chunk on the UI thread. It disables exec, turns enter dark
		 * blue, then appends the chunk. Without terminal mode the field's current text is written
		 * before the chunk and "> " after it: input "pwd" and chunk "/home/pi\n" add
		 * "pwd\n/home/pi\n> ". This happens for every chunk, including the connect notice.
		 */
		protected void showProgress(String... progress) {
			super.onProgressUpdate(progress);
			Log.d(tag,
					"JSchShellChannel AsyncTask - " + "onProgressUpdate"
							+ ":\n" + progress[0]);

			// Hides the progress bar shown in onPreExecute once output arrives.
			progressBar.setVisibility(View.GONE);
			execButton.setEnabled(false);
			execButton.setTextColor(getResources().getColor(R.color.ok));
			enterButton.setTextColor(getResources().getColor(
					R.color.dark_blue));
			shellButtonLayout.setEnabled(true);

			if (terminalMode == false){
				commandResultText.append(inputField.getText() + "\n");
			}

			appendResult(formatOutput(progress[0]));
			
			if (terminalMode == false){
				commandResultText.append("> ");
			}

			inputField.setHint(R.string.raspi_ssh_shell_hint_command);
		}

		@Override
		protected String doInBackground(HostConfig... hostConfigs) {
			return openShell(hostConfigs);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelRequested = true;
			enterButton.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
			inputField.setHint(R.string.raspi_ssh_shell_hint_connect_first);
			Log.d(tag, "JSchShellChannel AsyncTask - onCancelled");
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			cancelRequested = false;
			commandResultText.setText("");
			terminalModeCheckBox.setVisibility(View.GONE);
			Log.d(tag, "JSchShellChannel AsyncTask - onPreExecute\n");
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			showProgress(progress);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set when the superclass setup
		// runs.
		functionId = R.array.function_shell_commands;
		super.onCreate(savedInstanceState);

		// The percentage resource must parse as an integer, or Integer.valueOf throws and onCreate
		// fails.
		displayAdMob(getResources().getText(R.string.admob_linux_keyword).toString(), 
				Integer.valueOf(getResources().getText(R.string.admob_linux_percentage).toString()));

		// This screen hides the shared command spinners and uses subActivityAddon instead.
		LinearLayout linearLayoutCommandSpinners = (LinearLayout) findViewById(R.id.linearlayout_command_spinners);
		linearLayoutCommandSpinners.setVisibility(View.GONE);
		subActivityAddon.setVisibility(View.VISIBLE);

		terminalModeCheckBox = new CheckBox(this);
		terminalModeCheckBox.setChecked(true);
		terminalModeCheckBox.setText(getResources().getText(
				R.string.raspi_ssh_shell_terminal_mode));
		terminalModeCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A change applies from the next session, because the box is hidden from
				// onPreExecute until showResult.
				terminalMode = ((CheckBox) view).isChecked();
			}
		});
		subActivityAddon.addView(terminalModeCheckBox);

		HorizontalScrollView shellButtonScrollView = new HorizontalScrollView(this);
		shellButtonScrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		shellButtonScrollView.setScrollbarFadingEnabled(true);
		subActivityAddon.addView(shellButtonScrollView);

		shellButtonLayout = new LinearLayout(this);
		shellButtonLayout.setEnabled(false);
		shellButtonLayout.setOrientation(LinearLayout.VERTICAL);
		shellButtonLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		shellButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		shellButtonLayout.setPadding(
				(int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		shellButtonScrollView.addView(shellButtonLayout);

		LinearLayout shellButtonLine = new LinearLayout(this);
		shellButtonLine.setOrientation(LinearLayout.HORIZONTAL);
		shellButtonLine.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		shellButtonLine.setGravity(Gravity.CENTER);
		shellButtonLine.setPadding(
				(int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		shellButtonLayout.addView(shellButtonLine);

		// The -, ;, | and & buttons only insert their character at the cursor and reopen the soft
		// keyboard; nothing is sent until enter.
		Button shellMinusButton = new Button(this, null, android.R.attr.buttonStyleSmall);
		shellMinusButton.setText("-");
		shellMinusButton.setTextAppearance(this, android.R.style.TextAppearance_Large);
		shellMinusButton.setTypeface(null, Typeface.BOLD);
		shellMinusButton.setPadding((int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		shellMinusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				insertText("-");
				InputMethodManager inputMethodManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);

				inputMethodManager.showSoftInput(inputField, 0, null);

			}
		});

		shellButtonLine.addView(shellMinusButton);

		Button shellSemicolonButton = new Button(this, null, android.R.attr.buttonStyleSmall);
		shellSemicolonButton.setText(";");
		shellSemicolonButton.setTextAppearance(this,
				android.R.style.TextAppearance_Medium);
		shellSemicolonButton.setTypeface(null, Typeface.BOLD);
		shellSemicolonButton.setPadding(
				(int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		shellSemicolonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				insertText(";");
				InputMethodManager inputMethodManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);

				inputMethodManager.showSoftInput(inputField, 0, null);

			}
		});

		shellButtonLine.addView(shellSemicolonButton);

		Button shellPipeButton = new Button(this, null, android.R.attr.buttonStyleSmall);
		shellPipeButton.setText("|");
		shellPipeButton.setTextAppearance(this,
				android.R.style.TextAppearance_Medium);
		shellPipeButton.setTypeface(null, Typeface.BOLD);
		shellPipeButton.setPadding(
				(int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		shellPipeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				insertText("|");
				InputMethodManager inputMethodManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);

				inputMethodManager.showSoftInput(inputField, 0, null);

			}
		});

		shellButtonLine.addView(shellPipeButton);

		Button shellAmpersandButton = new Button(this, null,
				android.R.attr.buttonStyleSmall);
		shellAmpersandButton.setText("&");
		shellAmpersandButton.setTextAppearance(this,
				android.R.style.TextAppearance_Medium);
		shellAmpersandButton.setTypeface(null, Typeface.BOLD);
		shellAmpersandButton.setPadding(
				(int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		shellAmpersandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				insertText("&");
				InputMethodManager inputMethodManager = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(inputField, 0, null);
			}
		});

		shellButtonLine.addView(shellAmpersandButton);

		Button shellTabButton = new Button(this, null, android.R.attr.buttonStyleSmall);
		shellTabButton.setText("Tab");
		shellTabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Sends the current input followed by a tab and then clears the field, because
				// that text now sits in the remote line. A write error is shown and keeps the field.
				if (connected == true) {
					command = inputField.getText().toString();
					try {
						channelOutput.write(command.getBytes());
						channelOutput.write(("\t").getBytes());
						channelOutput.flush();
						inputField.setHint(getResources().getString(R.string.raspi_ssh_shell_hint_tab));
						inputField.setText("");
					}catch(Exception e) {
						showLongToast(getResources().getString(R.string.raspi_ssh_exec_ioe_exception) + e.toString());
					}
				} else {
					showLongToast(getResources().getString(R.string.raspi_ssh_shell_not_active));
				}
			}
		});
		shellButtonLine.addView(shellTabButton);

		Button shellMoreButton = new Button(this, null, android.R.attr.buttonStyleSmall);
		shellMoreButton.setText("more");
		shellMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clears the field and writes a single space, the key a pager such as more reads
				// to show the next page; when not connected the click does nothing.
				if (connected == true) {
					try {
						inputField.setText("");
						channelOutput.write((" ").getBytes());
						channelOutput.flush();
						inputField.setHint(R.string.raspi_ssh_shell_hint_more);
					}catch(Exception e) {
						showLongToast(getResources().getString(R.string.raspi_ssh_exec_ioe_exception) + e.toString());
					}
				}

			}
		});
		shellButtonLine.addView(shellMoreButton);

		Button shel_ctrl_c_Button = new Button(this, null, android.R.attr.buttonStyleSmall);
		shel_ctrl_c_Button.setText(R.string.button_raspi_ssh_shell_ctrl_c);
		shel_ctrl_c_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (connected == true) {
					try {
						// Byte 3 is the Ctrl-C control character. With a pseudo-terminal the
						// remote side turns it into an interrupt; without one it reaches the shell
						// as a plain input byte.
						channelOutput.write("\003".getBytes());
						channelOutput.flush();
						inputField.setHint(R.string.raspi_ssh_shell_hint_command);
					} catch (Exception e) {
						showLongToast(getResources().getString(R.string.raspi_ssh_exec_ioe_exception) + e.toString());
					}
				}

			}
		});
		shellButtonLine.addView(shel_ctrl_c_Button);

		Button shell_ctrl_z_Button = new Button(this, null, android.R.attr.buttonStyleSmall);
		shell_ctrl_z_Button.setText(R.string.button_raspi_ssh_shell_ctrl_z);
		shell_ctrl_z_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (connected == true) {
					try {
						// Byte 26 is the Ctrl-Z control character.
						channelOutput.write("\032".getBytes());
						channelOutput.flush();
						inputField.setHint(R.string.raspi_ssh_shell_hint_command);
					} catch (Exception e) {
						showLongToast(getResources().getString(R.string.raspi_ssh_exec_ioe_exception) + e.toString());
					}
				}

			}
		});
		shellButtonLine.addView(shell_ctrl_z_Button);

		Button shell_ctrl_d_Button = new Button(this, null, android.R.attr.buttonStyleSmall);
		shell_ctrl_d_Button.setText(R.string.button_raspi_ssh_shell_ctrl_d);
		shell_ctrl_d_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (connected == true) {
					try {
						// Byte 4 is Ctrl-D; in terminal mode, on an empty line, the remote shell
						// reads it as end of input and exits. The channel then closes and the task
						// ends through showResult.
						channelOutput.write("\004".getBytes());
						channelOutput.flush();
						inputField.setHint(R.string.raspi_ssh_shell_hint_command);
					} catch (Exception e) {
						showLongToast(getResources().getString(R.string.raspi_ssh_exec_ioe_exception) + e.toString());
					}
				}

			}
		});
		shellButtonLine.addView(shell_ctrl_d_Button);

		HorizontalScrollView commandInputScrollView = new HorizontalScrollView(this);
		commandInputScrollView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		subActivityAddon.setGravity(Gravity.CENTER_HORIZONTAL);
		subActivityAddon.addView(commandInputScrollView);

		LinearLayout commandInputLine = new LinearLayout(this);
		commandInputLine.setOrientation(LinearLayout.HORIZONTAL);
		commandInputLine.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		commandInputLine.setGravity(Gravity.CENTER);
		commandInputLine.setPadding(
				(int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		commandInputScrollView.addView(commandInputLine);

		Spinner spinnerHistory = new Spinner(this);

		commandHistory = new ArrayList<String>();

		// The arrow is the spinner's resting label. The preset entries, some partial like "cd "
		// and " | more", are placed at the cursor by insertText, so they combine with typed text.
		commandHistory.add("\u2191"); // up arrow
		commandHistory.add("pwd");
		commandHistory.add("ls -l");
		commandHistory.add("cd ");
		commandHistory.add(" | more");

		historyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, commandHistory);

		spinnerHistory.setAdapter(historyAdapter);
		spinnerHistory.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored, which also covers the call made when the spinner is first
				// laid out. Resetting to 0 lets the same entry be picked again, since the listener
				// only hears of a change of selection.
				if (position != 0) {
					insertText(commandHistory.get(position));
					((Spinner) parent).setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		commandInputLine.addView(spinnerHistory);

		inputField = new EditText(this);
		inputField.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		inputField.setMinLines(1);
		inputField.setMaxLines(1);
		inputField.setFocusable(true);
		inputField.setHint(R.string.raspi_ssh_shell_hint_connect_first);
		inputField.setText("");

		inputField.addTextChangedListener(new TextWatcher()	{

			// Removes newlines from the text, scanning from the end, and clicks enter after each
			// removal, so the keyboard's Enter key sends the line. Editing the Editable here calls
			// this watcher again with the shortened text.
			public void afterTextChanged(Editable editable) {
				int length = editable.length(); 
				while (length > 0) { 
					length--; 
					CharSequence character = editable.subSequence(length, length+1); 
					if (character.toString().equals("\n")) { 
						editable.replace(length, length+1, ""); 
						enterButton.performClick();
					} 
				} 
				
			}    

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		commandInputLine.addView(inputField);

		ImageButton clearInputButton = new ImageButton(this, null, android.R.attr.buttonStyleSmall);
		clearInputButton.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_button_clear));
		clearInputButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		clearInputButton.setPadding((int) getResources().getDimension(R.dimen.padding_small), 0,
				(int) getResources().getDimension(R.dimen.padding_small), 0);

		clearInputButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only empties the field and keeps focus there; nothing is sent to the shell.
				inputField.setText("");
				inputField.requestFocus();
			}
		});
		commandInputLine.addView(clearInputButton);

		enterButton = new Button(this, null, android.R.attr.buttonStyleSmall);
		enterButton.setText(R.string.button_raspi_ssh_shell_enter);
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Writes only to a connected shell; otherwise a toast says the shell is not
				// active.
				if (connected == true) {
					// Blank or whitespace-only input skips the history but is still sent below, so
					// an empty field sends just a newline.
					if (inputField.getText().toString().trim().length() > 0) {
						boolean alreadyInHistory = false;
						// A matching entry is moved to index 1 instead of being added twice; the
						// flag stops a second move in the same pass. With [↑, pwd, ls -l, cd ,  |
						// more] and input "ls -l", the entry at index 2 moves to index 1, giving
						// [↑, ls -l, pwd, cd ,  | more].
						for (int i = 0; i < commandHistory.size(); i++) {
							if (!alreadyInHistory
									&& commandHistory.get(i).equals(
											inputField.getText().toString())) {
								commandHistory.remove(i);
								commandHistory.add(1, inputField.getText()
										.toString());
								alreadyInHistory = true;
							}
						}
						if (!alreadyInHistory) {
							commandHistory.add(1, inputField.getText().toString());
							historyAdapter.notifyDataSetChanged();
						}
					}
					// History keeps the text as typed, and only the sent copy gets the colour
					// option. The field is not cleared, so the command stays there for editing.
					command = withoutColorOption(inputField.getText().toString());
					try {
						channelOutput.write(command.getBytes());
						// The trailing newline makes the remote shell run the line.
						channelOutput.write(("\n").getBytes());
						channelOutput.flush();
						inputField.setHint(R.string.raspi_ssh_shell_hint_command);
					}catch(Exception e) {
						showLongToast(getResources().getString(R.string.raspi_ssh_exec_ioe_exception) + e.toString());
					}
				} else {
					showLongToast(getResources().getString(R.string.raspi_ssh_shell_not_active));
				}
			}
		});

		commandInputLine.addView(enterButton);
 
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(tag, "onStop, JSchShellChannel().cancel(true)");

		if (connected) {
			try {
				channelOutput.write("\nexit\n".getBytes());
				channelOutput.flush();
			}catch(Exception e) {
			}
			commandResultText.postDelayed(new Runnable() {
				@Override
				public void run() {
					new ShellTask().cancel(true);

					commandResultText.append("\n**********************\n");
					commandResultText
							.append(getResources()
									.getString(
											R.string.raspi_ssh_shell_must_disconnect));
					commandResultText.append("\n**********************");
					commandResultText.scrollTo(0, Integer.MAX_VALUE);
				}
			}, 2000);
		}
	}
}
