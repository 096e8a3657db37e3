/*
 * Offers to import host configurations handed to the app by a view intent of type text/plain.
 * onCreate binds the status and error views and then calls checkIntentIsFromExternalShare. That
 * method takes the text from the EXTRA_TEXT extra or, failing that, reads it from the intent's URI
 * via readFileText. The text is parsed by HostConfigStore, and each entry's name and host are
 * listed in a dialog; only OK imports the text into the store, after which the status view shows
 * the store's whole content. Read and parse failures go to the error view, and onClickContinue
 * moves on to MainActivity.
 */
package info.zendevio.android.raspi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import info.zendevio.android.raspi.options.HostConfig;
import info.zendevio.android.raspi.options.HostConfigStore;
import info.zendevio.android.raspi.base.SuperActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Displays a popup to ask for import of a raspi configuration shared with this app.
 */
public class RaspiConfigShareImportActivity extends SuperActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * configStore and sharedText are set by checkIntentIsFromExternalShare and read later by the
     * OK listener, so both must still hold the parsed source when the dialog is answered.
     */
    HostConfigStore configStore;
    String sharedText;
    TextView importStatusView;
    TextView errorView;

    /**
     * Returns the whole text behind uri with each line followed by the platform line separator, so
     * non-empty output ends with one and an empty source gives an empty string. content URIs go
     * through the content resolver, and any other scheme is treated as a file path.
     */
    private String readFileText(final Uri uri) throws IOException {
    	InputStream in;
    	if ("content".equals(uri.getScheme())) {
    		in = getContentResolver().openInputStream(uri);
    		// openInputStream can return null; turning that into FileNotFoundException lets the
    		// caller report it through its IOException branch.
    		if (in == null) {
    			throw new FileNotFoundException(uri.toString());
    		}
    	} else {
    		// Canonicalising resolves '..' segments and symlinks first, so the data-directory
    		// check below sees the real location rather than the spelled path.
    		File file = new File(uri.getPath()).getCanonicalFile();
    		if (isInsideAppDataDir(file)) {
    			throw new FileNotFoundException(uri.getPath());
    		}
    		in = new FileInputStream(file);
    	}
    	BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    	StringBuilder builder = new StringBuilder();
    	String line;
    	while ((line = reader.readLine()) != null) {
    		builder.append(line).append(System.getProperty("line.separator"));
    	}
    	reader.close();
    	return builder.toString();
	}

    /**
     * Expects a canonical file, as readFileText passes. Comparing against dataDir plus a separator
     * keeps a sibling such as /data/data/app2 from matching a data dir of /data/data/app.
     */
    private boolean isInsideAppDataDir(final File file) throws IOException {
    	String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
    	String path = file.getPath();
    	return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

	/**
     * Offers the import of the configurations contained in a text file opened with this app.
     */
    private void checkIntentIsFromExternalShare() {
    	String intentAction = this.getIntent().getAction();
		String intentType = this.getIntent().getType();
		Log.d(tag, "checkIntentIsFromExternalShare, Action=" + intentAction + " Type=" + intentType);

		// Any other action or type leaves the screen as laid out, with no dialog.
		if (Intent.ACTION_VIEW.equals(intentAction)
				&& "text/plain".equals(intentType)) {
			// handle send text to app
			sharedText = this.getIntent().getStringExtra(Intent.EXTRA_TEXT);
			Uri uri = this.getIntent().getData();
			// If both the extra and the URI are null, nothing is read and no dialog appears.
			if (sharedText != null || uri != null) {
					// shared as text, or opened via file manager
					try {
						configStore = HostConfigStore.getInstance(this);
						if (sharedText == null) sharedText = readFileText(uri);
						List<HostConfig> liste = configStore.parseConfigs(sharedText);
						StringBuffer txt = new StringBuffer();
						// Entries are numbered from 0, so two configs produce 'Nr. 0:' and 'Nr.
						// 1:', each followed by its name and host lines.
						for (int i = 0; i < liste.size(); i++) {
							HostConfig hostConfig = liste.get(i);
							txt.append("Nr. ");
							txt.append(i);
							txt.append(":");
							txt.append(lineSeparator);
							txt.append(" name = ");
							txt.append(hostConfig.getName());
							txt.append(lineSeparator);
							txt.append(" host = ");
							txt.append(hostConfig.getHost());
							txt.append(lineSeparator);
						}
						AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
						// The dialog is not cancelable, so the user must pick OK or Cancel; Cancel
						// only writes the not-imported text.
						confirmDialog
								.setTitle(R.string.raspi_config_from_external_share_accept_title)
								.setCancelable(false)
								.setMessage(
										txt.toString())
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												importStatusView
						                         .setText(
						                        		RaspiConfigShareImportActivity.this
																.getResources()
																.getText(
																		R.string.raspi_config_from_external_share_not_imported));
											}
										})
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													// Imports from the same sharedText that was shown,
													// so the store parses it again.
													configStore.importConfigs(sharedText);
		
													importStatusView
							                         .setText(
							                        		configStore.toStringAll());
													Log.d(tag, "checkIntentIsFromExternalShare, "
								                         + RaspiConfigShareImportActivity.this.getResources().getText(R.string.raspi_config_from_external_share_imported).toString());
												} catch (Exception e) {
													errorView
							                      .setText(RaspiConfigShareImportActivity.this
							                              .getResources()
							                              .getText(
							                                R.string.raspi_config_from_external_share_error_format_text)
							                              + "\n"
							                              + e.toString());
												}
											}
										});
						AlertDialog confirmDialogAlert = confirmDialog.create();
						confirmDialogAlert.show();
					} catch (IOException e) {
						errorView
		                         .setText(this
		                                 .getResources()
		                                 .getText(
		                                   R.string.raspi_config_from_external_share_IO_error_text)
		                                 + "\n" + e.toString());
					} catch (Exception e) {
						errorView
	                      .setText(this
	                              .getResources()
	                              .getText(
	                                R.string.raspi_config_from_external_share_error_format_text)
	                              + "\n" + e.toString());
					}
					return;
			}

		}
    }

    public void onClickContinue(View view) {
		// A failure to start MainActivity is swallowed so that finish still runs.
		try {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setAction(Intent.ACTION_MAIN);
			startActivity(mainIntent);
		} catch (Exception e) {
		}
		this.finish();
	}
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raspi_config_share_import);
        onSetupActionBar();
        // Both views must be bound before checkIntentIsFromExternalShare, whose error and dialog
        // paths write to them.
        importStatusView = (TextView) findViewById(R.id.raspi_config_share_imports);
        errorView = (TextView) findViewById(R.id.raspi_config_share_import_error);
        checkIntentIsFromExternalShare();
    }
}
