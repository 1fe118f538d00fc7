/*
 * Records a crashing thread's details and hands the crash to the UI. When installed as an
 * uncaught-exception handler, it writes the thread, message and stack trace to gstrings.trace in
 * the external storage root. It then stores the thread and throwable in Globals and posts
 * MSG_UNHANDLED_EXCEPTION to the uiHandler of GStrings. The default handler given to the
 * constructor is not called here; it is only copied into Globals.DefaultExceptionHandler.
 */
package org.lordatec.gstrings;

import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class PooExceptionHandler implements Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler mDefaultExceptionHandler = null;
    
        // constructor
        public PooExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
                mDefaultExceptionHandler = pDefaultExceptionHandler;
        }
        
        // Exception Handler
        @Override
        public void uncaughtException(Thread t, Throwable e) {
                // The stack trace is printed into this in-memory writer first, so
                // result.toString() already holds it when the file text is built.
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                
        Globals.DefaultExceptionHandler = mDefaultExceptionHandler;
        
        // Write stacktrace to a readable file
        Log.i("POOEXCEPTION", "Dumping stacktrace to sdcard..");
        try {
                // get writeable external storage directory
    	    	File root = Environment.getExternalStorageDirectory();
    	    	// If storage is not writable, no file is written, but the crash is still posted to
    	    	// the UI below.
    	    	if(root.canWrite()) {
    	    		// create file and filewriter for that file
    	    		File aFile = new File(root, "gstrings.trace");
    	    		// FileWriter without append replaces any earlier trace, so the file holds only
    	    		// the latest crash.
    	    		FileWriter aWriter = new FileWriter(aFile);
    	    		// create bufferedwriter
	        		BufferedWriter out = new BufferedWriter(aWriter);
	        		try {
                    // write stacktrace into file
                	e.printStackTrace(printWriter);
                	out.write("Thread:\n" + t.toString() + "\n\nMessage:\n" + e.getMessage() + "\n\nStackTrace:\n" + result.toString());
                    printWriter.close();
	        		} finally {
                    // close stream, also when the write failed
                    out.close();
	        		}
    	    }
        } catch (IOException ioException) {
                // Failures in opening, writing or closing the file end up here and are only
                // logged; the message below is sent either way.
                Log.e("PooExceptionHandler", "Could not write file " + ioException.getMessage());
        }

        // Hand the exception over to the gadget handler
        Globals.t = t;
        Globals.e = e;
        
        // Globals.t and Globals.e are assigned first, so they are in place when the message is
        // delivered.
        Message msg = Message.obtain(Globals.refGStrings.uiHandler, Globals.MSG_UNHANDLED_EXCEPTION);
    	msg.sendToTarget();
    }    
}
