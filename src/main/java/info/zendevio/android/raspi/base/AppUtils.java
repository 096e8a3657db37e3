/*
 * Static helpers that produce app-wide strings: a readable version label taken from the package
 * manager, and the full text of a bundled asset file.
 */
package info.zendevio.android.raspi.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import info.zendevio.android.raspi.R;

import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
    private final static String lineSeparator = System.getProperty("line.separator");
    public static String getVersionString(Context ctx) {
        String s;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            // For example, versionName "1.4" and versionCode 7 give "1.4 [build: 7]". If the
            // lookup fails, the app_version resource is returned with the exception text appended.
            s = info.versionName + " [build: " + info.versionCode + "]";
        } catch (Exception e) {
            s = ctx.getString(R.string.app_version) + "-" + e.toString();
        }
        return s;
    }
    
    public static String readAsset(Context ctx, String file) {    
        byte[] buffer;
        try {       
            InputStream is = ctx.getAssets().open(file);        
            // The buffer is sized from available() and filled with a single read. The bytes are
            // then decoded with the platform default charset.
            int size = is.available();           
            buffer = new byte[size];            
            is.read(buffer);
            is.close();
        }
        catch (IOException e) {
            // On an IOException the method returns an empty string and shows a long toast that
            // names the file.
            buffer = new byte[0];
            Toast.makeText(ctx, 
                    ctx.getResources().getText(R.string.no_assets_file_found) + lineSeparator + file, 
                    Toast.LENGTH_LONG).show();
        }
        return new String(buffer);
    }
}
