package com.zennonix.speakerecognitionlibrary.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class LoggerFactory {

	private int blnWork;
	private int blnLog;


	/**
	 * LoggerFactory constructor
	 * Test if config file exists and read the 2 options if it does
	 * Work option suppresses debug and info messages if it is not 1
	 * Log option suppresses log messages if it is not 1
	 */
	public LoggerFactory() {
		// The path is relative to the working directory. The file must hold four tokens in order:
		// name, int, name, int. The names are read but ignored.
		File inpInputFile = new File("config.conf");
        try (Scanner inpConfig = new Scanner(inpInputFile)) {
        	inpConfig.next();
        	blnWork = inpConfig.nextInt();
        	inpConfig.next();
        	blnLog = inpConfig.nextInt();
        	
        	
        }catch(FileNotFoundException fnfe) {
            	// Without the file, work messages stay on, while the log option keeps the int
            	// default 0, so log() prints nothing.
            	this.blnWork = 1;
            	
        }
	}
	
	
	/**
	 * Debug messages
	 * @param objMessage any formatted Object as message
	 */
	public void debug(Object objMessage) {
		if(this.blnWork == 1) {
			System.out.println("[DEBUG] " + objMessage);
		}
	}
	
	/**
	 * Standard information messages
	 * @param strMessage is a String to print
	 */
	public void info(String strMessage) {
		if(this.blnWork == 1) {
			if(!strMessage.equals("")) {
				System.out.println("[INFO] " + strMessage);
			}else {
				// An empty message prints a blank line without the [INFO] prefix.
				System.out.println("");
			}
			
		}
	}
	
	/**
	 * logger messages
	 * @param objMessage any formatted Object as message
	 */
	public void log(Object objMessage) {
		if(this.blnLog == 1) {
			System.out.println("[LOG] " + objMessage);	
		}
	}

}
