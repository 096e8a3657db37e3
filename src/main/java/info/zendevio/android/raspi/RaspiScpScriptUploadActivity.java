/*
 * Lists the files bundled in the assets folder py/upload as checkboxes and copies the checked ones
 * to the selected host using the SCP sink protocol over an SSH exec channel. onCreate builds one
 * checkbox per asset name. onClickExec turns the checkbox states into the command's extra
 * arguments, with null for unchecked boxes, and starts ScpUploadTask. That task walks the
 * arguments in order and opens one exec channel per script. It publishes a header and the script
 * text chunk by chunk into commandResultText, and checks the shared cancelRequested flag between
 * scripts and between chunks. Commands whose line lacks "scp " skip the upload and go to the
 * inherited execCommand.
 */
package info.zendevio.android.raspi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import info.zendevio.android.raspi.options.Command;

public class RaspiScpScriptUploadActivity extends RaspiSshCheckActivity {
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * A row of '=' signs ending in the platform line separator, used to frame each script's
	 * heading in the progress text.
	 */
	private static final String DIVIDER = "======================"+LINE_SEPARATOR;

	/**
	 * scriptNames, scriptCheckBoxes and checkedStates are index-aligned: entry i of each refers to
	 * the same asset file, in the order the asset listing returned them.
	 */
	String[] scriptNames; 
	CheckBox[] scriptCheckBoxes;
	boolean[] checkedStates;
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        // Assigned before super.onCreate so the value is already in place while the parent's
        // onCreate runs.
        super.functionId=R.array.function_scripts;
		super.onCreate(savedInstanceState);
		
		commandResultText.setVisibility(View.VISIBLE);
		commandSpinner.setVisibility(View.VISIBLE);
		subActivityAddon.setVisibility(View.VISIBLE);
		
		// Integer.valueOf throws NumberFormatException if the percentage resource is not an
		// integer string.
		displayAdMob(getResources().getText(R.string.admob_scriptss_upload_keyword).toString(), 
				Integer.valueOf(getResources().getText(R.string.admob_scriptss_upload_percentage).toString()));
		
		try {
			// If listing fails, an empty array is used, so the screen still builds with no
			// checkboxes and the error shown in exceptionText.
			scriptNames = getAssets().list("py/upload");
		} catch (IOException e) {
			exceptionText.setVisibility(View.VISIBLE);
			exceptionText.setText(e.toString());
			scriptNames = new String[0];
		}
		
