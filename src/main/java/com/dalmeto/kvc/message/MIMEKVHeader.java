/*
 * Holds the X-KVC service identifier, the sender system and an optional return path; the
 * sender-only constructor keeps the preset identifier, while the other two overwrite it.
 */
package com.dalmeto.kvc.message;

public class MIMEKVHeader {

	public String dienstkennung = "eNachricht;;V2.1";
	public String sendersystem;
	public String returnPath = null;
	
	public MIMEKVHeader(String dienst, String system){
		this.dienstkennung = dienst;
		this.sendersystem = system;
	}
	
	public MIMEKVHeader(String dienst, String system, String returnPath){
		this.dienstkennung = dienst;
		this.sendersystem = system;
		this.returnPath = returnPath;
	}
	
	public MIMEKVHeader(String sendersystem){
		this.sendersystem = sendersystem;
	}
}
