/*
 * Lists the parent directory of the selected host's SFTP start directory and streams each entry's
 * long listing line into commandResultText. onClickExec starts an SftpListTask and keeps it in
 * listTask, so onClickDisconnect can cancel that same task while the progress bar is showing. The
 * task opens an sftp channel on the existing session, publishes one progress line per entry, then
 * returns "" or an "Exception:" message. showResult appends that message to the output. The
 * channel is closed after every run, while the session stays open.
 */
package info.zendevio.android.raspi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.util.Vector;

import info.zendevio.android.raspi.base.SuperActivity;
import info.zendevio.android.raspi.options.Command;

public class RaspiSshSftpActivity extends RaspiSshCheckActivity {

	/** The listing started last, the one the disconnect button interrupts. */
	AsyncTask<Command, String, String> listTask;

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        // Set before super.onCreate so the catalog id is in place while the parent's onCreate
        // runs.
        super.functionId = R.array.function_scp_commands;
		super.onCreate(savedInstanceState);
		
		displayAdMob(getResources().getText(R.string.admob_piface_keyword).toString(), 
				Integer.valueOf(getResources().getText(R.string.admob_piface_percentage).toString()));
    }
	
	@Override
	public void onClickExec(View view) {
		
		if(checkNetwork()) {
			
			// The task's command parameter only reaches runListing, which never reads it; the
			// listed path is fixed.
			listTask=new SftpListTask().execute(commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand());
		}
		else 
			Toast.makeText(this, getResources().getText(R.string.raspi_activate_network).toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickDisconnect(View view) {
		
		// While busy, a press only cancels the stored task, and only if the network is up; when
		// idle it closes the session.
		if(progressBar.getVisibility()==View.VISIBLE) {
			
			if(checkNetwork() && listTask!=null)
				listTask.cancel(true);
		}
		else 
			disconnectSession();
	}
	
	/*
	 * SFTP listing of the parent directory
	 */
	private class SftpListTask extends AsyncTask<Command, String, String> {
		
		@Override
		protected String doInBackground(Command... params) {
			
			return runListing(params);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cancelRequested=false;
			commandResultText.setText("");
			setBusy(true);
			Log.d(tag, "JSchSftpChannel AsyncTask - onPreExecute\nAction: "
					+ commandRepository.findCatalog(functionId).getSelectedGroup().getSelectedCommand().getCommandLine());
		}
		
		@Override
		protected void onProgressUpdate(String ...logProgress) {
			
			appendProgress(logProgress);
		}
		
		@Override
		protected void onPostExecute(String logResult) {
			
			showResult(logResult);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			cancelRequested=true;
			// A cancelled task skips onPostExecute, so the busy state is ended here.
			setBusy(false);
			Log.d(tag, "JSchSftpChannel AsyncTask - onCancelled");
		}

		@SuppressWarnings("rawtypes")
		private String runListing(Command... params) {
		
			Channel channel=null;
			
			try {
				
				try	{
					
					Session session=selectedRaspi.getSession().getSession();
					// Both a missing session and a failure to open the channel become the same
					// JSchException, caught below as a JSch error.
					channel = session.openChannel("sftp");
				}
				catch (Exception e) {
					
					throw new JSchException("session is down");
				}
				// Standard JSch channel setup before connect: no local input, channel output
				// echoed to System.out, and the channel's input stream requested.
				channel.setInputStream(null);
				channel.setOutputStream(System.out);
				channel.getInputStream();

				// connectTimeout comes from the parent; connect throws JSchException if the
				// channel does not open in time.
				channel.connect(connectTimeout);
				
				// ".." lists the parent of the sftp start directory; the raw Vector is why
				// rawtypes warnings are suppressed.
				Vector ls=((ChannelSftp) channel).ls("..");
				
				if (ls!=null){
					for(int i=0; i<ls.size(); i++){
						Object obj=ls.elementAt(i);
						if (obj instanceof ChannelSftp.LsEntry){
							// Only ChannelSftp.LsEntry elements are published, each followed by
							// the platform line separator so every entry is its own line.
							publishProgress(((ChannelSftp.LsEntry)obj).getLongname()+ SuperActivity.lineSeparator);
						}
					}
				}
				
				// An empty string marks success, and showResult appends it with no visible text.
				return "";
			}
			catch (JSchException e) {
				
				return ("Exception:"+getResources().getText(R.string.raspi_ssh_exec_jsch_exception)+e.toString());
			} catch (SftpException e) {
				
				return ("Exception:"+getResources().getText(R.string.raspi_ssh_sftp_jsch_exception)+e.toString());
			} catch (IOException e) {
				
				return ("Exception:"+getResources().getText(R.string.raspi_ssh_exec_ioe_exception)+e.toString());
			} finally {
				
				// Only the channel is closed here; the session is left open for later commands.
				if(channel!=null)
					channel.disconnect();
			}
		}

		/**
		 * Only the first element is shown, since runListing publishes one string per call.
		 */
		protected void appendProgress(String logProgress[]) {
			super.onProgressUpdate(logProgress);
			
			Log.d(tag, "JSchSftpChannel AsyncTask - onProgressUpdate:\n" + logProgress[0]);
			commandResultText.requestFocus();
			commandResultText.append(logProgress[0]);
			commandResultText.requestFocus();
			
			//cancel if requested
			if(logProgress[0].contains("Detaching"))
				new SftpListTask().cancel(true);
		}
		
		/**
		 * Unlike the upload screen, an "Exception:" result is appended to the output text as is,
		 * followed by a line separator and the empty-result message.
		 */
		protected void showResult(String logResult) {
			
			setBusy(false);
				
			Log.d(tag, "JSchSftpChannel AsyncTask - onPostExecute, result:\n" + logResult);
			
			//append second line with expected EMPTY result
			commandResultText.requestFocus();
			commandResultText.append(logResult);
			commandResultText.append(SuperActivity.lineSeparator);
			commandResultText.append(getResources().getText(R.string.raspi_ssh_cammand_exec_emty_result));
			commandResultText.requestFocus();
		}
	}
}