		//create checkboxes dynamically
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT	);
		ll.setLayoutParams(llParams);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		subActivityAddon.addView(ll);
		
		scriptCheckBoxes= new CheckBox[scriptNames.length];
		for(int i=0; i<scriptNames.length; i++) {
			
			scriptCheckBoxes[i]= new CheckBox(this);
			//my* files - unchecked by default
			scriptCheckBoxes[i].setChecked(!scriptNames[i].startsWith("my"));
			scriptCheckBoxes[i].setText(scriptNames[i]);
			ll.addView(scriptCheckBoxes[i]);
		}
		
		// divider line
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
		view.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		view.setPadding(0, 10, 0, 0);
		subActivityAddon.addView(view);
		
		// Restoring runs only after the checkboxes exist, and relies on the asset list having the
		// same order it had when the states were saved.
		if(savedInstanceState!=null){
			checkedStates=savedInstanceState.getBooleanArray("checked_for_upload");
			for(int i=0; i<checkedStates.length; i++)
				scriptCheckBoxes[i].setChecked(checkedStates[i]);
		}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Takes a fresh snapshot of every checkbox, in scriptNames order, so onCreate can restore
		// it after recreation.
		checkedStates=new boolean[scriptCheckBoxes.length];
		for(int i=0; i<scriptCheckBoxes.length; i++)
			checkedStates[i]=scriptCheckBoxes[i].isChecked();
		outState.putBooleanArray("checked_for_upload",checkedStates);
		
		super.onSaveInstanceState(outState);
	}

	
	@Override
	protected void onSelectedCommandChanged() {
		
		// The substring "scp " with its trailing space selects upload mode, which shows the
		// checkbox panel; sudo is disabled there because the upload path never reads sudoCheckBox.
		if(commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getCommandLine().contains("scp ")){
			subActivityAddon.setVisibility(View.VISIBLE);
			sudoCheckBox.setEnabled(false);
		}
		else {
			subActivityAddon.setVisibility(View.GONE);
			sudoCheckBox.setEnabled(true);
		}
	}
	
	/*
	 * Upload many scripts per single directive
	 */
	private class ScpUploadTask extends AsyncTask<Command, String, String> {
		
		@Override
		protected String doInBackground(Command... command) {
			 
			return runUpload(command);
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			Log.d(tag, "JSchScpScriptsUploadChannel AsyncTask - onPreExecute:");
			commandResultText.setText("");
			cancelRequested=false;
			setBusy(true);
		}

		@Override
		protected void onProgressUpdate(String logProgress[]) {
			appendProgress(logProgress);
		}
		
		@Override
		protected void onPostExecute(String logResult) {
			
			showResult(logResult);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			Log.d(tag, "JSchScpScriptsUploadChannel AsyncTask - onCancelled");
			
			cancelRequested=true;
		}
		
		/**
		 * Returns "" on success and also when an acknowledgement is a non-zero value that does not
		 * throw; JSch or IO failures return text starting with "Exception:", which showResult
		 * routes to exceptionText.
		 */
		protected String runUpload(Command command[]) {
			
			InputStream inputStream;
			ByteArrayOutputStream outputStream;
			InputStream channelInputStream;
			OutputStream channelOutputStream;
			int fileSize,chunkSize;
			byte[] buffer = new byte[1024];
			String scriptName, result="";
			Channel channel=null;
			
			try { 
				
				Session session=null;
				
				try	{
					
					// Any failure to obtain the session is rethrown as a JSchException with the
					// disconnected message, so it lands in the JSch catch below.
					session = selectedRaspi.getSession().getSession();
				}
				catch (Exception e) {
					
					throw new JSchException(getResources().getString(R.string.raspi_ssh_session_disconnected));
				}
				
				for(int i=0; i<command[0].getExtraArguments().length &&! cancelRequested ; i++) {
					
					// Null entries stand for unchecked boxes and are skipped; the cancelRequested
					// check here also skips any remaining entries.
					if(command[0].getExtraArguments()[i]==null
							||cancelRequested)
						continue;
					scriptName=command[0].getExtraArguments()[i];
					//scpExec prepare
					publishProgress(DIVIDER+"=  "+scriptName+ LINE_SEPARATOR);
					
					// The exec command is the selected command line with the script name appended
					// directly, with no separator added.
					channel=session.openChannel("exec");
				    ((ChannelExec)channel).setCommand(command[0].getCommandLine()+scriptName);
				    channelOutputStream=channel.getOutputStream();
					
				    channelInputStream=channel.getInputStream();
					channel.connect();
					
					// The remote side sends one acknowledgement byte after connecting; anything
					// but 0 (for example -1 at end of stream) ends the whole task, so later
					// scripts are not sent.
					if(readResponse(channelInputStream)!=0)
						return "";
					
					inputStream=getAssets().open("py/upload"+System.getProperty("file.separator")+scriptName);
					
					// The size announced in the header comes from available(), so the header and
					// the bytes actually written must agree for the remote side to accept the
					// file.
					fileSize=inputStream.available();
					publishProgress("="+"  File size: "+fileSize+LINE_SEPARATOR+DIVIDER);
					
					// A zero-size asset sends no header or content; its channel is simply closed.
					if(fileSize>0) {
					
						if(!cancelRequested) {
							
				    	    // send "C0755 filesize filename", where filename should not include '/'
							String scpHeader=("C0755 "+fileSize+" "+scriptName+"\n");
							channelOutputStream.write(scpHeader.getBytes()); channelOutputStream.flush();
							
							if(readResponse(channelInputStream)!=0)
								return "";
							
							// send the file content
							while(!cancelRequested) {
								chunkSize=inputStream.read(buffer, 0, buffer.length);
								if(chunkSize<=0) break;
								// Each chunk of up to 1024 bytes is copied and decoded as UTF-8
								// only to echo it in the progress text; the raw bytes are what go
								// to the channel.
								outputStream=new ByteArrayOutputStream();
								// copy the chunk to echo it as text
								int seek=0;
								while(seek<chunkSize) {
									outputStream.write(buffer[seek]);
									seek++;
								}
								publishProgress(outputStream.toString("UTF-8"));
								channelOutputStream.write(buffer, 0, chunkSize);
							}
							
							// send '\0'
							buffer[0]=0; channelOutputStream.write(buffer, 0, 1); channelOutputStream.flush();
							if(readResponse(channelInputStream)!=0)
								return "";
						}
					}
					
					// Streams and channel are closed for each script; the finally block
					// disconnects the last channel again if the loop left early.
					inputStream.close();
					channelInputStream.close();
					channelOutputStream.close();
		        
					channel.disconnect();
					
					publishProgress(LINE_SEPARATOR);
				}
			}
			catch (JSchException e) {
				result="Exception:"+getResources().getText(R.string.raspi_ssh_exec_jsch_exception)+e.toString();
			} catch (IOException e) {
				result="Exception:"+getResources().getText(R.string.raspi_ssh_exec_ioe_exception)+e.toString();
			} finally {
				// Also ends the current script's exec channel after an early return or an exception.
				if(channel!=null)
					channel.disconnect();
			}
			
			return result;
		}
		
		/**
		 * Only the first element is shown, since every publishProgress call in runUpload passes
		 * one string.
		 */
		protected void appendProgress(String logProgress[]) {
			
			super.onProgressUpdate(logProgress);

			Log.d(tag, "JSchScpScriptsUploadChannel AsyncTask - onProgressUpdate, result:\n" + logProgress[0]);
		
			commandResultText.requestFocus();
			commandResultText.append(logProgress[0]);
			commandResultText.requestFocus();
			
			//cancel if requested
			if(logProgress[0].contains("Detaching"))
				new ScpUploadTask().cancel(true);
		}
		
		/**
		 * An "Exception:" result has its prefix stripped, goes to exceptionText and switches the
		 * UI to disconnected; any other result appends the empty-result message.
		 */
		protected void showResult(String logResult) {

			setBusy(false);
			
			Log.d(tag, "JSchScpScriptsUploadChannel AsyncTask - onPostExecute, result:\n" + logResult);
			
			if(logResult.startsWith("Exception:")) {
				
				exceptionText.setVisibility(View.VISIBLE);
				exceptionText.setText(logResult.replace("Exception:",""));
	        	setConnectedUi(false);
				
			} else {
				
				commandResultText.append(LINE_SEPARATOR);
				commandResultText.append(getResources().getText(R.string.raspi_ssh_cammand_exec_emty_result));
				commandResultText.requestFocus();
			}
		}
		
		/**
		 * Reads one SCP acknowledgement: 0 and -1 are returned, 1 or 2 make it read the message up
		 * to '\n' and throw. Example: remote sends 1 then "no such dir\n", giving IOException
		 * "ERROR: no such dir", caught in runUpload.
		 */
		private int readResponse(InputStream inputStream) throws IOException {
			
			int response = inputStream.read();
		    
			if(response==0)
				return response;
			else if(response==-1) {
				return response;
		    } else if(response==1||response==2) {
		    	int c;
		    	StringBuffer sb = new StringBuffer();
		    	do {
		    		c=inputStream.read();
		    		sb.append((char)c);
		    	} while(c!='\n');
		    	String error_message = sb.toString();
		    	if(response==1) {
		    		throw new IOException("ERROR: "+error_message);
		    	}
		    	else if(response==2) {
		    		throw new IOException("FATAL ERROR: "+error_message);
		    	}
		    }
			return response;
		}
		
	}
	
	
	@Override
	public void onClickDisconnect(View view) {
		
		// While the progress bar is visible this branch only attempts a cancel; otherwise the
		// session itself is disconnected.
		if(progressBar.getVisibility()==View.VISIBLE) {
			
			if(checkNetwork())
				new ScpUploadTask().cancel(true);
		}
		else 
			disconnectSession();
	}
	
	@Override
	public void onClickExec(View view) {
		
		if(checkNetwork()) {
			
			Command command=commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand();
			
			if(command.getCommandLine().contains("scp ")) {
				
				String[] checked;
				
				// Same length as scriptNames, with null for unchecked boxes, so runUpload's index
				// i still matches the asset at index i.
				checked = new String[scriptNames.length];
				for(int i=0; i<scriptNames.length; i++)
					if(scriptCheckBoxes[i].isChecked())
						checked[i]=scriptNames[i];
					else
						checked[i]=null;
				
				command.setExtraArguments(checked);
				
				new ScpUploadTask().execute(command);
			}
			else {
				
				// Non-upload commands take the sudo choice from the checkbox and run through the
				// inherited execCommand.
				command.setSudo(sudoCheckBox.isChecked());
				execCommand(command);
			}
		}
		else 
			Toast.makeText(this, getResources().getText(R.string.raspi_activate_network).toString(), Toast.LENGTH_SHORT).show();
	}
}
