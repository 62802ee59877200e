/*
 * Holds the subject and address arrays of a message. The three constructors differ only in how
 * many address lists they take, and cc and bcc stay null when a constructor does not take them.
 */
package com.dalmeto.kvc.message;

import javax.mail.Address;

public class MIMEStandardHeader {

		public String subject;
		public Address[] from;
		public Address[] to;
		public Address[] cc = null;
		public Address[] bcc = null;
		
		public MIMEStandardHeader(String subject, Address[] from, Address[] to){
			this.subject = subject;
			this.from = from;
			this.to = to;
		}
		
		public MIMEStandardHeader(String subject, Address[] from, Address[] to, Address[] cc){
			this.subject = subject;
			this.from = from;
			this.to = to;
			this.cc = cc;
		}
		
		public MIMEStandardHeader(String subject, Address[] from, Address[] to, Address[] cc, Address[] bcc){
			this.subject = subject;
			this.from = from;
			this.to = to;
			this.cc = cc;
			this.bcc = bcc;
		}
}
