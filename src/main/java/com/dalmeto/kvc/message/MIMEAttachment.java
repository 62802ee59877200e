/*
 * Pairs an attachment's content stream with the file name it is saved under.
 */
package com.dalmeto.kvc.message;

import java.io.InputStream;

public class MIMEAttachment {
	
	public InputStream inputStream;
	public String filename;
	
	public MIMEAttachment(InputStream is, String name){
		this.inputStream = is;
		this.filename = name;
	}
}
