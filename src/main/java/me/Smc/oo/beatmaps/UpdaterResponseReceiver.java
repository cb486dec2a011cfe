/*
 * Waits once for a connection on loopback port 4764, reads bytes until the sender closes and
 * treats the text as a boolean; "true" in any case runs Utils.updateUpdater. It then clears
 * Server.stillWaitingForUpdater, which waitForUpdaterResponse set, and does not listen again.
 */
package me.Smc.oo.beatmaps;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.logging.Level;

import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.Utils;

class UpdaterResponseReceiver implements Runnable {
	
	@Override
	public void run() {
		ServerSocket serverSocket = null;
		Socket workerSocket = null;
        String message = "";
        try
        {
            if (serverSocket == null)
            {
            	serverSocket = new ServerSocket(4764, 4, InetAddress.getLoopbackAddress());
                workerSocket = serverSocket.accept();
            }
            DataInputStream socketInputStream = new DataInputStream(workerSocket.getInputStream());
            ByteArrayOutputStream receivedBytes = new ByteArrayOutputStream();
            for (int b = socketInputStream.read(); b != -1; b = socketInputStream.read())
            {
                receivedBytes.write(b);
            }
             // Any failure leaves the message empty, which parses as false, so no update runs but
             // the flag is still cleared below.
             message = new String(receivedBytes.toByteArray());
	    }
	    catch (Exception ex)
	    {
	    	Log.logger.log(Level.INFO, ex.getMessage());
	    }
	    finally
	    {
	        try
	        {
	        	if (workerSocket != null)
	        		workerSocket.close();
	        	if (serverSocket != null)
	        		serverSocket.close();
	        }
	        catch (IOException e)
	        {
	            Log.logger.log(Level.INFO, e.getMessage());
	        }
	    }
	    
	    Log.logger.log(Level.INFO, "Updater update check: " + Boolean.parseBoolean(message));
	 
	    if(Boolean.parseBoolean(message)) {
		    Utils.updateUpdater();
	    }
	    
	    // Cleared after the read whether or not a response arrived, so code watching this flag is
	    // released either way.
	    Server.stillWaitingForUpdater = false;
	    (new Timer()).schedule(new UpdaterResponseStopTask(this), 10);
	}
	
}
