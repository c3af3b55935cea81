package core.general;

import android.app.PendingIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import core.exceptions.ExceptionsManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

/**
 * Uncaught-exception handler: appends the stack trace, headed by app version and thread, to
 * exception.txt in Registry.TEMP_DIR, then publishes it through ExceptionsManager.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private PendingIntent intent;
	
	
	public DefaultExceptionHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();		
	}
	@Override 
	public void uncaughtException(Thread t, Throwable e) {
		try{
			File file = new File(Registry.TEMP_DIR, "exception.txt");
			
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			
			PrintStream ps = new PrintStream(bo);
			e.printStackTrace(ps);
			
			StringBuilder str = new StringBuilder();
			
			Registry r=Registry.GetInstance();
			
			// The version header is best-effort; any failure just leaves it out and the report
			// goes on.
			try{
				PackageManager m = r.getPackageManager();
				PackageInfo p = m.getPackageInfo(r.getPackageName(), 0);		
				if (p!=null){
					str.append("Version: ").append(p.versionName).append(", ").append(p.versionCode);
				}
			}catch(Throwable ex){
			}
			
			
			str.append("\n").append("Exception occured in thread " + t.toString() + " : \n");
			
			str.append(new String(bo.toByteArray()));
			
			
			   try {		        
				   // FileWriter is opened in append mode, so earlier reports are kept; nothing is
				   // written when the directory isn't writable.
				   if (file.getParentFile().canWrite()){
					    // Append the report to the exception file
					    BufferedWriter bo1 = new BufferedWriter(new FileWriter(file,true));
					    bo1.write(str.toString());					    
					    bo1.close();
				   }
		        } catch (Throwable ex) {
				}
			   
			   
		    // The full report is the message and the original throwable is kept as the cause.
		    ExceptionsManager.Publish(new Exception(str.toString(),e), getClass().getSimpleName(), "DefaultExceptionHandler");
		}catch(Exception ex){
			
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
		
	       
	}
}
